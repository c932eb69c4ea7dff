/*
 * Resets the balance to zero on the UI thread, saves and shows "0.00" and refreshes the color. It
 * then logs a cleared-balance entry with the note, saves the logs and dismisses the activity's
 * dialog.
 */
package com.gallenex.ledgerbooks;

class ZeroBalanceUpdater implements Runnable {
    final ZeroBalanceCallback callback;
    ZeroBalanceUpdater(ZeroBalanceCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.clickListener.activity.currentBalance = 0;

        callback.clickListener.activity.balanceText = "0.00";

        callback.clickListener.activity.saveBalanceToPrefs();
        callback.clickListener.activity.balanceTextView.setText("0.00");
        callback.clickListener.activity.updateBalanceColor();
        // Every %, ; and ~ in the note becomes an underscore, e.g. "a;b~c%" is logged as "a_b_c_".
        callback.clickListener.activity.addClearedBalanceEntry(callback.clickListener.text.getText().toString().replaceAll("%","_").replaceAll(";","_").replaceAll("~","_"));
        callback.clickListener.activity.saveLogsInBackground();
        callback.clickListener.activity.dialog.dismiss();
    }
}
