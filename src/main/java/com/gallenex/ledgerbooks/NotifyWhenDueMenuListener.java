/*
 * Copies the tapped notify-when-due option into the field as text, for example "Don't Notify" at
 * index 2.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class NotifyWhenDueMenuListener implements DialogInterface.OnClickListener
{
    final NotifyWhenDueMenu picker;
    NotifyWhenDueMenuListener(NotifyWhenDueMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.input.setText(picker.options[which]);
    }
}
