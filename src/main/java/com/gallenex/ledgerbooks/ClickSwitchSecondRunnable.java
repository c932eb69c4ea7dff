package com.gallenex.ledgerbooks;

class ClickSwitchSecondRunnable implements Runnable{

    final AutomationForm form;

    ClickSwitchSecondRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {

        // Clicking the switch again flips it back, since each click toggles it.
        this.form.switchView.performClick();

    }

}
