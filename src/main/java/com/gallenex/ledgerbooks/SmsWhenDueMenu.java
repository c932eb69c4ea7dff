/*
 * Shows a three-item list dialog for the SMS-on-due-date setting after hiding the keyboard for the
 * field. SmsWhenDueMenuListener writes the choice into the field and checks SMS permission for the
 * two "Yes" options.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsWhenDueMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    SmsWhenDueMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // "Don't SMS" must match the listener's comparison exactly, or the listener would treat it
        // as a "Yes" choice.
        this.options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't SMS"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS When Due Date ?",
                "(Send SMS when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new SmsWhenDueMenuListener(this));
        builder.show();
    }
}
