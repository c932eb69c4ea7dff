/*
 * Writes the tapped transaction trigger label, taken from the chooser's options at position i,
 * into the chooser's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class WhatsAppTransactionClickListener implements DialogInterface.OnClickListener {
    final WhatsAppTransactionChooser chooser;

    WhatsAppTransactionClickListener(WhatsAppTransactionChooser chooser) {
        this.chooser = chooser;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
