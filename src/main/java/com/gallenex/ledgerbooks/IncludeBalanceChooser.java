/*
 * Asks whether the book balance goes into the email text: showIncludeBalanceDialog hides the
 * keyboard, lists Yes and No, and an IncludeBalanceClickListener copies the tapped answer into
 * input as its literal label.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IncludeBalanceChooser {

    final MainActivity activity;
    final TextInputEditText input;

    IncludeBalanceChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Yes", "No"};
    }

    String[] options;

    void showIncludeBalanceDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses input's window token, so the list opens with that field's keyboard already
        // closed.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?"
                , "(Include balance with email text).", true, 18, 12));
        // Cancel is a positive button with no listener, so it only closes the list.
        builder.setPositiveButton("Cancel", null);
        IncludeBalanceClickListener smsTypeClickListener = new IncludeBalanceClickListener(this);
        builder.setItems(options, smsTypeClickListener);
        builder.show();
    }

}
