/*
 * Handles the backup dialog's confirm click. It refuses to start while the shared
 * MainActivity.backupInProgress flag is set; otherwise it sets the flag, chooses a backup name,
 * shows progress, schedules a BackupPostRunnable on the view after 500 ms and dismisses the
 * dialog. BackupWorker clears the flag later, once the backup string is built or no books are
 * found.
 */
package com.gallenex.ledgerbooks;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class BackupButtonListener implements View.OnClickListener
{
    final MainActivity mainActivity;
    final Dialog dialog;

    BackupButtonListener(MainActivity mainActivity, Dialog dialog)
    {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v)
    {
        if(MainActivity.backupInProgress)
        {
            mainActivity
                    .showToast("Please wait and try again...The last backup is being saved...\n\nOIDD Prevention");
            return;
        }

        MainActivity.backupInProgress = true;

        EditText backupNameEditText = dialog.getWindow()
                .findViewById(R.id.backup_to_sd_filename_edittext);
        EditText descriptionEditText = dialog.getWindow()
                .findViewById(R.id.backup_to_google_drive_et_description);

        String tempBackupName = backupNameEditText.getText().toString();

        String backupName;
        // A name made only of spaces, such as "   ", falls back to "Manual Backup".
        if (tempBackupName.replaceAll(" ", "").equals("")) {
            backupName = "Manual Backup";
        } else {
            backupName = tempBackupName;
        }

        mainActivity.showToast("Please wait..");
        mainActivity.showProgress("Creating Backup..");
        // The description EditText itself is passed on, so the worker reads its text later rather
        // than now.
        v.postDelayed(new BackupPostRunnable(this, backupName, descriptionEditText), 500);
        dialog.dismiss();
    }
}
