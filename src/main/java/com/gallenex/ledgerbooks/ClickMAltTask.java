package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks moreButton, same as ClickMTask.
 */
class ClickMAltTask implements Runnable {
    final AddBookForm form;

    ClickMAltTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the moreButton listeners.
        form.emailTo.performClick();
    }        
}
