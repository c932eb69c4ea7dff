/*
 * Hides the keyboard and offers five repeat intervals. The interval tapped is written into the
 * given input field by an IntervalChoiceListener.
 */
package com.gallenex.ledgerbooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class IntervalChoiceDialog  {

    final MainActivity activity;
    final TextInputEditText input;
    String[] intervals;

    IntervalChoiceDialog (MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // IntervalChoiceListener reads this array by the tapped position, so the labels stored are
        // exactly the labels shown.
        intervals = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    void show () {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the input field's window token before the list opens.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title names email, but any input field passed to the constructor receives the chosen
        // interval.
        builder.setTitle(MainActivity.buildTwoSizeText("Email Interval After Due Date ?", "(Resend email after due date).",
                true, 18, 12));
        // "Cancel" has no listener, so it only dismisses the list and leaves the field unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(intervals, new IntervalChoiceListener(this));
        builder.show();
    }

}
