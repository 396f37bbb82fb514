/*
 * Fetches the provider configuration for a locale with a GET on "ProviderConfiguration" and stores
 * the result in the Session singleton.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.ProviderConfiguration;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.tools.Tools;

import java.util.Locale;

public abstract class GetProviderConfiguration extends GsonRequest<ProviderConfiguration> {

	private final static String NAME = "ProviderConfiguration";

	public GetProviderConfiguration(Locale locale,
			Response.ErrorListener listener) {
		super(Method.GET, NAME, ProviderConfiguration.class, listener, 
				Tools.newParam("locale", locale));
	}

	/**
	 * Storing into Session replaces the listener callback. Subclasses therefore only implement
	 * deliverError(RestResponse).
	 */
	@Override
	protected void deliverResponse(ProviderConfiguration response) {
		Session.getInstance().setProviderConfiguration(response);
	}

}
