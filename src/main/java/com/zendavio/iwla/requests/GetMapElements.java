/*
 * Loads map elements for one customer with a GET on "MapElements", decoded into a
 * ListResponse<MapElement>. Callers can restrict the result to a date window.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.tools.Tools;

import java.util.Date;

public abstract class GetMapElements extends GsonRequest<ListResponse<MapElement>> {

	private static final String MAP_ELEMENTS = "MapElements";
	/**
	 * These keys are shared by both constructors, so the two URLs differ only in whether the
	 * window parameters are present.
	 */
	private static final String CUSTOMER_ID = "customerId";
	private static final String FROM = "from";
	private static final String UNTIL = "until";


	public GetMapElements(int customerId, Response.ErrorListener listener) {
		super(Method.GET, MAP_ELEMENTS, new TypeToken<ListResponse<MapElement>>(){}.getType(), listener,
				Tools.newParam(CUSTOMER_ID, customerId));
	}

	/**
	 * begin and end go out under the keys "from" and "until". Each Date is formatted by
	 * Tools.newParam.
	 */
	public GetMapElements(int customerId, Date begin, Date end, Response.ErrorListener listener) {
		super(Method.GET, MAP_ELEMENTS, new TypeToken<ListResponse<MapElement>>(){}.getType(), listener,
				Tools.newParam(CUSTOMER_ID, customerId), Tools.newParam(FROM, begin), Tools.newParam(UNTIL, end));
	}

}
