/*
 * Lets the user pick how often a WhatsApp message is resent after a due date:
 * showWhatsAppIntervalDialog hides the keyboard, lists the interval labels from options and hands
 * taps to a WhatsAppIntervalClickListener, which writes the chosen label into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class WhatsAppIntervalChooser {

    final MainActivity activity;
    final TextInputEditText input;

    WhatsAppIntervalChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    String[] options;

    void showWhatsAppIntervalDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("WhatsApp Interval After Due Date?"
                , "(Resend WhatsApp message after Due Date).", true, 18, 12));
        // Cancel has no listener, so it only closes the list and input keeps its current text.
        builder.setPositiveButton("Cancel", null);
        WhatsAppIntervalClickListener clickListener = new WhatsAppIntervalClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }


}
