package com.gallenex.ledgerbooks;

/**
 * Same click as AddBookDueDateForSmsRunnable, but the form is an AutomationForm.
 */
class DueDateForSmsRunnable implements Runnable {

    final AutomationForm form;

    DueDateForSmsRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Another click on the due date field, kept as its own task so it can be posted separately.
        this.form.dueDate.performClick();

    }

}
