/*
 * Hides the keyboard and shows four actions for an email address field. EmailAddressChoiceListener
 * carries out the action by its position in the list.
 */
package com.gallenex.ledgerbooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailAddressChoiceDialog  {

    final MainActivity activity;
    final TextInputEditText input;
    String[] options;

    EmailAddressChoiceDialog (MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // EmailAddressChoiceListener tests the positions 0 to 3 in exactly this order, so
        // reordering this array changes which action each label runs.
        options = new String[]{"Pick from Contacts","Type Yourself","Clear All","Copy To Clipboard"};
    }

    void show () {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the input field's window token so it does not stay over
        // the dialog.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title names the CC field, but the dialog writes to whichever input field it was
        // built with.
        builder.setTitle(MainActivity.buildTwoSizeText("Email Addresses (Cc:) ?", "(One or more email Ids. Use comma as separator).",
                true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new EmailAddressChoiceListener(this));
        builder.show();
    }

}
