/*
 * Writes the tapped SMS interval label, found in the chooser's options at position i, into the
 * chooser's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsIntervalClickListener implements DialogInterface.OnClickListener{
    final SmsIntervalChooser chooser;
    SmsIntervalClickListener(SmsIntervalChooser chooser){
        this.chooser=chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {


        chooser.input.setText(chooser.options[i]);
    }
}
