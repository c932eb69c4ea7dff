/*
 * Lets the user pick which transactions trigger an SMS: showSmsTypeDialog hides the keyboard,
 * lists four choices from options and hands taps to an SmsTypeClickListener, which writes the
 * label into input and may confirm SMS permission.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class SmsTypeChooser {

    final MainActivity activity;
    final TextInputEditText input;

    SmsTypeChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // The listener compares the chosen label against "Don't SMS" literally, so this entry's
        // text must stay in step with that check.
        options = new String[]{"Any Transaction", "Debit Transaction", "Credit Transaction", "Don't SMS"};
    }

    String[] options;

    void showSmsTypeDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("SMS When Transaction ?"
                , "(Send SMS when transaction occurs).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        SmsTypeClickListener smsTypeClickListener = new SmsTypeClickListener(this);
        builder.setItems(options, smsTypeClickListener);
        builder.show();
    }


}
