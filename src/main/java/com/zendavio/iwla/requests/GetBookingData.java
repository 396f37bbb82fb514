/*
 * Fetches BookingData for one customer with a GET on "BookingData". Callers can pass a from/until
 * window.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.BookingData;
import com.zendavio.iwla.tools.Tools;

import java.util.Date;

public abstract class GetBookingData extends GsonRequest<BookingData> {

	private final static String NAME = "BookingData";
	
	public GetBookingData(int customerId, Date from, Date until, Response.ErrorListener listener) {
		super(Method.GET, NAME, BookingData.class, listener, Tools.newParam("customerId", customerId),
				Tools.newParam("from", from), Tools.newParam("until", until));
	}
	
	/**
	 * Sends only customerId, with no from or until parameter in the URL.
	 */
	public GetBookingData(int customerId, Response.ErrorListener listener) {
		super(Method.GET, NAME, BookingData.class, listener, Tools.newParam("customerId", customerId));
	}

}
