/*
 * Writes the picked repeat interval into the picker's field as text, for example "Weekly" at index
 * 2.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class NotificationIntervalListener implements DialogInterface.OnClickListener
{
    final NotificationIntervalPicker picker;
    NotificationIntervalListener(NotificationIntervalPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.input.setText(picker.options[which]);
    }
}
