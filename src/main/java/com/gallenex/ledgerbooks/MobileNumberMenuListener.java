/*
 * Runs the mobile-number menu action by index. Contact picking and typed entry pass the field's
 * Editable to MainActivity, and clearing empties it in place.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class MobileNumberMenuListener implements DialogInterface.OnClickListener
{
    final MobileNumberMenu picker;
    MobileNumberMenuListener(MobileNumberMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == 0)
        {
            picker.mainActivity.pickPhoneContact(picker.input.getText());
        }
        else if(which == 1)
        {
            picker.mainActivity.promptMobileNumber(picker.input.getText());
        }
        else if(which == 2)
        {
            // Any index above 2 does nothing.
            picker.input.getText().clear();
        }
    }
}
