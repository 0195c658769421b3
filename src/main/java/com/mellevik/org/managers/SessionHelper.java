package com.mellevik.org.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The two session steps the screens of this helper share: renewing the node session key
 * ("requestForNodeApiAuth", stored in "nodeApiAuth") before retrying a call, and the token-expired
 * dialog that sends the user back to login, as the other screens of the app do them; and a call
 * in the node session that takes both steps itself.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    /**
     * Asks for a new node session key, stores it and then runs retry. An "Unauthenticated." answer
     * shows the token dialog instead.
     */
    public static void renewNodeAuth(final Activity activity, final Runnable retry) {
        renewNodeAuth(activity, retry, null);
    }

    private static void renewNodeAuth(final Activity activity, final Runnable retry, final Runnable failed) {
        try {
            String userId = Util.getValuePreferences(activity, "userId");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            new CallRequest(activity, "requestForNodeApiAuth", authHeaders(activity), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String status = jsonObject.optString("status");
                        if (status.equalsIgnoreCase("Success")) {
                            Util.saveValueInPrefrences(activity, "nodeApiAuth", jsonObject.getString("nodeApiAuth"));
                            if (retry != null) {
                                retry.run();
                            }
                        } else if (failed != null) {
                            failed.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        if (isUnauthenticated(error)) {
                            showTokenExpireDialog(activity);
                        } else if (failed != null) {
                            failed.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The headers of the app's calls: JSON answers, and the saved token type and token.
     */
    public static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", Util.getValuePreferences(context, "tokenType") + " " + Util.getValuePreferences(context, "token"));
        return headers;
    }

    public interface Answer {
        void onAnswer(boolean isSuccess, String result);
    }

    /**
     * A wallet-backend call in the node session ("sessionId", platform "1", app_name, and the
     * given params). An expired session is renewed and the call sent again, and an
     * "Unauthenticated." answer opens the token dialog; otherwise answer gets whether the status
     * is "success" and the Result text.
     */
    public static void sessionCall(final Activity activity, final String endpoint, final Map<String, String> extra, final Answer answer) {
        try {
            Map<String, String> params = new HashMap<>(extra);
            params.put("sessionId", Util.getValuePreferences(activity, "nodeApiAuth"));
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            new CallRequest(activity, endpoint, authHeaders(activity), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog(endpoint + " " + response.toString());
                        String result = response.getString("Result");
                        if (result.equalsIgnoreCase("Session Expired")) {
                            renewNodeAuth(activity, () -> sessionCall(activity, endpoint, extra, answer),
                                    () -> answer.onAnswer(false, activity.getString(R.string.sorry_transfer_funds)));
                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                            showTokenExpireDialog(activity);
                        } else {
                            answer.onAnswer(response.getString("status").equalsIgnoreCase("success"), result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    if (isUnauthenticated(error)) {
                        showTokenExpireDialog(activity);
                    } else if (isSessionExpired(error)) {
                        renewNodeAuth(activity, () -> sessionCall(activity, endpoint, extra, answer),
                                () -> answer.onAnswer(false, activity.getString(R.string.sorry_transfer_funds)));
                    } else {
                        answer.onAnswer(false, activity.getString(R.string.sorry_transfer_funds));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when an error body carries "Unauthenticated." under "error", "message" or "Result".
     */
    public static boolean isUnauthenticated(VolleyError error) {
        String text = errorText(error, "error", "message", "Result");
        return text != null && text.equalsIgnoreCase("Unauthenticated.");
    }

    /**
     * True when an error body says the node session ran out, so the key should be renewed.
     */
    public static boolean isSessionExpired(VolleyError error) {
        String text = errorText(error, "status", "Message", "Result");
        return text != null && (text.equalsIgnoreCase("Token Expired") || text.equalsIgnoreCase("Session Expired")
                || text.equalsIgnoreCase("Invalid Session ID or UserID"));
    }

    private static String errorText(VolleyError error, String... keys) {
        try {
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                JSONObject body = new JSONObject(new String(error.networkResponse.data));
                for (String key : keys) {
                    String value = body.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets the session preferences and opens login in a fresh task once the user confirms.
     */
    public static TokenExpireDialog showTokenExpireDialog(final Context context) {
        try {
            TokenExpireDialog dialog = new TokenExpireDialog(context, "", new DialogCallback() {
                @Override
                public void onSuccess(String text) {
                    Util.saveBooleanValueInPrefrences(context, "isProfile", false);
                    Util.saveValueInPrefrences(context, "verify_email", "twofa");
                    Util.setLang(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }

                @Override
                public void onFailure() {
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
