package com.gallenex.ledgerbooks;

class MobileNumberForSmsDueDateRunnable implements Runnable {

    final AutomationForm form;

    MobileNumberForSmsDueDateRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Goes through the field's click handling, so its chooser opens as on a
        // real tap.
        this.form.mobileNumber.performClick();

    }

}
