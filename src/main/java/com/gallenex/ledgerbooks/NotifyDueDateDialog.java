/*
 * Presents three choices for status bar notification on the due date and lets the user pick one
 * from a list dialog. showOptionsDialog hides the soft keyboard tied to inputField before building
 * the dialog. Item taps go to ChoiceItemsClickListener, which receives this object and can
 * therefore reach options, inputField and activity.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class NotifyDueDateDialog {
    final MainActivity activity;
    final TextInputEditText inputField;
    String[] options;

    NotifyDueDateDialog(MainActivity activity, TextInputEditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
        // Index order matters because the click handler gets a position: 0 is "Yes", 1 is the
        // always option, 2 is "Don't Notify".
        options = new String[]{"Yes", "Yes Always (Ignore Due " + "Date)", "Don't Notify"};
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Notify When Due Date ?", "(Show statusbar " + "notification " + "when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new ChoiceItemsClickListener(this));
        builder.show();
    }
}
