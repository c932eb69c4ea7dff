package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

/**
 * Starts restoring the backup at index once the user confirms.
 */
class RestoreConfirmClickListener implements View.OnClickListener {
    final RestoreConfirmListener parent;
    final Dialog dialog;
    final RadioButton deleteExistingButton;
    final int index;

    RestoreConfirmClickListener(RestoreConfirmListener parent, Dialog dialog, RadioButton deleteExistingButton, int index) {
        this.parent = parent;
        this.dialog = dialog;
        this.deleteExistingButton = deleteExistingButton;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the wait indicator appears, and the radio state is read
        // before the restore begins. deleteExistingBooks records whether existing books should be
        // deleted.
        dialog.dismiss();
        parent.activity.showPleaseWait();
        parent.activity.deleteExistingBooks = deleteExistingButton.isChecked();
        parent.activity.restoreSelectedBackup(index, parent.backups);
    }
}
