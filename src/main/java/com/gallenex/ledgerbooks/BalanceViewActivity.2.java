package com.gallenex.ledgerbooks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.textfield.TextInputEditText;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;
import h.b.l0.j;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BalanceViewActivity extends Activity {

    ListView listView;

    List<HashMap<String, String>> displayRows;
    TextView balanceTextView;
    SimpleAdapter rowAdapter;

    TextView balanceLabel2;

    String accountName = null;
    String bookId = null;
    String accountName2 = null;
    String accountCode = null;
    List<String> accountNames = null;
    List<String> logIds;
    List<String> logEntries;
    boolean isClearingLogs = false;
    double balance2 = 0;
    String balanceText = "0.00";
    boolean busy = false;
    private static Toast toast = null;
    private static Toast delayedToast = null;

    String[] filterTerms = {};

    AdView adView;

    public static BalanceViewActivity instance = null;

    String charset = "UTF-8";
    private InterstitialAd interstitialAd;
    String emptyText = "";

    /**
     * Serialises the MIME message and stores it base64url-encoded in raw, the form the Gmail API
     * accepts for sending.
     */
    public static Message toRawMessage(j mimeMessage) {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        mimeMessage.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    private void showGetBalanceDialog() {


        final Dialog dialog = new Dialog(BalanceViewActivity.this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.getbalance_diolog);

        TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.balance_to_get_cancel_textview);
        TextView save = (TextView) dialog.getWindow().findViewById(R.id.balance_to_get_save_textview);

        final EditText amount = (EditText) dialog.getWindow().findViewById(R.id.balance_to_get_amount_edittext);
        final MultiAutoCompleteTextView actv = (MultiAutoCompleteTextView) dialog.getWindow().findViewById(R.id.balance_to_get_actv);
        final TextInputEditText textInputEditTextDate = (TextInputEditText) dialog.getWindow().findViewById(R.id.balance_to_get_tiet_modified_date);
        final TextInputEditText textInputEditTextTime = (TextInputEditText) dialog.getWindow().findViewById(R.id.balance_to_get_tiet_modified_time);
        final TextView calculator = (TextView) dialog.getWindow().findViewById(R.id.balance_to_get_tv_calculator);
        final TextView calendar = (TextView) dialog.getWindow().findViewById(R.id.balance_to_get_tv_calendar_today);
        setupAutoCompleteView(actv);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actv.showDropDown();
                }
            }
        });
        actv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actv.showDropDown();
            }
        });

        calculator.setOnClickListener(v -> showCalculatorDialog(amount, R.layout.calculator_dialog));
        calendar.setOnClickListener(v -> showDateTimePicker(actv, null));
        // setShowSoftInputOnFocus only exists from API 21, so older devices may still show the
        // keyboard; selectDate hides it as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textInputEditTextDate.setShowSoftInputOnFocus(false);
        }
        class Date {
            void selectDate() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(textInputEditTextDate.getWindowToken(), 0);
                // An empty field opens the picker on today; otherwise the picker starts on the
                // date already typed.
                if (textInputEditTextDate.getText().toString().equals("")) {
                    showPicker(textInputEditTextDate.getText(), null);
                } else {
                    String d[] = textInputEditTextDate.getText().toString().split(" ");
                    // day, month name, year
                    int dd = Integer.valueOf(d[0]);
                    int thisMonth = MainActivity.monthToIndex(d[1]);
                    int thisYear = Integer.valueOf(d[2]);
                    // The calendar starts from now and only year, month and day are overwritten,
                    // so the time of day stays the current one.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, thisYear);
                    calendar.set(Calendar.MONTH, thisMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, dd);
                    showPicker(textInputEditTextDate.getText(), calendar);
                }
            }

            public void showPicker(Editable d, Calendar calendar2) {
                EditableDatePickerFragment newFragment = new EditableDatePickerFragment();
                if (calendar2 == null) {
                    newFragment.calendar = Calendar.getInstance();
                } else {
                    newFragment.calendar = calendar2;
                }
                newFragment.targetEditable = d;
                newFragment.show(getFragmentManager(), "datePicker");
            }
        }
        final Date date = new Date();
        textInputEditTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date.selectDate();
            }
        });
        textInputEditTextDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Both click and focus open the picker because the first tap on an unfocused field
            // only gives focus and does not fire a click.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    date.selectDate();
                }
            }
        });
        class Time {
            void selectTime() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(textInputEditTextTime.getWindowToken(), 0);
                showTimePickerDialog(textInputEditTextTime);
            }
        }
        final Time time = new Time();
        textInputEditTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.selectTime();
            }
        });
        textInputEditTextTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    time.selectTime();
                }
            }
        });

        save.setOnClickListener(new AddBalanceClickListener(this, amount, actv, textInputEditTextDate, textInputEditTextTime, dialog));

        // Focus and the keyboard are requested once the dialog is shown, since the window has no
        // token before that and showSoftInput would be ignored.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                amount.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(amount, 0);
                }
            }
        });

        dialog.show();
    }

    /**
     * Negative balances are red; zero and positive are black.
     */
    final void updateBalanceColor() {
        if (balance2 < 0) {
            balanceTextView.setTextColor(Color.RED);
            return;
        }
        balanceTextView.setTextColor(Color.BLACK);
    }
    /**
     * NotificationChannel exists from API 26, so callers must check the version first; creating a
     * channel again with the same id keeps the user's settings.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createEmailNotificationChannel() {
        // Create the NotificationChannel
        String name = "Email Notification";
        String description = "Show messages about various email notifications.";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(WatchDogService.emailChannelId, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        // Register the channel with the system
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void loadInterstitialAd() {
        // Builds the ad on the static instance, so nothing is loaded before an instance is set.
        if (instance == null) return;
        interstitialAd = new InterstitialAd(instance);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
        // The listener is set after loadAd, but onAdClosed only fires after a show, so each closed
        // ad is followed by loading the next one.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.e("Interstitial: ", "onAdClosed()...");
                if (interstitialAd != null) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }
    private void showGiveBalanceDialog() {
        final Dialog dialog = new Dialog(BalanceViewActivity.this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.givebalance_dialog);

        TextView cancel = (TextView)dialog.getWindow().findViewById(R.id.balance_to_give_cancel_textview);
        TextView save = (TextView) dialog.getWindow().findViewById(R.id.balance_to_give_save_textview);
        final EditText amount = (EditText) dialog.getWindow().findViewById(R.id.balance_to_give_amount_edittext);
        final MultiAutoCompleteTextView actv = (MultiAutoCompleteTextView)dialog.getWindow().findViewById(R.id.balance_to_give_actv);
        final TextInputEditText textInputEditTextDate = (TextInputEditText)dialog.getWindow().findViewById(R.id.balance_to_give_tiet_modified_date);
        final TextInputEditText textInputEditTextTime = (TextInputEditText)dialog.getWindow().findViewById(R.id.balance_to_give_tiet_modified_time);
        // This dialog looks up the calculator view by the get-balance id, so givebalance_dialog
        // has to contain a view with that id.
        final TextView calculator = (TextView) dialog.getWindow().findViewById(R.id.balance_to_get_tv_calculator);
        final TextView calendar = (TextView) dialog.getWindow().findViewById(R.id.balance_to_give_tv_calendar_today);


        setupAutoCompleteView(actv);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actv.showDropDown();
                }
            }
        });
        actv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actv.showDropDown();
            }
        });

        calculator.setOnClickListener(v -> showCalculatorDialog(amount, R.layout.calculator_dialog));
        calendar.setOnClickListener(v -> showDateTimePicker(actv, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textInputEditTextDate.setShowSoftInputOnFocus(false);
        }
        class Date {
            void selectDate() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(textInputEditTextDate.getWindowToken(), 0);
                if (textInputEditTextDate.getText().toString().equals("")) {
                    showPicker(textInputEditTextDate.getText(), null);
                } else {
                    String d[] = textInputEditTextDate.getText().toString().split(" ");
                    // day, month name, year
                    int dd = Integer.valueOf(d[0]);
                    int thisMonth = MainActivity.monthToIndex(d[1]);
                    int thisYear = Integer.valueOf(d[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, thisYear);
                    calendar.set(Calendar.MONTH, thisMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, dd);
                    showPicker(textInputEditTextDate.getText(), calendar);
                }
            }

            public void showPicker(Editable d, Calendar calendar2) {
                EditableDatePickerFragment newFragment = new EditableDatePickerFragment();
                if (calendar2 == null) {
                    newFragment.calendar = Calendar.getInstance();
                } else {
                    newFragment.calendar = calendar2;
                }
                newFragment.targetEditable = d;
                newFragment.show(getFragmentManager(), "datePicker");
            }
        }
        final Date date = new Date();
        textInputEditTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date.selectDate();
            }
        });
        textInputEditTextDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    date.selectDate();
                }
            }
        });
        class Time {
            void selectTime() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(textInputEditTextTime.getWindowToken(), 0);
                showTimePickerDialog(textInputEditTextTime);
            }
        }
        final Time time = new Time();
        textInputEditTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time.selectTime();
            }
        });
        textInputEditTextTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    time.selectTime();
                }
            }
        });


        // Same layout handling as the get-balance dialog; only the save listener differs and
        // subtracts instead of adds.
        save.setOnClickListener(new SubtractBalanceClickListener(this, amount, actv, textInputEditTextDate, textInputEditTextTime, dialog));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                amount.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(amount, 0);
                }
            }
        });

        dialog.show();
    }

    final void showInterstitial2() {
        Log.e("Ads: ", "showInterstitial()...");
        // Licensed users and skipped cycles never see the ad; it is shown only if one has finished
        // loading.
        if (MainActivity.checkLicensed(instance)) return;
        if (MainActivity.shouldSkipInterstitial(MainActivity.defaultPageSize)) return;

        if (interstitialAd != null) {
            Log.e("Ads: ", "showInterstitial()..");
            if (interstitialAd.isLoaded()) {
                Log.e("Ads: ", "showInterstitial().show()");
                interstitialAd.show();
            }
        }
    }

    /**
     * Static and built on instance, so it needs a live activity; calendar is passed straight to
     * formatDate and may be null, as the dialogs pass it.
     */
    static void showDateTimePicker(final EditText target, final Calendar calendar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("Insert Date Time");
        builder.setNeutralButton("Change Time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                instance.showChangeTimeDialog(target, calendar);
            }
        });
        builder.setPositiveButton("Change Date", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showChangeDateDialog(target, calendar);
            }
        });
        builder.setNegativeButton("Cancel", null);
        final String[] items = new String[]{
                formatDate(calendar, "MMMM"),
                formatDate(calendar, "MMMM yyyy"),
                formatDate(calendar, "dd MM yyyy"),
                formatDate(calendar, "dd MMM yyyy"),
                formatDate(calendar, "dd MMMM yyyy"),
                formatDate(calendar, "EEE dd MMMM yyyy"),
                formatDate(calendar, "EEEE dd MMMM yyyy"),
                formatDate(calendar, "HH:mm"),
                formatDate(calendar, "hh:mm a"),
                formatDate(calendar, "HH:mm:ss"),
                formatDate(calendar, "hh:mm:ss a"),
                formatDate(calendar, "hh:mm:ss a z"),
                formatDate(calendar, "hh:mm:ss a zzzz"),
                formatDate(calendar, "dd-MM-yyyy HH:mm"),
                formatDate(calendar, "dd-MM-yyyy hh:mm a"),
                formatDate(calendar, "dd-MM-yyyy HH:mm:ss"),
                formatDate(calendar, "dd-MM-yyyy hh:mm:ss a"),
                formatDate(calendar, "dd-MM-yyyy hh:mm:ss a z"),
                formatDate(calendar, "EEE dd MM yyyy hh:mm:ss a"),
                formatDate(calendar, "EEE dd MMM yyyy hh:mm:ss a"),
                formatDate(calendar, "EEE dd MMM yyyy hh:mm:ss a z"),
                formatDate(calendar, "EEEE dd MMMM yyyy hh:mm:ss a"),
                formatDate(calendar, "EEEE dd MMMM yyyy hh:mm:ss a zzzz"),
                formatDate(calendar, "MM dd yyyy"),
                formatDate(calendar, "MMM dd yyyy"),
                formatDate(calendar, "MMMM dd yyyy"),
                formatDate(calendar, "EEE MMM dd yyyy"),
                formatDate(calendar, "EEEE MMMM dd yyyy")
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen text replaces the current selection, or goes in at the cursor
                // followed by a space so the next word is kept apart.
                int selectionStart = target.getSelectionStart();
                int selectionEnd = target.getSelectionEnd();
                // a trailing space is added when nothing is selected
                target.getText().replace(selectionStart, selectionEnd,
                        selectionStart == selectionEnd ? items[which] + " " : items[which]);
            }
        });
        builder.create().show();
    }

    final void saveBalanceToPrefs() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name and key both use accountName, so each account has its own
                // preferences file holding a single balance string.
                SharedPreferences settings = getSharedPreferences("BvSp_" + accountName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(accountName, balanceText);
                editor.apply();
            }
        });
        thread.start();
    }

    final void saveLogsInBackground() {
        // The entries and book id are copied now because the runnable runs later on another
        // thread, while logEntries and bookId may change meanwhile.
        final List<String> thelist = new ArrayList<>(logEntries);
        final String b = new String(bookId);

        SaveLogsThread saveLogsThread = new SaveLogsThread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                for (int i = 0; i < thelist.size(); i++) {
                    // logIds is read live, not copied, by the index of the snapshot, so it has to
                    // be at least as long as the snapshot when this runs.
                    str += logIds.get(i) + "<0cs#>" + thelist.get(i) + "<0rs#>";
                }
                SharedPreferences settings = SaveLogsService.instance.getSharedPreferences("BvSp_" + b, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(b, str);
                // commit is used instead of apply so the result is known and a failed write can be
                // reported to the user.
                boolean committed = editor.commit();
                if (!committed) {
                    SaveLogsService.showToast("There was an internal filesystem error while saving the transaction! Error #5425\n" +
                            "Is the storage full ?");
                }
            }
        });
        // The thread is queued under this book's id and then the service is started to run it.
        SaveLogsService.addThread(saveLogsThread, bookId);
        startSaveLogsService2();
    }

    final void addClearedBalanceEntry(String description) {
        // An empty description is replaced so the entry never ends with a blank "Description:"
        // line.
        if (description.length() == 0) {
            description = "Not mentioned";
        }
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        java.util.Date currentDate = Calendar.getInstance().getTime();
        String date = dateFormat.format(currentDate);
        String log = date + "\nBalance cleared" + "\n" + "Description: " + description;
        // New entries go to the front, so index 0 is always the latest entry, which is what
        // insertLatestLogRow and the 40-row cap in refreshList rely on.
        logEntries.add(0, log);
        insertLatestLogRow();
    }

    static void showToast(final String displayText) {
        // Does nothing when no instance is set; the Toast is built and shown on the UI thread
        // because callers may be on background threads.
        if (instance != null)
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One Toast is reused and its text swapped, so fast calls replace the visible
                    // message rather than queue several.
                    if (toast != null) {
                        toast.setText(displayText);
                    } else {
                        toast = Toast.makeText(instance, displayText, Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
            });
    }

    private static void showDelayedToast(final String displayText) {
        // Calls arriving within 1600 ms of the last shown one are dropped, so repeated list
        // refreshes do not stack messages.
        boolean b = AppUtils.isIntervalElapsed(1600);
        if (!b) return;
        if (instance != null)
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delayedToast != null) {
                        delayedToast.setText(displayText);
                    } else {
                        delayedToast = Toast.makeText(instance, displayText, Toast.LENGTH_LONG);
                    }
                    delayedToast.show();
                }
            });
    }

    private void saveLogsAsync() {
        // busy stops a second save from starting while one is still running; the later request is
        // dropped with a toast, not queued.
        if (busy) {
            showToast("Please wait and try again...\nLast Log is being saved....\n\nPlease clear the Logs to avoid this type of delays..");
        } else {
            busy = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String str = "";


                    // The saved format is id, "<0cs#>", entry, "<0rs#>" per entry, e.g. ids a,b
                    // with entries x,y give "a<0cs#>x<0rs#>b<0cs#>y<0rs#>".
                    for (int i = 0; i < logEntries.size(); i++) {
                        str = str + logIds.get(i) + "<0cs#>" + logEntries.get(i) + "<0rs#>";
                    }
                    SharedPreferences settings = getSharedPreferences("BvSp_" + bookId, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(bookId, str);
                    editor.apply();
                    // busy and isClearingLogs are reset only after the write has been handed to
                    // apply, so a new save cannot overlap the string building.
                    isClearingLogs = false;
                    busy = false;
                }
            });
            thread.start();
        }
    }

    private void refreshList() {
        // Without a filter only the first 40 entries are turned into rows; with any filter term
        // every entry is scanned so matches further down are not cut off.
        int maxRows = 40;
        if (filterTerms.length != 0) {
            maxRows = logEntries.size();
        }
        displayRows = new ArrayList<>();
        // Both branches build the same rows and differ only in the upper bound; e.g. 100 entries
        // and no filter shows entries 0..39, while 30 entries takes the else branch and shows all
        // 30.
        if (logEntries.size() > maxRows) {
            for (int i = 0; i < maxRows; i++) {
                String str = logEntries.get(i);
                // Split with limit -1 keeps trailing empty fields, so a row whose last columns are
                // blank still yields all six slots; s[0]..s[5] are read without a length check, so
                // a stored row with fewer than five separators throws here.
                String[] s = str.split("<0si#>", -1);

                if (matchesFilter(s)) {
                    HashMap<String, String> map = new HashMap<>();


                    // logIds and logEntries are read by the same index, so the two lists must stay
                    // the same length and in the same order.
                    map.put("log_id", logIds.get(i));
                    map.put("date", s[0]);
                    map.put("description", s[1]);
                    map.put("debits", s[2]);
                    map.put("credits", s[3]);
                    map.put("balance", s[4]);
                    map.put("serial", s[5]);
                    displayRows.add(map);
                }
            }
        } else {
            for (int j = 0; j < logEntries.size(); j++) {
                String str = logEntries.get(j);
                String[] s = str.split("<0si#>", -1);
                if (matchesFilter(s)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("log_id", logIds.get(j));
                    map.put("date", s[0]);
                    map.put("description", s[1]);
                    map.put("debits", s[2]);
                    map.put("credits", s[3]);
                    map.put("balance", s[4]);
                    map.put("serial", s[5]);
                    displayRows.add(map);
                }
            }
        }
        // from and to are matched by position: the n-th key fills the n-th view id, so reordering
        // one array without the other puts values in the wrong column.
        String[] from = new String[]{
                "date",
                "description",
                "credits",
                "debits",
                "balance",
                "log_id",
                "serial"
        };

        int[] to = new int[]{R.id.balanceview_listview_row_bb_date,
                R.id.balanceview_listview_row_bb_description,
                R.id.balanceview_listview_row_bb_credits,
                R.id.balanceview_listview_row_bb_debits,
                R.id.balanceview_listview_row_bb_balance,
                R.id.balanceview_listview_row_bb_tv_log_id,
                R.id.balanceview_listview_row_bb_tv_serial
        };

        // Setup the new adapter
        rowAdapter = new SimpleAdapter(getBaseContext(), displayRows,
                R.layout.balanceview_listview_row_lb, from,
                to);


        listView.setAdapter(rowAdapter);

        validateAutoCompleteInput();

        refreshTotals();

        // An empty log gets its own message before the match check, so "No matches found!" only
        // appears when entries exist but none pass the filter.
        if (logEntries.size() == 0) {
            showDelayedToast("No transactions exist!");
            return;
        }

        if (displayRows.size() == 0) {
            showDelayedToast("No matches found!");
        }
    }

}
