/*
 * Base class for every REST call here, built on Volley Request. Constructors turn a resource name
 * and parameter pairs into the URL via Tools.createURL, then set up a Gson with Date and UTCDate
 * adapters and a retry policy. Replies are decoded into T, except that a 201 answer yields the new
 * id from the Location header. Outgoing bodies come from an optional object serialized as JSON,
 * and every call sends Basic auth taken from the Session login. Failures are turned into a
 * RestResponse and passed to the abstract deliverError(RestResponse) that subclasses implement.
 */
package com.zendavio.iwla.requests;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.entities.UTCDate;
import com.zendavio.iwla.session.Login;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.tools.DateTypeAdapter;
import com.zendavio.iwla.tools.Tools;
import com.zendavio.iwla.tools.UTCDateTypeAdapter;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses set the verb, path and parameters, and must implement deliverError(RestResponse) plus
 * Volley's deliverResponse unless they override it.
 */
public abstract class GsonRequest<T> extends Request<T> {

	/**
	 * Success code placed in the RestResponse when the error carries no network response, for
	 * example on a timeout or a missing connection.
	 */
	public static final int SUCCESS_CODE_NO_ANSWER = 100;
	/**
	 * Success code forced onto the RestResponse whenever the server answers 401.
	 */
	public static final int SUCCESSCODE_LOGIN_FAILED = 101;
	
	/**
	 * Charset for request.
	 */
	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Exactly one of cls and type is set, depending on the constructor. parseNetworkResponse uses
	 * cls whenever it is non-null.
	 */
	private Class<T> cls;

	private Gson mGson;
	
	/**
	 * Used for generic targets such as ListResponse<X>, which a Class object cannot describe.
	 */
	private Type type;

	/**
	 * @param method
	 *            {@link Method}
	 * @param name
	 *            resource name the URL is built from
	 * @param cls
	 *            Class
	 * @param listener
	 *            Listener for error callback
	 * @param params
	 *            URL param pairs
	 */
	public GsonRequest(int method, String name, Class<T> cls, Response.ErrorListener listener,
			Pair<String, String>... params) {		
		// The URL is fixed at construction, so every parameter must be known before the super
		// call.
		super(method, Tools.createURL(name, params), listener);
		this.cls = cls;

		init();
	}


	public GsonRequest(int method, String name, Type type, Response.ErrorListener listener,
			Pair<String, String>... params) {
		super(method, Tools.createURL(name, params), listener);
		this.type = type;
		
		init();
	}
	
	/**
	 * Both constructors end here. Each request therefore gets its own Gson instance and retry
	 * policy.
	 */
	private void init() {
		mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).registerTypeAdapter(UTCDate.class, new UTCDateTypeAdapter()).create();

		// Uses a 6000 ms timeout, one retry and a 1.2 backoff. Volley grows the timeout by timeout
		// times the multiplier, so the retry waits 6000 + 7200 = 13200 ms.
		setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.2f));
	}

	public Gson getGson() {
		return mGson;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			
			if (Session.getInstance().isDebug()) {
				Log.i("GsonRequest", getMethod() + " " + getUrl() + " responds " + response.statusCode);
			}
			
			// A 201 has no JSON body to decode. The cast below is only sound when T is String, as
			// in the Post* subclasses.
			if (response.statusCode == HttpStatus.SC_CREATED) {
				// created: the new id is the last segment of the Location header
				String location = response.headers.get("Location");
				if (location == null) {
					// A missing Location header still counts as success, with a null result.
					result = Response.success(null, null);
				} else {
					String[] splitLocation = location.split("/");
					String id = splitLocation[splitLocation.length - 1];
					result = (Response<T>) Response.success(id, null);
				}
			} else {
				// The charset comes from the Content-Type header. Volley falls back to ISO-8859-1
				// when the header names none.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				
				T parsedGSON;
				if (cls != null) {
					parsedGSON = mGson.fromJson(json, cls);	
				} else {
					parsedGSON = mGson.fromJson(json, type);
				}
				// Unlike the 201 branch, this branch keeps Volley's cache entry derived from the
				// response headers.
				result = Response.success(parsedGSON, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Headers are rebuilt on each call, so a login set or cleared in Session after the request
		// was built is still picked up.
		Map<String, String> headers = new HashMap<String, String>();

		Login login = Session.getInstance().getLogin();
		// Without a login, no Authorization header is sent at all.
		if (login != null) {
			String creds = String.format("%s:%s", login.getUsername(), login.getPassword());
			// NO_WRAP keeps the Base64 text on one line. A line break would corrupt the header
			// value.
			String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
			headers.put("Authorization", auth);
		}

		return headers;
	}

	/**
	 * Serialized only when Volley asks for the body. Subclasses set it right after their super
	 * call.
	 */
	private Object bodyObject;

	public void setBodyObject(Object bodyObject) {
		this.bodyObject = bodyObject;
	}

	/**
	 * With a body object, the JSON is sent as UTF-8 bytes.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] result = null;
		if (bodyObject != null) {
			String bodyObjectString = mGson.toJson(bodyObject);
			Log.e("GsonRequest", "Content: " + bodyObjectString);
			try {
				result = bodyObjectString.getBytes(PROTOCOL_CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Without a body object, Volley's form-parameter encoding is used, which returns null
			// when no params are defined.
			result = super.getBody();
		}

		return result;
	}

	/**
	 * Reported as JSON even when the body comes from the form-parameter fallback.
	 */
	@Override
	public String getBodyContentType() {
		return "application/json";
	}
	
	/**
	 * Every failure path ends in either the abstract deliverError(RestResponse) or Volley's
	 * listener. An exception thrown while mapping, such as malformed JSON, falls back to the
	 * listener with the original error.
	 */
	@Override
	public void deliverError(VolleyError error) {
			try {
				// With no server reply to read, the failure becomes a fresh RestResponse carrying
				// SUCCESS_CODE_NO_ANSWER.
				if (error == null || error.networkResponse == null) {
					RestResponse response = new RestResponse();
					response.setSuccessCode(SUCCESS_CODE_NO_ANSWER);
					deliverError(response);
				} else {
					String json = new String(error.networkResponse.data,
							HttpHeaderParser.parseCharset(error.networkResponse.headers));
					// An empty body makes Gson return null, which the following checks handle.
					RestResponse response = mGson.fromJson(json, RestResponse.class);
	
					// A 401 replaces whatever code the server sent with SUCCESSCODE_LOGIN_FAILED, also
					// when it sent no body.
					if (error.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
						response = response != null ? response : new RestResponse();
						response.setSuccessCode(SUCCESSCODE_LOGIN_FAILED);
					}
	
					// A non-401 error whose body did not decode to a RestResponse goes to the
					// ErrorListener given in the constructor.
					if (response != null) {
						deliverError(response);
					} else {
						super.deliverError(error);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				super.deliverError(error);
			}
	}
	
    /**
     * Receives every error that could be mapped to a RestResponse, including the synthetic codes
     * 100 and 101.
     */
    public abstract void deliverError(RestResponse response);
	
    
    /**
     * Static shortcut so subclasses can build URL parameter pairs without importing Tools.
     */
    public static Pair<String, String> newParam(String name, Object value) {
    	return Tools.newParam(name, value);
	}
    
}
