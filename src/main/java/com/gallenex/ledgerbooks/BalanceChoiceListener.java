/*
 * Writes the tapped "Yes"/"No" choice into the dialog's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class BalanceChoiceListener implements DialogInterface.OnClickListener {

    final BalanceChoiceDialog dialog;

    BalanceChoiceListener (BalanceChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the position of the tapped item; for example, 1 writes "No".
        dialog.input.setText(dialog.choices[i]);
    }
}
