package com.gallenex.ledgerbooks;

/**
 * Runnable that fires the form's WhatsApp number field click handler when run.
 */
class AddBookWhatsAppNumberForDueDateRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isWhatsAppDueDateValid once the due-date condition passes but no WhatsApp number
     * is set.
     */
    AddBookWhatsAppNumberForDueDateRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the full click path, listeners included.
        form.whatsAppNumber.performClick();
    }      
}
