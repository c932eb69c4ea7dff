/*
 * Shows a three-row action list for a WhatsApp number field after hiding the soft keyboard, and
 * hands the tapped row to WhatsAppNumberOptionListener.
 */
package com.gallenex.ledgerbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

class WhatsAppNumberPicker {
	
	final MainActivity activity;
	final TextInputEditText field;

	String[] options;
	
	WhatsAppNumberPicker(MainActivity mainActivity, TextInputEditText t) {
		
		activity = mainActivity;
		field = t;

		// Row order must stay in step with WhatsAppNumberOptionListener, which treats 0 as contact
		// pick, 1 as typing and 2 as clearing.
		options = new String[] {
			"Pick from WhatsApp Contacts",
			"Type Yourself (Not Recommended)",
			"Clear"
		};
	}
	
	
	void show() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService
			(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		
		CharSequence cs = MainActivity.buildTwoSizeText(
			"WhatsApp Number ?", "(Normally WhatsApp numbers start with '+' sign).", true,
			18, 12);
		
		adb.setTitle(cs);
		// Cancel closes the dialog without changing the field.
		adb.setPositiveButton("Cancel", null);
		adb.setItems(options, new WhatsAppNumberOptionListener(this));
		adb.show();
	}
	
}
