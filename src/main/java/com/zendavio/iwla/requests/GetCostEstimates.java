/*
 * Requests cost estimates as one EstimateResult with a GET on "CostEstimates". The customer,
 * category ids, from/until window, kilometre count and insurance flag all go out as URL
 * parameters.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.tools.Tools;

import java.util.Date;

public abstract class GetCostEstimates extends
		GsonRequest<EstimateResult> {

	private final static String NAME = "CostEstimates";

	/**
	 * customer must be non-null because getId() runs while the URL is built. categoryIds is sent
	 * as a single string, exactly as given.
	 */
	public GetCostEstimates(Customer customer, String categoryIds, Date from, Date until, int km, boolean insurance, Response.ErrorListener listener) {
		super(Method.GET, NAME, EstimateResult.class, listener,
				Tools.newParam("customerId", customer.getId()), 
				Tools.newParam("categoryIds", categoryIds), 
				Tools.newParam("from", from),
				Tools.newParam("until", until),
				Tools.newParam("km", km),
				Tools.newParam("insurance", insurance));
	}

}
