/*
 * Lets the user pick how often an SMS is resent after a due date: showSmsIntervalDialog hides the
 * keyboard, lists the interval labels from options and hands taps to an SmsIntervalClickListener,
 * which writes the chosen label into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsIntervalChooser {
    final MainActivity activity;
    final TextInputEditText input;

    SmsIntervalChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    String[] options;

    void showSmsIntervalDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS Interval After Due Date ?"
                , "(Resend SMS after due date).", true, 18, 12));
        // Cancel is a positive button with no listener, so it only dismisses the dialog and input
        // keeps its old text.
        builder.setPositiveButton("Cancel", null);
        SmsIntervalClickListener clickListener = new SmsIntervalClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }


}
