/*
 * Writes the tapped interval text into the dialog's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IntervalChoiceListener implements DialogInterface.OnClickListener {

    final IntervalChoiceDialog dialog;

    IntervalChoiceListener (IntervalChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i indexes the intervals array; for example, 2 writes "Weekly".
        dialog.input.setText(dialog.intervals[i]);
    }
}
