package com.gallenex.ledgerbooks;

/**
 * Runnable that also starts the activity's Google sign-in flow.
 */
class AddBookEmailTransactionSignInRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isEmailTransactionSignInValid and run when the user taps "Sign In", not when
     * built.
     */
    AddBookEmailTransactionSignInRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Same call as AddBookEmailDueDateSignInRunnable.
        form.activity.startGoogleSignIn();
    }
}
