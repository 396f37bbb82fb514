/*
 * Tests the new-reservation screen in free-floating mode, where single cars appear in the list and
 * on the map instead of stations. freeFloating() returns true for every test in the class. One
 * test checks the five available cars and their map markers. The other moves two cars onto one
 * point so that the map shows a cluster, whose dialog lists both cars and leads to booking the one
 * chosen.
 */
package com.zendavio.inversbookingapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.BookActivity;
import com.zendavio.inversbookingapp.activities.StartActivity;
import com.zendavio.iwla.entities.MapElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.mg6.android.maps.extensions.MapView;

/** The new-reservation screen of a provider in free-floating mode. */
@RunWith(RobolectricTestRunner.class)
public class NewReservationFragmentFreeTest extends AppTestSupport {

	/**
	 * Overrides the base-class hook, so every test here runs with free-floating data.
	 */
	@Override
	protected boolean freeFloating() {
		return true;
	}

	/**
	 * Reads the row's MapElement from the adapter, so it works for rows that are not laid out as
	 * views.
	 */
	private String name(ListView list, int row) {
		return ((MapElement) list.getAdapter().getItem(row)).getName();
	}

	@Test
	public void carsAvailableNowAreOnTheMapAndInTheList() throws Exception {
		StartActivity start = start("demo");
		final ListView list = (ListView) start.findViewById(android.R.id.list);
		// The adapter can still be null before the first search returns, so the wait checks that
		// first and then waits for 5 cars.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("Fiat 500", name(list, 0));
		assertEquals("VW Transporter", name(list, 4));
		// The availability line of the first row shows the plate and the fuel level on two lines.
		assertEquals("P-ZD 104\n40% fuelled", ((TextView) list.getChildAt(0).findViewById(R.id.location_item_textView_availability)).getText().toString());
		assertEquals(5, ((MapView) start.findViewById(R.id.map_mapView)).getExtendedMap().getMarkers().size());
	}

	@Test
	public void aClusterAtFullZoomListsItsCars() throws Exception {
		JsonObject fiat = server.data.getAsJsonArray("cars").get(4).getAsJsonObject();
		// Copying the position of car 4 onto car 1 puts two cars on the same point, so they are
		// drawn as one cluster.
		server.data.getAsJsonArray("cars").get(1).getAsJsonObject().add("position", fiat.get("position"));
		StartActivity start = start("demo");
		ListView list = (ListView) start.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		// The first row's bubble is clicked and the looper drained. Only then is the map's first
		// child clicked, which opens the dialog read below.
		list.getChildAt(0).findViewById(R.id.location_item_imageView_bubble).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) start.findViewById(R.id.map_mapView);
		mapView.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The car list is the first child of the first child of the dialog's content frame.
		ListView cars = (ListView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, cars.getAdapter().getCount());
		MapElement chosen = (MapElement) cars.getAdapter().getItem(0);
		cars.performItemClick(cars.getChildAt(0), 0, 0);
		BookActivity book = next(start, BookActivity.class);
		// The booking screen's title must be the chosen car's name and description, on two lines.
		assertEquals(chosen.getName() + "\n" + chosen.getDescription(), ((TextView) book.findViewById(R.id.reservation_info_textView_car_title)).getText().toString());
	}
}
