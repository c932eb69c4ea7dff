/*
 * Offers a Yes/No choice for attaching a CSV statement to transaction emails and puts the answer
 * into a form text field. showOptionsDialog closes the keyboard using that field's window token,
 * then shows a list dialog titled through MainActivity.buildTwoSizeText.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class AttachCsvTransactionMenu {
    final MainActivity activity;
    final TextInputEditText inputField;
    String[] options;

    AttachCsvTransactionMenu(MainActivity activity, TextInputEditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
        options = new String[]{"Yes", "No" };
    }

    void showOptionsDialog() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Attach CSV when Transaction ?", "(Attach " +
                "statement as CSV file with transaction notification emails).", true, 18, 10));
        builder.setPositiveButton("Cancel", null);
        // Tapping an item dismisses the dialog and passes its index to the listener, which copies
        // options[index] into inputField.
        builder.setItems(options, new AttachCsvTransactionOptionListener(this));
        builder.show();
    }
}
