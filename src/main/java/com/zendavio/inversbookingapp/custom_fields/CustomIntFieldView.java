/*
 * Edits a custom field's whole-number value in a number box, or shows it read-only as text. The
 * constructor fixes the limits and the starting value. getValueView builds and stores editText,
 * which checkValue, getValue and getEditableViews read later, so it has to be called first. The
 * starting value comes from the reservation, then the field default, then 0.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class CustomIntFieldView extends CustomFieldView {

	private Integer defaultContents;
	private Integer min;
	private Integer max;

	private EditText editText;

	/**
	 * Creates an edittext where the value of the customField can be edited
	 * 
	 * @param customField
	 * @param value
	 *            the reservations value belonging to the field. can be null.
	 * @param c
	 */

	// TODO catch min > max case
	public CustomIntFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(customField, value, c);

		// A missing limit becomes the full int range, so the filter always receives two non-null
		// bounds.
		max = customField.getMaxInt();
		if (max == null) {
			max = Integer.MAX_VALUE;
		}
		min = customField.getMinInt();
		if (min == null) {
			min = Integer.MIN_VALUE;
		}
		// A null value object or a null int means the reservation has nothing stored, so the field
		// default is used. setValue maps a null default to 0.
		if (value == null || value.getValueInt32() == null) {
			setValue(customField.getDefaultContentsInt());
		} else {
			setValue(value.getValueInt32());
		}
	}

	@Override
	public String checkValue() {
		// The input filter lets an empty field through, which is no number.
		try {
			Integer.parseInt(editText.getText().toString());
			return null;
		} catch (NumberFormatException e) {
			return getCustomField().getErrorMessage();
		}
	}

	@Override
	public View getValueView() {
		editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_edittext_view, null);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[] { new InputFilterMinMax(min, max) });
		editText.setHint(getCustomField().getLabel());
		// Shows Integer.toString of the starting value, for example 42 as "42". It is never null
		// after setValue.
		editText.setText(defaultContents.toString());
		return editText;
	}

	@Override
	public CustomFieldValue getValue() {
		CustomFieldValue value = new CustomFieldValue();
		// Throws NumberFormatException on text that is no int, such as an empty box or a number
		// past the int range, so run checkValue first.
		value.setValueInt32(Integer.parseInt(editText.getText().toString()));
		return value;
	}

	/**
	 * Stores the starting value and keeps it non-null for both view builders.
	 */
	private void setValue(Integer value) {
		defaultContents = value;
		if (defaultContents == null) {
			defaultContents = 0;
		}
	}

	@Override
	public List<View> getEditableViews() {
		ArrayList<View> result = new ArrayList<View>();
		// This entry is null until getValueView has run.
		result.add(editText);

		return result;
	}

	@Override
	public View getUneditableValueView() {
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view,
				null);
		// The read-only view shows the starting value.
		textView.setText(defaultContents.toString());
		return textView;
	}
}
