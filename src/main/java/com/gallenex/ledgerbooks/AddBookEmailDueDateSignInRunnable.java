/*
 * When run, calls startGoogleSignIn on the activity held by the wrapped form, deferring that call.
 */
package com.gallenex.ledgerbooks;

class AddBookEmailDueDateSignInRunnable implements Runnable {
    final AddBookForm form;

    AddBookEmailDueDateSignInRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        form.activity.startGoogleSignIn();
    }        
}
