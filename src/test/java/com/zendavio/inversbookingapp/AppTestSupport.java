/*
 * Base class for the Robolectric tests: each test gets a newly started BookingServer. After the
 * test, pending replies are drained, the server is stopped and the session and cache singletons
 * are cleared. The static helpers drive the app by idling the main looper in short steps until a
 * condition holds, so that Volley replies and fragment transactions get delivered. login, start
 * and next chain the login screen into the activity it opens.
 */
package com.zendavio.inversbookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.activities.LoginActivity;
import com.zendavio.inversbookingapp.activities.StartActivity;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListItem;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import org.holoeverywhere.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;

import bookingserver.BookingServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shared set-up of the app's tests: the stand-in booking server on the port that the app's
 * configuration names, a fresh session, waiting for replies and logging in through the login
 * screen.
 */
public abstract class AppTestSupport {

	/**
	 * Created anew before every test, so changes one test makes to its data or bookings never
	 * reach another.
	 */
	protected BookingServer server;

	@Before
	public void startServer() throws Exception {
		// Subclasses choose the server's mode through freeFloating, which is read here before each
		// test.
		server = BookingServer.start(18080, freeFloating());
	}

	@After
	public void stopServer() throws Exception {
		// A reply left on the main looper would hold back the next test's equal requests in Volley.
		requestsDone(false);
		server.stop();
		// Session and PrivateCache are singletons that outlive the test instance. Clearing them
		// keeps the next test from starting logged in or with old cached data.
		Session.getInstance().clear();
		PrivateCache.getInstance().clear();
	}

	/**
	 * Overridden to return true by tests of the free-floating mode.
	 */
	protected boolean freeFloating() {
		return false;
	}

	/** Idles the main looper until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// Checked before each idle, so a condition that never holds fails after about 15 s
			// instead of hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives Volley's background threads time to finish network work
			// between idles.
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place so that the get below can take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Types user and password (the same) into a new login screen and taps "Log in". */
	public static LoginActivity login(String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, user, user);
		return login;
	}

	/** Types user and password into the login screen and taps "Log in". */
	public static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_editTextLogin)).setText(user);
		((EditText) login.findViewById(R.id.login_editTextPassword)).setText(password);
		login.findViewById(R.id.login_buttonLogin).performClick();
	}

	/** The text of the TextView with this id below root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs the user in and starts the start screen that the login opens, once its first replies are in. */
	public static StartActivity startScreen(String user) throws Exception {
		// start returns as soon as the start screen is set up. Waiting for the request queue to
		// empty means its lists and drawer are filled before the caller looks at them.
		StartActivity start = start(user);
		requestsDone(true);
		return start;
	}

	/** Idles the main looper until the app's request queue has no request left (at most 15 s; fails then if asked). */
	public static void requestsDone(boolean failOnTimeout) throws Exception {
		// Reads Volley's set of in-flight requests by reflection. The set is the queue's own
		// field, so isEmpty follows requests as they finish.
		Set<?> current = ReflectionHelpers.getField(ReflectionHelpers.getField(VolleySingleton.getInstance(), "requestQueue"), "mCurrentRequests");
		long end = System.currentTimeMillis() + 15000;
		while (!current.isEmpty()) {
			// With failOnTimeout false the assertion never fires and the loop just returns after
			// the deadline, so teardown can drain without failing a test.
			assertTrue("requests left", !failOnTimeout || System.currentTimeMillis() < end);
			if (System.currentTimeMillis() > end) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Clicks the drawer entry with the given id. */
	public static void clickDrawer(StartActivity start, int id) {
		StickyListHeadersListView list = (StickyListHeadersListView) start.findViewById(R.id.start_drawer_list);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (((NavigationDrawerListItem) list.getAdapter().getItem(p)).getId() == id) {
				// The wrapped list gets the position without a view, which is enough to reach its
				// item click listener.
				list.getWrappedList().performItemClick(null, p, p);
				return;
			}
		}
		// Reached only when no entry carries the id.
		fail("no drawer entry " + id);
	}

	/** The stand-in's stored reservation with this id (times in epoch ms). */
	protected JsonObject stored(int id) {
		// Returns the live JsonObject, so changes to it alter what the server serves next.
		for (JsonObject r : server.bookings.reservations) {
			if (r.get("id").getAsInt() == id) {
				return r;
			}
		}
		return null;
	}

	/** Moves the stand-in's reservation to start in the given minutes and last the given length. */
	protected JsonObject move(int id, int startInMinutes, int minutes) {
		JsonObject r = stored(id);
		// The L suffix keeps the product in long. For example, move(1001, -30, 150) stores from =
		// now − 30 min and until = from + 150 min, which is now + 120 min.
		r.addProperty("from", System.currentTimeMillis() + startInMinutes * 60000L);
		r.addProperty("until", r.get("from").getAsLong() + minutes * 60000L);
		return r;
	}

	/** Puts an object where the first layer's first point has its name, so that the layer's feed can't be read. */
	protected void unreadableLayerFeed() {
		JsonObject names = new JsonObject();
		names.addProperty("en", "Charger Alexa");
		// Replaces the first element of the first point of the first layer with an object.
		server.data.getAsJsonArray("layers").get(0).getAsJsonObject().getAsJsonArray("points").get(0).getAsJsonArray().set(0, names);
	}

	/** The logged-in session's cached reservation with this id. */
	public static Reservation cached(int id) {
		// Returns null when the id is absent, for example after a reservation was cancelled.
		for (Reservation r : Session.getInstance().getCache().getReservations()) {
			if (r.getId() == id) {
				return r;
			}
		}
		return null;
	}

	/** Lets pending work run, then waits until the fragment manager holds an added fragment of this type and returns the last. */
	@SuppressWarnings("unchecked")
	public static <T> T shown(final FragmentManager manager, final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		// Idling first runs pending fragment transactions before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
					// Every matching added fragment overwrites the previous one, so the one found
					// last in manager order wins. getFragments may be null before any fragment was
					// added.
					found[0] = type.isInstance(f) && f.isAdded() ? f : found[0];
				}
				return found[0] != null;
			}
		});
		return (T) found[0];
	}

	/** Logs in and starts the hub that the login screen opens. */
	public static StartActivity start(String user) throws Exception {
		return next(login(user), StartActivity.class);
	}

	/** Starts the activity that the given one started next, which must be of the given type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = nextStarted(from);
		// Comparing class names lets a wrong target fail with a readable message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the last error toast (Tools.showError), once one has been shown. */
	public static String errorShown() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.error_toast_textViewMessage)).getText().toString();
	}
}
