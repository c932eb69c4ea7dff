package com.gallenex.ledgerbooks;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.ads.InterstitialAd;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.common.base.Charsets;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class BalanceViewActivity extends Activity {

    static String TAG = "Bva";
    public static BalanceViewActivity instance = null;

    private InterstitialAd interstitialAd;
    
    List<HashMap<String, String>> displayRows;
    List<String>                  logEntries;
    List<String>                  logIds;

    private static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    String[] autoCompleteWords = null;
    List<String> accountNames = null;
    List<String> globalAutoCompletions = null;

    String bookId = null;
    String bookData = "";
    String accountName = null;

    TextView balanceTextView;
    TextView balanceLabel2;

    // Toast to show any status related info..
    private static Toast toast = null;
    private static Toast delayedToast = null;

    String[] transactionOptions = {"Edit This Transaction", "Delete This Transaction"};
    boolean actionInProgress = false;
    Runnable pendingPermissionAction = null;
    public String spreadsheetFolder = "LedgerBooks/Spreadsheets";
    String pendingMessage = "";

    void showContactOptions() {
        CharSequence optionCall =
                buildSizeColorText("Make A Phone Call", colorText("Call to: " + getMobileNumber(), -12026584), true, 18, 14);

        CharSequence optionSms =
                buildSizeColorText("Send An SMS", colorText("SMS to: " + getMobileNumber(), -12026584), true, 18, 14);

        CharSequence optionEmail =
                buildSizeColorText("Send An Email", colorText("Email to: " + getEmailAddress(), -12026584), true, 18, 14);

        CharSequence optionWhatsApp =
                buildSizeColorText("Send A WhatsApp Message", colorText("WhatsApp to: " + getWhatsAppNumber(), -12026584), true, 18, 14);

        List<CharSequence> contactOptions = new ArrayList<>();

        // Options are added only when their matching contact fields exist. The click handler
        // matches on the label text, so the labels here and there must stay identical.
        if(hasOptionalField()) {
            contactOptions.add(optionCall);
            contactOptions.add(optionSms);
        }
        if(hasRecipientDetails()) {
            contactOptions.add(optionEmail);
        }
        if(isWhatsAppInstalled() && hasExtraField()) {
            contactOptions.add(optionWhatsApp);
        }

        int size = contactOptions.size();

        final CharSequence[] items = new CharSequence[size];
        contactOptions.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MainActivity.buildMainTitle_2("Contact The Person", "Please select any of the following contact options..",
                true, 18, 12));
        builder.setPositiveButton("Cancel", null);

        // With no options, a help message is shown in place of an empty list, and Cancel remains
        // the only button.
        if(size != 0) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    String option = items[item].toString();
                    if(option.contains("Make A Phone Call")) {
                        dialPhone();
                    } else
                    if(option.contains("Send An SMS")) {
                        sendSmsMessage();
                    } else
                    if(option.contains("Send An Email")) {
                        emailReport();
                    } else
                    if(option.contains("Send A WhatsApp Message")) {
                        sendWhatsAppMessage4();
                    }
                }
            });
        } else {
            builder.setMessage(buildSizeColorText(
                    colorText("No contact details provided\n", -5304780),
                    colorText("To set contact details please go back to the main page --> Long-tap on this book --> 'Edit Book Details' --> 'Automation' --> add required contact details --> Save",
                            -16302979),
                    true, 18, 14));
        }

        builder.show();
    }

    void sendSmsMessage() {
        if(bookData.equals("")){
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        // The -1 limit keeps trailing empty fields, so split[17] and split[18] still exist when
        // the last fields of the book record are blank. Without it, a record ending in empty
        // fields would throw ArrayIndexOutOfBoundsException here.
        String[] split = bookData.split("<1cs#>", -1);

        String phone = split[17];
        String message = split[18];

        if(phone.equals("")){
            showToast("No mobile number provided. Add mobile number and try again.");
            return;
        }

        showToast("Please wait..");

        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
        smsIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(smsIntent);
    }

    void dispatchFourthGroup(double DDG, double previousDDG, String s3) {
        sendDebitModifiedEmail(DDG, previousDDG, s3);
        sendSmsNotificationWhenEditDebit(DDG, previousDDG, s3);
        notifyWhatsAppTransactionModifiedDebit(DDG, previousDDG, s3);
    }
    
    /**
     * An empty filterTerms means no filter is applied, so totals come from every log entry.
     * Otherwise they come only from the rows currently displayed.
     */
    void refreshTotals() {
        if(filterTerms.length == 0) {
            startTotalsUpdate();
        } else {
            startFilteredTotalsUpdate();
        }
    }

    void dispatchSecondGroup(double UNGG, double previousUNGG, String s2) {
        sendCreditModifiedEmail(UNGG, previousUNGG, s2);
        sendSmsNotificationWhenEditCredit(UNGG, previousUNGG, s2);
        notifyWhatsAppTransactionModifiedCredit(UNGG, previousUNGG, s2);
    }

    void sendWhatsAppMessage4() {
        if(bookData.equals("")){
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        // The -1 limit keeps trailing empty fields so indexes 23 and 24 stay valid even when the
        // WhatsApp message field is blank.
        String[] split = bookData.split("<1cs#>", -1);

        String whatsAppNumber = split[23];
        String whatsAppMessage = split[24];

        if(whatsAppNumber.equals("")){
            showToast("No WhatsApp number provided.");
            return;
        }

        showToast("Please wait..");

        sendWhatsAppMessage3(whatsAppNumber, whatsAppMessage);
    }

    void dispatchFirstGroup(double cledUNGG, double previousCledUNGG, String data) {
        sendCreditDeletedEmail(cledUNGG, previousCledUNGG, data);
        sendSmsNotificationWhenDeleteCredit(cledUNGG, previousCledUNGG, data);
        notifyWhatsAppTransactionDeletedCredit(cledUNGG, previousCledUNGG, data);
    }

    void dispatchThirdGroup(double ningg, double previousNingg, String s1) {
        sendCreditAddedEmail(ningg, previousNingg, s1);
        sendSmsCreditNotification(ningg, previousNingg, s1);
        sendCreditNotification(ningg, previousNingg, s1);
    }

    /**
     * This listener requests pages as the user nears the list end. onLoadMore receives the next
     * page number and the current item count.
     */
    abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * The threshold is the number of items left below the viewport that triggers the next
         * load. The constructor overwrites the default of 10.
         */
        private int threshold = 10;
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener(int pageIte) {
            threshold = pageIte;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // When the list shrinks (for example a reload or new filter), the baseline is reset.
            // At zero items, loading is set again so the next fill is counted as a page.
            if (totalItemCount < previousTotal) {
                this.previousTotal = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // A grown item count means the requested page has arrived, so loading ends and the
            // page counter advances.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;

                previousTotal = totalItemCount;
                currentPage++;
            }

            // Loading starts once the last visible item is within threshold items of the end. For
            // example, with total 50, visible 10 and threshold 10, this fires when
            // firstVisibleItem reaches 30. Setting loading blocks repeat requests until the count
            // grows.
            if (!loading && ( (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold) ) ) {

                onLoadMore(currentPage + 1, totalItemCount);
                loading = true;
            }
        }

        public abstract void onLoadMore(int page, int totalItemsCount);
    }

    EndlessScrollListener scrollListener = null;

    void setupAutoCompleteView(final MultiAutoCompleteTextView view) {

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,autoCompleteWords);
        view.setAdapter(adapter);
        view.setTokenizer(new SpaceTokenizer());

        // For any other view, the shared autoCompleteView is reset too, so both use the same word
        // list. autoCompleteView must be non-null and a MultiAutoCompleteTextView at this point.
        if(!view.equals(autoCompleteView)) {
            setupAutoCompleteAdapter();
        }
    }

    void showDeleteAutoCompletionsDialog() {
        showToast("Please wait..");

        new Thread(() -> {
            SharedPreferences sp = getSharedPreferences("BvSp_", MODE_PRIVATE);
            String actvString = sp.getString(bookId + "_actv", "");

            // All items should be sorted..
            final String[] allItems = actvString.split("<0actv#>");
            Arrays.sort(allItems);
            final boolean[] checkedItems = new boolean[allItems.length];

            final List<String> selected = new ArrayList<>();

            final List<String> other = new ArrayList<>(Arrays.asList(allItems));

            // Building and showing the dialog must happen on the UI thread. The preference read
            // stays on the worker thread.
            runOnUiThread(() -> {
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setCancelable(false);

                builder.setTitle(MainActivity.buildMainTitle_2("Delete Auto Completions", "(Delete 'book level' auto completions).",
                        true, 18, 12));
                if(actvString.length() == 0){
                    builder.setMessage("No 'Book Level' Auto Completions exist!");
                    builder.setNegativeButton("Exit", (dialog, which) -> { showInterstitial2(); });
                }
                else {
                    builder.setNegativeButton("Cancel", null);
                    builder.setMultiChoiceItems(allItems, checkedItems, new DeleteSelectionListener(this, checkedItems, selected, other));
                    builder.setPositiveButton("Delete", new DeleteSelectedListener(this, selected, other));
                    builder.setNeutralButton("Delete All", new DeleteAllListener(this));
                }

                builder.show();
            });

        }).start();
    }

    String[] filterTerms = new String[0];

    boolean hasPendingSave = false; boolean autoSave = true; Dialog dialog = null;
    
    /**
     * The preference is read only on the first call and cached in autoSave. Later changes to the
     * preference are not seen until hasPendingSave is reset.
     */
    boolean isPromptDialogEnabled(){
        if(!hasPendingSave){
            hasPendingSave = true;
            autoSave = getSharedPreferences("sp_promt_actv_dialog", MODE_PRIVATE).getBoolean("cb_sp_promt_actv_dialog", true);
            return autoSave;
        }
        else{
            return autoSave;
        }
    }

    // Shows the permission dialog when storage permissions are missing; returns true if it was shown.
    boolean requestPermissionsIfNeeded(Runnable runnable) {
        // The runnable is stored before any check, so it stays pending even when permission is
        // already granted and this returns false.
        pendingPermissionAction = runnable;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean dialogShown = false;
        // Runtime permissions exist only from API 23. Below that, this always returns false and
        // the caller proceeds directly.
        if (sdkInt >= 23) {
            if (hasStoragePermission()) {
                return false;
            }
            final Dialog permissionDialog = new Dialog(this, R.style.Custom_Dialog);
            permissionDialog.setContentView(R.layout.permission_warning_marshmallo);
            dialogShown = true;
            permissionDialog.setCancelable(true);
            ((TextView) permissionDialog.getWindow().findViewById(R.id.permission_dialog_tv_grantnow))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 3420 is the request code that the permission result handler must match.
                    // Requests go through the static instance, so it must be set to this activity.
                    ActivityCompat.requestPermissions(instance,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE"},
                            3420);
                    permissionDialog.dismiss();
                }
            });
            permissionDialog.show();
        }
        return dialogShown;
    }

    AutoCompleteTextView autoCompleteView = null;

    ////// Dynamic auto completions...
    void setupAutoCompleteAdapter(){
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, autoCompleteWords);
        // The cast below assumes autoCompleteView is a MultiAutoCompleteTextView; otherwise it
        // throws ClassCastException.
        autoCompleteView.setAdapter(adapter);
        // In multi auto completion..
        ((MultiAutoCompleteTextView) autoCompleteView).setTokenizer(new SpaceTokenizer());
    }

    void saveGlobalAutoCompletions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String w = "";
                // The string is rebuilt from the whole list with a trailing separator after every
                // item, so readers that split on "<0actv#>" skip the empty tail. The list must not
                // be changed while this thread iterates it.
                for(String s : globalAutoCompletions)
                    w += (s + "<0actv#>");
                SharedPreferences sp = getSharedPreferences("BvSp_", MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putString("actv_global", w);
                spe.apply();
            }
        }).start();
    }
    
    /**
     * Start to update filtered totals.
     */
    void startFilteredTotalsUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateFilteredTotals();
            }
        }).start();
    }
    
    /**
     * Start to update totals.
     */
    void startTotalsUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateTotals();
            }
        }).start();
    }

    /**
     * Update filtered values when a filter has applied..
     */
    void updateFilteredTotals() {
        BigDecimal filteredBigDeciDebits = new BigDecimal(0);
        BigDecimal filteredBigDeciCredits = new BigDecimal(0);

        for (int i = 0; i < displayRows.size(); i++) {
            HashMap<String, String> hashMap = displayRows.get(i);
            String stringDebits = hashMap.get("debits");
            String stringCredits = hashMap.get("credits");
            // Prefixing "0" lets an empty or missing cell parse as zero, since new BigDecimal("")
            // throws but "0" does not. "012.50" still parses as 12.50.
            BigDecimal bigDeciDebits = new BigDecimal("0" + stringDebits);
            BigDecimal bigDeciCredits = new BigDecimal("0" + stringCredits);
            filteredBigDeciDebits = filteredBigDeciDebits.add(bigDeciDebits);
            filteredBigDeciCredits = filteredBigDeciCredits.add(bigDeciCredits);
        }

        final BigDecimal _BigDeciTotalDebits = new BigDecimal(filteredBigDeciDebits.toString());
        final BigDecimal _BigDeciTotalCredits = new BigDecimal(filteredBigDeciCredits.toString());

        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                public void run() {
                    TextView filterTotals   = (TextView) findViewById(R.id.balanceview_filter_totals_tv_filter);
                    TextView debitsTotals   = (TextView) findViewById(R.id.balanceview_filter_totals_tv_debits);
                    TextView creditsTotals  = (TextView) findViewById(R.id.balanceview_filter_totals_tv_credits);

                    // This turns "[a, b]" into "a b". The "[" is dropped by substring(1) and "]"
                    // by replace; then spaces are removed and commas become spaces. Spaces inside
                    // a term are lost too.
                    String filteredAccounts = Arrays.toString(filterTerms).substring(1).replace("]", "").replaceAll(" ", "").replaceAll(",", " ");
                    
                    filterTotals.setText(filteredAccounts);

                    // ROUND_HALF_UP to two places is used only for display; the sums themselves
                    // stay at full precision. For example, 10.005 shows as 10.01.
                    debitsTotals.setText(_BigDeciTotalDebits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    creditsTotals.setText(_BigDeciTotalCredits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
            });
        }
    }
    
    void updateTotals() {
        BigDecimal bigDeciTotalDebits = new BigDecimal(0);
        BigDecimal bigDeciTotalCredits = new BigDecimal(0);

        for (int i = 0; i < logEntries.size(); i++) {
            String singleItem = logEntries.get(i);
            // The -1 limit keeps trailing empty fields, so an entry whose credit field is blank
            // still has index 3.
            String[] splitItem = singleItem.split("<0si#>", -1);

            String stringDebits = splitItem[2];
            String stringCredits = splitItem[3];
            // The "0" prefix turns an empty debit or credit field into zero instead of a
            // NumberFormatException. Each entry must split into at least four "<0si#>" fields, or
            // index 3 throws.
            BigDecimal bigDeciDebits = new BigDecimal("0" + stringDebits);
            BigDecimal bigDeciCredits = new BigDecimal("0" + stringCredits);
            bigDeciTotalDebits = bigDeciTotalDebits.add(bigDeciDebits);
            bigDeciTotalCredits = bigDeciTotalCredits.add(bigDeciCredits);
        }

        final BigDecimal _BigDeciTotalDebits = new BigDecimal(bigDeciTotalDebits.toString());
        final BigDecimal _BigDeciTotalCredits = new BigDecimal(bigDeciTotalCredits.toString());

        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                public void run() {
                    TextView filterTotals   = (TextView) findViewById(R.id.balanceview_filter_totals_tv_filter);
                    TextView debitsTotals   = (TextView) findViewById(R.id.balanceview_filter_totals_tv_debits);
                    TextView creditsTotals  = (TextView) findViewById(R.id.balanceview_filter_totals_tv_credits);
                    
                    filterTotals.setText("Total");
                    
                    debitsTotals.setText(_BigDeciTotalDebits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    creditsTotals.setText(_BigDeciTotalCredits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
            });
        }
    }
    
    void showShareOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share Statement As")
                .setNeutralButton("Cancel", null)
                .setItems(new String[]{"Share as Text", "Share as CSV file (Spreadsheet)"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            showInterstitial2();
                            shareAsText();
                        }
                        else
                        if(which == 1){
                            showSaveAsDialog();
                        }
                    }
                }).show();
    }

    void showSmsSentNotification(){
        String msg1 = "An SMS notification has been sent";
        String msg2 = "Please check your SMS app for details.";
        showMessageNotification(msg1, msg2);
    }

    void showEmailSentNotification(){
        String msg1 = "An Email notification has been sent";
        String msg2 = "Please check your GMail Sent page for details.";
        showMessageNotification(msg1, msg2);
    }

    public void showMessageNotification(String msg1, String msg2){
        Log.e(TAG, "showNotificationForEmailSms()");
        // Email and SMS notices are posted only when MainActivity.autoBackupEnabled is set.
        if(!MainActivity.autoBackupEnabled) {
            return;
        }

        String message1 = "";
        String message1Details = "";

        String message2 = msg1;
        String message2Details = msg2;

        RemoteViews notificationView_ = null;
        RemoteViews view2 = null;

        notificationView_ = new RemoteViews(getPackageName(), R.layout.message_as_notification_big);

        notificationView_.setTextViewText(R.id.message_as_notification_big_tv_message1, message1);
        notificationView_.setTextViewText(R.id.message_as_notification_big_tv_message1_details, message1Details);
        notificationView_.setTextViewText(R.id.message_as_notification_big_tv_message2, message2);
        notificationView_.setTextViewText(R.id.message_as_notification_big_tv_message2_details, message2Details);

        view2 = new RemoteViews(getPackageName(), R.layout.message_as_notification);
        view2.setTextViewText(R.id.message_as_notification_tv_message1, message2);
        view2.setTextViewText(R.id.message_as_notification_tv_message1_details, message2Details);

        String txt = "";

        // The millisecond time is cast to int before dividing, so it truncates and may be
        // negative. The ID changes only every 3146893 ms, so notifications posted close together
        // reuse an ID and replace each other.
        int notification_number_id = (int) System.currentTimeMillis() / 3146893;

        // Time based request code for the pending intent.
        int request_code = (int) System.currentTimeMillis() / 1234567;

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notif = null;

        // From API 26 a notification must name a channel, so the channel is ensured before
        // building. Older versions fill the legacy Notification fields directly.
        if (Build.VERSION.SDK_INT >= 26) {
            ensureNotificationChannel();
            Intent notifIntent = new Intent(this,MainActivity.class);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code,
            // so an older notification's tap target is dropped.
            PendingIntent pi = PendingIntent.getActivity(
                    this, request_code, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder =
                    new Notification.Builder(getApplicationContext(), WatchDogService.emailChannelId);

            builder.setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_notification);

            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            builder.setCustomContentView(view2);

            builder.setAutoCancel(true);
            builder.setOngoing(false);

            notif = builder.build();
        } else {
            notif = new Notification();
            notif.icon = R.drawable.ic_notification;
            notif.tickerText = txt;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notif.visibility = Notification.VISIBILITY_PUBLIC;
            }
            
            notif.contentView = view2;
            notif.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent actionIntent = new Intent("com.gallenex.ledgerbooks.notification.email");
            notif.contentIntent = PendingIntent.getBroadcast(getApplicationContext(), request_code, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Common for all Platforms..
        mNM.notify(notification_number_id, notif);
    }

    void createAndSendEmailAsync(String msgText) {
        new Thread(() -> createAndSendBookEmail(msgText)).start();
    }

    void createAndSendBookEmail(String message_) {
        String logMessage = "executeCreateAndSendEmailOfABook()";
        Log.e(TAG, logMessage);

        // The -1 limit keeps trailing empty fields, so index 26 (the subject) resolves even when
        // it is empty. bookData is not checked for "" here, unlike the SMS and WhatsApp senders.
        String[] splitBookDetails = bookData.split("<1cs#>", -1);

        // Message that we're sending..
        String additionalInformation = "";
        additionalInformation = "" + message_;

        String sendThis = "";

        // Field 10 of the book record is tested with isYes; when it holds, the spreadsheet text is
        // built and later sent as a CSV attachment, otherwise the body goes out alone.
        if(isYes(splitBookDetails[10])) {
            sendThis = buildSpreadsheetText();
        }

        // Append the app link
        additionalInformation += "\n\n";
        additionalInformation += "Automatically emailed by 'Ledger Books' android app.\n" +
                "https://play.google.com/store/apps/details?id=com.gallenex.ledgerbooks\n";

        // Bundle needed parameters - To, CC, BCC, body, CSV data, subject
        String[] toSends = new String[6];
        toSends[0] = splitBookDetails[11];
        toSends[1] = splitBookDetails[12];
        toSends[2] = splitBookDetails[13];

        toSends[3] = additionalInformation;

        // SpreadSheet CSV data..
        toSends[4] = sendThis;

        // Subject..
        toSends[5] = splitBookDetails[26];

        sendGmailIfSignedIn(toSends);
    }

    String formatThreeDigits(int x){
        String s = "";
        // Pads to three digits: 7 becomes "007" and 42 becomes "042". Values of 100 and above are
        // unchanged, and negative numbers get "00" in front.
        if(x <= 9){
            if(x / 10 == 0){
                s += "00";
            }
            s += x;
        }
        else
        if(x <= 99){
            if(x / 10 == 0){
                s += "";
            }
            else{
                s += "0";
            }
            s += x;
        }
        else{
            s += x;
        }

        return s;
    }

    String padTwoDigits(int x) {
        String s = "";
        // Pads single digits to two characters: 5 becomes "05". Values of 10 and above are
        // unchanged.
        if(x/10 == 0){
            s += "0";
        }
        s += x;
        return s;
    }

    public MimeMessage createEmailMessage(String toAddress, String ccAddress,
                                        String bccAddress, String fromAddress, String subject, String bodyText, String spreadsheet) throws MessagingException {

        Properties props = new Properties();
        Session session = Session.g(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(fromAddress));
        email.setSubject(subject);

        if(!toAddress.equals("")) {
            // A comma-separated list goes through addRecipients, which parses the string. A single
            // address is wrapped in one InternetAddress.
            if(toAddress.split(",").length > 1)
                email.addRecipients(Message.RecipientType.TO, toAddress);
            else
                // Single recipient..
                email.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(toAddress));
        }

        if(!ccAddress.equals("")) {
            if(ccAddress.split(",").length > 1)
                email.addRecipients(Message.RecipientType.CC, ccAddress);
            else
                // Single recipient..
                email.addRecipient(Message.RecipientType.CC,
                    new InternetAddress(ccAddress));
        }

        if(!bccAddress.equals("")) {
            if(bccAddress.split(",").length > 1)
                email.addRecipients(Message.RecipientType.BCC, bccAddress);
            else
                // Single recipient..
                email.addRecipient(Message.RecipientType.BCC,
                    new InternetAddress(bccAddress));
        }

        // With no spreadsheet data the mail is plain UTF-8 text. Otherwise it becomes multipart
        // with the body text first and the CSV attachment second.
        if(spreadsheet.equals("")) {
            email.setText(bodyText, "UTF-8");
        }
        else {
            // Adding attachment..
            String fileName = "statement.csv";
            File csvFile = new File(getFilesDir(), fileName);

            csvFile.setWritable(true);
            csvFile.setLastModified(System.currentTimeMillis());

            Log.e("Path:", "" + csvFile.getAbsolutePath());

            try
            {
                // The file is overwritten (append false) at a fixed name, so concurrent sends
                // share one file. A write failure is only logged, and the attachment is still
                // built from whatever the file holds.
                FileOutputStream stream = new FileOutputStream(csvFile, false);
                stream.write(spreadsheet.getBytes(Charsets.UTF_8));
                stream.flush();
                stream.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            MimeMultipart multipart = new MimeMultipart();

            // Set body and attach file..
            MimeBodyPart attachmentPart = new MimeBodyPart();

            String path = csvFile.getAbsolutePath();
            String spreadSheetName = "Statement_" + getFileTimestamp(System.currentTimeMillis()) + ".csv";

            FileDataSource fds = new FileDataSource(path);
            attachmentPart.setDataHandler(new DataHandler(fds));
            // The attachment gets a time-stamped name, while the file on disk always stays
            // statement.csv.
            attachmentPart.setFileName(spreadSheetName);

            // Set the Text message part
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(bodyText);

            multipart.addBodyPart(textPart);
            multipart.addBodyPart(attachmentPart);

            email.setContent(multipart);
        }

        return email;
    }


    protected void onContactsReceived(String result) {
         Log.d(TAG, "getContacts:connections: size=" + result.length());
    }

    protected void onRecoverableAuthError(UserRecoverableAuthIOException e) {
        Log.e(TAG, "onRecoverableAuthException", e);
    }
}
