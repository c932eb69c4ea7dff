/*
 * Handles the confirm tap of the subtract-balance dialog by parsing the amount, hiding the
 * keyboard and adding the description to the auto-completion suggestions. It then schedules a
 * SubtractBalanceCallback after 100 ms. The callback runs SubtractBalanceUpdater on the UI thread,
 * which reads the input fields and dialog held here.
 */
package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

class SubtractBalanceClickListener implements View.OnClickListener {
    final AutoCompleteTextView descriptionInput;
    final BalanceViewActivity activity;
    final EditText amountInput;
    final TextInputEditText dateInput;
    final Dialog dialog;
    final TextInputEditText timeInput;
    SubtractBalanceClickListener(BalanceViewActivity activity, EditText amountInput, AutoCompleteTextView descriptionInput, TextInputEditText dateInput, TextInputEditText timeInput, Dialog dialog) {
        this.activity = activity;
        this.amountInput = amountInput;
        this.descriptionInput = descriptionInput;
        this.dateInput = dateInput;
        this.timeInput = timeInput;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        double amount;
        try {
            amount = Double.valueOf(this.amountInput.getText().toString()).doubleValue();
            // Values below 0.01, negatives included, are forced to 0, so a debit never raises the
            // balance.
            if (amount < 0.01d) {
                amount = 0.0d;
            }
            this.activity.amount = amount;
        } catch (NumberFormatException e) {
            BalanceViewActivity.showToast("Error! - Amount column should not be empty!");
            this.amountInput.getText().clear();
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.amountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(this.descriptionInput.getWindowToken(), 0);
        }
        this.activity.addAutoCompletion(this.descriptionInput.getText().toString(), this.descriptionInput, false);
        // Only the amount is captured now, while description, date and time are read when the
        // updater runs.
        AppUtils.postDelayedCallback(100, new SubtractBalanceCallback(this, amount));
    }
}
