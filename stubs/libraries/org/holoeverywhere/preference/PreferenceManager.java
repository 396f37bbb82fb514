// Stand-in for HoloEverywhere's PreferenceManager: hands out the platform default preferences.
package org.holoeverywhere.preference;

import android.content.Context;

public class PreferenceManager {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return new SharedPreferences(context);
	}
}
