/*
 * Shows a four-item list dialog for which transactions trigger an email: any, debit, credit, or
 * none. show() first hides the keyboard for the field. EmailWhenTransactionMenuListener writes the
 * chosen label back and starts sign-in for every choice except "Don't Email".
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailWhenTransactionMenu
{
    final MainActivity mainActivity;
    final TextInputEditText input;
    String[] options;

    EmailWhenTransactionMenu(MainActivity mainActivity, TextInputEditText input)
    {
        this.mainActivity = mainActivity;
        this.input = input;
        // Only the last entry is compared by its text in the listener, so it must stay exactly
        // "Don't Email".
        this.options = new String[]{"Any Transaction", "Debit Transaction", "Credit Transaction", "Don't Email"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email When Transaction ?",
                "(Send email when transaction occurs).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new EmailWhenTransactionMenuListener(this));
        builder.show();
    }
}
