package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks yesButton, same as ClickYTask.
 */
class ClickYAltTask implements Runnable {
    final AddBookForm form;

    ClickYAltTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the yesButton listeners.
        form.whatsAppNumber.performClick();
    }        
}
