package com.gallenex.ledgerbooks;

class ClickYesSecondRunnable implements Runnable {

    final AutomationForm form;

    ClickYesSecondRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Clicks the yes view again through its normal click handling.
        this.form.whatsAppNumber.performClick();

    }

}
