/*
 * Offers a Yes/No choice for disabling automation when the balance is zero. Unlike the other menus
 * it takes two fields. anchor only supplies the window token used to hide the keyboard, and target
 * receives the chosen text through DisableWhenZeroBalanceMenuListener.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class DisableWhenZeroBalanceMenu
{
    final MainActivity mainActivity;
    final TextInputEditText anchor, target;
    /**
     * The listener writes options[which] verbatim, so these strings are exactly what the target
     * field ends up holding.
     */
    String[] options;

    DisableWhenZeroBalanceMenu(MainActivity mainActivity, TextInputEditText anchor, TextInputEditText target)
    {
        this.mainActivity = mainActivity;
        this.anchor = anchor;
        this.target = target;
        this.options = new String[]{"Yes", "No"};
    }

    void show()
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(MainActivity.buildTwoSizeText("Disable When Zero Balance ?",
                "(Disable Automation when the balance is 0.00).", true, 18, 10));
        builder.setPositiveButton("Cancel", null);
        builder.setItems(options, new DisableWhenZeroBalanceMenuListener(this));
        builder.show();
    }
}
