package com.zendavio.inversbookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zendavio.inversbookingapp.activities.LoginActivity;
import com.zendavio.inversbookingapp.activities.StartActivity;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.session.Session;

import org.holoeverywhere.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import bookingserver.BookingServer;

/**
 * Shared set-up of the app's tests: the stand-in booking server on the port that the app's
 * configuration names, a fresh session, waiting for replies and logging in through the login
 * screen.
 */
public abstract class AppTestSupport {

	protected BookingServer server;

	@Before
	public void startServer() throws Exception {
		server = BookingServer.start(18080, freeFloating());
	}

	@After
	public void stopServer() {
		server.stop();
		Session.getInstance().clear();
		PrivateCache.getInstance().clear();
	}

	protected boolean freeFloating() {
		return false;
	}

	/** Idles the main looper until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Types user and password (the same) into the login screen and taps "Log in". */
	public static LoginActivity login(String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editTextLogin)).setText(user);
		((EditText) login.findViewById(R.id.login_editTextPassword)).setText(user);
		login.findViewById(R.id.login_buttonLogin).performClick();
		return login;
	}

	/** Logs in and starts the hub that the login screen opens. */
	public static StartActivity start(String user) throws Exception {
		return next(login(user), StartActivity.class);
	}

	/** Starts the activity that the given one started next, which must be of the given type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the last error toast (Tools.showError). */
	public static String errorShown() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.error_toast_textViewMessage)).getText().toString();
	}
}
