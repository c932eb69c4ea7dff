package com.gallenex.ledgerbooks;

/**
 * Runnable that also starts the activity's Google sign-in flow.
 */
class RefreshSecondTask implements Runnable {
    final AddBookForm form;

    RefreshSecondTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Same call as RefreshTask.
        form.activity.startGoogleSignIn();;
    }
}
