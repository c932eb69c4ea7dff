/*
 * Acts on a tap in the EmailAddressPicker list by row index: pick a contact, type an address,
 * clear the field, or copy its text to the clipboard.
 */
package com.gallenex.ledgerbooks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

class EmailAddressOptionListener implements DialogInterface.OnClickListener {

    final EmailAddressPicker p;

    EmailAddressOptionListener(EmailAddressPicker picker) {
        p = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Indices follow the order of EmailAddressPicker.options. The activity methods receive the
        // field's Editable, and any index above 3 does nothing.
        if (which == 0) p.activity.pickEmailContact(p.field.getText());
        else if (which == 1) p.activity.promptEmailAddress(p.field.getText());
        else if (which == 2) p.field.getText().clear();
        else if (which == 3)
            ((ClipboardManager) p.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("Ledger Books: email ids", p.field.getText().toString()));

    }
}
