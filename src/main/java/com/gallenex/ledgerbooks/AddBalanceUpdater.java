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
        // The previous balance is kept in balance before balance2 takes the new total.
        activity.balance = activity.balance2;
        activity.balance2 = activity.balance2 + callback.amount;
        try {
            // Round to two decimals and keep the rounded value as the balance
            activity.balanceText = String.format(Locale.US, "%.2f", Double.valueOf(activity.balance2));
            // Example: 10.005 formats as "10.01" (or "10.00" given binary error), and that parsed
            // value becomes the stored balance.
            activity.balance2 = Double.parseDouble(activity.balanceText);
        } catch (NumberFormatException e) {
            // On failure the dialog stays open and nothing is saved or logged.
            BalanceViewActivity.showToast("Error #829 when saving the last Balance");
            return;
        }
        activity.saveBalanceToPrefs();
        activity.balanceTextView.setText(activity.balanceText);
        activity.updateBalanceColor();
        activity.addLogEntry(callback.clickListener.accountInput.getText().toString(), callback.clickListener.detailInput.getText().toString(), callback.clickListener.noteInput.getText().toString());
        // Receives the entered amount and the rounded new balance, not the unrounded sum.
        activity.notifyCreditAdded(callback.amount, activity.balance2, callback.clickListener.accountInput.getText().toString());
        activity.saveLogsInBackground();
        callback.clickListener.dialog.dismiss();
    }
}
