/*
 * Runs the server in free-floating mode and walks from the start list into the booking screen,
 * where the start button books and opens the car in one go. It then checks what the server stored
 * and the reservation handed back to the start screen.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.enums.UsageStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The booking screen of a provider in free-floating mode. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityFreeTest extends AppTestSupport {

	@Override
	protected boolean freeFloating() {
		// Makes startServer launch the BookingServer in free-floating mode.
		return true;
	}

	@Test
	public void startBooksAndOpensTheCar() throws Exception {
		// The start button is offered only with this runtime flag set, as the visibility assertion
		// below checks.
		server.data.getAsJsonObject("runtime").getAsJsonObject("general").addProperty("enableStartDirectly", true);
		StartActivity start = start("demo");
		final ListView list = (ListView) start.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final BookActivity book = next(start, BookActivity.class);
		View startButton = book.findViewById(R.id.reservation_info_button_start);
		assertEquals(View.VISIBLE, startButton.getVisibility());
		startButton.performClick();
		// The car dialog appears only after the booking reply, so this wait also covers the
		// booking request.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vcs_imageViewOpen) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.vcs_imageViewOpen).performClick();
		// The new booking is appended last to the server's list.
		final JsonObject booked = server.bookings.reservations.get(server.bookings.reservations.size() - 1);
		// One stored swipe means the open command reached the server.
		waitFor(() -> booked.getAsJsonArray("swipes").size() == 1);
		Dialog waiting = ShadowDialog.getLatestDialog();
		waiting.findViewById(R.id.open_close_waiting_buttonOk).performClick();
		// Confirming the waiting dialog starts StartActivity with the new reservation as an extra.
		Intent intent = nextStarted(book);
		Reservation reservation = (Reservation) intent.getSerializableExtra(StartActivity.EXTRA_RESERVATION);
		assertEquals(104, booked.get("itemId").getAsInt());
		assertEquals(booked.get("id").getAsInt(), reservation.getId().intValue());
		assertEquals(UsageStateType.CurrentlyInUse, reservation.getUsageState());
	}
}
