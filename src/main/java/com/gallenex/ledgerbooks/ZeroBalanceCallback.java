/*
 * Deferred step of a balance reset that, when executed, hands a ZeroBalanceUpdater to the UI
 * thread.
 */
package com.gallenex.ledgerbooks;

class ZeroBalanceCallback implements AppUtils.Callback {
    final ZeroBalanceClickListener clickListener;
    ZeroBalanceCallback(ZeroBalanceClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void execute() {
        BalanceViewActivity.instance.runOnUiThread(new ZeroBalanceUpdater(this));
    }
}
