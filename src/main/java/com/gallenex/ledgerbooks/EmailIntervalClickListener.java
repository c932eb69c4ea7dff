/*
 * Writes the tapped email interval label, looked up in the chooser's options by position i, into
 * its input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class EmailIntervalClickListener implements DialogInterface.OnClickListener{
    final EmailIntervalChooser chooser;
    EmailIntervalClickListener(EmailIntervalChooser chooser){
        this.chooser=chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
