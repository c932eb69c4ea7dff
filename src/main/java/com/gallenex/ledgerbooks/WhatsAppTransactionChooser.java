/*
 * Lets the user choose which transactions trigger a WhatsApp message, after confirming that the
 * WhatsApp app can handle a send link. When the check fails a plain Not Supported notice is shown
 * instead; otherwise the keyboard is hidden, four options are listed and a
 * WhatsAppTransactionClickListener writes the tapped label into input.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import java.net.URLEncoder;

class WhatsAppTransactionChooser {
    final MainActivity activity;
    final TextInputEditText input;
    String[] options;

    WhatsAppTransactionChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Any Transaction", "Debit Transaction", "Credit Transaction", "Don't WhatsApp"};
    }

    void showWhatsAppTransactionDialog() {
        // Returning here skips the keyboard hiding and the choice list, so input is left untouched
        // on devices without the app.
        if (!isWhatsAppAvailable()) {
            showWhatsAppUnsupportedDialog();
            return;
        }

        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("WhatsApp When Transaction ?"
                , "(Send WhatsApp message when transaction occurs).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        WhatsAppTransactionClickListener clickListener = new WhatsAppTransactionClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }

    // checks whether the WhatsApp app can handle a send link
    boolean isWhatsAppAvailable() {
        final PackageManager packageManager = activity.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Only resolution matters, as the intent is never launched; the checked exception from
            // URLEncoder.encode is why this sits inside try.
            String url = "https://api.whatsapp.com/send?phone=+15550100000&text=" + URLEncoder.encode("", "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // resolveActivity yields null when nothing in com.whatsapp handles the ACTION_VIEW
            // link, which is logged and reported as false.
            if (intent.resolveActivity(packageManager) != null) {
                return true;
            } else {
                Log.e("WhatsApp", "WhatsApp not found..!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    void showWhatsAppUnsupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Not Supported");
        builder.setMessage("This feature is not supported in your device.");
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
