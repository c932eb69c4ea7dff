/*
 * Offers three ways to fill a WhatsApp number field: showWhatsAppNumberDialog hides the keyboard,
 * lists the options and passes taps to a WhatsAppNumberClickListener, which acts on the tapped
 * position rather than the label.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class WhatsAppNumberChooser {
    final MainActivity activity;
    final TextInputEditText input;
    String[] options;

    WhatsAppNumberChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // The listener maps positions 0, 1 and 2 to picking a contact, typing and clearing, so
        // this order must match.
        options = new String[]{"Pick from WhatsApp Contacts", "Type Yourself (Not Recommended)", "Clear"};
    }

    void showWhatsAppNumberDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("WhatsApp Number ?"
                , "(Normally WhatsApp numbers start with '+' sign).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        WhatsAppNumberClickListener clickListener = new WhatsAppNumberClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }


}
