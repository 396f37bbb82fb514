/*
 * Pages through customers with a GET on "Customers" and decodes a ListResponse<Customer>. Callers
 * can also filter with a search query.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.tools.Tools;

public abstract class GetCustomers extends GsonRequest<ListResponse<Customer>> {

	private static final String NAME = "Customers";

	public GetCustomers(int limit, int offset, Response.ErrorListener listener) {
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds Customer
		// elements rather than untyped maps.
		super(Method.GET, NAME, new TypeToken<ListResponse<Customer>>(){}.getType(), listener, 
				Tools.newParam("limit", limit), Tools.newParam("offset", offset));
	}

	/**
	 * Adds a "query" parameter ahead of the same limit/offset paging parameters.
	 */
	public GetCustomers(String query, int limit, int offset, Response.ErrorListener listener) {
		super(Method.GET, NAME, new TypeToken<ListResponse<Customer>>(){}.getType(), listener, 
				Tools.newParam("query", query),
				Tools.newParam("limit", limit), Tools.newParam("offset", offset));
	}

}
