/*
 * Dialog button handler that clears the activity's auto-completions and then requests an
 * interstitial, both on the calling thread.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class BalanceViewDialogClickListener implements DialogInterface.OnClickListener {
    final BalanceViewActivity activity;
    BalanceViewDialogClickListener(BalanceViewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.clearAutoCompletions();
        activity.showInterstitial();
    }
}
