/*
 * Shows a Yes/No dialog asking whether automation should be disabled when the balance is 0.00.
 * Unlike the other option dialogs, it holds two fields. inputField only supplies the window token
 * for hiding the soft keyboard. The listener writes the chosen option into valueField. A null
 * Cancel listener just closes the dialog and leaves both fields unchanged.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class DisableOnZeroBalanceDialog {
    final MainActivity activity;
    final TextInputEditText inputField;
    /**
     * Receives the selected option text. In this class inputField is read only to close the
     * keyboard.
     */
    final TextInputEditText valueField;
    String[] options;

    DisableOnZeroBalanceDialog(MainActivity activity, TextInputEditText inputField,
                               TextInputEditText valueField) {
        this.activity = activity;
        this.inputField = inputField;
        this.valueField = valueField;
        options = new String[]{"Yes", "No" };
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Disable When Zero Balance ?", "(Disable " + "Automation " + "when the balance is 0.00)" +
                ".", true, 18, 10));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new DisableOnZeroBalanceOptionListener(this));
        builder.show();
    }
}
