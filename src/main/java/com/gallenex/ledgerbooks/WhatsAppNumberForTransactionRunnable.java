package com.gallenex.ledgerbooks;

class WhatsAppNumberForTransactionRunnable implements Runnable {

    final AutomationForm form;

    WhatsAppNumberForTransactionRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // This goes through the view's own click handling, so it acts just as a real tap on the
        // WhatsApp number field would.
        this.form.whatsAppNumber.performClick();

    }

}
