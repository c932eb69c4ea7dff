/*
 * Copies the tapped EmailDueDateDialog option into its text field. For any choice except "Don't
 * Email", it confirms an existing Gmail sign-in with a toast or starts Google sign-in.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class EmailDueDateClickListener implements DialogInterface.OnClickListener {

    final EmailDueDateDialog dialog;

    EmailDueDateClickListener(EmailDueDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.textField.setText(this.dialog.options[which]);
        // This is an exact string match. If the option text in EmailDueDateDialog is renamed,
        // every choice will go down the sign-in path.
        if (!this.dialog.options[which].equals("Don't Email")) {
            if (this.dialog.activity.isGmailReady()) {
                this.dialog.activity.showToast("Good. Signed in already.");
            } else {
                this.dialog.activity.showToast("Please wait.. Signing in..");
                this.dialog.activity.startGoogleSignIn();
            }
        }
    }

}
