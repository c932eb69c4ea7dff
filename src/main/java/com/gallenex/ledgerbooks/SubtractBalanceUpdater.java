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
        // The previous balance is kept in balance before the subtraction.
        activity.balance = activity.balance2;
        activity.balance2 = activity.balance2 - callback.amount;
        try {
            // Round to two decimals and keep the rounded value as the balance
            activity.balanceText = String.format(Locale.US, "%.2f", Double.valueOf(activity.balance2));
            // Reparsing the two-decimal text means the stored balance never carries more than two
            // decimals; e.g. 5.0 minus 1.234 is saved as 3.77.
            activity.balance2 = Double.parseDouble(activity.balanceText);
        } catch (NumberFormatException e) {
            // On failure the dialog stays open and no entry is written.
            BalanceViewActivity.showToast("Error was occured when saving the last Balance");
            return;
        }
        activity.saveBalanceToPrefs();
        activity.balanceTextView.setText(activity.balanceText);
        activity.updateBalanceColor();
        activity.addTransactionEntry(callback.clickListener.accountInput.getText().toString(), callback.clickListener.detailInput.getText().toString(), callback.clickListener.noteInput.getText().toString());
        // Receives the entered amount and the rounded new balance.
        activity.notifyDebitAdded(callback.amount, activity.balance2, callback.clickListener.accountInput.getText().toString());
        activity.saveLogsInBackground();
        callback.clickListener.dialog.dismiss();
    }
}
