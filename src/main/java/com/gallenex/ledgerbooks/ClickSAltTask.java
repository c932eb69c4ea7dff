package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks skipButton, same as ClickSTask.
 */
class ClickSAltTask implements Runnable {
    final AddBookForm form;

    ClickSAltTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the skipButton listeners.
        form.mobileNumber.performClick();
    }        
}
