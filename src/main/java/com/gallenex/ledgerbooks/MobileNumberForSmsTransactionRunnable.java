package com.gallenex.ledgerbooks;

class MobileNumberForSmsTransactionRunnable implements Runnable{

    final AutomationForm form;

    MobileNumberForSmsTransactionRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {

        // Clicking the field opens its chooser, as a tap would.
        this.form.mobileNumber.performClick();

    }

}
