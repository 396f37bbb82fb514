// Stand-in for HoloEverywhere's ProgressDialog: the platform ProgressDialog, shown as an indeterminate spinner.
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// The dialog stays cancelable, unlike with the platform's three-argument show.
		dialog.show();
		return dialog;
	}
}
