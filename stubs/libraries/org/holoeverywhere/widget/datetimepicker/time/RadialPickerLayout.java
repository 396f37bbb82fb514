// Stand-in for HoloEverywhere's datetimepicker RadialPickerLayout: here the platform TimePicker that TimePickerDialog shows.
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}
}
