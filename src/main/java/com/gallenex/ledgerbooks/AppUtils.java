package com.gallenex.ledgerbooks;

import android.os.Handler;
import android.util.Log;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers whose state (handler, timestamps, scale factor) is shared by every caller in the
 * process.
 */
public class AppUtils {

    private static Handler handler;
    private static Runnable pendingRunnable;

    private static long lastCheckNanos = 0;
    private static long lastCheckNanosSecondary = 0;
    static String tag = "SingleTon";

    /**
     * Checks if a given time interval has elapsed since the last call.
     * @param intervalMS The required time span in milliseconds.
     * @return True if the specified interval has passed since the previous call, false otherwise.
     */
    public static boolean isIntervalElapsed(long intervalMS){
        boolean elapsed = false;
        long now = System.nanoTime();
        // The timestamp is reset on every call, even when the result is false, so the interval is
        // measured from the latest call and not from the latest true result.
        long timeElapsed = now - lastCheckNanos;
        // For example, 250 ms becomes 250,000,000 ns.
        long intervalNS = intervalMS * 1000000;
        lastCheckNanos = System.nanoTime();
        if(timeElapsed >= intervalNS){
            elapsed = true;
        }
        return elapsed;
    }
    /**
     * Same check as isIntervalElapsed, but with its own timestamp so the two throttles never reset
     * each other.
     */
    public static boolean isIntervalElapsedSecondary(long intervalMS){
        boolean elapsed = false;
        long now = System.nanoTime();
        long timeElapsed = now - lastCheckNanosSecondary;
        long intervalNS = intervalMS * 1000000;
        lastCheckNanosSecondary = System.nanoTime();
        if(timeElapsed >= intervalNS){
            elapsed = true;
        }
        return elapsed;
    }

    /**
     * The handler is made on the first call with the no-argument Handler, which binds to the
     * calling thread's Looper, so that thread runs every later callback.
     */
    public static Runnable postDelayedCallback(int delayMillis, Callback callback){
        if (handler == null) {
            handler = new Handler();
        }

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                callback.execute();
            }
        };

        handler.postDelayed(pendingRunnable, delayMillis);
        // Return this runnable to cancelCallback to cancel it; pendingRunnable holds only the most
        // recent one.
        return pendingRunnable;
    }

    public static float scaleFactor = 1.0f;
    public static int toPixels(int pDp){
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 3 dp at
        // scale 1.5 gives 4.5 + 0.5, so 5.
        return (int) ((pDp * scaleFactor) + 0.5f);
    }

    public static interface Callback{
        public abstract void execute();
    }

    public static String randomLetter(){
        String[] letters = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
        return letters[new Random().nextInt(26)];
    }
    public static int randomDigit(){
        return new Random().nextInt(10);
    }

    /**
     * Converts a string value into its CSV-compliant representation.
     * Adds double quotes to enclose the value, escapes existing double quotes by replacing them with "" (two double quotes)
     * if no formatting is required, returns  the string as is.
     * @param pVal The input string value.
     * @return A CSV-compliant representation of the input value.
     */
    public static String toCsvField(String pVal){
        boolean containsNewline = pVal.contains("\n");
        boolean containsComma = pVal.contains(",");
        boolean containsDoubleQuote = pVal.contains("\"");
        // Quotes are doubled before wrapping, and the checks above use the original value, so a"b
        // becomes "a""b".
        pVal = pVal.replaceAll("\"","\"\"");
        if (containsNewline || containsComma || containsDoubleQuote) {
            pVal = "\"" + pVal + "\"";
        }
        Log.e(tag, "csvStd: " + pVal);
        return pVal;
    }

    /**
     * A method to generate an unique id.
     * @return A String-based ID
     */
    public static String generateUniqueId(){
        // Each replace swaps every occurrence of one random digit for one random letter, and does
        // nothing if that digit is absent, so the length always equals the millisecond timestamp's
        // length.
        String uid = System.currentTimeMillis() + "";
        uid = uid.replace("" + randomDigit(), randomLetter());
        uid = uid.replace("" + randomDigit(), randomLetter());
        uid = uid.replace("" + randomDigit(), randomLetter());
        return uid;
    }

    public static boolean isDigits(String s) {
        // At least one digit is required, so an empty string gives false.
        return s.matches("\\d+");
    }

    public static boolean isTimeOfDay(String input) {
        // The leading and trailing .* let the time appear anywhere in the input, because matches()
        // must cover the whole string. A one-digit hour such as 7:05:09 is accepted.
        String regex = ".*([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9].*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing if postDelayedCallback has never been called.
     */
    public static void cancelCallback(Runnable runnable){
        if (handler != null){
            handler.removeCallbacks(runnable);
            return;
        }
    }

    /** Root URL for the Gmail and Drive clients (setRootUrl), or null for the libraries' default. */
    public static String googleRootUrl(){
        return System.getProperty("ledgerbooks.google.rootUrl");
    }
}
