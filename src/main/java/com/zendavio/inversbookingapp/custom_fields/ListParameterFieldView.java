package com.zendavio.inversbookingapp.custom_fields;

import android.content.Context;
import android.view.View;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class ListParameterFieldView<T> extends ParameterFieldView {

	private List<T> list;
	private T selectedItem;
	private Spinner spinner;

	/**
	 * Creates a spinner which is filled with a list of objects of a class that has a sensible
	 * toString method and returns the selected object upon getValue
	 * 
	 * @param list
	 * @param c
	 * @param selectedItem
	 *            the item selected initially, or null to select the first entry
	 */
	public ListParameterFieldView(List<T> list, Context c, T selectedItem, String label,
			ParameterFieldType parameterFieldType, boolean shown, boolean editable) {
		super(c, label, parameterFieldType, shown, editable);
		this.list = list;
		this.selectedItem = selectedItem;

	}

	/**
	 * Shown only when the shown flag given to the constructor is set and there is a real choice,
	 * meaning more than one entry.
	 */
	@Override
	public boolean isShown() {
		return super.isShown() && list.size() > 1;
	}

	@Override
	public View getValueView() {

		spinner = (Spinner) LayoutInflater.from(getContext()).inflate(R.layout.custom_field_spinner_view, null);
		ArrayAdapter<T> dataAdapter = new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		// getPosition matches by equals, and an item that is not in the list gives -1.
		if (selectedItem != null) {
			// use object instead toString
			spinner.setSelection(dataAdapter.getPosition(selectedItem));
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
		// This shows the initial item, not the current spinner choice.
		if (selectedItem != null) {
			textView.setText(selectedItem.toString());
		} else {
			textView.setText("");
		}
		return textView;
	}

	@Override
	public String checkValue() {
		return null;
	}

	@Override
	public T getValue() {
		// When hidden, the spinner may never have been built, so the first entry is returned. The
		// list then needs at least one entry.
		return isShown() ? (T) spinner.getSelectedItem() : list.get(0);
	}

	@Override
	public List<View> getEditableViews() {
		List<View> list = new ArrayList<View>();
		if (isShown()) {
			list.add(spinner);
		}
		return list;
	}
}
