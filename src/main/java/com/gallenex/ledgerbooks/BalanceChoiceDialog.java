/*
 * Hides the soft keyboard and offers a "Yes"/"No" list. The item tapped is written into the given
 * input field by a BalanceChoiceListener.
 */
package com.gallenex.ledgerbooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class BalanceChoiceDialog  {

    final MainActivity activity;
    final TextInputEditText input;
    String[] choices;

    BalanceChoiceDialog (MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        // BalanceChoiceListener reads this array by the tapped index, so the order shown is the
        // order stored.
        choices = new String[]{"Yes","No"};
    }

    void show () {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the input field's window token before the dialog opens over
        // it.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("Include Book Balance ?", "(Include balance with WhatsApp message ?)",
                true, 18, 12));
        // "Cancel" is the positive button with no listener, so it only closes the dialog and
        // leaves the field unchanged.
        builder.setPositiveButton("Cancel", null);
        builder.setItems(choices, new BalanceChoiceListener(this));
        builder.show();
    }

}
