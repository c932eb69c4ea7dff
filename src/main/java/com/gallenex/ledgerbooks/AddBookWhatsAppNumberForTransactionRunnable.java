package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the WhatsApp number field, same as AddBookWhatsAppNumberForDueDateRunnable.
 */
class AddBookWhatsAppNumberForTransactionRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isWhatsAppTransactionValid when an active transaction choice has no WhatsApp
     * number.
     */
    AddBookWhatsAppNumberForTransactionRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the WhatsApp number field's listeners.
        form.whatsAppNumber.performClick();
    }        
}
