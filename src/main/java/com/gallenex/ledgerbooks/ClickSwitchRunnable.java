package com.gallenex.ledgerbooks;

class ClickSwitchRunnable implements Runnable {

    final AutomationForm form;

    ClickSwitchRunnable(AutomationForm form) {
        this.form = form;
    }

    @Override
    public void run() {

        // Goes through the switch's click handling, so the toggle and its listeners behave as on a
        // real tap.
        this.form.switchView.performClick();

    }

}
