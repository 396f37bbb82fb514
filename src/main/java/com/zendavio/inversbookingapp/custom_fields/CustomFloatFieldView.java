/*
 * Edits a custom field's float value in a decimal number box, or shows it read-only as text. The
 * constructor fixes the bounds and the starting value. getValueView builds the box and stores it
 * in editText, and checkValue, getValue and getEditableViews read that box afterwards, so
 * getValueView must run before them. The starting value is the reservation's value if there is
 * one, else the field's default, else 0.0.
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

public class CustomFloatFieldView extends CustomFieldView {

	private Float defaultContents;
	private Float min;
	private Float max;

	private EditText editText;

	/**
	 * Creates an edittext where the value of the customField can be edited
	 * 
	 * @param customField
	 * @param value
	 *            the reservations value belonging to the field. can be null.
	 * @param c
	 */
	public CustomFloatFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(customField, value, c);

		// A missing bound widens to the whole float range, so the filter always gets two non-null
		// limits.
		max = customField.getMaxFloat();
		if (max == null) {
			max = Float.MAX_VALUE;
		}
		min = customField.getMinFloat();
		if (min == null) {
			// Float.MIN_VALUE is the smallest positive float, not the most negative one, so the
			// lower limit is the negated maximum.
			min = -Float.MAX_VALUE;
		}
		// A reservation value wins. A null value object or a null float falls back to the field
		// default, and setValue turns a null default into 0.0.
		if (value == null || value.getValueFloat() == null) {
			setValue(customField.getDefaultContentsFloat());
		} else {
			setValue(value.getValueFloat());
		}
	}

	@Override
	public String checkValue() {
		// The input filter lets an empty field or a lone point through, which is no number.
		try {
			Float.parseFloat(editText.getText().toString());
			return null;
		} catch (NumberFormatException e) {
			return getCustomField().getErrorMessage();
		}
	}

	@Override
	public View getValueView() {
		editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_edittext_view, null);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setFilters(new InputFilter[] { new InputFilterMinMaxFloat(min, max) });
		editText.setHint(getCustomField().getLabel());
		// Shows Float.toString of the starting value, for example 2.5f as "2.5". It cannot be null
		// here because setValue replaces null.
		editText.setText(defaultContents.toString());
		return editText;
	}

	@Override
	public CustomFieldValue getValue() {
		CustomFieldValue value = new CustomFieldValue();
		// Throws NumberFormatException when the text is no float, for example when it is empty, so
		// checkValue should pass first.
		value.setValueFloat(Float.parseFloat(editText.getText().toString()));
		return value;
	}

	/**
	 * Keeps defaultContents non-null, so the toString calls in both view builders are always on a
	 * real value.
	 */
	private void setValue(Float value) {
		defaultContents = value;
		if (defaultContents == null) {
			defaultContents = 0.0f;
		}
	}

	@Override
	public List<View> getEditableViews() {
		ArrayList<View> result = new ArrayList<View>();
		// editText is null until getValueView has run, so this entry may be null. FieldViewHolder
		// skips null entries.
		result.add(editText);

		return result;
	}

	@Override
	public View getUneditableValueView() {
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view,
				null);
		// Shows the starting value, not any text edited since.
		textView.setText(defaultContents.toString());
		return textView;
	}
}
