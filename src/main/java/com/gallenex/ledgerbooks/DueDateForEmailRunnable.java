package com.gallenex.ledgerbooks;

/**
 * Counterpart of AddBookDueDateForEmailRunnable, bound to an AutomationForm instead of an
 * AddBookForm.
 */
class DueDateForEmailRunnable implements Runnable{

    final AutomationForm form;

    DueDateForEmailRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {
        // Same click on the due date field, kept as a separate task so it can be posted on its own.
        this.form.dueDate.performClick();
    }

}
