/*
 * Offers a Yes/No choice as an AlertDialog list, and AttachCsvTransactionClickListener copies the
 * answer into the given text field. Each show() call builds and displays a new dialog. The
 * listener looks up options through this object when a row is tapped.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class AttachCsvTransactionDialog {

    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    AttachCsvTransactionDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        this.options = new String[]{"Yes", "No"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the field's window before the list appears.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Attach CSV when Transaction ?", "(Attach statement as CSV file with transaction notification emails).", true, 18, 10));
        // The button has no listener, so tapping it only closes the dialog and leaves the field
        // unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new AttachCsvTransactionClickListener(this));
        builder.show();

    }

}
