/*
 * Copies the tapped interval label from an IntervalPicker into its field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IntervalOptionListener implements DialogInterface.OnClickListener {

    final IntervalPicker p;

    IntervalOptionListener(IntervalPicker picker) {
        p = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes p.options, the same array shown as the dialog rows.
        p.field.setText(p.options[which]);
    }
}
