/*
 * Carries out the action chosen in EmailAddressChoiceDialog on that dialog's input field.
 */
package com.gallenex.ledgerbooks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

class EmailAddressChoiceListener implements DialogInterface.OnClickListener {

    final EmailAddressChoiceDialog dialog;

    EmailAddressChoiceListener (EmailAddressChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            // Both activity calls receive the field's live Editable rather than a copy of its
            // text.
            dialog.activity.pickEmailContact(dialog.input.getText());
        } else if (i == 1) {
            dialog.activity.promptEmailAddress(dialog.input.getText());
        } else if (i == 2) {
            // Clears the field in place through its Editable.
            dialog.input.getText().clear();
        } else if (i == 3) {
            ClipboardManager clipboard = (ClipboardManager) dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the field's text as plain text under the label "Ledger Books: email ids".
            ClipData clip = ClipData.newPlainText("Ledger Books: email ids", dialog.input.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }
}
