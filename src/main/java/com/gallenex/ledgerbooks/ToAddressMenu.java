/*
 * Shows a list dialog of actions for the To email field: pick from contacts, type, clear all, or
 * copy. show() first hides the keyboard for the field, then ToAddressMenuListener runs the action
 * for the tapped index. "Cancel" only closes the dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class ToAddressMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    ToAddressMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // These are the same four labels as CcAddressMenu, in the order that the listener's index
        // branches expect.
        this.options = new String[]{"Pick from Contacts", "Type Yourself", "Clear All", "Copy To Clipboard"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email Addresses (To:) ?",
                "(One or more email Ids. Use comma as separator).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new ToAddressMenuListener(this));
        builder.show();
    }
}
