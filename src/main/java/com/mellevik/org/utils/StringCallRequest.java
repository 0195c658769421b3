package com.mellevik.org.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request to a full URL whose answer is handed over as text. It is a GET when there are no
 * params (the callers put their data in the path) and a form-encoded POST otherwise. The
 * constructor queues it at once.
 */
public class StringCallRequest extends Request<String> {

    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final NetworkStringCallback mCallback;

    public StringCallRequest(Context context, String url, Map<String, String> headers,
                             Map<String, String> params, String tag, final NetworkStringCallback callback) {
        // Path values (city, device model) may hold spaces, which a URL cannot carry as they are.
        super(params == null || params.isEmpty() ? Method.GET : Method.POST, url.replace(" ", "%20"),
                error -> {
                    if (callback != null)
                        callback.onFailure(error);
                });
        mHeaders = CallRequest.copyOf(headers);
        mParams = CallRequest.copyOf(params);
        mCallback = callback;
        setShouldCache(false);
        CallRequest.send(context, this, tag);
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
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(CallRequest.bodyOf(response),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (mCallback != null)
            mCallback.onSuccess(response);
    }
}
