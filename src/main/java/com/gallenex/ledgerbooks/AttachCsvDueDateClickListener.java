/*
 * Writes the option tapped in an AttachCsvDueDateDialog list into that dialog's text field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class AttachCsvDueDateClickListener implements DialogInterface.OnClickListener {

    final AttachCsvDueDateDialog dialog;

    AttachCsvDueDateClickListener(AttachCsvDueDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index into the same options array, so tapping "No" (index 1)
        // writes "No".
        this.dialog.textField.setText(this.dialog.options[which]);
    }

}
