/*
 * Writes the tapped option into the owning transaction menu's input field; which indexes the
 * owner's options array, so 0 gives "Yes" and 1 gives "No".
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class AttachCsvTransactionOptionListener implements DialogInterface.OnClickListener {
    final AttachCsvTransactionMenu owner;

    AttachCsvTransactionOptionListener(AttachCsvTransactionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.inputField.setText(owner.options[which]);
    }
}
