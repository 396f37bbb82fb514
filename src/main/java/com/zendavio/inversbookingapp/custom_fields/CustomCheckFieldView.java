/*
 * Shows a multiple-choice custom field as a vertical group of checkboxes. The option list
 * "key=label|key=label" is parsed once, and key order is kept for display and for output. The
 * preselected keys come from the saved value, or from the field's default. Validation requires at
 * least the field's required number of ticks. The value is built by joining the checked keys with
 * the field's separator.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;

public class CustomCheckFieldView extends CustomFieldView {
    /**
     * Maps each option key to its display label. It has no order, so iteration follows keys
     * instead.
     */
    private HashMap<String, String> selectionOptions = new HashMap<>();
    /**
     * Option keys in their original order. Example: "a=Apple|b=Banana" gives ["a", "b"].
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Keys that start checked when a view is built.
     */
    private ArrayList<String> defaultContents;
    /**
     * Filled by each view builder; a later build replaces the entries from an earlier one.
     */
    private HashMap<String, CheckBox> checkBoxes; // <Value,checkbox>

    public CustomCheckFieldView(CustomField customField, CustomFieldValue value, Context context) {
        super(customField, value, context);

        String[] optionsArray = customField.getSelectionOptions().split("\\|");

        for (int i = 0; i < optionsArray.length; i++) {
            // Every option must contain "=". Without it, reading index 1 throws. Any text after a
            // second "=" is dropped.
            String[] keyValuePair = optionsArray[i].split("=");
            String key = keyValuePair[0];
            keys.add(key);
            String valueString = keyValuePair[1];
            selectionOptions.put(key, valueString);
        }

        if (value != null && value.getValueString() != null)
            setValue(value.getValueString());
        else
            setValue(customField.getDefaultContentString());

        checkBoxes = new HashMap<>();
    }

    /**
     * Splits on "|", so "a|c" preselects a and c. A null value throws inside the try, which leaves
     * the list empty and nothing checked.
     */
    private void setValue(String value) {
        defaultContents = new ArrayList<String>();
        try {
            String[] defaultArray = value.split("\\|");

            for (int i = 0; i < defaultArray.length; i++) {
                defaultContents.add(defaultArray[i]);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String checkValue() {
        int checkCount = 0;
        for (CheckBox cb : checkBoxes.values()) {
            if (cb.isChecked())
                checkCount++;
        }
        // Boxes are counted only after a view has been built; before that the count is 0. Returns
        // null when enough boxes are ticked, otherwise the field's error message.
        return checkCount >= getCustomField().getOptionCountRequired() ? null : getCustomField().getErrorMessage();

    }

    @Override
    public View getValueView() {
        LinearLayout linearLayout;

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (String key : keys) {
            CheckBox cb = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_checkbox_view, null);
            cb.setText(selectionOptions.get(key));
            linearLayout.addView(cb);
            checkBoxes.put(key, cb);
            if (defaultContents != null)
                cb.setChecked(defaultContents.contains(key));
        }
        return linearLayout;
    }

    @Override
    public View getUneditableValueView() {
        LinearLayout linearLayout;

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (String key : keys) {
            CheckBox cb = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_checkbox_view, null);
            cb.setText(selectionOptions.get(key));
            linearLayout.addView(cb);
            // The same as getValueView, except that each box is disabled. The disabled boxes are
            // the ones stored in checkBoxes afterward.
            cb.setEnabled(false);
            checkBoxes.put(key, cb);
            if (defaultContents != null)
                cb.setChecked(defaultContents.contains(key));
        }
        return linearLayout;
    }

    @Override
    public CustomFieldValue getValue() {
        CustomFieldValue value = new CustomFieldValue();

        // Requires a view to have been built, since every key is looked up in checkBoxes. Input is
        // split on "|", but output uses getSelectedValuesSeparator. With a and c checked and the
        // separator ",", the result is "a,c". With none checked, it is an empty string.
        String result = "";
        boolean first = true;
        for (String key : keys) {
            if (checkBoxes.get(key).isChecked()) {
                if (!first)
                    result += getCustomField().getSelectedValuesSeparator();
                result += key;
                first = false;
            }
        }

        value.setValueString(result);
        return value;
    }

    @Override
    public List<View> getEditableViews() {
        ArrayList<View> result = new ArrayList<View>();
        // The order follows the HashMap, not keys.
        for (String s : checkBoxes.keySet())
            result.add(checkBoxes.get(s));
        return result;
    }

}
