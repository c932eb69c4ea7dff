package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

class SubtractBalanceClickListener implements View.OnClickListener {
    final AutoCompleteTextView accountInput;
    final BalanceViewActivity activity;
    final EditText amountInput;
    final TextInputEditText detailInput;
    final Dialog dialog;
    final TextInputEditText noteInput;
    SubtractBalanceClickListener(BalanceViewActivity activity, EditText editText, AutoCompleteTextView autoCompleteTextView, TextInputEditText textInputEditText, TextInputEditText textInputEditText2, Dialog dialog) {
        this.activity = activity;
        this.amountInput = editText;
        this.accountInput = autoCompleteTextView;
        this.detailInput = textInputEditText;
        this.noteInput = textInputEditText2;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        double amount;
        try {
            // Empty or non-numeric text throws NumberFormatException, handled below.
            amount = Double.valueOf(this.amountInput.getText().toString()).doubleValue();
            // Values under 0.01, including negatives, become zero, so a subtraction can never
            // raise the balance.
            if (amount < 0.01d) {
                amount = 0.0d;
            }
            this.activity.amount = amount;
        } catch (NumberFormatException e) {
            BalanceViewActivity.showToast("Error! - Amount column should not be empty!");
            this.amountInput.getText().clear();
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        // Keyboard is hidden only when the service is available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.amountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(this.accountInput.getWindowToken(), 0);
        }
        this.activity.addAutoCompletion(this.accountInput.getText().toString(), this.accountInput, false);
        // 100 ms delay before applying the subtraction lets the keyboard close first.
        AppUtils.postDelayedCallback(100, new SubtractBalanceCallback(this, amount));
    }
}
