/*
 * Robolectric tests of the login screen: the launcher opens it, a good login fills the session and
 * moves on to the start screen, a wrong password leaves the form usable, a second try works after
 * a failed startup request, and the account links open a browser view. Each test builds the
 * activity through its whole lifecycle with setup(). The tests edit the server data in the shared
 * AppTestSupport before logging in, then check the result through the session, PrivateCache and
 * the next started intent.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.session.Session;

import org.holoeverywhere.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	@Test
	public void launcherShowsTheLoginForm() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the check covers the app's real
		// launcher entry and not an intent built by hand.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// Visibility alone is not enough, because isShown also needs every ancestor to be visible.
		// The loop checks both for the name field, the password field and the login button.
		for (int id : new int[] { R.id.login_editTextLogin, R.id.login_editTextPassword, R.id.login_buttonLogin }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void logInLoadsTheSessionAndLogsInByItselfNextTime() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_checkBoxAutoLogin)).setChecked(true);
		type(login, "demo", "demo");
		assertEquals(StartActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// These values can only have come from the responses loaded during login: the runtime
		// configuration, the selected customer, the provider's reservation parameter (15 minutes
		// per unit) and the two reservations.
		assertEquals("local-places-key", PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getPlacesApiKey(login));
		assertEquals("Demo GmbH", Session.getInstance().getCache().getSelectedCustomer().getName());
		assertEquals(15, Session.getInstance().getProviderConfiguration().getReservationParameter().getMinutesPerUnit());
		assertEquals(2, Session.getInstance().getCache().getReservations().size());

		// Clearing the session means the launches below can rely only on what was stored, not on
		// data still in memory.
		Session.getInstance().clear();
		Intent dontAutoLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.DONT_AUTO_LOGIN, true);
		// With DONT_AUTO_LOGIN set, the stored settings do not carry the screen on. It stays on
		// the form, with the remembered name, an empty password and an enabled button.
		LoginActivity kept = Robolectric.buildActivity(LoginActivity.class, dontAutoLogin).setup().get();
		assertEquals("demo", text(kept, R.id.login_editTextLogin));
		assertEquals("", text(kept, R.id.login_editTextPassword));
		assertTrue(kept.findViewById(R.id.login_buttonLogin).isEnabled());
		// Without the extra, the same stored settings lead straight to StartActivity, with no
		// typing.
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(StartActivity.class.getName(), nextStarted(auto).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsLoginFailedAndKeepsTheFormUsable() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "demo", "wrong");
		assertEquals(login.getString(R.string.error_message_login_failed), errorShown());
		assertTrue(login.findViewById(R.id.login_buttonLogin).isEnabled());
		// A null next activity proves the failed login did not start anything.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInAgainAfterAFailedStartupRequestOpensTheStartScreen() throws Exception {
		// Removing "provider" makes a request after the login itself fail. The element is kept so
		// it can be put back for the second try.
		JsonElement provider = server.data.remove("provider");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "demo", "demo");
		errorShown();
		requestsDone(true);
		server.data.add("provider", provider);
		// The second try uses the same button on the same activity, so it shows that the failed
		// attempt left the screen able to log in again.
		login.findViewById(R.id.login_buttonLogin).performClick();
		assertEquals(StartActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void forgotPasswordAndRegisterLinksOpenTheirPages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[] pages = { "password", "register" };
		int[] links = { R.id.login_textView_link_forgot_pwd, R.id.login_textView_link_register };
		for (int i = 0; i < links.length; i++) {
			TextView link = (TextView) login.findViewById(links[i]);
			assertTrue(link.isShown());
			((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
			Intent view = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://localhost:18080/account/" + pages[i], view.getDataString());
		}
	}

	/**
	 * Searches from the window's decor view, so any view in the activity's layout can be read.
	 */
	private static String text(LoginActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
