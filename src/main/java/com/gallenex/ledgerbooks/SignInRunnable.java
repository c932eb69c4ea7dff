package com.gallenex.ledgerbooks;

class SignInRunnable implements Runnable{

    final AutomationForm form;

    SignInRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        // Starts Google sign-in from a posted task instead of straight from the caller.
        this.form.activity.startGoogleSignIn();
    }

}
