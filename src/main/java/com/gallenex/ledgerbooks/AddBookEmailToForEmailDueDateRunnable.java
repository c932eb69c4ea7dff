package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's "Email To" field when run.
 */
class AddBookEmailToForEmailDueDateRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isEmailDueDateValid when TO, CC and BCC are all empty; only TO is opened.
     */
    AddBookEmailToForEmailDueDateRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs whatever listener the "Email To" field has.
        form.emailTo.performClick();
    }   
}
