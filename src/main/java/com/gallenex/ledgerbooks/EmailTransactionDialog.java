/*
 * Shows four transaction email choices as an AlertDialog list. EmailTransactionClickListener
 * writes the picked choice into the text field and, for choices other than "Don't Email", checks
 * or starts Google sign-in. Each show() call builds a new dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailTransactionDialog {

    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    EmailTransactionDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        // The last entry must match the literal that EmailTransactionClickListener tests.
        // Otherwise choosing it would also trigger sign-in.
        this.options = new String[]{"Any Transaction", "Debit Transaction", "Credit Transaction", "Don't Email"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the field's window first.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email When Transaction ?", "(Send email when transaction occurs).", true, 18, 12));
        // The button has no listener, so it only closes the dialog.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new EmailTransactionClickListener(this));
        builder.show();

    }

}
