/*
 * Tests the station-based new-reservation screen: the search window and its pickers, place search,
 * map type and layers, sorting by own location, and how a station's offers lead to selection,
 * booking or an error. open() logs in as demo, keeps the StartActivity in start and waits for the
 * three stations. The other helpers read the map, count layer shapes and drive the date and time
 * dialogs. Tests that must control background work replace the AsyncTask executor, either to run
 * tasks at once or to queue them.
 */
package com.zendavio.inversbookingapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.BookActivity;
import com.zendavio.inversbookingapp.activities.SelectionActivity;
import com.zendavio.inversbookingapp.activities.StartActivity;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.enums.MapMode;
import com.zendavio.inversbookingapp.geojson.Layer;
import com.zendavio.inversbookingapp.tools.ArrayAdapterSearchView;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.iwla.entities.ReservationOffer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.MapView;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.Polygon;

@RunWith(RobolectricTestRunner.class)
public class NewReservationFragmentTest extends AppTestSupport {

	/**
	 * Set by open() or by the test itself. The helpers below read it, so they work only once it is
	 * set.
	 */
	private StartActivity start;

	/** Logs in as demo and waits for the first search's three stations. */
	private ListView open() throws Exception {
		start = start("demo");
		assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.start_content_frame) instanceof NewReservationFragment);
		final ListView list = (ListView) start.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() == 3);
		return list;
	}

	private GoogleMap map() {
		return ((MapView) start.findViewById(R.id.map_mapView)).getExtendedMap();
	}

	/** Points (markers in the layer's cluster group) and polygons of the charging layer (id 2). */
	private int layerShapes() {
		int count = 0;
		for (Marker marker : map().getMarkers()) {
			count += marker.getClusterGroup() == 2 ? 1 : 0;
		}
		for (Polygon polygon : map().getPolygons()) {
			count += polygon.getData() instanceof Layer ? 1 : 0;
		}
		return count;
	}

	private String text(int id) {
		return text(start.getWindow().getDecorView(), id);
	}

	private View dialog(int fieldId, String tag) {
		// Clicking the field shows a DialogFragment, but the fragment transaction is posted. The
		// looper must be idled before findFragmentByTag can find it.
		start.findViewById(fieldId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) start.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private void pickDate(int fieldId, String tag, DateTime date) {
		ViewGroup picker = (ViewGroup) dialog(fieldId, tag);
		((DatePicker) picker.getChildAt(0)).updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
		// The second child of the date dialog's view is clicked to confirm the date.
		picker.getChildAt(1).performClick();
	}

	/** Picks a time in the 12-hour picker: hour index (0 = "1") and AM/PM. */
	private void pickTime(int fieldId, String tag, int hour, int pm) {
		View picker = dialog(fieldId, tag);
		((NumberPicker) picker.findViewById(R.id.time_layout_numberPickerHour)).setValue(hour);
		((NumberPicker) picker.findViewById(R.id.time_layout_numberPickerAMPM)).setValue(pm);
		picker.findViewById(R.id.time_layout_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchShowsTheStationsOfTheChosenWindow() throws Exception {
		move(1004, -30, 150).addProperty("itemId", 102);
		final ListView list = open();
		// The third station's availability names its car and price.
		assertEquals("Renault Zoe - €13.00", ((TextView) list.getChildAt(2).findViewById(R.id.location_item_textView_availability)).getText().toString());
		assertEquals(3, map().getMarkers().size());
		SearchParametersFragment search = (SearchParametersFragment) start.getSupportFragmentManager()
				.findFragmentById(R.id.start_content_frame).getChildFragmentManager().findFragmentById(R.id.new_reservation_search_parameters_frame);
		// Setting the until date to yesterday also moves the from time: the next assertion shows
		// from stays exactly two hours before until.
		pickDate(R.id.search_editTextUntilDate, SearchParametersFragment.DATE_UNTIL_TAG, new DateTime().minusDays(1));
		assertEquals("Yesterday", text(R.id.search_editTextUntilDate));
		assertEquals(search.getDateTimeUntil().minusHours(2), search.getDateTimeFrom());
		// Hour index 11 is "12" and 1 is PM, so the from time becomes noon, which the field shows
		// as "12:".
		pickTime(R.id.search_editTextFromTime, SearchParametersFragment.TIME_FROM_TAG, 11, 1);
		assertTrue(text(R.id.search_editTextFromTime).startsWith("12:"));
		assertTrue(search.getDateTimeUntil().isAfter(search.getDateTimeFrom()));
		((TextView) start.findViewById(R.id.new_reservation_search_textView_times)).setText("");
		start.findViewById(R.id.search_buttonShow).performClick();
		waitFor(() -> text(R.id.new_reservation_search_textView_times).length() > 0);
		assertTrue(text(R.id.new_reservation_search_textView_times).contains("12:"));
		assertEquals("Alexanderplatz", ((TextView) list.getChildAt(0).findViewById(R.id.location_item_textView_name)).getText());
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.location_item_textView_availability)).getText().toString().startsWith("Fiat 500 - €"));
		assertEquals(3, map().getMarkers().size());
	}

	@Test
	public void pickingAPlaceMovesTheMap() throws Exception {
		open();
		Menu menu = shadowOf(start).getOptionsMenu();
		// The search action must be expanded before its action view can take text.
		menu.findItem(R.id.action_search).expandActionView();
		final ArrayAdapterSearchView search = (ArrayAdapterSearchView) menu.findItem(R.id.action_search).getActionView();
		search.setText("Sanssouci");
		// The query gives one suggestion. The dropdown shows it in a popup whose content view is
		// the suggestion list.
		waitFor(() -> search.getAdapter().getCount() == 1);
		search.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		// The camera moves to the chosen place, within 0.001 degrees in latitude and longitude.
		waitFor(() -> Math.abs(map().getCameraPosition().target.latitude - 52.4043) < 0.001);
		assertEquals(13.0386, map().getCameraPosition().target.longitude, 0.001);
	}

	@Test
	public void mapMenuKeepsTypeAndTrafficAndTogglesLayers() throws Exception {
		open();
		Menu menu = shadowOf(start).getOptionsMenu();
		menu.performIdentifierAction(R.id.map_menu_mode_satellite, 0);
		menu.performIdentifierAction(R.id.map_menu_mode_traffic, 0);
		// Both menu choices are stored in the default shared preferences.
		assertEquals(MapMode.Satellite, Preferences.getMapMode(start.getDefaultSharedPreferences()));
		assertTrue(Preferences.getMapTraffic(start.getDefaultSharedPreferences()));
		// Menu item 2 toggles layer 2. The first toggle adds 4 shapes; since the marker count goes
		// from 3 to 6, three are points and one is a polygon. The second toggle removes them all
		// again.
		menu.performIdentifierAction(2, 0);
		waitFor(() -> layerShapes() == 4);
		assertEquals(6, map().getMarkers().size());
		menu.performIdentifierAction(2, 0);
		assertEquals(0, layerShapes());
		assertEquals(3, map().getMarkers().size());
	}

	/** Own location 52.5 N; stations on its meridian in float steps (about 0.42 m): Hbf nearest, then 0.85 m and 1.7 m further. */
	@Test
	public void ownLocationSortsListAndMapByDistanceEvenUnderAMetreApart() throws Exception {
		// Latitudes are 52.5 plus a step count times 2^-18 degrees. The third station, at -236, is
		// nearest, and the others, at 238 and 240, are 2 and 4 steps further away.
		int[] steps = { 238, 240, -236 };
		for (int i = 0; i < steps.length; i++) {
			JsonObject position = server.data.getAsJsonArray("stations").get(i).getAsJsonObject().getAsJsonObject("position");
			position.addProperty("latitude", 52.5 + steps[i] * Math.pow(2, -18));
			// Both the station longitudes and the own location use the same float 13.4f, widened
			// the same way, so the stations differ from the own location only in latitude.
			position.addProperty("longitude", 13.4f);
		}
		server.data.getAsJsonObject("runtime").getAsJsonObject("map").addProperty("mapOffersInExtract", 1);
		Location own = new Location(LocationManager.GPS_PROVIDER);
		own.setLatitude(52.5);
		own.setLongitude(13.4f);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, own);
		final ListView list = open();
		waitFor(() -> "Potsdam Hbf".equals(((TextView) list.getChildAt(0).findViewById(R.id.location_item_textView_name)).getText().toString()));
		assertEquals("Alexanderplatz", ((TextView) list.getChildAt(1).findViewById(R.id.location_item_textView_name)).getText().toString());
		// The nearest station lies south of 52.5, and the camera target is south of it too.
		assertTrue(map().getCameraPosition().target.latitude < 52.5);
	}

	@Test
	public void layersToggleBeforeTheMapIsSetUp() throws Exception {
		// Login runs while the server is still up. Only the start screen is built after it stops.
		Intent intent = nextStarted(login("demo"));
		// With the stand-in down the search fails, so the map is never set up.
		server.stop();
		start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		Menu menu = shadowOf(start).getOptionsMenu();
		// With no map, the first toggle shows an error and does not throw, and the second toggle
		// leaves the item unchecked.
		menu.performIdentifierAction(2, 0);
		errorShown();
		menu.performIdentifierAction(2, 0);
		assertFalse(menu.findItem(2).isChecked());
	}

	@Test
	public void unreadableLayerIsNotDrawn() throws Exception {
		unreadableLayerFeed();
		open();
		// The download runs at once on this thread, so an exception in it would reach the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(start).getOptionsMenu().performIdentifierAction(2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing from the unreadable layer reaches the map.
		assertEquals(0, layerShapes());
	}

	@Test
	public void layerArrivingAfterTheScreenWasLeftIsKept() throws Exception {
		open();
		List<Runnable> downloads = new ArrayList<>();
		// The queued download does not run until the test has switched to all reservations and
		// left this screen.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		shadowOf(start).getOptionsMenu().performIdentifierAction(2, 0);
		clickDrawer(start, StartActivity.ID_ALL_RESERVATIONS);
		shadowOf(Looper.getMainLooper()).idle();
		downloads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The 4 features end up in PrivateCache under layer id 2, even though the fragment that
		// asked for them is gone.
		assertEquals(4, PrivateCache.getInstance().getCollection(2).getFeatures().size());
	}

	@Test
	public void noOfferShowsThatNoCarWasFound() throws Exception {
		open();
		// The stand-in answers a request without offers with an error, so the empty list is handed in here.
		NewReservationFragment fragment = (NewReservationFragment) start.getSupportFragmentManager().findFragmentById(R.id.start_content_frame);
		// An empty offer list for the first map item must show the no-item message and start no
		// activity.
		fragment.onMakeReservationSuccessful(new ArrayList<ReservationOffer>(), fragment.getAllMapItems().get(0));
		assertEquals(start.getString(R.string.error_message_no_item_found), errorShown());
		assertNull(shadowOf(start).peekNextStartedActivity());
	}

	@Test
	public void pickingAStationGetsItsOffers() throws Exception {
		ListView list = open();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity selection = next(start, SelectionActivity.class);
		// Clicking the first station opens SelectionActivity, which lists its 2 offers.
		assertEquals(2, ((ListView) selection.findViewById(android.R.id.list)).getAdapter().getCount());
		list.getChildAt(1).findViewById(R.id.location_item_imageView_bubble).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) start.findViewById(R.id.map_mapView);
		// After the second row's bubble is clicked, the last child of the map view is clicked, and
		// it leads straight to BookActivity for a single car.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		Activity book = next(start, BookActivity.class);
		assertEquals("Fiat 500\nP-ZD 104", ((TextView) book.findViewById(R.id.reservation_info_textView_car_title)).getText().toString());
	}

	@Test
	public void offersThatAreAllRefusedShowTheirReasons() throws Exception {
		final ListView list = open();
		// A from date of yesterday makes every offer of the first station refused. Its click then
		// shows the beginminimum reason as a toast and starts nothing.
		pickDate(R.id.search_editTextFromDate, SearchParametersFragment.DATE_FROM_TAG, new DateTime().minusDays(1));
		((TextView) start.findViewById(R.id.new_reservation_search_textView_times)).setText("");
		start.findViewById(R.id.search_buttonShow).performClick();
		waitFor(() -> text(R.id.new_reservation_search_textView_times).length() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(start.getString(R.string.beginminimum), errorShown());
		assertNull(shadowOf(start).peekNextStartedActivity());
	}
}
