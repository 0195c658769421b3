/*
 * Collects a new account's first and last name, e-mail and password, checks them on the device,
 * and sends them to the "resendVerifyEmail" request with the password Base64-encoded. A click goes
 * from onClick to createAccount, which validates the fields in a fixed order. It then goes to
 * saveAccount, which builds and sends the request while a progress dialog is shown. Only a
 * "Success" status reaches onSignedUp, which writes the local profile and preferences and replaces
 * this screen with EmailActivity; every other answer or failure leaves the form open with an
 * alert.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up form opened from the sign-in page: first and last name, e-mail and password. The
 * sign-up is sent as EmailActivity's resend link sends it ("resendVerifyEmail" with the names,
 * e-mail and encoded password; the server registers an unknown address and mails the
 * verification link). On success it keeps what EmailActivity's sign-up verification reads (the
 * profile row with first name, last name and e-mail, pref "email" and the encoded password
 * "enPw") and hands over to EmailActivity with "isFromSignup"; "verify_email" becomes "create",
 * so the next start shows the sign-in page for the verified account.
 */
public class CreateAccount extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Set in onCreate before init runs; every helper and dialog below takes it as its context.
     */
    private Context mContext;
    private EditText ed_first_name, ed_last_name, ed_email, ed_password, ed_confirm_password;
    private AppAlertDialog appAlertDialog;
    /**
     * The one progress dialog this screen currently owns, or null when none is shown; only
     * showProgress and dismissProgress change it.
     */
    private TransparentProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        Util.setLocale(this);
        setContentView(R.layout.activity_create_account);
        // A failure anywhere in init is only logged, so the layout stays on screen with the views
        // reached so far set up and the rest without typeface or listener.
        try {
            mContext = CreateAccount.this;
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        Typeface msemibold = Util.getSemiBold(mContext);
        Typeface mRegular = Util.getRegular(mContext);
        // One alert dialog, reused for every validation message and every server answer of this
        // screen.
        appAlertDialog = new AppAlertDialog(mContext);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(msemibold);
        tv_title.setText(getString(R.string.createacc_title));
        findViewById(R.id.ll_home).setOnClickListener(this);

        ed_first_name = (EditText) findViewById(R.id.ed_first_name);
        ed_first_name.setTypeface(mRegular);
        ed_last_name = (EditText) findViewById(R.id.ed_last_name);
        ed_last_name.setTypeface(mRegular);
        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_email.setTypeface(mRegular);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_password.setTypeface(mRegular);
        ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
        ed_confirm_password.setTypeface(mRegular);

        Button btn_create_account = (Button) findViewById(R.id.btn_create_account);
        btn_create_account.setTypeface(msemibold);
        btn_create_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_home) {
            finish();
        } else if (id == R.id.btn_create_account) {
            createAccount();
        }
    }

    /**
     * Runs the checks top to bottom and shows only the first one that fails; saveAccount is
     * reached only when all of them pass.
     */
    private void createAccount() {
        try {
            // Names and e-mail are trimmed, but password and confirmation are not, so leading or
            // trailing spaces count as part of the password and must match.
            String firstName = ed_first_name.getText().toString().trim();
            String lastName = ed_last_name.getText().toString().trim();
            String email = ed_email.getText().toString().trim();
            String password = ed_password.getText().toString();
            String confirm = ed_confirm_password.getText().toString();

            if (TextUtils.isEmpty(firstName)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_kycfull_name));
            } else if (TextUtils.isEmpty(lastName)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_kyclast_name));
            } else if (TextUtils.isEmpty(email)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.please_enteremailid));
            } else if (!Util.isValidEmail(email) || email.lastIndexOf("@") < 1) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.please_entervalidemail));
            } else if (TextUtils.isEmpty(password)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.pleaseentrepswd));
            } else if (TextUtils.isEmpty(confirm)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.please_enterconfirmpassword));
            } else if (!password.equals(confirm)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.new_confirmpswd));
            } else {
                saveAccount(firstName, lastName, email, password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAccount(String firstName, String lastName, String email, String password) throws Exception {
        // Without a network no progress dialog is opened and nothing is encoded.
        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        // Encoded like the "login" password (local part of the e-mail + password + salt).
        String localPart = email.substring(0, email.lastIndexOf("@"));
        String combined = localPart + password + "PASSWORD_SALT_PLACEHOLDER";
        final String encoded = Base64.encodeToString(combined.getBytes("UTF-8"), Base64.DEFAULT);

        Map<String, String> params = new HashMap<>();
        params.put("app_name", "MELLEVIK");
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        params.put("password", encoded);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        // Opened before the request because the callback's own showProgress hook below does
        // nothing; each callback path closes it first.
        showProgress(getString(R.string.pleasewait));
        new CallRequest(mContext, "resendVerifyEmail", headers, params, null, new NetworkCallback() {
            @Override
            public void showProgress() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    dismissProgress();
                    // A missing "status" counts as empty, so the answer falls through to its
                    // "message" or to the generic error; "success" in any letter case is accepted.
                    String status = response.has("status") ? response.getString("status") : "";
                    if (status.equalsIgnoreCase("Success")) {
                        // Only the encoded password is passed on; the plain one typed here is not
                        // stored.
                        onSignedUp(firstName, lastName, email, encoded);
                    } else if (response.has("message") && !TextUtils.isEmpty(response.getString("message"))) {
                        appAlertDialog.show(response.getString("message"));
                    } else {
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                } catch (Exception e) {
                    // A JSON error while reading the answer ends in the same generic alert as an
                    // answer without a message.
                    e.printStackTrace();
                    appAlertDialog.show(getString(R.string.unable_connect));
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                try {
                    dismissProgress();
                    Util.showLog("signup eror " + error.toString());
                    // The Volley error type is recognised by its class name inside toString(), so
                    // only a NoConnectionError gets the no-internet text.
                    if (error.toString().contains("NoConnectionError")) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                    } else {
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs only after the server accepted the sign-up; it writes the local state that
     * EmailActivity reads and then hands over to it.
     */
    private void onSignedUp(String firstName, String lastName, String email, String encoded) {
        MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
        // With no stored profile nothing is cleared before the insert.
        if (dbHelper.isProfileExists()) {
            // A new account replaces the one stored on this device, with its wallets, price alerts and wallet PIN.
            dbHelper.deleteProfile();
            dbHelper.deleteCurrency();
            dbHelper.deletePriceAlert();
            Util.saveValueInPrefrences(mContext, "PASSCODE", null);
        }
        // These are the argument slots LoginActivity fills with user name, e-mail, mobile status
        // and mobile number. Here the two mobile slots and the fifth stay empty, and the last name
        // goes in the sixth.
        dbHelper.insertProfile(firstName, email, "", "", "", lastName);

        Util.saveValueInPrefrences(mContext, "email", email);
        // "enPw" holds the Base64 text produced in saveAccount, not the typed password.
        Util.saveValueInPrefrences(mContext, "enPw", encoded);
        Util.saveValueInPrefrences(mContext, "verify_email", "create");

        Intent intent = new Intent(mContext, EmailActivity.class);
        intent.putExtra("isFromSignup", true);
        startActivity(intent);
        // Finished right after starting EmailActivity, so back from there does not return to the
        // filled-in form.
        finish();
    }

    private void showProgress(String msg) {
        // Closes any earlier dialog first, so two progress dialogs never stack and the field
        // points at the one on screen.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        // A second call finds the field null and does nothing.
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
        // Closes a dialog still open when the activity is destroyed during a request, so it does
        // not outlive its window.
        dismissProgress();
    }
}
