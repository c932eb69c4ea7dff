/*
 * Drives the ledger screen (BalanceViewActivity) under Robolectric through sharing and export,
 * contacting the person, SMS and WhatsApp notifications, description suggestions, log clearing,
 * About and share-app, the back key, background saving and the storage permission flow. Each test
 * stores a three-entry book with storeBook and opens it with settings built by settings(...);
 * helpers then tap its views, menus and dialogs, and settle lets queued work finish before
 * asserts. Other apps such as WhatsApp, a mail app or a CSV viewer are faked by registering
 * activities and intent filters with the shadow package manager, and started activities are read
 * back from the shadow activity. Exported files are read from the ledger's CSV and spreadsheet
 * folders, and suggestions from the shared BvSp_ preferences.
 */
package com.gallenex.ledgerbooks;

import static com.gallenex.ledgerbooks.LedgerTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 8-13 of the ledger screen: sharing, contact, notifications, suggestions, upkeep and saving. */
@RunWith(RobolectricTestRunner.class)
public class LedgerSharingAndUpkeepTest {

    /**
     * Stored newest first (JUNE, MAY, OPENING) but every export lists them oldest first; balances
     * run 100.00, 60.00, 29.50.
     */
    private static final String OPENING = "1 January 2026 10:00:00<0si#>Opening<0si#><0si#>100.00<0si#>100.00<0si#>#1";
    private static final String MAY = "2 January 2026 11:00:00<0si#>Rent, May<0si#>40.00<0si#><0si#>60.00<0si#>#2";
    private static final String JUNE = "3 January 2026 12:00:00<0si#>Rent June<0si#>30.50<0si#><0si#>29.50<0si#>#3";
    private static final String CSV_HEADER = "DateTime,Description,Debits,Credits,Balance\n";
    /**
     * The May row is quoted because its description holds a comma; June's is not.
     */
    private static final String CSV_MAY = "2 January 2026 11:00:00,\"Rent, May\",40.00,,60.00\n";
    private static final String CSV_JUNE = "3 January 2026 12:00:00,Rent June,30.50,,29.50\n";
    /**
     * Totals for all three rows: debits 40.00 + 30.50 = 70.50, credits 100.00, closing balance
     * 29.50.
     */
    private static final String CSV_ALL = CSV_HEADER + "1 January 2026 10:00:00,Opening,,100.00,100.00\n" + CSV_MAY + CSV_JUNE
            + "\n,Totals,70.50,100.00,29.50\n";

    /** The three-entry book "Alice (A1)", balance 29.50, opened with the given settings. */
    private static BalanceViewActivity open(String settings) {
        // Stores the entries on each call, so a second open in one test starts again from 29.50.
        storeBook("balS", "29.50", "logS", JUNE, MAY, OPENING);
        return openLedger("balS", "logS", "Alice", "A1", settings);
    }

    private static Application app() {
        return (Application) context();
    }

    /** A mounted shared storage, with the storage permissions granted. */
    private static void grantStorage() {
        // Both the mounted state and the permissions are needed for the CSV save to run without
        // the permission dialog covered in the last test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Makes an activity of another app answer the given action and data. */
    private static void installHandler(String pkg, String action, String scheme, String... types) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The component must exist before a filter can be added to it; with the filter in place,
        // intents for that action and data resolve to this activity.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A null scheme adds none, leaving a type-only filter such as the CSV viewer's.
            if (scheme != null) filter.addDataScheme(scheme);
            for (String type : types) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void installWhatsApp() {
        // Registers the package for https VIEW intents; the contact and notification tests use it
        // as WhatsApp.
        installHandler("com.whatsapp", Intent.ACTION_VIEW, "https");
    }

    private static AlertDialog menu(BalanceViewActivity ledger, int itemId) {
        // Settling first lets the menu's dialog be built, so the latest alert dialog is that
        // menu's.
        shadowOf(ledger).clickMenuItem(itemId);
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the To Get (credit) or To Give (debit) dialog and saves it. */
    private static Dialog addEntry(BalanceViewActivity ledger, boolean credit, String amount, String description) {
        ledger.findViewById(credit ? R.id.balanceview_toget_textview : R.id.balanceview_togive_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(credit ? R.id.balance_to_get_amount_edittext : R.id.balance_to_give_amount_edittext)).setText(amount);
        ((EditText) dialog.findViewById(credit ? R.id.balance_to_get_actv : R.id.balance_to_give_actv)).setText(description);
        // The dialog is returned so a test can refill and resave it after a refused save, as with
        // an empty amount.
        dialog.findViewById(credit ? R.id.balance_to_get_save_textview : R.id.balance_to_give_save_textview).performClick();
        settle();
        return dialog;
    }

    /** Taps the newest row, chooses Delete and confirms. */
    private static void deleteNewest(BalanceViewActivity ledger) {
        // Row 0 is the newest entry; item 1 of its menu is Delete, confirmed in the next dialog.
        shadowOf((ListView) ledger.findViewById(R.id.balanceview_logs_listview)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_removal_delete_textview).performClick();
        settle();
    }

    private static Intent chosen(BalanceViewActivity ledger) {
        // The ledger wraps its share and view intents in a chooser; this checks that and returns
        // the wrapped intent.
        Intent chooser = shadowOf(ledger).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static SharedPreferences suggestions() {
        return context().getSharedPreferences("BvSp_", Context.MODE_PRIVATE);
    }

    private static boolean isSuggestionDialog(Dialog dialog) {
        // The suggestion offer is told apart from other dialogs by its message view.
        return dialog.findViewById(R.id.confirm_add_suggestion_dialog_tv_message) != null;
    }

    // ---- 8. Share as text, share as CSV, view as spreadsheet

    @Test
    public void shareAsTextListsEveryEntryOldestFirstWithTotals() {
        BalanceViewActivity ledger = open(settings());
        View viewInOtherApp = ledger.findViewById(R.id.balanceview_activity_tv_view_in_other_app);
        // With no CSV viewer installed the view-in-other-app button is hidden; the first child of
        // its parent opens the share menu, whose item 0 shares as text.
        assertEquals(View.GONE, viewInOtherApp.getVisibility());

        ((ViewGroup) viewInOtherApp.getParent()).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();

        Intent text = chosen(ledger);
        assertEquals("text/plain", text.getType());
        assertEquals("Alice", text.getStringExtra(Intent.EXTRA_SUBJECT));
        // Rows come oldest first, columns split by a bar with empty amounts left blank, then the
        // totals block.
        assertEquals("DateTime  |  Description  |  Debits  |  Credits  |  Balance\n\n"
                + "1 January 2026 10:00:00  |  Opening  |    |  100.00  |  100.00\n"
                + "2 January 2026 11:00:00  |  Rent, May  |  40.00  |    |  60.00\n"
                + "3 January 2026 12:00:00  |  Rent June  |  30.50  |    |  29.50\n"
                + "\n  Totals:\n    Debits:  70.50\n    Credits: 100.00\n    Balance: 29.50\n",
                text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAsCsvWritesOnlyTheFilteredRowsUnderTheCsvFolder() throws IOException {
        grantStorage();
        // With this filter only the two Rent rows are exported, and the totals row becomes one for
        // 'Rent' with debits 70.50, credits 0 and balance NA.
        BalanceViewActivity ledger = open(settings());
        ((EditText) ledger.findViewById(R.id.balanceview_actv_filter)).setText("Rent");
        settle();

        // Item 1 of the email-logs menu saves as CSV.
        shadowOf(menu(ledger, R.id.action_balance_view_activity_email_logs)).clickOnItem(1);
        Dialog saveAs = ShadowDialog.getLatestDialog();
        EditText name = saveAs.findViewById(R.id.saveas_filename_edittext);
        // The default file name is the book's name and code joined by a dash.
        assertEquals("Alice-A1", name.getText().toString());
        name.setText("rent-report");
        saveAs.findViewById(R.id.saveas_saveas_textview).performClick();
        settle();

        File csv = new File(ledger.getCsvDirectory(), "rent-report.csv");
        assertEquals(CSV_HEADER + CSV_MAY + CSV_JUNE + ",Totals for 'Rent':,70.50,0,NA\n", read(csv));
        Intent send = chosen(ledger);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared through FileProvider with the app's package name as authority.
        assertEquals(FileProvider.getUriForFile(ledger, ledger.getPackageName(), csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveAsCsvRefusesAnExistingNameUnlessOverwriteIsTicked() throws IOException {
        grantStorage();
        BalanceViewActivity ledger = open(settings());
        File csv = new File(ledger.getCsvDirectory(), "Alice-A1.csv");
        // A file already sits under the default name.
        Files.write(csv.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // The first pass leaves overwrite unticked and must be refused; the second ticks it and
        // replaces the file; the box starts unticked each time the dialog opens.
        for (boolean overwrite : new boolean[]{false, true}) {
            shadowOf(menu(ledger, R.id.action_balance_view_activity_email_logs)).clickOnItem(1);
            Dialog saveAs = ShadowDialog.getLatestDialog();
            CheckBox overwriteBox = saveAs.findViewById(R.id.share_as_csv_cb_overwrite);
            assertFalse(overwriteBox.isChecked());
            assertTrue(overwriteBox.getText().toString().toLowerCase().startsWith("overwrite"));
            overwriteBox.setChecked(overwrite);
            saveAs.findViewById(R.id.saveas_saveas_textview).performClick();
            settle();
            if (!overwrite) {
                assertEquals("File name already exits..! Please enter different name.", ShadowToast.getTextOfLatestToast());
                assertEquals("old", read(csv));
                // The refused save started no chooser.
                assertNull(shadowOf(ledger).getNextStartedActivity());
            }
        }
        assertEquals(CSV_ALL, read(csv));
    }

    @Test
    public void viewAsSpreadsheetOpensTheWholeStatementInACsvViewer() throws IOException {
        grantStorage();
        // A type-only filter for both CSV MIME types makes a viewer available, so the button
        // shows.
        installHandler("com.example.sheets", Intent.ACTION_VIEW, null, "text/csv", "text/comma-separated-values");
        BalanceViewActivity ledger = open(settings());
        // The spreadsheet holds every entry, whatever the filter.
        ((EditText) ledger.findViewById(R.id.balanceview_actv_filter)).setText("Rent");
        settle();

        View viewInOtherApp = ledger.findViewById(R.id.balanceview_activity_tv_view_in_other_app);
        assertEquals(View.VISIBLE, viewInOtherApp.getVisibility());
        viewInOtherApp.performClick();
        settle();

        Intent view = chosen(ledger);
        // The spreadsheet name puts the code in parentheses, unlike the dash of the save-as name.
        File sheet = new File(ledger.getSpreadsheetDirectory(), "Alice(A1).csv");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type is whatever MimeTypeMap reports for csv, and the file holds the whole
        // statement, not the filtered rows.
        assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv"), view.getType());
        assertEquals(FileProvider.getUriForFile(ledger, ledger.getPackageName(), sheet), view.getData());
        assertEquals(CSV_ALL, read(sheet));
    }

    // ---- 9. Contact the person

    @Test
    public void contactOffersCallSmsEmailAndWhatsAppForTheDetailsSet() {
        installWhatsApp();
        installHandler("com.example.mail", Intent.ACTION_SENDTO, "mailto");
        // The settings hold two comma-separated emails, a phone number with message text, and a
        // WhatsApp number with its own text.
        BalanceViewActivity ledger = open(settings(11, "bob@example.com, carol@example.com", 17, "5550001",
                18, "Hello Bob", 23, "15550002", 24, "Hi from Alice"));

        CharSequence[] items = shadowOf(menu(ledger, R.id.action_contact_the_person)).getItems();
        // A phone number yields both call and SMS; the email item names only the first address
        // while its intent carries both; WhatsApp shows because it is installed.
        assertEquals(4, items.length);
        assertEquals("Make A Phone Call\nCall to: 5550001", items[0].toString());
        assertEquals("Send An SMS\nSMS to: 5550001", items[1].toString());
        assertEquals("Send An Email\nEmail to: bob@example.com", items[2].toString());
        assertEquals("Send A WhatsApp Message\nWhatsApp to: 15550002", items[3].toString());

        Intent[] started = new Intent[4];
        // The menu is reopened for each item, as choosing one closes it.
        for (int i = 0; i < 4; i++) {
            shadowOf(menu(ledger, R.id.action_contact_the_person)).clickOnItem(i);
            settle();
            started[i] = shadowOf(ledger).getNextStartedActivity();
        }
        // Calls are dialed, not placed; the SMS intent carries the set text as sms_body.
        assertEquals(Intent.ACTION_DIAL, started[0].getAction());
        assertEquals(Uri.parse("tel:5550001"), started[0].getData());
        assertEquals(Uri.fromParts("sms", "5550001", null), started[1].getData());
        assertEquals("Hello Bob", started[1].getStringExtra("sms_body"));
        assertEquals(Intent.ACTION_SENDTO, started[2].getAction());
        assertEquals("mailto", started[2].getData().getScheme());
        assertArrayEquals(new String[]{"bob@example.com", "carol@example.com"}, started[2].getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Alice - Ledger Books", started[2].getStringExtra(Intent.EXTRA_SUBJECT));
        // WhatsApp gets an https link aimed at its package, with phone and text as query
        // parameters.
        assertEquals("com.whatsapp", started[3].getPackage());
        assertEquals("15550002", started[3].getData().getQueryParameter("phone"));
        assertEquals("Hi from Alice", started[3].getData().getQueryParameter("text"));
    }

    @Test
    public void contactWithoutUsableDetailsSaysWhereToSetThem() {
        // A WhatsApp number alone offers nothing while WhatsApp is not installed.
        BalanceViewActivity ledger = open(settings(23, "15550002"));

        // No list view means the dialog shows only a message, pointing to where the details are
        // set.
        AlertDialog contact = menu(ledger, R.id.action_contact_the_person);
        assertNull(contact.getListView());
        String message = shadowOf(contact).getMessage().toString();
        assertTrue(message.startsWith("No contact details provided\n"));
        assertTrue(message.contains("Long-tap on this book --> 'Edit Book Details' --> 'Automation'"));
    }

    // ---- 10. SMS and WhatsApp notifications on a transaction

    @Test
    public void aCreditAndItsDeletionSendTheSmsAndWhatsAppNotificationsTheBookAsksFor() {
        // With SEND_SMS granted the SMS goes out directly through SmsManager rather than through
        // an SMS app.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        installWhatsApp();
        // The book asks for an SMS with the balance on any transaction, and a WhatsApp message on
        // credits.
        BalanceViewActivity ledger = open(settings(16, "Any Transaction", 17, "5550001", 19, "Yes",
                22, "Credit Transaction", 23, "15550002", 25, "No"));

        // The first save has no amount and is refused; the same dialog is then refilled with 25.50
        // and saved.
        Dialog toGet = addEntry(ledger, true, "", "Rent");
        assertEquals("Error! - Amount column should not be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) toGet.findViewById(R.id.balance_to_get_amount_edittext)).setText("25.50");
        toGet.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550001", sms.getDestinationAddress());
        // 29.50 + 25.50 gives the 55.00 current balance; the date is matched as any text without a
        // period.
        assertTrue(sms.getText(), sms.getText().matches(
                "The a/c 'Alice \\(A1\\)' is credited with  25\\.50 on [^.]+\\. Cur Bal: 55\\.00 Info: Rent\\."));
        Uri whatsApp = shadowOf(ledger).getNextStartedActivity().getData();
        assertEquals("15550002", whatsApp.getQueryParameter("phone"));
        String text = whatsApp.getQueryParameter("text");
        assertTrue(text, text.matches("The account 'Alice \\(A1\\)' is credited with an amount of  25\\.50 on [^.]+\\. Info: Rent\\."));

        // Deleting the credit returns the balance to 29.50; the SMS reports that and WhatsApp is
        // opened again.
        deleteNewest(ledger);
        sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(sms.getText(), sms.getText().matches("The last txn of a/c 'Alice \\(A1\\)' has been deleted on [^.]+\\. Cur Bal: 29\\.50"));
        Intent deleted = shadowOf(ledger).getNextStartedActivity();
        assertEquals("com.whatsapp", deleted.getPackage());
        text = deleted.getData().getQueryParameter("text");
        assertTrue(text, text.matches("The last transaction of the account 'Alice \\(A1\\)' has been deleted on [^.]+\\."));
    }

    @Test
    public void notificationsFollowTheTypeBalanceAndWhatIsAvailable() {
        // Clears the last SMS left by any earlier send so the null checks below see only this
        // test's sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Debits only by SMS, without the balance and without SEND_SMS; WhatsApp for any, but not installed.
        BalanceViewActivity ledger = open(settings(16, "Debit Transaction", 17, "5550001", 19, "No",
                22, "Any Transaction", 23, "15550002"));
        // A credit wants WhatsApp, which is not installed: the toast reports a missing feature and
        // nothing starts.
        addEntry(ledger, true, "5", "Tea");
        assertEquals("This Book uses missing features! Error #5135 - Ledger Books Automation", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ledger).getNextStartedActivity());

        // A debit without SEND_SMS opens the SMS app with address and body filled in, and this
        // book leaves the balance out of the text.
        addEntry(ledger, false, "10", "Fuel");
        Intent smsApp = shadowOf(ledger).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", smsApp.getType());
        assertEquals("5550001", smsApp.getStringExtra("address"));
        String body = smsApp.getStringExtra("sms_body");
        assertTrue(body, body.matches("The a/c 'Alice \\(A1\\)' is debited with  10\\.00 on [^.]+\\. Info: Fuel\\."));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // "Don't SMS" and "Don't WhatsApp" send nothing, even with SEND_SMS granted.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        installWhatsApp();
        // A book with numbers but no notification choice sends nothing for a credit or a debit.
        BalanceViewActivity quiet = open(settings(17, "5550001", 23, "15550002"));
        addEntry(quiet, true, "5", "Tea");
        addEntry(quiet, false, "5", "Tea");
        assertNull(shadowOf(quiet).getNextStartedActivity());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    // ---- 11. Suggestions

    @Test
    public void aNewDescriptionOffersToAddItToThisBookOrAllBooks() {
        BalanceViewActivity ledger = open(settings());

        // A description in no list yet offers itself; choosing all books saves it to the global
        // list.
        addEntry(ledger, true, "1", "Groceries");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(isSuggestionDialog(offer));
        assertEquals("Do you want to add the 'Groceries' to the Auto Completions list ?",
                ((TextView) offer.findViewById(R.id.confirm_add_suggestion_dialog_tv_message)).getText().toString());
        offer.findViewById(R.id.confirm_add_suggestion_dialog_radio_all_books).performClick();
        offer.findViewById(R.id.confirm_add_suggestion_dialog_tv_add).performClick();
        settle();
        assertEquals("Groceries<0actv#>", suggestions().getString("actv_global", null));

        // A leading space and different case still match Groceries, so no offer appears.
        addEntry(ledger, true, "1", " GROCERIES");
        assertFalse(isSuggestionDialog(ShadowDialog.getLatestDialog()));

        addEntry(ledger, true, "1", "Salary");
        offer = ShadowDialog.getLatestDialog();
        assertTrue(isSuggestionDialog(offer));
        // Clicking the always-ask box unticks it; with the default choice the word goes to this
        // book's list only.
        offer.findViewById(R.id.confirm_add_suggestion_dialog_cb_always_show).performClick();
        offer.findViewById(R.id.confirm_add_suggestion_dialog_tv_add).performClick();
        settle();
        assertEquals("Salary<0actv#>", suggestions().getString("logS_actv", null));
        assertEquals("Groceries<0actv#>", suggestions().getString("actv_global", null));

        // "Always ask" was unticked: a new word is no longer offered.
        addEntry(ledger, true, "1", "Bonus");
        assertFalse(isSuggestionDialog(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void addToAutoCompletionButtonAddsANewFilterWord() {
        // The book's list already holds Rent.
        suggestions().edit().putString("logS_actv", "Rent<0actv#>").commit();
        BalanceViewActivity ledger = open(settings());
        EditText filter = ledger.findViewById(R.id.balanceview_actv_filter);
        View addButton = ledger.findViewById(R.id.balanceview_button_add_to_actv);

        // Matching ignores case and the leading space, so " RENT" hides the add button while the
        // new word Fuel shows it.
        filter.setText(" RENT");
        settle();
        assertEquals(View.GONE, addButton.getVisibility());
        filter.setText("Fuel");
        settle();
        assertEquals(View.VISIBLE, addButton.getVisibility());

        addButton.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(isSuggestionDialog(offer));
        offer.findViewById(R.id.confirm_add_suggestion_dialog_tv_add).performClick();
        settle();
        assertEquals("Rent<0actv#>Fuel<0actv#>", suggestions().getString("logS_actv", null));
        // Fuel is appended after Rent; once it is in the list the button hides again.
        assertEquals(View.GONE, addButton.getVisibility());
    }

    @Test
    public void deleteChosenSuggestionsThenClearTheBooksSuggestions() {
        suggestions().edit().putString("logS_actv", "Rent<0actv#>Food<0actv#>Fuel<0actv#>")
                .putString("actv_global", "Tea<0actv#>").commit();
        BalanceViewActivity ledger = open(settings());

        AlertDialog delete = menu(ledger, R.id.action_balance_view_delete_suggestions);
        // Only book-level words are listed, sorted; the global Tea is not.
        assertArrayEquals(new CharSequence[]{"Food", "Fuel", "Rent"}, shadowOf(delete).getItems());
        // Ticking items 0 and 2 selects Food and Rent, so Fuel is left after the positive button.
        shadowOf(delete).clickOnItem(0);
        shadowOf(delete).clickOnItem(2);
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Fuel<0actv#>", suggestions().getString("logS_actv", null));
        assertEquals("2 'Book Level' Auto Completion entries have been deleted. ", ShadowToast.getTextOfLatestToast());
        // The ledger's auto-complete words now hold the book's remaining word and then the global
        // one.
        assertArrayEquals(new String[]{"Fuel", "Tea"}, ledger.autoCompleteWords);

        // Clearing book-level suggestions stores an empty string and leaves the global list
        // untouched.
        shadowOf(ledger).clickMenuItem(R.id.action_balance_view_clear_suggestions_local);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_suggestions_dialog_tv_clear).performClick();
        settle();
        assertEquals("", suggestions().getString("logS_actv", null));
        assertEquals("Tea<0actv#>", suggestions().getString("actv_global", null));

        // With none left, the delete menu shows a message instead of a list.
        assertEquals("No 'Book Level' Auto Completions exist!",
                shadowOf(menu(ledger, R.id.action_balance_view_delete_suggestions)).getMessage().toString());
    }

    // ---- 12. Clear logs, About, Share this app, Back

    @Test
    public void clearLogsOnlyAfterTypingDelete() {
        BalanceViewActivity ledger = open(settings());
        shadowOf(ledger).clickMenuItem(R.id.action_balance_view_clear_logs);
        Dialog clear = ShadowDialog.getLatestDialog();
        EditText typed = clear.findViewById(R.id.clear_logs_dialog_et_type_delete);

        // Any word but delete is refused with a toast and all three rows stay.
        typed.setText("remove");
        clear.findViewById(R.id.clear_logs_dialog_tv_delete_all).performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry! You must type the word 'delete'"));
        assertEquals(3, ledger.displayRows.size());

        // Case and the inner space are ignored, so this counts as delete: every row goes, the
        // dialog closes and the stored ledger becomes an empty string.
        typed.setText("De Lete");
        clear.findViewById(R.id.clear_logs_dialog_tv_delete_all).performClick();
        settle();
        assertEquals(0, ledger.displayRows.size());
        assertFalse(clear.isShowing());
        assertEquals("", context().getSharedPreferences("BvSp_logS", Context.MODE_PRIVATE).getString("logS", null));
    }

    @Test
    public void aboutAndShareThisApp() {
        BalanceViewActivity ledger = open(settings());

        shadowOf(ledger).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The About text is the string resource rendered from HTML.
        assertEquals(Html.fromHtml(ledger.getString(R.string.about_cdata)).toString(),
                ((TextView) about.findViewById(R.id.about_dialog_about_textview)).getText().toString());
        about.findViewById(R.id.about_dialog_ok_textview).performClick();
        assertFalse(about.isShowing());

        shadowOf(ledger).clickMenuItem(R.id.action_share_this_app);
        // Sharing the app goes through a chooser whose text opens with the app name and message
        // and ends with the store link line.
        String text = chosen(ledger).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Ledger Books\n\n" + ledger.getString(R.string.message_share_this_app)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.gallenex.ledgerbooks\n"));
    }

    @Test
    public void backClearsTheFilterFirstThenCloses() {
        BalanceViewActivity ledger = open(settings());
        EditText filter = ledger.findViewById(R.id.balanceview_actv_filter);
        // The Rent filter leaves two of the three rows.
        filter.setText("Rent");
        settle();
        assertEquals(2, ledger.displayRows.size());

        // The first Back is reported handled; it clears the filter and restores all three rows
        // without closing.
        assertTrue(ledger.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        assertEquals("", filter.getText().toString());
        assertEquals(3, ledger.displayRows.size());
        assertFalse(ledger.isFinishing());

        // With no filter left, Back finishes the activity.
        assertTrue(ledger.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ledger.isFinishing());
    }

    // ---- 13. Saving in the background, storage permission

    @Test
    public void changesAreSavedInTheBackgroundAndThereOnReopening() {
        BalanceViewActivity ledger = open(settings());
        // 29.50 + 20.00 = 49.50, then 49.50 − 9.50 = 40.00, and deleting that debit returns to
        // 49.50 with four entries.
        addEntry(ledger, true, "20", "Salary");
        addEntry(ledger, false, "9.5", "Fuel");
        deleteNewest(ledger);
        SharedPreferences ledgerPrefs = context().getSharedPreferences("BvSp_logS", Context.MODE_PRIVATE);
        // The preferences still hold only the three stored entries, since the changes wait for
        // SaveLogsService.
        assertEquals(3, ledgerPrefs.getString("logS", "").split("<0rs#>").length);

        // The ledger started the service; it is run here by hand with that intent.
        Intent saveService = shadowOf(app()).getNextStartedService();
        assertEquals(SaveLogsService.class.getName(), saveService.getComponent().getClassName());
        ServiceController<SaveLogsService> service = Robolectric.buildService(SaveLogsService.class, saveService).create().startCommand(0, 1);
        // Running from the start command on, so a second start adds no second runner of the same saves.
        assertTrue(SaveLogsService.running);
        service.startCommand(0, 2);
        settle();
        // After settling no saves for logS remain queued.
        assertFalse(SaveLogsService.hasMessage("logS"));

        // Reopening reads what the service wrote.
        BalanceViewActivity reopened = openLedger("balS", "logS", "Alice", "A1", settings());
        assertEquals("49.50", ((TextView) reopened.findViewById(R.id.balanceview_balance_textview)).getText().toString());
        // Four rows, newest first: Salary on top with the 49.50 balance, then Rent June.
        assertEquals(4, reopened.displayRows.size());
        assertEquals("Salary", reopened.displayRows.get(0).get("description"));
        assertEquals("20.00", reopened.displayRows.get(0).get("credits"));
        assertEquals("49.50", reopened.displayRows.get(0).get("balance"));
        assertEquals("Rent June", reopened.displayRows.get(1).get("description"));
    }

    @Test
    public void storagePermissionDialogRunsThePendingActionOnceGranted() {
        BalanceViewActivity ledger = open(settings());
        // Storage is not granted here, so save as CSV first shows the permission dialog.
        shadowOf(menu(ledger, R.id.action_balance_view_activity_email_logs)).clickOnItem(1);
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.permission_dialog_tv_grantnow).performClick();
        assertFalse(permission.isShowing());

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(ledger).getLastRequestedPermission();
        // The request uses code 3420 and includes write storage.
        assertEquals(3420, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // On denial no new dialog appears; the permission dialog is still the latest.
        ledger.onRequestPermissionsResult(3420, request.requestedPermissions, denied);
        assertTrue(ShadowDialog.getLatestDialog() == permission);

        // Once the permissions are granted on the app and the granted result is delivered, the
        // pending save-as opens with its default name.
        grantStorage();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        ledger.onRequestPermissionsResult(3420, request.requestedPermissions, granted);
        Dialog saveAs = ShadowDialog.getLatestDialog();
        assertTrue(saveAs.isShowing());
        assertEquals("Alice-A1", ((EditText) saveAs.findViewById(R.id.saveas_filename_edittext)).getText().toString());
    }
}
