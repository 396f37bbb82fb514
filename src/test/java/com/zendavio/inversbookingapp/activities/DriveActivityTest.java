/*
 * Covers the drive screen of a running reservation: the remaining time, the station title and the
 * map with its fence, and route intents to the station. It also covers ending the trip through the
 * question, confirmation and close dialogs, and how the layer feed is drawn or left out.
 * Reservations are moved relative to the current time before login, so the cached copy the screen
 * is built from already has the wanted state.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.ConfirmationTextDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.geojson.Layer;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.enums.UsageStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.Polygon;
import pl.mg6.android.maps.extensions.SupportMapFragment;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest extends AppTestSupport {

	@Test
	public void drivingShowsTimeStationAndFenceAndEndingClosesTheCar() throws Exception {
		// No layer feed, so the map holds only the station and its fence whatever the download's timing.
		server.data.add("layers", new JsonArray());
		// Started 30 minutes ago and lasting 150, so it ends 120 minutes from now.
		final JsonObject stored = move(1001, -30, 150);
		// Marked as used and open, the reservation comes back from login as CurrentlyInUse.
		stored.addProperty("used", true);
		stored.addProperty("open", true);
		// Login fills the session cache that cached(1001) reads below.
		nextStarted(login("demo"));
		assertEquals(UsageStateType.CurrentlyInUse, cached(1001).getUsageState());
		DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, new Intent().putExtra("reservation", cached(1001))).setup()
				.pause().stop().start().resume().get();
		assertEquals(1, shadowOf(drive.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
		// About 120 minutes remain, minus the seconds the test has taken so far, so the text reads
		// 1 hour and 59 minutes.
		assertTrue(((TextView) drive.findViewById(R.id.drive_textView_end_value)).getText().toString().startsWith("in 1 hour and 59 minutes\n"));
		assertEquals("Potsdamer Platz\nBerlin", ((TextView) drive.findViewById(R.id.drive_textView_place_title)).getText().toString());
		final GoogleMap map = ((SupportMapFragment) drive.getSupportFragmentManager().findFragmentById(R.id.drive_map_fragment)).getExtendedMap();
		waitFor(() -> map.getPolygons().size() == 1);
		assertEquals(1, map.getMarkers().size());

		drive.findViewById(R.id.drive_button_navigate_to_location).performClick();
		assertEquals("http://maps.google.com/maps?daddr=52.5096,13.3759", nextStarted(drive).getDataString());
		final ViewGroup mapView = (ViewGroup) drive.getSupportFragmentManager().findFragmentById(R.id.drive_map_fragment).getView();
		// The map fragment's view gets one child for the station marker. Clicking it adds a second
		// child, whose click routes to the marker's position; those coordinates may carry more
		// digits.
		waitFor(() -> mapView.getChildCount() == 1);
		mapView.getChildAt(0).performClick();
		waitFor(() -> mapView.getChildCount() == 2);
		mapView.getChildAt(1).performClick();
		assertTrue(nextStarted(drive).getDataString().matches("http://maps.google.com/maps\\?daddr=52\\.5096\\d*,13\\.3759\\d*"));

		// Ending asks the questions only once their definitions are cached.
		waitFor(() -> PrivateCache.getInstance().containsQuestionDefinitions(1001));
		// Taken before the click so that shown can watch for the dialogs as they are added.
		FragmentManager fm = drive.getSupportFragmentManager();
		drive.findViewById(R.id.drive_button_end_trip).performClick();
		QuestionDialogFragment question = shown(fm, QuestionDialogFragment.class);
		((RatingBar) question.getView().findViewById(R.id.question_ratingBar_digit)).setRating(4);
		question.getView().findViewById(R.id.question_button_ok).performClick();
		shown(question.getChildFragmentManager(), ConfirmationTextDialogFragment.class).getView()
				.findViewById(R.id.confirmation_text_button_ok).performClick();
		shown(fm, VCSDialogFragment.class).getView().findViewById(R.id.vcs_imageViewClose).performClick();
		VCSWaitingDialogFragment waiting = shown(fm, VCSWaitingDialogFragment.class);
		// Closing is complete once the server has the reservation closed and the answer stored.
		waitFor(() -> !stored.get("open").getAsBoolean() && stored.getAsJsonObject("answers").has("2"));
		assertEquals("OnlyClose", stored.getAsJsonArray("swipes").get(0).getAsJsonObject().get("vscAction").getAsString());
		assertEquals(1, stored.getAsJsonObject("answers").get("2").getAsInt());
		waiting.getView().findViewById(R.id.open_close_waiting_buttonOk).performClick();
		final Intent details = nextStarted(drive);
		// The reload flag makes InformationActivity fetch the reservation anew instead of showing
		// the passed copy.
		assertTrue(details.getBooleanExtra("reload", false));
		final InformationActivity info = Robolectric.buildActivity(InformationActivity.class, details).setup().get();
		// The activity replaces the passed reservation object when its reload arrives.
		waitFor(() -> info.getReservation() != details.getSerializableExtra("reservation") && info.getFieldsBeforeCustomFields() != null);
		assertEquals(UsageStateType.CurrentlyNotUsedButHasAlreadyBeenUsedBefore, info.getReservation().getUsageState());
	}

	@Test
	public void anEndWeeksAgoCountsInDays() throws Exception {
		// Starts 8 days and 2 hours ago and lasts an hour, so it ended 8 days and 1 hour ago.
		move(1001, -8 * 1440 - 120, 60);
		nextStarted(login("demo"));
		DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, new Intent().putExtra("reservation", cached(1001))).setup().get();
		assertTrue(((TextView) drive.findViewById(R.id.drive_textView_end_value)).getText().toString().startsWith("8 days and 1 hour ago\n"));
	}

	/** The drive screen of the running reservation 1001; layer downloads run at once on the calling thread. */
	private ActivityController<DriveActivity> driving() throws Exception {
		// Running AsyncTasks inline makes the layer download finish during setup, with no waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		move(1001, -30, 150).addProperty("used", true);
		nextStarted(login("demo"));
		return Robolectric.buildActivity(DriveActivity.class, new Intent().putExtra("reservation", cached(1001))).setup();
	}

	@Test
	public void layerFeedThatCannotBeReadIsLeftOffTheMap() throws Exception {
		unreadableLayerFeed();
		driving();
		// Because the feed cannot be read, nothing is cached as collection 2.
		assertNull(PrivateCache.getInstance().getCollection(2));
	}

	@Test
	public void resumingKeepsTheActiveLayerDrawnOnce() throws Exception {
		DriveActivity drive = driving().pause().resume().get();
		// Idling delivers anything posted on resume before the shapes are counted.
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = ((SupportMapFragment) drive.getSupportFragmentManager().findFragmentById(R.id.drive_map_fragment)).getExtendedMap();
		int shapes = 0;
		for (Marker marker : map.getMarkers()) {
			shapes += marker.getClusterGroup() == 2 ? 1 : 0;
		}
		for (Polygon polygon : map.getPolygons()) {
			shapes += polygon.getData() instanceof Layer ? 1 : 0;
		}
		// Markers in cluster group 2 plus polygons carrying a Layer must total the 4 of a single
		// drawing. Drawing again on resume would raise the total.
		assertEquals(4, shapes);
	}
}
