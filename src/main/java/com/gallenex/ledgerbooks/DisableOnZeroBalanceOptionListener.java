/*
 * Writes the tapped Yes/No option into the owning dialog's valueField, not its inputField; which
 * indexes the owner's options array, 0 for Yes, 1 for No.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class DisableOnZeroBalanceOptionListener implements DialogInterface.OnClickListener {
    final DisableOnZeroBalanceDialog owner;

    DisableOnZeroBalanceOptionListener(DisableOnZeroBalanceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.valueField.setText(owner.options[which]);
    }
}
