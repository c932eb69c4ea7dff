package com.gallenex.ledgerbooks;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.textfield.TextInputEditText;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Draft;
import h.b.l0.j;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BalanceViewActivity extends Activity {

	/**
	 * Scroll listener that asks for the next page once the list is scrolled
	 * close enough to its last loaded item.
	 */
	abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Number of items still below the visible window at which the next page is requested.
		 */
		private int     visibleThreshold       = 10;
		private int     currentPage            = 0;
		private int     previousTotalItemCount = 0;
		private boolean loading                = true;

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		public abstract void onLoadMore(int page, int totalItemsCount);

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// A shrinking item count means the list was reset or cut down, so the baseline is
			// lowered; an empty list also re-arms loading so the first items to arrive are counted
			// as a page.
			if (totalItemCount < previousTotalItemCount) {
				previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					loading = true;
				}
			}
			// A grown count while loading means the requested page has arrived: the new size
			// becomes the baseline and the page number advances.
			if (loading && totalItemCount > previousTotalItemCount) {
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}
			// Asks for the next page once fewer than visibleThreshold unseen items remain below
			// the visible window. For example, with 40 items, 8 visible and a threshold of 10,
			// this fires when firstVisibleItem reaches 22. Setting loading afterwards stops repeat
			// requests until the count grows again.
			if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
				onLoadMore(currentPage + 1, totalItemCount);
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**-------------------------------------------------------CLASS VARIABLES [MISCELLANEOUS]---------------------------------------------------------------------*/
	static                String                   TAG                     = "Bva";
	public                String                   sharedCsvFolder         = "LedgerBooks/SharedCSVs";
	public                String                   spreadsheetFolder       = "LedgerBooks/Spreadsheets";
	                      String                   charset                 = "UTF-8";
	                      String                   pendingText             = "";

	/**--------------------------------------------------------STATIC MEMBERS----------------------------------------------------------------------*/
	private static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

	private static final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

	/**
	 * Toast objects for notifications
	 */
	private static Toast toast = null, delayedToast = null;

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
	List<String> logIds;
	/**
	 * @note Rows shown by the list view
	 */
	List<HashMap<String, String>> displayRows;
	TextView toGetTextView, balanceLabel, balanceLabel2, balanceTextView;
	AdView adView;

	String   accountName  = null;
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
	Dialog   dialog       = null;
	boolean  isClearingLogs = false;

	/**------------------------------------------------------USER AND AUTH RELATED---------------------------------------------------------------------*/
	private Account account;

	/**-------------------------------------------------------MONETARY AND THEIR RELATED---------------------------------------------------------------------*/
	double balance;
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

	Calendar selectedDate = null;

	double    amount           = (double) 0;
	double    balance2         = (double) 0;
	String    balanceText      = "0.00";
	/**
	 * flag to track the application's busy state
	 * used to prevent concurrent modifications
	 */
	boolean             busy            = false;
	AutoCompleteTextView autoCompleteView  = null;
	String[]             filterTerms       = new String[0];
	String               filterText        = "";
	/**
	 * true while a text share is being prepared
	 */
	boolean              isSharing         = false;
	Runnable             pendingTask       = null;

	private void initBalanceViews() {
		toGetTextView = (TextView) findViewById(R.id.balanceview_toget_textview);
		balanceLabel = (TextView) findViewById(R.id.balanceview_togive_textview);
		balanceLabel2 = (TextView) findViewById(R.id.balanceview_togive_textview);
		balanceTextView = (TextView) findViewById(R.id.balanceview_balance_textview);

		((TextView) findViewById(R.id.balanceview_tv_calculator))
				.setOnClickListener(v -> showCalculatorDialog(null,
						R.layout.calculator_dialog_transparent));

		toGetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isIdle()) {
					onToGetClicked();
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
		balanceLabel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isIdle()) {
					onToGiveClicked();
				}
			}
		});
	}

	/**
	 * Shares the statement as plain text, building it on a background thread
	 */
	private void shareAsText() {
		// Only one share may be built at a time. The flag is cleared on the worker thread after
		// the chooser launch has been posted to the UI thread.
		if (isSharing) {
			showToast("Please wait and try again....\n\nThe last sharing is not completed");
			return;
		}
		isSharing = true;
		showToast("Please wait...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Building the statement can take a while, so it runs off the UI thread. Only
				// starting the chooser is posted back to the UI thread.
				final String statement = buildStatementText();
				// The static instance is read at this point; if the activity is no longer set, no
				// share is started.
				Activity activity = instance;
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							// When a filter is active, its text is used as the title and subject
							// instead of the ledger title.
							intent.putExtra("android.intent.extra.TITLE",
									filterText.equals("") ? ledgerTitle : filterText);
							intent.putExtra("android.intent.extra.SUBJECT",
									filterText.equals("") ? ledgerTitle : filterText);
							intent.putExtra("android.intent.extra.TEXT", statement);
							// EXTRA_EXCLUDE_COMPONENTS is honoured by the chooser only from API 24
							// onward.
							if (Build.VERSION.SDK_INT >= 24) {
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
		// While a save is in progress, clicks are refused with a message so that entries are not
		// changed at the same time.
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
		// The preferences file and the key are both built from the account name, so each account
		// keeps its own balance.
		SharedPreferences _prefs = getSharedPreferences("BvSp_" + this.accountName, Context
				.MODE_PRIVATE);
		this.balanceText = _prefs.getString(this.accountName, "0.00");

		this.balanceTextView.setText(this.balanceText);
		try {
			// If the stored text does not parse, balance2 keeps its previous value and only a
			// message is shown.
			this.balance2 = Double.parseDouble(this.balanceText);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Error occured when retrieving the last Balance.", Toast
							.LENGTH_LONG)
					.show();
		}
	}


	private void showAboutDialog() {
		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.about_dialog_cardview);
		TextView aboutTextView = (TextView) mDialog.getWindow()
				.findViewById(R.id.about_dialog_about_textview);

		CharSequence
				message = Html.fromHtml(this.getString(R.string.about_cdata));
		aboutTextView.setText(message);
		TextView
				okTextview = (TextView) mDialog.getWindow()
				.findViewById(R.id.about_dialog_ok_textview);
		okTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}


	public static void clearAutoCompletionCache(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The shared "BvSp_" file holds the app-level suggestions; account files use
				// "BvSp_" plus the account name.
				SharedPreferences.Editor _editor = context.getSharedPreferences("BvSp_",
						Context.MODE_PRIVATE).edit();
				_editor.putString("actv_global", "");
				_editor.apply();
				showToast("All 'App Level' Auto Completion entries have been deleted. ");
			}
		});
		thread.start();
	}


	private void showDeleteConfirmation(final int deleteRow) {
		final Dialog colorsDialog = new Dialog(this, R.style.Custom_Dialog);

		colorsDialog.setContentView(R.layout.confirm_transaction_removal_dialog);

		TextView tvDelete = (TextView) colorsDialog
				.getWindow().findViewById(R.id.confirm_removal_delete_textview);

		TextView
				tvMessage = (TextView) colorsDialog.getWindow().findViewById
				(R.id.confirm_transaction_removal_tv_message);

		TextView
				tvCancel = (TextView) colorsDialog.getWindow()
				.findViewById(R.id.confirm_removal_cancel_textview);


		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				colorsDialog.dismiss();
			}
		});

		tvDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (logEntries.size() != 0) {
					// Entries are fields joined by "<0si#>": field 0 is the date and time, 1 the
					// description, 2 the debit amount, 3 the credit amount and 4 the running
					// balance. An empty field 2 marks the entry as a credit. The type must be read
					// before the entry is removed.
					String type = logEntries.get(0).split("<0si#>")[2].equals("") ? "credit" :
							"debit";
					// Only the newest entry, at index 0, is removed. displayRows, logIds and
					// logEntries are all trimmed at the same index so they stay in step.
					displayRows.remove(0);
					rowAdapter.notifyDataSetChanged();
					logIds.remove(0);
					logEntries.remove(0);
					// The balance after the deletion is the running balance stored in the next
					// newest entry, rounded to 2 places with HALF_UP. For example, "12.345"
					// becomes 12.35. An empty field counts as 0.00, and a ledger left with no
					// entries resets to 0.00.
					if (logEntries.size() != 0) {
						String balanceStr = logEntries.get(0).split("<0si#>")[4];
						balanceText = balanceStr;
						balance2 = new BigDecimal(balanceText.equals("") ? "0.00" :
								balanceText).setScale(2, RoundingMode.HALF_UP).doubleValue();
					} else {
						balanceText = "0.00";
						balance2 = 0d;
					}
					// Totals are recalculated with the new balance, using the type of the removed
					// entry.
					if (type.equals("credit")) {
						updateIncomeTotals(balance2);
					} else {
						updateExpenseTotals(balance2);
					}
					balanceTextView.setText(balanceText);
					updateBalanceColor();
					// The balance preferences are written before the log list is saved and the
					// totals are refreshed.
					saveBalanceToPrefs();
					saveLogsInBackground();
					refreshTotals();
				}

				colorsDialog.dismiss();
			}
		});
		// Deletion is enabled only for row 0, the newest entry. Removing an older entry would
		// leave the running balances stored in the newer entries wrong.
		tvDelete.setEnabled((deleteRow == 0));
		colorsDialog.show();
	}

	private void showClearBalanceDialog() {
		// The clear-balance dialog is created once and shown again on later calls.
		if (dialog != null) {
			dialog.show();
			return;
		}
		dialog = new Dialog(this, R.style.Custom_Dialog);
		dialog.setContentView(R.layout.clearbalance_dialog);

		TextView
				clearBalanceTextView = (TextView) dialog.getWindow()
				.findViewById(
						R.id.clearbalance_clearbalance_textview);

		EditText clearDescEditText = (EditText) dialog.getWindow()
				.findViewById(
						R.id.clear_balance_description_edittext);

		TextView
				cancelTextView = (TextView) dialog.getWindow()
				.findViewById(
						R.id.clearbalance_cancel_textview);


		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		clearBalanceTextView.setOnClickListener(new ZeroBalanceClickListener(this,
				clearDescEditText));

		dialog.show();
	}


	private void showClearLogsDialog() {
		// This check runs before the dialog opens; the same check is repeated on confirm because
		// the dialog may have been open while an earlier clear was still running.
		if (isClearingLogs) {
			showToast("Please wait and try again...\nThe last Clear-Log is being executed...\n\nOIDD " +
							"Prevention");
			return;
		}


		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.clear_logs_dialog);


		TextView cancel = (TextView) mDialog.getWindow().findViewById(R.id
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
				// Spaces are removed and case is ignored, so "De lete" or "DELETE" both count; any
				// text containing the word is accepted.
				String toMatch = delText.getText().toString().replaceAll(" ", "").toLowerCase();
				if (!toMatch.contains("delete")) {
					showToast("Sorry! You must type the word 'delete' in the above box to " +
							"continue with " +
							"deletion.");
					return;
				}

				if (isClearingLogs) {
					showToast("Please wait and try again...\nThe last Clear-Log is being executed...");
					return;
				}
				isClearingLogs = true;

				// Both lists are cleared together so that logIds stays in step with logEntries.
				logEntries.clear();
				logIds.clear();
				saveLogsAsync();
				refreshList();
				mDialog.dismiss();
				showInterstitial2();
			}
		});

		mDialog.show();
	}

	/**
	 * The fragment is shown through the static instance, which must be set before this is called.
	 */
	static void showDatePicker(EditText clickedEditText, Calendar selectedDate) {
		EditTextDatePickerFragment
				myDatePickerFragment = new EditTextDatePickerFragment();
		myDatePickerFragment.targetField = (EditText) clickedEditText;
		myDatePickerFragment.calendar = selectedDate;
		myDatePickerFragment.show(instance.getFragmentManager(), "datePicker");
	}

	private void showClearSuggestionsDialog() {
		final Dialog mLocationSettingsDialog = new Dialog(this, R.style.Custom_Dialog);
		mLocationSettingsDialog.setContentView(R.layout.clear_suggestions_dialog);

		TextView
				cancelTextView = (TextView) mLocationSettingsDialog.getWindow()
				.findViewById(R.id
						.clear_suggestions_dialog_tv_cancel);
		TextView
				clearTextView = (TextView) mLocationSettingsDialog.getWindow()
				.findViewById
						(R.id
								.clear_suggestions_dialog_tv_clear);

		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLocationSettingsDialog.dismiss();
			}
		});

		clearTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAutoCompletions();
				mLocationSettingsDialog.dismiss();
			}
		});

		mLocationSettingsDialog.show();
	}

	/**
	 * Builds a raw Gmail message from the content and stores it as a draft for userId, which is
	 * typically "me". The call blocks on the network, so it must not run on the UI thread.
	 */
	public static Draft createDraft(Gmail com_gallenex_ledgerbooks_app_gmail,
																	String userId,
																	j jmailContent)
			throws IOException {
		// Create the message
		com.google.api.services.gmail.model.Message message = toRawMessage(jmailContent);

		Draft draft = new Draft();
		draft.setMessage(message);

		// Compose the message
		draft = com_gallenex_ledgerbooks_app_gmail.users()
				.drafts()
				.create(userId, draft)
				.execute();
		// Print the draft
		System.out.println("Draft id: " + draft.getId());
		System.out.println(draft.toPrettyString());
		return draft;
	}

	private void showEditTransactionDialog(final int row, int position) {
		final Dialog mDialog = new Dialog(this, R.style.Custom_Dialog);
		mDialog.setContentView(R.layout.edit_transaction_dialog);

		TextView cancel = (TextView) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_cancel);
		TextView save = (TextView) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_save);
		final EditText amountField = (EditText) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_et_amount);
		final MultiAutoCompleteTextView descriptionField = (MultiAutoCompleteTextView)
				mDialog.getWindow().findViewById(R.id.edit_transaction_dialog_actv_description);
		final AutoCompleteTextView description = descriptionField;
		final TextInputEditText dateEditText = (TextInputEditText) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tiet_modified_date);
		final TextInputEditText timeEditText = (TextInputEditText) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tiet_modified_time);
		TextView
				showCalculor = (TextView) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_calculator);
		TextView
				dialogCalendarTextView = (TextView) mDialog.getWindow().findViewById(R.id
				.edit_transaction_dialog_tv_calendar_today);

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
		// A limit of -1 keeps trailing empty fields, so the indexes below stay valid when the last
		// fields are blank.
		final String[] items = entry.split("<0si#>", -1);
		final String desc = items[1];
		// The amount is taken from the credit field when the debit field is empty; the type is
		// decided by the same test.
		final String amount = items[2].equals("") ? items[3] : items[2];
		final String type = items[2].equals("") ? "credit" : "debit";
		final String dateTime = items[0];
		amountField.setText(amount);
		description.setText(desc);
		// Splits the stored date and time into the separate date and time fields.
		splitDateTimeIntoFields(dateEditText, timeEditText, dateTime);

		// only the latest transaction may change its amount
		if (row == 0) {
			amountField.setEnabled(true);
			showCalculor.setEnabled(true);
		} else {
			amountField.setEnabled(false);
			showCalculor.setEnabled(false);
		}

		class DateFieldPicker {
			void showPicker() {
				((InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
						(dateEditText.getWindowToken(), 0);
				if (dateEditText.getText().toString().equals("")) {
					showDialog(dateEditText.getText(), null);
				} else {
					// The date text is expected as "day monthName year" separated by spaces. The
					// month name is turned into a Calendar month index, so other formats throw
					// here.
					String[] split = dateEditText.getText().toString().split(" ");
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

		final DateFieldPicker om = new DateFieldPicker();
		dateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				om.showPicker();
			}
		});
		dateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					om.showPicker();
				}
			}
		});

		class TimeFieldPicker {
			void showPicker() {
				((InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(timeEditText.getWindowToken(), 0);
				showTimePickerDialog(timeEditText);
			}
		}

		final TimeFieldPicker amt = new TimeFieldPicker();

		timeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amt.showPicker();
			}
		});
		timeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					amt.showPicker();
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (amountField.getText().toString().equals("")) {
					showToast("Error! - Amount column should not be empty!");
					return;
				}

				InputMethodManager imm =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(amountField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
				}

				addAutoCompletion
						(description.getText().toString(), description, false);

				// Only row 0 may change its amount, because changing it alters the current
				// balance. Older rows update only the description, date and time.
				if (row == 0) {
					updateEntryAmounts(row, position, type, amount,
							amountField, description, dateEditText, timeEditText);
				} else {
					updateEntry(row, position, description, dateEditText, timeEditText);
				}

				// The balance label is refreshed and the dialog closed 100 ms later, on the UI
				// thread, after the entry update has been applied.
				DriveTaskRunner.postDelayedCallback(100, new DriveTaskRunner.TaskCallback() {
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
}
