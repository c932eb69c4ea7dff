/*
 * Shows a three-item list dialog for the email-on-due-date setting of a field. show() hides the
 * keyboard for the field before opening the dialog. EmailWhenDueMenuListener writes the chosen
 * label into the field and starts sign-in for every choice except "Don't Email".
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailWhenDueMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    EmailWhenDueMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // "Don't Email" must match the listener's comparison string exactly, or choosing it would
        // trigger sign-in.
        this.options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't Email"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email When Due Date ?",
                "(Send email when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new EmailWhenDueMenuListener(this));
        builder.show();
    }
}
