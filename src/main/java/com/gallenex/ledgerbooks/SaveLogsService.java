/*
 * Runs queued SaveLogsThread jobs one at a time under a foreground notification. Callers enqueue a
 * thread and a message with addThread, then start the service. onStartCommand launches a runner
 * only when none is active. The runner posts each start to the main looper and spins until that
 * thread's flag clears. It then drops the oldest message, and at the end clears the finished
 * threads and leaves the foreground. onCreate stores the instance and a main-looper handler in
 * static fields, which the static helpers use; the toast and notification helpers do nothing while
 * no instance exists.
 */
package com.gallenex.ledgerbooks;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveLogsService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy. Thread starts and toasts are posted through it.
     */
    public static Handler mainHandler;
    public static SaveLogsService instance;

    // The UI thread adds to these lists while the runner thread reads and removes.
    private static List<String>  pendingMessages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so that the runner thread's write is seen by onStartCommand on the main thread.
     */
    public static volatile boolean running = false;
    /**
     * Kept in addThread order. The runner reads it by index and clears the finished prefix.
     */
    private static List<SaveLogsThread> threads = Collections.synchronizedList(new ArrayList<>());

    static String channelId = "lb_gen_msgs";
    /**
     * A single Toast is reused, so a new message replaces the text of the one showing instead of
     * stacking.
     */
    private static Toast toast = null;

    /**
     * Both lists grow together, so the k-th message pairs with the k-th thread. Enqueue before
     * starting the service so the runner finds the job.
     */
    public static void addThread(SaveLogsThread pThread, String message){
        threads.add(pThread);
        pendingMessages.add(message);
    }

    /**
     * Called only from the SDK_INT >= O branch, where NotificationChannel exists.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {
        CharSequence name = "General";
        String description = "Ledger Books Data Write Service";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        channel.setSound(null, null);
        channel.setShowBadge(false);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}

    /**
     * True until the runner finishes the job queued with this message, because one message is
     * dropped from the head after each job.
     */
    public static boolean hasMessage(String message){
        return pendingMessages.contains(message);
    }

    private static void runSaveLogsThreads(){
        // Set before the runner starts, so a second start command does not launch another one.
        running = true;
        showForegroundNotification();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // threads.size() is re-read on every pass, so a thread added during the run is
                // also executed in this pass.
                for (; i < threads.size(); i++) {
                    int finalISync = i;
                    Log.e("SaveLogsService: ","Starting execution of SaveLogsThread " + (i+1) + " of " + threads.size());
                    // The start is posted and not awaited. The wait below still works because
                    // SaveLogsThread.running is already true from construction.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            threads.get(finalISync).start();
                        }
                    });
                    
                    boolean checkOnce = true;
                    // Busy-waits on the volatile flag, which the job sets false when its runnable
                    // returns. The log is written only once per job.
                    while (threads.get(i).running){
                        if (checkOnce){
                            Log.e("SaveLogsService: ","Waiting while executing SaveLogsThread " + (i+1) + " of " + threads.size());
                            checkOnce = false;
                        }
                    }
                    // The head message belongs to the job that just finished, since messages and
                    // threads were added in the same order.
                    pendingMessages.remove(0);
                    Log.e("SaveLogsService: ","Execution of SaveLogsThread " + (i+1) + " of " + threads.size()  + " finished.");
                }
                Log.e("SaveLogsService: ",threads.size()+" SaveLogsThreads executed.");
                // Only the executed ones are removed; one added since the loop ended stays queued
                // for the next start.
                threads.subList(0, i).clear();
                // Cleared before leaving the foreground. From here a new start command can launch
                // another runner.
                running = false;
                stopForegroundNotification();
            }
        }).start();

    }

    @Override
    public void onCreate() {
        Log.e("SaveLogsService: ","onCreate()");
        // Static helpers reach the service through this field, and they skip their work while it
        // is null.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void onDestroy() {
        // Clearing these makes showToast and the notification helpers no-ops after the service is
        // gone.
        instance = null;
        mainHandler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SaveLogsService: ","onStartCommand()");

        // Only one runner exists at a time; a start command that arrives while one runs is
        // absorbed by the runner's re-check of threads.size().
        if(!running){
            runSaveLogsThreads();
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * The toast is shown on the main thread through mainHandler, using the service as its Context.
     */
    public static void showToast(String toastMsg){
        if (SaveLogsService.instance != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.setText(toastMsg);
                    } else {
                        toast = Toast.makeText(SaveLogsService.instance, toastMsg, Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Builds an ongoing notification with a custom layout and calls startForeground. On O and
     * later the channel is created first and the notification built with it; older releases fill
     * the legacy Notification fields.
     */
    private static void showForegroundNotification() {
        if (SaveLogsService.instance == null) return;

        RemoteViews mContentView = new RemoteViews(SaveLogsService.instance.getPackageName(), R.layout.save_logs_notification);

        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(SaveLogsService.instance);
            // A tap sends a broadcast to SaveLogsNotificationBodyReceiver, which shows a
            // please-wait toast.
            Intent intent = new Intent(SaveLogsService.instance.getApplicationContext(), SaveLogsNotificationBodyReceiver.class);
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(SaveLogsService.instance.getApplicationContext(),0,intent,0);

            Notification.Builder builder = new Notification.Builder(SaveLogsService.instance.getApplicationContext(), channelId)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.ic_notification);

            builder.setCustomContentView(mContentView);
            builder.setTicker(SaveLogsService.instance.getString(R.string.app_name));
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so the user cannot dismiss it while jobs run.
            builder.setOngoing(true);

            notification = builder.build();
        } else {
            notification = new Notification();
            notification.icon = R.drawable.ic_notification;
            notification.tickerText = SaveLogsService.instance.getString(R.string.app_name);
            notification.contentView = mContentView;

            // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT give the legacy notification the same
            // non-dismissable behaviour as setOngoing on newer releases.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            notification.defaults |= 0x40;

            Intent intent = new Intent(SaveLogsService.instance.getApplicationContext(), SaveLogsNotificationBodyReceiver.class);
            notification.contentIntent = PendingIntent.getBroadcast(SaveLogsService.instance.getApplicationContext(),0,intent,0);
        }
        SaveLogsService.instance.startForeground(3_227_791, notification);
    }
    private static void stopForegroundNotification(){
        if (SaveLogsService.instance == null) return;

        // Passing true also removes the notification.
        SaveLogsService.instance.stopForeground(true);
    }

    /**
     * Handles taps on the notification by telling the user it goes away once saving ends. A
     * NullPointerException, such as when instance is cleared between the check and its use, is
     * swallowed.
     */
    public static class SaveLogsNotificationBodyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("SLNBR: ","onReceive()..");
            try {
                if (SaveLogsService.instance != null) {
                    showToast("Please wait..\nThe notification will be removed automatically once the background data-save operations are finished\n\n" + instance.getString(R.string.app_name));
                }
            }catch (NullPointerException ignored){}
        }
    }
}
