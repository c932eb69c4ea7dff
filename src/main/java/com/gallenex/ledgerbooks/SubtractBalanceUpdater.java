/*
 * Applies a debit on the UI thread by subtracting the amount from currentBalance, rounding it and
 * saving it. It then refreshes the balance text and color, logs a debit entry with the
 * description, date and time, and posts a notification. Finally it saves the logs and closes the
 * dialog.
 */
package com.gallenex.ledgerbooks;

import java.util.Locale;

class SubtractBalanceUpdater implements Runnable {
    final SubtractBalanceCallback callback;
    SubtractBalanceUpdater(SubtractBalanceCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        BalanceViewActivity activity = callback.clickListener.activity;
        // The previous balance is kept in previousBalance before the subtraction.
        activity.previousBalance = activity.currentBalance;
        activity.currentBalance = activity.currentBalance - callback.amount;
        try {
            // Round to two decimals and keep the rounded value as the balance
            activity.balanceText = String.format(Locale.US, "%.2f", Double.valueOf(activity.currentBalance));
            // Round-tripping through the two-decimal text removes drift, e.g. 0.3 - 0.1 =
            // 0.19999999999999998 becomes "0.20" and is stored as 0.2.
            activity.currentBalance = Double.parseDouble(activity.balanceText);
        } catch (NumberFormatException e) {
            BalanceViewActivity.showToast("Error was occured when saving the last Balance");
            // Returning here skips saving, display, logging and dismissal, though currentBalance
            // already holds the unrounded result.
            return;
        }
        activity.saveBalanceToPrefs();
        activity.balanceTextView.setText(activity.balanceText);
        activity.updateBalanceColor();
        activity.addDebitEntry(callback.clickListener.descriptionInput.getText().toString(), callback.clickListener.dateInput.getText().toString(), callback.clickListener.timeInput.getText().toString());
        activity.notifyDebitAdded(callback.amount, activity.currentBalance, callback.clickListener.descriptionInput.getText().toString());
        activity.saveLogsInBackground();
        callback.clickListener.dialog.dismiss();
    }
}
