/*
 * Confirm handler for clearing the balance: it hides the keyboard for the note field and schedules
 * a ZeroBalanceCallback after 100 ms. That callback leads to ZeroBalanceUpdater, which resets the
 * balance.
 */
package com.gallenex.ledgerbooks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ZeroBalanceClickListener implements View.OnClickListener {
    final BalanceViewActivity activity;
    final EditText text;
    ZeroBalanceClickListener(BalanceViewActivity activity, EditText editText) {
        this.activity = activity;
        this.text = editText;
    }
    @Override
    public void onClick(View view) {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.text.getWindowToken(), 0);
        AppUtils.postDelayedCallback(100, new ZeroBalanceCallback(this));
    }
}
