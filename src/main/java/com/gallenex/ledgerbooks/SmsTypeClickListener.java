/*
 * Writes the tapped SMS trigger label into the chooser's field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsTypeClickListener implements DialogInterface.OnClickListener{
    final SmsTypeChooser chooser;
    SmsTypeClickListener(SmsTypeChooser chooser){
        this.chooser=chooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        chooser.input.setText(chooser.options[i]);
        String selectedSmsType = chooser.options[i];
        // A toast appears only when a sending choice is picked and permission is already held;
        // otherwise nothing beyond the text change happens.
        if (!selectedSmsType.equals("Don't SMS") && chooser.activity.hasSmsPermission())
            chooser.activity.showToast("Good. Already has SMS permissions.");
    }
}
