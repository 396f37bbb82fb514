/*
 * Guards a numeric text field: for each edit it builds the text the edit would leave and keeps the
 * edit only when that text parses to an int within the bounds, or is empty.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses a typed change whose resulting int lies outside min..max.
 */
public class InputFilterMinMax implements InputFilter {

	private int min;
	private int max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the candidate text, dest with dstart..dend replaced by source's start..end; e.g.
		// dest "12" with the caret at the end and "5" typed gives "125".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		try {
			int value = Integer.parseInt(result);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// not a number (yet), as an empty field
			if (result.isEmpty()) {
				return null;
			}
		}
		// An empty replacement drops the typed characters, so dest stays as it was.
		return "";
	}
}
