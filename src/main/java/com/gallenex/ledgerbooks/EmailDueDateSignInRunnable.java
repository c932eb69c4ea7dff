/*
 * When run, starts Google sign-in through the activity held by the given AutomationForm.
 */
package com.gallenex.ledgerbooks;

class EmailDueDateSignInRunnable implements Runnable{

    final AutomationForm form;

    EmailDueDateSignInRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        this.form.activity.startGoogleSignIn();
    }

}
