// Stand-in for HoloEverywhere's datetimepicker TimePickerDialog: a dialog fragment with the platform TimePicker and an OK button.
package org.holoeverywhere.widget.datetimepicker.time;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;

public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	/**
	 * These fields are not kept in the saved instance state, so a recreated dialog starts at 0:00;
	 * the library's picker saves its selected time.
	 */
	private OnTimeSetListener callBack;
	private int hourOfDay;
	private int minute;
	private boolean is24HourMode;

	public void initialize(OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourMode) {
		this.callBack = callBack;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.is24HourMode = is24HourMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final RadialPickerLayout picker = new RadialPickerLayout(inflater.getContext());
		picker.setIs24HourView(is24HourMode);
		picker.setHour(hourOfDay);
		picker.setMinute(minute);
		layout.addView(picker);
		Button ok = new Button(inflater.getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onTimeSet(picker, picker.getHour(), picker.getMinute());
				dismiss();
			}
		});
		layout.addView(ok);
		return layout;
	}
}
