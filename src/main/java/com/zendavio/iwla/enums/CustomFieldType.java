/*
 * Input kinds of a custom field: checkbox, text, dropdown, float, date-time, integer or radio
 * button.
 */
package com.zendavio.iwla.enums;

public enum CustomFieldType {
	CheckBoxField,
	TextField,
	DropDownField,
	FloatField,
	DateTimeField,
	IntField,
	RadioButtonField
}
