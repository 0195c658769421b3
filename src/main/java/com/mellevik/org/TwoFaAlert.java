/*
 * Asks the server to send a two-factor SMS code to the mobile number passed in the intent, showing
 * the number masked while the user confirms. Tapping OK runs sendSMSReq, which posts the
 * "sendTwofa" request with the stored user id and bearer token. On a "Success" status it opens
 * SMSOTPActivity with the same number and finishes. Failures lead to a toast, an error dialog or,
 * for an unauthenticated response, a token-expiry dialog that returns to login. The progress
 * dialog, error dialog and expiry dialog each keep at most one instance open, through the show and
 * dismiss helpers, and onDestroy dismisses them all.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwoFaAlert extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    /**
     * Number from the "mobile_no" extra; it stays null when the extra is absent, and tapping OK
     * then shows the login error alert.
     */
    private String mobileNo;
    private Typeface msemibold, mRegular, mmedium;
    private TextView idnty_secure, tv_mblno, tv_ok, tv_entre;

    /**
     * Shared alert for the no-network and missing-number messages; it is created once in init and
     * dismissed in onDestroy.
     */
    private AppAlertDialog appAlertDialog;
    /**
     * Current error dialog; showErrorDialog closes it before creating the next.
     */
    private AlertDialogCallback alertDialogCallback;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Progress dialog, set to null after each dismissal so showProgress always builds a fresh one.
     */
    private TransparentProgressDialog dialog;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_entreotp);

            mContext = this;

            // getExtras runs before init because init needs mobileNo to show the masked number.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("mobile_no"))
                    mobileNo = bundle.getString("mobile_no");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            appAlertDialog = new AppAlertDialog(mContext);

            idnty_secure = (TextView) findViewById(R.id.idnty_secure);
            idnty_secure.setTypeface(mRegular);

            tv_entre = (TextView) findViewById(R.id.tv_entre);
            tv_entre.setTypeface(mRegular);

            tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(this);
            tv_ok.setTypeface(msemibold);

            tv_mblno = (TextView) findViewById(R.id.tv_mblno);
            tv_mblno.setTypeface(msemibold);

            if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                String content = mobileNo;
                try {
                    // Keeps the first three and last three characters and swaps the middle for " -
                    // xxxxxxx", so "1234567890" becomes "123 - xxxxxxx890". Numbers shorter than
                    // six characters make substring throw, and the number is then shown unmasked.
                    String splitcontent = mobileNo.substring(3, mobileNo.length() - 3);
                    // String.replace swaps every occurrence of the middle text, not only the one
                    // found at index 3.
                    content = mobileNo.replace(splitcontent, " - xxxxxxx");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_mblno.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.tv_ok) {
                if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                    sendSMSReq(mobileNo);
                } else
                    appAlertDialog.show(getString(R.string.Sorry_unabletologinpleasetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Closes any open progress dialog first, so repeated taps never stack dialogs.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    private void sendSMSReq(String mobileNo) {
        try {
            // Checked before the progress dialog appears, so an offline tap shows only the alert.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            String deviceToken = Util.getValuePreferences(mContext, "sms_key");
            // Only the SMS key gets a default; the other stored values go into the request as
            // read, even when null.
            if (deviceToken == null) deviceToken = "";
            showProgress(getString(R.string.pleasewait));
            String mobile_status = Util.getValuePreferences(mContext, "mobile_status");
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("app_name", "MELLEVIK");
            params.put("user_id", userId);
            params.put("mobile_no", mobileNo);
            params.put("mobile_status", mobile_status);
            params.put("android_code", deviceToken);
            Util.showLog("params " + params.toString());

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            // Sent as "<tokenType> <token>", both read from preferences.
            headers.put("Authorization", tokenType + " " + token);
            CallRequest aCallRequest = new CallRequest(mContext, "sendTwofa", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        if (result != null && result.length() > 0) {
                            Util.showLog("suce " + result.toString());
                            String status = result.getString("status");
                            // Only a status equal to "Success", ignoring case, goes on to code
                            // entry. Any other status shows the server's "msg", or the generic
                            // error when it is absent or empty.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                Intent i = new Intent(mContext, SMSOTPActivity.class);
                                i.putExtra("mobile_no", mobileNo);
                                startActivity(i);
                                // Finishing here means going back from the code screen does not
                                // return to this confirmation screen.
                                finish();
                            } else {
                                if(result.has("msg")) {
                                    String msg = result.getString("msg");
                                    if(msg!=null && !TextUtils.isEmpty(msg))
                                       showErrorDialog(msg);
                                    else
                                        showErrorDialog(getString(R.string.somethingwent));
                                } else
                                    showErrorDialog(getString(R.string.somethingwent));
                            }
                        } else
                            showErrorDialog(getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(getString(R.string.somethingwent));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("getTwofa eror " + error.toString());

                        String err = error.toString();

                        // Detected from the text of the error rather than its class, and reported
                        // with a toast instead of a dialog.
                        if (err.contains("NoConnectionError"))
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                        else {
                            if(error.networkResponse!=null && error.networkResponse.data!=null) {
                                // Wraps the response body so that getMessage returns the body as a
                                // string, which is then parsed as JSON. A body that is not JSON
                                // throws and falls to the generic error.
                                VolleyError err1 = new VolleyError(new String(error.networkResponse.data));
                                if(err1.getMessage()!=null) {
                                    JSONObject jsonObject = new JSONObject(err1.getMessage());
                                    if (jsonObject.length() > 0) {
                                        // "error" is checked first; "message" is read only when
                                        // there is no "error" key. Either one equal to
                                        // "Unauthenticated." ends in the expiry dialog, and any
                                        // other response reaches the generic error.
                                        if (jsonObject.has("error")) {
                                            String msg = jsonObject.getString("error");
                                            if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String msg = jsonObject.getString("message");
                                            if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }

                                        Util.showLog("getTwofa eror " + jsonObject.toString());

                                    }
                                }
                            }
                            showErrorDialog(getString(R.string.somethingwent));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(getString(R.string.somethingwent));
                    }
                }

                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            // Closes the progress dialog if building the request failed, so the spinner is not
            // left on screen.
            e.printStackTrace();
            dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            // Called without a null check: if init failed, this throws and the two dismissals
            // after it are skipped, since all three share one try.
            appAlertDialog.dismiss();
            dismissAlertDialog(alertDialogCallback);
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    private void dismissAlertDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing())
                alertDialogCallback.dismiss();
        }
    }

    /**
     * Replaces any open error dialog with one showing msg. Both of its callbacks only close it.
     */
    private void showErrorDialog(String msg) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext,
                    getString(R.string.alert), msg, null, null, getString(R.string.ok), false,R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }

                @Override
                public void onSuccess(String from) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a new expiry dialog in place of any open one. Confirming it clears the profile flag,
     * marks the email verification step as "twofa", applies the saved language, and restarts at
     * LoginActivity in a cleared task, so back cannot return here.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(TwoFaAlert.this, "", new DialogCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String from) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent in = new Intent(mContext, LoginActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            }
        });
        tokenExpireDialog.show();
    }

    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }
}
