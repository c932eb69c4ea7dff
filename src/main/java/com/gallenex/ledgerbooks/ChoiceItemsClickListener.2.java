package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

/**
 * Copies the picked option label into the owner's inputField.
 */
class ChoiceItemsClickListener implements DialogInterface.OnClickListener {
    final NotifyDueDateDialog owner;

    ChoiceItemsClickListener(NotifyDueDateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index from setItems, always within options.
        owner.inputField.setText(owner.options[which]);
    }
}
