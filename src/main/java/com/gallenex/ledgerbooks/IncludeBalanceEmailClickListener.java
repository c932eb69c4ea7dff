/*
 * Writes the option tapped in an IncludeBalanceEmailDialog list into that dialog's text field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class IncludeBalanceEmailClickListener implements DialogInterface.OnClickListener {

    final IncludeBalanceEmailDialog dialog;

    IncludeBalanceEmailClickListener(IncludeBalanceEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position in options, so index 1 sets the field to "No".
        this.dialog.textField.setText(this.dialog.options[which]);
    }

}
