/*
 * Writes the tapped option, "Yes" or "No", into the menu's target field, never into the anchor
 * field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class DisableWhenZeroBalanceMenuListener implements DialogInterface.OnClickListener
{
    final DisableWhenZeroBalanceMenu picker;
    DisableWhenZeroBalanceMenuListener(DisableWhenZeroBalanceMenu picker)
    {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        picker.target.setText(picker.options[which]);
    }
}
