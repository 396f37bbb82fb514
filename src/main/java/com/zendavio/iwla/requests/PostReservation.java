/*
 * Creates a reservation by POSTing PostReservationData as JSON to "Reservations". It delivers the
 * new reservation id as an int.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.PostReservationData;

public abstract class PostReservation extends GsonRequest<String> {

	public PostReservation(PostReservationData postReservationData, Response.ErrorListener listener) {
		super(Method.POST, "Reservations", String.class, listener);
		setBodyObject(postReservationData);
	}

	protected abstract void deliverResponse(int reservationId);

	@Override
	protected void deliverResponse(String response) {
		// The string is the last segment of the Location header from a 201. A non-numeric segment
		// throws NumberFormatException.
		deliverResponse(Integer.valueOf(response).intValue());
	}
}
