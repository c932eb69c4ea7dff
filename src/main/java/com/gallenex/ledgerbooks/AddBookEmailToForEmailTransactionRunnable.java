package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the "Email To" field, same as AddBookEmailToForEmailDueDateRunnable.
 */
class AddBookEmailToForEmailTransactionRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isEmailTransactionValid when no address exists; TO is clicked even though CC or
     * BCC would do.
     */
    AddBookEmailToForEmailTransactionRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the "Email To" field's listeners.
        form.emailTo.performClick();
    }        
}
