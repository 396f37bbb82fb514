/*
 * Tests the start screen after login: logout from the drawer, switching customer by spinner or by
 * dialog, the about and licenses dialogs, and the drawer's extra links. Tests change the server
 * data before startScreen and then use waitFor for results that arrive later, such as the action
 * bar subtitle or a reservation row in the drawer. sp is the app's default shared preferences,
 * used to set auto-login and to read the stored default customer id.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListItem;
import com.zendavio.inversbookingapp.fragments.AboutDialogFragment;
import com.zendavio.inversbookingapp.fragments.CustomerSelectionDialogFragment;
import com.zendavio.inversbookingapp.fragments.LicensesDialogFragment;
import com.zendavio.iwla.session.Session;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestSupport {

	/**
	 * JUnit creates a new instance for each test, so this reads the preferences of the application
	 * in use for that test.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void logoutReturnsToTheLoginFormWithoutPasswordOrAutoLogin() throws Exception {
		// Auto-login is switched on first so that the last line can show logout turned it off: a
		// plain launch stays on the form with its button enabled.
		Preferences.setDefaultLogin(sp, true);
		StartActivity start = startScreen("demo");
		clickDrawer(start, StartActivity.ID_LOGOUT);
		// Logout must leave the session uninitialized before the login screen is built from the
		// started intent.
		assertFalse(Session.getInstance().isInitialized());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals("demo", text(login.getWindow().getDecorView(), R.id.login_editTextLogin));
		assertEquals("", text(login.getWindow().getDecorView(), R.id.login_editTextPassword));
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_buttonLogin).isEnabled());
	}

	@Test
	public void spinnerSwitchesTheCustomer() throws Exception {
		final StartActivity start = startScreen("demo");
		Spinner spinner = (Spinner) start.findViewById(R.id.start_spinnerCustomer);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Position 1 is the demo user's second customer. The wait ends only when both the subtitle
		// and a drawer row for reservation 1002 show that customer's data, and then its id 6 must
		// be stored.
		spinner.setSelection(1);
		waitFor(() -> "Demo Privat".equals(start.getSupportActionBar().getSubtitle()) && drawerLists(start, 1002));
		assertEquals(6, Preferences.getDefaultCustomerId(sp));
	}

	@Test
	public void dialogSwitchesToACustomerTheProfileDoesNotList() throws Exception {
		// The third user entry is changed before logging in as fleet. With this value the spinner
		// is gone, so the customer button and its dialog are the only way to switch.
		server.data.getAsJsonArray("users").get(2).getAsJsonObject().addProperty("profileCustomers", 1);
		final StartActivity start = startScreen("fleet");
		assertEquals(View.GONE, start.findViewById(R.id.start_spinnerCustomer).getVisibility());
		start.findViewById(R.id.start_buttonCustomer).performClick();
		final ListView list = (ListView) shown(start.getSupportFragmentManager(), CustomerSelectionDialogFragment.class).getView().findViewById(R.id.customer_selection_listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Row 2 of the three rows is clicked. The subtitle and reservation 1005 in the drawer
		// prove the switch, and id 10 is then the stored default.
		list.performItemClick(null, 2, 2);
		waitFor(() -> "Fleet East".equals(start.getSupportActionBar().getSubtitle()) && drawerLists(start, 1005));
		assertEquals(10, Preferences.getDefaultCustomerId(sp));
		requestsDone(true);
		// After the session is cleared, a new login picks up the stored customer, so the subtitle
		// shows it again.
		Session.getInstance().clear();
		assertEquals("Fleet East", startScreen("fleet").getSupportActionBar().getSubtitle());
	}

	@Test
	public void profileListingNoCustomerShowsTheCustomerPickerEmpty() throws Exception {
		// With the value 0, the customer button is still visible but its text is empty.
		server.data.getAsJsonArray("users").get(2).getAsJsonObject().addProperty("profileCustomers", 0);
		StartActivity start = startScreen("fleet");
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_buttonCustomer).getVisibility());
		assertEquals("", text(start.getWindow().getDecorView(), R.id.start_buttonCustomer));
	}

	@Test
	public void aboutShowsANewerStoreVersionWithItsNotesOtherwiseUpToDate() throws Exception {
		StartActivity start = startScreen("demo");
		clickDrawer(start, StartActivity.ID_ABOUT);
		final View about = shown(start.getSupportFragmentManager(), AboutDialogFragment.class).getView();
		// The title joins the app name with " V1.0".
		assertEquals(start.getString(R.string.app_name) + " V1.0", text(about, R.id.about_textViewTitle));
		// The update section appears only once the store data has loaded, so the test waits for
		// it.
		waitFor(() -> about.findViewById(R.id.about_update_layout).getVisibility() == View.VISIBLE);
		assertTrue(text(about, R.id.about_textViewNewVersion).contains("1.0.1"));
		assertEquals("Bug fixes and a faster map.", text(about, R.id.about_textViewChanges));
		// The update button opens the store page of this package through the market scheme.
		about.findViewById(R.id.about_buttonUpdate).performClick();
		assertEquals("market://details?id=" + start.getPackageName(), shadowOf(start).getNextStartedActivity().getDataString());

		// With a store version of "1.00", the second dialog reports the app as up to date and
		// hides the update section, so "1.00" is not treated as newer than 1.0.
		server.data.getAsJsonObject("store").addProperty("version", "1.00");
		clickDrawer(start, StartActivity.ID_ABOUT);
		final View upToDate = shown(start.getSupportFragmentManager(), AboutDialogFragment.class).getView();
		waitFor(() -> upToDate.findViewById(R.id.about_textViewAppUpToDate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, upToDate.findViewById(R.id.about_update_layout).getVisibility());
	}

	@Test
	public void aboutClosedBeforeTheStorePageLoadsStaysClosed() throws Exception {
		StartActivity start = startScreen("demo");
		List<Runnable> loads = new ArrayList<>();
		// The AsyncTask runnables are queued in loads and not run, so the dialog can be dismissed
		// before any load starts. They are run afterwards, and the main looper is drained on both
		// sides.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		clickDrawer(start, StartActivity.ID_ABOUT);
		shown(start.getSupportFragmentManager(), AboutDialogFragment.class).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		loads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// No added AboutDialogFragment may remain once the late result arrives, so a finished load
		// must not bring the dialog back.
		assertTrue(start.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AboutDialogFragment && f.isAdded()));
	}

	@Test
	public void licensesShowTheLibraries() throws Exception {
		StartActivity start = startScreen("solo");
		clickDrawer(start, StartActivity.ID_LICENSES);
		assertTrue(shown(start.getSupportFragmentManager(), LicensesDialogFragment.class).getDialog().isShowing());
	}

	@Test
	public void drawerExtrasOpenTheirPages() throws Exception {
		JsonObject menu = server.data.getAsJsonObject("runtime").getAsJsonObject("navigationMenu");
		// These runtime properties switch on the social icons and give them the page ids that
		// appear in the expected addresses below.
		menu.addProperty("startShowSocialLinks", true);
		menu.addProperty("startFacebookPageId", "demofb");
		menu.addProperty("startTwitterName", "demotw");
		menu.addProperty("startGooglePlusId", "4711");
		StartActivity start = startScreen("demo");
		// Drawer entry 100 opens the runtime configuration address on the server.
		clickDrawer(start, 100);
		assertEquals("http://localhost:18080/config/runtime.json", shadowOf(start).getNextStartedActivity().getDataString());
		// icons and pages are matched by index, and each click must start a view of the page at
		// the same index.
		int[] icons = { R.id.start_rate_view, R.id.start_facebook_view, R.id.start_twitter_view, R.id.start_google_plus_view };
		String[] pages = { "market://details?id=" + start.getPackageName(), "https://www.facebook.com/demofb", "https://twitter.com/demotw",
				"https://plus.google.com/4711" };
		for (int i = 0; i < icons.length; i++) {
			start.findViewById(icons[i]).performClick();
			assertEquals(pages[i], shadowOf(start).getNextStartedActivity().getDataString());
		}
		start.findViewById(R.id.start_mail_view).performClick();
		// The mail button starts an intent that wraps the real one in EXTRA_INTENT. The wrapped
		// intent is a SEND whose first recipient is the service address.
		Intent mail = shadowOf(start).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * Walks every drawer row and returns true at the first reservation with the given id. Rows
	 * without a reservation, such as menu entries, fail the null check, and false comes back only
	 * after all rows.
	 */
	private static boolean drawerLists(StartActivity start, int reservationId) {
		StickyListHeadersListView list = (StickyListHeadersListView) start.findViewById(R.id.start_drawer_list);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			NavigationDrawerListItem item = (NavigationDrawerListItem) list.getAdapter().getItem(p);
			if (item.getReservation() != null && item.getReservation().getId() == reservationId) {
				return true;
			}
		}
		return false;
	}
}
