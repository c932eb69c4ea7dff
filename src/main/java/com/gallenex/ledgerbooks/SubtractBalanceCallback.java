/*
 * Deferred second step of a debit: holds the click listener and the parsed amount, and when
 * executed hands a SubtractBalanceUpdater to the UI thread.
 */
package com.gallenex.ledgerbooks;

class SubtractBalanceCallback implements AppUtils.Callback {
    final double amount;
    final SubtractBalanceClickListener clickListener;
    SubtractBalanceCallback(SubtractBalanceClickListener clickListener, double d) {
        this.clickListener = clickListener;
        this.amount = d;
    }
    @Override
    public void execute() {
        BalanceViewActivity.instance.runOnUiThread(new SubtractBalanceUpdater(this));
    }
}
