package com.gallenex.ledgerbooks;

class EmailToForEmailDueDateRunnable implements Runnable{

    final AutomationForm form;

    EmailToForEmailDueDateRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {
        // Runs the "Email To" field's click handler as a real tap would.
        this.form.emailTo.performClick();
    }

}
