/*
 * Acts on the tapped position in the mobile number menu: 0 and 1 pass the field's Editable to
 * MainActivity's contact picker or typing prompt, 2 clears the field, and any other position is
 * ignored.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class MobileNumberClickListener implements DialogInterface.OnClickListener{

    final MobileNumberChooser chooser;
    MobileNumberClickListener(MobileNumberChooser chooser){
        this.chooser=chooser;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int selection) {

        if (selection==0)
            chooser.activity.pickPhoneContact(chooser.input.getText());
        else if (selection==1)
            chooser.activity.promptMobileNumber(chooser.input.getText());
        else if (selection==2)
            chooser.input.getText().clear();
    }
}
