/*
 * Acts on a tap in the WhatsAppNumberPicker list: pick a WhatsApp contact, type a number, or clear
 * the field.
 */
package com.gallenex.ledgerbooks;

import android.content.DialogInterface;

class WhatsAppNumberOptionListener implements DialogInterface.OnClickListener {

	final WhatsAppNumberPicker p;

	WhatsAppNumberOptionListener(WhatsAppNumberPicker picker) {p = picker;}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Indices follow WhatsAppNumberPicker.options. The activity methods receive the field's
		// Editable, and any other index does nothing.
		if (which == 0) p.activity.pickWhatsAppContact(p.field.getText());
		else if (which == 1) p.activity.promptWhatsAppNumber(p.field.getText());
		else if (which == 2) p.field.getText().clear();
		
	}
}
