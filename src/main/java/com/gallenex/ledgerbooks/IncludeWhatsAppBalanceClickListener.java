/*
 * Copies the chosen Yes or No label into the chooser's field by indexing the chooser's options
 * with the tapped position i.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IncludeWhatsAppBalanceClickListener implements DialogInterface.OnClickListener {

    final IncludeWhatsAppBalanceChooser chooser;
    IncludeWhatsAppBalanceClickListener(IncludeWhatsAppBalanceChooser chooser){
        this.chooser=chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
    }
}
