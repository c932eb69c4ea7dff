/*
 * Writes the option tapped in an AttachCsvTransactionDialog list into that dialog's text field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class AttachCsvTransactionClickListener implements DialogInterface.OnClickListener {

    final AttachCsvTransactionDialog dialog;

    AttachCsvTransactionClickListener(AttachCsvTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the options array the list was built from, so tapping "Yes" (index 0)
        // writes "Yes".
        this.dialog.textField.setText(this.dialog.options[which]);
    }

}
