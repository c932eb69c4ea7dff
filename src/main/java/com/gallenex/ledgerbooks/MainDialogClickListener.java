/*
 * Dialog button handler that clears the auto-completion cache with this activity as the Context,
 * then requests an interstitial.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    MainDialogClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        BalanceViewActivity.clearAutoCompletionCache(activity);
        activity.showInterstitialAd();
    }
}
