/*
 * Writes the chosen transaction-email option into the field. For "Any", "Debit" or "Credit
 * Transaction" it checks MainActivity.isGmailReady and otherwise starts Google sign-in, with a
 * toast either way.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class EmailWhenTransactionMenuListener implements DialogInterface.OnClickListener
{
    final EmailWhenTransactionMenu picker;
    EmailWhenTransactionMenuListener(EmailWhenTransactionMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        picker.input.setText(picker.options[which]);
        // Any option added later that is not "Don't Email" also goes through this sign-in check.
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
