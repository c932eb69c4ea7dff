package com.gallenex.ledgerbooks;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class BalanceViewActivity extends Activity
{
    static String TAG = "Bva";


    @Override
    protected void onStart()
    {
        super.onStart();
    }


    // Widgets.
    AdView adView;
    private InterstitialAd interstitialAd;
    private Account account;

    List<String> logEntries;
    List<String> logIds;
    public static BalanceViewActivity instance = null;

    String accountName = null;
    String accountName2 = null;
    String accountCode = null;
    String bookData = "";

    List<HashMap<String, String>> displayRows;
    AutoCompleteTextView autoCompleteView = null;
    SimpleAdapter rowAdapter;

    // Runs once the requested permission has been granted.
    Runnable pendingAction = null;

    public String sharedCsvFolder = "LedgerBooks/SharedCSVs";
    public String spreadsheetFolder = "LedgerBooks/Spreadsheets";
    String charset = "UTF-8";
    String[] filterTerms = new String[]{};
    String filterText = "";
    private static Toast toast = null;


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

        // A failed mkdirs is only logged. The folder is still returned, and later writes into it
        // may fail.
        if( !destinationFolder.exists() )
        {
            if( !destinationFolder.mkdirs() )
            {
                Log.e( "BView: ", "Directory not created" );
            }
        }

        // Side effect: the chosen folder is recorded in BackupFolderHolder.cacheFile. The
        // spreadsheet folder method also writes it, so the last call wins.
        BackupFolderHolder.cacheFile = destinationFolder;

        return destinationFolder;
    }

    void sendEmailNotificationWhenTransactionDebit( double amount, double newBalance, String description )
    {
        Log.e( TAG, "sendEmailNotificationWhenTransactionDedit()" );

        // Splitting with -1 keeps trailing empty fields, so the fixed indices below stay valid
        // even when the last settings are blank.
        String[] parts = bookData.split( "<1cs#>", -1 );

        // Field 6 holds the email mode; only "Any Transaction" and "Debit Transaction" let a debit
        // email through.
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
        emailTemplate += "The account '" + accountName2 + ( accountCode.equals( "" ) ? "" : ( " (" + accountCode + ")" ) ) + "' is debited with ";
        emailTemplate += ( parts[1].equals( "" ) ? "an amount of " : parts[1] ) + " ";
        // Amounts are rounded half up to two places, so 10.5 is written as "10.50".
        emailTemplate += new BigDecimal( amount ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        emailTemplate += " on " + getShortDateTimeNow() + ".";
        // Field 8 set to "Yes" adds the balance; field 1 is put before amounts as a currency
        // prefix and is left out when blank. A description without a closing "." or space gets
        // one, so "Rent" becomes "Rent.".
        emailTemplate += ( parts[8].equals( "Yes" ) == true ? " Current Balance: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + new BigDecimal( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        createAndSendEmailAsync( emailTemplate );
    }

    // Shows the newest log entry at the top of the list when it matches the filter.
    public void insertLatestLogRow()
    {
        // Get Latest.
        String[] entryParts = logEntries.get( 0 ).split( "<0si#>", -1 );

        // Index 0 of logEntries and logIds is the newest entry, so the row is put at the top of
        // the list. If it does not match the active filter, the list and totals are left
        // unchanged.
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

            // Notify the adapter only after the row is in place, then recompute the totals from
            // the updated rows.
            displayRows.add( 0, item );
            rowAdapter.notifyDataSetChanged();

            refreshTotals();
        }
    }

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

        // Overwrites the same holder that getCsvDirectory sets.
        BackupFolderHolder.cacheFile = destinationFolder;

        return destinationFolder;
    }

    void sendGmail( String[] pendingData )
    {
        if( account == null )
        {
            Log.w( TAG, "Error...! sendGmail: mAccount == null" );
            return;
        }

        sendGmailMessage( pendingData );
    }


    String getCurrencyCode()
    {
        // Field 11 holds the currency list. Spaces are removed and only the first entry is kept,
        // so " USD, EUR" gives "USD". A value without a comma is returned whole.
        String currency = bookData.split( "<1cs#>", -1 )[11].replaceAll( " ", "" );
        if( currency.split( "," ).length > 1 )
        {
            currency = currency.substring( 0, currency.indexOf( "," ) );
        }
        return currency;
    }


    void sendGmailIfSignedIn( String[] pendingData )
    {
        if( checkGmailReady() == true )
        {
            if( account == null )
            {
                // GMAIL sign in done
                GoogleSignInAccount gsw = GoogleSignIn.getLastSignedInAccount( BalanceViewActivity.this );

                // The account is filled in lazily from the last Google sign-in and reused on later
                // sends.
                this.account = gsw.getAccount();
            }

            sendGmail( pendingData );
        }
        else
        {
            showToast( "Could not send GMail. Not Signed In - Ledger Books" );
        }
    }

    public void sendSms3( String mobileNo, String body )
    {
        Log.e( TAG, "sendSms(" + mobileNo + ", " + body );

        // Without SMS permission the message goes through sendSms2 instead of being sent directly.
        if( hasSmsPermission() == false )
        {
            sendSms2( mobileNo, body );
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


    String getNotificationAddress()
    {
        // Field 17 is the address that the SMS notifications below are sent to.
        String[] parts = bookData.split( "<1cs#>", -1 );
        return parts[17];
    }


    void sendSmsNotificationWhenDeleteCredit( double newBalance )
    {
        Log.e( TAG, "sendSmsNotificationWhenDeleteTransactionCredit()" );

        String[] parts = bookData.split( "<1cs#>", -1 );

        // Field 16 holds the SMS mode, checked the same way as the email mode. Only "Any
        // Transaction" and "Credit Transaction" let a credit notice through.
        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Credit Transaction" ) == false )
        {
            // Not notified for credit transactions.
            return;
        }

        String emailTemplate = "";
        emailTemplate += "The last txn of a/c '" + accountName2 + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " has been deleted ";
        emailTemplate += "on " + getLongDateTimeNow() + ".";
        // Field 19 set to "Yes" adds the current balance to the message.
        emailTemplate += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + new BigDecimal( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" );

        sendSmsInBackground( parts[17], emailTemplate );
    }

    void initDensity()
    {
        // Get Density.
        if( DriveTaskRunner.scaleFactor == 1f )
        {
            Resources r = getResources();
            DriveTaskRunner.scaleFactor = r.getDisplayMetrics().density;
        }
    }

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

        // Same SMS mode check as for credits, but here "Debit Transaction" is the mode that lets
        // the notice through.
        if( parts[16].equals( "Don't SMS" ) == true )
        {
            return; // Don't SMS.
        }
        else if( parts[16].equals( "Any Transaction" ) == false && parts[16].equals( "Debit Transaction" ) == false )
        {
            // Not notified for debit transactions.
            return;
        }

        String emailTemplate = "";
        emailTemplate += "The last txn of a/c '" + accountName2 + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " has been deleted ";
        emailTemplate += "on " + getLongDateTimeNow() + ".";
        emailTemplate += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + new BigDecimal( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" );

        sendSmsInBackground( parts[17], emailTemplate );
    }


    void viewAsSpreadsheet2()
    {
        Log.e( "LBooks", "viewAsSpreadsheet().." );

        // The method returns true when a permission dialog was shown. The lambda re-runs this
        // method from onRequestPermissionsResult once access is granted.
        if( requestStoragePermission( () ->
        {
            viewAsSpreadsheet2();
        } ) == true )
        {
            Log.e( "LBooks", "viewAsSpreadsheet() - No permission. Showing permission dialog.." );
            return;
        }

        // Write as a Spreadsheet
        showToast( "Please wait.." );

        if( isExternalStorageMounted() == true )
        {
            // File writing runs off the UI thread. Opening the viewer is posted back through
            // instance.runOnUiThread.
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Write to a .csv file.
                        String baseName = accountName2 + ( accountCode.equals( "" ) ? ( accountCode ) : ( "(" + accountCode + ")" ) );
                        baseName = baseName.replaceAll( " ", "" );

                        if( baseName.equals( "" ) == true )
                        {
                            // A name made only of spaces would leave an empty base name, so a date
                            // stamp is used instead.
                            baseName = getDateStamp();
                        }

                        File spreadsheetFile = new File( getSpreadsheetDirectory(), baseName + ".csv" );

                        int matchIndex = 1;

                        String suffix = baseName + ".csv";

                        // Find a file name that is not taken yet.
                        while( spreadsheetFile.exists() == true )
                        {
                            suffix = baseName + "_" + matchIndex + ".csv";
                            spreadsheetFile = new File( getSpreadsheetDirectory(), suffix );
                            matchIndex++;
                        }

                        spreadsheetFile.setWritable( true );
                        spreadsheetFile.setLastModified( System.currentTimeMillis() );

                        Log.e( "Path:", spreadsheetFile.getAbsolutePath() + "" );

                        FileOutputStream writePictureStream = new FileOutputStream( spreadsheetFile, false );
                        byte[] lbBytes = buildCsv().getBytes( Charset.forName( charset ) );

                        writePictureStream.write( lbBytes );
                        writePictureStream.flush();
                        writePictureStream.close();

                        showToast( "Please wait.. Opening " + spreadsheetFile.getAbsolutePath() );

                        if( instance != null )
                        {
                            final File savedFile = spreadsheetFile;

                            instance.runOnUiThread( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String pictureMimeTypeLocal = MimeTypeMap.getSingleton().getMimeTypeFromExtension( "csv" );

                                    // The package name is used as the FileProvider authority. It
                                    // must match the provider declared for the app, or
                                    // getUriForFile throws.
                                    Uri lbUri = FileProvider.getUriForFile( BalanceViewActivity.this, BalanceViewActivity.this.getPackageName(), savedFile );

                                    Intent i = new Intent( Intent.ACTION_VIEW ).setDataAndType( lbUri, pictureMimeTypeLocal ).addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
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

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.balance_view_lb );

        // Set before anything else in onCreate, because background work posts to the UI through
        // this static reference.
        instance = this;

        initDensity();
        readLaunchDetails();
        setupViews();

        loadBalance();
        updateBalanceColor();

        setupListView();

        loadEntries();

        loadAutoCompletions();

        setupFilterField();

        setupAddButton();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            if( getActionBar() != null )
            {
                Drawable background = getResources().getDrawable( R.drawable.bg_blue );
                getActionBar().setBackgroundDrawable( background );

                getActionBar().setTitle( accountName2 );

                getActionBar().setSubtitle( accountCode );
            }
        }
        else
        {
            setTitle( accountName2 );
        }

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


    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                // The first Back press only clears the filter text. The next press leaves the
                // screen.
                if( autoCompleteView.getText().toString().equals( "" ) == false )
                {
                    autoCompleteView.getText().clear();

                    return true;
                }

                // Return to Main Activity
                String startedBy = getIntent().getStringExtra( MainActivity.startedByExtraKey );

                // The interstitial is shown only when this screen was started from MainActivity.
                if( startedBy != null )
                {
                    if( startedBy.equals( MainActivity.class.getName() ) == true )
                    {
                        showInterstitial2();
                    }
                }

                finish();

                return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // Keeps getIntent() current, so the startedBy check on Back reads the latest launch
        // intent.
        setIntent( intent );
    }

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
                // When no dialog is needed, the export runs at once. Otherwise it runs as the
                // pending action after the permission is granted.
                if( requestStoragePermission( () ->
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

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        switch( requestCode )
        {
            // 3420 must match the request code used when storage permission is asked for. Other
            // codes are ignored.
            case 3420:
                // If request is cancelled, the result arrays are empty.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    // The action runs only when access is granted and is cleared afterwards, so it
                    // cannot run twice. A denial leaves it in place.
                    Runnable action = pendingAction;

                    if( action != null )
                    {
                        action.run();
                        pendingAction = null;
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
            // Licensed users get the banner hidden instead of resumed.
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

    CharSequence concatWithSizes( CharSequence t1, CharSequence t2, boolean ifNewLine, int s1, int s2 )
    {

        // The separator is a newline or a space. It falls inside the second span, so it takes size
        // s2.
        CharSequence t3 = new SpannableStringBuilder( t1 ).append( ( ifNewLine ? "\n" : " " ) ).append( t2 );

        SpannableStringBuilder ssb;

        ssb = new SpannableStringBuilder( t3 );
        ssb.setSpan( new AbsoluteSizeSpan( DriveTaskRunner.toPixels( s1 ) ), 0, t1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        ssb.setSpan( new AbsoluteSizeSpan( DriveTaskRunner.toPixels( s2 ) ), t1.length(), t3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        return ssb;
    }

    void sendSmsNotificationWhenEditCredit( double oldBalance, double newBalance, String description )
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

        String emailTemplate = "The last txn of a/c '" + accountName2 + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " is modified to ";

        // The amount shown after "modified to" is the oldBalance argument, formatted to two
        // places.
        emailTemplate += ( parts[1].equals( "" ) ? "" : parts[1] ) + " " + new BigDecimal( oldBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        emailTemplate += " on " + getLongDateTimeNow() + ".";
        emailTemplate += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + new BigDecimal( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        sendSmsInBackground( parts[17], emailTemplate );
    }

    String buildFilteredCsv()
    {
        // Header Row.
        String FALSE_ANY = "DateTime,Description,Debits,Credits,Balance\n";

        if( filterTerms.length == 0 )
        {
            // Without filter terms the CSV is built from every log entry, not from the displayed
            // rows.
            int logLimit = logEntries.size();

            for( int i = 0; i < logLimit; i++ )
            {
                // Entries are stored newest first, so reading from the end writes the CSV in date
                // order, oldest at the top.
                String[] temp = logEntries.get( logLimit - 1 - i ).split( "<0si#>" );
                FALSE_ANY += temp[0] + "," + DriveTaskRunner.toCsvField( temp[1] ) + "," + temp[2] + "," + temp[3] + "," + temp[4] + "\n";
            }

            FALSE_ANY += "\n";
            String[] temp = getDisplayItems();
            // The closing balance is field 4 of the newest entry, or "0.00" when there are no
            // entries.
            FALSE_ANY += ",Totals," + temp[0] + "," + temp[1] + "," + ( logEntries.size() > 0 ? ( logEntries.get( 0 ).split( "<0si#>" )[4] ) : "0.00" ) + "\n";
        }
        else
        {
            int logLimit = displayRows.size();

            for( int i = 0; i < logLimit; i++ )
            {
                // Displayed rows are newest first too, so they are also read backwards.
                HashMap<String, String> item = displayRows.get( logLimit - 1 - i );

                // Build Row.
                FALSE_ANY += item.get( "date" ) + ",";
                FALSE_ANY += DriveTaskRunner.toCsvField( item.get( "description" ) ) + ",";

                FALSE_ANY += item.get( "debits" ) + ",";
                FALSE_ANY += item.get( "credits" ) + ",";
                FALSE_ANY += item.get( "balance" );

                // Done.
                FALSE_ANY += "\n";

            }

            // Last Row - Total Row.
            String[] temp = getDisplayItems();
            FALSE_ANY += ",Totals for '" + filterText + "':," + temp[0] + ",";
            FALSE_ANY += temp[1] + ",";

            // A closing balance is given only when the filter hides no rows. Otherwise it is "NA",
            // because one filtered balance would not describe the account. An empty result gives
            // "0.00".
            FALSE_ANY += ( displayRows.size() > 0 ? ( "" + ( displayRows.size() == logEntries.size() ? /* Same */ displayRows.get( 0 ).get( "balance" ) : "NA" ) ) : "0.00" ) + "\n";


        }

        return FALSE_ANY;
    }


    void sendSmsNotificationWhenEditDebit( double oldBalance, double newBalance, String description )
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

        String emailTemplate = "The last txn of a/c '" + accountName2 + ( accountCode.equals( "" ) ? "'" : ( " (" + accountCode + ")'" ) ) + " is modified to ";

        // The amount shown after "modified to" is the oldBalance argument, formatted to two
        // places.
        emailTemplate += ( parts[1].equals( "" ) ? "" : parts[1] ) + " " + new BigDecimal( oldBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString();
        emailTemplate += " on " + getLongDateTimeNow() + ".";
        emailTemplate += ( parts[19].equals( "Yes" ) == true ? " Cur Bal: " + ( parts[1].equals( "" ) ? "" : parts[1] + " " ) + new BigDecimal( newBalance ).setScale( 2, BigDecimal.ROUND_HALF_UP ).toString() : "" ) + " Info: " + ( description.equals( "" ) ? "Not mentioned." : ( description + ( ( description.endsWith( "." ) || description.endsWith( " " ) ) ? "" : "." ) ) );

        sendSmsInBackground( parts[17], emailTemplate );
    }


    String buildCsv()
    {
        // Header Row.
        String FALSE_ANY = "DateTime,Description,Debits,Credits,Balance\n";

        int logLimit = logEntries.size();

        for( int i = 0; i < logLimit; i++ )
        {
            // Same oldest-first order as the unfiltered branch of buildFilteredCsv. The
            // descriptions go through toCsvField and the other fields are written as they are.
            String[] temp = logEntries.get( logLimit - 1 - i ).split( "<0si#>" );
            FALSE_ANY += temp[0] + "," + DriveTaskRunner.toCsvField( temp[1] ) + "," + temp[2] + "," + temp[3] + "," + temp[4] + "\n";
        }

        FALSE_ANY += "\n";
        String[] temp = getDisplayItems();
        FALSE_ANY += ",Totals," + temp[0] + "," + temp[1] + "," + ( logEntries.size() > 0 ? ( logEntries.get( 0 ).split( "<0si#>" )[4] ) : "0.00" ) + "\n";

        return FALSE_ANY;
    }


    /**
     * Calls onLoadMore when the user scrolls near the end of the list, and does not call it again
     * until the item count grows.
     */
    abstract class EndlessScrollListener implements AbsListView.OnScrollListener
    {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 10;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        // Sets the visible threshold
        public EndlessScrollListener( int startPage )
        {
            // The argument sets the visible threshold, not a starting page. The page count still
            // starts at 0.
            this.visibleThreshold = startPage;
        }

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
        {
            // If the total item count shrank, remember the new count; when it is zero,
            // wait for the list to be loaded again.
            if( totalItemCount < previousTotalItemCount )
            {
                this.previousTotalItemCount = totalItemCount;

                if( totalItemCount == 0 )
                {
                    this.loading = true;
                }
            }

            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if( loading && ( totalItemCount > previousTotalItemCount ) )
            {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if( !loading && ( totalItemCount - visibleItemCount ) <= ( firstVisibleItem + visibleThreshold ) )
            {
                onLoadMore( currentPage + 1, totalItemCount );
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            // Don't take any action on changed
        }

        public abstract void onLoadMore( int page, int totalItemsCount );
    }

}
