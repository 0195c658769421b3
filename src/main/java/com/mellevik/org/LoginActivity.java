/*
 * Signs a user in with e-mail and password: sendLoginReq checks the fields, encodes the password
 * and posts the "login" request. A reply with a non-empty access_token goes to onLoggedIn, which
 * drops another account's local data when the e-mail differs. It then stores the profile, the
 * session preferences and the encrypted password, and picks the second step: TwoFaAlert when a
 * mobile number came back, otherwise sendMailCodeReq. Every failure leaves the form open with an
 * alert, and one field holds the progress dialog throughout. Picking a language recreates the
 * screen.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * E-mail and password sign-in. The "login" answer is stored the way the rest of the app reads it
 * (token, tokenType, userId, email, encrypted password, number, user_name, mobile_status) and the
 * sign-in continues with the login code: by SMS through TwoFaAlert when the account has a mobile
 * number, otherwise by e-mail ("getTwofa") into SMSOTPActivity, which then opens the lock
 * screen. With the "password" extra the stored e-mail is kept and only the password is asked.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Request code for ChooseLanguage; only RESULT_OK under this code triggers recreate().
     */
    private static final int REQUEST_LANGUAGE = 333;

    private Context mContext;
    private Typeface msemibold, mRegular;
    private EditText ed_email, ed_password;
    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog dialog;
    /**
     * True when the screen was launched with the "password" extra set to true; a found e-mail is
     * then locked and focus moves to the password.
     */
    private boolean isPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        Util.setLocale(this);
        setContentView(R.layout.activity_login);
        try {
            mContext = LoginActivity.this;
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            // A missing key leaves isPassword false, and a key holding a non-boolean value also
            // reads as false.
            if (extras != null && extras.containsKey("password")) {
                isPassword = extras.getBoolean("password", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            appAlertDialog = new AppAlertDialog(mContext);

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getString(R.string.login_title));

            ed_email = (EditText) findViewById(R.id.ed_email);
            ed_email.setTypeface(mRegular);
            ed_password = (EditText) findViewById(R.id.ed_password);
            ed_password.setTypeface(mRegular);

            Button btn_login = (Button) findViewById(R.id.btn_login);
            btn_login.setTypeface(msemibold);
            btn_login.setOnClickListener(this);

            TextView tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
            tv_forgot_password.setTypeface(mRegular);
            tv_forgot_password.setOnClickListener(this);

            TextView tv_language = (TextView) findViewById(R.id.tv_language);
            tv_language.setTypeface(mRegular);
            tv_language.setOnClickListener(this);

            // The last e-mail used on this device ("bemail" survives the sign-in page's reset).
            String email = Util.getValuePreferences(mContext, "email");
            // Pref "email" wins; "bemail" is read only when "email" is unset or empty.
            if (email == null || TextUtils.isEmpty(email)) {
                email = Util.getValuePreferences(mContext, "bemail");
            }
            if (email != null && !TextUtils.isEmpty(email)) {
                ed_email.setText(email);
                // The field is disabled only when an e-mail was actually found; without one it
                // stays editable even in password mode.
                if (isPassword) {
                    ed_email.setEnabled(false);
                    ed_password.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            sendLoginReq();
        } else if (id == R.id.tv_forgot_password) {
            startActivity(new Intent(mContext, ForgotPasswordActivity.class));
        } else if (id == R.id.tv_language) {
            // Started for a result so that onActivityResult can redraw this screen once a language
            // is picked.
            startActivityForResult(new Intent(mContext, ChooseLanguage.class), REQUEST_LANGUAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            // Redraws this screen in the language just chosen.
            Util.setLocale(mContext);
            recreate();
        }
    }

    /**
     * Checks run in order and stop at the first one that fails; the progress dialog opens only
     * after all of them and the network check pass.
     */
    private void sendLoginReq() {
        try {
            final String email = ed_email.getText().toString().trim();
            final String password = ed_password.getText().toString();
            if (TextUtils.isEmpty(email)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.please_enteremailid));
                return;
            }
            // The "@" must sit at index 1 or later so that the local part cut below has at least
            // one character; "@mail.org" is refused.
            if (!Util.isValidEmail(email) || email.lastIndexOf("@") < 1) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.please_entervalidemail));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.pleaseentrepswd));
                return;
            }
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));

            // Same encoding as the password re-entry of the PIN screen (CustomPinActivity).
            String localPart = email.substring(0, email.lastIndexOf("@"));
            String combined = localPart + password + "PASSWORD_SALT_PLACEHOLDER";
            String encoded = Base64.encodeToString(combined.getBytes("UTF-8"), Base64.DEFAULT);
            // Read once before the request, so the value sent as imei_no is the same one
            // onLoggedIn stores.
            final String imei = readDeviceId();

            Map<String, String> params = new HashMap<>();
            params.put("username", email);
            params.put("client_id", "2");
            params.put("client_secret", "CLIENT_SECRET_PLACEHOLDER");
            params.put("password", encoded);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "android");
            params.put("imei_no", imei);
            params.put("device_id", Util.getValuePreferences(mContext, "fcmToken"));

            // Logs the parameter names only, not their values.
            Util.showLog("login params " + params.keySet());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");

            new CallRequest(mContext, "login", headers, params, null, new NetworkCallback() {
                // CallRequest's own progress hook is left empty; the dialog opened in sendLoginReq
                // is shown instead.
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        // The sign-in counts as successful only with a non-empty access_token; any
                        // other reply shows its own message or the generic one.
                        if (result != null && result.has("access_token")) {
                            String accessToken = result.getString("access_token");
                            if (!TextUtils.isEmpty(accessToken)) {
                                // The plain password is passed on because onLoggedIn stores it
                                // through the encrypted preference helper.
                                onLoggedIn(result, email, password, imei);
                                return;
                            }
                        }
                        if (result != null && result.has("message")
                                && !TextUtils.isEmpty(result.getString("message"))) {
                            appAlertDialog.show(result.getString("message"));
                        } else {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("login eror " + error.toString());
                        if (error.toString().contains("NoConnectionError")) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                            return;
                        }
                        // The error body is read as JSON, and "message" is preferred over "error";
                        // an empty value falls through to the type checks below. A body that is
                        // not JSON throws into the catch below, which shows the generic error.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String body = new String(error.networkResponse.data);
                            JSONObject jsonObject = new JSONObject(body);
                            String message = null;
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            } else if (jsonObject.has("error")) {
                                message = jsonObject.getString("error");
                            }
                            if (message != null && !TextUtils.isEmpty(message)) {
                                appAlertDialog.show(message);
                                return;
                            }
                        }
                        // Matched on the class name in toString(): an AuthFailureError whose body
                        // gave no message becomes the invalid-credentials text.
                        if (error.toString().contains("AuthFailureError")) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.invalid_credentials));
                        } else {
                            appAlertDialog.show(getString(R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Stores the session and the account, then asks for the login code.
     */
    private void onLoggedIn(JSONObject result, String email, String password, String imei) throws Exception {
        // getString throws when any of these six keys is missing. The caller's catch then shows
        // the unable-to-login alert before anything is stored.
        String accessToken = result.getString("access_token");
        String tokenType = result.getString("token_type");
        String userName = result.getString("user_name");
        String mobileNo = result.getString("mobile_no");
        String mobileStatus = result.getString("mobile_status");
        String userId = result.getString("user_id");

        MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
        String previousEmail = dbHelper.getProfileColumn("email");
        if (previousEmail != null && !TextUtils.isEmpty(previousEmail) && !previousEmail.equalsIgnoreCase(email)) {
            // Another account was stored on this device: its profile row, wallets, price alerts and PINs are dropped.
            dbHelper.deleteProfile();
            dbHelper.deleteCurrency();
            dbHelper.deletePriceAlert();
            Util.saveValueInPrefrences(mContext, "PASSCODE", null);
            Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
        } else if ("true".equalsIgnoreCase(Util.getValuePreferences(mContext, "forgotPin"))) {
            // Signed in again after a forgotten wallet PIN: the lock screen then creates a new one.
            Util.saveValueInPrefrences(mContext, "PASSCODE", null);
        }
        // Called in both branches; the slots hold user name, e-mail, mobile status and mobile
        // number, and the last two stay empty.
        dbHelper.insertProfile(userName, email, mobileStatus, mobileNo, "", "");

        Util.saveValueInPrefrences(mContext, "email", email);
        Util.saveValueInPrefrences(mContext, "token", accessToken);
        Util.saveValueInPrefrences(mContext, "tokenType", tokenType);
        Util.saveValueInPrefrences(mContext, "userId", userId);
        Util.saveValueInPrefrences(mContext, "number", mobileNo);
        Util.saveValueInPrefrences(mContext, "user_name", userName);
        Util.saveValueInPrefrences(mContext, "mobile_status", mobileStatus);
        Util.saveValueInPrefrences(mContext, "imei", imei);
        // Reset to "false" so that the forgotten-PIN branch above runs only on the first sign-in
        // after it was set.
        Util.saveValueInPrefrences(mContext, "forgotPin", "false");
        // The typed password is kept only through the encrypted preference helper; the request
        // carried the Base64 form.
        Util.saveEncryptValueInPrefrences(mContext, "password", password);
        // Waiting for the login code: a restart comes back to this screen.
        Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
        // The app's folder (the sign-in page's reset forgets its path) and, from now on, the
        // nightly backup of the wallet's database into it (BackupReceiver).
        Util.setupMellevikDirectory(mContext);
        Util.fireBackupAlarm(mContext);

        // org.json's getString turns a JSON null into the text "null", so that string is treated
        // like a missing number and the e-mail route is taken.
        if (mobileNo != null && !TextUtils.isEmpty(mobileNo) && !mobileNo.equalsIgnoreCase("null")) {
            Intent intent = new Intent(mContext, TwoFaAlert.class);
            intent.putExtra("mobile_no", mobileNo);
            startActivity(intent);
            // This screen closes here only on the SMS route; on the e-mail route it closes after
            // getTwofa succeeds.
            finish();
        } else {
            sendMailCodeReq(email);
        }
    }

    /**
     * No mobile number: the login code is sent by e-mail ("getTwofa", as SMSOTPActivity resends
     * it) and entered in SMSOTPActivity.
     */
    private void sendMailCodeReq(String email) {
        // Opens its own progress dialog, because onSuccess of "login" closed the first one before
        // onLoggedIn ran.
        try {
            showProgress(getString(R.string.pleasewait));
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("app_name", "MELLEVIK");
            params.put("loginnotification", "yes");

            // Reached only from onLoggedIn, after the token and tokenType preferences were
            // written; its headers come from SessionHelper.authHeaders rather than the plain
            // Accept header that "login" used.
            new CallRequest(mContext, "getTwofa", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        String status = result.has("status") ? result.getString("status") : "";
                        // Only a "Success" status, in any letter case, opens SMSOTPActivity and
                        // closes this screen; on failure the stored session and the "twofa" state
                        // stay in place.
                        if (status.equalsIgnoreCase("Success")) {
                            startActivity(new Intent(mContext, SMSOTPActivity.class));
                            finish();
                        } else if (result.has("message") && !TextUtils.isEmpty(result.getString("message"))) {
                            appAlertDialog.show(result.getString("message"));
                        } else {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("getTwofa eror " + error.toString());
                        if (error.toString().contains("NoConnectionError")) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                        } else {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorryunabletologin));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Closes the dialog if building the request throws after showProgress.
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Device id sent as imei_no; kept in pref "imei" (read by the fingerprint sign-in).
     */
    private String readDeviceId() {
        // A stored id is reused so that each sign-in sends the same value; the first sign-in falls
        // back to ANDROID_ID. A null from both becomes "", so imei_no is never null.
        String imei = Util.getValuePreferences(mContext, "imei");
        if (imei == null || TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei != null ? imei : "";
    }

    private void showProgress(String msg) {
        // Closes any earlier dialog first, so the field points at the one on screen.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still open when the activity is destroyed during a request.
        dismissProgress();
    }
}
