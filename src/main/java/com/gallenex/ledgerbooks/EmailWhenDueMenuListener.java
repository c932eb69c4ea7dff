/*
 * Stores the chosen email-when-due option in the field. For either "Yes" option it asks
 * MainActivity.isGmailReady and starts Google sign-in when the answer is false, showing a toast in
 * both cases.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class EmailWhenDueMenuListener implements DialogInterface.OnClickListener
{
    final EmailWhenDueMenu picker;
    EmailWhenDueMenuListener(EmailWhenDueMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        // The text is set before the sign-in check, so the choice stays in the field while sign-in
        // runs.
        picker.input.setText(picker.options[which]);
        if(!picker.options[which].equals("Don't Email"))
        {
            if (picker.mainActivity.isGmailReady())
            {
                picker.mainActivity.showToast("Good. Signed in already.");
            }
            else
            {
                picker.mainActivity.showToast("Please wait.. Signing in..");
                picker.mainActivity.startGoogleSignIn();
            }
        }
    }
}
