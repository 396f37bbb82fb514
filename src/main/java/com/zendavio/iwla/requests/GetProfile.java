/*
 * Loads the user's Profile with a GET on "Profile" and stores it in the Session singleton instead
 * of handing it to a listener.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.Profile;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.tools.Tools;

public abstract class GetProfile extends GsonRequest<Profile> {

	private final static String NAME = "Profile";

	public GetProfile(Response.ErrorListener listener) {
		super(Method.GET, NAME, Profile.class, listener);
	}

	/**
	 * The customer id is sent under the key "includeCustomer".
	 */
	public GetProfile(Integer lastSelectedCustomerId, Response.ErrorListener listener) {
		super(Method.GET, NAME, Profile.class, listener, Tools.newParam("includeCustomer", lastSelectedCustomerId));
	}

	/**
	 * Overriding deliverResponse here means subclasses only implement deliverError(RestResponse).
	 * Screens read the result back from Session.
	 */
	@Override
	protected void deliverResponse(Profile response) {
		Session.getInstance().setProfile(response);
	}

}
