package com.gallenex.ledgerbooks;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputEditText;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BalanceViewActivity extends Activity{

    static String TAG = "Bva";
    public static BalanceViewActivity instance = null;
    List<String> logEntries;
    List<String> logIds;
    List<HashMap<String, String>> displayRows;
    SimpleAdapter rowAdapter;
    private InterstitialAd interstitialAd;
    String bookId = null;
    String bookData = "";
    String[] autoCompleteWords = null;
    List<String> accountNames = null, globalAutoCompletions = null;
    boolean autoSave = true;
    String gmailAccount = "me";
    double amount = 0.00, balance2 = 0.00;
    String balanceText = "0.00";
    String[] filterTerms = {};
    String filterText = "";
    String pendingText = "";

    /**
     * Global suggestions and this book's suggestions are stored as "<0actv#>"-separated strings.
     * An empty string gives an empty list, because splitting "" would give one empty word. Both
     * lists are merged and sorted before the adapter is built on the UI thread.
     */
    void loadAutoCompletions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("BvSp_", MODE_PRIVATE);
                String globalActvList = sp.getString("actv_global","");
                String bookActvList = sp.getString((bookId + "_actv"),"");
                String[] gA, bA;
                if (globalActvList.length() == 0){
                    gA = new String[0];
                }else{
                    gA = globalActvList.split("<0actv#>");
                }
                if (bookActvList.length() == 0){
                    bA = new String[0];
                }else{
                    bA = bookActvList.split("<0actv#>");
                }
                globalAutoCompletions = new ArrayList<>(Arrays.asList(gA));
                accountNames = new ArrayList<>(Arrays.asList(bA));
                List<String> temp = new ArrayList<>();
                temp.addAll(globalAutoCompletions);temp.addAll(accountNames);
                autoCompleteWords = temp.toArray(new String[]{});
                Arrays.sort(autoCompleteWords);
                // This uses the static instance and has no null check, so it throws if the
                // activity has been cleared before the worker finishes.
                BalanceViewActivity.instance.runOnUiThread(
                    new Runnable(){
                        @Override
                        public void run() {
                            setupAutoCompleteAdapter();
                        }
                    }
                );
            }
        }).start();
    }

    public void shareApp(){
        String shareBody = getString(R.string.app_name) + "\n\n" +
                getString(R.string.message_share_this_app) +
                "\n\nPlay Store - It's FREE! Make it yours too\n" +
                "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Intent chooser = null;
        // From API 24 the chooser can exclude components, so this app's MainActivity is hidden
        // from the share targets; older versions show the plain chooser.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            ComponentName botToExclude = new ComponentName(getPackageName(), MainActivity.class.getName());
            chooser = Intent.createChooser(sharingIntent, "Share this app with");
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{botToExclude});
        }else{
            chooser = Intent.createChooser(sharingIntent, "Share this app with"); }
        startActivity(chooser);
    }

    boolean checkGmailReady(){
        // A null last-signed-in account goes to hasPermissions; the email is read only after that
        // check passes.
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), 
                new Scope("https://www.googleapis.com/auth/gmail.compose"))){
            gmailAccount = GoogleSignIn.getLastSignedInAccount(this).getEmail();
            Log.e(TAG, "Masha Allah... GMail is ready..");
            return true;
        }
        Log.e(TAG, "Naoodubillah, Everything from Allah.. GMail not ready..");
        showToast("Could not send GMail. Not Signed In or Access Not Granted - Ledger Books");
        return false;
    }

    boolean hasOptionalField(){
        boolean hasOptionalField = false;
        // The book record is split on "<1cs#>" with limit -1 so that empty trailing fields
        // survive; field 17 must exist or this throws. A non-empty field 17 means the book has an
        // optional field.
        String optionalData = bookData.split("<1cs#>", -1)[17];
        if (!optionalData.equals("")){
            hasOptionalField = true;
        }
        return hasOptionalField;
    }

    public void loadEntries(){
        // Loading is refused while a clear-all is still being saved, so the list never shows data
        // that is about to be wiped.
        if (MainActivity.clearAllRunning){
            showToast("Could not load Log entries...!\nLast Clear-All-Logs Operation is being saved..\nOIDD Prevention");
            return;
        }
        Thread loadEntriesThread = new Thread(new Runnable() {
            public void run() {
                // Log records are separated by "<0rs#>", and within a record the id and the entry
                // text are separated by "<0cs#>". An entry with no "<0cs#>" makes temp[1] throw.
                String logData = getSharedPreferences(("BvSp_"+ bookId), Activity.MODE_PRIVATE).getString(bookId, "");
                logEntries = new ArrayList<>(); logIds = new ArrayList<>();
                if (logData.length() == 0){
                    // For an empty book this refreshList call runs on the worker thread, not on
                    // the UI thread through runOnUiThread like the non-empty case.
                    refreshList();
                    return;
                }
                String[] logDataArr  = logData.split("<0rs#>");
                for (int i = 0; i < logDataArr.length; i++){
                    String[] temp = logDataArr[i].split("<0cs#>");
                    logIds.add(temp[0]);
                    logEntries.add(temp[1]);
                }
                // The static instance is read once into a local variable, so a null check and the
                // later use see the same object.
                Activity activity = instance;
                if (activity != null){
                    activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                refreshList();
                            }
                        }
                    );
                }
            }

        });
        loadEntriesThread.start();
    }

    void showAddSuggestionDialog(String word, AutoCompleteTextView actv){
        Dialog dialog = new Dialog(this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.confirm_add_suggestion_item_dialog);
        TextView cancelTV = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_tv_cancel);
        TextView addTV = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_tv_add);
        TextView messageTV = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_tv_message);
        RadioButton bookRB = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_radio_this_book);
        RadioButton globalRB = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_radio_all_books);
        CheckBox alwaysShowCB = dialog.getWindow().findViewById(R.id.confirm_add_suggestion_dialog_cb_always_show);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean saveAll = globalRB.isChecked();
                boolean saveThis = bookRB.isChecked();
                updateAutoCompletions(word, actv, saveAll, saveThis);
                hideAddToAutoCompletionButton();
                dialog.dismiss();
            }
        });
        alwaysShowCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoSave = alwaysShowCB.isChecked();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = getSharedPreferences("sp_promt_actv_dialog", Activity.MODE_PRIVATE).edit();
                        editor.putBoolean("cb_sp_promt_actv_dialog", autoSave);
                        editor.apply();
                    }
                });
                thread.start();
            }
        });
        alwaysShowCB.setChecked(isPromptDialogEnabled());
        String message = "Do you want to add the '" + word + "' to the Auto Completions list ?";
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // The quoted word is found with indexOf, so if the same quoted text appears earlier in the
        // message, the span covers the first match.
        builder.setSpan(new ForegroundColorSpan(0xFFE87D0D), message.indexOf(("'" + word + "'")),
                (  message.indexOf(("'" + word + "'")) + ("'" + word + "'").length()) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(("'" + word + "'")),
                ( message.indexOf(("'" + word + "'")) + ("'" + word + "'").length()) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        messageTV.setText(builder);
        dialog.show();
    }

    void clearAutoCompletions(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getSharedPreferences("BvSp_", Activity.MODE_PRIVATE).edit();
                // Only this book's suggestion list is emptied; the global list under "actv_global"
                // is kept.
                editor.putString((bookId+"_actv"),""); editor.apply();
                showToast("All 'Book Level' Auto Completion entries have been deleted. ");
                // Reloading is posted to the main looper so that loadAutoCompletions, which uses
                // the fields and then runOnUiThread, starts from the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadAutoCompletions();
                    }
                });
            }
        });
        thread.start();
    }

    boolean hasSmsPermission() {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int hasReadSmsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS);
        if (hasReadSmsPermission != PackageManager.PERMISSION_GRANTED) {
            return false;

        }
        return true;
    }

    void updateEntry(int position, int displayPosition, AutoCompleteTextView etDesc, TextInputEditText etDate, TextInputEditText etTime){
        String logEntry  = logEntries.get(position);
        // A log entry holds six fields separated by "<0si#>": date-time, description, debit,
        // credit, balance and serial. Only the date-time and the description change here, so the
        // amounts and the running balance stay as they were.
        String[] logE = logEntry.split("<0si#>", -1);
        String dateTime = joinDateTimeFields(etDate, etTime, logE[0]);
        logE[0] = dateTime;
        String description = etDesc.getText().toString();
        logE[1] = description;
        logEntry = logE[0] + "<0si#>" + logE[1] + "<0si#>" + logE[2] + "<0si#>" +
                logE[3] + "<0si#>" + logE[4] + "<0si#>" + logE[5] ;
        logEntries.set(position, logEntry);
        saveLogsInBackground();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("log_id" ,logIds.get(position));
        item.put("date",logE[0]);
        item.put("description",logE[1]);
        item.put("debits",logE[2]);
        item.put("credits",logE[3]);
        item.put("balance",logE[4]);
        item.put("serial",logE[5]);
        // Rows are addressed by displayPosition, which can differ from position in logEntries, for
        // example when the rows shown are filtered. The caller must pass the matching pair.
        displayRows.set(displayPosition,item);
        rowAdapter.notifyDataSetChanged();
    }

    void showAddToActvButton() {
        Button addButton = this.findViewById(R.id.balanceview_button_add_to_actv);
        addButton.setVisibility(View.VISIBLE);
    }

    public void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String sentBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.putExtra(Intent.EXTRA_BCC, bcc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, sentBody);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    boolean isWhatsAppInstalled(){
        PackageManager pm=getPackageManager();
        boolean isInstalled = false;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        ComponentName whatsappInstalledOrNot = null;
        try {
            // The phone number and text are placeholders; this intent is only resolved against the
            // WhatsApp package and never started.
            String url = "https://api.whatsapp.com/send?phone=" + "+10000000000" + "&text=" + URLEncoder.encode("Hi", "UTF-8");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            whatsappInstalledOrNot = sendIntent.resolveActivity(pm);
        } catch (Exception e) {
            e.printStackTrace();
            whatsappInstalledOrNot = null;
            return isInstalled;
        }
        if (whatsappInstalledOrNot != null){
            return true;

        }else{

            return false;
        }
    }

    void updateEntryAmounts(int position, int displayPosition, String txType, String spLogBal, EditText logAmountET, AutoCompleteTextView etDesc,  TextInputEditText etDate, TextInputEditText etTime){
        // The two branches are not mirror images. "debit" adds the old stored amount back to the
        // balance and subtracts the new one; otherwise the old amount is subtracted and the new
        // one added. Example: balance 100.00, old debit 30.00, new debit 45.00 gives 100.00 +
        // 30.00 - 45.00 = 85.00.
        if (txType.equals("debit")){
            BigDecimal bigAmount = new BigDecimal(spLogBal);
            BigDecimal bigAmount2 = new BigDecimal(balanceText);
            BigDecimal bigAmount3 = bigAmount.add(bigAmount2);
            // An empty amount field counts as 0.00, so clearing the field removes the debit
            // instead of throwing NumberFormatException. Any other text that BigDecimal cannot
            // parse still throws before anything is saved.
            BigDecimal bigAmount4 = new BigDecimal(
                    ((logAmountET.getText().toString().equals("")) ? "0.00" : logAmountET.getText().toString())
            );
            BigDecimal bigBalance = bigAmount3.subtract(bigAmount4);
            // The balance is kept as a two-decimal string and as a double from the same rounded
            // value, so both stay in step. Example: 85.005 becomes "85.01" with HALF_UP.
            balanceText = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            balance2 = (bigBalance.setScale(2, RoundingMode.HALF_UP)).doubleValue();
            saveBalanceToPrefs();
            String logEntry = logEntries.get(position) ;
            // The limit -1 keeps trailing empty fields, so an entry whose later fields are blank
            // still has all six slots; without it, logE[5] could be out of bounds.
            String[] logE = logEntry.split("<0si#>", -1);
            String dateTime = joinDateTimeFields(etDate, etTime, logE[0]);
            logE[0] = dateTime;
            String description = etDesc.getText().toString();
            logE[1] = description;
            // Only the debit slot and the balance slot are rewritten here; the credit slot and the
            // serial in slot 5 are copied back unchanged.
            logE[2] = (bigAmount4.setScale(2, RoundingMode.HALF_UP)).toString();
            logE[4] = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            logEntry = logE[0] + "<0si#>" + logE[1] + "<0si#>" + logE[2] + "<0si#>" +
                    logE[3] + "<0si#>" + logE[4] + "<0si#>" + logE[5] ;
            logEntries.set(position, logEntry);
            saveLogsInBackground();
            dispatchSecondGroup(
                    bigAmount4.doubleValue(),
                    bigBalance.doubleValue(),
                    logE[1]
            );
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("log_id" ,logIds.get(position));
            item.put("date",logE[0]);
            item.put("description",logE[1]);
            item.put("debits",logE[2]);
            item.put("credits",logE[3]);
            item.put("balance",logE[4]);
            item.put("serial",logE[5]);
            displayRows.set(displayPosition,item);
        }else{
            BigDecimal bigAmount = new BigDecimal(spLogBal);
            BigDecimal bigAmount2 = new BigDecimal(balanceText);
            BigDecimal bigAmount3 = bigAmount2.subtract(bigAmount);
            // Prefixing "0" lets an empty field parse as 0, and "12.5" becomes "012.5", which has
            // the same value. A leading minus sign would give "0-5", which does not parse.
            BigDecimal bigAmount4 = new BigDecimal("0" + logAmountET.getText().toString());
            BigDecimal bigBalance = bigAmount3.add(bigAmount4);
            balanceText = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            balance2 = (bigBalance.setScale(2, RoundingMode.HALF_UP)).doubleValue();
            saveBalanceToPrefs();
            String logEntry = logEntries.get(position) ;
            String[] logE = logEntry.split("<0si#>", -1);
            String dateTime = joinDateTimeFields(etDate, etTime, logE[0]);
            logE[0] = dateTime;
            String description = etDesc.getText().toString();
            logE[1] = description;
            logE[3] = (bigAmount4.setScale(2, RoundingMode.HALF_UP)).toString();
            logE[4] = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            logEntry = logE[0] + "<0si#>" + logE[1] + "<0si#>" + logE[2] + "<0si#>" +
                    logE[3] + "<0si#>" + logE[4] + "<0si#>" + logE[5] ;
            logEntries.set(position, logEntry);
            saveLogsInBackground();
            // A credit edit goes through dispatchFirstGroup and a debit edit through
            // dispatchSecondGroup, each with the new amount, the new balance and the description.
            dispatchFirstGroup(
                    bigAmount4.doubleValue(),
                    bigBalance.doubleValue(),
                    logE[1]
            );
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("log_id" ,logIds.get(position));
            item.put("date",logE[0]);
            item.put("description",logE[1]);
            item.put("debits",logE[2]);
            item.put("credits",logE[3]);
            item.put("balance",logE[4]);
            item.put("serial",logE[5]);
            displayRows.set(displayPosition,item);
        }
        // The adapter is notified once, after whichever branch ran, and the totals are recomputed
        // from the updated rows.
        rowAdapter.notifyDataSetChanged();
        refreshTotals();
    }


}
