/*
 * Shows a Yes/No list dialog for whether SMS text includes the book balance, after hiding the
 * keyboard for the field. IncludeBookBalanceMenuListener writes the picked word into that field.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IncludeBookBalanceMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    IncludeBookBalanceMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        this.options = new String[]{"Yes", "No"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?",
                "(Include balance with SMS text).", true, 18, 12));
        // "Cancel" is the positive button with no listener, so it only dismisses the dialog and
        // leaves the field unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new IncludeBookBalanceMenuListener(this));
        builder.show();
    }
}
