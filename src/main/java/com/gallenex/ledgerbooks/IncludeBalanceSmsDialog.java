/*
 * Offers a Yes/No choice, as an AlertDialog list, about including the balance in SMS text.
 * IncludeBalanceSmsClickListener copies the answer into the given field. Each show() call builds a
 * new dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IncludeBalanceSmsDialog {

    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    IncludeBalanceSmsDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        this.options = new String[]{"Yes", "No"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the dialog opens.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?", "(Include balance with SMS text).", true, 18, 12));
        // With no listener, this button just dismisses the dialog and the field is left unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new IncludeBalanceSmsClickListener(this));
        builder.show();

    }

}
