/*
 * When run, starts Google sign-in through the activity of the given AutomationForm.
 */
package com.gallenex.ledgerbooks;

class EmailTransactionSignInRunnable implements Runnable {

    final AutomationForm form;

    EmailTransactionSignInRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        this.form.activity.startGoogleSignIn();

    }

}
