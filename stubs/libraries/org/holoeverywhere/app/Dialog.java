// Stand-in for HoloEverywhere's Dialog: the platform Dialog under this library's name.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

	public Dialog(Context context, int theme) {
		super(context, theme);
	}
}
