package com.gallenex.ledgerbooks;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BalanceViewActivity extends Activity
{
	static String TAG = "Bva";
	public static BalanceViewActivity instance = null;

	String accountName = null;
	String accountName2 = null;
	String accountCode = null;
	String bookData = "";
	double amount = 0;
	String balanceText = "0.00";

	boolean isFromAccountDetailActivity = false;

	String[] filterTerms = new String[0];

	// Log row fields: date, description, debits, credits, balance, serial
	final void addLogEntry(String desc, String date, String time)
	{
		if(desc.length() == 0) {desc = "Not mentioned";}
		// The serial is size()+1, taken before the insert. The first entry gets "#1", the next
		// "#2", and so on, even though each new entry is placed at index 0.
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
		// logEntries and logIds are kept parallel. Both insert at index 0, so position i in one
		// matches position i in the other.
		logEntries.add(0, logEntry);
		String logId = AppUtils.generateUniqueId(); 
		logIds.add(0, logId);

		insertLatestLogRow();
	}

	/**
	 * A null calendar formats the current time.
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
	 * Same as addLogEntry, but the amount goes in the debits field (index 2), so credits is left
	 * empty.
	 */
	final void addTransactionEntry(String desc, String date, String time)
	{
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

		// This must stay index-aligned with logIds, as in addLogEntry.
		logEntries.add(0, logEntry);
		String logId = AppUtils.generateUniqueId(); 
		logIds.add(0, logId);

		BalanceViewActivity.this.insertLatestLogRow();
	}

	ListView listView;

	private void setupAdBanner()
	{
		// Licensed users get no banner, and no interstitial is loaded.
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

		// The adaptive banner takes its width in dp. For example, 1080 px at density 2.75 gives
		// 392 dp.
		int adWidth = (int) (adWidthPixels / density);

		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		adView.setAdSize(adSize);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		loadInterstitialAd();
	}

	List<String> logEntries;
	List<String> logIds;

	List<HashMap<String, String>> aList;
	/**
	 * One list reused by every loadNextPage call. Each call clears it, so callers must copy the
	 * rows before calling again.
	 */
	private List<HashMap<String, String>> cachedRows = null;

	/**
	 * Builds the next page of up to "page" rows from logEntries, starting at aList.size(). When
	 * any filter term is set, it returns an empty list and loads nothing.
	 */
	final List<HashMap<String, String>> loadNextPage(int page)
	{
		if(cachedRows == null) {cachedRows = new ArrayList<>();}
		else {
			cachedRows.clear();
		}

		if(filterTerms.length != 0) {return cachedRows;}
		// Clamps the page to the entries left. For example, with 25 rows loaded, 30 entries and
		// page 10, the page becomes 5, so get(i) stays in range.
		if(aList.size() + page > logEntries.size()) {page = logEntries.size() - aList.size();}
		for(int i = aList.size(); i < aList.size() + page; i++) {

			String logRow = logEntries.get(i);
			// A limit of -1 keeps trailing empty fields, so a row always yields six fields even
			// when credits or balance is empty.
			String[] rowData = logRow.split("<0si#>", -1);

			// matchesFilter always passes here, because filtered loading already returned above.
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

	AbstractScrollListener scrollListener = null;

	private void setupListView()
	{
		listView = findViewById(R.id.balanceview_logs_listview);

		scrollListener = new LoadMoreScrollListener(this, 10);

		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int dataIndex, long id) {

				// Drops taps that come within 1000 ms of the previous one, so a double tap does
				// not open two action dialogs.
				if(!AppUtils.isIntervalElapsed(1000)) {return;}

				SimpleAdapter ad = (SimpleAdapter) listView.getAdapter();
				// dataIndex is a position in the adapter, not in logEntries. The log id maps it
				// back to the entry's real index.
				HashMap<String, String> rowAsMap = (HashMap<String, String>)ad.getItem(dataIndex);

				String logId = rowAsMap.get("log_id");

				// indexOf returns -1 when the id is not present in logIds.
				int logEntryIndex = logIds.indexOf(logId);

				showTransactionActions(logEntryIndex, dataIndex);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int dataIndex, long id) {

				// Returns true even when the tap is ignored, so the long press is still consumed
				// and no click follows.
				if(!AppUtils.isIntervalElapsed(1000)) {return true;}

				SimpleAdapter ad = (SimpleAdapter) listView.getAdapter();
				HashMap<String, String> rowAsMap = (HashMap<String, String>)ad.getItem(dataIndex);

				String logId = rowAsMap.get("log_id");
				int logEntryIndex = logIds.indexOf(logId);

				showTransactionActions(logEntryIndex, dataIndex);

				return true;
			}
		});
	}
	boolean matchesFilter(String[] fieldOfLog)
	{
		if(filterTerms.length == 0) {return true;} // any log entry matches if there is no search term.
		// Rebuilds the terms from the array's toString form, lowercased and with spaces removed.
		// For example, ["Rent", "@Debits"] becomes "rent" and "@debits", so the keyword check
		// ignores case.
		List<String> patList = Arrays.asList(	Arrays
												.toString(filterTerms)
												.substring(1)
												.replace("]", "")
												.toLowerCase()
												.replaceAll(" ", "")
												.split(",")
											);
		if(patList.contains("@debits")) {
			return !fieldOfLog[2].equals("");
		}
		if(patList.contains("@credits")) {
			return !fieldOfLog[3].equals("");
		}

		// join date, description and serial with a blank space.
		String text = fieldOfLog[0]+" "+fieldOfLog[1]+ " " +fieldOfLog[5];
		String[] words = text.split(" ");

		boolean found = true;

		// every search term has to match the start of some word
		for(String term : filterTerms) {
			found = false;

			WORDS:
			for(String word : words) {
				// An all-digit word must equal the term exactly. For example, term "12" matches
				// "12" but not "120" or "2012".
				if(AppUtils.isDigits(word)) {
					found = word.equals(term);
				} else if(AppUtils.isTimeOfDay(word)) {
                    // A time word such as "09:30:00" matches only terms containing a colon, by
                    // prefix. This keeps plain numbers from matching times.
                    found = term.contains(":") ? word.startsWith(term) : false;
				} else {
					// Other words match by case-insensitive prefix. For example, "gro" matches
					// "Groceries".
					found = word.toLowerCase().startsWith(term.toLowerCase());
				}

				if(found) {
					break WORDS;
				}
			}

			// One term with no matching word rejects the whole row.
			if(!found) {return found;} // false
		}// for

		return true;
	}

	/**
	 * Writes a small probe CSV to the external cache off the UI thread. It then shows the "view in
	 * other app" control only if some app resolves ACTION_VIEW for a CSV content URI.
	 */
	void enableViewInOtherApp()
	{
		Log.e("LBooks", "initViewInOtherAppButtonIfPossible().." );
		new Thread( new Runnable() {

			public void run() {
				File path = getExternalCacheDir();
				final File file;

				try {
					file = new File(path, "appExistenceCheck".toString()+".csv");
					file.setWritable(true);
					
					Log.e("Path:", ""+file.getAbsolutePath());

					FileOutputStream fos = new FileOutputStream(file, false);
					fos.write(

							"getStatementAsCsvForViewAsSpreadsheet()"

                                    .getBytes(Charset.forName(charset)));
					fos.flush();
					fos.close();

					// The URI lookup and view change run on the UI thread. They are skipped when
					// instance is null.
					if(instance != null) {

						instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String extension = "csv";
					            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					            		extension);

								// The FileProvider authority is the package name, so the provider
								// must be declared with that authority and must cover the external
								// cache directory.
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

	String charset = "UTF-8";

	/**
	 * bookData is split on "<1cs#>" with a limit of -1 so that empty fields keep their positions.
	 * Field 22 selects when to send. Field 23 is passed to sendWhatsAppMessage2. Field 25 equal to
	 * "Yes" adds the balance. Field 1 precedes the amount, or "an amount of" is used when field 1
	 * is empty.
	 */
	void sendCreditNotification(double creditedAmount, double balance, String info)
	{
		Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
		String fields[] = bookData.split("<1cs#>", -1);
		if(fields[22].equals("Don't WhatsApp")) {return;}

		String message = "";
		if(fields[22].equals("Any Transaction") || fields[22].equals("Credit Transaction")) {
			message = "The account '" + accountName2 + ((accountCode.equals("")) ?
					"'" : " ("+accountCode+")'") +
					" is credited with " +
					(fields[1].equals("") ?"an amount of " : fields[1])+" "+
					new BigDecimal(creditedAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
					" on " + getShortDateTimeNow()+
					"."
					;
			if(isYes(fields[25])) {
				message += " Current Balance: "+(fields[1].equals("") ?"" : fields[1]+" ")+
						new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString() ;
			}
			// A period is added after the info unless it already ends with "." or a space. Empty
			// info becomes "Not mentioned."
			message += " Info: "
					+ (info.equals("") ?
					"Not mentioned."
					: info + (!info.endsWith(".") && !info.endsWith(" ") ?
					"." : ""))
					;

			sendWhatsAppMessage2(fields[23], message);
		}
	}

	boolean isYes(String s) {

		if(s.equals("Yes")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of sendCreditNotification for debits. Here field 22 also accepts "Debit Transaction".
	 */
	void sendDebitNotification(double debitedAmount, double balance, String info)
	{
		Log.e(TAG, "sendSmsNotificationWhenTransactionCredit()");
		String fields[] = bookData.split("<1cs#>", -1);
		if(fields[22].equals("Don't WhatsApp")) {return;}

		String message = "";

		if(fields[22].equals("Any Transaction") || fields[22].equals("Debit Transaction")) {
			message = "The account '" + accountName2 + ((accountCode.equals("")) ?
					"'" : " ("+accountCode+")'") +
					" is debited with " +
					(fields[1].equals("") ?"an amount of " : fields[1])+" "+
					new BigDecimal(debitedAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
					" on " + getShortDateTimeNow()+
					"."
					;
			if(isYes(fields[25])) {
				message += " Current Balance: "+(fields[1].equals("") ?"" : fields[1]+" ")+
						new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString() ;
			}

			message += " Info: "
							+ (info.equals("") ?
							"Not mentioned."
							: info + (!info.endsWith(".") && !info.endsWith(" ") ?
							"." : ""))
							;

			sendWhatsAppMessage2(fields[23], message);
		}

	}

	/**
	 * Totals debits and credits over the rows loaded into aList only. The results are plain
	 * BigDecimal strings.
	 */
	String[] sumLoadedAmounts()
	{
		BigDecimal totalDebits = new BigDecimal(0);
		BigDecimal totalCredits = new BigDecimal(0);
		for(int i = 0; i < aList.size(); i++) {
			HashMap<String, String> eachLog= aList.get(i);
			String debits = eachLog.get("debits");
			String credits = eachLog.get("credits");

			// The "0" prefix turns an empty field into "0", and "12.50" into "012.50", which
			// parses to the same value.
			BigDecimal debit = new BigDecimal("0"+debits);
			BigDecimal credit = new BigDecimal("0"+credits);
			totalDebits = totalDebits.add(debit);
			totalCredits = totalCredits.add(credit);
		}
		
		return new String[] {totalDebits.toString(), totalCredits.toString()}; 
	}

	/**
	 * Returns true only when all three permissions are granted.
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
	 * Totals over every entry in logEntries, loaded or not. Each entry needs at least four fields.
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
	 * Field 11, 12 or 13 counts as present only if it still has characters after its spaces are
	 * removed.
	 */
	boolean hasRecipientDetails()
	{
		String fields[] = bookData.split("<1cs#>", -1);
		String personName = fields[11].replaceAll(" ", "");

		String mobile = fields[12].replaceAll(" ", "");
		String email = fields[13].replaceAll(" ", "");

		if(!personName.equals("") || !mobile.equals("")
				|| !email.equals("")) {
			return true;
		}

		return false;
	}

	void showSaveAsDialog()
	{
		// When permission has to be requested, this returns now and reopens the dialog from the
		// callback.
		if(requestStoragePermission(new Runnable() {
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
				showInterstitial2();
				dialog.dismiss();
			}
		});

		String filename = accountName2+"-"+accountCode;
		
		filenameEdit.setText(filename);

		TextView saveAs = dialog.getWindow().findViewById(R.id.saveas_saveas_textview);

		saveAs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fileName = filenameEdit.getText().toString();
				if (fileName.equals("")) {
					// An empty name falls back to a timestamp, with colons swapped for dots so it
					// is usable as a file name.
					fileName = getTimestampForFile().replaceAll(":", ".");
				}
				if (isExternalStorageMounted()) {
					File path = BalanceViewActivity.this.getCsvDirectory();

					File file = new File(path, fileName + ".csv");
					if (cbOverwrite.isChecked() && file.exists()) {
						BalanceViewActivity.showToast
								("File name already exits..! Please enter different name.");
						return;
					}

					// The write is delayed 100 ms and then runs on its own thread, so the dialog
					// can dismiss before the file I/O starts.
					AppUtils.postDelayedCallback(100, new AppUtils.Callback() {
                        @Override
                        public void execute() {
                            new Thread(new Runnable() {

                                public void run() {
                                    final File file;

                                    try {
                                        // Appends ".csv" unless the name already ends with it. A
                                        // name of four characters or fewer always gets it, so
                                        // ".csv" becomes ".csv.csv".
                                        if (BalanceViewActivity.this.fileName.length() > 4) {
                                            if (BalanceViewActivity.this.fileName.lastIndexOf(".csv") != BalanceViewActivity.this.fileName.length() - 4) {
                                                BalanceViewActivity.this.fileName += ".csv";
                                            }
                                        } else {
                                            BalanceViewActivity.this.fileName += ".csv";
                                        }
                                        file = new File(BalanceViewActivity.this.getCsvDirectory(), fileName.toString());
                                        file.setWritable(true);
                                        file.setLastModified(System.currentTimeMillis());

                                        Log.e("Path:", "" + file.getAbsolutePath());

                                        FileOutputStream fos = new FileOutputStream(file, false);
                                        // buildFilteredCsv runs on this worker thread.
                                        fos.write(BalanceViewActivity.this.buildFilteredCsv().getBytes(Charset.forName(charset)));
                                        fos.flush();
                                        fos.close();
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

                                                    // EXTRA_EXCLUDE_COMPONENTS is honoured only from API
                                                    // 24. It keeps this app's own MainActivity out of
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
							InputMethodManager manager = (InputMethodManager) getSystemService(BalanceViewActivity.this.INPUT_METHOD_SERVICE);
							manager.showSoftInput(filenameEdit, InputMethodManager.SHOW_FORCED);
						}
					});
				}
			}
		});
	}

	/**
	 * Same as sumAllAmounts, but over the given list.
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
	 * Returns true only for MEDIA_MOUNTED. A read-only mount counts as unavailable.
	 */
	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
}
