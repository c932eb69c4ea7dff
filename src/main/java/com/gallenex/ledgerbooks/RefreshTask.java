package com.gallenex.ledgerbooks;

/**
 * Runnable that starts the activity's Google sign-in flow.
 */
class RefreshTask implements Runnable {
    final AddBookForm form;

    RefreshTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Reached through the form's activity reference.
        form.activity.startGoogleSignIn();;
    }        
}
