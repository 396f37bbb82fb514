/*
 * Loads one reservation with a GET on "Reservations/<id>", decoded into a Reservation.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.Reservation;

public abstract class GetReservation extends GsonRequest<Reservation> {

	private final static String NAME = "Reservations";
	
	public GetReservation(int id, Response.ErrorListener listener) {
		super(Method.GET, NAME + "/" + id, Reservation.class, listener);
	}
}
