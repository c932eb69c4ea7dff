/*
 * When run, fires the click handling of the form's due date view, as a tap would.
 */
package com.gallenex.ledgerbooks;

class DueDateForNotifyRunnable implements Runnable{

    final AutomationForm form;

    DueDateForNotifyRunnable(AutomationForm form){
        this.form = form;
    }

    @Override
    public void run() {
        this.form.dueDate.performClick();
    }

}
