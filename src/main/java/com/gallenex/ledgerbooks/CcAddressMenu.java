/*
 * Shows a list dialog of actions for a CC email field: pick from contacts, type, clear, or copy.
 * show() first hides the soft keyboard for the field, then opens the dialog, and
 * CcAddressMenuListener handles each item click by its index into options. The "Cancel" positive
 * button has no listener and only closes the dialog.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class CcAddressMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    /**
     * The order matters because the listener branches on indexes 0 to 3, not on the label text.
     */
    String[] options;

    CcAddressMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        this.options = new String[]{"Pick from Contacts", "Type Yourself", "Clear All", "Copy To Clipboard"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email Addresses (CC:) ?",
                "(One or more email Ids. Use comma as separator).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new CcAddressMenuListener(this));
        builder.show();
    }
}
