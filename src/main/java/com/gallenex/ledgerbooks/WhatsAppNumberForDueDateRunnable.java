package com.gallenex.ledgerbooks;

class WhatsAppNumberForDueDateRunnable implements Runnable {

    final AutomationForm form;

    WhatsAppNumberForDueDateRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Clicks the WhatsApp number field through its normal click handling.
        this.form.whatsAppNumber.performClick();

    }

}
