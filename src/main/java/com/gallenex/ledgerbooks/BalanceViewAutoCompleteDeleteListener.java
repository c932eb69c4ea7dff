/*
 * Deletes the chosen auto-completion entries when the dialog button is pressed. A background
 * thread removes each selected entry from the remaining list, saves what is left, reloads the
 * activity's completions on the UI thread and shows a count toast. The interstitial is requested
 * at once on the calling thread, without waiting for the save.
 */
package com.gallenex.ledgerbooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.List;

class BalanceViewAutoCompleteDeleteListener implements DialogInterface.OnClickListener{
    final BalanceViewActivity activity;
    final List selectedItems;
    final List remainingItems;

    BalanceViewAutoCompleteDeleteListener(BalanceViewActivity activity, List selectedItems, List remainingItems){
        this.activity = activity;
        this.selectedItems = selectedItems;
        this.remainingItems = remainingItems;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        new Thread(()-> {
            int itemsDeleted = 0;
            for(int i=0;i<selectedItems.size();i++){
                // remove(int) removes by position, and only the first equal entry. Each selected
                // item must be in remainingItems, because indexOf returns -1 for a missing one and
                // remove(-1) throws.
                remainingItems.remove(remainingItems.indexOf(selectedItems.get(i)));
                itemsDeleted += 1;
            }

            String autoCompSync = "";
            for (Object obj: remainingItems) {
                // Each entry is followed by the marker, so ["rent","food"] becomes
                // "rent<0actv#>food<0actv#>" and an empty list saves "".
                autoCompSync += (String) obj + "<0actv#>";
            }

            SharedPreferences sync = activity.getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
            SharedPreferences.Editor storeEdit = sync.edit();
            storeEdit.putString(activity.bookId +"_actv", autoCompSync);
            storeEdit.apply();
            // loadAutoCompletions touches views, so it is posted to the UI thread rather than run
            // on this worker thread.
            activity.runOnUiThread(activity::loadAutoCompletions);

            // The count is selectedItems.size(): 1 gives "entry has been", 2 gives "entries have
            // been".
            BalanceViewActivity.showToast(
                    itemsDeleted + " 'Book Level' Auto Completion "+ ((itemsDeleted>1) ? "entries have been" : "entry has been") +" deleted. "
            );
        }).start();

        activity.showInterstitial();
    }
}
