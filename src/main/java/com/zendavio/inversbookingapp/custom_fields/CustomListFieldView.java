/*
 * Lets the user pick one of a custom field's options from a dropdown and stores the chosen
 * option's key, not its display text. The options arrive as key=text pairs separated by "|". They
 * are kept in two parallel lists, so the same index links a key to its text. The constructor fixes
 * the starting key, and getValueView builds the spinner and selects that key. getValue maps the
 * selected text back to its key, so getValueView must run before getValue or getEditableViews.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class CustomListFieldView extends CustomFieldView {

	// texts displayed to the enduser, at the same index as their key in keys
	private ArrayList<String> selectionOptions = new ArrayList<String>();
	private ArrayList<String> keys = new ArrayList<String>();
	private String defaultContents;
	private Spinner spinner;

	public CustomListFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(customField, value, c);

		// split takes a regex, so the pipe is escaped. For example, "a=Alpha|b=Beta" gives the
		// keys [a, b] and the texts [Alpha, Beta].
		String[] optionsArray = customField.getSelectionOptions().split("\\|");
		for (int i = 0; i < optionsArray.length; i++) {
			// Each entry must hold an "=". Index 0 is the key and index 1 is the text, so in
			// "a=b=c" anything after a second "=" is dropped.
			String[] keyValuePair = optionsArray[i].split("=");
			String key = keyValuePair[0];
			keys.add(i, key);
			String valueString = keyValuePair[1];
			selectionOptions.add(i, valueString);
		}

		if (value == null || value.getValueString() == null) {
			defaultContents = getCustomField().getDefaultContentString();
		} else {
			defaultContents = value.getValueString();
		}
	}

	@Override
	public CustomFieldValue getValue() {
		CustomFieldValue value = new CustomFieldValue();
		// The key is found through the display text. indexOf finds the first option with that
		// text, so if two keys share one text, the first key is returned.
		String selectedItem = (String) spinner.getSelectedItem();
		int index = selectionOptions.indexOf(selectedItem);
		value.setValueString(keys.get(index));
		return value;
	}

	@Override
	public String checkValue() {
		return null;
	}


	@Override
	public View getValueView() {
		spinner = (Spinner) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_spinner_view, null);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, selectionOptions);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// A non-empty starting key is selected only if it is one of the keys. An unknown key
		// leaves the spinner's own selection.
		if(defaultContents != null && defaultContents.length() != 0) {
			int index = keys.indexOf(defaultContents);
			if (index >= 0) {
				spinner.setSelection(index);
			}
		} else {
			// Select first entry of the dropdown as default value
			spinner.setSelection(0);
		}
		return spinner;
	}

	@Override
	public View getUneditableValueView() {
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view,
				null);
		try {
			// A null or unknown key makes indexOf return -1. get(-1) then throws
			// IndexOutOfBoundsException, which is caught to show empty text.
			textView.setText(selectionOptions.get(keys.indexOf(defaultContents)));
		} catch (IndexOutOfBoundsException exc) {
			textView.setText("");
		}
		return textView;
	}


	@Override
	public List<View> getEditableViews() {
		ArrayList<View> result = new ArrayList<View>();
		// spinner is null until getValueView has run.
		result.add(spinner);

		return result;
	}

}
