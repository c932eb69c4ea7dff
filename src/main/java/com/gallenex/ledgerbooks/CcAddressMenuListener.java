/*
 * Carries out the CC menu item the user tapped, chosen by its position in CcAddressMenu.options.
 */
package com.gallenex.ledgerbooks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

class CcAddressMenuListener implements DialogInterface.OnClickListener
{
    final CcAddressMenu picker;
    CcAddressMenuListener(CcAddressMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0)
        {
            // Contact picking and typed entry receive the field's Editable itself, not a snapshot
            // of its text.
            picker.mainActivity.pickEmailContact(picker.input.getText());
        }
        else if(which == 1)
        {
            picker.mainActivity.promptEmailAddress(picker.input.getText());
        }
        else if(which == 2)
        {
            picker.input.getText().clear();
        }
        else if(which == 3)
        {
            ClipboardManager clipboard = (ClipboardManager)
                    picker.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The whole field, including every comma-separated address, is copied as one
            // plain-text clip with an app label. An empty field gives an empty clip.
            ClipData clip = ClipData
                    .newPlainText("Ledger Books: email ids", picker.input.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }
}
