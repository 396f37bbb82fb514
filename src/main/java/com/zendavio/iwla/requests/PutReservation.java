/*
 * Updates an existing reservation by PUTting PostReservationData as JSON to
 * "Reservations/<reservationId>".
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.PostReservationData;

public abstract class PutReservation extends GsonRequest<String> {

	public PutReservation(PostReservationData postReservationData, Response.ErrorListener listener) {
		// postReservationData must be non-null. Its reservation id chooses the path and also
		// travels in the body.
		super(Method.PUT, "Reservations/" + postReservationData.getReservationId() , String.class, listener);
		setBodyObject(postReservationData);
	}

}
