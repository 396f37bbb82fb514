/*
 * Covers the booking form: opening it from the start list and sending a booking with custom field
 * values. It also checks that booking stays off when the driver list cannot be loaded, and that
 * every failed field check is listed before any request is made.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.Reservation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest extends AppTestSupport {

	/**
	 * Set by open or by a test that builds the activity itself; field reads rows from it.
	 */
	private BookActivity book;

	/** Picks Potsdam Hbf (one car, so one offer) in the list; the hub then starts the booking form. */
	private StartActivity pick() throws Exception {
		StartActivity start = start("demo");
		final ListView list = (ListView) start.findViewById(android.R.id.list);
		// Waits for all three rows, so the click hits the second one once the list is filled.
		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(1), 1, 0);
		return start;
	}

	/** Opens the booking form for the picked offer and waits for its fields. */
	private void open() throws Exception {
		book = next(pick(), BookActivity.class);
		final ViewGroup fields = (ViewGroup) book.findViewById(R.id.reservation_info_additional_fields);
		// Custom field rows are added only after their definitions arrive, so field would find
		// nothing before this.
		waitFor(() -> fields.getChildCount() > 0);
	}

	/** The input of the form row with this label. */
	private View field(String label) {
		ViewGroup fields = (ViewGroup) book.findViewById(R.id.reservation_info_additional_fields);
		for (int i = 0; i < fields.getChildCount(); i++) {
			View row = fields.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.custom_field_textViewLabel)).getText().toString())) {
				// The input is the first child of the row's custom_fields_layout, whatever its
				// type.
				return ((ViewGroup) row.findViewById(R.id.custom_fields_layout)).getChildAt(0);
			}
		}
		// Naming the label in the failure makes a renamed or missing field easy to spot.
		throw new AssertionError(label);
	}

	@Test
	public void bookingOpensTheNewReservation() throws Exception {
		open();
		// The driver spinner is preselected with the logged-in user's name.
		assertEquals("Max Muster", ((Spinner) field("Driver")).getSelectedItem().toString());
		((EditText) field("Purpose")).setText("Customer visit");
		((EditText) field("Remark")).setText("Back by noon");
		book.findViewById(R.id.reservation_info_button_book).performClick();
		Intent intent = nextStarted(book);
		Reservation reservation = (Reservation) intent.getSerializableExtra(StartActivity.EXTRA_RESERVATION);
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
		JsonObject booked = server.bookings.reservations.get(server.bookings.reservations.size() - 1);
		assertEquals(reservation.getId().intValue(), booked.get("id").getAsInt());
		assertEquals(104, booked.get("itemId").getAsInt());
		assertEquals("Back by noon", booked.get("externalRemark").getAsString());
		// Custom field values are stored under the field's id, here "1" for Purpose.
		assertEquals("Customer visit", booked.getAsJsonObject("customFieldValues").getAsJsonObject("1").get("valueString").getAsString());
		// Building StartActivity from the booking's intent makes it open InformationActivity for
		// the passed reservation.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		assertEquals(InformationActivity.class.getName(), nextStarted(start).getComponent().getClassName());
	}

	@Test
	public void aDriverListThatFailsLeavesBookingOff() throws Exception {
		Intent intent = nextStarted(pick());
		// Changing the stored password after login makes the form's next authenticated request
		// fail as a failed login.
		server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed");
		book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
		assertEquals(book.getString(R.string.error_message_login_failed), errorShown());
		assertFalse(book.findViewById(R.id.reservation_info_button_book).isEnabled());
	}

	@Test
	public void bookChecksTheFieldsFirst() throws Exception {
		JsonObject provider = server.data.getAsJsonObject("provider");
		provider.getAsJsonObject("reservationDetails").addProperty("ridesharingDestinationFieldBehaviour", "RidesharingDestinationFieldOptionalOnlyWhenNotShared");
		JsonObject extras = provider.getAsJsonArray("customFields").get(2).getAsJsonObject();
		// Makes one option required in the third custom field and gives it its own message, which
		// appears as "Pick one" below.
		extras.addProperty("optionCountRequired", 1);
		extras.addProperty("errorMessage", "Pick one");
		// Under the behaviour set above, checking ride sharing makes the destination required.
		open();
		((CheckBox) field("Ride sharing")).setChecked(true);
		((EditText) field("Purpose")).setText("ab");
		((EditText) field("Passengers")).setText("");
		((EditText) field("Budget")).setText("");
		int reservations = server.bookings.reservations.size();
		book.findViewById(R.id.reservation_info_button_book).performClick();
		// The messages are listed one per line, each prefixed with "- ", starting with the
		// destination check. The rest come from the field definitions, including the "Pick one"
		// set above.
		assertEquals("- " + book.getString(R.string.destination_error) + "\n- Required\n- Pick one\n- 0-8\n- 0-500", errorShown());
		assertNull(shadowOf(book).peekNextStartedActivity());
		// No booking request was sent, so the server holds the same number of reservations.
		assertEquals(reservations, server.bookings.reservations.size());
	}
}
