package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's button, same as ClickBTask.
 */
class ClickBThirdTask implements Runnable {
    final AddBookForm form;

    ClickBThirdTask(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the button's registered listeners.
        form.dueDate.performClick();
    }    
}
