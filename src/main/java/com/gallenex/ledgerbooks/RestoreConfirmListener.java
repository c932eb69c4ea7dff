/*
 * Handles a tap on one entry of a backup list: unless a restore is flagged as in progress, it
 * builds a custom confirmation dialog and wires its no and yes views to RestoreCancelClickListener
 * and RestoreConfirmClickListener, which reach this object's activity and backups through their
 * parent field.
 */
package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

class RestoreConfirmListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String[] backups;

    RestoreConfirmListener(MainActivity activity, String[] backupsList) {
        this.activity = activity;
        backups = backupsList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {

        // While the static restoreInProgress flag is set, no dialog opens and the user only sees a
        // toast.
        if (MainActivity.restoreInProgress) {
            activity.showToast("Please wait and try again...\n\nLast restore operation is being saved..");
        } else {
            //inflating restore confirmation layout
            final Dialog dialog = new Dialog(activity, R.style.Custom_Dialog);
            dialog.setContentView(R.layout.conrfirm_restore_from_backup_dialog);

            //fetching elements from confirmation layout
            TextView cancelRestoration = dialog.getWindow().findViewById(R.id.confirm_restoration_no_textview);
            TextView confirmRestoration = dialog.getWindow().findViewById(R.id.confirm_restore_yes_textview);
            RadioButton deleteExistingBooksRadioButton = dialog.getWindow().findViewById(R.id.confirm_restoration_radio_delete_existing);
            RadioButton keepExistingBooksRadioButton = dialog.getWindow().findViewById(R.id.confirm_restoration_radio_keep_existing);

            //setting actions
            cancelRestoration.setOnClickListener(new RestoreCancelClickListener(this,dialog));
            // The confirm handler gets the tapped index, the delete-existing radio button and,
            // through this parent, backups, so index must refer to a position in that array.
            confirmRestoration.setOnClickListener(new RestoreConfirmClickListener(this, dialog, deleteExistingBooksRadioButton, index));

            dialog.show();
        }
    }

}
