package com.gallenex.ledgerbooks;

class ClickTextFieldSecondRunnable implements Runnable{

    final AutomationForm form;

    ClickTextFieldSecondRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {
        // Same click on the text field, kept as a separate task so it can be posted on its own.
        this.form.dueDate.performClick();
    }

}
