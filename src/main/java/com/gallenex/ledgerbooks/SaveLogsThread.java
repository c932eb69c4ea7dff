/*
 * Wraps a runnable in a thread whose volatile running flag stays true from construction until the
 * runnable returns.
 */
package com.gallenex.ledgerbooks;

public class SaveLogsThread extends Thread {
    public volatile boolean running = true;

    public SaveLogsThread(Runnable runnable){
        super(runnable);
    }

    @Override
    public void run() {
        running = true;
        super.run();
        running = false;
    }

}
