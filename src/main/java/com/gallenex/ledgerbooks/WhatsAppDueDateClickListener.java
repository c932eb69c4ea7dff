/*
 * Copies the tapped due-date choice, looked up in the chooser's options by position i, into the
 * chooser's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class WhatsAppDueDateClickListener implements DialogInterface.OnClickListener {

    final WhatsAppDueDateChooser chooser;

    WhatsAppDueDateClickListener(WhatsAppDueDateChooser chooser) {
        this.chooser = chooser;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
