/*
 * Shows a screen from its layout whose OK text closes the activity, and gives the action bar a
 * blue background when one exists.
 */
package com.gallenex.ledgerbooks;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ClearDataSpaceManagement extends Activity {
    TextView okTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data_space_management);
        this.okTextView = findViewById(R.id.activity_clear_data_space_ok_textview);
        this.okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearDataSpaceManagement.this.finish();
            }
        });
        // getActionBar exists only from Honeycomb on, so the version check short-circuits the call
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue));
        }
    }
}
