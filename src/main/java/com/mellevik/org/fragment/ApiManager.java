/*
 * Looks up the device's public address and its location with one GET to GEO_IP_URL through the
 * given Volley queue. getGeoIpInfo builds an uncached request whose body is decoded as UTF-8 JSON
 * into an ApiResponse on Volley's worker thread. The result then reaches the listener, or a
 * ParseError reaches errorListener.
 */
package com.mellevik.org.fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mellevik.org.utils.ExtrasKey;

import java.nio.charset.StandardCharsets;

/**
 * Asks the geo-IP service (GEO_IP_URL) where the device's public address is.
 */
public class ApiManager implements ExtrasKey {

    private final RequestQueue requestQueue;

    public ApiManager(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void getGeoIpInfo(final Response.Listener<ApiResponse> listener,
                             Response.ErrorListener errorListener) {
        Request<ApiResponse> request = new Request<ApiResponse>(Request.Method.GET, GEO_IP_URL, errorListener) {
            @Override
            protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, StandardCharsets.UTF_8);
                    ApiResponse apiResponse = new Gson().fromJson(json, ApiResponse.class);
                    // Gson gives null for an empty body, so that case is reported as a parse error
                    // instead of being handed on as a null response.
                    if (apiResponse == null)
                        return Response.error(new ParseError(response));
                    return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonParseException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(ApiResponse response) {
                listener.onResponse(response);
            }
        };
        // Not cached, so each lookup asks the service again.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
