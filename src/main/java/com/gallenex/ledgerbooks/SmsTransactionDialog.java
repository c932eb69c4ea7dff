/*
 * Lets the user pick which transactions trigger an SMS, from four options, and writes the result
 * through SmsTransactionOptionListener. Before showing the list, the soft keyboard tied to
 * inputField is closed. Cancel leaves the field unchanged.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsTransactionDialog {
    final MainActivity activity;
    final TextInputEditText inputField;
    String[] options;

    SmsTransactionDialog(MainActivity activity, TextInputEditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
        // Index 3, "Don't SMS", is the exact literal the listener tests. Tapping "Debit
        // Transaction" (index 1), for example, runs the permission check.
        options = new String[]{"Any Transaction", "Debit Transaction", "Credit Transaction",
                "Don't SMS" };
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS When Transaction ?", "(Send SMS when " +
                "transaction occurs).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new SmsTransactionOptionListener(this));
        builder.show();
    }
}
