package com.mellevik.org.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mellevik.org.MellevikApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A form-encoded POST to an endpoint of the wallet backend (APP_URL + endpoint) whose answer is a
 * JSON object. The constructor queues the request at once; the callback gets the parsed body, or
 * the Volley error (HTTP status >= 400 included, with the body in error.networkResponse.data).
 */
public class CallRequest extends Request<JSONObject> implements ExtrasKey {

    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final NetworkCallback mCallback;

    public CallRequest(Context context, String endpoint, Map<String, String> headers,
                       Map<String, String> params, String tag, NetworkCallback callback) {
        this(context, APP_URL, endpoint, headers, params, tag, callback);
    }

    CallRequest(Context context, String baseUrl, String endpoint, Map<String, String> headers,
                Map<String, String> params, String tag, final NetworkCallback callback) {
        super(Method.POST, baseUrl + endpoint, error -> {
            if (callback != null)
                callback.onFailure(error);
        });
        mHeaders = copyOf(headers);
        mParams = copyOf(params);
        mCallback = callback;
        setShouldCache(false);
        Util.showLog("CallRequest " + endpoint);
        if (callback != null)
            callback.showProgress();
        send(context, this, tag);
    }

    /**
     * Volley cannot encode null keys or values; a null value is sent as an empty one.
     */
    static Map<String, String> copyOf(Map<String, String> map) {
        Map<String, String> copy = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null)
                    copy.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return copy;
    }

    /**
     * Adds the request to the application's queue without retries: a repeated POST could send a
     * payment twice.
     */
    static void send(Context context, Request<?> request, String tag) {
        MellevikApplication application = MellevikApplication.getInstance();
        if (application != null) {
            application.addToRequestQueue(request, tag, 0);
        } else {
            request.setTag(tag);
            com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext()).add(request);
        }
    }

    static String bodyOf(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(bodyOf(response)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mCallback != null)
            mCallback.onSuccess(response);
    }
}
