package com.gallenex.ledgerbooks;

/**
 * Runnable that fires the form's yesButton click handler when run.
 */
class ClickYTask implements Runnable {
    final AddBookForm form;

    ClickYTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the full click path, listeners included.
        form.whatsAppNumber.performClick();
    }      
}
