/*
 * Carries out the To-address menu action by position. Positions 0 and 1 hand the field's Editable
 * to MainActivity for contact picking or typed entry, 2 clears the field in place, and 3 copies
 * it.
 */
package com.gallenex.ledgerbooks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

class ToAddressMenuListener implements DialogInterface.OnClickListener
{
    final ToAddressMenu picker;
    ToAddressMenuListener(ToAddressMenu picker)
    {
        this.picker = picker;
    }

        @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0)
        {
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
            // The whole field, with every comma-separated address, goes to the clipboard as one
            // plain-text clip.
            ClipData clip = ClipData
                    .newPlainText("Ledger Books: email ids", picker.input.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }
}
