package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's skipButton when run.
 */
class ClickSTask implements Runnable {
    final AddBookForm form;

    ClickSTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the skipButton listeners.
        form.mobileNumber.performClick();
    }       
}
