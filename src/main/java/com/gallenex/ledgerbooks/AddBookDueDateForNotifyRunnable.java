package com.gallenex.ledgerbooks;

/**
 * Runnable that triggers the form's due date field click handler when run.
 */
class AddBookDueDateForNotifyRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isNotifyDueDateValid and run when the user taps "Correct It".
     */
    AddBookDueDateForNotifyRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the registered click listeners.
        form.dueDate.performClick();
    }
}
