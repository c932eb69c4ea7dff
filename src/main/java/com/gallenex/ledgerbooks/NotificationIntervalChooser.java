/*
 * Lets the user pick how often the status bar notification repeats after a due date:
 * showNotificationIntervalDialog hides the keyboard, shows the five interval labels from options
 * and hands taps to a NotificationIntervalClickListener that writes the chosen label into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class NotificationIntervalChooser {

    final MainActivity activity;
    final TextInputEditText input;

    NotificationIntervalChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Only Once", "Daily", "Weekly", "Monthly", "Yearly"};
    }

    /**
     * The listener reads this array by index, so it must keep one entry per list item in display
     * order.
     */
    String[] options;

    void showNotificationIntervalDialog() {
        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Notification Interval After Due Date ?"
                , "(Repeat statusbar notification after due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        NotificationIntervalClickListener clickListener = new NotificationIntervalClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }
}
