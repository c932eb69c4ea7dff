/*
 * Runs on the UI thread after BackupButtonListener's delay and only hands the captured name,
 * description field and listener to a BackupWorker on a new background thread.
 */
package com.gallenex.ledgerbooks;

import android.widget.EditText;

class BackupPostRunnable implements Runnable
{
    final BackupButtonListener listener;
    final String backupName;
    final EditText description;

    BackupPostRunnable(BackupButtonListener listener, String backupName, EditText description)
    {
        this.listener = listener;
        this.backupName = backupName;
        this.description = description;
    }

    @Override
    public void run()
    {
        Thread thread = new Thread(new BackupWorker(this));
        thread.start();
    }
}
