/*
 * Lets the user pick how often an email is resent after a due date: showEmailIntervalDialog hides
 * the soft keyboard, builds a list dialog from options and hands taps to an
 * EmailIntervalClickListener, which writes the chosen label back into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailIntervalChooser {

    final MainActivity activity;
    final TextInputEditText input;

    EmailIntervalChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    String[] options;

    void showEmailIntervalDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Email Interval After Due Date ?"
                , "(Resend email after due date).", true, 18, 12));
        // The positive button is labelled Cancel and has no listener, so it only closes the dialog
        // and leaves input unchanged.
        builder.setPositiveButton("Cancel", null);
        EmailIntervalClickListener clickListener = new EmailIntervalClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }

}
