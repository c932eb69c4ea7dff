/*
 * Writes the tapped SMS resend interval into the picker's field, for example "Daily" at index 1.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class SmsIntervalListener implements DialogInterface.OnClickListener
{
    final SmsIntervalPicker picker;
    SmsIntervalListener(SmsIntervalPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.input.setText(picker.options[which]);
    }
}
