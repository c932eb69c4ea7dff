package com.gallenex.ledgerbooks;

/**
 * Runnable that clicks the mobile number field, same as AddBookMobileNumberForSmsDueDateRunnable.
 */
class AddBookMobileNumberForSmsTransactionRunnable implements Runnable {
    final AddBookForm form;

    /**
     * Created in isSmsTransactionValid when an active SMS transaction choice has no mobile number.
     */
    AddBookMobileNumberForSmsTransactionRunnable(AddBookForm f) {
        this.form = f;
    }

    @Override
    public void run() {
        // Runs the mobile number field's listeners.
        form.mobileNumber.performClick();
    }        
}
