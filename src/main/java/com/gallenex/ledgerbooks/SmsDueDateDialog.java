/*
 * Presents three choices for sending an SMS on the due date and hands the tap to
 * SmsDueDateOptionListener. That listener reads options, inputField and activity back from this
 * object. The soft keyboard is hidden before the dialog opens. Cancel only closes the dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsDueDateDialog {
    final MainActivity activity;
    final TextInputEditText inputField;
    String[] options;

    SmsDueDateDialog(MainActivity activity, TextInputEditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
        // The last entry must equal the "Don't SMS" literal the listener compares against.
        // Renaming it would make that option run the permission check too.
        options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't SMS" };
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS When Due Date ?", "(Send SMS when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new SmsDueDateOptionListener(this));
        builder.show();
    }
}
