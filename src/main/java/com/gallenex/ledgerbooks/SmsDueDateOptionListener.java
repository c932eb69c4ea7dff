/*
 * Stores the tapped SMS due date option in the owner's input field. For any choice other than
 * "Don't SMS", it checks whether the activity already holds SMS permission.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsDueDateOptionListener implements DialogInterface.OnClickListener {
    final SmsDueDateDialog owner;

    SmsDueDateOptionListener(SmsDueDateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.inputField.setText(owner.options[which]);
        if (!owner.options[which].equals("Don't SMS")){
            // If the check returns false, this method shows no toast and ends.
            if (owner.activity.hasSmsPermission()) {
                owner.activity.showToast("Good. Already has SMS permissions.");
            }
        }
    }
}
