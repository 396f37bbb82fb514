package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;

import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;

/**
 * Base for views backed by a configured CustomField. The label and the visibility both come from
 * that field.
 */
public abstract class CustomFieldView extends AbstractFieldView {

	private CustomField customField;

	/**
	 * Creates a view on the customField where there value can be edited
	 * 
	 * @param customField
	 * @param value
	 *            the reservations value belonging to the field. can be null.
	 * @param c
	 */
	public CustomFieldView(CustomField customField, CustomFieldValue value, Context c) {
		super(c, customField.getLabel());
		this.customField = customField;
	}

	/**
	 * Picks the subclass from the field type. A type with no case here yields null, and the caller
	 * receives that null.
	 */
	public static CustomFieldView createFromCustomField(CustomField cf, CustomFieldValue value, Context c) {
		CustomFieldView view = null;
		switch (cf.getType()) {
		case DropDownField:
			view = new CustomListFieldView(cf, value, c);
			break;
		case TextField:
			view = new CustomTextFieldView(cf, value, c);
			break;
		case IntField:
			view = new CustomIntFieldView(cf, value, c);
			break;
		case FloatField:
			view = new CustomFloatFieldView(cf, value, c);
			break;
		case CheckBoxField:
			view = new CustomCheckFieldView(cf, value, c);
			break;
		case DateTimeField:
			view = new CustomDateFieldView(cf, value, c);
			break;
		case RadioButtonField:
			view = new CustomRadioFieldView(cf, value, c);
			break;
		}
		return view;
	}

	public CustomField getCustomField() {
		return customField;
	}

	/**
	 * The shown state follows the field definition only, so it always matches isVisibleToUser.
	 */
	@Override
	public boolean isShown() {
		return customField.isVisible();
	}

	@Override
	protected String getLabel() {
		return customField.getLabel();
	}

	public boolean isVisibleToUser() {
		return customField.isVisible();
	}

	/**
	 * @return a valuefield with the object containing the values
	 */
	@Override
	public abstract CustomFieldValue getValue();

}
