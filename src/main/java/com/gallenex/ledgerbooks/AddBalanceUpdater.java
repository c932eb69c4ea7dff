/*
 * Applies a credit on the UI thread by adding the amount to currentBalance, rounding it and saving
 * it. It then refreshes the balance text and color, logs a credit entry with the description, date
 * and time, and posts a notification. Finally it saves the logs and closes the dialog.
 */
package com.gallenex.ledgerbooks;

import java.util.Locale;

class AddBalanceUpdater implements Runnable {
    final AddBalanceCallback callback;
    AddBalanceUpdater(AddBalanceCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        BalanceViewActivity activity = callback.clickListener.activity;
        // The previous balance is kept in previousBalance before currentBalance takes the new total.
        activity.previousBalance = activity.currentBalance;
        activity.currentBalance = activity.currentBalance + callback.amount;
        try {
            // Round to two decimals and keep the rounded value as the balance
            activity.balanceText = String.format(Locale.US, "%.2f", Double.valueOf(activity.currentBalance));
            // Parsing the formatted text back strips floating-point noise, e.g. 0.1 + 0.2 =
            // 0.30000000000000004 formats as "0.30" and is stored as 0.3.
            activity.currentBalance = Double.parseDouble(activity.balanceText);
        } catch (NumberFormatException e) {
            BalanceViewActivity.showToast("Error #829 when saving the last Balance");
            // A parse failure stops here before anything is saved, shown, logged or dismissed.
            return;
        }
        activity.saveBalanceToPrefs();
        activity.balanceTextView.setText(activity.balanceText);
        activity.updateBalanceColor();
        activity.addCreditEntry(callback.clickListener.descriptionInput.getText().toString(), callback.clickListener.dateInput.getText().toString(), callback.clickListener.timeInput.getText().toString());
        activity.notifyCreditAdded(callback.amount, activity.currentBalance, callback.clickListener.descriptionInput.getText().toString());
        activity.saveLogsInBackground();
        callback.clickListener.dialog.dismiss();
    }
}
