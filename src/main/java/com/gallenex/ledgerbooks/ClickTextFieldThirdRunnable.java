package com.gallenex.ledgerbooks;

class ClickTextFieldThirdRunnable implements Runnable {

    final AutomationForm form;

    ClickTextFieldThirdRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Another click on the text field, kept as its own task so it can be posted separately.
        this.form.dueDate.performClick();

    }

}
