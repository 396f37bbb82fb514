package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;

import com.zendavio.inversbookingapp.enums.ParameterFieldType;

/**
 * Fields that are configuration parameters.
 */
public abstract class ParameterFieldView extends AbstractFieldView {

	/**
	 * type and editable are fixed at construction, while shown can change through setShown.
	 */
	private ParameterFieldType type;
	private boolean shown;
	private boolean editable;

	/**
	 * @param type
	 *            the type of the field
	 * @param shown
	 *            whether the field is shown
	 * @param editable whether the value can be edited
	 */
	public ParameterFieldView(Context c, String label, ParameterFieldType type, boolean shown, boolean editable) {
		super(c, label);
		this.type = type;
		this.shown = shown;
		this.editable = editable;
	}

	/**
	 * @return whether the value of the field can be edited
	 */
	public boolean isEditable() {
		return editable;
	}

	public ParameterFieldType getType() {
		return type;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * Subclasses may override this; ListParameterFieldView also needs more than one entry.
	 */
	@Override
	public boolean isShown() {
		return shown;
	}

}
