/*
 * Sets the chooser's input field to the interval label at position i of the chooser's options.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class WhatsAppIntervalClickListener implements DialogInterface.OnClickListener {

    final WhatsAppIntervalChooser chooser;

    WhatsAppIntervalClickListener(WhatsAppIntervalChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
