package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's due date field, same as AddBookDueDateForNotifyRunnable.
 */
class AddBookDueDateForSmsRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isSmsDueDateValid when a dated SMS choice has no due date set.
     */
    AddBookDueDateForSmsRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the due date field's registered listeners.
        form.dueDate.performClick();
    }    
}
