/*
 * Pages through reservations with a GET on "Reservations", decoded into a
 * ListResponse<Reservation>. Callers can limit the result to one customer.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.tools.Tools;

public abstract class GetReservations extends GsonRequest<ListResponse<Reservation>> {

	private final static String NAME = "Reservations";

	/**
	 * customerId is added before the paging parameters.
	 */
	public GetReservations(int customerId, int limit, int offset, Response.ErrorListener listener) {
		super(Method.GET, NAME, new TypeToken<ListResponse<Reservation>>(){}.getType(), listener, 
				Tools.newParam("customerId", customerId), 
				Tools.newParam("limit", limit), Tools.newParam("offset", offset));
	}

	/**
	 * Sends no customerId, so the server decides which reservations are in scope.
	 */
	public GetReservations(int limit, int offset, Response.ErrorListener listener) {
		super(Method.GET, NAME, new TypeToken<ListResponse<Reservation>>(){}.getType(), listener, 
				Tools.newParam("limit", limit), Tools.newParam("offset", offset));
	}

}
