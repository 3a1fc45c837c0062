package com.aldaza.tech.midi.smart.utils;

import android.widget.EditText;

public class EditTextTools {

	/**
	 * Puts the cursor after the last character, so typing goes on at the end of the text.
	 */
	public static void rightCursorEdit(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
