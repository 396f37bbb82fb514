// Stand-in for HoloEverywhere's datetimepicker DatePickerDialog: a dialog fragment with the platform DatePicker and an OK button.
package org.holoeverywhere.widget.datetimepicker.date;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;

public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * These fields are not kept in the saved instance state, so a recreated dialog starts from
	 * zeros; the library's picker saves its selected date.
	 */
	private OnDateSetListener callBack;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	public void initialize(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		this.callBack = callBack;
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker picker = new DatePicker(inflater.getContext());
		picker.updateDate(year, monthOfYear, dayOfMonth);
		layout.addView(picker);
		Button ok = new Button(inflater.getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDateSet(DatePickerDialog.this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				dismiss();
			}
		});
		layout.addView(ok);
		return layout;
	}
}
