package com.gallenex.ledgerbooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.List;

class BalanceViewAutoCompleteDeleteListener implements DialogInterface.OnClickListener{
    final BalanceViewActivity activity;
    final List duplicateOptions;
    final List _selectedItems;

    BalanceViewAutoCompleteDeleteListener(BalanceViewActivity activity, List duplicateOptions, List _selectedItems){
        this.activity = activity;
        this.duplicateOptions = duplicateOptions;
        this._selectedItems = _selectedItems;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        new Thread(()-> {
            int itemsDeleted = 0;
            for(int i=0;i<duplicateOptions.size();i++){
                _selectedItems.remove(_selectedItems.indexOf(duplicateOptions.get(i)));
                itemsDeleted += 1;
            }

            String autoCompSync = "";
            for (Object obj: _selectedItems) {
                autoCompSync += (String) obj + "<0actv#>";
            }

            SharedPreferences sync = activity.getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
            SharedPreferences.Editor storeEdit = sync.edit();
            storeEdit.putString(activity.bookId +"_actv", autoCompSync);
            storeEdit.apply();
            activity.runOnUiThread(activity::loadAutoCompletions);

            BalanceViewActivity.showToast(
                    itemsDeleted + " 'Book Level' Auto Completion "+ ((itemsDeleted>1) ? "entries have been" : "entry has been") +" deleted. "
            );
        }).start();

        activity.showInterstitial();
    }
}
