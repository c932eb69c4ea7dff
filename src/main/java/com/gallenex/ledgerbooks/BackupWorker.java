/*
 * Builds one backup string from MainActivity's static book lists and from SharedPreferences, then
 * hands it to MainActivity.uploadToDrive with the backup name and description. It builds five
 * sections in order (book rows, balances, transactions, per-book activity and global activity) and
 * joins them with "<9rcbl#>". The parallel book lists must share one index per book.
 */
package com.gallenex.ledgerbooks;

import android.content.Context;
import android.content.SharedPreferences;

class BackupWorker implements Runnable
{
    final BackupPostRunnable postRunnable;

    BackupWorker(BackupPostRunnable postRunnable)
    {
        this.postRunnable = postRunnable;
    }

    @Override
    public void run()
    {
        String[] data = new String[5];

        //book records
        String bookRecord = "";
        // The loop is bounded by the size of shopNames, and every other list is read at the same
        // index, so each of them must be at least that long. Each row joins seven fields with
        // "<0cs#>" and ends with "<0rs#>".
        for(int i = 0; i < MainActivity.shopNames.size(); i++)
        {
            String bookDetails = MainActivity.bookIds.get(i) + "<0cs#>";
            bookDetails += MainActivity.shopNames.get(i) + "<0cs#>";
            bookDetails += MainActivity.bookTypes.get(i) + "<0cs#>";
            bookDetails += MainActivity.bookDates.get(i) + "<0cs#>";
            bookDetails += MainActivity.balanceKeys.get(i) + "<0cs#>";
            bookDetails += MainActivity.transactionKeys.get(i) + "<0cs#>";
            bookDetails += MainActivity.bookRecords.get(i);
            bookRecord += bookDetails + "<0rs#>";
        }

        data[0] = bookRecord;

        // With no books the row string is empty, so the worker clears the in-progress flag, hides
        // the progress indicator and returns without uploading.
        if(data[0].length() == 0)
        {
            postRunnable.listener.mainActivity.showToast("No Books exist..!\nCannot continue with backup point creation");
            MainActivity.backupInProgress = false;
            postRunnable.listener.mainActivity.hideProgress();
            return;
        }

        //balance
        String balanceRecord = "";
        for(int i = 0; i < MainActivity.balanceKeys.size(); i++)
        {
            SharedPreferences balPreference = postRunnable.listener
                    .mainActivity.getSharedPreferences("BvSp_" + MainActivity.balanceKeys.get(i), Context.MODE_PRIVATE);
            // A missing balance reads as "0.00", so every balance key still adds one entry ending
            // in "<0bs#>".
            String balanceAmount = balPreference.getString(MainActivity.balanceKeys.get(i), "0.00");
            balanceRecord += balanceAmount + "<0bs#>";
        }

        data[1] = balanceRecord;

        //transaction
        String transactionRecord = "";
        for(int i = 0; i < MainActivity.transactionKeys.size(); i++)
        {
            SharedPreferences trPreference = postRunnable.listener
                    .mainActivity.getSharedPreferences("BvSp_" + MainActivity.transactionKeys.get(i), Context.MODE_PRIVATE);
            String transactionRec = trPreference.getString(MainActivity.transactionKeys.get(i), "");
            transactionRecord += transactionRec + "<0ls#>";
        }

        data[2] = transactionRecord;

        //activity
        String activityRecord = "";
        // Every activity entry comes from the single "BvSp_" preference file, keyed by the
        // transaction key plus "_actv". A missing entry adds an empty item, so this section has
        // one entry per transaction key.
        for(int i = 0; i < MainActivity.transactionKeys.size(); i++)
        {
            SharedPreferences activityPreference = postRunnable.listener
                    .mainActivity.getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
            String activityRec = activityPreference.getString(MainActivity.transactionKeys.get(i) + "_actv", "");
            activityRecord += activityRec + "<0ac#>";
        }

        data[3] = activityRecord;

        //global actv
        SharedPreferences globalactvPreference = postRunnable.listener.mainActivity.getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
        String globalActivityRecord = globalactvPreference.getString("actv_global", "");
        data[4] = globalActivityRecord;

        String dataString = data[0] + "<9rcbl#>" + data[1] + "<9rcbl#>" + data[2] + "<9rcbl#>" + data[3] + "<9rcbl#>" + data[4];
        postRunnable.listener.mainActivity.showToast("Please wait..");
        // The flag is cleared before the upload call, so a new backup can start while this upload
        // is still running.
        MainActivity.backupInProgress = false;

        postRunnable.listener.mainActivity.uploadToDrive(postRunnable.backupName, postRunnable.description.getText().toString(), dataString);
    }
}
