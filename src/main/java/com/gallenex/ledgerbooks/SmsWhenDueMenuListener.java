/*
 * Stores the chosen SMS-when-due option in the field and, for either "Yes" option, calls
 * MainActivity.hasSmsPermission.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsWhenDueMenuListener implements DialogInterface.OnClickListener
{
    final SmsWhenDueMenu picker;
    SmsWhenDueMenuListener(SmsWhenDueMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.input.setText(picker.options[which]);
        if(!picker.options[which].equals("Don't SMS"))
        {
            // A toast appears only when the permission is already held; otherwise this listener
            // does nothing further.
            if (picker.mainActivity.hasSmsPermission())
            {
                picker.mainActivity.showToast("Good. Already has SMS permissions.");
            }
        }
    }
}
