/*
 * Tests the my-reservations list: rows are grouped under month headers, more pages load as the
 * list is scrolled to its end, a failed page is asked for again, and a row opens the drive or
 * information screen. The test first adds thirty old reservations to the server data, then opens
 * StartActivity with navigateTo 2 and scrolls page by page while watching the adapter's count.
 */
package com.zendavio.inversbookingapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.DriveActivity;
import com.zendavio.inversbookingapp.activities.InformationActivity;
import com.zendavio.inversbookingapp.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MyReservationsFragmentTest extends AppTestSupport {

	@Test
	public void listIsGroupedByMonthPagedOnScrollAndOpensTheReservation() throws Exception {
		JsonObject used = stored(1000);
		// Thirty copies of reservation 1000 get ids 3001 to 3030. Copy i starts i times 10 days
		// (86400000 ms a day) before the original, so copy 3 is 30 days earlier and copy 30 is 300
		// days earlier. Each lasts 7200000 ms, two hours, so the copies cover about ten months.
		for (int i = 1; i <= 30; i++) {
			JsonObject r = used.deepCopy();
			r.addProperty("id", 3000 + i);
			r.addProperty("from", used.get("from").getAsLong() - i * 10 * 86400000L);
			r.addProperty("until", r.get("from").getAsLong() + 7200000L);
			server.bookings.reservations.add(r);
		}
		// Reservation 1001 is marked used and open. The clicks at the end show that the first two
		// rows open different screens.
		move(1001, -30, 120).addProperty("used", true);
		stored(1001).addProperty("open", true);
		Intent intent = nextStarted(login("demo")).putExtra("navigateTo", 2);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		final StickyListHeadersListView list = (StickyListHeadersListView) start.findViewById(R.id.my_reservations_listView);
		final ListAdapter adapter = list.getAdapter();
		// The first page holds 10 rows.
		assertEquals(10, adapter.getCount());
		// A page that fails is asked for again on the next scroll.
		JsonObject demo = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
		requestsDone(true);
		// The changed password makes the next page request fail with the login error. The password
		// is restored before the loop, so the retry on the next scroll succeeds.
		demo.addProperty("password", "changed");
		list.setSelection(adapter.getCount() - 1);
		assertEquals(start.getString(R.string.error_message_login_failed), errorShown());
		demo.addProperty("password", "demo");
		for (int page = 0; page < 3; page++) {
			final int count = adapter.getCount();
			list.setSelection(count - 1);
			// Moves the main looper clock on by 100 ms so that delayed work posted by the scroll
			// runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each scroll adds up to 15 rows, up to 32: the two original reservations plus thirty
			// copies. The count goes 10, 25, 32, and the third pass checks that 32 stays 32.
			waitFor(() -> adapter.getCount() == Math.min(count + 15, 32));
		}
		StickyListHeadersAdapter headers = (StickyListHeadersAdapter) adapter;
		Set<Long> ids = new HashSet<>();
		Set<String> months = new HashSet<>();
		for (int p = 0; p < adapter.getCount(); p++) {
			ids.add(headers.getHeaderId(p));
			months.add(((TextView) headers.getHeaderView(p, null, list).findViewById(R.id.reservations_section_header_title)).getText().toString());
		}
		assertTrue(months.size() >= 10);
		// Each distinct month title must have exactly one distinct header id, so rows are grouped
		// by month and not split or merged.
		assertEquals(months.size(), ids.size());
		list.getWrappedList().performItemClick(null, 0, 0);
		assertEquals(DriveActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		list.getWrappedList().performItemClick(null, 1, 1);
		assertEquals(InformationActivity.class.getName(), nextStarted(start).getComponent().getClassName());
	}
}
