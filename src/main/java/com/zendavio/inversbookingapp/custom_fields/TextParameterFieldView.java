package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class TextParameterFieldView extends ParameterFieldView {

	private CheckParameterFieldView dependency;
	private String errorText;
	private EditText editText;
	private boolean singleLine;
	private String contents;
	private String hint;
	/**
	 * When false, checkValue rejects empty text whatever the dependency holds.
	 */
	private boolean canBeEmpty;

	/**
	 * Creates an edittext where values can be filled in
	 * 
	 * @param dependency
	 *            a boolean field that when true shows an error when the value of this field is empty
	 * @param errorText
	 *            the text displayed for errors
	 * @param singleLine
	 *            whether only one line of text will be allowed
	 * @param type
	 *            see ParameterFieldView
	 * @param contents
	 *            the default contents of the field, or a value from the database
	 * @param hint
	 *            the hint shown in the text field if there is no value
	 * @param shown
	 *            whether the field is shown
	 * @param editable
	 *            whether the value can be edited
	 */

	public TextParameterFieldView(Context c, String label, CheckParameterFieldView dependency, String errorText,
			boolean singleLine, ParameterFieldType type, String contents, String hint, boolean canBeEmpty,
			boolean shown, boolean editable) {
		super(c, label, type, shown, editable);
		this.dependency = dependency;
		this.errorText = errorText;
		this.singleLine = singleLine;
		this.contents = contents;
		this.hint = hint;
		this.canBeEmpty = canBeEmpty;
	}

	@Override
	public View getValueView() {
		// A new EditText is made on every call. checkValue reads the latest one, so this must have
		// run before checkValue.
		editText = new EditText(getContext());
		editText.setText(contents);
		editText.setHint(hint);
		if (singleLine) {
			editText.setSingleLine();
		}
		return editText;
	}

	@Override
	public View getUneditableValueView() {
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_textview_view,
				null);
		textView.setText(contents);
		return textView;
	}

	@Override
	public String checkValue() {
		// A checked dependency requires text even when canBeEmpty is true. Both rules return the
		// same errorText.
		if (dependency != null && dependency.getValue() && editText.getText().toString().isEmpty()) {
			return errorText;
		}
		if (!canBeEmpty && editText.getText().toString().isEmpty()) {
			return errorText;
		}
		return null;
	}

	@Override
	public String getValue() {
		// A hidden field returns contents unchanged and never touches editText.
		return isShown() ? editText.getText().toString() : contents;
	}

	@Override
	public List<View> getEditableViews() {
		List<View > list = new ArrayList<View>();
		// A hidden field exposes no editable view, so the holder cannot enable it.
		if (isShown()) {
			list.add(editText);
		}
		return list;
	}

}
