/*
 * Confirms a stored remittance with a fingerprint scan and then submits it to the server as a
 * payment. onCreate loads the remittance and profile, init reads the saved transaction password
 * and two-factor setting, and then the fingerprint helper is started. A successful scan sends the
 * transfer at once or, when the two-factor app is "google", first asks for a code. sendTokensReq
 * picks one of two transfer endpoints by crypto type, and their replies lead to the success
 * screen, a session refresh through getNodeAPIAuth that reruns the same request, the login screen,
 * or an error dialog that closes this screen.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.KYCProgressDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.fingerprint.FingerPrintAuthCallback;
import com.mellevik.org.fingerprint.FingerPrintAuthHelper;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own buttons and as the callback the fingerprint helper
 * reports scan results to, so every button event and scan outcome arrives on this one object.
 */
public class RemitFingerPayActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {

    /**
     * Set to this activity in onCreate before init runs; dialogs, preferences and requests all
     * take it as their context.
     */
    private Context mContext;
    private ImageView iv_finger;
    /**
     * tv_mesg carries the scan result text, coloured green by onAuthSuccess and red by
     * onAuthFailed.
     */
    private TextView tv_fingerprint, tv_fingerprintDesc, tv_mesg, tv_ok;
    /**
     * ll_main holds the fingerprint prompt and ll_gmain the two-factor code entry; onAuthSuccess
     * swaps them for the google flow, and both transfer methods hide both panels while a request
     * runs.
     */
    private LinearLayout ll_main, ll_gmain;
    /**
     * Code typed for the two-factor app; both transfer methods read it trimmed and send it as
     * tac_num only when isGoogle is set and the code is not empty.
     */
    private EditText ed_pin;
    /**
     * Text chosen by the three no-fingerprint callbacks; init resets it to null before the helper
     * is created in onCreate.
     */
    private String fingerPrintErrorMesg;

    /**
     * isPay becomes true just before a scan sends the transfer directly, so a later success
     * callback does not send it again; isGoogle is true only when the saved twofaapp preference
     * equals "google" ignoring case.
     */
    private boolean isPay, isGoogle;

    /**
     * Stays null below Android M, which is why every use of it is guarded by a null check.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    private AppAlertDialog appAlertDialog;

    /**
     * Database helper taken from the application object; used for the master profile and, in
     * sendCryptoReq, for the wallet address of the remittance's currency.
     */
    private MellevikDbHelper dbHelper;
    /**
     * Master profile loaded in getExtras and reloaded in sendTokensReq if still null; it supplies
     * the sender address, token balance, blocked tokens and rate for the token transfer.
     */
    private Profile profile;
    /**
     * Payment read from the launching intent under "remittance"; its amount, receiver, fiat
     * values, note, invoice and id go into the request, and it is passed on to
     * RemitSuccessActivity and RequestPayActivity.
     */
    private Remittance remittance;
    /**
     * transPw is the decrypted secretKey preference, sent as transactionPassword; type is the
     * remittance's crypto type, where null or "evr" in any case selects the token endpoint and any
     * other value the multi-currency endpoint.
     */
    private String transPw, type;
    /**
     * Two kinds of progress indicator: kycProgressDialog is used around transfers and dialog
     * around the e-mail request; dismissNewProgress closes both, dismissProgress only dialog.
     */
    private KYCProgressDialog kycProgressDialog;
    private TransparentProgressDialog dialog;
    /**
     * One slot per dialog kind; each show method dismisses what its slot holds before storing a
     * new instance, so this code keeps at most one of each kind on screen.
     */
    private AlertDialogCallback alertDialogCallback;
    private VersionUpgradeDialog versionDialogCallback;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Fonts fetched once in init and applied to the views there.
     */
    private Typeface msemibold, mRegular, mmedium;
    private TextView tv_enableFingerPrint, tv_willdoLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(RemitFingerPayActivity.this);
        setContentView(R.layout.activity_fingerprint);
        try {
            mContext = RemitFingerPayActivity.this;
            // getExtras runs before init and before the helper exists, so profile and remittance
            // are loaded before any scan result can try to use them.
            getExtras();

            init();
            // FingerprintManager exists only from Android M; on older releases the helper is never
            // created, no scan starts, and the user proceeds through the tv_enableFingerPrint
            // button instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(mContext, this);
            // startAuth runs last, after init has looked up every view the scan callbacks touch.
            if (mFingerPrintAuthHelper != null)
                mFingerPrintAuthHelper.startAuth();
        } catch (Exception e) {
            // Any exception here is only printed; the activity stays open with whatever init
            // managed to set up.
            e.printStackTrace();
        }

    }

    /**
     * Reads the profile and the remittance; if the intent carries no remittance, remittance and
     * type stay null, and a null type selects the token path in sendTokensReq.
     */
    private void getExtras() {
        try {
            dbHelper = MellevikApplication.getDBInstance();
            profile = dbHelper.getMasterProfile();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("remittance")) {
                    remittance = extras.getParcelable("remittance");
                    if (remittance != null) {
                        type = remittance.getCryptoType();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************
     * Initialise views and its associated events and variables
     ***********************************************************/

    private void init() {
        try {
            // Read once here and reused for every transfer attempt, including reruns after a
            // session refresh; showErrorDialog erases the stored value when the server rejects it.
            transPw = Util.getDecryptValuePreferences(mContext, "secretKey");
            fingerPrintErrorMesg = null;
            // Decides the two-factor flow: only the value "google", compared ignoring case, sets
            // isGoogle; null, empty or any other value leaves it false, and a scan then sends the
            // transfer directly.
            String versionNumber = Util.getValuePreferences(RemitFingerPayActivity.this, "twofaapp");
            if (versionNumber != null && !TextUtils.isEmpty(versionNumber)) {
                if (versionNumber.equalsIgnoreCase("google"))
                    isGoogle = true;
            }
            // Reusable simple alert used for the missing-code prompt and for the e-mail request's
            // messages.
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            tv_fingerprint = (TextView) findViewById(R.id.tv_fingerprint);
            tv_fingerprint.setTypeface(mRegular);
            tv_fingerprintDesc = (TextView) findViewById(R.id.tv_fingerprintDesc);
            tv_fingerprintDesc.setTypeface(mRegular);
            tv_enableFingerPrint = (TextView) findViewById(R.id.tv_enableFingerPrint);
            tv_enableFingerPrint.setTypeface(msemibold);
            tv_enableFingerPrint.setOnClickListener(this);
            // This button, relabelled to the PIN prompt, hands the remittance to
            // RequestPayActivity through startSixdigitActivity instead of using the fingerprint.
            tv_enableFingerPrint.setText(Util.getStringResourceByName(mContext, R.string.enter_trans_pin));
            tv_willdoLater = (TextView) findViewById(R.id.tv_willdoLater);
            tv_willdoLater.setTypeface(mRegular);
            tv_willdoLater.setOnClickListener(this);
            // Hidden but still part of the layout; INVISIBLE, unlike GONE, keeps reserving the
            // view's space.
            tv_willdoLater.setVisibility(View.INVISIBLE);
            iv_finger = (ImageView) findViewById(R.id.iv_finger);
            tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);
            tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_fingerprintDesc.setText(getString(R.string.touch_sensor));
            tv_fingerprintDesc.setTypeface(mRegular);
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_gmain = (LinearLayout) findViewById(R.id.ll_gmain);
            ed_pin = (EditText) findViewById(R.id.ed_pin);
            ed_pin.setTypeface(mRegular);

            // tv_cancel and tv_okk belong to the two-factor panel: cancel closes the screen, OK
            // checks the code and sends the transfer.
            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);
            TextView tv_okk = (TextView) findViewById(R.id.tv_okk);
            tv_okk.setTypeface(mRegular);
            tv_okk.setOnClickListener(this);
            TextView tv_enterVerfication = (TextView) findViewById(R.id.tv_enterverficationCode);
            tv_enterVerfication.setTypeface(mRegular);
            // Html.fromHtml renders any HTML markup in the string resource as styled text instead
            // of showing the tags.
            tv_enterVerfication.setText(Html.fromHtml(getString(R.string.six_digit_authenticate)));
            TextView tv_having_pblems = (TextView) findViewById(R.id.tv_having_pblems);
            tv_having_pblems.setText(Html.fromHtml(getString(R.string.having_pblems)));
            // Opens the dialog that offers e-mail verification in place of the two-factor app.
            tv_having_pblems.setOnClickListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Dispatches on the clicked view's id; a view whose id has no case here does nothing
            // when clicked.
            switch (view.getId()) {
                case R.id.tv_enableFingerPrint:
                    startSixdigitActivity();
                    break;
                case R.id.tv_having_pblems:
                    showGoogleProblemDialog(getString(R.string.multi_factor_authen));
                    break;
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.tv_okk:
                    // A blank or whitespace-only code is refused with the enter_otp prompt;
                    // otherwise sendTokensReq runs, which reads the same field again and routes by
                    // crypto type.
                    if (TextUtils.isEmpty(ed_pin.getText().toString().trim())) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                    } else {
                        sendTokensReq();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSixdigitActivity() {
        try {
            // Hands the remittance to RequestPayActivity and closes this screen with RESULT_OK and
            // no data, so the caller sees success before the payment screen has done anything.
            Intent intent = new Intent(RemitFingerPayActivity.this, RequestPayActivity.class);
            intent.putExtra("remittance", remittance);
            startActivity(intent);
            RemitFingerPayActivity.this.setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************
     * All the Finger print Authentication methods
     *********************************************************************/

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Each of these three callbacks stores false under fingerTransSetting, the preference
        // onAuthSuccess sets to true, and picks a message for fingerPrintErrorMesg.
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.no);
    }

    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.running_older_version);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        try {
            // isPay blocks a second transfer: once a scan has sent the request directly, further
            // success callbacks leave the screen as it is.
            if (!isPay) {
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.parrot_green));
                // A recognised finger records fingerprint use as enabled under fingerTransSetting
                // before the payment is sent.
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", true);
                // Google flow: the fingerprint panel is replaced by the code panel and the scan is
                // stopped, and the transfer waits for tv_okk; isPay is not set on this path.
                if (isGoogle) {
                    ll_main.setVisibility(View.GONE);
                    ll_gmain.setVisibility(View.VISIBLE);
                    try {
                        if (mFingerPrintAuthHelper != null)
                            mFingerPrintAuthHelper.stopAuth();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // isPay is set before the request is built, so even if sendTokensReq stops
                    // early a later scan does not start another attempt.
                    isPay = true;
                    sendTokensReq();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        try {
            // Every failure shows the red icon and makes tv_mesg visible in red; the switch below
            // only chooses the text.
            iv_finger.setImageResource(R.drawable.red_fingerprint);
            tv_mesg.setVisibility(View.VISIBLE);
            tv_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
            // Codes 456 and 566 select fixed strings and 843 shows the helper's own message; any
            // other code keeps the previous text of tv_mesg.
            switch (errorCode) {
                case 456:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                    break;
                case 566:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannot_initialize_fingerprint));
                    break;
                case 843:
                    tv_mesg.setText(errorMessage);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************************************************
     * Dismiss dialog
     ******************************************************************************/
    private void dismissAlertDialog(AlertDialogCallback alertDialog) {
        // Dismisses only when the dialog exists and is showing; the field keeps its reference, so
        // later calls work on the same instance.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Shows a single-button alert, and either outcome closes this screen through replaceScreen.
     * With invalidTrans true, confirming also erases the stored secretKey and sixPin, switches
     * fingerTransSetting off and opens TransactionSetupActivity with isSettings, for example after
     * the server answers "Invalid Secure Key".
     */
    private void showErrorDialog(final String message, final boolean invalidTrans) {
        try {
            // The previous alert is closed first so replies arriving back to back do not stack
            // dialogs.
            dismissAlertDialog(alertDialogCallback);

            alertDialogCallback = new AlertDialogCallback(mContext, "", message,
                    null, null, getString(R.string.ok), true,
                    -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    // This path never erases stored keys; only onSuccess looks at invalidTrans.
                    replaceScreen(false, message);
                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        // replaceScreen has already called finish, but finish only schedules the
                        // close, so the lines after it still run and can start the setup screen.
                        replaceScreen(false, message);
                        if (invalidTrans) {
                            Util.saveEncryptValueInPrefrences(mContext, "secretKey", "");
                            Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
                            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                            Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                            intent.putExtra("isSettings", true);
                            startActivity(intent);
                            finish();
                        }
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
     * Ends the screen with RESULT_OK; only the exact text "Invalid Receiver Address", ignoring
     * case, adds invalid=true to a result intent, and any other message, null included, returns
     * RESULT_OK with no data.
     */
    private void replaceScreen(boolean res, String message) {
        try {
            if (message != null && message.equalsIgnoreCase("Invalid Receiver Address")) {
                Intent intent = new Intent();
                intent.putExtra("invalid", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                this.setResult(RESULT_OK);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************
     * Loader progress methods
     * *************************************************************************************************/

    private void showProgress(String mesg) {
        try {
            // Closes any earlier instance first, so at most one TransparentProgressDialog is
            // tracked.
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, mesg, false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The field is cleared so a later call does not act on a closed dialog.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes every tracked dialog and stops the scan when the helper exists;
        // dismissNewProgress also closes the TransparentProgressDialog.
        super.onDestroy();
        try {
            dismissAlertDialog(alertDialogCallback);
            dismissTokenExpireDialog();
            dismissNewProgress();
            dismissversionDialog(versionDialogCallback);
            if (mFingerPrintAuthHelper != null)
                mFingerPrintAuthHelper.stopAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh session id, stores it as nodeApiAuth, and reruns the request that reported
     * an expired session: isEmaiValidate true reruns setVerifyEmailApi, otherwise isCrypto true
     * reruns sendCryptoReq and false reruns sendTokensReq. For example, sendCryptoReq receiving
     * "Session Expired" calls it with (false, true).
     */
    private void getNodeAPIAuth(final boolean isEmaiValidate, final boolean isCrypto) {
        try {
            // The e-mail flow uses the TransparentProgressDialog and the transfer flows the
            // KYCProgressDialog, matching the indicator each rerun method shows.
            if (isEmaiValidate) {
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            } else {
                showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            }
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            // Drops requests queued under the tag "trans", the tag sendCryptoReq gives its
            // transfer call, before asking for a new session.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            Util.showLog("rNodeApi req " + params.toString());
            final HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("Accept", "application/json");
            // The header value is the stored token type and token joined by one space; every
            // request in this class builds the same header.
            headerParams.put("Authorization", tokentype + " " + token);
            new CallRequest(mContext, "requestForNodeApiAuth", headerParams, params, null, new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        Util.showLog("rNodeApi suce " + json.toString());
                        // An empty reply shows nothing and falls through to close the progress
                        // dialog.
                        if (json != null && json.length() > 0) {
                            String status = json.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String sessionId = json.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", sessionId);
                                // The flow returns with the progress dialog still up; each rerun
                                // method shows its own indicator, which replaces this one.
                                if (isEmaiValidate) {
                                    setVerifyEmailApi();
                                } else if (isCrypto) {
                                    sendCryptoReq();
                                } else {
                                    sendTokensReq();
                                }
                                return;
                            } else {
                                // A non-success status shows the generic transfer error, and the
                                // progress dialog is then closed below.
                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                            }
                        }
                        dismissNewProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // The generic error is shown at once; the body parsing below only replaces
                        // it with the login prompt for an "Unauthenticated." reply, or shows the
                        // generic error again.
                        dismissNewProgress();
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                // The raw body bytes, decoded with the platform default charset,
                                // are wrapped in a VolleyError just to read them back as its
                                // message string.
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    // A body that is not a JSON object makes this constructor
                                    // throw; the catch prints it and the first error dialog stays.
                                    JSONObject json1 = new JSONObject(error1.getMessage());
                                    if (json1.length() > 0) {
                                        Util.showLog("eror " + json1.toString());
                                        // The error key is checked before message; a match on
                                        // "Unauthenticated." closes the error dialog and shows the
                                        // token-expiry dialog instead.
                                        if (json1.has("error")) {
                                            String value = json1.getString("error");
                                            if (value != null && !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissAlertDialog(alertDialogCallback);
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        } else if (json1.has("message")) {
                                            String value = json1.getString("message");
                                            if (value != null && !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissAlertDialog(alertDialogCallback);
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }

                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                            }
                        }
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
     * Entry point for sending the payment, called after a direct scan, from tv_okk, and from
     * getNodeAPIAuth. Non-evr types go straight to sendCryptoReq; for null or "evr" it checks
     * network, amount and balance, then posts transactionExec with the profile's address as
     * sender.
     */
    private void sendTokensReq() {
        try {
            // The trimmed two-factor code; empty when the code panel was never used.
            final String twoFaPin = ed_pin.getText().toString().trim();
            if (type != null && !type.equalsIgnoreCase("evr")) {
                sendCryptoReq();
            } else {
                // Without a network no progress dialog is shown and the user gets the nointernet
                // error, which closes the screen when acknowledged.
                if (!Util.isNetworkAvailable(mContext)) {
                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.nointernet), false);
                    return;
                }
                // The profile is reloaded only when getExtras could not load it.
                if (profile == null)
                    profile = dbHelper.getMasterProfile();
                String address = profile.getEthAddress();
                String amt = remittance.getAmount();

                // Thousands separators are stripped before parsing, so "1,250.50" becomes
                // "1250.50"; the stripped value is also what is sent as amounts.
                if (amt != null && amt.contains(",")) {
                    amt = amt.replaceAll(",", "");
                }
                try {
                    double amount = Double.parseDouble(amt);
                    // Only a positive amount passes; zero or a negative number ends with the
                    // plz_send_tokens error.
                    if (!(amount <= 0)) {
                        // Balance check: with tokens "1,000" and an amount of 1200, tok is 1000
                        // and 1000 < 1200 gives insufficient_funds. A null or empty balance leaves
                        // tok at 0 and skips this check.
                        String tokens = profile.getTokens();
                        double tok = 0;

                        if (tokens != null && tokens.contains(",")) {
                            tokens = tokens.replaceAll(",", "");
                        }
                        if (tokens != null && !TextUtils.isEmpty(tokens)) {
                            tok = Double.parseDouble(tokens);
                            if (tok <= 0 || tok < amount) {
                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.insufficient_funds), false);
                                return;
                            }
                        }
                        // Blocked tokens reduce what can be sent: tokens 1000 with 300 blocked
                        // leave 700, so an amount of 800 fails with a message ending in the raw
                        // blocked string, as in "300 blocked tokens". A blocked value of zero or
                        // less skips the check.
                        String totalBlocked = profile.getTotalBlockedTokens();
                        if (totalBlocked != null && !TextUtils.isEmpty(totalBlocked)) {
                            if (totalBlocked != null && totalBlocked.contains(",")) {
                                totalBlocked = totalBlocked.replaceAll(",", "");
                            }
                            double block = Double.parseDouble(totalBlocked);
                            if (block > 0) {
                                double amountWithBlock;
                                if (tok > block) {
                                    amountWithBlock = tok - block;
                                } else {
                                    amountWithBlock = tok - block;
                                }
                                if (amount > amountWithBlock) {
                                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_unable_make) + profile.getTotalBlockedTokens() + " blocked tokens", false);
                                    return;
                                }
                            }
                        }
                    } else {
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.plz_send_tokens), false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Requests queued under "trans" are dropped before this transfer is built.
                MellevikApplication.getInstance().cancelPendingRequests("trans");

                String crypto = remittance.getCurrentCryptoValue();
                String fiat = remittance.getFiatCurrencyAmt();


                // Crypto and fiat values are sent without thousands separators, like the amount.
                if (crypto != null && crypto.contains(",")) {
                    crypto = crypto.replaceAll(",", "");
                }
                if (fiat != null && fiat.contains(",")) {
                    fiat = fiat.replaceAll(",", "");
                }

                // Shown here and closed first thing in either callback of the request below.
                showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
                String userId = Util.getValuePreferences(mContext, "userId");
                String token = Util.getValuePreferences(mContext, "token");
                String tokentype = Util.getValuePreferences(mContext, "tokenType");
                // The profile's token rate is sent as currentEvrValue.
                String rate = profile.getTokenRate();
                String transNote = remittance.getTransactionNote();

                if (transNote != null && !TextUtils.isEmpty(transNote)) {
                    // escapeJava turns the note into the body of a Java string literal: a line
                    // break becomes backslash-n, a double quote gains a backslash and non-ASCII
                    // characters become escape sequences. A null or empty note is sent unchanged.
                    transNote = StringEscapeUtils.escapeJava(transNote);
                }
                // Session id from the last getNodeAPIAuth call; when the server reports it
                // expired, the reply handlers below refresh it and rerun this method.
                String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
                Map<String, String> params = new HashMap<String, String>();
                params.put("fromAddress", address);
                params.put("uUid", userId);
                params.put("sessionId", sessionId);
                params.put("transactionPassword", transPw);
                // The receiver is the remittance's email field, sent as toAddress.
                params.put("toAddress", remittance.getEmail());
                params.put("amounts", amt);
                params.put("currentEvrValue", rate);
                params.put("platform", "1");
                params.put("app_name", "MELLEVIK");
                params.put("transaction_note", transNote);

                params.put("current_currency_value", crypto);
                params.put("from_fait_currency_amt", fiat);
                params.put("from_fait_currency", remittance.getFiatCurrency());
                // Recipient name and address are always sent as empty strings.
                params.put("recipientName", "");
                params.put("recipientAddress", "");
                params.put("recipientInvoice", remittance.getInvoiceNumber());

                params.put("remit_status", "1");
                params.put("remit_id", remittance.getTransactionId());
                // For the google flow the code goes in as tac_num only when it is non-empty; an
                // empty code closes the progress dialog and shows the enter_otp prompt.
                if (isGoogle) {
                    if (TextUtils.isEmpty(twoFaPin)) {
                        dismissNewProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                    } else {
                        params.put("tac_num", twoFaPin);
                    }
                }
                // Both panels are hidden while the request is in flight; the reply leads to a
                // dialog or another screen.
                ll_main.setVisibility(View.GONE);
                ll_gmain.setVisibility(View.GONE);
                // Only the parameter names are logged; the values hold the transaction password and session id
                Util.showLog("transactionExec " + params.keySet().toString());
                final HashMap<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("Accept", "application/json");
                headerParams.put("Authorization", tokentype + " " + token);
                // Posts to the transactionExec endpoint; onSuccess receives the parsed JSON reply
                // and onFailure the Volley error.
                new CallRequest(mContext, "transactionExec", headerParams, params, null, new NetworkCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            dismissNewProgress();
                            Util.showLog("transactionExec suce " + json.toString());
                            // An empty reply only closes the progress dialog.
                            if (json.length() > 0) {
                                // getString throws when status or Result is absent, and the catch
                                // just prints it; the empty-status branch further down is
                                // therefore reached only when status is present but empty.
                                String status = json.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    String result = json.getString("Result");
                                    if (status.equalsIgnoreCase("success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // Result holds a JSON array as text; each element with
                                            // a non-empty transactionHas opens
                                            // RemitSuccessActivity with the remittance and
                                            // finishes this screen. An empty array opens nothing.
                                            JSONArray array = new JSONArray(result);
                                            if (array.length() > 0) {
                                                for (int l = 0; l < array.length(); l++) {
                                                    String transactionHas = array.getJSONObject(l).getString("transactionHas");
                                                    if (transactionHas != null && !TextUtils.isEmpty(transactionHas)) {
                                                        Util.showLog("transactionHas " + transactionHas);

                                                        Intent intent = new Intent(mContext, RemitSuccessActivity.class);
                                                        intent.putExtra("remittance", remittance);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // A rejected password or secure key shows the error
                                            // with invalidTrans true, which erases the stored
                                            // keys; "Unauthenticated" with or without a period
                                            // opens the login prompt; "Session Expired" refreshes
                                            // the session and reruns this method; any other text
                                            // is shown as is.
                                            if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                            } else if (result.equalsIgnoreCase("Unauthenticated") || result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            } else {
                                                showErrorDialog(result, false);
                                            }

                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }

                                    }
                                } else {
                                    // Status present but empty: the first key found among Result,
                                    // Message, message and error, in that order, supplies the
                                    // text. Only Result and Message treat "Session Expired"
                                    // specially, and here "Unauthenticated." needs its trailing
                                    // period.
                                    if (json.has("Result")) {
                                        String result = json.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);

                                            } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            } else {
                                                showErrorDialog(result, false);
                                            }
                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }
                                    } else if (json.has("Message")) {
                                        String result = json.getString("Message");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                            } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            } else {
                                                showErrorDialog(result, false);
                                            }
                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }
                                    } else if (json.has("message")) {
                                        String result = json.getString("message");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                            } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else {
                                                showErrorDialog(result, false);
                                            }
                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }
                                    } else if (json.has("error")) {
                                        String result = json.getString("error");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                            } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else {
                                                showErrorDialog(result, false);
                                            }
                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }
                                    } else {
                                        // None of the four keys is present, so the generic
                                        // transfer error is shown.
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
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
                            // The progress dialog is closed before any branch, so each outcome
                            // below replaces it with a dialog or a session refresh.
                            dismissNewProgress();
                            Util.showLog("eror " + error.toString());
                            // With no response or no body, the generic error is shown.
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                    if (error1.getMessage() != null) {
                                        JSONObject json1 = new JSONObject(error1.getMessage());
                                        // Under Message, three texts count as a lost session and
                                        // rerun the transfer after getNodeAPIAuth(false, false):
                                        // "Token Expired", "Session Expired" and "Invalid Session
                                        // ID or UserID". "Unauthenticated." goes to login, and
                                        // password errors erase the stored keys.
                                        if (json1.has("Message")) {
                                            String value = json1.getString("Message");
                                            if (value != null && value.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (value != null && value.equalsIgnoreCase("Token Expired")) {
                                                getNodeAPIAuth(false, false);
                                            } else if (value != null && value.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            } else if (value != null && value.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(false, false);
                                            } else if (value != null && !TextUtils.isEmpty(value)) {
                                                if (value.equalsIgnoreCase("Invalid Transaction Password") || value.equalsIgnoreCase("Invalid Secure Key")) {
                                                    showErrorDialog(value + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                                } else {
                                                    showErrorDialog(value, false);
                                                }
                                            } else {
                                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                            }
                                        } else if (json1.has("message")) {
                                            String value = json1.getString("message");
                                            if (value != null && !TextUtils.isEmpty(value)) {
                                                if (value.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else {
                                                    showErrorDialog(value, false);
                                                }
                                            } else {
                                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                            }
                                        } else if (json1.has("error")) {
                                            String value = json1.getString("error");
                                            if (value != null && !TextUtils.isEmpty(value)) {
                                                if (value.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else {
                                                    showErrorDialog(value, false);
                                                }
                                            } else {
                                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                            }

                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }

                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else {
                                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                }
                            } else {
                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void showProgress() {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }


    /**
     * Login prompt for an expired token; confirming resets isProfile, sets verify_email to
     * "twofa", reapplies the language and restarts at LoginActivity.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent i = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back does not
                // return to this payment screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Like dismissProgress, this one also nulls its field after closing the dialog.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }

            tokenExpireDialog = null;
        }
    }

    /**
     * Sends a non-evr payment to transferMultiCurrency_new. Unlike the token path it checks no
     * balance; it needs a positive amount and a stored wallet address for the remittance's wallet
     * id. It is reached only from sendTokensReq after type was found non-null, or when
     * getNodeAPIAuth reruns it, so type is non-null here.
     */
    private void sendCryptoReq() {
        try {
            final String twoFaPin = ed_pin.getText().toString().trim();

            // Network is checked before anything else; the nointernet error closes the screen when
            // acknowledged.
            if (!Util.isNetworkAvailable(mContext)) {
                showErrorDialog(Util.getStringResourceByName(mContext, R.string.nointernet), false);
                return;
            }
            String amt = remittance.getAmount();
            if (amt != null && amt.contains(",")) {
                amt = amt.replaceAll(",", "");
            }

            try {
                double amount = Double.parseDouble(amt);
                // Zero or negative amounts stop here with plz_send_tokens.
                if (amount <= 0) {
                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.plz_send_tokens), false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String crypto = remittance.getCurrentCryptoValue();
            String fiat = remittance.getFiatCurrencyAmt();
            if (crypto != null && crypto.contains(",")) {
                crypto = crypto.replaceAll(",", "");
            }
            if (fiat != null && fiat.contains(",")) {
                fiat = fiat.replaceAll(",", "");
            }
            String transNote = remittance.getTransactionNote();
            if (transNote != null && !TextUtils.isEmpty(transNote)) {
                transNote = StringEscapeUtils.escapeJava(transNote);
            }

            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");
            String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");

            // The sender is the wallet address stored for this currency in the local database;
            // without one the generic error is shown and nothing is sent.
            String walletAddress = dbHelper.getCurrencyColumn("walletAddress", remittance.getWalletId());

            if (walletAddress == null || TextUtils.isEmpty(walletAddress)) {
                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("uUid", userId);
            params.put("sessionId", sessionId);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("amount", amt);
            // The crypto type goes in lowercased, so "BTC" becomes "btc".
            params.put("paymethod", type.toLowerCase());
            params.put("sender_address", walletAddress);
            params.put("receiver_address", remittance.getEmail());
            params.put("transaction_note", transNote);
            // A getIsErc20() value of 1 sends tokenType "ERC20"; every other value sends an empty
            // string.
            if (remittance.getIsErc20() == 1)
                params.put("tokenType", "ERC20");
            else
                params.put("tokenType", "");

            // currentCryptoValue carries the value as stored, separators included, while
            // current_currency_value below carries it stripped: "1,234.5" is sent both as
            // "1,234.5" and as "1234.5".
            params.put("currentCryptoValue", remittance.getCurrentCryptoValue());
            params.put("transactionPassword", transPw);

            params.put("current_currency_value", crypto);
            params.put("from_fait_currency_amt", fiat);
            params.put("from_fait_currency", remittance.getFiatCurrency());
            params.put("recipientName", "");
            params.put("recipientAddress", "");
            params.put("recipientInvoice", remittance.getInvoiceNumber());
            params.put("remit_status", "1");
            params.put("remit_id", remittance.getTransactionId());
            // Same tac_num rule as the token path; here an empty code closes only the
            // TransparentProgressDialog, since the KYC indicator is not shown until below.
            if (isGoogle) {
                if (TextUtils.isEmpty(twoFaPin)) {
                    dismissProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                } else {
                    params.put("tac_num", twoFaPin);
                }
            }

            showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            ll_main.setVisibility(View.GONE);
            ll_gmain.setVisibility(View.GONE);
            // Only the parameter names are logged; the values hold the transaction password and session id
            Util.showLog("transactionExec " + params.keySet().toString());
            final HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("Accept", "application/json");
            headerParams.put("Authorization", tokentype + " " + token);

            // Requests queued under "trans" are dropped right before this request is sent under
            // that same tag.
            MellevikApplication.getInstance().cancelPendingRequests("trans");

            new CallRequest(mContext, "transferMultiCurrency_new", headerParams, params, "trans", new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        dismissNewProgress();
                        Util.showLog("transactionExec suce " + json.toString());
                        // getString returns the text "null" for a JSON null Result, so that text
                        // counts as a failed transfer; any other non-empty Result opens
                        // RemitSuccessActivity.
                        if (json != null && json.length() > 0) {
                            String status = json.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = json.getString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("null")) {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);

                                        } else {
                                            Intent intent = new Intent(mContext, RemitSuccessActivity.class);
                                            intent.putExtra("remittance", remittance);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);

                                    }

                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);

                                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else {
                                            showErrorDialog(result, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                }
                            } else {
                                if (json.has("Result")) {
                                    String result = json.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else {
                                            showErrorDialog(result, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (json.has("Message")) {
                                    String result = json.getString("Message");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else {
                                            showErrorDialog(result, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (json.has("message")) {
                                    String result = json.getString("message");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(result, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (json.has("error")) {
                                    String result = json.getString("error");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Invalid Transaction Password") || result.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(result, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else {
                                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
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
                        dismissNewProgress();
                        Util.showLog("eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject json1 = new JSONObject(error1.getMessage());
                                    Util.showLog("eror " + json1.toString());
                                    // Message key: "Unauthenticated." opens the login prompt;
                                    // "Token Expired", "Session Expired" and "Invalid Session ID
                                    // or UserID" refresh the session and rerun this method;
                                    // password errors erase the stored keys; other text is shown
                                    // as is.
                                    if (json1.has("Message")) {
                                        String value = json1.getString("Message");
                                        if (value != null && value.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (value != null && value.equalsIgnoreCase("Token Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (value != null && value.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (value != null && value.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (value != null && !TextUtils.isEmpty(value)) {
                                            if (value.equalsIgnoreCase("Invalid Transaction Password") || value.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(value + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                            } else {
                                                showErrorDialog(value, false);
                                            }
                                        } else {
                                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        }
                                        return;
                                    } else if (json1.has("message")) {
                                        String value = json1.getString("message");
                                        if (value != null && !TextUtils.isEmpty(value)) {
                                            if (value.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                        showErrorDialog(value, false);
                                        return;
                                    } else if (json1.has("error")) {
                                        String value = json1.getString("error");
                                        if (value != null && !TextUtils.isEmpty(value)) {
                                            if (value.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Reached when there is no response body, no recognised key, or an error
                        // value other than "Unauthenticated.".
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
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
            dismissProgress();
        }
    }

    /**************************************************************************************
     * Show Dialog
     **************************************************************************************/
    private void showGoogleProblemDialog(String message) {
        // Offers e-mail as an alternative to the two-factor app; choosing it shows the masked
        // address and asks for confirmation through showVerifyDialog.
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.sign_in_using), message, null, null, null, Util.getStringResourceByName(mContext, R.string.alternative_factors), false, R.drawable.icon_error, new DialogCallback() {

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        // Mask the stored e-mail address before showing it
                        String userMail = Util.getValuePreferences(mContext, "email")
                                .replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                        // The pattern above keeps the first three characters and the last
                        // character before the @ and stars the rest of the local part, so abcdefg
                        // becomes abc***g; a local part of four characters or fewer stays unmasked
                        // and the domain is never touched.
                        String mesg = String.format(getString(R.string.release_text), userMail);
                        showVerifyDialog(mesg);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation step for switching to e-mail: confirming calls setVerifyEmailApi, while
     * dismissing just closes the dialog.
     */
    private void showVerifyDialog(String message) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.email_verfication), message, null, null, null, Util.getStringResourceByName(mContext, R.string.verify), false, R.drawable.icon_error, new DialogCallback() {

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        setVerifyEmailApi();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter name hides the appAlertDialog field, so only the passed dialog is touched; the
     * reference is kept, and callers overwrite versionDialogCallback when they create the next
     * dialog.
     */
    private void dismissversionDialog(VersionUpgradeDialog appAlertDialog) {
        if (appAlertDialog != null) {
            if (appAlertDialog.isShowing()) {
                appAlertDialog.dismiss();
            }
        }
    }

    /**
     * Asks the server, through changeGoogleAuthOTPToEmailAPI with settingType
     * changeTransactionPassword, to move the two-factor step to e-mail. Unlike the transfer
     * requests it sends platform "android" and no transaction password.
     */
    private void setVerifyEmailApi() {
        try {
            // Without a network only the simple alert is shown, and this screen stays open.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }

            // TransparentProgressDialog here, so getNodeAPIAuth(true, false) uses the same kind
            // when it reruns this request.
            showProgress(getString(R.string.pleasewait));
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("uUid", userId);
            params.put("sessionId", sessionId);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "android");
            params.put("settingType", "changeTransactionPassword");
            final HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("Accept", "application/json");
            headerParams.put("Authorization", tokenType + " " + token);
            // Only the parameter names are logged; the values hold the session id
            Util.showLog("changeGoogleApiparams " + params.keySet().toString());
            new CallRequest(mContext, "changeGoogleAuthOTPToEmailAPI", headerParams, params, null, new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        if (json != null && json.length() > 0) {
                            Util.showLog("changeGoogleApisuce " + json.toString());
                            String status = json.getString("status");
                            // getString throws when status or Result is missing; the catch then
                            // closes the progress dialog and shows nothing.
                            String mesg = json.getString("Result");
                            // The Result text is classified when status is not "Success". Success
                            // with an empty Result ends at the generic sorry_unable_proceed message.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                if (status.equalsIgnoreCase("Success")) {
                                    if (mesg != null && !TextUtils.isEmpty(mesg)) {
                                        dismissProgress();
                                        // The server's Result text is shown in a confirmation
                                        // dialog whose buttons both close this screen.
                                        showOtpSuccessDialog(mesg);
                                        return;
                                    }
                                }
                            } else {
                                if (mesg != null && !TextUtils.isEmpty(mesg)) {
                                    // Password and login replies are handled as in the transfers;
                                    // "Session Expired" reruns this request through
                                    // getNodeAPIAuth(true, false), leaving the progress dialog up
                                    // for the rerun to replace.
                                    if (mesg.equalsIgnoreCase("Invalid Transaction Password") || mesg.equalsIgnoreCase("Invalid Secure Key")) {
                                        showErrorDialog(mesg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        dismissProgress();
                                        return;
                                    } else if (mesg.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (mesg.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true, false);
                                        return;
                                    } else {
                                        // dismissNewProgress also closes the
                                        // TransparentProgressDialog this request showed.
                                        dismissNewProgress();
                                        appAlertDialog.show(mesg);
                                        return;
                                    }

                                }

                            }
                        }
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));


                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();

                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // Any failure gets the generic sorry_unable_proceed alert; the error body
                        // is parsed only for the log.
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject json1 = new JSONObject(error1.getMessage());
                                    if (json1.length() > 0) {
                                        Util.showLog("service eror " + json1.toString());

                                    }
                                }
                            }
                        }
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
     * Both buttons close the screen without calling setResult, so a caller waiting for a result
     * receives RESULT_CANCELED unless an earlier call set one.
     */
    private void showOtpSuccessDialog(String mesg) {

        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.confirmation), mesg, null, null, null, Util.getStringResourceByName(mContext, R.string.ok), false, R.drawable.icon_error, new DialogCallback() {

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any previous KYC indicator; because dismissNewProgress also closes the
     * TransparentProgressDialog, at most one indicator is left.
     */
    private void showNewProgress(String mesg) {
        try {
            dismissNewProgress();
            kycProgressDialog = new KYCProgressDialog(mContext, mesg);
            kycProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissNewProgress() {
        try {
            // Closing the TransparentProgressDialog too lets the transfer callbacks end whichever
            // indicator is up.
            dismissProgress();
            if (kycProgressDialog != null) {
                if (kycProgressDialog.isShowing()) {
                    kycProgressDialog.dismiss();
                }

                kycProgressDialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 999 is handled: a child result carrying the invalid extra is passed on as
     * invalid=true with RESULT_OK, any other result as RESULT_OK with an empty intent, and either
     * way this screen closes. A null data intent counts as having no invalid extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            try {
                Intent intent = new Intent();
                if (data != null) {
                    if (data.hasExtra("invalid")) {
                        intent.putExtra("invalid", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        this.setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    this.setResult(RESULT_OK, intent);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
}
