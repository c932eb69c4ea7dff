/*
 * Copies the tapped option, "Yes" or "No", into the field; the dialog list and options share the
 * same index.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IncludeBookBalanceMenuListener implements DialogInterface.OnClickListener
{
    final IncludeBookBalanceMenu picker;
    IncludeBookBalanceMenuListener(IncludeBookBalanceMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.input.setText(picker.options[which]);
    }
}
