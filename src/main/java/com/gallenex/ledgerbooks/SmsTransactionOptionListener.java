/*
 * Copies the chosen transaction SMS option into the owner's input field, then checks SMS
 * permission unless the choice was "Don't SMS".
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsTransactionOptionListener implements DialogInterface.OnClickListener {
    final SmsTransactionDialog owner;

    SmsTransactionOptionListener(SmsTransactionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.inputField.setText(owner.options[which]);
        // The match is by string equality, not index. All three transaction choices (indexes 0 to
        // 2) reach the permission check, and only "Don't SMS" skips it.
        if (!owner.options[which].equals("Don't SMS")){
            if (owner.activity.hasSmsPermission()) {
                owner.activity.showToast("Good. Already has SMS permissions.");
            }
        }
    }
}
