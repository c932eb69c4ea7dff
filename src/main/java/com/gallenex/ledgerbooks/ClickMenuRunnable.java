package com.gallenex.ledgerbooks;

class ClickMenuRunnable implements Runnable{

    final AutomationForm form;

    ClickMenuRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {
        // Runs the menu view's click handler as a real tap would.
        this.form.emailTo.performClick();
    }

}
