/*
 * Drives the client's request classes end to end against a BookingServer on port 18090 under
 * Robolectric. Each request is queued through VolleySingleton, and send idles the main looper
 * until an overridden deliver callback puts a reply or a RestResponse error into the shared
 * results list. The booking test chains the replies: the profile gives the customer id, the
 * reservation request gives a request id, its offers give an offer to book, and the reservation
 * list must show that booking. Session is a singleton, so setUp fills it and tearDown clears it
 * around every test.
 */
package com.zendavio.iwla.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.PostReservationData;
import com.zendavio.iwla.entities.Profile;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.entities.ReservationRequest;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.session.Login;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import bookingserver.BookingServer;

/**
 * Runs the client's booking chain against the stand-in booking server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingChainTest {

	private BookingServer server;
	/**
	 * Written by the deliver callbacks on the main looper and cleared by send before each request,
	 * so index 0 is the reply to the latest request.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// The port must match the base URL handed to Session just below.
		server = BookingServer.start(18090, false);
		Session.getInstance().initialize("http://localhost:18090/api/");
		Session.getInstance().setLogin(new Login("demo", "demo"));
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the shared Session keeps one test's login and profile out of the next.
		Session.getInstance().clear();
	}

	/** Sends the request and idles the main looper until it delivers. */
	private Object send(Request<?> request) throws InterruptedException {
		results.clear();
		VolleySingleton.getInstance().addRequestToQueue(request, this);
		// Volley delivers replies on the main looper, which Robolectric only runs when it is
		// idled, so this loop idles it every 10 ms until a callback adds a result or 15 seconds
		// pass.
		for (long end = System.currentTimeMillis() + 15000; results.isEmpty() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no reply", results.isEmpty());
		return results.get(0);
	}

	@Test
	public void booksAnOfferAndListsTheReservation() throws Exception {
		// super.deliverResponse is kept because the customer id is then read from Session, which
		// this test expects that call to fill.
		send(new GetProfile(null) {
			@Override
			protected void deliverResponse(Profile response) {
				super.deliverResponse(response);
				results.add(response);
			}

			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});
		int customerId = Session.getInstance().getProfile().getCustomers().get(0).getId();

		// A two-hour slot a week ahead from 10:00:00.000 local time; zeroing the seconds and
		// milliseconds lets the final exact comparison with getFromUtc hold.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, 7);
		from.set(Calendar.HOUR_OF_DAY, 10);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		ReservationRequest request = new ReservationRequest();
		request.setCustomerId(customerId);
		request.setFrom(from.getTime());
		request.setUntil(new Date(from.getTimeInMillis() + 2 * 3600000L));
		request.setLocationId(10);
		request.setCityId(1);
		request.setReservationType(1);
		Object requestId = send(new PostReservationRequest(request, null) {
			@Override
			public void deliverRequestId(int requestId) {
				results.add(requestId);
			}

			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});

		Object offers = send(new GetReservationOffers((Integer) requestId, null) {
			@Override
			protected void deliverResponse(ListResponse<ReservationOffer> response) {
				results.add(response);
			}

			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});
		// The cast is unchecked, so an error reply stored here fails with ClassCastException
		// rather than an assertion.
		ReservationOffer offer = ((ListResponse<ReservationOffer>) offers).getListData().get(0);

		PostReservationData data = new PostReservationData();
		data.setOfferId(offer.getId());
		Object reservationId = send(new PostReservation(data, null) {
			@Override
			protected void deliverResponse(int reservationId) {
				results.add(reservationId);
			}

			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});

		Object list = send(new GetReservations(customerId, 10, 0, null) {
			@Override
			protected void deliverResponse(ListResponse<Reservation> response) {
				results.add(response);
			}

			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});
		// Taking index 0 as the new booking assumes the server lists the newest reservation first.
		Reservation newest = ((ListResponse<Reservation>) list).getListData().get(0);
		assertEquals(reservationId, newest.getId());
		assertEquals(offer.getItem().getName(), newest.getItem().getName());
		assertEquals(from.getTimeInMillis(), newest.getFromUtc().getTime());
	}

	@Test
	public void wrongPasswordFailsTheLogin() throws Exception {
		Session.getInstance().setLogin(new Login("demo", "wrong"));
		// Only deliverError is overridden, so a successful login would add nothing and send would
		// fail with no reply.
		Object reply = send(new GetProfile(null) {
			@Override
			public void deliverError(RestResponse response) {
				results.add(response);
			}
		});
		assertEquals(101, ((RestResponse) reply).getSuccessCode());
	}
}
