/*
 * Puts the tapped Yes or No label, taken from the chooser's options at position i, into the
 * chooser's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IncludeBalanceClickListener implements DialogInterface.OnClickListener{
    final IncludeBalanceChooser chooser;
    IncludeBalanceClickListener(IncludeBalanceChooser chooser){
        this.chooser=chooser;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
