/*
 * Checks the request classes without a network: their URLs, how their Gson writes and reads dates,
 * how a raw NetworkResponse becomes a result, and how a VolleyError becomes a RestResponse. setUp
 * switches both the JDK and the Joda default zone to Europe/Berlin and tearDown restores both.
 * Every request is an anonymous subclass with empty or recording callbacks, and the parse and
 * deliver methods are called directly.
 */
package com.zendavio.iwla.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.PostReservationData;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.ReservationRequest;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.entities.UTCDate;
import com.zendavio.iwla.session.Session;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

	/**
	 * Nothing here sends a request; the base only prefixes the URLs compared below.
	 */
	private static final String BASE = "http://localhost:18080/api/";
	private static final Map<String, String> JSON = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");

	private TimeZone zone;
	private DateTimeZone jodaZone;
	private final List<RestResponse> errors = new ArrayList<RestResponse>();

	@Before
	public void setUp() {
		Session.getInstance().initialize(BASE);
		// A zone where local time and UTC differ.
		zone = TimeZone.getDefault();
		// Joda keeps its own default zone apart from the JDK's, so both are saved and then
		// switched.
		jodaZone = DateTimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		DateTimeZone.setDefault(jodaZone);
		Session.getInstance().clear();
	}

	/**
	 * clear zeroes every field first, so local(10) is exactly 2015-03-02 10:00:00.000 in the
	 * default zone, which in Berlin before summer time is 09:00 UTC.
	 */
	private static Date local(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2015, Calendar.MARCH, 2, hour, 0, 0);
		return calendar.getTime();
	}

	private GetReservation getReservation() {
		// Errors are recorded in order so errorsBecomeRestResponses can read them by index.
		return new GetReservation(42, null) {
			@Override
			protected void deliverResponse(Reservation response) {
			}

			@Override
			public void deliverError(RestResponse response) {
				errors.add(response);
			}
		};
	}

	@Test
	public void urlsCarryEncodedParameters() {
		Customer customer = new Gson().fromJson("{\"id\":5}", Customer.class);
		GetCostEstimates estimates = new GetCostEstimates(customer, "3,7", local(10), local(12), 12, false, null) {
			@Override
			protected void deliverResponse(EstimateResult response) {
			}

			@Override
			public void deliverError(RestResponse response) {
			}
		};
		// Parameters are URL-encoded and dates go out as local wall time without a zone: "3,7"
		// becomes 3%2C7 and each colon of 10:00:00 becomes %3A.
		assertEquals(BASE + "CostEstimates?customerId=5&categoryIds=3%2C7&from=2015-03-02T10%3A00%3A00"
				+ "&until=2015-03-02T12%3A00%3A00&km=12&insurance=false", estimates.getUrl());

		GetProviderConfiguration configuration = new GetProviderConfiguration(Locale.GERMANY, null) {
			@Override
			public void deliverError(RestResponse response) {
			}
		};
		assertEquals(BASE + "ProviderConfiguration?locale=de_DE", configuration.getUrl());

		GetProfile profile = new GetProfile((Integer) null, null) {
			@Override
			public void deliverError(RestResponse response) {
			}
		};
		assertEquals(BASE + "Profile", profile.getUrl());
		assertEquals(BASE + "Reservations/42", getReservation().getUrl());
	}

	@Test
	public void datesTravelAsLocalTimeAndAsUtc() {
		Gson gson = getReservation().getGson();
		ReservationRequest request = new ReservationRequest();
		request.setFrom(local(10));
		// The Berlin 10:00 is written as 10:00:00, with no zone.
		assertTrue(gson.toJson(request).contains("\"from\":\"2015-03-02T10:00:00\""));

		Reservation reservation = gson.fromJson("{\"from\":\"2015-03-02T10:00:00.250\","
				+ "\"fromUtc\":\"2015-03-02T09:00:00.250Z\"}", Reservation.class);
		// The local form is read in the default zone and keeps its .250 milliseconds.
		assertEquals(local(10).getTime() + 250, reservation.getFrom().getTime());
		assertEquals(UTCDate.class, reservation.getFromUtc().getClass());
		// 09:00:00.250Z is 1425286800250 ms since the epoch, the same instant as 10:00:00.250 in
		// Berlin.
		assertEquals(1425286800250L, reservation.getFromUtc().getTime());
		// Writing a UTCDate keeps the Z but drops the milliseconds.
		assertTrue(gson.toJson(reservation).contains("\"fromUtc\":\"2015-03-02T09:00:00Z\""));
	}

	@Test
	public void repliesGiveTheNewIdOrTheEntity() throws Exception {
		PostReservation post = new PostReservation(new PostReservationData(), null) {
			@Override
			protected void deliverResponse(int reservationId) {
			}

			@Override
			public void deliverError(RestResponse response) {
			}
		};
		NetworkResponse created = new NetworkResponse(201, new byte[0],
				Collections.singletonMap("Location", BASE + "Reservations/42"), false);
		// A 201 with an empty body yields the id from the Location header: .../Reservations/42
		// gives the string "42".
		assertEquals("42", post.parseNetworkResponse(created).result);

		NetworkResponse ok = new NetworkResponse(200, "{\"id\":42}".getBytes("UTF-8"), JSON, false);
		assertEquals(Integer.valueOf(42), getReservation().parseNetworkResponse(ok).result.getId());
	}

	@Test
	public void errorsBecomeRestResponses() throws Exception {
		GetReservation request = getReservation();
		byte[] body = "{\"successCode\":-1,\"message\":\"denied\"}".getBytes("UTF-8");
		// deliverError is called directly, so the three errors land in errors synchronously and in
		// this order.
		request.deliverError(new VolleyError(new NetworkResponse(401, body, JSON, false)));
		request.deliverError(new VolleyError("timeout"));
		request.deliverError(new VolleyError(new NetworkResponse(401, new byte[0], JSON, false)));

		// A 401 ends as SUCCESSCODE_LOGIN_FAILED with or without a body, the body's message is
		// kept, and an error without a network response becomes SUCCESS_CODE_NO_ANSWER.
		assertEquals(GsonRequest.SUCCESSCODE_LOGIN_FAILED, errors.get(0).getSuccessCode());
		assertEquals("denied", errors.get(0).getMessage());
		assertEquals(GsonRequest.SUCCESS_CODE_NO_ANSWER, errors.get(1).getSuccessCode());
		assertEquals(GsonRequest.SUCCESSCODE_LOGIN_FAILED, errors.get(2).getSuccessCode());
	}

}
