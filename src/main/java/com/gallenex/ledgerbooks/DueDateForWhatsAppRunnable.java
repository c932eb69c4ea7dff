package com.gallenex.ledgerbooks;

/**
 * Same click as AddBookDueDateForWhatsAppRunnable, but on an AutomationForm's field.
 */
class DueDateForWhatsAppRunnable implements Runnable {

    final AutomationForm form;

    DueDateForWhatsAppRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // A due date field click, kept as a separate task so it can be posted on its own.
        this.form.dueDate.performClick();

    }

}
