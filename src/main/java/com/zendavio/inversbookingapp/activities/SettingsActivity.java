/*
 * Binds two settings views to the default shared preferences. onCreate reads the auto-login flag
 * and the standard booking length into the views. onPause writes them back, so edits persist
 * whenever the screen leaves the foreground, not only on Back.
 */
package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.tools.PrivateCache;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;

/**
 * Shows the settings layout with a subtitle; its views are loaded from the preferences and stored
 * back when the screen is left.
 */
public class SettingsActivity extends MainActivity {

	private CheckBox autoLoginBox;
	private EditText stdBookingLengthView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings,true);
		getSupportActionBar().setSubtitle(R.string.settings);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		autoLoginBox = (CheckBox) findViewById(R.id.automatic_login);
		autoLoginBox.setChecked(Preferences.getDefaultLogin(sp));
		stdBookingLengthView = (EditText) findViewById(R.id.std_booking_length);
		// The length is stored under the view's id as key; when nothing is stored, the default
		// comes from the runtime reservation configuration in PrivateCache.
		stdBookingLengthView.setText(String.valueOf(sp.getInt(R.id.std_booking_length,
				PrivateCache.getInstance().getRuntimeConfiguration().getReservationConfiguration().getDefaultStandardBookingLength(this))));
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Preferences.setDefaultLogin(sp, autoLoginBox.isChecked());
		String length = stdBookingLengthView.getText().toString();
		// Empty text skips the write, so the next visit shows the previously stored length or the
		// configured default.
		if (!length.isEmpty()) {
			sp.edit().putInt(R.id.std_booking_length, Integer.parseInt(length)).commit();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		useBackTransition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home acts like Back so both paths apply the back transition.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
