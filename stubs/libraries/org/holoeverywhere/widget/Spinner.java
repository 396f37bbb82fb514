// Stand-in for HoloEverywhere's Spinner: the platform Spinner, passed as this library's AdapterView to its listeners.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

	public Spinner(Context context) {
		super(context);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
