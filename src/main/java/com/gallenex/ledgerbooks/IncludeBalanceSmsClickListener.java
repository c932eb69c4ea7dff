/*
 * Writes the option tapped in an IncludeBalanceSmsDialog list into that dialog's text field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IncludeBalanceSmsClickListener implements DialogInterface.OnClickListener {

    final IncludeBalanceSmsDialog dialog;

    IncludeBalanceSmsClickListener(IncludeBalanceSmsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes options as built, so index 0 writes "Yes" and index 1 writes "No".
        this.dialog.textField.setText(this.dialog.options[which]);
    }

}
