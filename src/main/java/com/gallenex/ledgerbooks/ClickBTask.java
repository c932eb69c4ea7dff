package com.gallenex.ledgerbooks;

/**
 * Runnable that triggers the form's button click handler when run.
 */
class ClickBTask implements Runnable {
    final AddBookForm form;

    ClickBTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the registered click listeners.
        form.dueDate.performClick();
    }
}
