package com.gallenex.ledgerbooks;

class EmailToForEmailTransactionRunnable implements Runnable {

    final AutomationForm form;

    EmailToForEmailTransactionRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Clicks the "Email To" field as its own task, so it can be posted on its own.
        this.form.emailTo.performClick();

    }

}
