package com.gallenex.ledgerbooks;

class SignInRetryRunnable implements Runnable {

    final AutomationForm form;

    SignInRetryRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Runs the same sign-in call again; each time it runs, a new sign-in starts.
        this.form.activity.startGoogleSignIn();

    }

}
