package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

/**
 * Copies the chosen option's text into the picker's field, replacing what was there.
 */
class ChoiceListOptionListener implements DialogInterface.OnClickListener {
	
	final ChoiceListPicker p;

	ChoiceListOptionListener(ChoiceListPicker picker) {p = picker;}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		p.field.setText(p.options[which]);
	}
}
