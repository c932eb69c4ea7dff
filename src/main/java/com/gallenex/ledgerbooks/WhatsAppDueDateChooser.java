/*
 * Lets the user choose whether a WhatsApp message is sent on the due date, but only after checking
 * that the WhatsApp app can open a send link. If it cannot, a plain notice replaces the list;
 * otherwise the keyboard is hidden, the three options are listed and a
 * WhatsAppDueDateClickListener writes the tapped label into input.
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

class WhatsAppDueDateChooser {
    final MainActivity activity;
    final TextInputEditText input;
    String[] options;

    WhatsAppDueDateChooser(MainActivity activity, TextInputEditText input) {
        this.activity = activity;
        this.input = input;
        options = new String[]{"Yes", "Yes Always (Ignore Due Date)", "Don't WhatsApp"};
    }

    void showWhatsAppDueDateDialog() {
        // On the unsupported path the method returns before touching the keyboard or building the
        // choice list.
        if (!isWhatsAppAvailable()) {
            showWhatsAppUnsupportedDialog();
            return;
        }

        //hiding keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MainActivity.buildTwoSizeText("WhatsApp When Due Date ?"
                , "(Send WhatsApp message when due date).", true, 18, 12));
        builder.setPositiveButton("Cancel", null);
        WhatsAppDueDateClickListener clickListener = new WhatsAppDueDateClickListener(this);
        builder.setItems(options, clickListener);
        builder.show();
    }

    // checks whether the WhatsApp app can handle a send link
    boolean isWhatsAppAvailable() {
        final PackageManager packageManager = activity.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The link only has to be well formed for resolution, since the intent is never
            // started here; encode can throw a checked exception, which the catch below turns into
            // false.
            String url = "https://api.whatsapp.com/send?phone=+15550100000&text=" + URLEncoder.encode("", "UTF-8");
            // Pinning the package means a browser that handles the https link does not count; only
            // the WhatsApp app can resolve it.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // resolveActivity returns null when nothing in that package matches, which is logged
            // and reported as false.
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
