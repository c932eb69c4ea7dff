/*
 * Shows a five-item list dialog for how often the status-bar notification repeats after the due
 * date, from "Only Once" to "Yearly". show() first hides the keyboard for the field.
 * NotificationIntervalListener then writes the chosen label into that field.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class NotificationIntervalPicker
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    NotificationIntervalPicker(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // The field receives these labels as plain text, so renaming one changes the text put in
        // the field for that choice.
        this.options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Notification Interval After Due Date ?",
                "(Repeat statusbar notification after due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new NotificationIntervalListener(this));
        builder.show();
    }
}
