/*
 * Shows a Yes/No dialog for attaching a CSV statement to due date emails and writes the picked
 * option into a form text field. showOptionsDialog first hides the soft keyboard, then builds an
 * AlertDialog whose items come from options. AttachCsvDueDateOptionListener reads options and
 * inputField back from this object.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class AttachCsvDueDateMenu {
    final MainActivity activity;
    final TextInputEditText inputField;
    String[] options;

    AttachCsvDueDateMenu(MainActivity activity, TextInputEditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
        options = new String[]{"Yes", "No" };
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Attach CSV When Due Date ?", "(Attach statement " +
                "as CSV file with due date notification emails)" + ".", true, 18, 10));
        // Cancel has a null listener, so pressing it only dismisses the dialog and leaves the
        // field unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new AttachCsvDueDateOptionListener(this));
        builder.show();
    }
}
