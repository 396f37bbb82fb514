/*
 * Decodes the reply body in the charset its headers name, maps the JSON onto RuntimeConfiguration
 * with Gson, and hands the result to the subclass's deliverResponse on success.
 */
package com.zendavio.inversbookingapp.tools.configuration;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

/**
 * Fetches the runtime configuration JSON from its own address, before a session exists and
 * without login. Callers implement deliverResponse.
 */
public abstract class GetRuntimeConfigurationRequest extends Request<RuntimeConfiguration> {

    public GetRuntimeConfigurationRequest(String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
    }

    @Override
    protected Response<RuntimeConfiguration> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry for the response is derived from its headers.
            return Response.success(new Gson().fromJson(json, RuntimeConfiguration.class),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, whether an unsupported charset or malformed JSON, becomes a ParseError,
            // which Volley routes to the error listener instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }
}
