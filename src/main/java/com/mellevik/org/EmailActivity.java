/*
 * Shows the screen that follows a verification or password-reset mail, and sends the network calls
 * that go with it. onCreate reads the launch extras into three flags, builds the views, reads the
 * FCM token preference and registers a local broadcast receiver. It then fires either a
 * reset-status request or a verify request, depending on the flags. The resend link picks one of
 * two other requests from the same flags. The signup link, the receiver and the success paths of
 * the reset-status and verify requests write a "verify_email" preference and open
 * SignInMellevikAccount, finishing this screen. The password resend also writes "verify_email" on
 * success but stays here.
 */
package com.mellevik.org;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen shown after a verification or password-reset mail is sent. The launch extras decide which
 * request runs on open and what the resend link sends. Every successful path ends by opening
 * SignInMellevikAccount with a new "verify_email" preference value and finishing this screen.
 */
public class EmailActivity extends AppCompatActivity implements
        View.OnClickListener, ExtrasKey {

    /**
     * View references are filled by init(); onClick dispatches on the ids of iv_resend and
     * tv_signup.
     */
    private TextView tv_mail, tv_check_email,
            iv_resend, tv_email_suuport,
            tv_title, tv_signup, tv_plz_confrm;
    /**
     * Set to this activity in onCreate before init() runs, and every helper and network callback
     * below reads it, so none of them may run before onCreate.
     */
    private Context mContext;
    /**
     * Holds at most one progress dialog: showProgress replaces it and dismissProgress nulls it, so
     * overlapping requests share this single slot.
     */
    private TransparentProgressDialog dialog;
    private Typeface mRegular, mmedium, msemibold;
    /**
     * FCM token read from preferences in onCreate and sent as device_id by sendPasswordReq.
     */
    String deviceId;
    private AppAlertDialog appAlertDialog;
    /**
     * getExtras sets these flags from which keys are present; the extra values are ignored.
     * onCreate checks isPassword before isVerify, while onClick checks isFromSignup or isVerify
     * before isPassword. So with both "password" and "signtrue" extras, opening runs the
     * reset-status request but resend sends the verification mail.
     */
    private boolean isPassword, isFromSignup, isVerify;
    /**
     * The shared app-wide helper from MellevikApplication, used by sendresendReq to read the
     * master profile.
     */
    private MellevikDbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and swallowed, so the screen can stay open partly
        // initialised instead of crashing.
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_email);
            mContext = EmailActivity.this;
            Util.setLocale(this);
            // getExtras must run before the request choice below, and init needs mContext from the
            // line above.
            getExtras();
            init();

            deviceId = Util.getValuePreferences(
                    mContext, "fcmToken");

            // Unregistered in onDestroy; while registered, an intent with a "forgot" extra sent to
            // this action moves the user on to sign-in.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyWallet,
                    new IntentFilter("com.mellevik.org.fragment.Email"));

            // With neither flag set, for example when only isFromSignup is true, no request runs
            // on open.
            if (isPassword) {
                sendResendReq("forgot_password");

            } else if (isVerify) {
                sendVerifyReq();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        // Only the presence of a key matters, so a "password" extra holding false still turns
        // isPassword on.
        if (extras != null) {
            if (extras.containsKey("password"))
                isPassword = true;

            if (extras.containsKey("isFromSignup"))
                isFromSignup = true;
            if (extras.containsKey("signtrue"))
                isVerify = true;
        }
    }

    private void init() {
        appAlertDialog = new AppAlertDialog(mContext);
        dbHelper = MellevikApplication.getDBInstance();
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        mmedium = Util.getMedium(mContext);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // Blanks the title whatever text the layout gives it.
        tv_title.setText("");
        tv_title.setTypeface(msemibold);

        iv_resend = (TextView) findViewById(R.id.iv_resend);
        iv_resend.setOnClickListener(this);
        iv_resend.setTypeface(mRegular);

        tv_mail = (TextView) findViewById(R.id.tv_mail);
        tv_mail.setTypeface(mRegular);

        tv_check_email = (TextView) findViewById(R.id.tv_check_email);
        tv_check_email.setTypeface(mmedium);

        tv_email_suuport = (TextView) findViewById(R.id.tv_email_suuport);
        tv_email_suuport.setTypeface(mRegular);

        findViewById(R.id.ll_home).setVisibility(View.INVISIBLE);

        tv_signup = (TextView) findViewById(R.id.tv_signup);
        tv_signup.setTypeface(msemibold);
        tv_signup.setOnClickListener(this);

        tv_plz_confrm = (TextView) findViewById(R.id.tv_plz_confrm);
        tv_plz_confrm.setTypeface(mRegular);
        // The heading is always shown; the stored email is appended after " to " in bold only when
        // it is non-empty.
        String mail = Util.getValuePreferences(mContext, "email");
        String head = getString(R.string.wesent_verification);
        tv_mail.setText(head);
        if (mail != null && !TextUtils.isEmpty(mail)) {
            SpannableString ss = new SpannableString(mail);
            // The span runs from 0 to the full length, so the whole address is bold.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
            tv_mail.append(" to ");
            tv_mail.append(ss);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                finish();
                break;
            case R.id.iv_resend:
                // A verification resend takes priority over a password resend when extras for both
                // are present.
                if (isFromSignup || isVerify) {
                    sendresendReq("resendVerifyEmail");
                } else if (isPassword) {
                    sendPasswordReq("forgotLoginPwd");
                }


                break;

            case R.id.tv_signup:
                // Clearing PASSCODE and setting verify_email to "create" hands the mode to the
                // sign-in screen through preferences rather than an intent extra.
                Util.saveValueInPrefrences(mContext, "PASSCODE", null);
                Util.saveValueInPrefrences(mContext, "verify_email", "create");
                Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                startActivity(intent);
                // Finishing keeps Back from returning to this screen.
                finish();

                break;
        }
    }


    /**
     * Posts the stored email as username, with the given request_type, to the
     * resetPasswordPINStatus endpoint. It runs without a connectivity check or progress dialog.
     * Only a non-empty reply whose status equals "Success" (any case) and whose message is
     * non-empty moves on to sign-in with verify_email set to "login". Any other reply, or a
     * failure, leaves the user on this screen.
     */
    private void sendResendReq(String requestType) {
        try {
            String email = Util.getValuePreferences(mContext, "email");
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", email);
            params.put("app_name", "MELLEVIK");
            params.put("request_type", requestType);

            Util.showLog("req " + params.toString());
            HashMap<String, String> headers = new HashMap();
            headers.put("Accept", "application/json");

            new CallRequest(mContext, "resetPasswordPINStatus", headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Util.showLog("res " + response.toString());
                                // An empty JSON object counts as no answer; if "status" or
                                // "message" is missing, getString throws and the catch swallows
                                // it.
                                if (response.length() > 0) {
                                    String status = response.getString("status");
                                    Util.showLog("suce " + status + "  " + response.toString());
                                    if (status != null && !TextUtils.isEmpty(status) &&
                                            status.equalsIgnoreCase("Success")) {
                                        String msg = response.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            Util.saveValueInPrefrences(mContext, "verify_email", "login");
                                            Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                Util.showLog("eror " + error.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The callback's own progress hook is left empty; this request shows no
                        // dialog.
                        @Override
                        public void showProgress() {


                        }

                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity first and shows an alert instead of calling when offline. Otherwise it
     * shows the progress dialog and posts username, app name, platform and device_id to the
     * endpoint named by requestType. On a "Success" status with a non-empty message it clears
     * PASSCODE and sets verify_email to "ptrue", but stays on this screen.
     */
    private void sendPasswordReq(String requestType) {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(
                        mContext, R.string.nointernet));
                return;
            }
            // The dialog is shown only after the network check, so no dialog is left open when
            // offline.
            showProgress(getString(R.string.pleasewait));
            String email = Util.getValuePreferences(mContext, "email");
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", email);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "android");
            params.put("device_id", deviceId);
            Util.showLog("req " + params.toString());
            HashMap<String, String> headers = new HashMap();
            headers.put("Accept", "application/json");

            new CallRequest(mContext, requestType, headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Util.showLog("res " + response.toString());
                                if (response.length() > 0) {
                                    String status = response.getString("status");
                                    Util.showLog("suce " + status + "  " + response.toString());
                                    if (status != null && !TextUtils.isEmpty(status) &&
                                            status.equalsIgnoreCase("Success")) {
                                        String msg = response.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            Util.saveValueInPrefrences(mContext, "PASSCODE", null);
                                            Util.saveValueInPrefrences(mContext, "verify_email", "ptrue");

                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called outside the try so a malformed or unsuccessful reply still
                            // closes the dialog.
                            dismissProgress();
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                Util.showLog("eror " + error.toString());
                                // Closes the dialog on failure too; the error is only logged.
                                dismissProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void showProgress() {


                        }

                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any previous dialog first, so the field never loses track of a dialog that is
     * still showing.
     */
    private void showProgress(String pl_wait) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, pl_wait, false);
        dialog.show();
    }

    /**
     * With dialog already null this does nothing, so repeated calls from callbacks and onStop are
     * harmless.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes the dialog when the screen is no longer visible; a reply arriving later then calls
     * dismissProgress on a null field, which does nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Pairs with the registration in onCreate; any exception here is printed and ignored.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyWallet);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on intents carrying a "forgot" extra, sending the user to sign-in with
     * verify_email set to "login"; other intents on the action are ignored.
     */
    BroadcastReceiver notifyWallet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.hasExtra("forgot")) {

                    Util.saveValueInPrefrences(mContext, "verify_email", "login");
                    Intent in = new Intent(mContext, SignInMellevikAccount.class);
                    startActivity(in);
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resends the verification mail using the stored master profile. It posts the first name, last
     * name and email from the database, plus the "enPw" preference as password, to the endpoint
     * named by requestType. The reply is only logged, and the screen stays open either way. With
     * no master profile, the dialog is closed and nothing is sent.
     */
    private void sendresendReq(String requestType) {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(
                        mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            String enPw = Util.getValuePreferences(mContext, "enPw");

            Profile profile = dbHelper.getMasterProfile();
            if (profile != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_name", "MELLEVIK");
                params.put("first_name", profile.getFirstName());
                params.put("last_name", profile.getLastName());
                params.put("email", profile.getEmail());
                params.put("password", enPw);

                // keep the password out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                // Removing the key from the copy leaves params, which is what gets sent, intact.
                loggedParams.remove("password");
                Util.showLog("req " + loggedParams.toString());
                HashMap<String, String> headers = new HashMap();
                headers.put("Accept", "application/json");

                new CallRequest(mContext, requestType, headers, params, null,
                        new NetworkCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    Util.showLog("res " + response.toString());
                                    if (response.length() > 0) {
                                        String status = response.getString("status");
                                        Util.showLog("suce " + status + "  " + response.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so the dialog closes even when the reply cannot
                                // be parsed.
                                dismissProgress();
                            }

                            @Override
                            public void onFailure(VolleyError error) {
                                try {
                                    Util.showLog("eror " + error.toString());
                                    dismissProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void showProgress() {


                            }

                        });

            } else {
                // Closes the dialog opened above, since no request will call back to close it.
                dismissProgress();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored email to checkUserEvrAddressCreatedOrNot with an Authorization header built
     * from the tokenType and token preferences. It runs without a connectivity check or progress
     * dialog. A "Success" status with a non-empty message leads to sign-in with verify_email set
     * to "login"; anything else leaves the user here.
     */
    private void sendVerifyReq() {
        try {
            String mail = Util.getValuePreferences(mContext, "email");
            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("email", mail);

            Util.showLog("req " + params.toString());
            HashMap<String, String> headers = new HashMap();
            headers.put("Accept", "application/json");
            // Type and token are joined by one space; for example, type Bearer and token abc give
            // "Bearer abc".
            headers.put("Authorization", token_type + " " + token);
            new CallRequest(mContext, "checkUserEvrAddressCreatedOrNot", headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                Util.showLog("res " + response.toString());
                                if (response.length() > 0) {
                                    String status = response.getString("status");
                                    Util.showLog("suce " + status + "  " + response.toString());
                                    if (status != null && !TextUtils.isEmpty(status) &&
                                            status.equalsIgnoreCase("Success")) {
                                        String msg = response.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            Util.saveValueInPrefrences(mContext, "verify_email", "login");
                                            Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                Util.showLog("eror " + error.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void showProgress() {


                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
