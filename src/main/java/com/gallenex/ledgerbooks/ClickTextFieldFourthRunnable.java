package com.gallenex.ledgerbooks;

class ClickTextFieldFourthRunnable implements Runnable {

    final AutomationForm form;

    ClickTextFieldFourthRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // A fourth text field click, kept as a separate task so it can be posted on its own.
        this.form.dueDate.performClick();

    }

}
