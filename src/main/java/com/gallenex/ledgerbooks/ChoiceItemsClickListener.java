/*
 * Copies the label the user tapped, found by its position in the dialog's options array, into that
 * dialog's inputField.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class ChoiceItemsClickListener implements DialogInterface.OnClickListener {
    final NotifyDueDateDialog chooser;

    ChoiceItemsClickListener(NotifyDueDateDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.inputField.setText(chooser.options[i]);
    }
}
