/*
 * Shows three email-on-due-date choices as an AlertDialog list. EmailDueDateClickListener writes
 * the picked choice into the text field and may start Google sign-in. Each show() call builds a
 * new dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailDueDateDialog {

    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    EmailDueDateDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        // "Don't Email" must match the literal that EmailDueDateClickListener compares against.
        // Otherwise picking it also starts sign-in.
        this.options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't Email"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the list is shown.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email When Due Date ?", "(Send email when due date).", true, 18, 12));
        // A null listener leaves this button only dismissing the dialog, without touching the
        // field.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new EmailDueDateClickListener(this));
        builder.show();

    }

}
