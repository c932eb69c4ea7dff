/*
 * Shows a five-item list dialog for how often an SMS is resent after the due date. show() hides
 * the keyboard for the field before opening it, and SmsIntervalListener copies the chosen label
 * into that field.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsIntervalPicker
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    SmsIntervalPicker(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // These are the same labels as in NotificationIntervalPicker; the listener indexes this
        // array directly with the tapped position.
        this.options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS Interval After Due Date ?",
                "(Resend SMS after due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new SmsIntervalListener(this));
        builder.show();
    }
}
