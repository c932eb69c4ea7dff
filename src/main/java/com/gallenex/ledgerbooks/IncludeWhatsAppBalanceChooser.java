/*
 * Asks whether the book balance goes into WhatsApp messages: showIncludeWhatsAppBalanceDialog
 * hides the keyboard, shows Yes and No, and an IncludeWhatsAppBalanceClickListener writes the
 * tapped label into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IncludeWhatsAppBalanceChooser {

    final MainActivity activity;
    final TextInputEditText input;

    IncludeWhatsAppBalanceChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Yes", "No"};
    }

    /**
     * The listener indexes this array by tapped position, so the order of items here decides which
     * label is stored.
     */
    String[] options;

    void showIncludeWhatsAppBalanceDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?"
                , "(Include balance with WhatsApp message ?)", true, 18, 12));
        // Cancel has no listener and just closes the dialog.
        builder.setPositiveButton("Cancel", null);
        IncludeWhatsAppBalanceClickListener clickListener = new IncludeWhatsAppBalanceClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }


}
