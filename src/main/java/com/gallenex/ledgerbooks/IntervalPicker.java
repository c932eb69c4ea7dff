/*
 * Lets the user pick a repeat interval for one text field from a fixed list, hiding the keyboard
 * first. IntervalOptionListener writes the chosen label into the field as plain text, which is the
 * value AddBookForm later serializes.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IntervalPicker {

    final MainActivity activity;
    final TextInputEditText field;

    String[] options;

    IntervalPicker(MainActivity mainActivity, TextInputEditText t) {

        activity = mainActivity;
        field = t;

        // Labels are stored verbatim; "Daily" and "Weekly" match the defaults AddBookForm writes
        // for empty interval fields.
        options = new String[]{
                "Only Once",
                "Daily",
                "Weekly",
                "Monthly",
                "Yearly"
        };
    }


    void show() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so the list is not covered.
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        CharSequence cs = MainActivity.buildTwoSizeText(
                "WhatsApp Interval After Due Date?", "(Resend WhatsApp message after Due Date).", true,
                18, 12);

        adb.setTitle(cs);
        adb.setPositiveButton("Cancel", null);
        adb.setItems(options, new IntervalOptionListener(this));
        adb.show();
    }

}
