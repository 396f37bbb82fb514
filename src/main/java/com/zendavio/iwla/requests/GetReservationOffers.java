/*
 * Fetches the reservation offers for one requestId with a GET on "ReservationOffers", decoded into
 * a ListResponse<ReservationOffer>.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.tools.Tools;

public abstract class GetReservationOffers extends GsonRequest<ListResponse<ReservationOffer>> {

	private final static String NAME = "ReservationOffers";

	public GetReservationOffers(int requestId, Response.ErrorListener listener) {
		super(Method.GET, NAME, new TypeToken<ListResponse<ReservationOffer>>(){}.getType(), listener,
				Tools.newParam("requestId", requestId));
	}

}
