package com.gallenex.ledgerbooks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;


public class BalanceViewActivity extends Activity {
    static String TAG = "Bva";
    String accountName = null;
    String bookId = null;
    String accountName2 = null;
    String accountCode = null;
    String bookData = "";
    String[] filterTerms = new String[0], autoCompleteWords = null;
    List<String> accountNames, globalAutoCompletions = null;
    double amount,balance2 = 0;
    List<String> logEntries;
    AutoCompleteTextView autoCompleteView = null;
    List<HashMap<String,String>> displayRows;
    String filterText = ""; // for the use of export to other formats..;
    String extraText = "";

    void sendSmsCreditNotification(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        // The -1 limit keeps trailing empty fields. This keeps the fixed positions used below (1,
        // 16, 17, 19) valid even when the last settings are blank. Index 16 holds the SMS rule, 17
        // the recipient, 19 whether to append the balance, and 1 an optional prefix placed before
        // the amounts.
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[16].equals("Don't SMS")) {
            if(tmp[16].equals("Any Transaction") || tmp[16].equals("Credit Transaction")) {
                // Amounts are rounded half-up to two places, so 10.5 prints as "10.50". The note
                // gets a closing period unless it is empty or already ends in "." or a space, so
                // "Paid rent" becomes "Paid rent.". An empty note is shown as "Not mentioned.". An
                // empty account code drops the parenthesised part.
                String body = "The a/c '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is credited with " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getLongDateTimeNow() + "." + (tmp[19].equals("Yes")? (" Cur Bal: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendSmsInBackground(tmp[17], body);
            }
        }
    }

    String buildSpreadsheetText() {
        int n = logEntries.size();
        String sheetText = "DateTime,Description,Debits,Credits,Balance\n";
        // With no entries, a placeholder row is returned under the header, so the sheet is never
        // just a header line.
        if(n == 0) {
            sheetText += "SORRY!, NO, TRANSACTIONS, EXIST, IN THIS BOOK\n";
            return sheetText;
        }

        // Entries are written from the last index down to 0. The closing balance is read from
        // entry 0's fifth field, so entry 0 must hold the final running balance.
        for(int i = (logEntries.size() - 1); i >= 0; i--) {
             String[] logSplit = logEntries.get(i).split("<0si#>");
            // The description is passed through the CSV field helper because it is free text. The
            // date and the amount columns are written as they are.
            sheetText += (logSplit[0] + "," + AppUtils.toCsvField(logSplit[1]) + "," + logSplit[2] + "," + logSplit[3] + "," + logSplit[4] + "\n");
        }
        sheetText += "\n";
        String[] totals = toStringArray(logEntries);
        String debits = totals[0], credits = totals[1];
        sheetText+= (",Totals," + debits  + "," + credits + "," + (logEntries.size() > 0? ("" + logEntries.get(0).split("<0si#>")[4]) : "0.00") + "\n");
        return sheetText;
    }

    void sendSmsDebitNotification(double amount, double balance, String note) {
        Log.e(TAG, "senSmsNotificationWhenTransactionDedit()");
        // Same book-data layout as in the credit case. This path reacts to "Any Transaction" or
        // "Debit Transaction" in field 16.
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[16].equals("Don't SMS")) {
            if(tmp[16].equals("Any Transaction") || tmp[16].equals("Debit Transaction")) {
                String body = "The a/c '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is debited with " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getLongDateTimeNow() + "." + (tmp[19].equals("Yes")? (" Cur Bal: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : "."))) ;
                sendSmsInBackground(tmp[17], body);
            }
        }
    }

    public void shareStatementButtonClicked(View view) {
        showShareOptions();

    }


    String buildStatementText() {
        int n = filterTerms.length;
        String sheetText = "DateTime  |  Description  |  Debits  |  Credits  |  Balance\n\n";
        // With no filter words, every entry is listed. Otherwise only the currently displayed rows
        // are listed.
        if(n == 0) {
            for(int i = (logEntries.size() - 1); i >= 0; i--) {
                String[] logSplit = logEntries.get(i).split("<0si#>");
                sheetText += (logSplit[0] + "  |  " + logSplit[1] + "  |  " + logSplit[2] + "  |  " + logSplit[3] + "  |  " + logSplit[4] + "\n");
            }
            sheetText += "\n";
            String[] totals = getDisplayItems();
            String debits = totals[0], credits = totals[1];
            sheetText += ("  Totals:\n    Debits:  " + debits  + "\n    Credits: " + credits + "\n    Balance: " + (logEntries.size() > 0? ("" + logEntries.get(0).split("<0si#>")[4]) : "0.00") + "\n");
        }else {
            for(int i = (displayRows.size() - 1); i >= 0; i--) {
                HashMap<String, String> logEntry = displayRows.get(i);
                sheetText = sheetText + logEntry.get("date") + "  |  ";
                sheetText = sheetText + logEntry.get("description") + "  |  ";
                sheetText = sheetText + logEntry.get("debits") + "  |  ";
                sheetText = sheetText + logEntry.get("credits") + "  |  ";
                sheetText = sheetText + logEntry.get("balance") + "\n\n";
            }

            sheetText += "\n";
            String[] totals = getDisplayItems();
            String debits = totals[0], credits = totals[1];
            // A balance for a filtered view is shown only when the filter kept every row. A
            // partial subset has no meaningful running balance, so "NA" is printed, and an empty
            // result prints "0.00".
            sheetText += ("  Totals for '" + filterText + "':\n    Debits: " + debits  + "\n    Credits: " + credits + "\n    Balance: " + (displayRows.size() > 0? (displayRows.size() == logEntries.size()? displayRows.get(0).get("balance") : "NA") : "0.00") + "\n");
        }
        return sheetText;

    }

    /**
     * Sending runs on a new thread so the caller on the UI thread is not held up by the send.
     */
    void sendSmsInBackground(String phoneNumber, final String message) {
        final String _phoneNumber = phoneNumber;
        new Thread(() -> sendSms3(_phoneNumber, message)).start();
    }
    String getPhoneNumber() {
        String data[] = bookData.split("<1cs#>", -1);
        return data[23];
    }

    void sendSms2(String phoneNumber, String message){
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", phoneNumber);
        smsIntent.putExtra("sms_body", message);
        startActivity(smsIntent);
    }

    void hideAddToAutoCompletionButton(){
        Button button = (Button) findViewById(R.id.balanceview_button_add_to_actv);
        button.setVisibility(View.GONE);
    }

    void sendWhatsAppMessage2(String phoneNumber, String message) {
        Log.e(TAG, "sendWhatsAppMessage()");
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // The message is URL-encoded as UTF-8 so spaces, quotes and "&" in the text cannot
            // break the query string.
            String url = "https://api.whatsapp.com/send?phone="+ phoneNumber +"&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // The package is pinned to WhatsApp. If no activity resolves, a toast is shown instead
            // of starting the intent, which would otherwise throw.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            } else {
                Log.e("WhatsApp", "WhatsApp not found..! Error #5135");
                BalanceViewActivity.showToast("This Book uses missing features! Error #5135 - Ledger Books Automation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void viewAsSpreadsheetButtonClicked(View view) {
        Log.e("LBooks", "viewAsSpreadsheetButtonClicked()..");
        viewAsSpreadsheet2();
    }

    void notifyWhatsAppCreditDeleted(double curBalance) {
        Log.e(TAG, "sendWhatsAppNotificationWhenDeleteTransactionCredit()");
        // WhatsApp notices use field 22 for the rule and field 23 for the number. Deletion notices
        // use field 8 to decide whether the balance is appended.
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Credit Transaction")) {
                String body = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " has been deleted on " + getShortDateTimeNow() + "." + (tmp[8].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(curBalance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "");
                sendWhatsAppMessage2(tmp[23], body);
            }
        }
    }


    /**
     * The force flags persist the word to the global list, the per-account list, or both. The
     * dropdown vocabulary is then rebuilt from the two lists together and sorted alphabetically.
     */
    void updateAutoCompletions(String word, AutoCompleteTextView autoCompleteTextView, boolean isForceAddedGlobal, boolean isForceToAccount) {
        if (isForceAddedGlobal) {
            globalAutoCompletions.add(word);
            saveGlobalAutoCompletions();
        }
        if (isForceToAccount) {
            accountNames.add(word);
            saveAutoCompleteItems();
        }
        List<String> tmp = new ArrayList<>();
        tmp.addAll(globalAutoCompletions);
        tmp.addAll(accountNames);
        autoCompleteWords = tmp.toArray(new String[0]); // combine both.
        Arrays.sort(autoCompleteWords);
        setupAutoCompleteView((MultiAutoCompleteTextView) autoCompleteTextView);
    }


    void notifyWhatsAppDebitDeleted(double curBalance) {
        Log.e(TAG, "sendWhatsAppNotificationWhenDeleteTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Debit Transaction")) {
                String body = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " has been deleted on " + getShortDateTimeNow() + "." + (tmp[8].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(curBalance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "");
                sendWhatsAppMessage2(tmp[23], body);
            }
        }
    }

    /**
     * Blank or all-space input is ignored. A word is also treated as a duplicate if it matches an
     * existing entry exactly, ignoring case, ignoring spaces, or ignoring both. For example, "Rent
     * Paid" is rejected when "rentpaid" exists.
     */
    void addAutoCompletion(String word, AutoCompleteTextView autoCompleteTextView, boolean writeCompulsorily) {
        // ensure auto completion not exists, otherwise prompt
        if (word.replaceAll(" ", "").equals(""))
            return;
        for (String existingDescription : autoCompleteWords) {
            if (existingDescription.equals(word))
                return;
            if (existingDescription.toLowerCase().equals(word.toLowerCase()))
                return;
            if (existingDescription.replaceAll(" ", "").equals(word.replaceAll(" ", "")))
                return;
            if (existingDescription.toLowerCase().replaceAll(" ", "").equals(word.toLowerCase().replaceAll(" ", "")))
                return;
        }

        // The add dialog appears only when prompting is enabled or when the caller forces it, as
        // the add button does.
        if (shouldPromptAutoCompletion() || writeCompulsorily) {
            showAddSuggestionDialog(word, autoCompleteTextView);
        }
    }

    void setupAddButton() {
        Button add = (Button) findViewById(R.id.balanceview_button_add_to_actv);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String w = autoCompleteView.getText().toString();
                addAutoCompletion(w, autoCompleteView, true);
            }
        });
        // text sizes for 'Add to Auto Completion'
        String hin = "Add this to\nAuto Completion";
        SpannableStringBuilder sb = new SpannableStringBuilder(hin);
        // Offsets 0 to 11 cover "Add this to", and 11 to 27 cover the newline plus "Auto
        // Completion". If the label text changes, these offsets must change with it.
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(9)),0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(9)),11, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        add.setText(sb);
    }

    void notifyWhatsAppCreditModified(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        // Modification notices take their balance switch from field 25, not from the field the SMS
        // path uses.
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Credit Transaction")) {
                String body = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is modified to " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendWhatsAppMessage2(tmp[23], body);
            }
        }
    }

    void notifyWhatsAppDebitModified(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Debit Transaction")) {
                String body = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is modified to " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendWhatsAppMessage2(tmp[23], body);
            }
        }
    }

    void setupFilterField() {
        autoCompleteView = (MultiAutoCompleteTextView) findViewById(R.id.balanceview_actv_filter);
        autoCompleteView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An all-space filter clears the word list without touching filterText. In that
                // case the statement export takes the unfiltered branch and never reads the stale
                // filterText.
                if(s.toString().replaceAll(" ","").equals("")){
                    filterTerms = new String[0];
                } else {
                    filterText =  	s.toString();
                    // Splitting on one space means consecutive spaces produce empty terms.
                    filterTerms = filterText.split(" ");
                }
                refreshList();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        autoCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteView.showDropDown();
            }
        });
        // Focus goes to the filter on setup so typing filters straight away.
        autoCompleteView.requestFocus();



        // coloring filter hint message
        String hint = "Type here to filter. Eg:- date month year time: keywords #number\n'@credits' or '@debits' lists all credits or debits";
        SpannableStringBuilder sb = new SpannableStringBuilder(hint);
        // All span offsets index into the literal hint above. The first line runs through offset
        // 64 and the second line through 116. The blue bold ranges mark fixed substrings of the
        // first line, so any edit to the wording has to move these numbers too.
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(10)),0, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(8)),64, 116, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new ForegroundColorSpan(Color.BLUE),42, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new ForegroundColorSpan(Color.BLUE),57, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new StyleSpan(Typeface.BOLD),42, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new StyleSpan(Typeface.BOLD),57, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        autoCompleteView.setHint(sb);
    }
    public static class EditTextDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Calendar calendar;
        public EditText targetField;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            if(calendar == null) {
                calendar = Calendar.getInstance();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
            // The month from Calendar is zero-based, and DatePickerDialog expects the same. No
            // adjustment is needed here.
            datePicker.setTitle(MainActivity.buildTwoSizeText("Date", "(Change the date).", true, 18, 12 ));
            datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Replacing the positive button removes the dialog's default handling.
                    // Forwarding the click to the dialog itself is what still makes onDateSet run.
                    datePicker.onClick(dialog, whichButton);
                }
            });
            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // This reuses the caller's Calendar when one was set, so the time-of-day fields are
            // kept while only the date changes. The result is then passed on to pick a time.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            BalanceViewActivity.showDateTimePicker(targetField, calendar);
        }
    }

    public static class EditableDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Calendar calendar;
        public Editable targetEditable;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            if(calendar == null) {
                calendar = Calendar.getInstance();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
            datePicker.setTitle(MainActivity.buildTwoSizeText("Date", "(Set/Clear the date).", true, 18, 12 ));
            // "Clear" empties the target without calling onDateSet. It is null-guarded because the
            // editable may not have been assigned.
            datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(targetEditable !=null) targetEditable.clear();
                    Log.e(TAG, "Clear Editor...");
                }
            });
            datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    datePicker.onClick(dialog, whichButton);
                }
            });
            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            targetEditable.clear();
            // The month stays zero-based here because monthFullName receives it exactly as the
            // picker reports it.
            targetEditable.append(day + " " + MainActivity.monthFullName(month) + " " + year);
        }
    }

    /**
     * Paging trigger for a list view. onLoadMore fires once the last item comes within `threshold`
     * rows of the visible window. It does not fire again until the adapter's item count grows past
     * the count recorded at the previous load.
     */
    abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        private int threshold = 10; // this number indicates how many items after the present items
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener(int threshold) {
            this.threshold = threshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A smaller total means the list was replaced, for example by a new filter. Resetting
            // previousTotal stops the next growth check from comparing against the old, larger
            // count. An emptied list also re-arms `loading`, so the first fill is counted as a
            // completed load.
            if (totalItemCount < previousTotal) {
                this.previousTotal = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // This counts a finished load only once the total has actually grown. Until then,
            // `loading` stays true, and repeated scroll events cannot request the same page twice.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }

            // Example: 100 items, 10 visible, first visible at 85, threshold 10. Then 100 - 10 =
            // 90 <= 95, so page currentPage + 1 is requested.
            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + threshold)) {
                onLoadMore(currentPage + 1, totalItemCount);
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public abstract void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * This tokenizer splits the filter text on single spaces, so each word typed gets its own
     * completion dropdown.
     */
    class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        /**
         * It walks back to the character just after the previous space. It then skips any spaces
         * up to the cursor, so a run of spaces never becomes the start of a token.
         */
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }

            // Avoid selecting the very first space when the first term is empty.

            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Trailing spaces are trimmed from the count first. If the text is not already
         * space-terminated, one space is appended so the next word starts a new token. For Spanned
         * input, the spans are copied onto the new string so styling picked in the dropdown
         * survives.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i>0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text,
                            0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }
}
