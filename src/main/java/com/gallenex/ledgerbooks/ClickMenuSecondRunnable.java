package com.gallenex.ledgerbooks;

class ClickMenuSecondRunnable implements Runnable {

    final AutomationForm form;

    ClickMenuSecondRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Repeats the menu click as its own task, so it can be posted on its own.
        this.form.emailTo.performClick();

    }

}
