/*
 * Copies the tapped dialog item's text into the owning menu's input field, using which as an index
 * into the owner's options array.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class AttachCsvDueDateOptionListener implements DialogInterface.OnClickListener {
    final AttachCsvDueDateMenu owner;

    AttachCsvDueDateOptionListener(AttachCsvDueDateMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.inputField.setText(owner.options[which]);
    }
}
