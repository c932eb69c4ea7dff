/*
 * Writes the tapped option of an IntervalPicker into that picker's field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class ChoiceListOptionListener implements DialogInterface.OnClickListener {
	
	final IntervalPicker p;

	ChoiceListOptionListener(IntervalPicker picker) {p = picker;}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row index and reads straight from p.options, the same array the
		// dialog lists.
		p.field.setText(p.options[which]);
	}
}
