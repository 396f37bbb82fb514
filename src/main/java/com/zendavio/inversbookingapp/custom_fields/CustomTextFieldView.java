/*
 * Edits a custom field's free text in a single-line box and checks it against the field's pattern.
 * The starting text is the reservation's value, or the field's default when there is none.
 * getValueView builds and stores editText, which checkValue, getValue and getEditableViews read,
 * so it must be called before them.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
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

public class CustomTextFieldView extends CustomFieldView  {

	private String defaultContents;

	private EditText editText;

	/**
	 * Creates an edittext where the value of a customField can be edited
	 * 
	 * @param customField
	 * @param value
	 *            the reservations value belonging to the field. can be null.
	 * @param c
	 */
	public CustomTextFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(customField, value, c);

		if (value == null || value.getValueString() == null) {
			// The default must be non-null here, because calling toString on null throws
			// NullPointerException.
			defaultContents = getCustomField().getDefaultContentString().toString();
		} else {
			defaultContents = value.getValueString();
		}
	}

	@Override
	public String  checkValue() {
		String value = editText.getText().toString();
		// A null or empty pattern disables the check. matches needs the whole text to match, so
		// "[0-9]+" accepts "42" but rejects "42a".
		if(getCustomField().getPattern() == null || getCustomField().getPattern().length() == 0
				|| value.matches(getCustomField().getPattern())) {
			return null;
		}
		// A failed match returns the field's own error message.
		return getCustomField().getErrorMessage();
	}

	@Override
	public View getValueView() {
		editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_edittext_view, null);
		editText.setText(defaultContents);
		editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		editText.setSingleLine();
		return editText;
	}

	@Override
	public View getUneditableValueView() {
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view,
				null);
		// Shows the starting text, not any text edited since.
		textView.setText(defaultContents);
		return textView;
	}

	@Override
	public CustomFieldValue getValue() {
		CustomFieldValue value = new CustomFieldValue();
		value.setValueString(editText.getText().toString());
		return value;
	}

	@Override
	public List<View> getEditableViews() {
		ArrayList<View> result = new ArrayList<View>();
		// This entry is null until getValueView has run.
		result.add(editText);

		return result;
	}

}
