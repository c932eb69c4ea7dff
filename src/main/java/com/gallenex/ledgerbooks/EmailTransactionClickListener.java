/*
 * Copies the tapped EmailTransactionDialog option into its text field. Unless "Don't Email" was
 * picked, it either toasts that Gmail is ready or starts Google sign-in.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class EmailTransactionClickListener implements DialogInterface.OnClickListener {

    final EmailTransactionDialog dialog;

    EmailTransactionClickListener(EmailTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.textField.setText(this.dialog.options[which]);
        // Tapping "Debit Transaction" (index 1) passes this test and reaches the sign-in check.
        // Only the exact text "Don't Email" skips it.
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
