/*
 * Creates a reservation request by POSTing JSON to "ReservationRequests". The numeric id from the
 * created resource is passed to deliverRequestId.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.ReservationRequest;

public abstract class PostReservationRequest extends GsonRequest<String> {

	public PostReservationRequest(ReservationRequest reservationRequest, Response.ErrorListener listener) {
		super(Method.POST, "ReservationRequests", String.class, listener);
		setBodyObject(reservationRequest);
	}

	public abstract void deliverRequestId(int requestId);

	@Override
	protected void deliverResponse(String response) {
		// Integer.valueOf parses the Location-header segment and auto-unboxes it. Non-numeric text
		// throws NumberFormatException.
		deliverRequestId(Integer.valueOf(response));
	}
}
