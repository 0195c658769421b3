package com.mellevik.org.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of a CallRequest or BrexilyCallRequest: the parsed JSON body on success (HTTP 2xx), the
 * Volley error otherwise (its networkResponse carries the body of an HTTP error answer).
 */
public interface NetworkCallback {

    /** Called when the request is handed to the queue. */
    void showProgress();

    void onSuccess(JSONObject result);

    void onFailure(VolleyError error);
}
