package com.gallenex.ledgerbooks;

class PerformClickYesRunnable implements Runnable {

    final AutomationForm form;

    PerformClickYesRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // This goes through the view's own click handling, so it acts just as a real tap on the
        // yes view would.
        this.form.whatsAppNumber.performClick();

    }

}
