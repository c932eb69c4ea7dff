package com.gallenex.ledgerbooks;

/**
 * Runnable that also clicks the form's due date field, same as AddBookDueDateForNotifyRunnable.
 */
class AddBookDueDateForEmailRunnable implements Runnable {
    /**
     * Created in AddBookForm.isEmailDueDateValid when an address exists but no due date is set.
     */
    final AddBookForm form;

    AddBookDueDateForEmailRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the due date field's registered listeners.
        form.dueDate.performClick();
    }       
}
