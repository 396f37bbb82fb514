/*
 * Lists the drivers of one customer with a GET on the nested path
 * "Customers/<customerId>/Drivers", decoded into a ListResponse<Driver>.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.Driver;
import com.zendavio.iwla.entities.ListResponse;

public abstract class GetDrivers extends GsonRequest<ListResponse<Driver>> {

	public GetDrivers(int customerId, Response.ErrorListener listener) {
		super(Method.GET, "Customers/" + customerId + "/Drivers", new TypeToken<ListResponse<Driver>>(){}.getType(), listener);
	}

}
