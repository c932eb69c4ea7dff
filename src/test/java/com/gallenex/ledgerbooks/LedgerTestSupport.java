package com.gallenex.ledgerbooks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: a book's stored data and the ledger screen opened on it. */
final class LedgerTestSupport {

    /** The settings string AutomationForm writes when every field is left empty. */
    static final String[] DEFAULT_SETTINGS = {"", "", "Don't Notify", "Daily", "Don't Email", "Weekly",
            "Don't Email", "", "Yes", "No", "No", "", "", "", "Don't SMS", "Weekly", "Don't SMS", "", "",
            "Yes", "Don't WhatsApp", "Weekly", "Don't WhatsApp", "", "", "Yes", "", "Yes"};

    /** DEFAULT_SETTINGS with the given index/value pairs changed, joined as the app stores it. */
    static String settings(Object... indexValuePairs) {
        // Clone so every call starts from the unchanged defaults. Indexes must lie in 0..27, and
        // an odd number of arguments makes the last index read past the array.
        String[] values = DEFAULT_SETTINGS.clone();
        for (int i = 0; i < indexValuePairs.length; i += 2) {
            values[(Integer) indexValuePairs[i]] = (String) indexValuePairs[i + 1];
        }
        // 28 values joined by "<1cs#>" give 27 separators.
        return String.join("<1cs#>", values);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a balance and ledger entries (newest first, each "date<0si#>desc<0si#>debit<0si#>credit<0si#>balance<0si#>#n"). */
    static void storeBook(String balanceKey, String balance, String ledgerKey, String... entries) {
        // Each key has its own preferences file named "BvSp_" plus the key. commit() writes before
        // returning, so the screen opened next reads the data.
        context().getSharedPreferences("BvSp_" + balanceKey, Context.MODE_PRIVATE).edit()
                .putString(balanceKey, balance).commit();
        StringBuilder ledger = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            // Two entries A and B give "id0<0cs#>A<0rs#>id1<0cs#>B<0rs#>". No entries give an
            // empty ledger string.
            ledger.append("id").append(i).append("<0cs#>").append(entries[i]).append("<0rs#>");
        }
        context().getSharedPreferences("BvSp_" + ledgerKey, Context.MODE_PRIVATE).edit()
                .putString(ledgerKey, ledger.toString()).commit();
    }

    /** Opens the ledger screen the way MainActivity does, and waits for its entries to load. */
    static BalanceViewActivity openLedger(String balanceKey, String ledgerKey, String name, String code, String settings) {
        Intent intent = new Intent(context(), BalanceViewActivity.class)
                .putExtra("launchDetails", new String[]{balanceKey, ledgerKey, name, code, "1 January 2026", settings});
        ActivityController<BalanceViewActivity> controller = Robolectric.buildActivity(BalanceViewActivity.class, intent);
        BalanceViewActivity activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Lets background threads finish and runs what they posted to the main thread. */
    static void settle() {
        // 20 rounds take about 0.5 s of real time, which lets other threads run. They also advance
        // the main looper clock by 4 s in total, so delayed posts fire.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Once the thread is interrupted, later sleeps throw at once, so the remaining
                // rounds only advance the looper.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. 500 rounds of 20 ms cap the real wait at 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks one last time; the latest toast, or null if there is none, helps explain a
        // failure.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private LedgerTestSupport() {
    }
}
