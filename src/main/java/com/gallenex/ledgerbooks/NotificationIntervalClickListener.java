/*
 * Stores the tapped interval label, taken from the chooser's options at position i, as the text of
 * the chooser's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class NotificationIntervalClickListener implements DialogInterface.OnClickListener {
    final NotificationIntervalChooser chooser;

    NotificationIntervalClickListener(NotificationIntervalChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
