/*
 * Works like the int range filter but for floats: it builds the text an edit would leave and keeps
 * the edit only if that text parses to a float within min..max.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses a typed change whose resulting float lies outside min..max.
 */
public class InputFilterMinMaxFloat implements InputFilter {

	private float min;
	private float max;

	public InputFilterMinMaxFloat(float min, float max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the same splice as the int filter; e.g. dest "3." with "7" typed at the end
		// gives "3.7", which parses.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		try {
			float value = Float.parseFloat(result);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// not a number (yet), as an empty field or a lone point
			if (result.isEmpty() || result.equals(".")) {
				return null;
			}
		}
		// Refused cases are out-of-range values, NaN (it fails both comparisons) and any
		// unparsable text other than the two allowed partial forms.
		return "";
	}
}
