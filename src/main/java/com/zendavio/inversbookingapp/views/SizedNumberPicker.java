/*
 * Subclasses the HoloEverywhere NumberPicker so that each child added through any of the three
 * addView overloads passes through handleChild. An EditText child gets its text size set from the
 * numberPickerSize integer resource. This only happens when that resource is positive and this
 * picker's id is one of the three time-layout picker ids.
 */
package com.zendavio.inversbookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.zendavio.inversbookingapp.R;

import org.holoeverywhere.widget.NumberPicker;

public class SizedNumberPicker extends NumberPicker {
	
	public SizedNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void addView(View child) {
		// The superclass attaches the child first, and only then is its text size adjusted.
		super.addView(child);
		handleChild(child);
	}

	/**
	 * Other child types, other picker ids, and a resource value of zero or below leave the child
	 * untouched. For example, with numberPickerSize 0 no EditText is resized, even in the hour
	 * picker.
	 */
	private void handleChild(View child) {
		if (child instanceof EditText
				&& getResources().getInteger(R.integer.numberPickerSize) > 0) {
			switch (getId()) {
			case R.id.time_layout_numberPickerHour:
			case R.id.time_layout_numberPickerMinute:
			case R.id.time_layout_numberPickerAMPM:
				((EditText) child).setTextSize(getResources().getInteger(
						R.integer.numberPickerSize));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		handleChild(child);

	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, params);
		handleChild(child);

	}
}
