/*
 * Handles the cancel control of the restore confirmation dialog: it shows a toast through the
 * parent listener's activity, then dismisses the dialog, and no restore is started.
 */
package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.view.View;

class RestoreCancelClickListener implements View.OnClickListener {
    final RestoreConfirmListener parent;
    final Dialog dialog;
    RestoreCancelClickListener(RestoreConfirmListener parent,Dialog dialog){
        this.parent=parent;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View view) {
        parent.activity.showToast("Restore attempt was cancelled..");
        dialog.dismiss();
    }
}
