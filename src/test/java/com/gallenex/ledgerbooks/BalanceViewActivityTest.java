/*
 * Robolectric tests that drive BalanceViewActivity through its own views and dialogs, then read
 * the results back from the balance text, the displayRows list, the filter totals row, the "BvSp_"
 * preferences, the SMS shadow and the stored log. Each test seeds a book under its own balance and
 * log keys, so no test sees another's data. An entry is six "<0si#>"-separated fields: date,
 * description, debit, credit, balance and serial. Stored records carry an "id…<0cs#>" prefix and
 * end in "<0rs#>", and the log is written only once runSaveService has run the service the
 * activity started. tapRow waits out the list's one-second tap guard before every row tap.
 */
package com.gallenex.ledgerbooks;

import static com.gallenex.ledgerbooks.LedgerTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Robolectric runs the activity, its dialogs, toasts and the SMS manager on the JVM, and its
 * shadows let the tests read what was shown or sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceViewActivityTest {

    @Test
    public void openingABookShowsItsBalanceNewestEntriesFirstAndTotals() {
        // Builds 50 entries with the newest first: index 0 holds #50 and index 49 holds #1.
        String[] entries = new String[50];
        for (int n = 50; n >= 1; n--) {
            // Even serials are debits of n.00 and odd serials are credits of n.50. Debits total
            // 2+4+…+50 = 650.00, and credits total 1+3+…+49 = 625 plus 25×0.50, which is 637.50.
            boolean debit = n % 2 == 0;
            entries[50 - n] = n + " January 2026 10:00:00<0si#>Item " + n + "<0si#>" + (debit ? n + ".00" : "")
                    + "<0si#>" + (debit ? "" : n + ".50") + "<0si#>-15.50<0si#>#" + n;
        }
        storeBook("bal2", "-15.50", "log2", entries);
        BalanceViewActivity ledger = openLedger("bal2", "log2", "Bob", "B2", settings());

        TextView balance = ledger.findViewById(R.id.balanceview_balance_textview);
        // The balance label shows the stored balance "-15.50", not a sum of the rows.
        assertEquals("-15.50", balance.getText().toString());
        // A negative balance is drawn red; the later tests expect black for zero and for positive
        // balances.
        assertEquals(Color.RED, balance.getCurrentTextColor());
        // Only 40 of the 50 rows load at first, #50 down to #11, yet the totals below already
        // cover all 50. So totals are worked out over the whole book, not over the loaded page.
        assertEquals(40, ledger.displayRows.size());
        assertEquals("#50", ledger.displayRows.get(0).get("serial"));
        assertEquals("#11", ledger.displayRows.get(39).get("serial"));
        assertEquals("Total", text(ledger, R.id.balanceview_filter_totals_tv_filter));
        assertEquals("650.00", text(ledger, R.id.balanceview_filter_totals_tv_debits));
        assertEquals("637.50", text(ledger, R.id.balanceview_filter_totals_tv_credits));

        ListView list = ledger.findViewById(R.id.balanceview_logs_listview);
        // Scrolls to the last loaded row until a settle adds no more rows. Trace: shown=40,
        // scroll, size becomes 50; 40≠50 so loop; shown=50, scroll, size stays 50; exit. Starting
        // at 0 forces at least one pass.
        for (int shown = 0; shown != ledger.displayRows.size(); ) {
            shown = ledger.displayRows.size();
            list.setSelection(shown - 1);
            settle();
        }
        assertEquals(50, ledger.displayRows.size());
        assertEquals("#10", ledger.displayRows.get(40).get("serial"));
        assertEquals("#1", ledger.displayRows.get(49).get("serial"));
    }

    @Test
    public void toGetDialogAddsACredit() {
        // A one-entry book whose stored balance, 10.00, matches its single credit.
        storeBook("bal1", "10.00", "log1", "1 January 2026 10:00:00<0si#>Opening<0si#><0si#>10.00<0si#>10.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal1", "log1", "Alice", "A1", settings());

        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.balance_to_get_amount_edittext)).setText("25.50");
        ((EditText) dialog.findViewById(R.id.balance_to_get_actv)).setText("Rent");
        // Saving adds the credit: 10.00 + 25.50 = 35.50. The new row takes the next serial, #2,
        // and lands at index 0.
        dialog.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();

        assertEquals("35.50", ((TextView) ledger.findViewById(R.id.balanceview_balance_textview)).getText().toString());
        HashMap<String, String> newest = ledger.displayRows.get(0);
        assertEquals("Rent", newest.get("description"));
        assertEquals("25.50", newest.get("credits"));
        assertEquals("35.50", newest.get("balance"));
        assertEquals("#2", newest.get("serial"));
    }

    @Test
    public void toGiveDialogAddsADebitAndSendsItsSms() {
        // The permission must be granted before the activity sends SMS; the tests that expect no
        // text skip this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        storeBook("bal3", "10.00", "log3", "1 January 2026 10:00:00<0si#>Opening<0si#><0si#>10.00<0si#>10.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal3", "log3", "Carol", "C3",
                settings(16, "Any Transaction", 17, "5551234", 19, "Yes"));
        TextView balance = ledger.findViewById(R.id.balanceview_balance_textview);
        // A positive balance starts black, so the later change to red comes from the debit.
        assertEquals(Color.BLACK, balance.getCurrentTextColor());

        ledger.findViewById(R.id.balanceview_togive_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty amount only shows a toast; the balance and row count stay the same.
        dialog.findViewById(R.id.balance_to_give_save_textview).performClick();
        settle();
        assertEquals("Error! - Amount column should not be empty!", ShadowToast.getTextOfLatestToast());
        assertEquals("10.00", balance.getText().toString());
        assertEquals(1, ledger.displayRows.size());

        ((EditText) dialog.findViewById(R.id.balance_to_give_amount_edittext)).setText("12.25");
        ((EditText) dialog.findViewById(R.id.balance_to_give_actv)).setText("Groceries");
        ((EditText) dialog.findViewById(R.id.balance_to_give_tiet_modified_date)).setText("5 March 2026");
        ((EditText) dialog.findViewById(R.id.balance_to_give_tiet_modified_time)).setText("09:15:00");
        dialog.findViewById(R.id.balance_to_give_save_textview).performClick();
        settle();

        // 10.00 − 12.25 = −2.25, so the label turns red. The debit row leaves its credit field as
        // an empty string, not null.
        assertEquals("-2.25", balance.getText().toString());
        assertEquals(Color.RED, balance.getCurrentTextColor());
        HashMap<String, String> newest = ledger.displayRows.get(0);
        assertEquals("5 March 2026 09:15:00", newest.get("date"));
        assertEquals("Groceries", newest.get("description"));
        assertEquals("12.25", newest.get("debits"));
        assertEquals("", newest.get("credits"));
        assertEquals("-2.25", newest.get("balance"));
        assertEquals("#2", newest.get("serial"));
        assertEquals("12.25", text(ledger, R.id.balanceview_filter_totals_tv_debits));
        assertEquals("10.00", text(ledger, R.id.balanceview_filter_totals_tv_credits));
        // The new balance is written at once to the "BvSp_bal3" preferences under key "bal3", with
        // no service run needed.
        assertEquals("-2.25", prefs("bal3").getString("bal3", null));

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        // The debit text names the account as "Carol (C3)", from the two names passed to
        // openLedger, and has two spaces before the amount.
        assertTrue(sms.getText(), sms.getText().startsWith("The a/c 'Carol (C3)' is debited with  12.25 on "));
        assertTrue(sms.getText(), sms.getText().endsWith(". Cur Bal: -2.25 Info: Groceries."));
        // The log is read back only after the save service has run, since the activity hands log
        // saving to SaveLogsService.
        runSaveService(ledger);
        // Records end in "<0rs#>", so split drops the trailing empty piece and two records give
        // length 2. Index 0 is the newest.
        String[] stored = prefs("log3").getString("log3", "").split("<0rs#>");
        assertEquals(2, stored.length);
        assertTrue(stored[0], stored[0].endsWith("<0cs#>5 March 2026 09:15:00<0si#>Groceries<0si#>12.25<0si#><0si#>-2.25<0si#>#2"));
    }

    @Test
    public void smsSettingPicksWhichAddedTransactionsAreTexted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        storeBook("bal12", "0.00", "log12");
        BalanceViewActivity ledger = openLedger("bal12", "log12", "Lee", "",
                settings(16, "Credit Transaction", 17, "5550012", 19, "No"));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Keeps the last-sent object so the debit step can prove by identity that no new text went
        // out.
        ShadowSmsManager.TextSmsParams before = sms.getLastSentTextMessageParams();

        ledger.findViewById(R.id.balanceview_togive_textview).performClick();
        Dialog toGive = ShadowDialog.getLatestDialog();
        ((EditText) toGive.findViewById(R.id.balance_to_give_amount_edittext)).setText("4");
        toGive.findViewById(R.id.balance_to_give_save_textview).performClick();
        settle();
        // The debit of 4 sends nothing, so the shadow still holds the same params object.
        assertSame(before, sms.getLastSentTextMessageParams());

        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog toGet = ShadowDialog.getLatestDialog();
        ((EditText) toGet.findViewById(R.id.balance_to_get_amount_edittext)).setText("9.5");
        toGet.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();
        assertEquals("5550012", sms.getLastSentTextMessageParams().getDestinationAddress());
        String text = sms.getLastSentTextMessageParams().getText();
        // An empty second name gives just 'Lee', with no parentheses.
        assertTrue(text, text.startsWith("The a/c 'Lee' is credited with  9.50 on "));
        // An empty description is saved as "Not mentioned", and the SMS uses the same text.
        assertTrue(text, text.endsWith(". Info: Not mentioned."));
        assertEquals("Not mentioned", ledger.displayRows.get(0).get("description"));
        assertEquals("5.50", text(ledger, R.id.balanceview_balance_textview));
    }

    @Test
    public void tappingTheBalanceClearsIt() {
        // A −40.00 book whose only entry is the debit that caused it.
        storeBook("bal4", "-40.00", "log4", "2 January 2026 10:00:00<0si#>Loan<0si#>40.00<0si#><0si#>-40.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal4", "log4", "Dan", "", settings());

        ledger.findViewById(R.id.balanceview_balance_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clear_balance_description_edittext)).setText("Settled in cash");
        // Clearing adds an entry instead of deleting rows: it has no debit or credit, balance 0.00
        // and the next serial, #2.
        dialog.findViewById(R.id.clearbalance_clearbalance_textview).performClick();
        settle();

        TextView balance = ledger.findViewById(R.id.balanceview_balance_textview);
        assertEquals("0.00", balance.getText().toString());
        assertEquals(Color.BLACK, balance.getCurrentTextColor());
        // The cleared balance is stored at once, and the label goes from red back to black.
        assertEquals("0.00", prefs("bal4").getString("bal4", null));
        assertFalse(dialog.isShowing());
        assertEquals(2, ledger.displayRows.size());
        HashMap<String, String> newest = ledger.displayRows.get(0);
        assertEquals("Balance cleared\nDescription: Settled in cash", newest.get("description"));
        assertEquals("", newest.get("debits") + newest.get("credits"));
        assertEquals("0.00", newest.get("balance"));
        assertEquals("#2", newest.get("serial"));
        // The debit total stays 40.00, since the clearing row adds no amount.
        assertEquals("40.00", text(ledger, R.id.balanceview_filter_totals_tv_debits));
        runSaveService(ledger);
        String[] stored = prefs("log4").getString("log4", "").split("<0rs#>");
        assertEquals(2, stored.length);
        assertTrue(stored[0].endsWith("Balance cleared\nDescription: Settled in cash<0si#><0si#><0si#>0.00<0si#>#2"));
        String cleared = newest.get("date");
        // The clearing row is stamped with the current time, so only its shape is checked: day,
        // capitalised month, year, then hh:mm:ss.
        assertTrue(cleared, cleared.matches("\\d{1,2} [A-Z][a-z]+ \\d{4} \\d{2}:\\d{2}:\\d{2}"));
        // In the CSV export the description is quoted because it holds a newline. The empty debit
        // and credit leave two empty fields before the balance.
        assertTrue(ledger.buildCsv().contains("\n" + cleared + ",\"Balance cleared\nDescription: Settled in cash\",,,0.00\n"));

        // Tap row 0 and pick Edit. The clearing row's amount and calculator are disabled, so only
        // its text and date can change.
        tapRow(ledger.findViewById(R.id.balanceview_logs_listview), 0, false, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertFalse(edit.findViewById(R.id.edit_transaction_dialog_et_amount).isEnabled());
        assertFalse(edit.findViewById(R.id.edit_transaction_dialog_tv_calculator).isEnabled());
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_actv_description)).setText("Squared up");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        settle();
        // Editing the description keeps the row's 0.00 balance and the book's balance.
        assertEquals("Squared up", ledger.displayRows.get(0).get("description"));
        assertEquals("0.00", ledger.displayRows.get(0).get("balance"));
        assertEquals("0.00", text(ledger, R.id.balanceview_balance_textview));
    }

    @Test
    public void editingChangesTheNewestAmountButOnlyTheTextOfOlderEntries() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Two entries, newest first: a 30.00 debit on a 100.00 credit, giving 70.00.
        storeBook("bal5", "70.00", "log5",
                "3 January 2026 12:00:00<0si#>Petrol<0si#>30.00<0si#><0si#>70.00<0si#>#2",
                "2 January 2026 11:00:00<0si#>Salary<0si#><0si#>100.00<0si#>100.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal5", "log5", "Eve", "E5",
                settings(16, "Any Transaction", 17, "5550005", 19, "Yes"));
        ListView list = ledger.findViewById(R.id.balanceview_logs_listview);

        // A short tap on the newest row opens Edit with its amount filled in and enabled.
        tapRow(list, 0, false, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText amount = edit.findViewById(R.id.edit_transaction_dialog_et_amount);
        assertEquals("30.00", amount.getText().toString());
        assertTrue(amount.isEnabled());
        amount.setText("45.00");
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_actv_description)).setText("Diesel");
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_tiet_modified_date)).setText("4 January 2026");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        // The new amount is applied in place of the old one: 100.00 − 45.00 = 55.00. Only the date
        // field was set, so the row keeps its old time, 12:00:00.
        settle();

        assertEquals("55.00", text(ledger, R.id.balanceview_balance_textview));
        assertEquals("55.00", prefs("bal5").getString("bal5", null));
        assertRow(ledger.displayRows.get(0), "4 January 2026 12:00:00", "Diesel", "45.00", "", "55.00", "#2");
        // The debit total now counts 45.00 alone, so the replaced 30.00 is gone from the totals.
        assertEquals("45.00", text(ledger, R.id.balanceview_filter_totals_tv_debits));
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // Editing the newest entry sends a "modified to" text with the new amount.
        assertTrue(sms, sms.startsWith("The last txn of a/c 'Eve (E5)' is modified to  45.00 on "));
        assertTrue(sms, sms.endsWith(". Cur Bal: 55.00 Info: Diesel."));

        // A long tap on the older row gives the same action list, but there the amount and
        // calculator are disabled.
        tapRow(list, 1, true, 0);
        edit = ShadowDialog.getLatestDialog();
        amount = edit.findViewById(R.id.edit_transaction_dialog_et_amount);
        assertFalse(amount.isEnabled());
        assertFalse(edit.findViewById(R.id.edit_transaction_dialog_tv_calculator).isEnabled());
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_actv_description)).setText("March salary");
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_tiet_modified_date)).setText("1 March 2026");
        ((EditText) edit.findViewById(R.id.edit_transaction_dialog_tiet_modified_time)).setText("08:30:00");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        settle();

        // The older row gets its new text, date and time, while its amount, balance and serial
        // stay the same, and so does the book's 55.00.
        assertRow(ledger.displayRows.get(1), "1 March 2026 08:30:00", "March salary", "", "100.00", "100.00", "#1");
        assertEquals("55.00", text(ledger, R.id.balanceview_balance_textview));
        runSaveService(ledger);
        // Index 1 is the older record, stored with id "id1". Its stored fields match the edited
        // row.
        assertEquals("id1<0cs#>1 March 2026 08:30:00<0si#>March salary<0si#><0si#>100.00<0si#>100.00<0si#>#1",
                prefs("log5").getString("log5", "").split("<0rs#>")[1]);
    }

    @Test
    public void editingTheNewestCreditRefusesAnEmptyAmountAndRecomputesTheBalance() {
        // A credit of 25.00 on a 100.00 opening gives 125.00.
        storeBook("bal6", "125.00", "log6",
                "3 January 2026 12:00:00<0si#>Rent<0si#><0si#>25.00<0si#>125.00<0si#>#2",
                "2 January 2026 11:00:00<0si#>Opening<0si#><0si#>100.00<0si#>100.00<0si#>#1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        BalanceViewActivity ledger = openLedger("bal6", "log6", "Fay", "",
                settings(16, "Credit Transaction", 17, "5550006", 19, "Yes"));
        tapRow(ledger.findViewById(R.id.balanceview_logs_listview), 0, false, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText amount = edit.findViewById(R.id.edit_transaction_dialog_et_amount);

        amount.setText("");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        settle();
        // An empty amount is refused with a toast. The dialog stays open so the same field can be
        // fixed and saved again.
        assertEquals("Error! - Amount column should not be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals("125.00", text(ledger, R.id.balanceview_balance_textview));

        amount.setText("40");
        edit.findViewById(R.id.edit_transaction_dialog_tv_save).performClick();
        settle();
        assertFalse(edit.isShowing());
        // "40" replaces the 25.00 credit: 100.00 + 40.00 = 140.00, stored as "40.00". The credit
        // total, 100 + 40, agrees.
        assertEquals("140.00", text(ledger, R.id.balanceview_balance_textview));
        assertRow(ledger.displayRows.get(0), "3 January 2026 12:00:00", "Rent", "", "40.00", "140.00", "#2");
        assertEquals("140.00", text(ledger, R.id.balanceview_filter_totals_tv_credits));
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // A credit edit is texted under "Credit Transaction"; this book has no second name, so the
        // account is shown as 'Fay'.
        assertTrue(sms, sms.startsWith("The last txn of a/c 'Fay' is modified to  40.00 on "));
        assertTrue(sms, sms.endsWith(". Cur Bal: 140.00 Info: Rent."));
    }

    @Test
    public void onlyTheNewestEntryCanBeDeletedAndTheBalanceStepsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        storeBook("bal7", "70.00", "log7",
                "3 January 2026 12:00:00<0si#>Petrol<0si#>30.00<0si#><0si#>70.00<0si#>#2",
                "2 January 2026 11:00:00<0si#>Salary<0si#><0si#>100.00<0si#>100.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal7", "log7", "Gus", "G7",
                settings(16, "Debit Transaction", 17, "5550007", 19, "Yes"));
        ListView list = ledger.findViewById(R.id.balanceview_logs_listview);

        // Picking Delete on the older row shows a confirmation with Delete disabled; Cancel closes
        // it with no change.
        tapRow(list, 1, false, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(confirm.findViewById(R.id.confirm_removal_delete_textview).isEnabled());
        confirm.findViewById(R.id.confirm_removal_cancel_textview).performClick();
        settle();

        // On the newest row Delete is enabled, whether it was reached by a short or a long tap.
        tapRow(list, 0, true, 1);
        confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.confirm_removal_delete_textview).isEnabled());
        confirm.findViewById(R.id.confirm_removal_delete_textview).performClick();
        settle();

        TextView balance = ledger.findViewById(R.id.balanceview_balance_textview);
        // Removing the 30.00 debit steps the balance back to #1's balance, 100.00, which is also
        // 70.00 + 30.00. The new value is stored at once.
        assertEquals("100.00", balance.getText().toString());
        assertEquals("100.00", prefs("bal7").getString("bal7", null));
        assertEquals(1, ledger.displayRows.size());
        assertEquals("#1", ledger.displayRows.get(0).get("serial"));
        // No debits remain, so the debit total is 0.00.
        assertEquals("0.00", text(ledger, R.id.balanceview_filter_totals_tv_debits));
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.startsWith("The last txn of a/c 'Gus (G7)' has been deleted on "));
        // The delete text ends with the current balance and has no "Info" part.
        assertTrue(sms, sms.endsWith(". Cur Bal: 100.00"));
        runSaveService(ledger);
        // After the save, the stored log holds exactly one record, which still ends with its
        // "<0rs#>" terminator.
        assertEquals("id1<0cs#>2 January 2026 11:00:00<0si#>Salary<0si#><0si#>100.00<0si#>100.00<0si#>#1<0rs#>",
                prefs("log7").getString("log7", ""));
    }

    @Test
    public void filterMatchesWordsDigitsTimesSerialsAndKinds() {
        // Five entries, newest first, with debits on #5 and #4 and credits on #3, #2 and #1.
        // "120", "2012" and the repeated years are there to test number matching.
        storeBook("bal8", "465.50", "log8",
                "12 March 2026 09:30:00<0si#>Groceries market<0si#>20.00<0si#><0si#>465.50<0si#>#5",
                "2 March 2026 18:05:00<0si#>Paid 120 rent<0si#>120.00<0si#><0si#>485.50<0si#>#4",
                "20 February 2026 09:00:00<0si#>Salary<0si#><0si#>500.00<0si#>605.50<0si#>#3",
                "12 February 2026 14:45:10<0si#>Grocery refund<0si#><0si#>5.50<0si#>105.50<0si#>#2",
                "1 February 2026 10:00:00<0si#>Opening 2012<0si#><0si#>100.00<0si#>100.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal8", "log8", "Hal", "", settings());

        // Matching ignores case and catches "Groceries" and "Grocery", so "gro" gives #5 (20.00
        // debit) and #2 (5.50 credit).
        assertFilter(ledger, "gro", "20.00", "5.50", "#5", "#2");
        // Every term must match: "march" rules out #2, whose date is in February.
        assertFilter(ledger, "GRO march", "20.00", "0.00", "#5");
        // "2" picks only #4, whose day is 2. "120", "2012", "2026" and "12" do not count as a
        // match.
        assertFilter(ledger, "2", "120.00", "0.00", "#4");
        // "12" picks the two rows dated the 12th and skips "120" and "2012".
        assertFilter(ledger, "12", "20.00", "5.50", "#5", "#2");
        // "09:" matches the 09:30 and 09:00 times, but the bare "09" below matches nothing.
        assertFilter(ledger, "09:", "20.00", "500.00", "#5", "#3");
        assertFilter(ledger, "#3", "0.00", "500.00", "#3");
        // "@credits" and "@debits" filter by kind. Credits: 500.00 + 5.50 + 100.00 = 605.50.
        // Debits: 20.00 + 120.00 = 140.00.
        assertFilter(ledger, "@credits", "0.00", "605.50", "#3", "#2", "#1");
        assertFilter(ledger, "@debits", "140.00", "0.00", "#5", "#4");
        // With no matches the list is empty, both totals read 0.00 and a toast is shown.
        assertFilter(ledger, "09", "0.00", "0.00");
        assertEquals("No matches found!", ShadowToast.getTextOfLatestToast());

        ((EditText) ledger.findViewById(R.id.balanceview_actv_filter)).setText("");
        settle();
        assertEquals(5, ledger.displayRows.size());
        assertEquals("Total", text(ledger, R.id.balanceview_filter_totals_tv_filter));
        assertEquals("605.50", text(ledger, R.id.balanceview_filter_totals_tv_credits));
    }

    @Test
    public void calculatorsEvaluateAndTheDialogOneFillsTheAmount() {
        storeBook("bal9", "0.00", "log9");
        BalanceViewActivity ledger = openLedger("bal9", "log9", "Ivy", "", settings());

        ledger.findViewById(R.id.balanceview_tv_calculator).performClick();
        Dialog standalone = ShadowDialog.getLatestDialog();
        // The answer updates as keys are pressed: 12×3+4 gives 40, with multiplication done before
        // addition. "=" copies the answer into the question.
        press(standalone, "12x3+4");
        assertEquals("40", text(standalone, R.id.calculator_dialog_tv_answer));
        press(standalone, "=");
        assertEquals("40", text(standalone, R.id.calculator_dialog_et_question));

        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog toGet = ShadowDialog.getLatestDialog();
        // The calculator opened from the to-get dialog writes its live answer straight into that
        // dialog's amount field.
        toGet.findViewById(R.id.balance_to_get_tv_calculator).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        EditText amount = toGet.findViewById(R.id.balance_to_get_amount_edittext);
        press(calculator, "5000x2000");
        // 5000×2000 is written as "10000000", with no grouping or decimals.
        assertEquals("10000000", amount.getText().toString());
        // "C" clears first, so the second expression replaces the first one.
        press(calculator, "C12x3+4");
        assertEquals("40", amount.getText().toString());
        calculator.findViewById(R.id.calculator_dialog_close).performClick();
        toGet.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();
        assertEquals("40.00", text(ledger, R.id.balanceview_balance_textview));
        assertEquals("40.00", ledger.displayRows.get(0).get("credits"));
    }

    @Test
    public void calculatorClearsTheAmountOnABadExpressionAndNamesItsError() {
        storeBook("bal10", "0.00", "log10");
        BalanceViewActivity ledger = openLedger("bal10", "log10", "Jo", "", settings());
        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog toGet = ShadowDialog.getLatestDialog();
        EditText amount = toGet.findViewById(R.id.balance_to_get_amount_edittext);
        // The amount already typed seeds the calculator's question, so "x3" below works on 7.
        amount.setText("7");
        toGet.findViewById(R.id.balance_to_get_tv_calculator).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        TextView answer = calculator.findViewById(R.id.calculator_dialog_tv_answer);
        assertEquals("7", text(calculator, R.id.calculator_dialog_et_question));

        press(calculator, "x3");
        assertEquals("21", amount.getText().toString());
        // A trailing operator empties the amount, and "=" then leaves the question as it is with a
        // blank answer.
        press(calculator, "+");
        assertEquals("", amount.getText().toString());
        press(calculator, "=");
        assertEquals("7x3+", text(calculator, R.id.calculator_dialog_et_question));
        assertEquals("", answer.getText().toString());

        // Each bad expression empties the amount and, after "=", shows its own red message: 5÷0
        // "Infinity!", 0÷0 "Math Error!", an unclosed bracket "Syntax Error!", a leading minus
        // "Bad expression!".
        String[][] bad = {{"5÷0", "Infinity!"}, {"0÷0", "Math Error!"}, {"5+(3", "Syntax Error!"}, {"-5", "Bad expression!"}};
        for (String[] expression : bad) {
            // "C" clears what the previous expression left before the next one is typed.
            press(calculator, "C" + expression[0]);
            assertEquals(expression[0], "", amount.getText().toString());
            press(calculator, "=");
            assertEquals(expression[0], expression[1], answer.getText().toString());
            assertEquals(Color.RED, answer.getCurrentTextColor());
        }
    }

    @Test
    public void dateTimeListInsertsAtTheCursorAndPickersSetTheirFields() {
        storeBook("bal11", "0.00", "log11");
        BalanceViewActivity ledger = openLedger("bal11", "log11", "Kim", "", settings());
        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog toGet = ShadowDialog.getLatestDialog();
        EditText description = toGet.findViewById(R.id.balance_to_get_actv);
        description.setText("Paid on ");
        // The cursor at 5 sits just after "Paid ", which is where the date is inserted.
        description.setSelection(5);

        toGet.findViewById(R.id.balance_to_get_tv_calendar_today).performClick();
        // The positive button of the calendar-today prompt opens a date picker; the neutral
        // button, used later, opens a time picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        DatePickerDialog datePicker = latestDatePicker(ledger);
        // DatePicker months count from zero, so 2026, 2, 5 is 5 March 2026.
        datePicker.getDatePicker().updateDate(2026, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Insert Date Time", shadowOf(formats).getTitle().toString());
        // Format item 4 inserts "05 March 2026 " at the cursor, with its trailing space, which
        // gives "Paid 05 March 2026 on ".
        shadowOf(formats).clickOnItem(4);
        assertEquals("Paid 05 March 2026 on ", description.getText().toString());

        description.setSelection(description.length());
        toGet.findViewById(R.id.balance_to_get_tv_calendar_today).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        Dialog timePicker = ShadowDialog.getLatestDialog();
        setTime(timePicker, 14, 30);
        // Format item 7 inserts "14:30 " at the end, where the cursor was moved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        assertEquals("Paid 05 March 2026 on 14:30 ", description.getText().toString());

        EditText date = toGet.findViewById(R.id.balance_to_get_tiet_modified_date);
        date.performClick();
        settle();
        datePicker = latestDatePicker(ledger);
        datePicker.getDatePicker().updateDate(2026, 1, 28);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The date field's own picker writes the "d MMMM yyyy" form with no padding, unlike the
        // inserted format.
        assertEquals("28 February 2026", date.getText().toString());
        EditText time = toGet.findViewById(R.id.balance_to_get_tiet_modified_time);
        time.performClick();
        setTime(ShadowDialog.getLatestDialog(), 14, 30);
        // The time picker sets only hours and minutes, so the seconds come from elsewhere and only
        // the prefix is checked.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("14:30:"));

        ((EditText) toGet.findViewById(R.id.balance_to_get_amount_edittext)).setText("3");
        toGet.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();
        // The saved row joins the picked date and time fields with a space.
        assertEquals("28 February 2026 " + time.getText(), ledger.displayRows.get(0).get("date"));
    }

    /** Presses the calculator's keys; "C" is All Clear. */
    private static void press(Dialog calculator, String keys) {
        // Each key's position in names selects the button id at the same index in ids, so the two
        // must stay in the same order. A character missing from names gives −1 and an index error.
        String names = "0123456789.+-x÷%()=C";
        // Twenty ids, one for each of the twenty characters in names; "÷" is one char.
        int[] ids = {R.id.calculator_dialog_0, R.id.calculator_dialog_1, R.id.calculator_dialog_2, R.id.calculator_dialog_3,
                R.id.calculator_dialog_4, R.id.calculator_dialog_5, R.id.calculator_dialog_6, R.id.calculator_dialog_7,
                R.id.calculator_dialog_8, R.id.calculator_dialog_9, R.id.calculator_dialog_point, R.id.calculator_dialog_add,
                R.id.calculator_dialog_subtract, R.id.calculator_dialog_multiply, R.id.calculator_dialog_divide,
                R.id.calculator_dialog_percentage, R.id.calculator_dialog_bracket_open, R.id.calculator_dialog_bracket_close,
                R.id.calculator_dialog_equals, R.id.calculator_dialog_all_clear};
        for (char key : keys.toCharArray()) {
            calculator.findViewById(ids[names.indexOf(key)]).performClick();
        }
    }

    private static DatePickerDialog latestDatePicker(BalanceViewActivity ledger) {
        // The date picker is shown as a dialog fragment with the tag "datePicker", found through
        // the framework fragment manager.
        return (DatePickerDialog) ((DialogFragment) ledger.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
    }

    private static void setTime(Dialog timePicker, int hour, int minute) {
        TimePicker picker = timePicker.findViewById(R.id.time_picker_dialog_tp);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Setting the picker alone changes nothing; the dialog's Set button applies the time to
        // its field.
        timePicker.findViewById(R.id.time_picker_dialog_tv_set).performClick();
    }

    /** Taps (or long-taps) a row and picks Edit (0) or Delete (1); the list ignores taps within a second of the last. */
    private static void tapRow(ListView list, int position, boolean longTap, int action) {
        try {
            // Waits 1.1 s to get past the list's one-second guard. Interrupts are passed on
            // instead of being swallowed.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle();
        if (longTap) {
            // Calls the long-click listener directly, with a null view and id 0, because
            // Robolectric has no long-press helper.
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        } else {
            list.performItemClick(null, position, 0);
        }
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Both kinds of tap must open the same action list; its title is checked before picking
        // Edit (0) or Delete (1).
        assertEquals("Modify Transaction (Limited)", shadowOf(actions).getTitle().toString());
        shadowOf(actions).clickOnItem(action);
    }

    private static void assertFilter(BalanceViewActivity ledger, String filter, String debits, String credits, String... serials) {
        ((EditText) ledger.findViewById(R.id.balanceview_actv_filter)).setText(filter);
        settle();
        String[] shown = new String[ledger.displayRows.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ledger.displayRows.get(i).get("serial");
        }
        // The filter text doubles as the failure message. An empty serials list asserts that no
        // rows are shown.
        assertArrayEquals(filter, serials, shown);
        // The totals label shows the filter text in place of "Total".
        assertEquals(filter, text(ledger, R.id.balanceview_filter_totals_tv_filter));
        assertEquals(filter, debits, text(ledger, R.id.balanceview_filter_totals_tv_debits));
        assertEquals(filter, credits, text(ledger, R.id.balanceview_filter_totals_tv_credits));
    }

    private static void assertRow(HashMap<String, String> row, String date, String description, String debits,
                                  String credits, String balance, String serial) {
        assertEquals(date, row.get("date"));
        assertEquals(description, row.get("description"));
        assertEquals(debits, row.get("debits"));
        assertEquals(credits, row.get("credits"));
        assertEquals(balance, row.get("balance"));
        assertEquals(serial, row.get("serial"));
    }

    static String text(BalanceViewActivity ledger, int id) {
        return ((TextView) ledger.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static android.content.SharedPreferences prefs(String key) {
        // The activity stores each value in a preferences file named "BvSp_" plus the key, under
        // that same key.
        return context().getSharedPreferences("BvSp_" + key, Context.MODE_PRIVATE);
    }

    /** Runs the save service the ledger asked for, as the system would. */
    static void runSaveService(BalanceViewActivity ledger) {
        // Pops the next intent the activity passed to startService. The service is then created
        // and started with flags 0 and start id 1.
        Intent started = shadowOf(ledger).getNextStartedService();
        Robolectric.buildService(SaveLogsService.class, started).create().startCommand(0, 1);
        settle();
    }
}
