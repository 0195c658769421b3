package com.mellevik.org.utils;

import com.android.volley.VolleyError;

/**
 * Answer of a StringCallRequest: the raw body on success (HTTP 2xx), the Volley error otherwise.
 */
public interface NetworkStringCallback {

    void onSuccess(String result);

    void onFailure(VolleyError error);
}
