/*
 * Deferred second step of a credit: holds the click listener and the parsed amount, and when
 * executed hands an AddBalanceUpdater to the UI thread.
 */
package com.gallenex.ledgerbooks;

class AddBalanceCallback implements AppUtils.Callback {
    final double amount;
    final AddBalanceClickListener clickListener;
    AddBalanceCallback(AddBalanceClickListener clickListener, double d) {
        this.clickListener = clickListener;
        this.amount = d;
    }
    @Override
    public void execute() {
        BalanceViewActivity.instance.runOnUiThread(new AddBalanceUpdater(this));
    }
}
