/*
 * Shows a three-item list dialog for the notify-on-due-date setting. Through
 * NotifyWhenDueMenuListener it writes the chosen label into the field, after show() has hidden the
 * soft keyboard for that field.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class NotifyWhenDueMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    NotifyWhenDueMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // Unlike the email and SMS menus, none of these options triggers a sign-in or permission
        // check; they are only written as text.
        this.options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't Notify"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Notify When Due Date ?",
                "(Show statusbar notification when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new NotifyWhenDueMenuListener(this));
        builder.show();
    }
}
