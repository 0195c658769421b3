/*
 * A PIN entry screen built on AppLockActivity that reacts to the PIN results the base class
 * reports and, after repeated failures, sends the user to sign in again. onCreate reads the
 * arguments and the stored "forgotPin" flag. onPinFailure counts wrong entries and, at every
 * multiple of four, sets that flag and shows the forgot dialog. onPinSuccess clears the flag and
 * returns RESULT_OK to the host activity. showEditDialog collects a password that sendReq posts as
 * a login request, saving the returned token and user details to preferences. Each dialog field is
 * dismissed before it is replaced, so only one of each kind is open.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.EditTextDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.managers.AppLockActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomPinActivity extends AppLockActivity implements ExtrasKey {


    /**
     * Set in onAttach only when the host is a LockScreenActivity; otherwise the cast fails, the
     * error is caught, and the field stays null.
     */
    private LockScreenActivity lockScreenActivity;
    private Context mContext;
    /**
     * Once true, every later failure reopens the forgot dialog instead of counting down.
     */
    private boolean isForgot;
    private AlertDialogCallback alertDialogCallback;
    private EditTextDialog editTextDialog;
    private TransparentProgressDialog dialog;

    /**
     * changePin comes from the arguments. hasAttempts is true only when the "is_home" preference
     * is set and the arguments contain "attempts"; without it a failure only sets RESULT_CANCELED.
     */
    private boolean changePin, hasAttempts;
    private AppAlertDialog appAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity; the later casts to Activity depend on this.
        mContext = getActivity();
        // Must run after mContext is assigned because it reads preferences through it; it may open
        // the forgot dialog during onCreate.
        getExtras();
        Util.setLocale(mContext);
        // One AppAlertDialog is reused for every wrong-PIN message.
        appAlertDialog = new AppAlertDialog(mContext);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            lockScreenActivity = (LockScreenActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("changePin")) {
                    changePin = bundle.getBoolean("changePin");
                }
                if (Util.getBooleanValuePreferences(mContext, "is_home")) {
                    if (bundle.containsKey("attempts")) {
                        hasAttempts = true;
                        // A "true" value left from an earlier lockout means the user already ran
                        // out of tries, so the forgot dialog opens as soon as the screen does.
                        String forgotPin = Util.getValuePreferences(mContext, "forgotPin");
                        if (forgotPin != null && forgotPin.equalsIgnoreCase("true")) {
                            showmForgotDialog();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showForgotDialog() {


        if (lockScreenActivity != null) {
            // Asks the host to switch to page 1; nothing happens when the host was not a
            // LockScreenActivity.
            lockScreenActivity.swipeView(1);
        }
    }

    @Override
    public void onPinFailure(int attempts) {

        if (hasAttempts) {
            if (isForgot) {
                showmForgotDialog();
            } else {
                int count = 0;
                // Lockout fires at 4, 8, 12 and so on; 0 is excluded because 0 % 4 is also 0.
                if (attempts > 0 && (attempts % 4) == 0) {
                    Util.saveValueInPrefrences(mContext, "forgotPin", "true");
                    isForgot = true;
                    showmForgotDialog();
                } else {
                    // Remaining tries before the first lockout: attempts 1 gives 3, 2 gives 2, 3
                    // gives 1. Above four the value is attempts minus 4, so 5 gives 1.
                    count = (attempts < 4) ? (4 - attempts) : (attempts - 4);
                    // The count is passed as a string into the format placeholder of
                    // R.string.incorrect.
                    String str = String.format(getString(R.string.incorrect), count + "");
                    appAlertDialog.show(str);
                }
            }
        } else {
            ((Activity) mContext).setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onPinSuccess(int attempts, boolean isVerifyEmail) {
        Util.showLog("onPinSuccess  " + isVerifyEmail + " " + changePin);
        // Clearing the flag stops the forgot dialog from opening the next time this screen is
        // created.
        Util.saveValueInPrefrences(mContext, "forgotPin", "false");
        // In the email-verification case no result is returned and the host stays open; only
        // "verify_email" is reset.
        if (!isVerifyEmail) {
            Intent intent = new Intent();
            if (changePin) {
                // Lets the caller tell a PIN change apart from a plain unlock.
                intent.putExtra("isChangePin", true);
            }
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        } else {
            Util.saveValueInPrefrences(mContext, "verify_email", "false");
        }

    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showmForgotDialog() {
        try {
            // The old dialog is dismissed before the field is overwritten, so no earlier window is
            // left showing.
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, getString(R.string.app_name), "Oops ! You forgot Wallet PIN ? Create new PIN using password.", null, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    Util.saveValueInPrefrences(mContext, "verify_email", "mcreate");
                    Util.setLang(mContext);
                    Intent intent1 = new Intent(mContext, SignInMellevikAccount.class);
                    startActivity(intent1);
                    Intent intent = new Intent();
                    // The "fail" extra lets the caller tell this exit from a plain cancel.
                    intent.putExtra("fail", true);
                    ((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
                    ((Activity) mContext).finish();


                }

                @Override
                public void onSuccess(String value) {
                    dismissAlertDialog(alertDialogCallback);
                    Util.saveValueInPrefrences(mContext, "verify_email", "mcreate");
                    Util.setLang(mContext);
                    Intent intent1 = new Intent(mContext, LoginActivity.class);
                    startActivity(intent1);
                    Intent intent = new Intent();
                    intent.putExtra("fail", true);
                    ((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
                    ((Activity) mContext).finish();
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dismissAlertDialog(AlertDialogCallback alertDialogCallback) {
        // The null check lets this be called before any dialog has been created.
        if (alertDialogCallback != null && alertDialogCallback.isShowing()) {
            alertDialogCallback.dismiss();
        }
    }

    private void showEditDialog() {
        try {
            dismissEditDialog(editTextDialog);
            // OK passes the typed text to sendReq, which leaves the dialog open until a login
            // succeeds; cancel only dismisses it.
            editTextDialog = new EditTextDialog(mContext, getString(R.string.app_name), getString(R.string.pleaseentrepswd), null, getString(R.string.cancell), getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissEditDialog(editTextDialog);
                }

                @Override
                public void onSuccess(String value) {
                    sendReq(value);
                }
            });
            editTextDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissEditDialog(EditTextDialog editTextDialog) {
        if (editTextDialog != null && editTextDialog.isShowing()) {
            editTextDialog.dismiss();
        }
    }

    private void showErrorDialog(String msg) {
        try {
            dismissAlertDialog(alertDialogCallback);
            // Both buttons only dismiss this dialog.
            alertDialogCallback = new AlertDialogCallback(mContext, null, msg, null, null, getString(R.string.ok), false, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }

                @Override
                public void onSuccess(String value) {
                    dismissAlertDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendReq(String pswd) {
        try {
            // The stored email must be non-null and contain '@'; the part before the last '@' goes
            // into the password encoding.
            String em = Util.getValuePreferences(mContext, "email");
            if (pswd != null && !TextUtils.isEmpty(pswd)) {

                // Connectivity is checked before the progress dialog appears, so this early return
                // leaves none on screen.
                if (!Util.isNetworkAvailable(mContext)) {
                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.nointernet));
                    return;
                }
                showProgress(getString(R.string.pleasewait));
                int indeOfAtTheRate = em.lastIndexOf("@");
                String cc = em.substring(0, indeOfAtTheRate);
                Util.showLog("em " + cc);
                // The password value is the local part, then the password, then a fixed suffix,
                // encoded as UTF-8 and then Base64.
                String f = cc + pswd + "PASSWORD_SALT_PLACEHOLDER";
                // Base64.DEFAULT wraps long output and ends with a newline, so the value sent
                // includes that newline.
                String b = Base64.encodeToString(f.getBytes("UTF-8"), Base64.DEFAULT);
                String t = Util.getValuePreferences(mContext, "fcmToken");
                Map<String, String> params = new HashMap<>();
                params.put("username", em);
                params.put("client_id", "2");
                params.put("client_secret", "CLIENT_SECRET_PLACEHOLDER");
                params.put("password", b);
                params.put("app_name", "MELLEVIK");
                params.put("platform", "android");
                params.put("imei_no", imei);
                // device_id carries the FCM token read from preferences, not a hardware ID.
                params.put("device_id", t);

                // Only the key names are logged, not the values.
                Util.showLog("params " + params.keySet());

                HashMap<String, String> header = new HashMap<>();
                header.put("Accept", "application/json");

                // Posts to the "login" endpoint with a JSON Accept header; the callback reports
                // back through onSuccess or onFailure.
                new CallRequest(mContext, "login", header, params, null, new NetworkCallback() {

                    // Left empty because sendReq already opened its own progress dialog.
                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result != null && result.length() > 0) {
                                Util.showLog("suce " + result.length());
                                // The presence of "access_token" decides success; otherwise the
                                // server "message" or a generic login error is shown.
                                if (result.has("access_token")) {
                                    dismissEditDialog(editTextDialog);
                                    final String accessToken = result.getString("access_token");
                                    final String token_type = result.getString("token_type");
                                    if (accessToken != null && !TextUtils.isEmpty(accessToken)) {
                                        dismissProgress();
                                        Util.saveValueInPrefrences(mContext, "forgotPin", "false");
                                        // getString throws when a key is missing, which jumps to
                                        // the catch and shows the generic login error.
                                        final String userName = result.getString("user_name");
                                        final String mobile_no = result.getString("mobile_no");
                                        final String mobile_status = result.getString("mobile_status");
                                        final String user_id = result.getString("user_id");
                                        Util.saveValueInPrefrences(mContext, "token", accessToken);
                                        Util.saveValueInPrefrences(mContext, "tokenType", token_type);
                                        // Only the password goes through
                                        // saveEncryptValueInPrefrences; every other value uses the
                                        // plain saver.
                                        Util.saveEncryptValueInPrefrences(mContext, "password", pswd);
                                        Util.saveValueInPrefrences(mContext, "userId", user_id);
                                        Util.saveValueInPrefrences(mContext, "number", mobile_no);
                                        Util.saveValueInPrefrences(mContext, "user_name", userName);
                                        Util.saveValueInPrefrences(mContext, "mobile_status", mobile_status);
                                        Intent intent = new Intent();
                                        // Ends with RESULT_CANCELED plus "pfail" set to true,
                                        // which separates a password login from PIN success
                                        // (RESULT_OK) and from the forgot path ("fail").
                                        intent.putExtra("pfail", true);
                                        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, intent);
                                        ((Activity) mContext).finish();


                                    }
                                } else {
                                    dismissProgress();
                                    if (result.has("message")) {
                                        String msg = result.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            showErrorDialog(msg);

                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {


                            dismissProgress();
                            Util.showLog("eror " + error.toString());
                            // The error type is chosen by matching its class name in the
                            // toString() text.
                            if (error.toString().contains("NoConnectionError")) {
                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.nointernet));
                            } else {
                                // The server body is parsed as JSON and its "message" is shown; a
                                // body that is not JSON or has no message throws, and the catch
                                // shows unable_connect.
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                    if (volleyError.getMessage() != null) {
                                        Util.showLog("volleyError " + volleyError.toString());
                                        String jsonError = new JSONObject(volleyError.getMessage()).getString("message");
                                        showErrorDialog(jsonError);
                                    } else {
                                        showErrorDialog(getString(R.string.unable_connect));
                                    }
                                } else {
                                    // When there is no response body, an auth failure maps to
                                    // invalid_credentials and anything else to unable_connect.
                                    if (error.toString().contains("AuthFailureError")) {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.invalid_credentials));

                                    } else {
                                        showErrorDialog(getString(R.string.unable_connect));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(getString(R.string.unable_connect));
                        }
                    }
                });


            } else {
                showErrorDialog(Util.getStringResourceByName(mContext, R.string.pleaseentrepswd));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showProgress(String msg) {
        // Dismisses any earlier progress dialog first, so only one is shown at a time.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Nulling the field makes a second dismissProgress call do nothing.
            dialog = null;
        }
    }

    /**
     * No arguments are set here, so getExtras leaves changePin and hasAttempts false.
     */
    public static CustomPinActivity newInstance() {
        return new CustomPinActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs still attached to the host window are closed when this component is destroyed.
        dismissAlertDialog(alertDialogCallback);
        dismissEditDialog(editTextDialog);
    }
}
