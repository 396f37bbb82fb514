/*
 * Fetches geofences as GeoJSON FeatureCollections with a GET on "GeoFences". locationIds goes out
 * unchanged as one URL parameter, so any list formatting is up to the caller.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.geojson.FeatureCollection;
import com.zendavio.iwla.tools.Tools;

public abstract class GetGeoFences extends GsonRequest<ListResponse<FeatureCollection>> {

	public GetGeoFences(String locationIds, Response.ErrorListener listener) {
		super(Method.GET, "GeoFences", new TypeToken<ListResponse<FeatureCollection>>(){}.getType(), listener, Tools.newParam("locationIds", locationIds));
	}

}
