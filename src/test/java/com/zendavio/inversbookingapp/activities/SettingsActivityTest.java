/*
 * Checks that the settings screen stores the values that the login form and the search read. The
 * test opens settings from the start screen's drawer, changes auto-login and the standard booking
 * length, and moves the activity through pause, resume, stop and destroy between edits. It then
 * builds new login and start activities and reads the values back from them.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.SearchParametersFragment;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.joda.time.Hours;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestSupport {

	@Test
	public void settingsAreWhatLoginAndSearchRead() throws Exception {
		StartActivity start = startScreen("demo");
		clickDrawer(start, StartActivity.ID_SETTINGS);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		CheckBox autoLogin = (CheckBox) settings.get().findViewById(R.id.automatic_login);
		EditText length = (EditText) settings.get().findViewById(R.id.std_booking_length);
		// Before any change, auto-login is off and the length shows "2".
		assertFalse(autoLogin.isChecked());
		assertEquals("2", length.getText().toString());
		autoLogin.setChecked(true);
		// An over-long length is typed and the screen paused and resumed without failing. Only the
		// later value 5 has to survive the final pause and destroy.
		length.setText("99999999999");
		settings.pause().resume();
		length.setText("5");
		settings.pause().stop().destroy();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) login.findViewById(R.id.login_checkBoxAutoLogin)).isChecked());
		// A new StartActivity reads the stored length for its first search window.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		SearchParametersFragment search = (SearchParametersFragment) again.newReservationFragment.getChildFragmentManager()
				.findFragmentById(R.id.new_reservation_search_parameters_frame);
		// The from and until times of the new search window are 5 hours apart, the length saved
		// above.
		assertEquals(5, Hours.hoursBetween(search.getDateTimeFrom(), search.getDateTimeUntil()).getHours());
	}
}
