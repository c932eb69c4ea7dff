/*
 * Deletes the chosen app-level auto-completion entries when the dialog button is pressed. A
 * background thread removes each selected entry, saves what is left under a global key and shows a
 * count toast through the activity. The interstitial is requested at once on the calling thread.
 */
package com.gallenex.ledgerbooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.List;

class MainAutoCompleteDeleteListener implements DialogInterface.OnClickListener{
    final MainActivity activity;
    final List selectedItems;
    final List remainingItems;

    MainAutoCompleteDeleteListener(MainActivity activity, List selectedItems, List remainingItems){
        this.activity = activity;
        this.selectedItems = selectedItems;
        this.remainingItems = remainingItems;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        new Thread(()-> {
            int itemsDeleted = 0;
            for(int i=0;i<selectedItems.size();i++){
                // Removes by position, and only the first equal entry. A selected item missing
                // from remainingItems makes indexOf return -1, and remove(-1) throws.
                remainingItems.remove(remainingItems.indexOf(selectedItems.get(i)));
                itemsDeleted += 1;
            }

            String autoCompSync = "";
            for (Object obj: remainingItems) {
                // The marker follows every entry, so ["a","b"] becomes "a<0actv#>b<0actv#>". An
                // empty list saves "".
                autoCompSync += (String) obj + "<0actv#>";
            }

            SharedPreferences sync = activity.getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
            SharedPreferences.Editor storeEdit = sync.edit();
            // This is the app-wide key, unlike the per-book key built from a bookId.
            storeEdit.putString("actv_global", autoCompSync);
            storeEdit.apply();

            activity.showToast(
                    itemsDeleted + " 'App Level' Auto Completion "+ ((itemsDeleted>1) ? "entries have been" : "entry has been") +" deleted. "
            );
        }).start();

        activity.showInterstitialAd();
    }
}
