/*
 * Offers three ways to set a mobile number field: showMobileNumberDialog hides the keyboard, lists
 * the options and passes taps to a MobileNumberClickListener, which acts on the position of the
 * tapped item rather than its label.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class MobileNumberChooser {

    final MainActivity activity;
    final TextInputEditText input;
    String[] options;

    MobileNumberChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // The listener branches on positions 0, 1 and 2, so reordering these labels changes which
        // action each one runs.
        options = new String[]{"Pick from Contacts", "Type Yourself", "Clear"};
    }

    void showMobileNumberDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Mobile Number ?"
                , "(Phone number for SMS and Call).", true, 18
                , 12));
        builder.setPositiveButton("Cancel", null);
        MobileNumberClickListener clickListener = new MobileNumberClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }


}
