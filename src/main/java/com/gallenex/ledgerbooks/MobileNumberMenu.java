/*
 * Shows a list dialog of actions for a mobile-number field: pick a contact, type a number, or
 * clear it. show() first hides the keyboard for the field, and MobileNumberMenuListener acts on
 * the tapped index.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class MobileNumberMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    MobileNumberMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // The listener branches on positions 0 to 2, so reordering these labels changes which
        // action each label runs.
        this.options = new String[]{"Pick from Contacts", "Type Yourself", "Clear"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Mobile Number ?",
                "(Phone number for SMS and Call).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new MobileNumberMenuListener(this));
        builder.show();
    }
}
