package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the form's mobile number field when run.
 */
class AddBookMobileNumberForSmsDueDateRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isSmsDueDateValid when a due date or "Yes Always" choice lacks a mobile number.
     */
    AddBookMobileNumberForSmsDueDateRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the mobile number field's listeners.
        form.mobileNumber.performClick();
    }       
}
