/*
 * Exercises the app's Google sign-in, the Gmail messages a ledger sends when a transaction
 * changes, and Drive backup and restore, all under Robolectric against a GoogleApiStandInServer on
 * a local port. Each test starts a fresh server whose storage lives in the rule's temporary
 * folder, and the root-URL system property points the app's Google clients at it; clearing that
 * property leaves the clients on Google's default endpoints. Tests drive the real activities
 * through menus, dialogs and row taps, then check what the server recorded: sent mail in its
 * outbox and uploaded files on disk. MainActivity's static backup and restore flags are read by
 * the helpers' waits and are put back after each test.
 */
package com.gallenex.ledgerbooks;

import static com.gallenex.ledgerbooks.LedgerTestSupport.openLedger;
import static com.gallenex.ledgerbooks.LedgerTestSupport.settings;
import static com.gallenex.ledgerbooks.LedgerTestSupport.storeBook;
import static com.gallenex.ledgerbooks.LedgerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.gallenex.ledgerbooks.server.GoogleApiStandInServer;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.LanguageSettings;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/** Sign-in, Gmail drafts sent on a transaction, and Drive backup/restore, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {

    /**
     * The account every signed-in test uses; signedInMain registers it on the device before
     * answering sign-in with it.
     */
    static final String OWNER = "owner@example.com";
    /**
     * System property key for the Google API root URL; startServer sets it to the local server and
     * stopServer clears it.
     */
    static final String ROOT_URL = "ledgerbooks.google.rootUrl";
    static final String SETTINGS_A = settings(11, "a@example.com");
    /**
     * Book records for the main book list; the backup and restore tests compare stored and
     * restored strings against these exact values, so a change here must match those expected
     * strings.
     */
    static final String RECORD_A = "idA<0cs#>Shop A<0cs#>SA<0cs#>1 March 2025<0cs#>balA<0cs#>ledA<0cs#>" + SETTINGS_A;
    static final String RECORD_B = "idB<0cs#>Shop B<0cs#><0cs#>2 March 2025<0cs#>balB<0cs#>ledB<0cs#>" + settings();
    static final String RECORD_C = "idC<0cs#>Shop C<0cs#>SC<0cs#>3 March 2025<0cs#>balC<0cs#>ledC<0cs#>" + settings();
    /**
     * Ledger entries in their stored form; SUGAR follows OPENING and takes its 10.00 balance down
     * by 4.00 to 6.00.
     */
    static final String OPENING = "1 January 2026 10:00:00<0si#>Opening<0si#><0si#>10.00<0si#>10.00<0si#>#1";
    static final String SUGAR = "2 January 2026 09:00:00<0si#>Sugar<0si#>4.00<0si#><0si#>6.00<0si#>#2";

    /**
     * Holds the server's files, including the drive subfolder that driveFiles lists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    GoogleApiStandInServer server;
    /**
     * Captured when the test object is built, so stopServer can restore the default selector that
     * the root-URL test replaces.
     */
    ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick any free port; rootUrl then reports the address actually bound.
        server = new GoogleApiStandInServer(folder.getRoot());
        server.start(0);
        System.setProperty(ROOT_URL, server.rootUrl());
    }

    @After
    public void stopServer() {
        // The static in-progress flags outlive the activity, so they are put back to false here
        // for the next test.
        server.stop();
        System.clearProperty(ROOT_URL);
        ProxySelector.setDefault(systemProxies);
        MainActivity.backupInProgress = false;
        MainActivity.restoreInProgress = false;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Polls with waitFor until the task finishes; getResult then returns the value or, for a
     * failed task, throws, which fails the calling test.
     */
    static <T> T await(Task<T> task) throws InterruptedException {
        waitFor(task::isComplete);
        return task.getResult();
    }

    /** Answers the sign-in intent the activity started with the account name. */
    static void answerSignIn(Activity activity, String name) {
        // Pops the next activity started for a result, so the caller must have just triggered
        // sign-in.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // The reply copies the sign-in intent, adds the chosen account name and returns RESULT_OK;
        // idling the main looper lets the activity handle it before the caller checks toasts or
        // sign-in state.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent(signIn).putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen on the stored books, signed in as OWNER through its own sign-in. */
    static MainActivity signedInMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account must be on the device first: the sign-in test shows that answering with an
        // unknown account leaves the app signed out.
        shadowOf(AccountManager.get(main)).addAccount(new Account(OWNER, "com.google"));
        main.startGoogleSignIn();
        answerSignIn(main, OWNER);
        return main;
    }

    static void storeTwoBooks() {
        // Two books, their balances and ledger entries (B's newest first), plus per-ledger and
        // global suggestion words; the backup test expects exactly this data in the uploaded file.
        prefs("main_books").edit().putString("books", RECORD_A + "<0rs#>" + RECORD_B + "<0rs#>").commit();
        storeBook("balA", "12.50", "ledA", OPENING);
        storeBook("balB", "-3.00", "ledB", SUGAR, OPENING);
        prefs("BvSp_").edit().putString("ledA_actv", "tea<0actv#>").putString("ledB_actv", "milk<0actv#>")
                .putString("actv_global", "shop<0actv#>").commit();
    }

    List<java.io.File> driveFiles() {
        // Only .data files count; each has a .json metadata file of the same base name beside it.
        // A missing drive folder makes listFiles return null, which becomes an empty list.
        java.io.File[] stored = new java.io.File(folder.getRoot(), "drive").listFiles((d, n) -> n.endsWith(".data"));
        return stored == null ? new ArrayList<>() : Arrays.asList(stored);
    }

    /** Backs up through the main menu's backup dialog and waits for the upload. */
    void backup(MainActivity main, String name, String description) throws Exception {
        // Counting first makes the wait below need a new file, not one left by an earlier backup.
        int before = driveFiles().size();
        // Menu item 3 opens the backup dialog.
        shadowOf(main).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.backup_to_sd_filename_edittext)).setText(name);
        ((EditText) dialog.findViewById(R.id.backup_to_google_drive_et_description)).setText(description);
        dialog.findViewById(R.id.main_backup_ok).performClick();
        // Waits for both the new file and the cleared flag, so the backup is fully done before the
        // caller changes local data.
        waitFor(() -> driveFiles().size() > before && !MainActivity.backupInProgress);
    }

    static MimeMessage read(java.io.File eml) throws Exception {
        try (InputStream in = new FileInputStream(eml)) {
            // A session with empty properties is enough to parse a stored message file; nothing is
            // sent.
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    static String[] addresses(MimeMessage message, Message.RecipientType type) throws Exception {
        // A missing header gives null recipients, which becomes an empty array so callers can
        // assert a length of 0.
        Address[] all = message.getRecipients(type);
        String[] out = new String[all == null ? 0 : all.length];
        for (int i = 0; i < out.length; i++) out[i] = all[i].toString();
        return out;
    }

    static String text(Object content) throws Exception {
        // Message parts come back either as a String or as a raw InputStream; both become text,
        // and CRLF line ends from the MIME encoding become LF so expected strings can use plain
        // newlines.
        String s = content instanceof InputStream
                ? new String(((InputStream) content).readAllBytes(), StandardCharsets.UTF_8) : content.toString();
        return s.replace("\r\n", "\n");
    }

    /**
     * The tail every mailed body ends with; bodyPattern turns it into the end of a regex.
     */
    static final String FOOTER = "\n\nAutomatically emailed by 'Ledger Books' android app.\n"
            + "https://play.google.com/store/apps/details?id=com.gallenex.ledgerbooks\n";

    @Test
    public void signIn_automationErrorSignInButtonSignsInAnAccountOfTheDevice() throws Exception {
        // Built without signing in, so saving an automated book has to stop at the sign-in error.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 1 opens the new-book dialog.
        shadowOf(main).clickMenuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.main_book_name)).setText("Shop G");
        LinearLayout fields = (LinearLayout) dialog.findViewById(R.id.main_book_fields);
        ((TextInputEditText) fields.getChildAt(3 + 6)).setText("Any Transaction");
        ((TextInputEditText) fields.getChildAt(3 + 11)).setText("ann@example.com");
        // With these fields filled and nobody signed in, save leaves the dialog open and shows an
        // error whose positive button is Sign In.
        dialog.findViewById(R.id.main_book_save).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign In", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking it starts the sign-in activity that answerSignIn answers next.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An account that is not on the device leaves the app signed out.
        answerSignIn(main, "stranger@example.com");
        assertEquals("Not signed in.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isGmailReady());
        assertNull(GoogleSignIn.getLastSignedInAccount(main));

        // Drive jobs ask for sign-in first; the sign-in they start is answered next.
        shadowOf(main).clickMenuItem(4);
        // Menu item 4 is the Drive restore; signed out it only toasts and starts sign-in, the
        // request the next answerSignIn pops.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Sign In and try again..", ShadowToast.getTextOfLatestToast());

        // Now that the account is on the device, the same kind of answer signs in.
        shadowOf(AccountManager.get(main)).addAccount(new Account(OWNER, "com.google"));
        answerSignIn(main, OWNER);
        assertEquals("Signed in as " + OWNER, ShadowToast.getTextOfLatestToast());
        assertTrue(main.isGmailReady());
        assertEquals(OWNER, GoogleSignIn.getLastSignedInAccount(main).getEmail());
        // Sign-in must grant both the Gmail compose and the Drive file scopes, which the mail and
        // backup tests rely on.
        assertTrue(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(main),
                new Scope(GmailScopes.GMAIL_COMPOSE), new Scope(DriveScopes.DRIVE_FILE)));
        // Under Robolectric the token for a selected account is the library prefix followed by the
        // account name, showing the credential resolves to the signed-in account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(main, Collections.singleton(GmailScopes.GMAIL_COMPOSE));
        credential.setSelectedAccount(GoogleSignIn.getLastSignedInAccount(main).getAccount());
        assertEquals(GoogleAuthUtil.TOKEN_PREFIX + OWNER, credential.getToken());

        // The book dialog stayed open through sign-in, so saving again now closes it and adds Shop
        // G.
        dialog.findViewById(R.id.main_book_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Shop G"), MainActivity.shopNames);
    }

    @Test
    public void email_addingACreditSendsTheLedgersMessageWithTheStatementCsv() throws Exception {
        signedInMain();
        // The settings carry the currency, recipients and subject that the sent message is checked
        // against below.
        String book = settings(1, "USD", 6, "Any Transaction", 8, "Yes", 10, "Yes",
                11, "ann@example.com,bob@example.com", 12, "cc@example.com", 13, "boss@example.com", 26, "Shop A ledger");
        // Starting balance 6.00: the Opening credit of 10.00 less the Sugar debit of 4.00.
        storeBook("balA", "6.00", "ledA", SUGAR, OPENING);
        BalanceViewActivity ledger = openLedger("balA", "ledA", "Shop A", "SA", book);

        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.balance_to_get_actv)).setText("Rent, March");
        dialog.findViewById(R.id.balance_to_get_save_textview).performClick();
        // An empty amount is refused with a toast and the dialog stays open, so the same dialog is
        // filled again.
        assertEquals("Error! - Amount column should not be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.balance_to_get_amount_edittext)).setText("25.5");
        dialog.findViewById(R.id.balance_to_get_save_textview).performClick();
        // Mail is sent off the main thread; waiting on the outbox count avoids racing it.
        waitFor(() -> server.outbox().size() == 1);

        MimeMessage sent = read(server.outbox().get(0));
        assertEquals(OWNER, sent.getFrom()[0].toString());
        assertArrayEquals(new String[]{"ann@example.com", "bob@example.com"}, addresses(sent, Message.RecipientType.TO));
        assertArrayEquals(new String[]{"cc@example.com"}, addresses(sent, Message.RecipientType.CC));
        assertArrayEquals(new String[]{"boss@example.com"}, addresses(sent, Message.RecipientType.BCC));
        assertEquals("Shop A ledger", sent.getSubject());
        Multipart parts = (Multipart) sent.getContent();
        assertEquals(2, parts.getCount());
        String body = text(parts.getBodyPart(0).getContent());
        // 25.5 is shown as 25.50, and 6.00 + 25.50 gives the 31.50 balance; the date varies, so it
        // is matched as any text up to the line end.
        assertTrue(body, body.matches(bodyPattern("The account 'Shop A \\(SA\\)' is credited with USD 25\\.50 on [^\n]+\\. "
                + "Current Balance: USD 31\\.50 Info: Rent, March\\.")));
        Part csv = parts.getBodyPart(1);
        assertTrue(csv.getFileName(), csv.getFileName().matches("Statement_.+\\.csv"));
        // The statement is oldest first; the new row's description is quoted because it holds a
        // comma, its date is read back from the ledger's newest display row, and the totals are
        // debits 4.00, credits 10.00 + 25.50 = 35.50, balance 31.50.
        assertEquals("DateTime,Description,Debits,Credits,Balance\n"
                + "1 January 2026 10:00:00,Opening,,10.00,10.00\n"
                + "2 January 2026 09:00:00,Sugar,4.00,,6.00\n"
                + ledger.displayRows.get(0).get("date") + ",\"Rent, March\",,25.50,31.50\n"
                + "\n,Totals,4.00,35.50,31.50\n", text(csv.getInputStream()));

        // The app also posts one notification whose custom view says the mail went; that view is
        // inflated here to read its line.
        waitFor(() -> shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        TextView line = shown.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.message_as_notification_tv_message1);
        assertEquals("An Email notification has been sent", line.getText().toString());
    }

    /** Adds a debit through the ledger's To Give dialog. */
    static void give(BalanceViewActivity ledger, String amount, String description) {
        // Opens the debit dialog; settle after save lets the ledger finish its update before the
        // caller asserts.
        ledger.findViewById(R.id.balanceview_togive_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.balance_to_give_amount_edittext)).setText(amount);
        ((EditText) dialog.findViewById(R.id.balance_to_give_actv)).setText(description);
        dialog.findViewById(R.id.balance_to_give_save_textview).performClick();
        LedgerTestSupport.settle();
    }

    static String bodyPattern(String first) {
        // Escapes '.' and '?', the footer's regex-special characters, so it matches literally
        // after the given first part.
        return first + (FOOTER.replace(".", "\\.").replace("?", "\\?"));
    }

    @Test
    public void email_editAndDeleteFollowTheBooksChoice_signedOutSendsNothing() throws Exception {
        // The settings make the book mail debits only, to a single recipient; the test shows such
        // mail has no attachment and the default subject.
        String book = settings(6, "Debit Transaction", 8, "No", 11, "carl@example.com");
        storeBook("balB", "6.00", "ledB", SUGAR, OPENING);
        BalanceViewActivity ledger = openLedger("balB", "ledB", "Shop B", "", book);
        ListView rows = (ListView) ledger.findViewById(R.id.balanceview_logs_listview);

        // Signed out: the message, and nothing reaches Gmail.
        give(ledger, "2", "Bread");
        // Nobody is signed in yet, so the debit is saved but its mail fails with this toast.
        assertEquals("Could not send GMail. Not Signed In - Ledger Books", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.outbox().size());

        // Signs in through a separate main screen; the ledger opened earlier then sends mail.
        signedInMain();
        // Editing the newest debit: mailed without an attachment, under the default subject.
        Thread.sleep(1100); // the ledger drops a row tap within 1 s of the last one
        // Row 0 is the newest entry, the 2.00 Bread debit; item 0 of its menu edits it.
        rows.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_et_amount)).setText("5");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        waitFor(() -> server.outbox().size() == 1);
        MimeMessage edited = read(server.outbox().get(0));
        assertArrayEquals(new String[]{"carl@example.com"}, addresses(edited, Message.RecipientType.TO));
        assertEquals(0, addresses(edited, Message.RecipientType.CC).length);
        assertEquals("Ledger Books - Automation", edited.getSubject());
        assertTrue(edited.isMimeType("text/plain"));
        String body = text(edited.getContent());
        // The two spaces before 5.00 come from this book setting no currency, where the first mail
        // test shows USD.
        assertTrue(body, body.matches(bodyPattern("The last transaction of the account 'Shop B' is modified to  5\\.00 on [^\n]+\\. Info: Bread\\.")));

        // Deleting it is mailed too; a credit is not, as the book mails debits only.
        Thread.sleep(1100);
        rows.performItemClick(null, 0, 0);
        // Item 1 is Delete, confirmed in the next dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_removal_delete_textview).performClick();
        waitFor(() -> server.outbox().size() == 2);
        body = text(read(server.outbox().get(1)).getContent());
        assertTrue(body, body.matches(bodyPattern("The last transaction of the account 'Shop B' has been deleted on [^\n]+\\.")));

        // After the delete the balance is back to 6.00; a 3.00 credit takes it to 9.00, and since
        // the book mails debits only the outbox stays at 2.
        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog credit = ShadowDialog.getLatestDialog();
        ((EditText) credit.findViewById(R.id.balance_to_get_amount_edittext)).setText("3");
        credit.findViewById(R.id.balance_to_get_save_textview).performClick();
        LedgerTestSupport.settle();
        assertEquals("9.00", ((TextView) ledger.findViewById(R.id.balanceview_balance_textview)).getText().toString());
        assertEquals(2, server.outbox().size());
    }

    @Test
    public void backup_uploadsEveryBookOnceAndNothingWithoutBooks() throws Exception {
        // Signed in with no stored books, the backup stops with a toast and uploads nothing.
        MainActivity empty = signedInMain();
        shadowOf(empty).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_backup_ok).performClick();
        waitFor(() -> !MainActivity.backupInProgress);
        LedgerTestSupport.settle();
        assertEquals("No Books exist..!\nCannot continue with backup point creation", ShadowToast.getTextOfLatestToast());
        assertEquals(0, driveFiles().size());

        // The books are stored after that main screen was built, so a fresh one is built to read
        // them.
        storeTwoBooks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.backup_to_sd_filename_edittext)).setText("   ");
        ((EditText) first.findViewById(R.id.backup_to_google_drive_et_description)).setText("week one");
        // A name of blanks only makes the backup use the default name Manual Backup, checked
        // below.
        first.findViewById(R.id.main_backup_ok).performClick();
        // Opened again while the first upload runs, the second backup is refused with a toast, and
        // only one file ever appears.
        shadowOf(main).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_backup_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please wait and try again...The last backup is being saved...\n\nOIDD Prevention", ShadowToast.getTextOfLatestToast());

        // Also waits for the success toast, which names the backup.
        waitFor(() -> driveFiles().size() == 1 && "Backup 'Manual Backup' saved to Google Drive.".equals(ShadowToast.getTextOfLatestToast()));
        LedgerTestSupport.settle();
        assertEquals(1, driveFiles().size());
        java.io.File data = driveFiles().get(0);
        // The metadata sits in a .json file beside the .data file and is parsed as a Drive File.
        File meta = JacksonFactory.getDefaultInstance().fromString(new String(Files.readAllBytes(
                new java.io.File(data.getParent(), data.getName().replace(".data", ".json")).toPath()), StandardCharsets.UTF_8), File.class);
        assertEquals("Manual Backup", meta.getName());
        assertEquals("week one", meta.getDescription());
        // The upload holds, in order, the book list, both balances, each ledger's entries with ids
        // id0, id1 given in stored order, each ledger's suggestion words, then the global words.
        assertEquals(RECORD_A + "<0rs#>" + RECORD_B + "<0rs#>" + "<9rcbl#>12.50<0bs#>-3.00<0bs#>"
                        + "<9rcbl#>id0<0cs#>" + OPENING + "<0rs#><0ls#>id0<0cs#>" + SUGAR + "<0rs#>id1<0cs#>" + OPENING + "<0rs#><0ls#>"
                        + "<9rcbl#>tea<0actv#><0ac#>milk<0actv#><0ac#><9rcbl#>shop<0actv#>",
                new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restore_listsTheBackupsAndRestoresTheChosenOneKeepingOrDeletingBooks() throws Exception {
        // Two backups: Before with balA at 12.50, and After taken once balA in prefs is 99.00.
        storeTwoBooks();
        MainActivity main = signedInMain();
        backup(main, "Before", "week one");
        prefs("BvSp_balA").edit().putString("balA", "99.00").commit();
        backup(main, "After", "week two");

        // Local state now differs from Before: book C instead of B, A's ledger holds only Sugar,
        // another global word, and B's suggestions and ledger gone.
        prefs("main_books").edit().putString("books", RECORD_A + "<0rs#>" + RECORD_C + "<0rs#>").commit();
        storeBook("balA", "99.00", "ledA", SUGAR);
        prefs("BvSp_").edit().putString("actv_global", "local<0actv#>").remove("ledB_actv").commit();
        prefs("BvSp_ledB").edit().clear().commit();
        // Built anew so the main screen loads the changed book list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Index 1 is Before, as the list is newest first; keeping existing books appends the
        // missing book B after the local ones, keeps A's local 99.00, restores B's balance, ledger
        // and words, and puts the backup's global words after the local ones.
        restore(main, 1, false);
        assertEquals(Arrays.asList("Shop A", "Shop C", "Shop B"), MainActivity.shopNames);
        assertEquals("99.00", prefs("BvSp_balA").getString("balA", null));
        assertEquals("-3.00", prefs("BvSp_balB").getString("balB", null));
        assertEquals("id0<0cs#>" + SUGAR + "<0rs#>id1<0cs#>" + OPENING + "<0rs#>", prefs("BvSp_ledB").getString("ledB", null));
        assertEquals("milk<0actv#>", prefs("BvSp_").getString("ledB_actv", null));
        assertEquals("local<0actv#>shop<0actv#>", prefs("BvSp_").getString("actv_global", null));

        // Deleting existing books replaces everything with Before: only A and B remain, and A
        // returns to 12.50 with only its Opening entry.
        restore(main, 1, true);
        assertEquals(Arrays.asList("Shop A", "Shop B"), MainActivity.shopNames);
        assertEquals(RECORD_A + "<0rs#>" + RECORD_B + "<0rs#>", prefs("main_books").getString("books", null));
        assertEquals("12.50", prefs("BvSp_balA").getString("balA", null));
        assertEquals("id0<0cs#>" + OPENING + "<0rs#>", prefs("BvSp_ledA").getString("ledA", null));
        assertEquals("tea<0actv#>", prefs("BvSp_").getString("ledA_actv", null));
        assertEquals("shop<0actv#>", prefs("BvSp_").getString("actv_global", null));
    }

    /** Opens the restore list, checks it shows the backups newest first, and restores the one at index. */
    static void restore(MainActivity main, int index, boolean deleteExisting) throws Exception {
        shadowOf(main).clickMenuItem(4);
        // The list is fetched from Drive in the background, so this waits until the restore list
        // dialog is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Restore from Google Drive".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Also checks the order: After, the newer backup, comes first, each shown as name, dash,
        // description.
        assertArrayEquals(new CharSequence[]{"After - week two", "Before - week one"}, shadowOf(list).getItems());
        shadowOf(list).clickOnItem(index);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((RadioButton) confirm.findViewById(deleteExisting ? R.id.confirm_restoration_radio_delete_existing
                : R.id.confirm_restoration_radio_keep_existing)).setChecked(true);
        confirm.findViewById(R.id.confirm_restore_yes_textview).performClick();
        // The wait looks for Before's toast, so callers must pass the index of Before.
        waitFor(() -> "'Before' restored.".equals(ShadowToast.getTextOfLatestToast()) && !MainActivity.restoreInProgress);
        // Clearing the toast makes the next call's wait see only its own restore's toast.
        ShadowToast.reset();
    }

    @Test
    public void driveFileManager_createsListsReadsAndDeletesFilesAndReadsAContentUri() throws Exception {
        MainActivity main = signedInMain();
        DriveFileManager drive = main.driveFiles();
        // createFile yields the new file's id; a null description is accepted.
        String first = await(drive.createFile("first", "one", "line 1\nline 2"));
        String second = await(drive.createFile("second", null, "two"));

        List<File> listed = await(drive.listFiles()).getFiles();
        // The list is newest first; first's size is 13 bytes, the UTF-8 length of its content (6 +
        // 1 + 6).
        assertEquals(Arrays.asList("second", "first"), Arrays.asList(listed.get(0).getName(), listed.get(1).getName()));
        assertEquals("one", listed.get(1).getDescription());
        assertEquals(Long.valueOf(13), listed.get(1).getSize());
        // readFile yields the file's name and content as a pair.
        Pair<String, String> read = await(drive.readFile(first));
        assertEquals("first", read.first);
        assertEquals("line 1\nline 2", read.second);

        // Deleting completes with a null result; afterwards only first is listed, and reading
        // second fails with the server's 404.
        assertNull(await(drive.deleteFile(second)));
        assertEquals(Collections.singletonList(first), Arrays.asList(await(drive.listFiles()).getFiles().get(0).getId()));
        Task<Pair<String, String>> gone = drive.readFile(second);
        waitFor(gone::isComplete);
        assertEquals(404, ((GoogleJsonResponseException) gone.getException()).getStatusCode());

        // A content Uri as a picker hands it over (FileProvider's file descriptors need java.io opened to Robolectric).
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AShop%20A.ledgerbook");
        // The fake cursor exposes just the display name, as column 0; other columns give -1,
        // moveToFirst always succeeds and close does nothing.
        shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? "Shop A.ledgerbook" : null;
            }

            @Override
            public void close() {
            }
        });
        // The registered stream supplies the content that comes back as the pair's second half,
        // next to the cursor's display name.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream((RECORD_A + "\n" + RECORD_B).getBytes(StandardCharsets.UTF_8)));
        Pair<String, String> fromUri = await(drive.readFileFromUri(main.getContentResolver(), uri));
        assertEquals("Shop A.ledgerbook", fromUri.first);
        assertEquals(RECORD_A + "\n" + RECORD_B, fromUri.second);
    }

    @Test
    public void rootUrlSetting_unsetLeavesTheClientsOnGooglesOwnServers() throws Exception {
        // Every connection goes to a closed local port; the selector records where the clients meant to go.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Opening and then closing a socket on port 0 yields a local port nothing listens on, so
        // every connection through this proxy is refused.
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort()));
        closed.close();
        final List<URI> asked = new CopyOnWriteArrayList<>();
        // Each connection the clients open asks this selector first, so asked records every target
        // URI even though all fail; stopServer restores the default.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // With the property unset the clients keep their default Google roots.
        System.clearProperty(ROOT_URL);
        storeTwoBooks();
        MainActivity main = signedInMain();
        shadowOf(main).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_backup_ok).performClick();
        // The backup fails on the refused connection and reports it in a toast.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Backup failed: "));

        storeBook("balB", "6.00", "ledB", SUGAR);
        BalanceViewActivity ledger = openLedger("balB", "ledB", "Shop B", "", settings(6, "Any Transaction", 11, "carl@example.com"));
        give(ledger, "1", "Bread");
        // The debit's mail also fails; its error toast is awaited before the recorded targets are
        // read.
        waitFor(() -> "Error! GMail Not Sent. #1782 - Ledger Books".equals(ShadowToast.getTextOfLatestToast()));

        List<String> targets = new ArrayList<>();
        // Only scheme, host and path are compared, so query strings do not matter.
        for (URI uri : asked) targets.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        assertTrue(targets.toString(), targets.contains("https://www.googleapis.com/upload/drive/v3/files"));
        assertTrue(targets.toString(), targets.contains("https://gmail.googleapis.com/gmail/v1/users/me/drafts"));
        // Nothing reached the local server either.
        assertEquals(0, driveFiles().size());
        assertEquals(0, server.outbox().size());
    }

    @Test
    public void languageSettings_readsAndWritesDisplayLanguageThroughTheJsonFactory() throws Exception {
        JacksonFactory json = JacksonFactory.getDefaultInstance();
        // The unknown other key does not stop displayLanguage from being read.
        LanguageSettings parsed = json.fromString("{\"displayLanguage\":\"en-GB\",\"other\":1}", LanguageSettings.class);
        assertEquals("en-GB", parsed.getDisplayLanguage());
        assertEquals("{\"displayLanguage\":\"fr\"}", json.toString(new LanguageSettings().setDisplayLanguage("fr")));
        // Unset fields are left out, so an empty object serializes as {}.
        assertEquals("{}", json.toString(new LanguageSettings()));
        // The clone is changed through the generic set by key while the original keeps en-GB, so
        // the two do not share the value.
        LanguageSettings copy = parsed.clone().set("displayLanguage", "de");
        assertEquals("de", copy.getDisplayLanguage());
        assertEquals("en-GB", parsed.getDisplayLanguage());
    }
}
