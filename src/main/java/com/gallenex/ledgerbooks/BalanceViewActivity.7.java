package com.gallenex.ledgerbooks;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputEditText;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Draft;
import com.google.api.services.gmail.model.Message;
import h.b.r;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen showing one account's transactions; launch data arrives as a string array extra and is
 * stored in the fields read by the email and date helpers.
 */
public class BalanceViewActivity extends Activity {
    private static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    static String TAG = "Bva";
    private static Toast toast = null;
	ListView listView;
    List<HashMap<String, String>> displayRows;
    private Account account;
    String accountName = null, bookId = null, accountName2 = null, accountCode = null, bookData = "";
	String[] autoCompleteWords = null;
	List<String> accountNames = null;
	Dialog dialog = null;
    String gmailAccount = "me";
	Calendar selectedDate = null;
	boolean busy = false;
    AutoCompleteTextView autoCompleteView = null;
    String[] filterTerms = {};
    private List<HashMap<String, String>> cachedRows = null;

    String[] contextMenuItems = {"Edit This Transaction", "Delete This Transaction"};
    public String sharedCsvFolder = "LedgerBooks/SharedCSVs";
    public String spreadsheetFolder = "LedgerBooks/Spreadsheets";
    String emptyText = "";

    void showTimePickerDialog(final EditText timeInput) {
        final Dialog dialog = new Dialog(this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.time_picker_dialog);

        final android.widget.TimePicker t = (android.widget.TimePicker) dialog.getWindow().findViewById(R.id.time_picker_dialog_tp);
        final View btnCancel = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_cancel);
        final View btnSet = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_set);
        final View btnClear = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_clear);
        final RadioButton radio12 = dialog.getWindow().findViewById(R.id.time_picker_dialog__radio_12);
        final RadioButton radio24 = dialog.getWindow().findViewById(R.id.time_picker_dialog__radio_24);
        final View layoutNote = dialog.getWindow().findViewById(R.id.time_picker_dialog_layout_note);

        radio12.setOnClickListener((v) -> {
            t.setIs24HourView(Boolean.FALSE);
            layoutNote.setVisibility(View.VISIBLE);
        });
        radio24.setOnClickListener((v) -> {
            t.setIs24HourView(Boolean.TRUE);
            layoutNote.setVisibility(View.INVISIBLE);
        });
        // The picker always opens in 12-hour mode, and the radio buttons only change how it is
        // displayed. The hour and minute read back are always 0-23.
        t.setIs24HourView(Boolean.FALSE);
        if(!timeInput.getText().toString().equals("")) {
            try {
                String timeText = timeInput.getText().toString();
                String[] timeParts = timeText.split(":");
                // all three parts must parse before the picker is touched
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);
                Integer.parseInt(timeParts[2]);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    t.setHour(hour);
                    t.setMinute(minute);
                } else {
                    t.setCurrentHour(hour);
                    t.setCurrentMinute(minute);
                }
            } catch(NumberFormatException nfe) {
                Log.e(TAG, "NFE within showTimePicker() at #466");
            } catch(Exception exc) {
                Log.e(TAG, "Exception within showTimePicker() at #469");
            }
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnClear.setOnClickListener((v) -> {
            timeInput.getText().clear();
            dialog.dismiss();
        });
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.clearFocus();
                int hour, minute;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = t.getHour();
                    minute = t.getMinute();
                } else {
                    hour = t.getCurrentHour();
                    minute = t.getCurrentMinute();
                }

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.ENGLISH);
                dateFormat.setCalendar(calendar);
                // The pattern "hh" writes a 12-hour value with no AM/PM marker, so 14:30 is stored
                // as "02:30:ss" and the afternoon is lost. Seconds come from the current time,
                // because only the hour and minute are set.
                dateFormat.applyPattern("hh:mm:ss");
                String date = dateFormat.format(calendar.getTime());

                // This turns separators some locales produce into ':' and removes spaces. The text
                // stays in the "hh:mm:ss" form that the parsing above expects.
                date = date.replaceAll("\\.", ":").replaceAll("-", ":").replaceAll(" ", "");
                timeInput.setText(date);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    void sendGmailMessage(String[] emailArray) {
        try {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays
                    .asList(GmailScopes.GMAIL_COMPOSE));

            credential.setSelectedAccount(account);
            Gmail service = new Gmail.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName("Ledger Books").build();

            try {
                // Indexes 0-2 fill the address fields and 3-4 the subject and body, in the order
                // createEmailMessage takes them. An empty index 5 is replaced by the default
                // sender label. The array needs at least six entries.
                Draft d = createDraft(service, "me", createEmailMessage(emailArray[0], emailArray[1], emailArray[2], gmailAccount, emailArray[5].equals("") ? "Ledger Books - Automation" : emailArray[5], emailArray[3], emailArray[4]));
                sendDraft(service, "me", d.getId());

            } catch(r e) {
                Log.e(TAG, "MessagingException: " + e.getMessage() + "#1063");
                showToast("Error! GMail Not Sent. #1766 - Ledger Books");
                e.printStackTrace();
            }
            // This runs after a send that succeeded and also after an r exception, which is caught
            // here. An IOException skips it.
            onContactsReceived("");
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            // This hands over the auth exception so the user can grant the Gmail compose
            // permission and then retry.
            onRecoverableAuthError(e);
            showToast("Error! GMail Not Sent. #1779 - Ledger Books");
        } catch (IOException e) {
            Log.e(TAG, "executeSendGMainThreaded():IOException: " + e.getMessage());
            showToast("Error! GMail Not Sent. #1782 - Ledger Books");
            e.printStackTrace();
        }
    }

	void saveAutoCompleteItems() {
        new Thread(new Runnable() {
            public void run() {
                String str = "";
                // The words are joined with the "<0actv#>" marker after each one, including the
                // last, so the reader must ignore the trailing empty piece. The list is read on a
                // background thread, so changing accountNames at the same time can throw
                // ConcurrentModificationException.
                for(String eachWord : accountNames) {
                    str += eachWord + "<0actv#>";
                }
                SharedPreferences prefs = getSharedPreferences("BvSp_", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // This is stored per book under bookId + "_actv", so each book keeps its own
                // suggestion list.
                editor.putString(bookId+"_actv", str);
                editor.apply();
            }
        }).start();

	}
	void showTimeChangeDialog(final EditText timeInput, final Calendar dateTime) {
		final Dialog dialog = new Dialog(this, R.style.Custom_Dialog);
		dialog.setContentView(R.layout.time_picker_dialog);

		final android.widget.TimePicker t = (android.widget.TimePicker) dialog.getWindow().findViewById(R.id.time_picker_dialog_tp);
		final View btnCancel = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_cancel);
		final View btnSet = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_set);
        final View btnClear = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_clear);
        // The Clear button is hidden here, but its listener is still set, so the button must stay
        // hidden for the passed field to keep its text.
        btnClear.setVisibility(View.INVISIBLE);
        final TextView title = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_title_description);
        title.setText("Change the Time");
        final RadioButton radio12 = dialog.getWindow().findViewById(R.id.time_picker_dialog__radio_12);
        final RadioButton radio24 = dialog.getWindow().findViewById(R.id.time_picker_dialog__radio_24);
        final View layoutNote = dialog.getWindow().findViewById(R.id.time_picker_dialog_layout_note);

        radio12.setOnClickListener((v) -> {
            t.setIs24HourView(Boolean.FALSE);
            layoutNote.setVisibility(View.VISIBLE);
        });
        radio24.setOnClickListener((v) -> {
            t.setIs24HourView(Boolean.TRUE);
            layoutNote.setVisibility(View.INVISIBLE);
        });
        t.setIs24HourView(Boolean.FALSE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
        btnClear.setOnClickListener((v) -> {
            timeInput.getText().clear();
            dialog.dismiss();
        });
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                t.clearFocus();
                int hour, minute;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = t.getHour();
                    minute = t.getMinute();
                } else {
                    hour = t.getCurrentHour();
                    minute = t.getCurrentMinute();
                }
                // When a Calendar is passed in, it is changed in place, so the caller's object
                // receives the new hour and minute.
                Calendar c = dateTime;
				if(dateTime == null) c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                showDateTimePicker(timeInput, c);
				dialog.dismiss();

			}
		});

		dialog.show();

	}

    String getShortDateTimeNow() {
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        // The 12-hour clock maps HOUR 0 to 12, so 00:05 prints as "12:05:00 AM". This method and
        // the ones below reuse and overwrite the shared selectedDate field, so a date a caller
        // keeps there is replaced by the current time.
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + " " + MainActivity.monthFullName(selectedDate.get(Calendar.MONTH)) + " " + 
            selectedDate.get(Calendar.YEAR) + "  " + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" + 
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + ":" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + " " + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
    
    }

    String getLongDateTimeNow() {
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + "" + MainActivity.monthShortName(selectedDate.get(Calendar.MONTH)) + 
            selectedDate.get(Calendar.YEAR) + " " + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" + 
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + ":" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + " " + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
    
    }

    public String getTimestampForFile() {
        // This uses the device's default locale and contains ':' characters, so check it before
        // using it in a file name.
        DateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy-HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

	/**
	 * The draft is sent by its ID alone. The Gmail API sends the stored draft and returns the
	 * resulting Message.
	 */
	public void sendDraft(Gmail service, String userId, String draftId)
			throws IOException {

		Draft draft = new Draft();
		draft.setId(draftId);
		Message message = service.users().drafts().send(userId, draft).execute();
		Log.e(TAG, "Draft with ID: " + draftId + " sent successfully.");
        Log.e(TAG, "Draft sent as Message with ID: " + message.getId());
        showEmailSentNotification();

	}

    void showTransactionActions(final int index, final int tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Modify Transaction (Limited)").setNeutralButton("Cancel", null).setItems(contextMenuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) showEditTransactionDialog(index, tag);
                else if(which == 1) showDeleteConfirmation(index);
            }
        });
        builder.show();
    }
	
	public String getDateStamp() {
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        Calendar cal = Calendar.getInstance();
        // Spaces are removed, so "05 March 2024" becomes "05March2024". The month name depends on
        // the default locale.
        return dateFormat.format(cal.getTime()).replaceAll(" ", "");
    }
 
    void sendCreditDeletedEmail(double amount) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        // The limit of -1 keeps trailing empty fields, so indexes 6 and 8 still exist when those
        // settings are blank; with the default split a short record would throw
        // ArrayIndexOutOfBoundsException.
        String[] arr = bookData.split("<1cs#>", -1);
        // Index 6 holds the email rule: "Don't Email" skips all mail, "Any Transaction" mails both
        // kinds, and "Credit Transaction" or "Debit Transaction" limits mail to one kind.
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' has been deleted ";
                message += "on " + getShortDateTimeNow() + ".";
                // Index 8 set to "Yes" adds the balance, and index 1, when not empty, prefixes it.
                // The amount is rounded half up to two places, so 12.345 prints as 12.35, although
                // the double may already be slightly below the written value.
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                createAndSendEmailAsync(message);
            }
        }
    }
	
	void startSaveLogsService2() {
		Log.e("ds: ", "startSaveLogsService()");
		Intent intent = new Intent(this, SaveLogsService.class);
		// From API 26 on, a background start must use startForegroundService, and the service then
		// has to call startForeground soon after.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
		
	}

    String getFileTimestamp(long timelong) {
        // A zero time means the value was never recorded, so a label is returned and no 1970 date
        // is built.
        if(timelong == 0) return "Not mentioned";
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(timelong);
        // For example, 3 March 2024 at 14:07:09.045 gives "03_March_2024__02:07_09_045_PM". This
        // assumes MainActivity.monthFullName returns "March".
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + "_" + MainActivity.monthFullName(selectedDate.get(Calendar.MONTH)) + "_" + 
            selectedDate.get(Calendar.YEAR) + "__" + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" + 
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + "_" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + "_" + 
            formatThreeDigits(selectedDate.get(Calendar.MILLISECOND)) + "_" + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

    }
	
	void sendDebitDeletedEmail(double amount) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Debit Transaction")) {
                String message = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' has been deleted ";
                message += "on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                createAndSendEmailAsync(message);
            }
        }
    }
	
	void sendWhatsAppMessage3(String number_with_country_code, String message) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // The message is URL-encoded so spaces, '&' and '#' do not break the query. The phone
            // number is inserted as given, so it must already contain digits only, with the
            // country code.
            String url = "https://api.whatsapp.com/send?phone=" + number_with_country_code + "&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // resolveActivity returns null when the WhatsApp package cannot handle the link. This
            // shows a toast and avoids an ActivityNotFoundException.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            } else {
                Log.e("WhatsApp", "WhatsApp not found..!");
                showToast("WhatsApp not found..!");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    String joinDateTimeFields(TextInputEditText dateinput, TextInputEditText timeinput, String dateTimeWithTime) {
        String dateString = dateinput.getText().toString();
        String timeString = timeinput.getText().toString();
        // The date is everything before the two hour digits in front of the first ':'. The input
        // must contain a ':' at index 2 or later, or substring throws.
        String date = dateTimeWithTime.substring(0, dateTimeWithTime.indexOf(":") - 2);
        String time = dateTimeWithTime.substring(dateTimeWithTime.indexOf(":") - 2);
        // Each empty field falls back to its part of dateTimeWithTime. When both are empty the
        // original string is returned unchanged, with its spacing as it was.
        if(dateString.equals("") && timeString.equals("")) return dateTimeWithTime;
        else {
            if(dateString.equals("")) dateString = date;
            if(timeString.equals("")) timeString = time;
            return (dateString + " " + timeString);
        }
    }

    void sendCreditModifiedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is modified to ";
                message += (arr[1].equals("") ? "" : arr[1]) + " " + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + new BigDecimal(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                // A period is added only when the notes end in neither "." nor a space, so "paid"
                // becomes "paid." and "paid." stays as it is.
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }

    void validateAutoCompleteInput() {
        // With no filter terms there is nothing to add, so the button stays hidden.
        if(filterTerms.length == 0) hideAddToAutoCompletionButton();
        else {
            boolean addButton = true;
            String autoCompleteViewText = autoCompleteView.getText().toString();
            // A typed word counts as already known if it matches any suggestion exactly, ignoring
            // case, ignoring spaces, or ignoring both. The button is shown only when nothing
            // matches.
            for(String eachCompletionWord : autoCompleteWords) {
                if(eachCompletionWord.equals(autoCompleteViewText)) {addButton = false; break;}
                else if(eachCompletionWord.toLowerCase().equals(autoCompleteViewText.toLowerCase())) {addButton = false; break;}
                else if(eachCompletionWord.replaceAll(" ", "").equals(autoCompleteViewText.replaceAll(" ", ""))) {addButton = false; break;}
                else if(eachCompletionWord.toLowerCase().replaceAll(" ", "").equals(autoCompleteViewText.toLowerCase().replaceAll(" ", ""))) {addButton = false; break;}
            }
            if(addButton) showAddToActvButton();
            else hideAddToAutoCompletionButton();
        }
    }
	
	String[] getDisplayItems() {
        // With no filter, the totals cover every row. Otherwise they cover only the rows that are
        // loaded.
        if(filterTerms.length == 0) return sumAllAmounts();
        else return sumLoadedAmounts();
    }

    void sendDebitModifiedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Debit Transaction")) {
                String message = "The last transaction of the account '" + accountName2 + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is modified to ";
                message += (arr[1].equals("") ? "" : arr[1]) + " " + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + new BigDecimal(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }

    void splitDateTimeIntoFields(TextInputEditText dateinput, TextInputEditText timeinput, String fullDateTimeStr) {
        // This uses the same split rule as joinDateTimeFields. The date part keeps its trailing
        // space, so joining the fields again adds a second space.
        String date = fullDateTimeStr.substring(0, fullDateTimeStr.indexOf(":") - 2);
        String time = fullDateTimeStr.substring(fullDateTimeStr.indexOf(":") - 2);
        dateinput.setText(date);
        timeinput.setText(time);
    }

    String[] toStringArray(List<String> items) {
        return sumAmounts(items);
    }

    void sendCreditAddedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The account '" + accountName2 + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is credited with ";
                // With an empty index 1 the text reads "an amount of  12.00", with two spaces,
                // because the space after it is always added.
                message += (arr[1].equals("") ? "an amount of " : arr[1]) + " " + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + new BigDecimal(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }
	void readLaunchDetails() {
        Intent intent = getIntent();
        String[] launchDetails = intent.getStringArrayExtra("launchDetails");
        // Without the extra, every field keeps its default. accountCode then stays null, and the
        // email methods call accountCode.equals, which throws NullPointerException.
        if(launchDetails != null) {
            accountName = launchDetails[0];
            bookId = launchDetails[1];
            accountName2 = launchDetails[2];
            accountCode = launchDetails[3];
            
            bookData = launchDetails[5];
        }
	}
}
