/*
 * Runs the screen for one ledger book. It loads the book's balance, its log entries and its
 * auto-completion words from SharedPreferences, shows the entries in a filterable list and lets
 * the user add, edit, delete or clear transactions through dialogs. Each entry is a string of six
 * fields joined by "<0si#>": date-time, description, debits, credits, balance and serial. Entries
 * are kept newest first in logEntries, with a matching id at the same index in logIds, while
 * displayRows holds the maps the list adapter shows. A change updates these lists and balanceText,
 * saves them on background threads and may send email, SMS or WhatsApp notices, chosen by fixed
 * fields of the "<1cs#>"-separated bookData record. Other parts export the statement as text or
 * CSV, run a calculator that evaluates expressions with Rhino, and add or delete auto-completion
 * words.
 */
package com.gallenex.ledgerbooks;

import android.Manifest;
import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputEditText;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Draft;
import com.google.api.services.gmail.model.Message;
import com.google.common.base.Charsets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.mozilla.javascript.Scriptable;

/**
 * The static instance field points at the activity created last. Static helpers such as showToast,
 * showDatePicker and showDateTimePicker, and many background threads, use it to reach a Context or
 * the UI thread.
 */
public class BalanceViewActivity extends Activity {

	/**
	 * Scroll listener that asks for the next page once the list is scrolled
	 * close enough to its last loaded item.
	 */
	abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Number of items left below the visible window at which the next page is requested. The
		 * constructor replaces this default value with its argument.
		 */
		private int     visibleThreshold       = 10;
		/**
		 * Counts the pages that have arrived so far. onLoadMore is given currentPage + 1 as the
		 * page it should load.
		 */
		private int     currentPage            = 0;
		/**
		 * Item count recorded when the last page arrived. When the count rises above it, the page
		 * that was requested has been added.
		 */
		private int     previousTotalItemCount = 0;
		/**
		 * Starts as true, so the first onScroll that sees items only records their count and does
		 * not request a page.
		 */
		private boolean loading                = true;

		/**
		 * Takes the threshold used in onScroll. A larger value requests the next page earlier,
		 * while more unseen rows are still left.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		/**
		 * Implemented by subclasses to add rows. page is the next page number and totalItemsCount
		 * is the adapter's current size.
		 */
		public abstract void onLoadMore(int page, int totalItemsCount);

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// A smaller count than before means the adapter was replaced or emptied, so the
			// baseline is lowered to it. With zero items the listener goes back to waiting for
			// data.
			if (totalItemCount < previousTotalItemCount) {
				previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					loading = true;
				}
			}
			// The count grew while a request was pending, so the page has arrived. The pending
			// flag is cleared and the page counter moves on.
			if (loading && totalItemCount > previousTotalItemCount) {
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}
			// Asks for more once the items after the visible window are no more than the
			// threshold. Example with threshold 10: 40 items, 8 visible and first visible 22 gives
			// 40 - 8 = 32 and 22 + 10 = 32, so the next page is requested.
			if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
				onLoadMore(currentPage + 1, totalItemCount);
				// Set right after the request, so later scroll events do not ask again until the
				// item count has grown.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**-------------------------------------------------------CLASS VARIABLES [MISCELLANEOUS]---------------------------------------------------------------------*/
	static                String                   TAG                     = "Bva";
	/**
	 * Folder path placed under the public Documents directory, or a fallback base, by
	 * getCsvDirectory for the CSV files made by the share dialog.
	 */
	public                String                   sharedCsvFolder         = "LedgerBooks/SharedCSVs";
	/**
	 * Folder under the same base that getSpreadsheetDirectory uses for the files viewAsSpreadsheet
	 * writes and opens.
	 */
	public                String                   spreadsheetFolder       = "LedgerBooks/Spreadsheets";
	                      /**
	                       * Charset name passed to Charset.forName wherever CSV text is turned
	                       * into bytes for a file.
	                       */
	                      String                   charset                 = "UTF-8";
	                      String                   pendingText             = "";

	/**--------------------------------------------------------STATIC MEMBERS----------------------------------------------------------------------*/
	private static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

	/**
	 * This factory and the transport above are static and are handed to the Gmail.Builder in
	 * sendGmailMessage, so Gmail clients built there share them.
	 */
	private static final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

	/**
	 * Toast objects for notifications
	 */
	private static Toast toast = null, delayedToast = null;

	/**
	 * Set in onCreate. The static helpers and the worker threads in this class read it to post
	 * work with runOnUiThread or to get a fragment manager, and many check it for null first.
	 */
	public static BalanceViewActivity instance = null;

	/**-------------------------------------------------------ENTRY DATA AND UI COMPONENTS---------------------------------------------------------------------*/
	/**
	 *  ListView for the main data display
	 */
	ListView                   					listView;
	/**
	 *  Adapter for displaying the ledger entries in the list view
	 */
	SimpleAdapter     					rowAdapter;
	/**
	 * @note Lists for maintaining ledger entry data
	 * logEntries: ledger entries, newest first
	 * logIds: identifiers kept in step with logEntries
	 */
	List<String> logEntries;
	/**
	 * Must have the same length and order as logEntries: index i in one list belongs to index i in
	 * the other. Saving writes the pairs as id<0cs#>entry, and rows look up their entry by id
	 * through indexOf.
	 */
	List<String> logIds;
	/**
	 * @note Rows shown by the list view
	 */
	List<HashMap<String, String>> displayRows;
	TextView toGetTextView, balanceLabel, toGiveTextView, balanceTextView;
	AdView adView;

	/**
	 * Taken from launchDetails[0]. It names both the preferences file "BvSp_" + balanceKey and the
	 * key in that file that holds the balance string.
	 */
	String   balanceKey  = null;
	String   ledgerKey    = null;
	String   ledgerTitle  = null;
	String   ledgerPath   = null;
	String   rawLogs      = "";
	String[] logArray     = null;
	List<String> cachedLogEntries = null;
	List<String> cachedLogIds     = null;
	boolean  listLoaded   = false;
	boolean  saveEnabled  = true;
	Dialog   popupDialog  = null;
	/**
	 * Clear-balance dialog. showClearBalanceDialog builds it once and shows the same instance
	 * again on later calls, so its description field keeps the text typed earlier.
	 */
	Dialog   dialog       = null;
	/**
	 * True from the moment a clear-logs deletion starts until the thread in saveLogsAsync has
	 * written the empty log. While it is set, the clear-logs dialog refuses to run again.
	 */
	boolean  isClearingLogs = false;

	/**------------------------------------------------------USER AND AUTH RELATED---------------------------------------------------------------------*/
	private Account account;

	/**-------------------------------------------------------MONETARY AND THEIR RELATED---------------------------------------------------------------------*/
	double previousBalance;
	/**
	 * Created by loadInterstitialAd and loaded again each time it is closed. showInterstitial
	 * shows it only when it has finished loading.
	 */
	private InterstitialAd  interstitialAd;

	/**-----------------------------------------------DATA CACHES AND THEIR STATE-------------------------------------------------------------------*/
	private List<HashMap<String, String>> cachedRows = null;

	/**------------------------------------------------------EVENT OR ACTION LISTENERS---------------------------------------------------------------------*/
	/*Loading more rows into the list while scrolling*/
	EndlessScrollListener     				scrollListener        = null;
	/*Context menu options for a transaction*/
	String[]                  				contextMenuItems      = {"Edit This Transaction", "Delete This Transaction"};

	/**----------------------------------------------------------------MISCELLANEOUS---------------------------------------------------------------------------------------*/

	/**
	 * User id passed to the Gmail API
	 */
	String gmailAccount = "me";

	/**
	 * Scratch Calendar shared by getShortDateTimeNow, getLongDateTimeNow and getFileTimestamp.
	 * Each of them sets it to the time it is about to format before reading any fields.
	 */
	Calendar selectedDate = null;

	/**
	 * Amount of the transaction being added. addCreditEntry and addDebitEntry read it and format
	 * it with two decimals, so it has to hold the new amount before they are called.
	 */
	double    amount           = 0;
	/**
	 * Numeric copy of balanceText. updateBalanceColor reads its sign, and the edit and delete
	 * paths set it next to balanceText.
	 */
	double    currentBalance   = 0;
	/**
	 * Balance as text. It is written into the balance field of each new entry, shown in the header
	 * and saved by saveBalanceToPrefs; "0.00" is used when nothing is stored.
	 */
	String    balanceText      = "0.00";
	/**
	 * flag to track the application's busy state
	 * used to prevent concurrent modifications
	 */
	boolean             busy            = false;
	/**
	 * Filter field above the list, assigned in setupFilterField. Its text feeds filterText and
	 * filterTerms, and the Back key clears it first.
	 */
	AutoCompleteTextView autoCompleteView  = null;
	/**
	 * Space-separated words of the filter text. An empty array means there is no filter, which
	 * matchesFilter, refreshList, refreshTotals, getTotals and the export methods all test.
	 */
	String[]             filterTerms       = new String[0];
	/**
	 * Last non-blank filter text, used in export titles and totals labels. Clearing the field
	 * resets filterTerms but leaves this value as it was.
	 */
	String               filterText        = "";
	/**
	 * true while a text share is being prepared
	 */
	boolean              isSharing         = false;
	Runnable             pendingTask       = null;

	/**
	 * Finds the balance header views and wires their taps: toGet opens the dialog whose save
	 * button uses AddBalanceClickListener, toGive the one using SubtractBalanceClickListener, and
	 * the balance label the clear-balance dialog. It must run after setContentView.
	 */
	private void initBalanceViews() {
		toGetTextView = findViewById(R.id.balanceview_toget_textview);
		balanceLabel = findViewById(R.id.balanceview_balance_textview);
		toGiveTextView = findViewById(R.id.balanceview_togive_textview);
		balanceTextView = findViewById(R.id.balanceview_balance_textview);

		((TextView) findViewById(R.id.balanceview_tv_calculator))
				.setOnClickListener(v -> showCalculatorDialog(null,
						R.layout.calculator_dialog_transparent));

		// A tap is ignored while busy is set, so no new dialog opens while a log write started by
		// saveLogsAsync is running.
		toGetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isIdle()) {
					showGetBalanceDialog();
				}
			}
		});
		balanceLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isIdle()) {
					showClearBalanceDialog();
				}
			}
		});
		toGiveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isIdle()) {
					showGiveBalanceDialog();
				}
			}
		});
	}

	/**
	 * Shares the statement as plain text, building it on a background thread
	 */
	private void shareAsText() {
		// Only one text share may be in progress. The worker thread clears isSharing when it
		// finishes; the UI does not.
		if (isSharing) {
			showToast("Please wait and try again....\n\nThe last sharing is not completed");
			return;
		}
		isSharing = true;
		showToast("Please wait...");
		// buildStatementText walks all entries or all shown rows, so it runs off the UI thread;
		// the chooser is then started through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String statement = buildStatementText();
				// The shared static is read once into a local, so the null check and the later
				// call see the same object.
				Activity activity = instance;
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							// With a filter active the filter text becomes both the title and the
							// subject; without one the book name is used.
							intent.putExtra("android.intent.extra.TITLE",
									filterText.equals("") ? bookName : filterText);
							intent.putExtra("android.intent.extra.SUBJECT",
									filterText.equals("") ? bookName : filterText);
							intent.putExtra("android.intent.extra.TEXT", statement);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// keep this app's own MainActivity out of the chooser
								ComponentName[] excluded = {new ComponentName(getPackageName(),
										MainActivity.class.getName())};
								startActivity(Intent.createChooser(intent, "Share as Text")
										.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", excluded));
							} else {
								startActivity(Intent.createChooser(intent, "Share as Text"));
							}
						}
					});
				}
				// Cleared after the UI work has been posted, not after the chooser opens, so a
				// second share can start before the first chooser appears.
				isSharing = false;
			}
		}).start();
	}

	/**
	 * Checks if the application is idle and ready for user interaction
	 *
	 * @return true if the application is not busy, false otherwise
	 */
	private boolean isIdle() {
		// Shows the reason itself, so callers only need to skip their action when this returns
		// false.
		if (this.busy) {
			showToast("Please wait and try again...\nThe last transaction is being saved....");
			return false;
		}
		return true;
	}

	/**
	 * Loads the last saved balance from SharedPreferences and updates the balance display
	 *
	 * @note Retrieves the balance using account name as key
	 * Updates both the UI and internal balance value
	 */
	private void loadBalance() {
		// Preferences file and key both come from balanceKey, the same pair saveBalanceToPrefs
		// writes. A missing key gives "0.00".
		SharedPreferences _prefs = getSharedPreferences("BvSp_" + this.balanceKey, Context
				.MODE_PRIVATE);
		this.balanceText = _prefs.getString(this.balanceKey, "0.00");

		// The stored text is shown exactly as stored, even when it does not parse as a number.
		this.balanceTextView.setText(this.balanceText);
		try {
			// If the stored text does not parse, currentBalance keeps its previous value and only a
			// message is shown.
			this.currentBalance = Double.parseDouble(this.balanceText);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Error occured when retrieving the last Balance.", Toast
							.LENGTH_LONG)
					.show();
		}
	}


	/**
	 * Builds a new dialog on each call. The about text is an HTML string resource rendered by
	 * Html.fromHtml, and OK only dismisses it.
	 */
	private void showAboutDialog() {
		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.about_dialog_cardview);
		TextView aboutTextView = mDialog.getWindow()
				.findViewById(R.id.about_dialog_about_textview);

		CharSequence
				message = Html.fromHtml(this.getString(R.string.about_cdata));
		aboutTextView.setText(message);
		TextView
				okTextview = mDialog.getWindow()
				.findViewById(R.id.about_dialog_ok_textview);
		okTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}


	/**
	 * Static so other screens can call it. It empties the app-level list stored under
	 * "actv_global" in the shared "BvSp_" file; words already loaded into globalAutoCompletions
	 * and autoCompleteWords stay until the next loadAutoCompletions.
	 */
	public static void clearAutoCompletionCache(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor _editor = context.getSharedPreferences("BvSp_",
						Context.MODE_PRIVATE).edit();
				_editor.putString("actv_global", "");
				_editor.apply();
				// showToast posts to instance's UI thread, so the message appears only once this
				// activity has been created.
				showToast("All 'App Level' Auto Completion entries have been deleted. ");
			}
		});
		thread.start();
	}


	/**
	 * Confirms deleting a transaction. Only the newest entry, deleteRow 0, can be deleted, because
	 * removing it lets the balance fall back to the balance stored in the entry below it.
	 */
	private void showDeleteConfirmation(final int deleteRow) {
		final Dialog confirmDialog = new Dialog(this, R.style.Custom_Dialog);

		confirmDialog.setContentView(R.layout.confirm_transaction_removal_dialog);

		TextView tvDelete = (TextView) confirmDialog
				.getWindow().findViewById(R.id.confirm_removal_delete_textview);

		TextView
				tvMessage = (TextView) confirmDialog.getWindow().findViewById
				(R.id.confirm_transaction_removal_tv_message);

		TextView
				tvCancel = confirmDialog.getWindow()
				.findViewById(R.id.confirm_removal_cancel_textview);


		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				confirmDialog.dismiss();
			}
		});

		tvDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Removes index 0 of all three lists rather than deleteRow; this matches the entry
				// because the delete action is enabled only when deleteRow is 0.
				if (logEntries.size() != 0) {
					// An empty debits field (index 2) marks a credit, otherwise a debit. The type
					// decides which set of deletion notices is sent.
					String type = logEntries.get(0).split("<0si#>")[2].equals("") ? "credit" :
							"debit";
					displayRows.remove(0);
					rowAdapter.notifyDataSetChanged();
					logIds.remove(0);
					logEntries.remove(0);
					if (logEntries.size() != 0) {
						// The entry that is now newest holds the balance after it in field 4, so
						// that balance becomes the current one. Example: entries with balances
						// 150.00 then 100.00; deleting the first leaves 100.00.
						String balanceStr = logEntries.get(0).split("<0si#>")[4];
						balanceText = balanceStr;
						// An empty balance field counts as 0.00. Rounding HALF_UP to two places
						// matches how balances are stored elsewhere.
						currentBalance = new BigDecimal(balanceText.equals("") ? "0.00" :
								balanceText).setScale(2, RoundingMode.HALF_UP).doubleValue();
					} else {
						balanceText = "0.00";
						currentBalance = 0d;
					}
					// The deletion is notified with the new balance, using the type of the removed
					// entry.
					if (type.equals("credit")) {
						notifyCreditDeleted(currentBalance);
					} else {
						notifyDebitDeleted(currentBalance);
					}
					balanceTextView.setText(balanceText);
					updateBalanceColor();
					// Balance and log are saved separately: the balance to its own preferences
					// file on a plain thread, the log through SaveLogsService.
					saveBalanceToPrefs();
					saveLogsInBackground();
					refreshTotals();
				}

				confirmDialog.dismiss();
			}
		});
		// For rows other than the newest the dialog still opens, but with the delete action
		// disabled.
		tvDelete.setEnabled((deleteRow == 0));
		confirmDialog.show();
	}

	private void showClearBalanceDialog() {
		// The dialog is built once and cached in the dialog field, so later calls reuse the same
		// views and listener.
		if (dialog != null) {
			dialog.show();
			return;
		}
		dialog = new Dialog(this, R.style.Custom_Dialog);
		dialog.setContentView(R.layout.clearbalance_dialog);

		TextView
				clearBalanceTextView = dialog.getWindow()
				.findViewById(
						R.id.clearbalance_clearbalance_textview);

		EditText clearDescEditText = dialog.getWindow()
				.findViewById(
						R.id.clear_balance_description_edittext);

		TextView
				cancelTextView = dialog.getWindow()
				.findViewById(
						R.id.clearbalance_cancel_textview);


		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// ZeroBalanceClickListener receives this activity and the description field; what happens
		// on tap is decided in that class.
		clearBalanceTextView.setOnClickListener(new ZeroBalanceClickListener(this,
				clearDescEditText));

		dialog.show();
	}


	private void showClearLogsDialog() {
		// Refuses while the previous clear is still being written.
		if (isClearingLogs) {
			showToast("Please wait and try again...\nThe last Clear-Log is being executed...\n\nOIDD " +
							"Prevention");
			return;
		}


		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.clear_logs_dialog);


		TextView cancel = mDialog.getWindow().findViewById(R.id
				.clear_logs_dialog_tv_cancel);

		TextView
				clearAll = (TextView) mDialog.getWindow().findViewById
				(R.id.clear_logs_dialog_tv_delete_all);
		final EditText delText = (EditText) mDialog.getWindow().findViewById
				(R.id.clear_logs_dialog_et_type_delete);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		clearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Spaces are removed and case is ignored, and the text only has to contain
				// "delete", so "Please DELETE it" is accepted.
				String toMatch = delText.getText().toString().replaceAll(" ", "").toLowerCase();
				if (!toMatch.contains("delete")) {
					showToast("Sorry! You must type the word 'delete' in the above box to " +
							"continue with " +
							"deletion.");
					return;
				}

				// Checked again at tap time because the dialog may have been open while another
				// clear started.
				if (isClearingLogs) {
					showToast("Please wait and try again...\nThe last Clear-Log is being executed...");
					return;
				}
				isClearingLogs = true;

				// Only the in-memory lists are emptied; the balance and its preferences are left
				// unchanged.
				logEntries.clear();
				logIds.clear();
				// saveLogsAsync writes the now empty lists on its own thread and clears
				// isClearingLogs and busy when that thread ends.
				saveLogsAsync();
				// Rebuilds the list from the empty lists, which also shows the "No transactions
				// exist!" message.
				refreshList();
				mDialog.dismiss();
				showInterstitial();
			}
		});

		mDialog.show();
	}

	/**
	 * Static entry to the EditText date picker. When a date is set, the fragment updates the
	 * calendar and reopens showDateTimePicker with it. instance must be set because its fragment
	 * manager is used.
	 */
	static void showDatePicker(EditText clickedEditText, Calendar selectedDate) {
		EditTextDatePickerFragment
				myDatePickerFragment = new EditTextDatePickerFragment();
		myDatePickerFragment.targetField = clickedEditText;
		myDatePickerFragment.calendar = selectedDate;
		myDatePickerFragment.show(instance.getFragmentManager(), "datePicker");
	}

	/**
	 * Confirms clearing this book's auto completions. clearAutoCompletions does the work on a
	 * background thread and then reloads the word list.
	 */
	private void showClearSuggestionsDialog() {
		final Dialog clearSuggestionsDialog = new Dialog(this, R.style.Custom_Dialog);
		clearSuggestionsDialog.setContentView(R.layout.clear_suggestions_dialog);

		TextView
				cancelTextView = clearSuggestionsDialog.getWindow()
				.findViewById(R.id
						.clear_suggestions_dialog_tv_cancel);
		TextView
				clearTextView = clearSuggestionsDialog.getWindow()
				.findViewById
						(R.id
								.clear_suggestions_dialog_tv_clear);

		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSuggestionsDialog.dismiss();
			}
		});

		clearTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAutoCompletions();
				clearSuggestionsDialog.dismiss();
			}
		});

		clearSuggestionsDialog.show();
	}

	/**
	 * Wraps the MIME message as a raw Gmail message, creates a draft on the server with it and
	 * returns the draft the server created, whose id sendDraft then uses. It blocks on the
	 * network, so callers run it off the UI thread.
	 */
	public static Draft createDraft(Gmail service,
																	String userId,
																	MimeMessage jmailContent)
			throws IOException, MessagingException {
		// Create the message
		com.google.api.services.gmail.model.Message message = toRawMessage(jmailContent);

		Draft draft = new Draft();
		draft.setMessage(message);

		// Compose the message
		draft = service.users()
				.drafts()
				.create(userId, draft)
				.execute();
		// Print the draft
		System.out.println("Draft id: " + draft.getId());
		System.out.println(draft.toPrettyString());
		return draft;
	}

	/**
	 * Edits one entry. row is its index in logEntries and position its index in displayRows, both
	 * supplied by showTransactionActions. The fields are filled from the entry; on save the entry
	 * is rewritten in place, saved, and its list row replaced.
	 */
	private void showEditTransactionDialog(final int row, int position) {
		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.edit_transaction_dialog);

		TextView cancel = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_cancel);
		TextView save = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_save);
		final EditText amountField = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_et_amount);
		final MultiAutoCompleteTextView descriptionField = (MultiAutoCompleteTextView)
				mDialog.getWindow().findViewById(R.id.edit_transaction_dialog_actv_description);
		// Same view as descriptionField, held as an AutoCompleteTextView for the helpers that take
		// that type.
		final AutoCompleteTextView description = descriptionField;
		final TextInputEditText dateEditText = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tiet_modified_date);
		final TextInputEditText timeEditText = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tiet_modified_time);
		TextView
				showCalculor = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_calculator);
		TextView
				dialogCalendarTextView = mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_calendar_today);

		// Gives the description field the current word list and the space tokenizer.
		setupAutoCompleteView(descriptionField);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) description.showDropDown();
			}
		});

		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				description.showDropDown();
			}
		});

		showCalculor.setOnClickListener(v -> showCalculatorDialog(amountField,
				R.layout.calculator_dialog));

		// Inserts a formatted date or time at the description's cursor, using the current time
		// because no calendar is passed.
		dialogCalendarTextView.setOnClickListener(v -> showDateTimePicker(description, null));

		amountField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable et) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		String entry = logEntries.get(row);
		// Limit -1 keeps empty fields, so a credit entry "d<0si#>desc<0si#><0si#>50.00<0si#>..."
		// still gives an empty items[2] and six fields in total.
		final String[] items = entry.split("<0si#>", -1);
		final String desc = items[1];
		// The amount is whichever of debits or credits is filled; an empty debits field means a
		// credit.
		final String amount = items[2].equals("") ? items[3] : items[2];
		final String type = items[2].equals("") ? "credit" : "debit";
		final String dateTime = items[0];
		amountField.setText(amount);
		description.setText(desc);
		// Splits the stored date-time two characters before its first colon, so "3 May 2021
		// 14:05:09" fills "3 May 2021" and "14:05:09".
		splitDateTimeIntoFields(dateEditText, timeEditText, dateTime);

		// only the latest transaction may change its amount; a cleared balance has none to change
		final boolean amountChanges = row == 0 && !amount.equals("");
		if (amountChanges) {
			amountField.setEnabled(true);
			showCalculor.setEnabled(true);
		} else {
			amountField.setEnabled(false);
			showCalculor.setEnabled(false);
		}

		// Opens the date picker seeded from the field's text in "day monthName year" form, or with
		// today when the field is empty. The picker writes its result back into the same Editable.
		class DateFieldPicker {
			void showPicker() {
				((InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
						(dateEditText.getWindowToken(), 0);
				if (dateEditText.getText().toString().equals("")) {
					showDialog(dateEditText.getText(), null);
				} else {
					String[] split = dateEditText.getText().toString().split(" ");
					// Needs three space-separated parts, or the parse or the array access throws.
					int day = Integer.valueOf(split[0]);
					int month = MainActivity.monthToIndex(split[1]);
					int year = Integer.valueOf(split[2]);
					Calendar date = Calendar.getInstance();
					date.set(Calendar.YEAR, year);
					date.set(Calendar.MONTH, month);
					date.set(Calendar.DAY_OF_MONTH, day);
					showDialog(dateEditText.getText(), date);
				}
			}

			public void showDialog(Editable editText, Calendar calendar) {
				EditableDatePickerFragment
						myDatePickerFragment = new EditableDatePickerFragment();
				myDatePickerFragment.calendar = (calendar == null ? Calendar.getInstance() :
						calendar);
				myDatePickerFragment.targetEditable = editText;
				myDatePickerFragment.show(getFragmentManager(), "datePicker");
			}
		}

		final DateFieldPicker datePicker = new DateFieldPicker();
		dateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.showPicker();
			}
		});
		dateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					datePicker.showPicker();
				}
			}
		});

		// Hides the keyboard and opens showTimePickerDialog, which writes "HH:mm:ss" into the time
		// field.
		class TimeFieldPicker {
			void showPicker() {
				((InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(timeEditText.getWindowToken(), 0);
				showTimePickerDialog(timeEditText);
			}
		}

		final TimeFieldPicker timePicker = new TimeFieldPicker();

		timeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.showPicker();
			}
		});
		timeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					timePicker.showPicker();
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty amount is rejected only when the amount may change; for other rows the
				// disabled field is not read.
				if (amountChanges && amountField.getText().toString().equals("")) {
					showToast("Error! - Amount column should not be empty!");
					return;
				}

				InputMethodManager imm =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(amountField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
				}

				// Offers the description as an auto completion before saving; the prompt dialog,
				// if shown, does not affect the save.
				addAutoCompletion
						(description.getText().toString(), description, false);

				// Only row 0 may change its amount, because changing it alters the current
				// balance. Older rows and a cleared balance update only the description, date and time.
				if (amountChanges) {
					// amount is the entry's old amount, so updateEntryAmounts can take it out of
					// the balance before applying the new amount.
					updateEntryAmounts(row, position, type, amount,
							amountField, description, dateEditText, timeEditText);
				} else {
					updateEntry(row, position, description, dateEditText, timeEditText);
				}

				// Both update methods run synchronously before this, so balanceText already holds
				// the new value when the delayed task updates the header.
				AppUtils.postDelayedCallback(100, new AppUtils.Callback() {
					@Override
					public void execute() {
						instance.runOnUiThread(new Runnable() {
							public void run() {
								balanceTextView.setText(balanceText);
								updateBalanceColor();
								mDialog.dismiss();
							}
						});
					}
				});
			}
		});

		// Once the window is shown, focus goes to the amount field and the keyboard is requested
		// for it.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				amountField.requestFocus();
				InputMethodManager imm =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(amountField, 0);
				}
			}
		});

		mDialog.show();
	}

    /**
     * Taken from launchDetails[1]. It names the preferences file "BvSp_" + bookId, the key in it
     * that holds this book's serialized log, and the prefix of the book's auto-completion key.
     */
    String bookId = null;
    /**
     * Book name shown in the action bar and used in notices, shares and file names.
     */
    String bookName = null;
    /**
     * Optional code shown in parentheses after the book name. The notice methods call equals on
     * it, so it must not be null when they run.
     */
    String accountCode = null;
    /**
     * Words saved only for this book under bookId + "_actv", filled by loadAutoCompletions.
     */
    List<String> bookAutoCompletions = null;
    String emptyText = "";

    /**
     * Serializes the whole MIME message, headers included, and stores it base64url-encoded in a
     * Gmail Message's raw field, the form drafts.create accepts.
     */
    public static Message toRawMessage(MimeMessage mimeMessage) throws IOException, MessagingException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        mimeMessage.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Dialog for recording an amount received. AddBalanceClickListener gets the amount,
     * description, date and time fields and the dialog, and handles saving.
     */
    private void showGetBalanceDialog() {


        final Dialog dialog = new Dialog(BalanceViewActivity.this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.getbalance_diolog);

        TextView cancel = dialog.getWindow().findViewById(R.id.balance_to_get_cancel_textview);
        TextView save = dialog.getWindow().findViewById(R.id.balance_to_get_save_textview);

        final EditText amount = dialog.getWindow().findViewById(R.id.balance_to_get_amount_edittext);
        final MultiAutoCompleteTextView actv = dialog.getWindow().findViewById(R.id.balance_to_get_actv);
        final TextInputEditText textInputEditTextDate = dialog.getWindow().findViewById(R.id.balance_to_get_tiet_modified_date);
        final TextInputEditText textInputEditTextTime = dialog.getWindow().findViewById(R.id.balance_to_get_tiet_modified_time);
        final TextView calculator = dialog.getWindow().findViewById(R.id.balance_to_get_tv_calculator);
        final TextView calendar = dialog.getWindow().findViewById(R.id.balance_to_get_tv_calendar_today);
        // Gives the description field the current word list and the space tokenizer.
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
        // On API 21+ focusing the date field does not bring up the keyboard; the picker opens
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textInputEditTextDate.setShowSoftInputOnFocus(false);
        }
        // Local helper that works like DateFieldPicker in the edit dialog: it parses "day
        // monthName year" from the field, or uses today when it is empty, and shows an
        // EditableDatePickerFragment bound to the field's Editable.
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
        // Both a tap and gaining focus open the picker, so moving focus into the field also shows
        // it.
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

        // Saving is done by AddBalanceClickListener, which receives this dialog and can dismiss
        // it.
        save.setOnClickListener(new AddBalanceClickListener(this, amount, actv, textInputEditTextDate, textInputEditTextTime, dialog));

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
     * Negative balances are shown in red, zero and positive ones in black. It reads
     * currentBalance, which must already be updated.
     */
    final void updateBalanceColor() {
        if (currentBalance < 0) {
            balanceTextView.setTextColor(Color.RED);
            return;
        }
        balanceTextView.setTextColor(Color.BLACK);
    }
    /**
     * Registers the channel that showMessageNotification posts to. Creating a channel whose id
     * already exists does not add a second one, so calling this before each notification on API
     * 26+ is harmless.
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

    /**
     * Needs instance, because the ad is created with it. After each close the listener requests a
     * new ad, so showInterstitial can find one loaded next time.
     */
    private void loadInterstitialAd() {
        if (instance == null) return;
        interstitialAd = new InterstitialAd(instance);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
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
    /**
     * Same layout logic as showGetBalanceDialog, for amounts paid out;
     * SubtractBalanceClickListener handles saving.
     */
    private void showGiveBalanceDialog() {
        final Dialog dialog = new Dialog(BalanceViewActivity.this, R.style.Custom_Dialog);
        dialog.setContentView(R.layout.givebalance_dialog);

        TextView cancel = dialog.getWindow().findViewById(R.id.balance_to_give_cancel_textview);
        TextView save = dialog.getWindow().findViewById(R.id.balance_to_give_save_textview);
        final EditText amount = dialog.getWindow().findViewById(R.id.balance_to_give_amount_edittext);
        final MultiAutoCompleteTextView actv = dialog.getWindow().findViewById(R.id.balance_to_give_actv);
        final TextInputEditText textInputEditTextDate = dialog.getWindow().findViewById(R.id.balance_to_give_tiet_modified_date);
        final TextInputEditText textInputEditTextTime = dialog.getWindow().findViewById(R.id.balance_to_give_tiet_modified_time);
        final TextView calculator = dialog.getWindow().findViewById(R.id.balance_to_get_tv_calculator);
        final TextView calendar = dialog.getWindow().findViewById(R.id.balance_to_give_tv_calendar_today);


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


        // Saving is done by SubtractBalanceClickListener, which receives this dialog and the four
        // input fields.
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

    /**
     * Returns without showing anything when MainActivity.checkLicensed or
     * MainActivity.shouldSkipInterstitial returns true, or when no ad has finished loading.
     */
    final void showInterstitial() {
        Log.e("Ads: ", "showInterstitial()...");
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
     * Static picker that lists the calendar's moment, or now when calendar is null, in many date
     * and time formats; picking one inserts it into target at the cursor. "Change Time" and
     * "Change Date" open pickers that come back here with the adjusted calendar.
     */
    static void showDateTimePicker(final EditText target, final Calendar calendar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("Insert Date Time");
        builder.setNeutralButton("Change Time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                instance.showTimeChangeDialog(target, calendar);
            }
        });
        builder.setPositiveButton("Change Date", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDatePicker(target, calendar);
            }
        });
        builder.setNegativeButton("Cancel", null);
        // Each item is formatted by formatDate; for example "dd-MM-yyyy HH:mm" gives "03-05-2021
        // 14:05".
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
                // With a selection the chosen text replaces it; with a bare cursor both values are
                // equal and the text is inserted there.
                int selectionStart = target.getSelectionStart();
                int selectionEnd = target.getSelectionEnd();
                // a trailing space is added when nothing is selected
                target.getText().replace(selectionStart, selectionEnd,
                        selectionStart == selectionEnd ? items[which] + " " : items[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Writes balanceText as it is when the thread runs, not when this is called, because the field
     * is read inside run().
     */
    final void saveBalanceToPrefs() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name and key both use balanceKey, so each account has its own
                // preferences file holding a single balance string.
                SharedPreferences settings = getSharedPreferences("BvSp_" + balanceKey, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(balanceKey, balanceText);
                editor.apply();
            }
        });
        thread.start();
    }

    /**
     * Serializes the whole log as id<0cs#>entry<0rs#> pairs and gives the write to SaveLogsService
     * as a SaveLogsThread registered under bookId, then starts the service.
     */
    final void saveLogsInBackground() {
        // The entries, their ids and the book id are copied now because the runnable runs later on
        // another thread, while logEntries, logIds and bookId may change meanwhile.
        final List<String> thelist = new ArrayList<>(logEntries);
        final List<String> ids = new ArrayList<>(logIds);
        final String b = new String(bookId);

        SaveLogsThread saveLogsThread = new SaveLogsThread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                for (int i = 0; i < thelist.size(); i++) {
                    // Example with two entries: "idA<0cs#>entryA<0rs#>idB<0cs#>entryB<0rs#>",
                    // newest first, the layout loadEntries splits.
                    str += ids.get(i) + "<0cs#>" + thelist.get(i) + "<0rs#>";
                }
                // Uses SaveLogsService.instance as the Context, so the service must exist before
                // the runnable runs.
                SharedPreferences settings = SaveLogsService.instance.getSharedPreferences("BvSp_" + b, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(b, str);
                // commit is used instead of apply so the result can be checked and a failed write
                // reported.
                boolean committed = editor.commit();
                if (!committed) {
                    SaveLogsService.showToast("There was an internal filesystem error while saving the transaction! Error #5425\n" +
                            "Is the storage full ?");
                }
            }
        });
        // The thread is registered with the service under the book id before the service is
        // started.
        SaveLogsService.addThread(saveLogsThread, bookId);
        startSaveLogsService();
    }

    /**
     * Logs a balance-clearing event as the new newest entry with both debits and credits empty;
     * its balance field takes balanceText at call time.
     */
    final void addClearedBalanceEntry(String description) {
        if (description.length() == 0) {
            description = "Not mentioned";
        }
        DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm:ss", Locale.getDefault());
        java.util.Date currentDate = Calendar.getInstance().getTime();
        String date = dateFormat.format(currentDate);
        // Fields: the current time, "Balance cleared" plus a description line, empty debits, empty
        // credits, the balance, and "#" with the new count as serial, e.g. "#8" when seven entries
        // existed.
        String log = date + "<0si#>Balance cleared" + "\n" + "Description: " + description + "<0si#><0si#><0si#>" + balanceText + "<0si#>#" + (logEntries.size() + 1);
        logEntries.add(0, log);
        logIds.add(0, AppUtils.generateUniqueId());
        insertLatestLogRow();
    }

    /**
     * Can be called from any thread: it posts to instance's UI thread and reuses one Toast, so
     * repeated calls replace the text instead of queuing. Nothing is shown when instance is null.
     */
    static void showToast(final String displayText) {
        if (instance != null)
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.setText(displayText);
                    } else {
                        toast = Toast.makeText(instance, displayText, Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
            });
    }

    /**
     * Returns early unless AppUtils.isIntervalElapsed(1600) allows it, and keeps its own Toast,
     * separate from showToast's.
     */
    private static void showDelayedToast(final String displayText) {
        if (!AppUtils.isIntervalElapsed(1600)) return;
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

    /**
     * Writes the log straight into the book's preferences; it is used by the clear-logs dialog.
     * busy blocks overlapping calls and is cleared, together with isClearingLogs, once the write
     * has been handed to apply.
     */
    private void saveLogsAsync() {
        if (busy) {
            showToast("Please wait and try again...\nLast Log is being saved....\n\nPlease clear the Logs to avoid this type of delays..");
        } else {
            // Set before the thread starts, so header taps checked by isIdle are refused until the
            // thread ends.
            busy = true;
            // Copied here, as in saveLogsInBackground, since the UI thread may change the lists
            // while the thread runs.
            final List<String> entries = new ArrayList<>(logEntries);
            final List<String> ids = new ArrayList<>(logIds);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String str = "";


                    for (int i = 0; i < entries.size(); i++) {
                        str = str + ids.get(i) + "<0cs#>" + entries.get(i) + "<0rs#>";
                    }
                    SharedPreferences settings = getSharedPreferences("BvSp_" + bookId, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(bookId, str);
                    editor.apply();
                    // Reset on the worker thread after apply, which queues the disk write rather
                    // than finishing it.
                    isClearingLogs = false;
                    busy = false;
                }
            });
            thread.start();
        }
    }

    /**
     * Rebuilds displayRows and a new SimpleAdapter from scratch. Without a filter only the first
     * 40 entries are added; with a filter every entry is tested and only matches kept. It then
     * updates the add-to-completion button and the totals, and reports an empty book or no
     * matches.
     */
    private void refreshList() {
        int maxRows = 40;
        // Example: 100 entries with no filter gives rows 0 to 39; with the filter "may" all 100
        // are checked.
        if (filterTerms.length != 0) {
            maxRows = logEntries.size();
        }
        displayRows = new ArrayList<>();
        if (logEntries.size() > maxRows) {
            for (int i = 0; i < maxRows; i++) {
                String str = logEntries.get(i);
                // Limit -1 keeps empty debits or credits fields, so indexes 2 to 5 stay aligned.
                String[] s = str.split("<0si#>", -1);

                if (matchesFilter(s)) {
                    HashMap<String, String> map = new HashMap<>();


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
        // from and to are paired by position: "date" goes to the date view, "credits" to the
        // credits view, and so on.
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


        // Setting a new adapter replaces the old rows and resets the list's scroll position.
        listView.setAdapter(rowAdapter);

        // Reads filterTerms and autoCompleteWords, so autoCompleteWords must be loaded by the time
        // a filter is typed.
        validateAutoCompleteInput();

        refreshTotals();

        // An empty book is reported before no-match, so only one of the two messages is shown.
        if (logEntries.size() == 0) {
            showDelayedToast("No transactions exist!");
            return;
        }

        if (displayRows.size() == 0) {
            showDelayedToast("No matches found!");
        }
    }

	/**
	 * launchDetails[5], with fields separated by "<1cs#>". The notice, contact and email methods
	 * read fixed indexes up to 26, so it must hold at least 27 fields when any of them runs.
	 */
	String bookData = "";

	boolean isFromAccountDetailActivity = false;

	// Log row fields: date, description, debits, credits, balance, serial
	final void addCreditEntry(String desc, String date, String time)
	{
		// Prepends a credit entry built from the amount and balanceText fields; callers set both
		// to the new values first, since they are read here.
		if(desc.length() == 0) {desc = "Not mentioned";}
		// Date-time rules: both empty gives now as "d MMMM yyyy HH:mm:ss"; an empty date gives
		// today plus the given time; an empty time gives the given date plus the current time.
		// Example: date "3 May 2021", empty time, at 14:05:09 gives "3 May 2021 14:05:09".
		// Locale.US keeps "." as the decimal point, so 1234.5 is stored as "1234.50" whatever the
		// device locale.
		String logEntry =	(date.equals("") && time.equals("") ?
								new SimpleDateFormat("d MMMM yyyy HH:mm:ss", Locale.getDefault())
										.format(Calendar.getInstance().getTime())
								: ((date.equals("") ?
										new SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
												.format(Calendar.getInstance().getTime())
										: date)
										+ " "
									+ (time.equals("") ?
										new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
												.format(Calendar.getInstance().getTime())
										: time))
							) +
							"<0si#>"+desc+"<0si#><0si#>" +
							String.format(Locale.US, "%.2f", amount)+"<0si#>"+
							balanceText+"<0si#>#" + (logEntries.size() + 1)
							;
		// Both lists get index 0, so they stay aligned and newest first; the serial counts entries
		// including this one.
		logEntries.add(0, logEntry);
		String logId = AppUtils.generateUniqueId();
		logIds.add(0, logId);

		insertLatestLogRow();
	}

	/**
	 * Formats the calendar's moment, or the current time when calendar is null, with
	 * android.text.format.DateFormat patterns; e.g. "EEE dd MMM yyyy" gives "Mon 03 May 2021" in
	 * an English locale.
	 */
	public static String formatDate(Calendar calendar, String format)
	{
		long when;
        if (calendar == null) {
            when = System.currentTimeMillis();
        }
        else {
            when = calendar.getTimeInMillis();
        }
        return android.text.format.DateFormat.format(format, when).toString();
    }

	/**
	 * Same as addCreditEntry, but the amount goes in the debits field (index 2), so credits is left
	 * empty.
	 */
	final void addDebitEntry(String desc, String date, String time)
	{
		// Reads amount and balanceText just as addCreditEntry does and uses the same date-time
		// rules.
		if(desc.length() == 0) {desc = "Not mentioned";}
		String logEntry = (date.equals("") && time.equals("") ?
				new SimpleDateFormat("d MMMM yyyy HH:mm:ss", Locale.getDefault())
						.format(Calendar.getInstance().getTime())
				: ((date.equals("") ?
				new SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
						.format(Calendar.getInstance().getTime())
				: date)
				+ " "
				+ (time.equals("") ?
				new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
						.format(Calendar.getInstance().getTime())
				: time))
		) +
				"<0si#>"+desc+"<0si#>" +
				String.format(Locale.US, "%.2f", amount)+"<0si#><0si#>"+
				balanceText+"<0si#>#" + (logEntries.size() + 1)
		;

		// This must stay index-aligned with logIds, as in addCreditEntry.
		logEntries.add(0, logEntry);
		String logId = AppUtils.generateUniqueId();
		logIds.add(0, logId);

		BalanceViewActivity.this.insertLatestLogRow();
	}

	/**
	 * Skips ads when MainActivity.checkLicensed(instance) is true; otherwise it adds an anchored
	 * adaptive banner sized to the screen width and prepares the interstitial.
	 */
	private void setupAdBanner()
	{
		if(MainActivity.checkLicensed(instance)){return;}
		final AdView adView = new AdView(this);
		adView.setVisibility(View.VISIBLE);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		final FrameLayout adContainerView = findViewById(R.id.adContainerView);
		// Add the AdView to the container
		adContainerView.addView(adView);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		};

		adView.setAdListener(adListener);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		// The adaptive banner size is given in dp: pixels divided by density, e.g. 1080 px at
		// density 3.0 gives 360.
		int adWidth = (int) (adWidthPixels / density);

		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		adView.setAdSize(adSize);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The interstitial is prepared only on this path, when the banner is set up.
		loadInterstitialAd();
	}


	/**
	 * Builds the next page of up to "page" rows from logEntries, starting at displayRows.size(). When
	 * any filter term is set, it returns an empty list and loads nothing.
	 */
	final List<HashMap<String, String>> loadNextPage(int page)
	{
		// The same list object is returned on each call and cleared at the start of the next one,
		// so callers must use or copy the rows before calling again.
		if(cachedRows == null) {cachedRows = new ArrayList<>();}
		else {
			cachedRows.clear();
		}

		if(filterTerms.length != 0) {return cachedRows;}
		// Clamps the page at the end of logEntries: 35 shown out of 40 with page 10 gives page 5.
		if(displayRows.size() + page > logEntries.size()) {page = logEntries.size() - displayRows.size();}
		for(int i = displayRows.size(); i < displayRows.size() + page; i++) {

			String logRow = logEntries.get(i);
			String[] rowData = logRow.split("<0si#>", -1);

			// With no filter matchesFilter returns true at once, so on this path no row is
			// skipped.
			if(!matchesFilter(rowData)) {continue;} // skip

			HashMap<String, String> map = new HashMap<>();

			map.put("log_id", logIds.get(i));
			map.put("date", rowData[0]);
			map.put("description", rowData[1]);
			map.put("debits", rowData[2]);
			map.put("credits", rowData[3]);
			map.put("balance", rowData[4]);
			map.put("serial", rowData[5]);

			cachedRows.add(map);
		}

		return cachedRows;
	}

	/**
	 * Binds the list view, the paging scroll listener and the tap handlers. Taps and long taps
	 * both turn the row's log_id into its index in logIds and open the transaction actions.
	 */
	private void setupListView()
	{
		listView = findViewById(R.id.balanceview_logs_listview);

		// LoadMoreScrollListener is given this activity and a threshold of 10.
		scrollListener = new LoadMoreScrollListener(this, 10);

		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int dataIndex, long id) {

				// The tap is ignored unless AppUtils.isIntervalElapsed(1000) allows it.
				if(!AppUtils.isIntervalElapsed(1000)) {return;}

				SimpleAdapter ad = (SimpleAdapter) listView.getAdapter();
				HashMap<String, String> rowAsMap = (HashMap<String, String>)ad.getItem(dataIndex);

				String logId = rowAsMap.get("log_id");

				// When a filter hides entries, the row's position can differ from the entry's
				// index, so the id is looked up; indexOf returns -1 if it is missing.
				int logEntryIndex = logIds.indexOf(logId);

				// Passes both indexes: logEntryIndex into logEntries and dataIndex into
				// displayRows.
				showTransactionActions(logEntryIndex, dataIndex);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int dataIndex, long id) {

				if(!AppUtils.isIntervalElapsed(1000)) {return true;}

				SimpleAdapter ad = (SimpleAdapter) listView.getAdapter();
				HashMap<String, String> rowAsMap = (HashMap<String, String>)ad.getItem(dataIndex);

				String logId = rowAsMap.get("log_id");
				int logEntryIndex = logIds.indexOf(logId);

				showTransactionActions(logEntryIndex, dataIndex);

				// Returning true consumes the long press, so the normal tap handler does not fire
				// for it as well.
				return true;
			}
		});
	}
	boolean matchesFilter(String[] fieldOfLog)
	{
		if(filterTerms.length == 0) {return true;} // any log entry matches if there is no search term.
		// Rebuilds the terms as a lowercase, space-free list: ["@Debits", "x"] becomes "[@Debits,
		// x]", then "@debits,x", then ["@debits", "x"].
		List<String> patList = Arrays.asList(	Arrays
												.toString(filterTerms)
												.substring(1)
												.replace("]", "")
												.toLowerCase()
												.replaceAll(" ", "")
												.split(",")
											);
		// "@debits" is checked before "@credits", so a filter holding both lists debits.
		if(patList.contains("@debits")) {
			return !fieldOfLog[2].equals("");
		}
		if(patList.contains("@credits")) {
			return !fieldOfLog[3].equals("");
		}

		// join date, description and serial with a blank space.
		String text = fieldOfLog[0]+" "+fieldOfLog[1]+ " " +fieldOfLog[5];
		// Split on single spaces; the serial looks like "#12", so the term "#1" matches it by
		// prefix.
		String[] words = text.split(" ");

		boolean found = true;

		// every search term has to match the start of some word
		for(String term : filterTerms) {
			found = false;

			WORDS:
			for(String word : words) {
				// Words accepted by AppUtils.isDigits must equal the term exactly, so for a digit
				// word like 2021 the term 20 does not match.
				if(AppUtils.isDigits(word)) {
					found = word.equals(term);
				} else if(AppUtils.isTimeOfDay(word)) {
                    found = term.contains(":") ? word.startsWith(term) : false;
				} else {
					// Other words match by prefix, ignoring case: "may" matches "May".
					found = word.toLowerCase().startsWith(term.toLowerCase());
				}

				if(found) {
					break WORDS;
				}
			}

			// A term with no matching word rejects the entry, so the terms combine as AND.
			if(!found) {return found;} // false
		}// for

		return true;
	}

	/**
	 * Checks whether any app can view a CSV: it writes a small file to the external cache, asks
	 * for an ACTION_VIEW handler through a FileProvider URI, and shows the view-in-other-app
	 * button only when one is found.
	 */
	void enableViewInOtherApp()
	{
		Log.e("LBooks", "initViewInOtherAppButtonIfPossible().." );
		new Thread( new Runnable() {

			public void run() {
				File path = getExternalCacheDir();
				final File file;

				try {
					file = new File(path, "appExistenceCheck.csv");
					file.setWritable(true);

					Log.e("Path:", ""+file.getAbsolutePath());

					// Opened with append false, so each check overwrites the file.
					try (FileOutputStream fos = new FileOutputStream(file, false)) {
						fos.write(

								"getStatementAsCsvForViewAsSpreadsheet()"

                                    .getBytes(Charset.forName(charset)));
						fos.flush();
					}

					if(instance != null) {

						instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String extension = "csv";
					            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					            		extension);

								// The authority is the package name, so the FileProvider must be
								// declared with that authority in the manifest.
								Uri contentUri = FileProvider.getUriForFile(BalanceViewActivity.this,
										BalanceViewActivity.this.getPackageName(), file);
					            Intent intent = new Intent(Intent.ACTION_VIEW);
					            intent.setDataAndType(contentUri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					            if(intent.resolveActivity(getPackageManager()) == null) {
									Log.e("viewInApp", "No " +
											"viewable spreadsheet apps installed");
					            } else {
									findViewById(R.id.balanceview_activity_tv_view_in_other_app)
											.setVisibility(View.VISIBLE);
								}
							}
						});

					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Error: ", e.getMessage());
					Log.e("Error: ", e.getLocalizedMessage());
				}
			}
		}).start();
	}

	/**
	 * bookData is split on "<1cs#>" with a limit of -1 so that empty fields keep their positions.
	 * Field 22 selects when to send. Field 23 is passed to sendWhatsAppMessage. Field 25 equal to
	 * "Yes" adds the balance. Field 1 precedes the amount, or "an amount of" is used when field 1
	 * is empty.
	 */
	void notifyWhatsAppCreditAdded(double creditedAmount, double balance, String info)
	{
		Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
		String fields[] = bookData.split("<1cs#>", -1);
		// "Don't WhatsApp" in field 22 stops here; otherwise only "Any Transaction" or "Credit
		// Transaction" sends.
		if(fields[22].equals("Don't WhatsApp")) {return;}

		String message = "";
		if(fields[22].equals("Any Transaction") || fields[22].equals("Credit Transaction")) {
			// Example with bookName "Shop", accountCode "S1", field 1 empty and 250 credited: "The
			// account 'Shop (S1)' is credited with an amount of  250.00 on " followed by
			// getShortDateTimeNow() and a period.
			message = "The account '" + bookName + ((accountCode.equals("")) ?
					"'" : " ("+accountCode+")'") +
					" is credited with " +
					(fields[1].equals("") ?"an amount of " : fields[1])+" "+
					BigDecimal.valueOf(creditedAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
					" on " + getShortDateTimeNow()+
					"."
					;
			// isYes matches only the exact text "Yes", so "yes" does not add the balance.
			if(isYes(fields[25])) {
				message += " Current Balance: "+(fields[1].equals("") ?"" : fields[1]+" ")+
						BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString() ;
			}
			// The info text gets a closing period unless it already ends with one or with a space;
			// empty info becomes "Not mentioned.".
			message += " Info: "
					+ (info.equals("") ?
					"Not mentioned."
					: info + (!info.endsWith(".") && !info.endsWith(" ") ?
					"." : ""))
					;

			sendWhatsAppMessage(fields[23], message);
		}
	}

	/**
	 * Case-sensitive, exact comparison with "Yes".
	 */
	boolean isYes(String s) {

		if(s.equals("Yes")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of notifyWhatsAppCreditAdded for debits. Here field 22 also accepts "Debit Transaction".
	 */
	void notifyWhatsAppDebitAdded(double debitedAmount, double balance, String info)
	{
		Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
		String fields[] = bookData.split("<1cs#>", -1);
		if(fields[22].equals("Don't WhatsApp")) {return;}

		String message = "";

		// Field 22 must be "Any Transaction" or "Debit Transaction"; books set to "Credit
		// Transaction" get no debit message.
		if(fields[22].equals("Any Transaction") || fields[22].equals("Debit Transaction")) {
			message = "The account '" + bookName + ((accountCode.equals("")) ?
					"'" : " ("+accountCode+")'") +
					" is debited with " +
					(fields[1].equals("") ?"an amount of " : fields[1])+" "+
					BigDecimal.valueOf(debitedAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
					" on " + getShortDateTimeNow()+
					"."
					;
			if(isYes(fields[25])) {
				message += " Current Balance: "+(fields[1].equals("") ?"" : fields[1]+" ")+
						BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString() ;
			}

			message += " Info: "
							+ (info.equals("") ?
							"Not mentioned."
							: info + (!info.endsWith(".") && !info.endsWith(" ") ?
							"." : ""))
							;

			sendWhatsAppMessage(fields[23], message);
		}

	}

	/**
	 * Totals debits and credits over the rows loaded into displayRows only. The results are plain
	 * BigDecimal strings.
	 */
	String[] sumLoadedAmounts()
	{
		// Totals start at BigDecimal 0, so with no rows the result is "0" for both.
		BigDecimal totalDebits = new BigDecimal(0);
		BigDecimal totalCredits = new BigDecimal(0);
		for(int i = 0; i < displayRows.size(); i++) {
			HashMap<String, String> eachLog= displayRows.get(i);
			String debits = eachLog.get("debits");
			String credits = eachLog.get("credits");

			// Prefixing "0" lets an empty field parse as zero and turns "12.50" into "012.50",
			// which BigDecimal reads as 12.50.
			BigDecimal debit = new BigDecimal("0"+debits);
			BigDecimal credit = new BigDecimal("0"+credits);
			totalDebits = totalDebits.add(debit);
			totalCredits = totalCredits.add(credit);
		}

		// toString keeps the largest scale of the inputs: 12.50 + 3.5 gives "16.00".
		return new String[] {totalDebits.toString(), totalCredits.toString()};
	}

	/**
	 * All three permissions must be granted; requestPermissionsIfNeeded uses this to decide
	 * whether to show its dialog.
	 */
	boolean hasStoragePermissions()
	{
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
								== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Same sums as sumLoadedAmounts but over all of logEntries, so paging and filters do not
	 * change the result.
	 */
	String[] sumAllAmounts()
	{
		BigDecimal totalDebits = new BigDecimal(0);
		BigDecimal totalCredits = new BigDecimal(0);
		for(int i = 0; i < logEntries.size(); i++) {
			String logEntry = logEntries.get(i);
			String[] fields = logEntry.split("<0si#>", -1);
			String debits = fields[2];
			String credits = fields[3];

			BigDecimal debit = new BigDecimal("0"+debits);
			BigDecimal credit = new BigDecimal("0"+credits);
			totalDebits = totalDebits.add(debit);
			totalCredits = totalCredits.add(credit);
		}

		return new String[] {totalDebits.toString(), totalCredits.toString()};
	}

	/**
	 * True when any of the To, Cc or Bcc fields (11, 12 and 13) has a character other than a
	 * space.
	 */
	boolean hasEmailAddress()
	{
		String fields[] = bookData.split("<1cs#>", -1);
		String emailTo = fields[11].replaceAll(" ", "");

		String emailCc = fields[12].replaceAll(" ", "");
		String emailBcc = fields[13].replaceAll(" ", "");

		if(!emailTo.equals("") || !emailCc.equals("")
				|| !emailBcc.equals("")) {
			return true;
		}

		return false;
	}

	/**
	 * Exports the statement, filtered when a filter is set, to a CSV in the shared CSV folder and
	 * then offers it in a share chooser. Storage permission is needed; if the permission dialog is
	 * shown, this method is stored to run again after a grant.
	 */
	void showSaveAsDialog()
	{
		// requestPermissionsIfNeeded stores the runnable as the pending action, which
		// onRequestPermissionsResult runs after a grant.
		if(requestPermissionsIfNeeded(new Runnable() {
			@Override
			public void run() {
				showSaveAsDialog();
			}
		})) {return;}

		final Dialog dialog;
		dialog = new Dialog(this, R.style.Custom_Dialog);

		dialog.setContentView(R.layout.saveas_filename_dialog);

		dialog.setCancelable(true);

		final EditText filenameEdit
					= dialog.getWindow().findViewById(R.id.saveas_filename_edittext);
		final CheckBox cbOverwrite
					= dialog.getWindow().findViewById(R.id.share_as_csv_cb_overwrite);

		TextView cancel = dialog.getWindow().findViewById(R.id.saveas_cancel_textview);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(filenameEdit.getWindowToken(), 0);
				showInterstitial();
				dialog.dismiss();
			}
		});

		// The default name is bookName-accountCode, e.g. "Shop-S1".
		String filename = bookName+"-"+accountCode;

		filenameEdit.setText(filename);

		TextView saveAs = dialog.getWindow().findViewById(R.id.saveas_saveas_textview);

		saveAs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// fileName is a field because the worker thread below reads it and adds ".csv" to
				// it after this handler returns.
				fileName = filenameEdit.getText().toString();
				if (fileName.equals("")) {
					// An empty name falls back to a timestamp like "03:05:2021-14:05:09", with
					// colons turned into dots: "03.05.2021-14.05.09".
					fileName = getTimestampForFile().replaceAll(":", ".");
				}
				if (isExternalStorageMounted()) {
					File path = BalanceViewActivity.this.getCsvDirectory();

					// The same name that the worker below writes.
					File file = new File(path, fileName.length() > 4 && fileName.endsWith(".csv") ? fileName : fileName + ".csv");
					// An existing file stops the export unless overwrite is checked.
					if (!cbOverwrite.isChecked() && file.exists()) {
						BalanceViewActivity.showToast
								("File name already exits..! Please enter different name.");
						return;
					}

					// The write is delayed through AppUtils.postDelayedCallback and done on a new
					// thread, while the dialog is dismissed below.
					AppUtils.postDelayedCallback(100, new AppUtils.Callback() {
                        @Override
                        public void execute() {
                            new Thread(new Runnable() {

                                public void run() {
                                    final File file;

                                    try {
                                        // Adds ".csv" unless the name already ends with it: "June"
                                        // gives "June.csv" and "book.csv" is kept.
                                        if (BalanceViewActivity.this.fileName.length() > 4) {
                                            if (BalanceViewActivity.this.fileName.lastIndexOf(".csv") != BalanceViewActivity.this.fileName.length() - 4) {
                                                BalanceViewActivity.this.fileName += ".csv";
                                            }
                                        } else {
                                            BalanceViewActivity.this.fileName += ".csv";
                                        }
                                        file = new File(BalanceViewActivity.this.getCsvDirectory(), fileName);
                                        file.setWritable(true);
                                        file.setLastModified(System.currentTimeMillis());

                                        Log.e("Path:", "" + file.getAbsolutePath());

                                        try (FileOutputStream fos = new FileOutputStream(file, false)) {
                                            // The CSV text is built on this worker thread from the
                                            // lists as they are at that moment.
                                            fos.write(BalanceViewActivity.this.buildFilteredCsv().getBytes(Charset.forName(charset)));
                                            fos.flush();
                                        }
                                        showToast(file.getAbsolutePath() + " written successfully!");
                                        if (instance != null) {

                                            instance.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // showing share dialog
                                                    Uri uri = FileProvider.getUriForFile(BalanceViewActivity.instance,
                                                            BalanceViewActivity.this.getPackageName(), file);

                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    shareIntent.setType("*/*");

                                                    // Set flag to give temporary permission to external app to use your FileProvider
                                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                    // Attach the file Uri
                                                    shareIntent.putExtra(
                                                            android.content.Intent.EXTRA_STREAM,
                                                            uri);
                                                    shareIntent.putExtra(android.content.Intent.EXTRA_TITLE,
                                                            fileName);
                                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                                            "Hi..\n\nThe file '" + fileName + "' has been attached." +
                                                                    "\n\n'Ledger Books' is an easiest android app " +
                                                                    "for writing down your expenses in spreadsheet like " +
                                                                    "books with automatic Gmail, SMS and WhatsApp " +
                                                                    "notifications.\n\n" +
                                                                    "It's FREE! Download now from the Play Store: https://play.google.com/store/apps/details?id=" +
                                                                    BalanceViewActivity.this.getPackageName() + "\n");
                                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                                            "I am sharing '" + fileName + "' with you");

                                                    // On API 24+ this app's MainActivity is left out of
                                                    // the chooser.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        ComponentName[] excludedComponents = new ComponentName[]{
                                                                new ComponentName(getPackageName(), MainActivity.class.getName()),
                                                        };
                                                        startActivity(Intent.createChooser(shareIntent, "Share as CSV file")
                                                                .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents));
                                                    } else {
                                                        startActivity(Intent.createChooser(shareIntent, "Share as CSV file"));
                                                    }
                                                }
                                            });

                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e("Error: ", e.getMessage());
                                        Log.e("Error: ", e.getLocalizedMessage());
                                        showToast("Error occurred while attempting to share the CSV file!");
                                    }
                                }
                            }).start();
                        }
                    });
				} else {
					showToast
					("Could not access the external Private Storage for writing!");
				}

				InputMethodManager imm = (InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(filenameEdit.getWindowToken(), 0);
				dialog.dismiss();
			}
		});

		dialog.show();

		// focus the file name and show the keyboard once the dialog is up
		AppUtils.postDelayedCallback(100, new AppUtils.Callback() {
			@Override
			public void execute() {
				if(instance != null) {
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							filenameEdit.requestFocus();
							InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// SHOW_FORCED opens the keyboard even though the focus was set from
							// code.
							manager.showSoftInput(filenameEdit, InputMethodManager.SHOW_FORCED);
						}
					});
				}
			}
		});
	}

	/**
	 * Same as sumAllAmounts but over the list passed in; the parameter hides the logEntries field.
	 */
	String[] sumAmounts(List<String> logEntries)
	{
		BigDecimal totalDebits = new BigDecimal(0);
		BigDecimal totalCredits = new BigDecimal(0);
		for(int i = 0; i < logEntries.size(); i++) {
			String logEntry = logEntries.get(i);
			String[] fields = logEntry.split("<0si#>", -1);
			String debits = fields[2];
			String credits = fields[3];

			BigDecimal debit = new BigDecimal("0"+debits);
			BigDecimal credit = new BigDecimal("0"+credits);
			totalDebits = totalDebits.add(debit);
			totalCredits = totalCredits.add(credit);
		}

		return new String[] {totalDebits.toString(), totalCredits.toString()};
	}

	String fileName = "";

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
	 */
	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Sorted union of the global and book words, rebuilt by loadAutoCompletions and
     * updateAutoCompletions; words in both lists appear twice. It is null until the first load has
     * finished.
     */
    String[] autoCompleteWords = null;
   /**
    * App-level words stored under "actv_global" in the shared "BvSp_" file.
    */
   List<String> globalAutoCompletions = null;
    /**
     * Cached value of the "always show" preference; see isPromptDialogEnabled.
     */
    boolean promptDialogEnabled = true;

    /**
     * Reads the app-level and this book's word lists from the shared "BvSp_" file on a background
     * thread, merges and sorts them into autoCompleteWords, then rebinds the filter field's
     * adapter on the UI thread.
     */
    void loadAutoCompletions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("BvSp_", MODE_PRIVATE);
                String globalActvList = sp.getString("actv_global","");
                String bookActvList = sp.getString((bookId + "_actv"),"");
                String[] gA, bA;
                // An empty stored string becomes an empty array, because splitting it would give
                // one empty word.
                if (globalActvList.length() == 0){
                    gA = new String[0];
                }else{
                    // Stored lists end with a trailing "<0actv#>", and split drops the trailing
                    // empty piece, so "rent<0actv#>food<0actv#>" gives two words.
                    gA = globalActvList.split("<0actv#>");
                }
                if (bookActvList.length() == 0){
                    bA = new String[0];
                }else{
                    bA = bookActvList.split("<0actv#>");
                }
                globalAutoCompletions = new ArrayList<>(Arrays.asList(gA));
                bookAutoCompletions = new ArrayList<>(Arrays.asList(bA));
                List<String> temp = new ArrayList<>();
                temp.addAll(globalAutoCompletions);temp.addAll(bookAutoCompletions);
                autoCompleteWords = temp.toArray(new String[]{});
                // Natural String order is case-sensitive, so capitalized words come before
                // lowercase ones.
                Arrays.sort(autoCompleteWords);
                // The adapter must be set on the UI thread, so the rebuild is posted there through
                // instance.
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

    /**
     * Shares a plain-text invitation with the app's store page for this package; on API 24+
     * MainActivity is left out of the chooser.
     */
    public void shareApp(){
        String shareBody = getString(R.string.app_name) + "\n\n" +
                getString(R.string.message_share_this_app) +
                "\n\nPlay Store - It's FREE! Make it yours too\n" +
                "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Intent chooser = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName botToExclude = new ComponentName(getPackageName(), MainActivity.class.getName());
            chooser = Intent.createChooser(sharingIntent, "Share this app with");
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{botToExclude});
        }else{
            chooser = Intent.createChooser(sharingIntent, "Share this app with"); }
        startActivity(chooser);
    }

    /**
     * True when the last signed-in Google account has granted the gmail.compose scope; that
     * account's email is then stored in gmailAccount and becomes the From address of later mails.
     * On failure it also shows a message.
     */
    boolean checkGmailReady(){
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

    boolean hasMobileNumber(){
        boolean hasMobileNumber = false;
        // The book record is split on "<1cs#>" with limit -1 so that empty trailing fields
        // survive; field 17 must exist or this throws. A non-empty field 17 means the book has a
        // mobile number.
        String mobileNumber = bookData.split("<1cs#>", -1)[17];
        if (!mobileNumber.equals("")){
            hasMobileNumber = true;
        }
        return hasMobileNumber;
    }

    /**
     * Loads the book's serialized log on a background thread into fresh logEntries and logIds
     * lists, then rebuilds the list on the UI thread. It refuses while
     * MainActivity.clearAllRunning is set.
     */
    public void loadEntries(){
        if (MainActivity.clearAllRunning){
            showToast("Could not load Log entries...!\nLast Clear-All-Logs Operation is being saved..\nOIDD Prevention");
            return;
        }
        Thread loadEntriesThread = new Thread(new Runnable() {
            public void run() {
                String logData = getSharedPreferences(("BvSp_"+ bookId), Activity.MODE_PRIVATE).getString(bookId, "");
                // New lists are assigned at once, so other code sees them empty or partly filled
                // until the loop below finishes.
                logEntries = new ArrayList<>(); logIds = new ArrayList<>();
                if (logData.length() == 0){
                    refreshList();
                    return;
                }
                // Each record is "id<0cs#>entry"; the "<0rs#>" after the last record gives no
                // extra piece because split drops trailing empty strings.
                String[] logDataArr  = logData.split("<0rs#>");
                for (int i = 0; i < logDataArr.length; i++){
                    String[] temp = logDataArr[i].split("<0cs#>");
                    logIds.add(temp[0]);
                    logEntries.add(temp[1]);
                }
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

    /**
     * Asks whether to save word as an auto completion for this book or for all books, and lets the
     * user turn future prompts on or off.
     */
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
                // The radio buttons choose the target; if neither is checked,
                // updateAutoCompletions adds nothing but still rebuilds the merged list.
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
                // The checkbox state is cached in promptDialogEnabled at once and saved to
                // "sp_promt_actv_dialog" on a background thread.
                promptDialogEnabled = alwaysShowCB.isChecked();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = getSharedPreferences("sp_promt_actv_dialog", Activity.MODE_PRIVATE).edit();
                        editor.putBoolean("cb_sp_promt_actv_dialog", promptDialogEnabled);
                        editor.apply();
                    }
                });
                thread.start();
            }
        });
        alwaysShowCB.setChecked(isPromptDialogEnabled());
        String message = "Do you want to add the '" + word + "' to the Auto Completions list ?";
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // The quoted word is found with indexOf, so the span covers the first "'word'" in the
        // message, which is also the only one.
        builder.setSpan(new ForegroundColorSpan(0xFFE87D0D), message.indexOf(("'" + word + "'")),
                (  message.indexOf(("'" + word + "'")) + ("'" + word + "'").length()) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(("'" + word + "'")),
                ( message.indexOf(("'" + word + "'")) + ("'" + word + "'").length()) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        messageTV.setText(builder);
        dialog.show();
    }

    /**
     * Empties only this book's list (bookId + "_actv"), then reloads autoCompleteWords on the main
     * thread so the change takes effect.
     */
    void clearAutoCompletions(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getSharedPreferences("BvSp_", Activity.MODE_PRIVATE).edit();
                editor.putString((bookId+"_actv"),""); editor.apply();
                showToast("All 'Book Level' Auto Completion entries have been deleted. ");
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

    /**
     * Before API 23 permissions are granted at install, so this returns true; later versions check
     * SEND_SMS at runtime.
     */
    boolean hasSmsPermission() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int hasReadSmsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS);
        if (hasReadSmsPermission != PackageManager.PERMISSION_GRANTED) {
            return false;

        }
        return true;
    }

    /**
     * Rewrites the date, time and description of one entry, leaving amounts, balance and serial as
     * they were, then saves the log and replaces the row shown.
     */
    void updateEntry(int position, int displayPosition, AutoCompleteTextView etDesc, TextInputEditText etDate, TextInputEditText etTime){
        String logEntry  = logEntries.get(position);
        String[] logE = logEntry.split("<0si#>", -1);
        // Empty fields keep the stored parts; with both empty the stored date-time is kept
        // unchanged.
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
        // displayPosition indexes displayRows, which can differ from position when a filter is
        // active.
        displayRows.set(displayPosition,item);
        rowAdapter.notifyDataSetChanged();
    }

    void showAddToActvButton() {
        Button addButton = this.findViewById(R.id.balanceview_button_add_to_actv);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens an email composer with ACTION_SENDTO and a mailto: URI; it does nothing when no app
     * resolves the intent.
     */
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

    /**
     * Resolves a WhatsApp send URL restricted to the com.whatsapp package; a resolvable activity
     * means it is installed, and any exception counts as not installed.
     */
    boolean isWhatsAppInstalled(){
        PackageManager pm=getPackageManager();
        boolean isInstalled = false;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        ComponentName whatsappInstalledOrNot = null;
        try {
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

    /**
     * Changes the newest entry's amount and recomputes the balance: the old amount is taken out of
     * balanceText and the new one applied, then the entry, the balance preferences, the notices
     * and the row shown are updated.
     */
    void updateEntryAmounts(int position, int displayPosition, String txType, String spLogBal, EditText logAmountET, AutoCompleteTextView etDesc,  TextInputEditText etDate, TextInputEditText etTime){
        // Debit: new balance = balance + old debit - new debit. Example: balance 70.00 after a
        // 30.00 debit; changing it to 45 gives 70.00 + 30.00 - 45 = 55.00.
        if (txType.equals("debit")){
            // spLogBal holds the entry's old amount, read from its debits or credits field by the
            // caller.
            BigDecimal bigAmount = new BigDecimal(spLogBal);
            BigDecimal bigAmount2 = new BigDecimal(balanceText);
            BigDecimal bigAmount3 = bigAmount.add(bigAmount2);
            // An empty new amount counts as 0.00.
            BigDecimal bigAmount4 = new BigDecimal(
                    ((logAmountET.getText().toString().equals("")) ? "0.00" : logAmountET.getText().toString())
            );
            BigDecimal bigBalance = bigAmount3.subtract(bigAmount4);
            // Balance text and number are both rounded HALF_UP to two places, so they agree.
            balanceText = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            currentBalance = (bigBalance.setScale(2, RoundingMode.HALF_UP)).doubleValue();
            saveBalanceToPrefs();
            String logEntry = logEntries.get(position) ;
            String[] logE = logEntry.split("<0si#>", -1);
            String dateTime = joinDateTimeFields(etDate, etTime, logE[0]);
            logE[0] = dateTime;
            String description = etDesc.getText().toString();
            logE[1] = description;
            // Stored with two decimals, so "45" becomes "45.00".
            logE[2] = (bigAmount4.setScale(2, RoundingMode.HALF_UP)).toString();
            logE[4] = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            logEntry = logE[0] + "<0si#>" + logE[1] + "<0si#>" + logE[2] + "<0si#>" +
                    logE[3] + "<0si#>" + logE[4] + "<0si#>" + logE[5] ;
            logEntries.set(position, logEntry);
            saveLogsInBackground();
            notifyDebitModified(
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
            // Credit: new balance = balance - old credit + new credit. Example: balance 150.00
            // after a 50.00 credit; changing it to 20 gives 150.00 - 50.00 + 20 = 120.00.
            BigDecimal bigAmount = new BigDecimal(spLogBal);
            BigDecimal bigAmount2 = new BigDecimal(balanceText);
            BigDecimal bigAmount3 = bigAmount2.subtract(bigAmount);
            // Prefixing "0" turns an empty field into zero, the same effect as the debit branch's
            // "0.00" default.
            BigDecimal bigAmount4 = new BigDecimal("0" + logAmountET.getText().toString());
            BigDecimal bigBalance = bigAmount3.add(bigAmount4);
            balanceText = (bigBalance.setScale(2, RoundingMode.HALF_UP)).toString();
            currentBalance = (bigBalance.setScale(2, RoundingMode.HALF_UP)).doubleValue();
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
            // A credit edit goes through notifyCreditModified and a debit edit through
            // notifyDebitModified, each with the new amount, the new balance and the description.
            notifyCreditModified(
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
        // Both branches replace the row, so one notify covers them, and the totals are recomputed.
        rowAdapter.notifyDataSetChanged();
        refreshTotals();
    }

    /**
     * Set once isPromptDialogEnabled has read the preference.
     */
    boolean promptSettingLoaded = false;
    /**
     * Only the transparent calculator opened from the header is cached here and reused; the
     * calculators inside dialogs are built fresh each time.
     */
    Dialog calculatorDialog = null;


    /**
     * Opens a calculator whose expression is evaluated with Rhino while it is typed. With
     * amountField given, the expression starts from its text and each valid result is written back
     * into it; the transparent variant without a field is built once and shown again on later
     * calls.
     */
    void showCalculatorDialog(EditText amountField, final int layoutID) {
        if (layoutID == R.layout.calculator_dialog_transparent) {
            if (calculatorDialog != null) {
                EditText etQuestion = calculatorDialog.getWindow().findViewById(R.id.calculator_dialog_et_question);
                etQuestion.clearFocus();
                // Moves the cursor to the end so typing continues the kept expression.
                etQuestion.setSelection(etQuestion.getText().length());
                calculatorDialog.show();
                // Hide the soft keyboard after a short delay.
                etQuestion.postDelayed(() -> {
                    ((InputMethodManager) BalanceViewActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(etQuestion.getWindowToken(), 0);
                }, 400);
                return;
            }
        }
        final Dialog dialog = new Dialog(this, R.style.Custom_Dialog);

        if (layoutID == R.layout.calculator_dialog_transparent)
            calculatorDialog = dialog;

        dialog.setContentView(layoutID);
        final EditText etQuestion = dialog.getWindow().findViewById(R.id.calculator_dialog_et_question);
        final TextView tvAnswer = dialog.getWindow().findViewById(R.id.calculator_dialog_tv_answer);

        Button btnAllClear = dialog.getWindow().findViewById(R.id.calculator_dialog_all_clear),
                btnClear = dialog.getWindow().findViewById(R.id.calculator_dialog_clear),
                btnClose = dialog.getWindow().findViewById(R.id.calculator_dialog_close),
                btnMultiply = dialog.getWindow().findViewById(R.id.calculator_dialog_multiply),
                btnDivide = dialog.getWindow().findViewById(R.id.calculator_dialog_divide),
                btnAdd = dialog.getWindow().findViewById(R.id.calculator_dialog_add),
                btnSubtract = dialog.getWindow().findViewById(R.id.calculator_dialog_subtract),
                btnPercentage = dialog.getWindow().findViewById(R.id.calculator_dialog_percentage),
                btnBracketOpen = dialog.getWindow().findViewById(R.id.calculator_dialog_bracket_open),
                btnBracketClose = dialog.getWindow().findViewById(R.id.calculator_dialog_bracket_close),
                btnEquals = dialog.getWindow().findViewById(R.id.calculator_dialog_equals),
                btnPoint = dialog.getWindow().findViewById(R.id.calculator_dialog_point),
                btn0 = dialog.getWindow().findViewById(R.id.calculator_dialog_0),
                btn1 = dialog.getWindow().findViewById(R.id.calculator_dialog_1),
                btn2 = dialog.getWindow().findViewById(R.id.calculator_dialog_2),
                btn3 = dialog.getWindow().findViewById(R.id.calculator_dialog_3),
                btn4 = dialog.getWindow().findViewById(R.id.calculator_dialog_4),
                btn5 = dialog.getWindow().findViewById(R.id.calculator_dialog_5),
                btn6 = dialog.getWindow().findViewById(R.id.calculator_dialog_6),
                btn7 = dialog.getWindow().findViewById(R.id.calculator_dialog_7),
                btn8 = dialog.getWindow().findViewById(R.id.calculator_dialog_8),
                btn9 = dialog.getWindow().findViewById(R.id.calculator_dialog_9);

        // questionValue mirrors etQuestion's text and is what gets evaluated; edits made at the
        // cursor copy the field back into it.
        final StringBuilder questionValue = new StringBuilder();

        // Disable SoftInput on gaining focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the system keyboard away, since the dialog has its own keys.
            etQuestion.setShowSoftInputOnFocus(false);
        } else {
            // Older APIs reach the same setter by reflection; failures are ignored, and the
            // keyboard may then appear.
            try {
                final Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(etQuestion, false);

            } catch (Exception ignored) {

            }
        }

        etQuestion.setOnClickListener(v -> {
            Log.e("calc", "etQuestion.onClick()");
            etQuestion.setCursorVisible(true);
        });

        // The first touch turns the cursor on, which hasSelection treats as an insertion point, so
        // later keys edit at the cursor.
        etQuestion.setOnTouchListener(new View.OnTouchListener() {
            boolean isTouchedOnce = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("calc", "etQuestion.onTouch()");
                if (!isTouchedOnce) {
                    etQuestion.setCursorVisible(true);
                    isTouchedOnce = true;
                }
                return false;
            }
        });


        // Initialize the expression.
        if (amountField != null) {
            questionValue.append(amountField.getText());
            etQuestion.setText(amountField.getText());
            etQuestion.setSelection(questionValue.length());
        }

        // Calculator logic: validity checks on questionValue, editing at the cursor, and
        // evaluation through a Rhino context made once per dialog.
        class CalculatorEngine {

            /**
             * result is the last raw evaluation and display its cleaned form; appendInput compares
             * questionValue with result to tell that a finished answer is being continued.
             */
            String result = "", display = "";

            org.mozilla.javascript.Context rhino;
            Scriptable scope;

            CalculatorEngine() {
                initRhino();
            }

            /**
             * Evaluable when the expression does not end in an operator or an open "(" and
             * contains an operator or "(".
             */
            boolean canEvaluate() {
                if (!endsValid()) return false;

                return hasOperators();
            }

            /**
             * Evaluates questionValue, cleans the number and writes it both to the answer view
             * and, through showResult, into the amount field.
             */
            void evaluate() {
                result = runScript(questionValue.toString());

                // Rhino gives "Infinity" for 5/0 and "NaN" for 0/0, and runScript returns
                // "Exception" for a syntax error; these clear both the answer and the amount
                // field.
                if (result == null || result.contains("Infinity") || result.contains("Exception") || result.contains("NaN")) {
                    display = "Bad Expression!";

                    if (result.contains("Infinity") || result.contains("Exception") || result.contains("NaN")) {
                        tvAnswer.setText("");
                        clearAnswer();
                        return;
                    }
                } else {
                    try {
                        // Plain digits, since a double prints 1.0E7 for ten million.
                        if (result.contains("E"))
                            result = new BigDecimal(result).stripTrailingZeros().toPlainString();
                        // Drops a fraction that parses to zero: "12.0" shows as "12", while "12.5"
                        // is kept.
                        if (result.contains(".")) {
                            int currentPosition = result.indexOf(".");

                            if (currentPosition + 1 <= result.length() - 1) {
                                String testResults = result.substring(currentPosition + 1);

                                if (new BigDecimal(testResults).intValue() == 0) {
                                    result = result.substring(0, currentPosition);
                                    display = result;
                                } else
                                    display = result;

                            }
                        } else
                            display = result;

                        tvAnswer.setTextColor(Color.BLACK);

                        // Show result in the amount field
                        showResult(display);

                    } catch (Exception e) {
                        e.printStackTrace();
                        tvAnswer.setText("");
                        clearAnswer();
                        result = "Error";
                        return;
                    }
                }

                tvAnswer.setText(display);
            }

            /**
             * Copies questionValue into the field, moves the cursor to the end unless an insertion
             * point is active, and evaluates live only when the whole expression is valid;
             * otherwise the answer and amount are cleared.
             */
            void refreshDisplay() {
                etQuestion.setText(questionValue.toString());
                if (!hasSelection())
                    etQuestion.setSelection(questionValue.length());

                if (isValidExpression())
                    evaluate();
                else {
                    tvAnswer.setText("");
                    clearAnswer();
                }
            }

            void showResult(String result) {
                if (amountField == null) return;
                amountField.setText(result);
            }

            /**
             * Adds one key's text. Operators after an operator are dropped, an expression may
             * start only with "-" among operators, a second point in a number is blocked, and a
             * digit typed after a result starts over.
             */
            void appendInput(String input) {
                // Remove insignificant operators.
                if (isOperator(input)) {
                    // "5+" followed by "x" stays "5+".
                    if (questionValue.length() != 0 && isOperator(questionValue.substring(questionValue.length() - 1)))
                        return;

                    if (questionValue.length() == 0 && !input.equals("-"))
                        return;
                }

                // Block multiple points.
                if (input.equals(".") && !hasSelection() && hasDecimalInCurrentNumber() && !questionValue.toString().equals(result))
                    return;

                // Reset calculation.
                if (questionValue.toString().equals(result) && !isOperator(input)) {
                    // A digit typed right after "=" starts a new expression, while an operator
                    // continues from the result.
                    clearInput();
                }

                result = "";
                display = "";

                // With a cursor or selection the input replaces the selected range, and
                // questionValue is read back from the field.
                if (hasSelection()) {
                    int oldStartPosition = etQuestion.getSelectionStart();
                    int oldEndPosition = etQuestion.getSelectionEnd();
                    int oldFirstPosition = etQuestion.getSelectionStart();

                    Editable text = etQuestion.getText();
                    text.replace(oldStartPosition, oldEndPosition, input);

                    questionValue.setLength(0);
                    questionValue.trimToSize();
                    questionValue.append(etQuestion.getText());

                    refreshDisplay();

                    // Places the cursor one past the insertion start; each key inserts one
                    // character.
                    etQuestion.setSelection(oldFirstPosition + 1);
                } else {
                    questionValue.append(input);
                    refreshDisplay();
                }
            }

            /**
             * Backspace at the cursor or removal of the selected range; without an insertion point
             * it drops the last character.
             */
            void deleteInput() {
                if (hasSelection()) {
                    int selectionStart = etQuestion.getSelectionStart();
                    int selectionEnd = etQuestion.getSelectionEnd();
                    int currentCursorPos;

                    if (selectionStart == selectionEnd) {
                        // At position 0 there is nothing before the cursor to delete.
                        if (selectionStart == 0)
                            return;

                        Editable text = etQuestion.getText();
                        text.delete(selectionStart - 1, selectionStart);

                        currentCursorPos = selectionStart - 1;
                    } else {
                        Editable text = etQuestion.getText();
                        text.delete(selectionStart, selectionEnd);

                        currentCursorPos = etQuestion.getSelectionStart();
                    }

                    questionValue.setLength(0);
                    questionValue.trimToSize();
                    questionValue.append(etQuestion.getText());

                    refreshDisplay();

                    etQuestion.setSelection(currentCursorPos);

                } else {
                    if (questionValue.length() == 0) return;

                    questionValue.setLength(questionValue.length() - 1);
                    questionValue.trimToSize();
                    refreshDisplay();
                }
            }

            /**
             * Converts the display operators to JavaScript and evaluates the text with Rhino in
             * the standard scope; any exception becomes the text "Exception".
             */
            String runScript(String expression) {
                Log.e("LbExp", "expression: " + expression);
                expression = toStandardExpression(expression);
                Log.e("LbExp", "Standard Expression: " + expression);

                Object result;
                try {
                    result = rhino.evaluateString(scope, expression, "<cmd>", 1, null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return "Exception";
                }

                Log.e("LedgerBooks", "Rhino Result: " + result);

                return result.toString();
            }

            /**
             * Empties the expression, the answer and the amount field and hides the cursor.
             */
            void clearAll() {
                clearInput();
                tvAnswer.setText("");
                clearAnswer();
                etQuestion.setCursorVisible(false);
            }

            void clearAnswer() {
                if (amountField == null) return;
                amountField.getText().clear();
            }

            /**
             * Hiding the cursor makes hasSelection depend only on a real selection again.
             */
            void clearInput() {
                etQuestion.getText().clear();
                questionValue.setLength(0);
                questionValue.trimToSize();
                etQuestion.setCursorVisible(false);
            }

            /**
             * Replaces the expression with its last result when valid; otherwise it shows a red
             * message naming the kind of error.
             */
            void onEquals() {
                if (!canEvaluate()) return;

                if (!isValidExpression() || result.contains("Infinity") || result.contains("Exception") || result.contains("NaN") || result.contains("Error")) {
                    tvAnswer.setTextColor(Color.RED);

                    if (result.contains("Infinity")) tvAnswer.setText("Infinity!");
                    else if (result.contains("Exception")) tvAnswer.setText("Syntax Error!");
                    else if (result.contains("NaN")) tvAnswer.setText("Math Error!");
                    else if (result.contains("Error")) tvAnswer.setText("Error!");
                    else tvAnswer.setText("Bad expression!");

                    return;
                }

                if (!result.equals("")) {
                    tvAnswer.setText("");
                    clearInput();

                    questionValue.append(result);
                    etQuestion.setText(result);
                }

                etQuestion.setCursorVisible(false);
            }

            List<Integer> operatorPositions() {
                String equation = questionValue.toString();
                int index = 0;

                List<Integer> positions = new ArrayList<>();

                while (index < equation.length()) {
                    if (isOperator(equation.substring(index, index + 1)))
                        positions.add(index);

                    index++;
                }

                return positions;
            }

            List<Integer> decimalPositions() {
                String equation = questionValue.toString();
                int index = 0;

                List<Integer> positions = new ArrayList<>();

                while (index < equation.length()) {
                    if (equation.substring(index, index + 1).equals("."))
                        positions.add(index);

                    index++;
                }

                return positions;
            }

            /**
             * Largest index of any operator, or -1, used to find where the current number starts:
             * "12+3.5x4" gives 6.
             */
            int lastOperatorIndex(String expression) {
                int index1 = expression.lastIndexOf("+");
                int index2 = expression.lastIndexOf("-");
                int index3 = expression.lastIndexOf("x");
                int index4 = expression.lastIndexOf("÷");
                int index5 = expression.lastIndexOf("%");

                if (index1 <= -1) index1 = -1;
                if (index2 > index1) index1 = index2;
                if (index3 > index1) index1 = index3;
                if (index4 > index1) index1 = index4;
                if (index5 > index1) index1 = index5;

                return index1;
            }

            /**
             * Maps "x" to "*", "÷" to "/" and "%" to a factor of 0.01: "50%" gives "50*0.01",
             * "50%20" gives "50*0.01*20", "(50%)" gives "(50*0.01)" and "%5" gives "0.01*5".
             */
            String toStandardExpression(String expression) {
                StringBuilder expressionBuilder = new StringBuilder(expression);

                int currentPosition = 0;

                while (currentPosition < expressionBuilder.length()) {
                    if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("x"))
                        expressionBuilder.replace(currentPosition, currentPosition + 1, "*");
                    else if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("÷"))
                        expressionBuilder.replace(currentPosition, currentPosition + 1, "/");
                    else if (expressionBuilder.substring(currentPosition, currentPosition + 1).equals("%")) {
                        if (currentPosition == 0)
                            expressionBuilder.replace(currentPosition, currentPosition + 1, "0.01*");
                        else if (currentPosition != expressionBuilder.length() - 1) {
                            if (currentPosition + 2 <= expressionBuilder.length()) {
                                if (expressionBuilder.substring(currentPosition + 1, currentPosition + 2).equals(")")) {
                                    expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01");
                                    currentPosition++;
                                    continue;
                                }
                            }

                            expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01*");
                        } else
                            expressionBuilder.replace(currentPosition, currentPosition + 1, "*0.01");
                    }

                    currentPosition++;
                }

                return expressionBuilder.toString();
            }

            /**
             * A visible cursor counts as a selection, so appendInput and deleteInput then edit at
             * the cursor; otherwise only a non-empty range counts.
             */
            boolean hasSelection() {
                if (etQuestion.isCursorVisible())
                    return true;
                else {
                    int count = Math.abs(etQuestion.getSelectionStart() - etQuestion.getSelectionEnd());
                    return count != 0;
                }
            }

            /**
             * Enters a Rhino context on this thread; optimization level -1 selects interpreted
             * mode, since generated JVM bytecode cannot be loaded on Android.
             */
            void initRhino() {
                rhino = org.mozilla.javascript.Context.enter();
                rhino.setOptimizationLevel(-1);
                scope = rhino.initStandardObjects();
            }

            /**
             * An operator is isolated when neither neighbour is an operator; in "5+-3" the "+" is
             * not.
             */
            boolean isOperatorIsolated(int position) {
                String equation = questionValue.toString();

                if (position + 1 + 1 <= equation.length()) {
                    if (isOperator(equation.substring(position + 1, position + 1 + 1)))
                        return false;
                }

                if (position - 1 >= 0) {
                    return !isOperator(equation.substring(position - 1, position));
                }

                return true;
            }

            boolean allOperatorsIsolated() {
                List<Integer> operatorPositions = operatorPositions();

                for (int i = 0; i < operatorPositions.size(); i++) {
                    int currentPosition = operatorPositions.get(i);

                    if (!isOperatorIsolated(currentPosition)) return false;
                }

                return true;
            }

            /**
             * A point is isolated when neither neighbour is a point; "1..5" fails.
             */
            boolean isDecimalIsolated(int position) {
                String equation = questionValue.toString();

                if (position + 1 + 1 <= equation.length()) {
                    if (questionValue.substring(position + 1, position + 1 + 1).equals("."))
                        return false;
                }

                if (position - 1 >= 0) {
                    return !questionValue.substring(position - 1, position).equals(".");
                }

                return true;
            }

            /**
             * Rejects a start of "+", "x", "÷", "%", ")" or a lone "."; a leading "-" needs
             * another operator or "(" later, so "-5" alone is not evaluated but "-5+2" is.
             */
            boolean startsValid() {
                if (questionValue.length() == 0) return false;

                String firstChar = questionValue.substring(0, 1);

                if (firstChar.equals(".")) {
                    if (questionValue.length() > 1)
                        return !isOperator(questionValue.substring(1, 2));
                    return false;
                }

                if (firstChar.equals("+")) return false;

                if (firstChar.equals("-"))
                    return questionValue.length() > 1 && hasOperatorsAfterFirst();

                if (firstChar.equals("x")) return false;

                if (firstChar.equals("÷")) return false;

                if (firstChar.equals("%")) return false;

                if (firstChar.equals(")")) return false;

                return true;
            }

            boolean isOperator(String operator) {
                return operator.equals("+") || operator.equals("-") || operator.equals("x") || operator.equals("÷") || operator.equals("%");
            }

            /**
             * Accepts a trailing "%" and a point after a digit, as in "5."; rejects other trailing
             * operators, a point after an operator, and an open "(".
             */
            boolean endsValid() {
                if (questionValue.length() == 0) return false;

                String lastOne = questionValue.substring(questionValue.length() - 1);

                if (lastOne.equals(".")) {
                    if (questionValue.length() > 1)
                        return !isOperator(questionValue.substring(questionValue.length() - 2, questionValue.length() - 1));
                    return false;
                }

                if (lastOne.equals("+")) return false;

                if (lastOne.equals("-")) return false;

                if (lastOne.equals("x")) return false;

                if (lastOne.equals("÷")) return false;

                if (lastOne.equals("%")) return true;

                return !lastOne.equals("(");
            }

            /**
             * True when the number after the last operator already has a point: "1.5+2" gives
             * false, "1+2.5" gives true.
             */
            boolean hasDecimalInCurrentNumber() {
                String equation = questionValue.toString();

                int lastOperatorIndex = lastOperatorIndex(equation);

                if (lastOperatorIndex == -1) {
                    if (equation.contains(".")) {
                        return true;
                    } else return false;
                }


                if (equation.substring(lastOperatorIndex).contains("."))
                    return true;
                else return false;
            }

            /**
             * Needs at least one operator, with none next to another.
             */
            boolean hasOperatorsAndIsolated() {
                String equation = questionValue.toString();

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return allOperatorsIsolated();
                }
                return false;
            }

            /**
             * "(" counts as an operator here, so "(5)" can be evaluated.
             */
            boolean hasOperators() {
                String equation = questionValue.toString();

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return true;
                } else if (equation.contains("(")) {
                    return true;
                } else if (equation.contains("(") && equation.contains(")")) {
                    return true;
                }
                return false;
            }

            boolean hasOperatorsAfterFirst() {
                String equation = questionValue.substring(1);

                if (equation.contains("+") || equation.contains("-") || equation.contains("x") || equation.contains("÷") || equation.contains("%")) {
                    return true;
                } else if (equation.contains("(")) {
                    return true;
                } else if (equation.contains("(") && equation.contains(")")) {
                    return true;
                }

                return false;
            }

            /**
             * No two points may sit side by side.
             */
            boolean decimalsValid() {
                String equation = questionValue.toString();

                if (equation.contains(".")) {
                    List<Integer> decimalPosition = decimalPositions();

                    for (int i = 0; i < decimalPosition.size(); i++) {
                        int currentPosition = decimalPosition.get(i);

                        if (!isDecimalIsolated(currentPosition)) return false;
                    }

                }
                return true;
            }

            /**
             * Used for live evaluation: a valid start, a valid end, at least one isolated operator
             * and no doubled points; "5+3" passes, "5" does not.
             */
            boolean isValidExpression() {
                if (!startsValid()) return false;
                if (!endsValid()) return false;

                if (!hasOperatorsAndIsolated()) return false;

                return decimalsValid();
            }

        }

        final CalculatorEngine calculatorEngine = new CalculatorEngine();

        // Each key sends one token to the engine; "x" and "÷" are display symbols that
        // toStandardExpression maps later.
        btnAllClear.setOnClickListener(view -> calculatorEngine.clearAll());

        btnClear.setOnClickListener(view -> calculatorEngine.deleteInput());

        // Close only dismisses, so the cached transparent dialog keeps its expression for next
        // time.
        btnClose.setOnClickListener(view -> dialog.dismiss());

        btnEquals.setOnClickListener(view -> calculatorEngine.onEquals());


        btnAdd.setOnClickListener(view -> calculatorEngine.appendInput("+"));

        btnSubtract.setOnClickListener(view -> calculatorEngine.appendInput("-"));

        btnMultiply.setOnClickListener(view -> calculatorEngine.appendInput("x"));

        btnDivide.setOnClickListener(view -> calculatorEngine.appendInput("÷"));

        btnPercentage.setOnClickListener(view -> calculatorEngine.appendInput("%"));

        btnBracketOpen.setOnClickListener(view -> calculatorEngine.appendInput("("));

        btnBracketClose.setOnClickListener(view -> calculatorEngine.appendInput(")"));


        btn0.setOnClickListener(view -> calculatorEngine.appendInput("0"));

        btn1.setOnClickListener(view -> calculatorEngine.appendInput("1"));

        btn2.setOnClickListener(view -> calculatorEngine.appendInput("2"));

        btn3.setOnClickListener(view -> calculatorEngine.appendInput("3"));

        btn4.setOnClickListener(view -> calculatorEngine.appendInput("4"));

        btn5.setOnClickListener(view -> calculatorEngine.appendInput("5"));

        btn6.setOnClickListener(view -> calculatorEngine.appendInput("6"));

        btn7.setOnClickListener(view -> calculatorEngine.appendInput("7"));

        btn8.setOnClickListener(view -> calculatorEngine.appendInput("8"));

        btn9.setOnClickListener(view -> calculatorEngine.appendInput("9"));

        btnPoint.setOnClickListener(view -> calculatorEngine.appendInput("."));

        dialog.show();

        // Hide the soft keyboard after a short delay.
        etQuestion.postDelayed(() -> {
            ((InputMethodManager) BalanceViewActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(etQuestion.getWindowToken(), 0);
        }, 400);


    }

    /**
     * Field 23 holds the WhatsApp number.
     */
    boolean hasWhatsAppNumber() {
        return !bookData.split("<1cs#>", -1)[23].equals("");
    }

    /**
     * Sends the deletion notice by email, SMS and WhatsApp in turn; each method checks its own
     * fields in bookData and may send nothing.
     */
    void notifyCreditDeleted(double balance) {
        sendCreditDeletedEmail(balance);
        sendSmsNotificationWhenDeleteCredit(balance);
        notifyWhatsAppCreditDeleted(balance);
    }

    /**
     * Opens the dialer with field 17 filled in; ACTION_DIAL needs no call permission because the
     * user places the call.
     */
    void dialPhone() {
        if (bookData.equals("")) {
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        String[] bookValues = bookData.split("<1cs#>", -1);
        String phoneNumber = bookValues[17];

        if (phoneNumber.equals("")) {
            showToast("No mobile number provided. Add mobile number and try again.");
            return;
        }

        showToast("Please wait..");

        String uri = "tel:" + phoneNumber.trim();

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Debit counterpart of notifyCreditDeleted, sending through the same three channels.
     */
    void notifyDebitDeleted(double balance) {
        sendDebitDeletedEmail(balance);
        sendSmsNotificationWhenDeleteDebit(balance);
        notifyWhatsAppDebitDeleted(balance);
    }

    /**
     * Opens an email composer addressed from fields 11 to 13, each split on commas after spaces
     * are removed. The subject is field 26, or "<bookName> - Ledger Books" when that is empty, and
     * the body is field 7.
     */
    void sendEmailMessage() {
        if (bookData.equals("")) {
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        String[] bookValues = bookData.split("<1cs#>", -1);
        String emailTo = bookValues[11].replaceAll(" ", "");
        String emailCC = bookValues[12].replaceAll(" ", "");
        String emailBCC = bookValues[13].replaceAll(" ", "");

        String customEmailSubject = bookValues[26];
        String customEmailBody = bookValues[7];

        showToast("Please wait..");

        if (emailTo.equals("") && emailCC.equals("") && emailBCC.equals("")) {
            showToast("No email address provided. Add an email address and try again.");
            return;
        }

        sendEmail(emailTo.split(","), emailCC.split(","), emailBCC.split(","), customEmailSubject.equals("") ? bookName + " - Ledger Books" : customEmailSubject, customEmailBody);
    }

    String[] transactionOptions = {"Edit This Transaction", "Delete This Transaction"};
    boolean actionInProgress = false;
    /**
     * Runnable stored by requestPermissionsIfNeeded and run once after the storage permission
     * request is granted.
     */
    Runnable pendingPermissionAction = null;
    String pendingMessage = "";

    /**
     * Lists only the contact actions the book has data for, and matches the tapped item to its
     * action by the title text it contains.
     */
    void showContactOptions() {
        // The second line's color is an ARGB int passed to colorText.
        CharSequence optionCall =
                concatWithSizes("Make A Phone Call", colorText("Call to: " + getMobileNumber(), -12026584), true, 18, 14);

        CharSequence optionSms =
                concatWithSizes("Send An SMS", colorText("SMS to: " + getMobileNumber(), -12026584), true, 18, 14);

        CharSequence optionEmail =
                concatWithSizes("Send An Email", colorText("Email to: " + getEmailAddress(), -12026584), true, 18, 14);

        CharSequence optionWhatsApp =
                concatWithSizes("Send A WhatsApp Message", colorText("WhatsApp to: " + getWhatsAppNumber(), -12026584), true, 18, 14);

        List<CharSequence> contactOptions = new ArrayList<>();

        if(hasMobileNumber()) {
            contactOptions.add(optionCall);
            contactOptions.add(optionSms);
        }
        if(hasEmailAddress()) {
            contactOptions.add(optionEmail);
        }
        // The WhatsApp option needs both the app and a number in field 23.
        if(isWhatsAppInstalled() && hasWhatsAppNumber()) {
            contactOptions.add(optionWhatsApp);
        }

        int size = contactOptions.size();

        final CharSequence[] items = new CharSequence[size];
        contactOptions.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MainActivity.buildTwoSizeText("Contact The Person", "Please select any of the following contact options..",
                true, 18, 12));
        builder.setPositiveButton("Cancel", null);

        // With no options the dialog instead explains where contact details are entered.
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
                        sendEmailMessage();
                    } else
                    if(option.contains("Send A WhatsApp Message")) {
                        sendWhatsAppToContact();
                    }
                }
            });
        } else {
            builder.setMessage(concatWithSizes(
                    colorText("No contact details provided\n", -5304780),
                    colorText("To set contact details please go back to the main page --> Long-tap on this book --> 'Edit Book Details' --> 'Automation' --> add required contact details --> Save",
                            -16302979),
                    true, 18, 14));
        }

        builder.show();
    }

    /**
     * Opens the SMS app with field 17 as recipient and field 18 as body; the user sends it.
     */
    void sendSmsMessage() {
        if(bookData.equals("")){
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        String[] split = bookData.split("<1cs#>", -1);

        String phone = split[17];
        String message = split[18];

        if(phone.equals("")){
            showToast("No mobile number provided. Add mobile number and try again.");
            return;
        }

        showToast("Please wait..");

        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
        smsIntent.putExtra("sms_body", message);
        startActivity(smsIntent);
    }

    /**
     * Sends the new-debit notice by email, SMS and WhatsApp; each checks its own rule field.
     */
    void notifyDebitAdded(double amount, double balance, String description) {
        sendDebitAddedEmail(amount, balance, description);
        sendSmsDebitNotification(amount, balance, description);
        notifyWhatsAppDebitAdded(amount, balance, description);
    }

    /**
     * Totals are computed on a new thread: the whole log without a filter, only displayRows with
     * one.
     */
    void refreshTotals() {
        if(filterTerms.length == 0) {
            startTotalsUpdate();
        } else {
            startFilteredTotalsUpdate();
        }
    }

    void notifyDebitModified(double amount, double balance, String description) {
        sendDebitModifiedEmail(amount, balance, description);
        sendSmsNotificationWhenEditDebit(amount, balance, description);
        notifyWhatsAppDebitModified(amount, balance, description);
    }

    /**
     * Uses field 23 as the number and field 24 as the prefilled message.
     */
    void sendWhatsAppToContact() {
        if(bookData.equals("")){
            showToast("There was error. Please re-open this book from Main Window and try again..");
            return;
        }

        String[] split = bookData.split("<1cs#>", -1);

        String whatsAppNumber = split[23];
        String whatsAppMessage = split[24];

        if(whatsAppNumber.equals("")){
            showToast("No WhatsApp number provided.");
            return;
        }

        showToast("Please wait..");

        openWhatsAppChat(whatsAppNumber, whatsAppMessage);
    }

    void notifyCreditModified(double amount, double balance, String description) {
        sendCreditModifiedEmail(amount, balance, description);
        sendSmsNotificationWhenEditCredit(amount, balance, description);
        notifyWhatsAppCreditModified(amount, balance, description);
    }

    /**
     * Sends the new-credit notice by email, SMS and WhatsApp; each checks its own rule field.
     */
    void notifyCreditAdded(double amount, double balance, String description) {
        sendCreditAddedEmail(amount, balance, description);
        sendSmsCreditNotification(amount, balance, description);
        notifyWhatsAppCreditAdded(amount, balance, description);
    }

    /**
     * Gives a dialog's description field its own adapter over autoCompleteWords and a space
     * tokenizer; unless the view is the filter field, the filter field's adapter is rebuilt too.
     */
    void setupAutoCompleteView(final MultiAutoCompleteTextView view) {

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,autoCompleteWords);
        view.setAdapter(adapter);
        // SpaceTokenizer lets each space-separated word be completed on its own.
        view.setTokenizer(new SpaceTokenizer());

        if(!view.equals(autoCompleteView)) {
            setupAutoCompleteAdapter();
        }
    }

    /**
     * Loads this book's words on a thread and shows a delete dialog with checkboxes on the UI
     * thread; selection and deletion are handled by the listener classes given the checked flags
     * and the selected and other lists.
     */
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

            runOnUiThread(() -> {
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setCancelable(false);

                builder.setTitle(MainActivity.buildTwoSizeText("Delete Auto Completions", "(Delete 'book level' auto completions).",
                        true, 18, 12));
                // An empty stored string still splits into one empty item, so emptiness is tested
                // on the raw string.
                if(actvString.length() == 0){
                    builder.setMessage("No 'Book Level' Auto Completions exist!");
                    builder.setNegativeButton("Exit", (dialog, which) -> { showInterstitial(); });
                }
                else {
                    builder.setNegativeButton("Cancel", null);
                    builder.setMultiChoiceItems(allItems, checkedItems, new BalanceViewMultiChoiceListener(this, checkedItems, selected, other));
                    builder.setPositiveButton("Delete", new BalanceViewAutoCompleteDeleteListener(this, selected, other));
                    builder.setNeutralButton("Delete All", new BalanceViewDialogClickListener(this));
                }

                builder.show();
            });

        }).start();
    }

    /**
     * The preference is read only on the first call and cached in promptDialogEnabled. Later
     * changes to the preference are not seen until promptSettingLoaded is reset.
     */
    boolean isPromptDialogEnabled(){
        if(!promptSettingLoaded){
            promptSettingLoaded = true;
            // Defaults to true, so prompts are shown until the user turns them off.
            promptDialogEnabled = getSharedPreferences("sp_promt_actv_dialog", MODE_PRIVATE).getBoolean("cb_sp_promt_actv_dialog", true);
            return promptDialogEnabled;
        }
        else{
            return promptDialogEnabled;
        }
    }

    // Shows the permission dialog when storage permissions are missing; returns true if it was shown.
    boolean requestPermissionsIfNeeded(Runnable runnable) {
        // The runnable is stored even when permissions are already granted; callers then run their
        // action themselves.
        pendingPermissionAction = runnable;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean dialogShown = false;
        // Below API 23 permissions come with the install, so no dialog is shown and false is
        // returned.
        if (sdkInt >= 23) {
            if (hasStoragePermissions()) {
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
                    // 3420 is the request code that onRequestPermissionsResult handles.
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

    ////// Dynamic auto completions...
    void setupAutoCompleteAdapter(){
        // Needs autoCompleteView from setupFilterField and autoCompleteWords from
        // loadAutoCompletions.
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, autoCompleteWords);
        autoCompleteView.setAdapter(adapter);
        // In multi auto completion..
        ((MultiAutoCompleteTextView) autoCompleteView).setTokenizer(new SpaceTokenizer());
    }

    /**
     * Writes the app-level list with "<0actv#>" after each word, the format loadAutoCompletions
     * splits.
     */
    void saveGlobalAutoCompletions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String w = "";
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
        // Sums displayRows on a worker thread and posts both totals, rounded to two places, to the
        // totals bar together with the filter words.
        BigDecimal filteredBigDeciDebits = new BigDecimal(0);
        BigDecimal filteredBigDeciCredits = new BigDecimal(0);

        for (int i = 0; i < displayRows.size(); i++) {
            HashMap<String, String> hashMap = displayRows.get(i);
            String stringDebits = hashMap.get("debits");
            String stringCredits = hashMap.get("credits");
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
                    TextView filterTotals   = findViewById(R.id.balanceview_filter_totals_tv_filter);
                    TextView debitsTotals   = findViewById(R.id.balanceview_filter_totals_tv_debits);
                    TextView creditsTotals  = findViewById(R.id.balanceview_filter_totals_tv_credits);

                    // Turns ["may", "2021"] into "may 2021": "[may, 2021]" loses its brackets and
                    // spaces, then commas become spaces.
                    String filteredAccounts = Arrays.toString(filterTerms).substring(1).replace("]", "").replaceAll(" ", "").replaceAll(",", " ");

                    filterTotals.setText(filteredAccounts);

                    debitsTotals.setText(_BigDeciTotalDebits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    creditsTotals.setText(_BigDeciTotalCredits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
            });
        }
    }

    /**
     * Sums debits and credits over all entries off the UI thread; the totals bar then shows
     * "Total" and both sums with two decimals, e.g. 12.5 as "12.50".
     */
    void updateTotals() {
        BigDecimal bigDeciTotalDebits = new BigDecimal(0);
        BigDecimal bigDeciTotalCredits = new BigDecimal(0);

        for (int i = 0; i < logEntries.size(); i++) {
            String singleItem = logEntries.get(i);
            String[] splitItem = singleItem.split("<0si#>", -1);

            String stringDebits = splitItem[2];
            String stringCredits = splitItem[3];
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
                    TextView filterTotals   = findViewById(R.id.balanceview_filter_totals_tv_filter);
                    TextView debitsTotals   = findViewById(R.id.balanceview_filter_totals_tv_debits);
                    TextView creditsTotals  = findViewById(R.id.balanceview_filter_totals_tv_credits);

                    filterTotals.setText("Total");

                    debitsTotals.setText(_BigDeciTotalDebits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    creditsTotals.setText(_BigDeciTotalCredits.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
            });
        }
    }

    /**
     * Offers text or CSV sharing; the text option also tries to show an interstitial first.
     */
    void showShareOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share Statement As")
                .setNeutralButton("Cancel", null)
                .setItems(new String[]{"Share as Text", "Share as CSV file (Spreadsheet)"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            showInterstitial();
                            shareAsText();
                        }
                        else
                        if(which == 1){
                            showSaveAsDialog();
                        }
                    }
                }).show();
    }

    /**
     * Shown after an SMS has been sent directly.
     */
    void showSmsSentNotification(){
        String msg1 = "An SMS notification has been sent";
        String msg2 = "Please check your SMS app for details.";
        showMessageNotification(msg1, msg2);
    }

    /**
     * Shown after a Gmail draft has been sent.
     */
    void showEmailSentNotification(){
        String msg1 = "An Email notification has been sent";
        String msg2 = "Please check your GMail Sent page for details.";
        showMessageNotification(msg1, msg2);
    }

    /**
     * Posts a notification with a custom layout carrying the two texts, and returns early unless
     * MainActivity.autoBackupEnabled is set. On API 26+ it uses the email channel and opens
     * MainActivity when tapped; earlier versions build a plain Notification with a broadcast as
     * its content intent.
     */
    public void showMessageNotification(String msg1, String msg2){
        Log.e(TAG, "showNotificationForEmailSms()");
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

        int notification_number_id = (int) System.currentTimeMillis() / 3146893;

        // Time based request code for the pending intent.
        int request_code = (int) System.currentTimeMillis() / 1234567;

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notif = null;

        if (Build.VERSION.SDK_INT >= 26) {
            createEmailNotificationChannel();
            Intent notifIntent = new Intent(this,MainActivity.class);

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code
            // before creating this one.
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

    /**
     * Runs the whole Gmail path on a new thread, since it makes network calls.
     */
    void createAndSendEmailAsync(String msgText) {
        new Thread(() -> createAndSendBookEmail(msgText)).start();
    }

    /**
     * Builds recipients, body and an optional CSV attachment from bookData and passes them to
     * sendGmailIfSignedIn in the fixed six-slot layout createEmailMessage's caller reads.
     */
    void createAndSendBookEmail(String message_) {
        Log.e(TAG, "executeCreateAndSendEmailOfABook()");

        String[] splitBookDetails = bookData.split("<1cs#>", -1);

        // Message that we're sending..
        String additionalInformation = "";
        additionalInformation = "" + message_;

        String sendThis = "";

        // Field 10 "Yes" attaches the full statement as CSV; otherwise slot 4 stays empty and the
        // mail is plain text.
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

    /**
     * Left-pads milliseconds to three digits: 7 gives "007", 42 gives "042", 123 stays "123".
     */
    String formatThreeDigits(int x){
        String s = "";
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

    /**
     * Pads to two digits: 5 gives "05", 12 stays "12".
     */
    String padTwoDigits(int x) {
        String s = "";
        if(x/10 == 0){
            s += "0";
        }
        s += x;
        return s;
    }

    /**
     * Builds a MIME message from the signed-in address. Each recipient field may be empty
     * (skipped), one address, or a comma-separated list; with CSV text the message becomes a text
     * part plus an attachment.
     */
    public MimeMessage createEmailMessage(String toAddress, String ccAddress,
                                        String bccAddress, String fromAddress, String subject, String bodyText, String spreadsheet) throws MessagingException {

        Properties props = new Properties();
        // A bare Session is enough because the message is only serialized for the Gmail API, not
        // sent over SMTP here.
        Session session = Session.getInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(fromAddress));
        email.setSubject(subject);

        if(!toAddress.equals("")) {
            // addRecipients with a String parses a comma-separated address list.
            if(toAddress.split(",").length > 1)
                email.addRecipients(javax.mail.Message.RecipientType.TO, toAddress);
            else
                // Single recipient..
                email.addRecipient(javax.mail.Message.RecipientType.TO,
                    new InternetAddress(toAddress));
        }

        if(!ccAddress.equals("")) {
            if(ccAddress.split(",").length > 1)
                email.addRecipients(javax.mail.Message.RecipientType.CC, ccAddress);
            else
                // Single recipient..
                email.addRecipient(javax.mail.Message.RecipientType.CC,
                    new InternetAddress(ccAddress));
        }

        if(!bccAddress.equals("")) {
            if(bccAddress.split(",").length > 1)
                email.addRecipients(javax.mail.Message.RecipientType.BCC, bccAddress);
            else
                // Single recipient..
                email.addRecipient(javax.mail.Message.RecipientType.BCC,
                    new InternetAddress(bccAddress));
        }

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

            // The file is overwritten (append false) at a fixed name, so concurrent sends share
            // one file. A write failure stops the mail, reported as a MessagingException.
            try (FileOutputStream stream = new FileOutputStream(csvFile, false))
            {
                stream.write(spreadsheet.getBytes(Charsets.UTF_8));
                stream.flush();
            }
            catch (FileNotFoundException e)
            {
                throw new MessagingException("The CSV attachment could not be written", e);
            }
            catch (IOException e)
            {
                throw new MessagingException("The CSV attachment could not be written", e);
            }

            MimeMultipart multipart = new MimeMultipart();

            // Set body and attach file..
            MimeBodyPart attachmentPart = new MimeBodyPart();

            String path = csvFile.getAbsolutePath();
            // The attachment's name differs from the file on disk; getFileTimestamp builds it from
            // the current time.
            String spreadSheetName = "Statement_" + getFileTimestamp(System.currentTimeMillis()) + ".csv";

            // FileDataSource reads the file when the message is written out, so the file must
            // still hold this content when toRawMessage runs.
            FileDataSource fds = new FileDataSource(path);
            attachmentPart.setDataHandler(new DataHandler(fds));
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

    /**
     * Only logs; the caller shows the user message.
     */
    protected void onRecoverableAuthError(UserRecoverableAuthIOException e) {
        Log.e(TAG, "onRecoverableAuthException", e);
    }

    /**
     * Time picker for a time field: it starts from the field's "HH:mm:ss" text when that parses,
     * and writes the chosen hour and minute back as "HH:mm:ss"; Clear empties the field.
     */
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
        // Starts in 12-hour view; the radio buttons switch the view and show a note in 12-hour
        // mode.
        t.setIs24HourView(Boolean.FALSE);
        if(!timeInput.getText().toString().equals("")) {
            try {
                String timeText = timeInput.getText().toString();
                String[] timeParts = timeText.split(":");
                // all three parts must parse before the picker is touched
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);
                // Text like "14:05" fails here on timeParts[2]; the exception is caught and the
                // picker keeps the current time.
                Integer.parseInt(timeParts[2]);
                // API 23 added setHour and setMinute; older versions use the older setters.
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
                // The pattern "HH" writes the 24-hour value the entries keep, so 14:30 is stored
                // as "14:30:ss". Seconds come from the current time,
                // because only the hour and minute are set.
                dateFormat.applyPattern("HH:mm:ss");
                String date = dateFormat.format(calendar.getTime());

                // This turns separators some locales produce into ':' and removes spaces. The text
                // stays in the "HH:mm:ss" form that the parsing above expects.
                date = date.replaceAll("\\.", ":").replaceAll("-", ":").replaceAll(" ", "");
                timeInput.setText(date);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Builds an authorized Gmail client for the stored account, creates a draft from the six-slot
     * array and sends it; an empty subject slot becomes "Ledger Books - Automation". Errors are
     * logged and reported by toast.
     */
    void sendGmailMessage(String[] emailArray) {
        try {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays
                    .asList(GmailScopes.GMAIL_COMPOSE));

            // account is set by sendGmailIfSignedIn before this runs.
            credential.setSelectedAccount(account);
            Gmail.Builder gmailBuilder = new Gmail.Builder(httpTransport, jsonFactory, credential);
            // When AppUtils.googleRootUrl returns a value, it replaces the client's API root URL.
            if (AppUtils.googleRootUrl() != null) gmailBuilder.setRootUrl(AppUtils.googleRootUrl());
            Gmail service = gmailBuilder
                    .setApplicationName("Ledger Books").build();

            try {
                // "me" stands for the authorized user in Gmail API calls.
                Draft d = createDraft(service, "me", createEmailMessage(emailArray[0], emailArray[1], emailArray[2], gmailAccount, emailArray[5].equals("") ? "Ledger Books - Automation" : emailArray[5], emailArray[3], emailArray[4]));
                sendDraft(service, "me", d.getId());

            } catch(MessagingException e) {
                Log.e(TAG, "MessagingException: " + e.getMessage() + "#1063");
                showToast("Error! GMail Not Sent. #1766 - Ledger Books");
                e.printStackTrace();
            }
            onContactsReceived("");
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            onRecoverableAuthError(e);
            showToast("Error! GMail Not Sent. #1779 - Ledger Books");
        } catch (IOException e) {
            Log.e(TAG, "executeSendGMainThreaded():IOException: " + e.getMessage());
            showToast("Error! GMail Not Sent. #1782 - Ledger Books");
            e.printStackTrace();
        }
    }

	/**
	 * Book-level counterpart of saveGlobalAutoCompletions.
	 */
	void saveAutoCompleteItems() {
        new Thread(new Runnable() {
            public void run() {
                String str = "";
                // The words are joined with the "<0actv#>" marker after each one, including the
                // last, so the reader must ignore the trailing empty piece. The list is read on a
                // background thread, so changing bookAutoCompletions at the same time can throw
                // ConcurrentModificationException.
                for(String eachWord : bookAutoCompletions) {
                    str += eachWord + "<0actv#>";
                }
                SharedPreferences prefs = getSharedPreferences("BvSp_", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(bookId+"_actv", str);
                editor.apply();
            }
        }).start();

	}
	/**
	 * Time picker used from showDateTimePicker: the chosen hour and minute go into dateTime, or a
	 * new Calendar when it is null, and the format list reopens with it.
	 */
	void showTimeChangeDialog(final EditText timeInput, final Calendar dateTime) {
		final Dialog dialog = new Dialog(this, R.style.Custom_Dialog);
		dialog.setContentView(R.layout.time_picker_dialog);

		final android.widget.TimePicker t = (android.widget.TimePicker) dialog.getWindow().findViewById(R.id.time_picker_dialog_tp);
		final View btnCancel = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_cancel);
		final View btnSet = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_set);
        final View btnClear = dialog.getWindow().findViewById(R.id.time_picker_dialog_tv_clear);
        // Clear is hidden because this dialog edits a calendar, not the field.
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
                // Changes the caller's Calendar in place, so the date picker later sees the new
                // time too.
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

    /**
     * Formats now as "dd Month yyyy  hh:mm:ss AM" with two spaces before the time and 12 for hour
     * 0; 14:05:09 on 3 May 2021 gives "03 " + monthFullName(4) + " 2021  02:05:09 PM".
     */
    String getShortDateTimeNow() {
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + " " + MainActivity.monthFullName(selectedDate.get(Calendar.MONTH)) + " " +
            selectedDate.get(Calendar.YEAR) + "  " + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" +
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + ":" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + " " + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

    }

    /**
     * Shorter form for SMS: day, short month name and year run together, e.g. "03" +
     * monthShortName(4) + "2021 02:05:09 PM".
     */
    String getLongDateTimeNow() {
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + "" + MainActivity.monthShortName(selectedDate.get(Calendar.MONTH)) +
            selectedDate.get(Calendar.YEAR) + " " + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" +
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + ":" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + " " + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

    }

    /**
     * Pattern "dd:MM:yyyy-HH:mm:ss", e.g. "03:05:2021-14:05:09"; the save dialog turns the colons
     * into dots before using it as a file name.
     */
    public String getTimestampForFile() {
        DateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy-HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

	/**
	 * Sends an existing draft by id and then posts the "email sent" notification; network errors
	 * reach sendGmailMessage as IOException.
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

    /**
     * index is the logEntries index and tag the displayRows index; Delete passes only index
     * because it removes the newest entry.
     */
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

	/**
	 * "dd MMMM yyyy" with spaces removed, e.g. "03May2021" in an English locale.
	 */
	public String getDateStamp() {
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime()).replaceAll(" ", "");
    }

    /**
     * Email deletion notice: field 6 decides when to email ("Any Transaction" or "Credit
     * Transaction" here), and the message is sent through createAndSendEmailAsync.
     */
    void sendCreditDeletedEmail(double balance) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' has been deleted ";
                message += "on " + getShortDateTimeNow() + ".";
                // Index 8 set to "Yes" adds the balance, and index 1, when not empty, prefixes it.
                // The balance is rounded half up to two places, so 12.345 prints as 12.35, although
                // the double may already be slightly below the written value.
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                createAndSendEmailAsync(message);
            }
        }
    }

	/**
	 * API 26+ must use startForegroundService, after which the service has to call startForeground
	 * promptly; older versions use startService.
	 */
	void startSaveLogsService() {
		Log.e("ds: ", "startSaveLogsService()");
		Intent intent = new Intent(this, SaveLogsService.class);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}

	}

    /**
     * Builds a stamp from timelong, e.g. "03_" + monthFullName(4) + "_2021__02:05_09_007_PM"; zero
     * gives "Not mentioned".
     */
    String getFileTimestamp(long timelong) {
        if(timelong == 0) return "Not mentioned";
        if(selectedDate == null) selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(timelong);
        return padTwoDigits(selectedDate.get(Calendar.DAY_OF_MONTH)) + "_" + MainActivity.monthFullName(selectedDate.get(Calendar.MONTH)) + "_" +
            selectedDate.get(Calendar.YEAR) + "__" + padTwoDigits(selectedDate.get(Calendar.HOUR) == 0 ? 12 : selectedDate.get(Calendar.HOUR)) + ":" +
            padTwoDigits(selectedDate.get(Calendar.MINUTE)) + "_" + padTwoDigits(selectedDate.get(Calendar.SECOND)) + "_" +
            formatThreeDigits(selectedDate.get(Calendar.MILLISECOND)) + "_" + (selectedDate.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

    }

	/**
	 * Debit counterpart of sendCreditDeletedEmail, sent when field 6 is "Any Transaction" or
	 * "Debit Transaction".
	 */
	void sendDebitDeletedEmail(double balance) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Debit Transaction")) {
                String message = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' has been deleted ";
                message += "on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                createAndSendEmailAsync(message);
            }
        }
    }

	/**
	 * Opens a WhatsApp chat with the number and the URL-encoded message filled in; a missing app
	 * gives a toast, and errors are only printed.
	 */
	void openWhatsAppChat(String number_with_country_code, String message) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // URLEncoder encodes spaces as "+" and other reserved characters as %XX.
            String url = "https://api.whatsapp.com/send?phone=" + number_with_country_code + "&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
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

    /**
     * Rebuilds "date time" from the edit fields, filling an empty one from the stored value split
     * two characters before its first colon. Example: stored "3 May 2021 14:05:09", date field "4
     * May 2021", time empty gives "4 May 2021 14:05:09".
     */
    String joinDateTimeFields(TextInputEditText dateinput, TextInputEditText timeinput, String dateTimeWithTime) {
        String dateString = dateinput.getText().toString();
        String timeString = timeinput.getText().toString();
        // The stored value needs a colon at index 2 or later, otherwise substring gets a negative
        // end and throws.
        String date = dateTimeWithTime.substring(0, dateTimeWithTime.indexOf(":") - 2).trim();
        String time = dateTimeWithTime.substring(dateTimeWithTime.indexOf(":") - 2);
        if(dateString.equals("") && timeString.equals("")) return dateTimeWithTime;
        else {
            if(dateString.equals("")) dateString = date;
            if(timeString.equals("")) timeString = time;
            return (dateString + " " + timeString);
        }
    }

    /**
     * Sent for an edited credit when field 6 is "Any Transaction" or "Credit Transaction".
     */
    void sendCreditModifiedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is modified to ";
                message += (arr[1].equals("") ? "" : arr[1]) + " " + BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + BigDecimal.valueOf(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }

    /**
     * Shows the add-to-completion button only when a filter is typed and no known word matches it
     * exactly, ignoring case, ignoring spaces, or both. Example: with "Rent Paid" stored, typing
     * "rentpaid" hides the button.
     */
    void validateAutoCompleteInput() {
        if(filterTerms.length == 0) hideAddToAutoCompletionButton();
        else {
            boolean addButton = true;
            String autoCompleteViewText = autoCompleteView.getText().toString();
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

	/**
	 * Whole-log sums without a filter; with one, sums of the rows in displayRows.
	 */
	String[] getTotals() {
        if(filterTerms.length == 0) return sumAllAmounts();
        else return sumLoadedAmounts();
    }

    /**
     * Sent for an edited debit when field 6 is "Any Transaction" or "Debit Transaction".
     */
    void sendDebitModifiedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Debit Transaction")) {
                String message = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is modified to ";
                message += (arr[1].equals("") ? "" : arr[1]) + " " + BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + BigDecimal.valueOf(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }

    void splitDateTimeIntoFields(TextInputEditText dateinput, TextInputEditText timeinput, String fullDateTimeStr) {
        // This uses the same split rule as joinDateTimeFields. The date part's trailing space is
        // trimmed, since joining the fields again adds one.
        String date = fullDateTimeStr.substring(0, fullDateTimeStr.indexOf(":") - 2).trim();
        String time = fullDateTimeStr.substring(fullDateTimeStr.indexOf(":") - 2);
        dateinput.setText(date);
        timeinput.setText(time);
    }

    String[] sumEntryAmounts(List<String> items) {
        return sumAmounts(items);
    }

    /**
     * Sent for a new credit; field 1, when not empty, is printed before the amount, otherwise "an
     * amount of".
     */
    void sendCreditAddedEmail(double amount, double balanceAmount, String notes) {
        Log.e(TAG, "sendEmailNotificationWhenTransactionCredit()");
        String[] arr = bookData.split("<1cs#>", -1);
        if(!arr[6].equals("Don't Email")) {
            if(arr[6].equals("Any Transaction") || arr[6].equals("Credit Transaction")) {
                String message = "The account '" + bookName + (accountCode.equals("") ? "" : " (" + accountCode + ")") + "' is credited with ";
                message += (arr[1].equals("") ? "an amount of " : arr[1]) + " " + BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " on " + getShortDateTimeNow() + ".";
                message += (arr[8].equals("Yes") ? (" Current Balance: " + (arr[1].equals("") ? "" : (arr[1] + " ")) + BigDecimal.valueOf(balanceAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) : "");
                message += (" Info: " + ((notes.equals("")) ? "Not mentioned." : (notes + (!notes.endsWith(".") && !notes.endsWith(" ") ? "." : ""))));
                createAndSendEmailAsync(message);
            }
        }
    }
	/**
	 * Reads the "launchDetails" array from the launching intent: 0 balance key, 1 book id, 2 name,
	 * 3 account code, 5 the "<1cs#>" book record; index 4 is not read. Without the extra these
	 * fields keep their defaults.
	 */
	void readLaunchDetails() {
        Intent intent = getIntent();
        String[] launchDetails = intent.getStringArrayExtra("launchDetails");
        if(launchDetails != null) {
            balanceKey = launchDetails[0];
            bookId = launchDetails[1];
            bookName = launchDetails[2];
            accountCode = launchDetails[3];

            bookData = launchDetails[5];
        }
	}


    @Override
    protected void onStart()
    {
        super.onStart();
    }



    /**
     * Picks Documents/ plus sharedCsvFolder on API 19+, otherwise a Documents folder under
     * external storage when mounted, else a folder under Downloads, and creates it if needed; a
     * failed mkdirs is only logged.
     */
    public File getCsvDirectory()
    {
        File destinationFolder = null;

        // If above is KITKAT or greater SDK 19
        if( android.os.Build.VERSION.SDK_INT >= 19 )
        {
            destinationFolder =
                    new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS ), sharedCsvFolder );
        }
        else if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            destinationFolder =
                    new File( Environment.getExternalStorageDirectory(), "Documents/" + sharedCsvFolder );
        }
        else
        {
            destinationFolder =
                    new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ), sharedCsvFolder );
        }

        if( !destinationFolder.exists() )
        {
            if( !destinationFolder.mkdirs() )
            {
                Log.e( "BView: ", "Directory not created" );
            }
        }

        // Side effect: the chosen folder is recorded in TempFileProvider.cacheFile. The
        // spreadsheet folder method also writes it, so the last call wins.
        TempFileProvider.cacheFile = destinationFolder;

        return destinationFolder;
    }

    /**
     * Sent for a new debit; returns at once for "Don't Email" or a rule other than "Any
     * Transaction" or "Debit Transaction".
     */
    void sendDebitAddedEmail( double amount, double newBalance, String description )
    {
        Log.e( TAG, "sendEmailNotificationWhenTransactionDedit()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        if( parts[6].equals( "Don't Email" ) == true )
        {
            return; // Don't Mail.
        }
        else if( parts[6].equals( "Any Transaction" ) == false && parts[6].equals( "Debit Transaction" ) == false )
        {
            // Not notified for debit transactions.
            return;
        }

        String emailTemplate = "";
        emailTemplate += "The account '" + bookName + ( accountCode.equals( "" ) ? "" : ( " (" + accountCode + ")" ) ) + "' is debited with ";
        emailTemplate += ( parts[1].equals( "" ) ? "an amount of " : parts[1] ) + " ";
        emailTemplate += BigDecimal.valueOf( amount ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        emailTemplate += " on " + getShortDateTimeNow() + ".";
        emailTemplate += ( parts[8].equals( "Yes" ) == true ? " Current Balance: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + BigDecimal.valueOf( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        createAndSendEmailAsync( emailTemplate );
    }

    // Shows the newest log entry at the top of the list when it matches the filter.
    public void insertLatestLogRow()
    {
        // Get Latest.
        String[] entryParts = logEntries.get( 0 ).split( "<0si#>", -1 );

        // Called right after an entry has been prepended, so index 0 is the new entry; if it
        // matches the filter, it goes to the top of displayRows and the totals are refreshed.
        if( matchesFilter( entryParts ) == true )
        {
            // Create New Element.
            HashMap<String, String> item = new HashMap<String, String>();

            item.put( "log_id", logIds.get( 0 ) );
            item.put( "date", entryParts[0] );
            item.put( "description", entryParts[1] );
            item.put( "debits", entryParts[2] );
            item.put( "credits", entryParts[3] );
            item.put( "balance", entryParts[4] );
            item.put( "serial", entryParts[5] );

            displayRows.add( 0, item );
            rowAdapter.notifyDataSetChanged();

            refreshTotals();
        }
    }

    /**
     * Same folder rules as getCsvDirectory with spreadsheetFolder.
     */
    public File getSpreadsheetDirectory()
    {
        File destinationFolder = null;

        // If above is KITKAT or greater SDK 19
        if( android.os.Build.VERSION.SDK_INT >= 19 )
        {
            destinationFolder =
                    new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS ), spreadsheetFolder );
        }
        else if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            destinationFolder =
                    new File( Environment.getExternalStorageDirectory(), "Documents/" + spreadsheetFolder );
        }
        else
        {
            destinationFolder =
                    new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ), spreadsheetFolder );
        }

        if( !destinationFolder.exists() )
        {
            if( !destinationFolder.mkdirs() )
            {
                Log.e( "BView: ", "Directory not created" );
            }
        }

        // Also overwrites TempFileProvider.cacheFile, so whichever folder method ran last wins.
        TempFileProvider.cacheFile = destinationFolder;

        return destinationFolder;
    }

    /**
     * Requires account; without it nothing is sent and only a warning is logged.
     */
    void sendGmail( String[] pendingData )
    {
        if( account == null )
        {
            Log.w( TAG, "Error...! sendGmail: mAccount == null" );
            return;
        }

        sendGmailMessage( pendingData );
    }


    String getEmailAddress()
    {
        // Field 11 holds the "To" email addresses. Spaces are removed and only the first entry is
        // kept, so " a@x.com, b@y.com" gives "a@x.com". A value without a comma is returned whole.
        String emailAddress = bookData.split( "<1cs#>", -1 )[11].replaceAll( " ", "" );
        if( emailAddress.split( "," ).length > 1 )
        {
            emailAddress = emailAddress.substring( 0, emailAddress.indexOf( "," ) );
        }
        return emailAddress;
    }


    /**
     * Runs only when checkGmailReady passes; the Account of the last signed-in user is stored once
     * and reused.
     */
    void sendGmailIfSignedIn( String[] pendingData )
    {
        if( checkGmailReady() == true )
        {
            if( account == null )
            {
                // GMAIL sign in done
                GoogleSignInAccount gsw = GoogleSignIn.getLastSignedInAccount( BalanceViewActivity.this );

                this.account = gsw.getAccount();
            }

            sendGmail( pendingData );
        }
        else
        {
            showToast( "Could not send GMail. Not Signed In - Ledger Books" );
        }
    }

    /**
     * Sends directly with SmsManager when SEND_SMS is granted and then posts the sent
     * notification; otherwise it opens the composer. Callers run it on a worker thread through
     * sendSmsInBackground.
     */
    public void sendSms( String mobileNo, String body )
    {
        Log.e( TAG, "sendSms(" + mobileNo + ", " + body );

        // Without SMS permission the message goes through openSmsComposer instead of being sent directly.
        if( hasSmsPermission() == false )
        {
            openSmsComposer( mobileNo, body );
            return;
        }

        try
        {
            SmsManager smsManager = SmsManager.getDefault();

            smsManager.sendTextMessage( mobileNo, null, body, null, null );

            showSmsSentNotification();
        }
        catch( Exception ex )
        {
            showToast( ex.getMessage() );
            ex.printStackTrace();
        }
    }


    /**
     * Field 17 holds the mobile number.
     */
    String getMobileNumber()
    {
        String[] parts = bookData.split( "<1cs#>", -1 );
        return parts[17];
    }


    /**
     * SMS deletion notice: field 16 is the SMS rule, field 19 "Yes" adds "Cur Bal", and the text
     * goes to the number in field 17.
     */
    void sendSmsNotificationWhenDeleteCredit( double newBalance )
    {
        Log.e( TAG, "sendSmsNotificationWhenDeleteTransactionCredit()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Credit Transaction" ) == false )
        {
            // Not notified for credit transactions.
            return;
        }

        String message = "";
        message += "The last txn of a/c '" + bookName + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " has been deleted ";
        message += "on " + getLongDateTimeNow() + ".";
        message += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + BigDecimal.valueOf( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" );

        sendSmsInBackground( parts[17], message );
    }

    /**
     * Stores the display density in AppUtils.scaleFactor while that still equals 1f, so it is read
     * at most once unless the density itself is 1.
     */
    void initDensity()
    {
        // Get Density.
        if( AppUtils.scaleFactor == 1f )
        {
            Resources r = getResources();
            AppUtils.scaleFactor = r.getDisplayMetrics().density;
        }
    }

    /**
     * Colors the whole text; color is an ARGB int.
     */
    CharSequence colorText( CharSequence text, int color )
    {
        SpannableStringBuilder s = new SpannableStringBuilder( text );
        s.setSpan( new ForegroundColorSpan( color ), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        return s;
    }


    // Send SMS on Delete.
    void sendSmsNotificationWhenDeleteDebit( double newBalance )
    {
        Log.e( TAG, "sendSmsNotificationWhenDeleteTransactionDebit()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Debit Transaction" ) == false )
        {
            // Not notified for debit transactions.
            return;
        }

        String message = "";
        message += "The last txn of a/c '" + bookName + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " has been deleted ";
        message += "on " + getLongDateTimeNow() + ".";
        message += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + BigDecimal.valueOf( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" );

        sendSmsInBackground( parts[17], message );
    }


    /**
     * Writes the whole log as CSV to a new file in the spreadsheet folder and opens it through a
     * chooser; it asks for storage permission first and runs itself again after a grant.
     */
    void viewAsSpreadsheet()
    {
        Log.e( "LBooks", "viewAsSpreadsheet().." );

        // When the permission dialog is shown, this method is stored to run again after the grant.
        if( requestPermissionsIfNeeded( () ->
        {
            viewAsSpreadsheet();
        } ) == true )
        {
            Log.e( "LBooks", "viewAsSpreadsheet() - No permission. Showing permission dialog.." );
            return;
        }

        // Write as a Spreadsheet
        showToast( "Please wait.." );

        if( isExternalStorageMounted() == true )
        {
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Write to a .csv file.
                        String baseName = bookName + ( accountCode.equals( "" ) ? ( accountCode ) : ( "(" + accountCode + ")" ) );
                        // bookName plus "(code)" when a code exists, spaces removed: "My Shop"
                        // with "S1" gives "MyShop(S1)".
                        baseName = baseName.replaceAll( " ", "" );

                        // An empty name falls back to getDateStamp.
                        if( baseName.equals( "" ) == true )
                        {
                            baseName = getDateStamp();
                        }

                        File spreadsheetFile = new File( getSpreadsheetDirectory(), baseName + ".csv" );

                        int matchIndex = 1;

                        String suffix = baseName + ".csv";

                        // Find a file name that is not taken yet.
                        while( spreadsheetFile.exists() == true )
                        {
                            // Picks the first free name: "MyShop.csv", then "MyShop_1.csv",
                            // "MyShop_2.csv", and so on.
                            suffix = baseName + "_" + matchIndex + ".csv";
                            spreadsheetFile = new File( getSpreadsheetDirectory(), suffix );
                            matchIndex++;
                        }

                        spreadsheetFile.setWritable( true );
                        spreadsheetFile.setLastModified( System.currentTimeMillis() );

                        Log.e( "Path:", spreadsheetFile.getAbsolutePath() + "" );

                        try( FileOutputStream csvStream = new FileOutputStream( spreadsheetFile, false ) )
                        {
                            // buildCsv ignores the filter, unlike the share export.
                            byte[] lbBytes = buildCsv().getBytes( Charset.forName( charset ) );

                            csvStream.write( lbBytes );
                            csvStream.flush();
                        }

                        showToast( "Please wait.. Opening " + spreadsheetFile.getAbsolutePath() );

                        if( instance != null )
                        {
                            final File savedFile = spreadsheetFile;

                            instance.runOnUiThread( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String csvMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( "csv" );

                                    Uri lbUri = FileProvider.getUriForFile( BalanceViewActivity.this, BalanceViewActivity.this.getPackageName(), savedFile );

                                    Intent i = new Intent( Intent.ACTION_VIEW ).setDataAndType( lbUri, csvMimeType ).addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                                    i.resolveActivity( BalanceViewActivity.this.getPackageManager() );
                                    BalanceViewActivity.this.startActivity( Intent.createChooser( i, "Open with" ) );
                                }
                            } );
                        }


                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                        Log.e( "Error: ", e.getMessage() );
                        Log.e( "Error: ", e.getLocalizedMessage() );

                        showToast( "Error #7159 - While attempting to create CSV file." );
                    }
                }
            } ).start();

        }
        else
        {
            showToast( "Could not access the Storage for writing!" );
            Log.e( "LBooks", "viewAsSpreadsheet() - Could not access the Storage for writing!" );
        }
    }

    /**
     * Only logs the new orientation; Android calls this only for configuration changes the
     * manifest declares as handled.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        Log.e( "orientation", "onConfigurationChanged()" );
        // Checks the orientation of the screen
        switch( newConfig.orientation )
        {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.e( "orientation", "onConfigurationChanged() landscape" );

                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Log.e( "orientation", "onConfigurationChanged() portrait" );

                break;
        }
    }

    /**
     * Order matters: instance and density first, launch details before anything that reads
     * balanceKey or bookId, header views before the balance is shown, and the list view before
     * loadEntries fills it.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.balance_view_lb );

        // Set before any helper that posts through instance is called.
        instance = this;

        initDensity();
        readLaunchDetails();
        initBalanceViews();

        loadBalance();
        updateBalanceColor();

        setupListView();

        // loadEntries and loadAutoCompletions finish on background threads, so the list and word
        // list arrive after onCreate returns.
        loadEntries();

        loadAutoCompletions();

        // The adapter rebuild posted by loadAutoCompletions runs only after onCreate returns, so
        // autoCompleteView is set by then.
        setupFilterField();

        setupAddButton();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            if( getActionBar() != null )
            {
                Drawable background = getResources().getDrawable( R.drawable.bg_blue );
                getActionBar().setBackgroundDrawable( background );

                getActionBar().setTitle( bookName );

                getActionBar().setSubtitle( accountCode );
            }
        }
        else
        {
            setTitle( bookName );
        }

        // Starts the check that decides whether the view-in-other-app button is shown.
        enableViewInOtherApp();

        // Setup Ads.
        setupAdBanner();
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.balance_view, menu );

        return true;
    }

    @Override
    public void onDestroy()
    {
        if( adView != null )
        {
            adView.destroy();
        }

        super.onDestroy();
    }


    /**
     * Back first clears a non-empty filter; a second Back finishes, showing an interstitial when
     * MainActivity started this screen.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                if( autoCompleteView.getText().toString().equals( "" ) == false )
                {
                    autoCompleteView.getText().clear();

                    return true;
                }

                // Return to Main Activity
                String startedBy = getIntent().getStringExtra( MainActivity.startedByExtraKey );

                if( startedBy != null )
                {
                    if( startedBy.equals( MainActivity.class.getName() ) == true )
                    {
                        showInterstitial();
                    }
                }

                finish();

                return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    /**
     * Stores the new intent so getIntent returns it; the launch details are not read again here.
     */
    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        setIntent( intent );
    }

    /**
     * About returns true at once; other items fall through to super after they are handled.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();


        if( id == R.id.action_about )
        {
            showAboutDialog();

            return true;
        }
        else if( id == R.id.action_share_this_app )
        {
            shareApp();
        }
        else if( id == R.id.action_share_this_book )
        {
            if( MainActivity.instance != null )
            {
                // When no permission dialog is needed the export runs directly; otherwise it is
                // stored to run after the grant.
                if( requestPermissionsIfNeeded( () ->
                {
                    MainActivity.instance.exportBook( MainActivity.instance.selectedIndex );
                } ) == false )
                {
                    MainActivity.instance.exportBook( MainActivity.instance.selectedIndex );
                }
            }
            else
            {
                showToast( "Sorry! Please re-open this book from the main page and try again." );
            }
        }
        else if( id == R.id.action_contact_the_person )
        {
            showContactOptions();
        }
        else if( id == R.id.action_balance_view_activity_email_logs )
        {
            showShareOptions();
        }
        else if( id == R.id.action_balance_view_clear_logs )
        {
            showClearLogsDialog();
        }
        else if( id == R.id.action_balance_view_clear_suggestions_local )
        {
            showClearSuggestionsDialog();
        }
        else if( id == R.id.action_balance_view_delete_suggestions )
        {
            showDeleteAutoCompletionsDialog();
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onPause()
    {
        if( adView != null )
        {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * Runs the stored action after the storage request succeeds.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // Only the first result is examined; for the request made by requestPermissionsIfNeeded
        // that is WRITE_EXTERNAL_STORAGE.
        switch( requestCode )
        {
            case 3420:
                // If request is cancelled, the result arrays are empty.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    Runnable action = pendingPermissionAction;

                    if( action != null )
                    {
                        action.run();
                        // Cleared after the run, so a later grant does not repeat the same action.
                        pendingPermissionAction = null;
                    }
                }

                return;
        }
    }


    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    public void onResume()
    {
        if( adView != null )
        {
            if( MainActivity.checkLicensed( this ) == true )
            {
                adView.setVisibility( View.GONE );
            }
            else
            {
                adView.resume();
            }
        }

        super.onResume();
    }


    @Override
    public void onSaveInstanceState( Bundle savedInstanceState )
    {
        super.onSaveInstanceState( savedInstanceState );
    }

    /**
     * Joins two texts with a newline or a space and sizes each part in pixels from
     * AppUtils.toPixels; the separator takes the second size.
     */
    static CharSequence concatWithSizes( CharSequence t1, CharSequence t2, boolean ifNewLine, int s1, int s2 )
    {

        CharSequence t3 = new SpannableStringBuilder( t1 ).append( ( ifNewLine ? "\n" : " " ) ).append( t2 );

        SpannableStringBuilder ssb;

        ssb = new SpannableStringBuilder( t3 );
        ssb.setSpan( new AbsoluteSizeSpan( AppUtils.toPixels( s1 ) ), 0, t1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        ssb.setSpan( new AbsoluteSizeSpan( AppUtils.toPixels( s2 ) ), t1.length(), t3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        return ssb;
    }

    /**
     * SMS notice for an edited credit, gated by field 16 and sent to field 17.
     */
    void sendSmsNotificationWhenEditCredit( double amount, double balance, String description )
    {
        Log.e( TAG, "sendSmsNotificationWhenEditTransactionCredit()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Credit Transaction" ) == false )
        {
            // Not notified for credit transactions.
            return;
        }

        String message = "The last txn of a/c '" + bookName + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " is modified to ";

        // The amount shown after "modified to" is the amount argument, formatted to two
        // places.
        message += ( parts[1].equals( "" ) ? "" : parts[1] ) + " " + BigDecimal.valueOf( amount ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        message += " on " + getLongDateTimeNow() + ".";
        message += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + BigDecimal.valueOf( balance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        sendSmsInBackground( parts[17], message );
    }

    /**
     * CSV for the share dialog, oldest first, since logEntries is newest first and the loop walks
     * it backwards. Without a filter it covers every entry; with one, only displayRows, and the
     * totals row's balance is "NA" unless every entry is shown.
     */
    String buildFilteredCsv()
    {
        // Header Row.
        String csvText = "DateTime,Description,Debits,Credits,Balance\n";

        if( filterTerms.length == 0 )
        {
            int logLimit = logEntries.size();

            for( int i = 0; i < logLimit; i++ )
            {
                // Split without -1 is enough here because the serial at the end is not empty, so
                // fields 0 to 4 exist.
                String[] temp = logEntries.get( logLimit - 1 - i ).split( "<0si#>" );
                // Only the description goes through AppUtils.toCsvField; the other fields are
                // written as they are.
                csvText += temp[0] + "," + AppUtils.toCsvField( temp[1] ) + "," + temp[2] + "," + temp[3] + "," + temp[4] + "\n";
            }

            csvText += "\n";
            String[] temp = getTotals();
            // The closing balance is the newest entry's field 4, or 0.00 for an empty book.
            csvText += ",Totals," + temp[0] + "," + temp[1] + "," + ( logEntries.size() > 0 ? ( logEntries.get( 0 ).split( "<0si#>" )[4] ) : "0.00" ) + "\n";
        }
        else
        {
            int logLimit = displayRows.size();

            for( int i = 0; i < logLimit; i++ )
            {
                HashMap<String, String> item = displayRows.get( logLimit - 1 - i );

                // Build Row.
                csvText += item.get( "date" ) + ",";
                csvText += AppUtils.toCsvField( item.get( "description" ) ) + ",";

                csvText += item.get( "debits" ) + ",";
                csvText += item.get( "credits" ) + ",";
                csvText += item.get( "balance" );

                // Done.
                csvText += "\n";

            }

            // Last Row - Total Row.
            String[] temp = getTotals();
            csvText += ",Totals for '" + filterText + "':," + temp[0] + ",";
            csvText += temp[1] + ",";

            csvText += ( displayRows.size() > 0 ? ( "" + ( displayRows.size() == logEntries.size() ? /* Same */ displayRows.get( 0 ).get( "balance" ) : "NA" ) ) : "0.00" ) + "\n";


        }

        return csvText;
    }


    /**
     * SMS notice for an edited debit, gated by field 16 and sent to field 17.
     */
    void sendSmsNotificationWhenEditDebit( double amount, double balance, String description )
    {
        Log.e( TAG, "sendSmsNotificationWhenEditTransaction()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Debit Transaction" ) == false )
        {
            // Not notified for debit transactions.
            return;
        }

        String message = "The last txn of a/c '" + bookName + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " is modified to ";

        // The amount shown after "modified to" is the amount argument, formatted to two
        // places.
        message += ( parts[1].equals( "" ) ? "" : parts[1] ) + " " + BigDecimal.valueOf( amount ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        message += " on " + getLongDateTimeNow() + ".";
        message += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + BigDecimal.valueOf( balance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        sendSmsInBackground( parts[17], message );
    }


    /**
     * Unfiltered CSV of the whole log, oldest first, followed by a blank line and a totals row.
     */
    String buildCsv()
    {
        // Header Row.
        String csvText = "DateTime,Description,Debits,Credits,Balance\n";

        int logLimit = logEntries.size();

        for( int i = 0; i < logLimit; i++ )
        {
            String[] temp = logEntries.get( logLimit - 1 - i ).split( "<0si#>" );
            csvText += temp[0] + "," + AppUtils.toCsvField( temp[1] ) + "," + temp[2] + "," + temp[3] + "," + temp[4] + "\n";
        }

        csvText += "\n";
        String[] temp = sumAllAmounts();
        csvText += ",Totals," + temp[0] + "," + temp[1] + "," + ( logEntries.size() > 0 ? ( logEntries.get( 0 ).split( "<0si#>" )[4] ) : "0.00" ) + "\n";

        return csvText;
    }

 // for the use of export to other formats..;
    String extraText = "";

    /**
     * SMS notice for a new credit: field 16 is the rule, field 19 "Yes" adds "Cur Bal", and field
     * 17 is the recipient.
     */
    void sendSmsCreditNotification(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[16].equals("Don't SMS")) {
            if(tmp[16].equals("Any Transaction") || tmp[16].equals("Credit Transaction")) {
                String body = "The a/c '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is credited with " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getLongDateTimeNow() + "." + (tmp[19].equals("Yes")? (" Cur Bal: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendSmsInBackground(tmp[17], body);
            }
        }
    }

    /**
     * CSV text for the email attachment; an empty book gives the header plus one notice row.
     */
    String buildSpreadsheetText() {
        int n = logEntries.size();
        String sheetText = "DateTime,Description,Debits,Credits,Balance\n";
        if(n == 0) {
            sheetText += "SORRY!, NO, TRANSACTIONS, EXIST, IN THIS BOOK\n";
            return sheetText;
        }

        for(int i = (logEntries.size() - 1); i >= 0; i--) {
             String[] logSplit = logEntries.get(i).split("<0si#>");
            sheetText += (logSplit[0] + "," + AppUtils.toCsvField(logSplit[1]) + "," + logSplit[2] + "," + logSplit[3] + "," + logSplit[4] + "\n");
        }
        sheetText += "\n";
        String[] totals = sumEntryAmounts(logEntries);
        String debits = totals[0], credits = totals[1];
        sheetText+= (",Totals," + debits  + "," + credits + "," + (logEntries.size() > 0? ("" + logEntries.get(0).split("<0si#>")[4]) : "0.00") + "\n");
        return sheetText;
    }

    /**
     * SMS notice for a new debit, gated by field 16 and sent to field 17.
     */
    void sendSmsDebitNotification(double amount, double balance, String note) {
        Log.e(TAG, "senSmsNotificationWhenTransactionDedit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[16].equals("Don't SMS")) {
            if(tmp[16].equals("Any Transaction") || tmp[16].equals("Debit Transaction")) {
                String body = "The a/c '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is debited with " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getLongDateTimeNow() + "." + (tmp[19].equals("Yes")? (" Cur Bal: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : "."))) ;
                sendSmsInBackground(tmp[17], body);
            }
        }
    }

    /**
     * Has the public (View) signature Android requires for a layout onClick handler.
     */
    public void shareStatementButtonClicked(View view) {
        showShareOptions();

    }


    /**
     * Plain-text statement for sharing, columns separated by " | ", oldest first; filtered
     * statements use displayRows with blank lines between rows.
     */
    String buildStatementText() {
        int n = filterTerms.length;
        String sheetText = "DateTime  |  Description  |  Debits  |  Credits  |  Balance\n\n";
        if(n == 0) {
            for(int i = (logEntries.size() - 1); i >= 0; i--) {
                String[] logSplit = logEntries.get(i).split("<0si#>");
                sheetText += (logSplit[0] + "  |  " + logSplit[1] + "  |  " + logSplit[2] + "  |  " + logSplit[3] + "  |  " + logSplit[4] + "\n");
            }
            sheetText += "\n";
            String[] totals = getTotals();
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
            String[] totals = getTotals();
            String debits = totals[0], credits = totals[1];
            sheetText += ("  Totals for '" + filterText + "':\n    Debits: " + debits  + "\n    Credits: " + credits + "\n    Balance: " + (displayRows.size() > 0? (displayRows.size() == logEntries.size()? displayRows.get(0).get("balance") : "NA") : "0.00") + "\n");
        }
        return sheetText;

    }

    /**
     * Runs sendSms on a new thread, so SmsManager and the notification work stay off the caller's
     * thread.
     */
    void sendSmsInBackground(String phoneNumber, final String message) {
        new Thread(() -> sendSms(phoneNumber, message)).start();
    }
    String getWhatsAppNumber() {
        String data[] = bookData.split("<1cs#>", -1);
        return data[23];
    }

    /**
     * Fallback composer with the number and body as extras; NEW_TASK lets it start from a
     * non-activity context too.
     */
    void openSmsComposer(String phoneNumber, String message){
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", phoneNumber);
        smsIntent.putExtra("sms_body", message);
        startActivity(smsIntent);
    }

    void hideAddToAutoCompletionButton(){
        Button button = findViewById(R.id.balanceview_button_add_to_actv);
        button.setVisibility(View.GONE);
    }

    /**
     * Opens WhatsApp with the text filled in; the user still has to send it.
     */
    void sendWhatsAppMessage(String phoneNumber, String message) {
        Log.e(TAG, "sendWhatsAppMessage()");
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            String url = "https://api.whatsapp.com/send?phone="+ phoneNumber +"&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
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

    /**
     * Has the public (View) signature Android requires for a layout onClick handler.
     */
    public void viewAsSpreadsheetButtonClicked(View view) {
        Log.e("LBooks", "viewAsSpreadsheetButtonClicked()..");
        viewAsSpreadsheet();
    }

    void notifyWhatsAppCreditDeleted(double curBalance) {
        Log.e(TAG, "sendWhatsAppNotificationWhenDeleteTransactionCredit()");
        // WhatsApp notices use field 22 for the rule, field 23 for the number and field 25 to
        // decide whether the balance is appended.
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Credit Transaction")) {
                String body = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " has been deleted on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(curBalance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "");
                sendWhatsAppMessage(tmp[23], body);
            }
        }
    }


    /**
     * Adds the word to either list or both, saves each changed list, then rebuilds the sorted
     * merged array and rebinds the given field.
     */
    void updateAutoCompletions(String word, AutoCompleteTextView autoCompleteTextView, boolean isForceAddedGlobal, boolean isForceToAccount) {
        if (isForceAddedGlobal) {
            globalAutoCompletions.add(word);
            saveGlobalAutoCompletions();
        }
        if (isForceToAccount) {
            bookAutoCompletions.add(word);
            saveAutoCompleteItems();
        }
        List<String> tmp = new ArrayList<>();
        tmp.addAll(globalAutoCompletions);
        tmp.addAll(bookAutoCompletions);
        autoCompleteWords = tmp.toArray(new String[0]); // combine both.
        Arrays.sort(autoCompleteWords);
        // Casts to MultiAutoCompleteTextView, so the field passed in must be one.
        setupAutoCompleteView((MultiAutoCompleteTextView) autoCompleteTextView);
    }


    void notifyWhatsAppDebitDeleted(double curBalance) {
        Log.e(TAG, "sendWhatsAppNotificationWhenDeleteTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Debit Transaction")) {
                String body = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " has been deleted on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(curBalance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "");
                sendWhatsAppMessage(tmp[23], body);
            }
        }
    }

    /**
     * Skips blank words and words already known under any of four loose comparisons, then prompts
     * only when the prompt preference is on or the caller forces it, as the add button does.
     */
    void addAutoCompletion(String word, AutoCompleteTextView autoCompleteTextView, boolean writeCompulsorily) {
        // ensure auto completion not exists, otherwise prompt
        if (word.replaceAll(" ", "").equals(""))
            return;
        // Matches exactly, ignoring case, ignoring spaces, or both, the same tests
        // validateAutoCompleteInput uses.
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

        if (isPromptDialogEnabled() || writeCompulsorily) {
            showAddSuggestionDialog(word, autoCompleteTextView);
        }
    }

    /**
     * Wires the add-to-completion button to force the prompt for the current filter text.
     */
    void setupAddButton() {
        Button add = findViewById(R.id.balanceview_button_add_to_actv);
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
        // Offsets 0 to 11 cover "Add this to" and 11 to 27 the newline plus "Auto Completion";
        // both parts use size 9.
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(9)),0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(9)),11, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        add.setText(sb);
    }

    void notifyWhatsAppCreditModified(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Credit Transaction")) {
                String body = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is modified to " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendWhatsAppMessage(tmp[23], body);
            }
        }
    }

    void notifyWhatsAppDebitModified(double amount, double balance, String note) {
        Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
        String[] tmp = bookData.split("<1cs#>", -1);

        if(!tmp[22].equals("Don't WhatsApp")) {
            if(tmp[22].equals("Any Transaction") || tmp[22].equals("Debit Transaction")) {
                String body = "The last transaction of the account '" + bookName + (accountCode.equals("") ? "'" : (" (" + accountCode + ")'")) + " is modified to " + (tmp[1].equals("") ? "" : tmp[1]) + " " + (BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()) + " on " + getShortDateTimeNow() + "." + (tmp[25].equals("Yes")? (" Current Balance: "+ (tmp[1].equals("") ? "" : (tmp[1] + " ")) + (BigDecimal.valueOf(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString())) : "") + " Info: " + (note.equals("")? "Not mentioned." : (note + ((note.endsWith(".") || note.endsWith(" ")) ? "" : ".")));
                sendWhatsAppMessage(tmp[23], body);
            }
        }
    }

    /**
     * Wires the filter field so each change recomputes filterTerms and rebuilds the list, and sets
     * a styled hint.
     */
    void setupFilterField() {
        autoCompleteView = findViewById(R.id.balanceview_actv_filter);
        autoCompleteView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Blank text clears filterTerms but keeps filterText, which changes only for
                // non-blank text.
                if(s.toString().replaceAll(" ","").equals("")){
                    filterTerms = new String[0];
                } else {
                    filterText =  	s.toString();
                    // Split on single spaces, so "may  2021" gives an empty term that matches any
                    // word by prefix.
                    filterTerms = filterText.split(" ");
                }
                // Each keystroke rebuilds the list and the totals.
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
        // Focus goes to the filter field when the screen opens.
        autoCompleteView.requestFocus();



        // coloring filter hint message
        String hint = "Type here to filter. Eg:- date month year time: keywords #number\n'@credits' or '@debits' lists all credits or debits";
        SpannableStringBuilder sb = new SpannableStringBuilder(hint);
        // The first hint line runs from 0 to 64, ending at its newline, and the second from 64 to
        // 116; 42 to 47 is "time:" and 57 to 64 "#number", both shown blue and bold.
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(10)),0, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new AbsoluteSizeSpan(AppUtils.toPixels(8)),64, 116, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new ForegroundColorSpan(Color.BLUE),42, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new ForegroundColorSpan(Color.BLUE),57, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new StyleSpan(Typeface.BOLD),42, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        sb.setSpan(new StyleSpan(Typeface.BOLD),57, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        autoCompleteView.setHint(sb);
    }
    /**
     * Date picker for showDatePicker: the chosen date is written into calendar and the format list
     * reopens with it for targetField.
     */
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
            datePicker.setTitle(MainActivity.buildTwoSizeText("Date", "(Change the date).", true, 18, 12 ));
            // The replacement button forwards to the dialog's own onClick, which keeps the normal
            // date-set callback while labelling the button "Set".
            datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    datePicker.onClick(dialog, whichButton);
                }
            });
            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The caller's calendar is changed in place; a null one was replaced by today in
            // onCreateDialog.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            BalanceViewActivity.showDateTimePicker(targetField, calendar);
        }
    }

    /**
     * Writes the chosen date into an Editable as "day MonthName year", e.g. "3 " +
     * monthFullName(4) + " 2021", the form the dialogs' date helpers parse back.
     */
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
            // Clear empties the target without setting a date.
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
            // The day is not zero-padded, matching the "d MMMM yyyy" form new entries use.
            targetEditable.append(day + " " + MainActivity.monthFullName(month) + " " + year);
        }
    }

    /**
     * Treats each space-separated word as a token, so completions apply to the word at the cursor.
     */
    class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        /**
         * Walks back to the previous space, then forward past spaces: in "paid rent|" the token
         * starts at "rent".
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

        /**
         * Ends at the next space or at the end of the text.
         */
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
         * Adds one space after a chosen completion unless it already ends in a space, keeping any
         * spans.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            // i > 0 also excludes text made only of spaces, which gets one more space added.
            if (i>0 && text.charAt(text.length() - 1) == ' ') {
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
