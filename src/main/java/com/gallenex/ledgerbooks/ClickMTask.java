package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's moreButton when run.
 */
class ClickMTask implements Runnable {
    final AddBookForm form;

    ClickMTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs whatever listener moreButton has.
        form.emailTo.performClick();
    }   
}
