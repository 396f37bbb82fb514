/*
 * Shows a custom field's options as a group of radio buttons and returns the key of the checked
 * one. The options are parsed from key=text pairs separated by "|" into an ordered key list and a
 * map from key to text. getValueView fills radioButtons, which links each key to its button, so
 * getValue and getEditableViews read the choice back through it.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomRadioFieldView extends CustomFieldView {

	private HashMap<String, RadioButton> radioButtons = new HashMap<String, RadioButton>();
	// maps from the key to the text which is actually displayed to the enduser
	private HashMap<String, String> selectionOptions = new HashMap<String, String>();
	private ArrayList<String> keys = new ArrayList<String>();
	private String defaultContents;

	public CustomRadioFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(customField, value, c);

		String[] optionsArray = customField.getSelectionOptions().split("\\|");
		for (int i = 0; i < optionsArray.length; i++) {
			String[] keyValuePair = optionsArray[i].split("=");
			String key = keyValuePair[0];
			// keys keeps the declared order, which sets the button order, because neither map
			// keeps order. A duplicate key appears twice in keys, while the map keeps only its
			// last text.
			keys.add(key);
			String valueString = keyValuePair[1];
			selectionOptions.put(key, valueString);
		}

		if (value == null || value.getValueString() == null) {
			defaultContents = getCustomField().getDefaultContentString();
		} else {
			defaultContents = value.getValueString();
		}
	}

	@Override
	public String checkValue() {
		return null;
	}

	@Override
	public View getValueView() {

		RadioGroup group = new RadioGroup(getContext());
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(params);
		for (String key : keys) {
			RadioButton rb = new RadioButton(getContext());
			rb.setText(selectionOptions.get(key));
			radioButtons.put(key, rb);
			group.addView(rb);
			// The button is added before check is called. The group gives an id to a button that
			// has none when it is added, and check selects by that id.
			if (key.equals(defaultContents)) {
				group.check(rb.getId());
			}
		}

		return group;

	}

	@Override
	public View getUneditableValueView() {
		// Reuses getValueView, which also replaces the entries in radioButtons with these disabled
		// buttons.
		RadioGroup view = (RadioGroup) getValueView();
		view.setEnabled(false);
		for (int i = 0; i < view.getChildCount(); i++) {
			((RadioButton) view.getChildAt(i)).setEnabled(false);
		}
		return view;
	}

	@Override
	public CustomFieldValue getValue() {
		// Stays the empty string when no button is checked. If several were checked, the later key
		// in the list would win.
		String result = "";
		for (String key : keys) {
			if (radioButtons.get(key).isChecked()) {
				result = key;
			}
		}
		CustomFieldValue value = new CustomFieldValue();
		value.setValueString(result);
		return value;
	}

	@Override
	public List<View> getEditableViews() {
		ArrayList<View> result = new ArrayList<View>();
		// Walks the map, so the order is unspecified. The list is empty until getValueView has
		// run.
		for (String s : radioButtons.keySet()) {
			result.add(radioButtons.get(s));
		}

		return result;
	}

}
