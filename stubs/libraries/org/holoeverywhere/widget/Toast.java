// Stand-in for HoloEverywhere's Toast: the platform Toast, made with a plain text view.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		// Bare text, without the platform toast's frame.
		TextView view = new TextView(context);
		view.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
