/*
 * Offers a Yes/No choice as an AlertDialog list, and AttachCsvDueDateClickListener copies the
 * answer into the given text field. Each show() call builds and displays a new dialog. The
 * listener reads options through this object when a row is tapped.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class AttachCsvDueDateDialog {


    final MainActivity activity;
    final TextInputEditText textField;
    String[] options;

    AttachCsvDueDateDialog(MainActivity activity, TextInputEditText textField) {
        this.activity = activity;
        this.textField = textField;
        this.options = new String[]{"Yes", "No"};
    }

    void show() {

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the field's window so it does not stay open over the list.
        imm.hideSoftInputFromWindow(this.textField.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Attach CSV When Due Date ?", "(Attach statement as CSV file with due date notification emails).", true, 18, 10));
        // With a null listener the button only dismisses the dialog, so the field keeps its
        // previous text.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(this.options, new AttachCsvDueDateClickListener(this));
        builder.show();

    }

}
