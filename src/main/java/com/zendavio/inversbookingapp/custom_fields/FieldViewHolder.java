/*
 * Builds one form out of fixed parameter fields and the reservation's custom fields, then checks
 * them and enables or disables them as a group. The constructor gathers the fields in display
 * order: the fields before, then the visible custom fields, then the fields after. It adds a
 * layout row for each field that reports itself shown. checkFields, setEnabled and setClickable
 * then walk that same list.
 */
package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.widget.LinearLayout;

public class FieldViewHolder {

	private ArrayList<AbstractFieldView> allFields = new ArrayList<AbstractFieldView>();

	public FieldViewHolder(ArrayList<ParameterFieldView> fixFieldsBefore,
			ArrayList<CustomField> customFieldDefinition, ArrayList<ParameterFieldView> fixFieldsAfter,
			Map<Integer, CustomFieldValue> customFieldValueList, Context context, LinearLayout layout, boolean reserve) {

		// fixFieldsBefore must be non-null, while fixFieldsAfter may be null.
		allFields.addAll(fixFieldsBefore);
		// Custom fields join only when the runtime reservation configuration turns them on.
		if (PrivateCache.getInstance().getRuntimeConfiguration().getReservationConfiguration().getShowCustomFields()) {
			for (CustomField cf : customFieldDefinition) {
				if (cf.isVisible()) {
					// Values are looked up by field number. A null map or a missing entry passes
					// null, so the view starts from the field default.
					if (customFieldValueList != null) {
						allFields.add(CustomFieldView.createFromCustomField(cf, customFieldValueList.get(cf.getFieldNumber()),
								context));
					} else {
						allFields.add(CustomFieldView.createFromCustomField(cf, null, context));
					}
				}
			}
		}
		if (fixFieldsAfter != null) {
			allFields.addAll(fixFieldsAfter);
		}

		for (AbstractFieldView view : allFields) {
			// A field that is not shown stays in allFields but gets no row.
			if (view.isShown()) {
				layout.addView(view.getRow(true, reserve));
			}
		}

	}

	/**
	 * Checks if an error occurred while filling the all fields
	 * 
	 * @return a collection with all fields that caused an error
	 */
	public ArrayList<AbstractFieldView> checkFields() {

		ArrayList<AbstractFieldView> result = new ArrayList<AbstractFieldView>();

		for (AbstractFieldView cfv : allFields) {
			// Hidden fields are skipped. A field fails when its message is non-null and non-empty.
			if (cfv.isShown()) {
				String error = cfv.checkValue();
				if (error != null && error.length() > 0) {
					result.add(cfv);
				}
			}
		}
		return result;
	}

	public void setEnabled(boolean enabled) {
		for (AbstractFieldView cfv : allFields) {
			for (View v : cfv.getEditableViews()) {
				// Skips null entries, which views return for widgets that were never built.
				if (v != null) {
					v.setEnabled(enabled);
				}
			}

		}
	}

	public void setClickable(boolean clickable) {
		for (AbstractFieldView cfv : allFields) {
			for (View v : cfv.getEditableViews()) {
				if (v != null) {
					v.setClickable(clickable);
				}
			}

		}
	}

	public ArrayList<AbstractFieldView> getAllFields() {
		// Returns the live list, so a caller's changes alter what checks and toggles see.
		return allFields;
	}
}
