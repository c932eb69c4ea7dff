/*
 * Keeps a checked-state array and a selected-items list in step with a multi-choice dialog. Each
 * tick sets the flag at the clicked position and adds or removes the option at that position.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

import java.util.List;

class BalanceViewMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{
    final BalanceViewActivity activity;
    final boolean[] isCheckedArray;
    final List _selectedItems;
    final List duplicateOptions;

    BalanceViewMultiChoiceListener(BalanceViewActivity activity, boolean[] isCheckedArray, List _selectedItems, List duplicateOptions){
        this.activity = activity;
        this.isCheckedArray = isCheckedArray;
        this._selectedItems = _selectedItems;
        this.duplicateOptions = duplicateOptions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        isCheckedArray[which] = isChecked;
        if (isChecked) {
            _selectedItems.add(duplicateOptions.get(which));
        } else {
            // Removes the first equal entry by index. It relies on the option having been added
            // when it was checked; otherwise indexOf gives -1 and remove throws.
            _selectedItems.remove(_selectedItems.indexOf(duplicateOptions.get(which)));
        }
    }
}
