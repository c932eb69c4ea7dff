/*
 * Acts on the tapped position in the WhatsApp number menu: 0 and 1 pass the field's Editable to
 * MainActivity's WhatsApp contact picker or typing prompt, and 2 clears the field; other positions
 * are ignored.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class WhatsAppNumberClickListener implements DialogInterface.OnClickListener{

    final WhatsAppNumberChooser chooser;
    WhatsAppNumberClickListener(WhatsAppNumberChooser chooser){
        this.chooser=chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int selection) {
        if (selection==0)
            chooser.activity.pickWhatsAppContact(chooser.input.getText());
        else if (selection==1)
            chooser.activity.promptWhatsAppNumber(chooser.input.getText());
        else if (selection==2)
            chooser.input.getText().clear();
    }
}
