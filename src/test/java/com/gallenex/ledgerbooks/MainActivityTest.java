/*
 * Robolectric tests that drive MainActivity through its book list, the add and edit dialog with
 * its automation field choosers, deletion of auto-completions, export of a book through a share
 * chooser, the manage-space screen and the ads shown when unlicensed. Each test seeds
 * SharedPreferences before the activity is built, because the activity reads the stored books and
 * balances during setup. Stored records keep their fields apart with <0cs#>, end each record with
 * <0rs#>, and join the 28 automation values with <1cs#>. The tests also read and write static
 * state (MainActivity.shopNames, bookTypes, bookRecords, interstitialCalls and
 * LicenceStore.paidForTest), so that state is reset after every test.
 */
package com.gallenex.ledgerbooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gallenex.ledgerbooks.LedgerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only value 11 is set, and the edit test reads it back from automation field 11; SETTINGS_B
     * sets only value 23.
     */
    static final String SETTINGS_A = settings(11, "a@example.com");
    static final String SETTINGS_B = settings(23, "+15550199");
    /**
     * Record fields in order: id, name, code, date, balance key, ledger key, settings. Record B
     * has an empty code, so the list shows it without a bracketed code.
     */
    static final String RECORD_A = "idA<0cs#>Shop A<0cs#>SA<0cs#>1 March 2025<0cs#>balA<0cs#>ledA<0cs#>" + SETTINGS_A;
    static final String RECORD_B = "idB<0cs#>Shop B<0cs#><0cs#>2 March 2025<0cs#>balB<0cs#>ledB<0cs#>" + SETTINGS_B;

    MainActivity main;

    /**
     * The static flags outlive a single test in the same JVM, so a paid licence or an interstitial
     * count left by one test would otherwise leak into the next.
     */
    @After
    public void reset() {
        LicenceStore.paidForTest = false;
        MainActivity.interstitialCalls = 0;
    }

    // 28 empty automation values but one.
    static String settings(int index, String value) {
        // Arrays.fill is needed because a new String array holds nulls, which String.join would
        // write as "null"; 28 matches the length that the add test checks.
        String[] values = new String[28];
        Arrays.fill(values, "");
        values[index] = value;
        // For example, settings(11, "x") gives eleven separators, then x, then sixteen more, which
        // makes 27 separators and 28 values.
        return String.join("<1cs#>", values);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Two stored books, Shop A with a balance of 12.50 and Shop B of -3.00, then the main screen.
    MainActivity startWithTwoBooks() {
        // Each book's balance sits in its own file, "BvSp_" plus the balance key, stored under
        // that key; every record, the last included, ends with <0rs#>.
        prefs("main_books").edit().putString("books", RECORD_A + "<0rs#>" + RECORD_B + "<0rs#>").commit();
        prefs("BvSp_balA").edit().putString("balA", "12.50").commit();
        prefs("BvSp_balB").edit().putString("balB", "-3.00").commit();
        // setup() takes the activity through create, start and resume, so the list is filled
        // before get() returns it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    ListView books() {
        return (ListView) main.findViewById(R.id.main_books_listview);
    }

    // The automation field at index i of the book dialog (after name, code and the header).
    static TextInputEditText field(Dialog dialog, int i) {
        // Children 0 to 2 of the fields layout are name, code and a header, so automation value i
        // is child 3 + i.
        return (TextInputEditText) ((LinearLayout) dialog.findViewById(R.id.main_book_fields)).getChildAt(3 + i);
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Dialog addBookDialog(String name, String code) {
        // The menu item with id 1 opens the add-book dialog; the helper fills in name and code but
        // does not save.
        shadowOf(main).clickMenuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.main_book_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.main_book_code)).setText(code);
        return dialog;
    }

    @Test
    public void start_listsEveryBookWithNameCodeAndBalance() {
        main = startWithTwoBooks();
        assertEquals(2, books().getAdapter().getCount());
        // The list item shows "(code)" only when the code is not empty, then the balance read from
        // its own preference file.
        assertEquals("Shop A (SA)\nBalance: 12.50", books().getAdapter().getItem(0).toString());
        assertEquals("Shop B\nBalance: -3.00", books().getAdapter().getItem(1).toString());
    }

    @Test
    public void addBook_storesAValidBookAndRefusesAnEmptyName() {
        main = startWithTwoBooks();
        Dialog dialog = addBookDialog("Shop C", "SC");
        // A new book starts with "Hi" in field 7, while the other fields it checks stay at their
        // empty defaults.
        assertEquals("Hi", field(dialog, 7).getText().toString());
        field(dialog, 16).setText("Any Transaction");
        // "Yes Always" needs no due date, but still a number to send to.
        field(dialog, 14).setText("Yes Always (Ignore Due Date)");
        field(dialog, 20).setText("Yes Always (Ignore Due Date)");
        // Validation reports one missing number per save, SMS before WhatsApp, and keeps the
        // dialog open until both are supplied.
        dialog.findViewById(R.id.main_book_save).performClick();
        assertEquals("'SMS When Due Date'  requires a  'Mobile Number'.", ShadowToast.getTextOfLatestToast());
        field(dialog, 17).setText("+15550100");
        dialog.findViewById(R.id.main_book_save).performClick();
        assertEquals("'WhatsApp When Due Date'  requires a  'WhatsApp Number'.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        field(dialog, 23).setText("+15550100");
        dialog.findViewById(R.id.main_book_save).performClick();

        // The dialog closes only after every check passes, and the new book is appended at index 2
        // of the static lists.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Shop A", "Shop B", "Shop C"), MainActivity.shopNames);
        assertEquals("SC", MainActivity.bookTypes.get(2));
        // The -1 limit keeps trailing empty values, so all 28 values are counted; without it the
        // empty fields at the end would be dropped.
        String[] stored = MainActivity.bookRecords.get(2).split("<1cs#>", -1);
        assertEquals(28, stored.length);
        assertEquals("Any Transaction", stored[16]);
        assertEquals("+15550100", stored[17]);
        // Field 2 was left empty, yet "Don't Notify" is stored, so empty fields are saved with
        // their default choices.
        assertEquals("Don't Notify", stored[2]);
        assertTrue(prefs("main_books").getString("books", "").contains("<0cs#>Shop C<0cs#>SC<0cs#>"));
        assertEquals("Shop C (SC)\nBalance: 0.00", books().getAdapter().getItem(2).toString());

        // A name made only of spaces counts as empty, so nothing is added and the count stays at
        // 3.
        Dialog unnamed = addBookDialog("  ", "SD");
        unnamed.findViewById(R.id.main_book_save).performClick();
        assertTrue(unnamed.isShowing());
        assertEquals("Please enter the name of the book.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MainActivity.shopNames.size());
    }

    @Test
    public void openBook_startsTheLedgerWithLaunchDetailsAndStartedBy() {
        main = startWithTwoBooks();
        // Clicking position 1 opens Shop B. launchDetails puts the code before the date and the
        // settings last, an order that differs from the stored record.
        books().performItemClick(books().getAdapter().getView(1, null, books()), 1, 1);
        Intent ledger = shadowOf(main).getNextStartedActivity();
        assertEquals(BalanceViewActivity.class.getName(), ledger.getComponent().getClassName());
        assertArrayEquals(new String[]{"balB", "ledB", "Shop B", "", "2 March 2025", SETTINGS_B},
                ledger.getStringArrayExtra("launchDetails"));
        assertEquals(MainActivity.class.getName(), ledger.getStringExtra(MainActivity.startedByExtraKey));
        assertEquals(1, main.selectedIndex);
    }

    @Test
    public void editAutomation_loadsValidatesAndStoresTheSettings() {
        main = startWithTwoBooks();
        // A long press on book 0 shows a menu whose first item opens the same dialog, filled with
        // that book's saved values.
        books().getOnItemLongClickListener().onItemLongClick(books(), null, 0, 0);
        shadowOf(alert()).clickOnItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Shop A", ((EditText) dialog.findViewById(R.id.main_book_name)).getText().toString());
        assertEquals("a@example.com", field(dialog, 11).getText().toString());

        field(dialog, 16).setText("Any Transaction");
        field(dialog, 14).setText("Yes Always (Ignore Due Date)");
        field(dialog, 20).setText("Yes Always (Ignore Due Date)");
        dialog.findViewById(R.id.main_book_save).performClick();
        // When editing, a failed check also shows an "Automation Error!" alert, and bookRecords
        // keeps the old settings until a save succeeds.
        assertTrue(shadowOf(alert()).getTitle().toString().startsWith("Automation Error!"));
        assertEquals("'SMS When Due Date'  requires a  'Mobile Number'.", ShadowToast.getTextOfLatestToast());
        assertEquals(SETTINGS_A, MainActivity.bookRecords.get(0));

        field(dialog, 17).setText("+15550101");
        dialog.findViewById(R.id.main_book_save).performClick();
        assertEquals("'WhatsApp When Due Date'  requires a  'WhatsApp Number'.", ShadowToast.getTextOfLatestToast());
        assertEquals(SETTINGS_A, MainActivity.bookRecords.get(0));
        field(dialog, 23).setText("+15550101");
        dialog.findViewById(R.id.main_book_save).performClick();
        String[] stored = MainActivity.bookRecords.get(0).split("<1cs#>", -1);
        assertEquals("a@example.com", stored[11]);
        assertEquals("Any Transaction", stored[16]);
        assertEquals("+15550101", stored[17]);
        // Reopening the book passes the updated settings as launchDetails[5], so the ledger screen
        // gets the edited values.
        books().performItemClick(null, 0, 0);
        assertEquals(MainActivity.bookRecords.get(0), shadowOf(main).getNextStartedActivity().getStringArrayExtra("launchDetails")[5]);
    }

    @Test
    public void fieldChoosers_putTheChoiceInTheField() {
        main = startWithTwoBooks();
        Dialog dialog = addBookDialog("Shop C", "");
        // Field 2 offers a list of choices, and item 0 writes "Yes".
        field(dialog, 2).performClick();
        shadowOf(alert()).clickOnItem(0);
        assertEquals("Yes", field(dialog, 2).getText().toString());

        field(dialog, 0).performClick();
        // Idling lets the DialogFragment tagged "dueDate" be added before its dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("dueDate")).getDialog();
        // DatePicker months count from zero, so 2 is March, and the field shows "5 March 2025".
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 March 2025", field(dialog, 0).getText().toString());

        // Item 0 of the mobile number chooser starts an ACTION_PICK on phone contacts, and the
        // result is delivered through onActivityResult.
        field(dialog, 17).performClick();
        shadowOf(alert()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The fake cursor says it has a first row and returns the same number for any column, so
        // the field gets "+15550123" whichever column the activity reads.
        shadowOf(main.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "+15550123";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("+15550123", field(dialog, 17).getText().toString());

        // Item 1 of the email chooser opens an alert whose view is an EditText, and its positive
        // button copies the typed text into the field.
        field(dialog, 11).performClick();
        shadowOf(alert()).clickOnItem(1);
        ((EditText) shadowOf(alert()).getView()).setText("c@example.com");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c@example.com", field(dialog, 11).getText().toString());

        field(dialog, 14).performClick();
        shadowOf(alert()).clickOnItem(0);
        assertEquals("Yes", field(dialog, 14).getText().toString());
        // Choosing "Yes" for field 14 asks for SEND_SMS.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        field(dialog, 20).performClick();
        // Field 20 opens a "Not Supported" alert instead of a list of choices.
        assertEquals("Not Supported", shadowOf(alert()).getTitle().toString());

        // SMS When Due Date without a mobile number: Correct It opens the mobile number chooser.
        field(dialog, 17).getText().clear();
        dialog.findViewById(R.id.main_book_save).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alert()).getTitle().toString().startsWith("Mobile Number ?"));
        // No save succeeded, so the book count stays at two.
        assertEquals(2, MainActivity.shopNames.size());
    }

    @Test
    public void deleteAutoCompletions_deletesThePickedOnesThenAll() throws Exception {
        // App-level completions are stored under "actv_global" in the "BvSp_" file, each ended by
        // <0actv#>, in the order cherry, apple, banana.
        prefs("BvSp_").edit().putString("actv_global", "cherry<0actv#>apple<0actv#>banana<0actv#>").commit();
        main = startWithTwoBooks();
        shadowOf(main).clickMenuItem(2);
        AlertDialog dialog = alert();
        // Only banana is left afterwards, which fits the dialog listing apple, banana, cherry in
        // sorted order, so items 0 and 2 are apple and cherry.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion reports through a toast that comes later, so waitFor keeps running the main
        // looper until that toast appears.
        waitFor(() -> "2 'App Level' Auto Completion entries have been deleted. ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("banana<0actv#>", prefs("BvSp_").getString("actv_global", ""));

        // Delete All toasts through the last ledger opened; one left by an earlier test would get
        // that toast after this test ends, so there is none here.
        BalanceViewActivity.instance = null;
        shadowOf(main).clickMenuItem(2);
        // The neutral button deletes every entry and leaves an empty string stored.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> prefs("BvSp_").getString("actv_global", null).equals(""));
    }

    @Test
    public void exportBook_sharesTheBookInBackupFormat() throws Exception {
        // One ledger entry: date and time, description Tea, an empty debit, a credit of 12.50, a
        // running balance of 12.50 and number #1.
        String ledger = "e1<0cs#>1 March 2025 10:00:00<0si#>Tea<0si#><0si#>12.50<0si#>12.50<0si#>#1<0rs#>";
        prefs("BvSp_ledA").edit().putString("ledA", ledger).commit();
        // Per-book completions are kept in the "BvSp_" file under the ledger key plus "_actv".
        prefs("BvSp_").edit().putString("ledA_actv", "tea<0actv#>").commit();
        main = startWithTwoBooks();
        books().performItemClick(null, 0, 0);
        // Storage and network permissions are granted first so that sharing does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        BalanceViewActivity ledgerScreen = Robolectric.buildActivity(BalanceViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(ledgerScreen).clickMenuItem(R.id.action_share_this_book);
        // The chooser the ledger screen starts is read through main's shadow, which returns it as
        // the next started intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream URI's authority is the package name, and the file it names is read from the
        // cache directory by its last path segment.
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName(), file.getAuthority());
        // In backup format each part is followed by its own marker and then <9rcbl#>: the record
        // with <0rs#>, the balance with <0bs#>, the ledger with <0ls#>, and the completions with
        // <0ac#>.
        assertEquals(RECORD_A + "<0rs#><9rcbl#>12.50<0bs#><9rcbl#>" + ledger + "<0ls#><9rcbl#>tea<0actv#><0ac#><9rcbl#>",
                new String(Files.readAllBytes(new File(main.getCacheDir(), file.getLastPathSegment()).toPath()), "UTF-8"));
    }

    @Test
    public void manageSpace_opensFromTheManifestAndOkClosesIt() {
        // The manifest names this activity as the manage-space screen, which Android opens from
        // the app's storage settings.
        assertEquals(ClearDataSpaceManagement.class.getName(),
                RuntimeEnvironment.getApplication().getApplicationInfo().manageSpaceActivityName);
        ClearDataSpaceManagement screen = Robolectric.buildActivity(ClearDataSpaceManagement.class).setup().get();
        screen.findViewById(R.id.activity_clear_data_space_ok_textview).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void licence_unpaidShowsAdsAndSpacesInterstitials_paidShowsNone() {
        main = startWithTwoBooks();
        assertFalse(MainActivity.checkLicensed(main));
        FrameLayout ads = (FrameLayout) main.findViewById(R.id.main_ad_container);
        // Unlicensed, the ad container holds an AdView as its first child and an interstitial ad
        // is loaded.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertNotNull(main.interstitialAd);
        // Starting from the count reset in reset(), calls one and two with 3 are skipped and call
        // three is not, so one interstitial is shown for every three calls.
        assertTrue(MainActivity.shouldSkipInterstitial(3));
        assertTrue(MainActivity.shouldSkipInterstitial(3));
        assertFalse(MainActivity.shouldSkipInterstitial(3));

        // With the paid flag set, a new activity counts as licensed, adds no banner and loads no
        // interstitial.
        LicenceStore.paidForTest = true;
        MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.checkLicensed(paid));
        assertEquals(0, ((FrameLayout) paid.findViewById(R.id.main_ad_container)).getChildCount());
        assertNull(paid.interstitialAd);
    }
}
