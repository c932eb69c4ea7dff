package com.gallenex.ledgerbooks;

/**
 * Runnable that also clicks the form's button, same as ClickBTask.
 */
class ClickBAltTask implements Runnable {
    final AddBookForm form;

    ClickBAltTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the button's registered listeners.
        form.dueDate.performClick();
    }       
}
