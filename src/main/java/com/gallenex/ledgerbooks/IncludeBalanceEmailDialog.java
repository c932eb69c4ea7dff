/*
 * Offers a Yes/No choice, as an AlertDialog list, about including the balance in email text.
 * IncludeBalanceEmailClickListener copies the answer into the given field. Each show() call builds
 * a new dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IncludeBalanceEmailDialog {

    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    IncludeBalanceEmailDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        this.options = new String[]{"Yes", "No"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not cover the list.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?", "(Include balance with email text).", true, 18, 12));
        // A null listener makes this button only dismiss the dialog, leaving the field's text as
        // it was.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new IncludeBalanceEmailClickListener(this));
        builder.show();

    }

}
