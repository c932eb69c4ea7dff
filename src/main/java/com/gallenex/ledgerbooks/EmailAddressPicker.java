/*
 * Shows a list of address actions for one text field after hiding the soft keyboard. The tapped
 * row goes to EmailAddressOptionListener, which acts by index; the dialog itself never edits the
 * field.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class EmailAddressPicker {

    final MainActivity activity;
    final TextInputEditText field;

    /**
     * Row order is the contract with EmailAddressOptionListener, which maps 0 to contacts, 1 to
     * typing, 2 to clearing and 3 to copying, so a reorder here needs the same change there.
     */
    String[] options;

    EmailAddressPicker(MainActivity mainActivity, TextInputEditText t) {

        activity = mainActivity;
        field = t;

        options = new String[]{
                "Pick from Contacts",
                "Type Yourself",
                "Clear All",
                "Copy To Clipboard"
        };
    }


    void show() {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the field's window so it does not cover the list dialog.
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        CharSequence cs = MainActivity.buildTwoSizeText(
                "Email Addresses (Cc:) ?", "(One or more email Ids. Use comma as separator).", true,
                18, 12);

        adb.setTitle(cs);
        // The positive button is labelled "Cancel" and has no listener, so it only closes the
        // dialog.
        adb.setPositiveButton("Cancel", null);
        adb.setItems(options, new EmailAddressOptionListener(this));
        adb.show();
    }

}
