package com.mellevik.org.utils;

import android.content.Context;

import java.util.Map;

/**
 * The same form-encoded POST as CallRequest, sent to the exchange backend (BREXILY_URL +
 * endpoint): earn-crypto, referral list, KYC countries, Google 2FA, withdrawals and the payment
 * history.
 */
public class BrexilyCallRequest extends CallRequest {

    public BrexilyCallRequest(Context context, String endpoint, Map<String, String> headers,
                              Map<String, String> params, String tag, NetworkCallback callback) {
        super(context, BREXILY_URL, endpoint, headers, params, tag, callback);
    }
}
