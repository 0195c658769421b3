/*
 * Authorizes joining an earn package with a fingerprint instead of a PIN. onCreate reads the
 * package, crypto type, locking period and subscriber from the intent extras, starts fingerprint
 * listening on API 23 and up, and then waits for FingerPrintAuthCallback events. The first
 * successful scan calls proceed, which posts the join request. The response handler then shows a
 * finish alert, an error alert, the PsigenPaySucessDialog or the token-expired dialog, resets the
 * secure key, or refreshes node auth and calls proceed again. Each dialog field is dismissed
 * before it is replaced and again in onDestroy. The PIN button passes the same extras on to
 * PayPsigenActivity.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.PsigenPaySucessDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fingerprint.FingerPrintAuthCallback;
import com.mellevik.org.fingerprint.FingerPrintAuthHelper;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ExtrasKey only for its shared constants; the fingerprint events arrive through
 * FingerPrintAuthCallback from the helper created in onCreate.
 */
public class PsigenFingerPayActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {


    private TextView tv_enableFingerPrint, tv_ok, tv_willdoLater, tv_fingerprint, tv_fingerprintDesc, tv_mesg;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private Context mContext;
    /**
     * Latch set on the first successful scan so that later onAuthSuccess calls do not post the
     * join request a second time; nothing shown resets it.
     */
    private boolean isPay;
    /**
     * Only one progress dialog is referenced at a time; showProgress and dismissProgress keep this
     * field and the window that is on screen in step.
     */
    private TransparentProgressDialog dialog;
    private ImageView iv_finger;
    private Typeface msemibold, mRegular, mmedium;
    private PsigenPaySucessDialog psigenSucessDialog;
    /**
     * Shared by showErrorDialog and showFinishDialog, so opening either one closes the alert that
     * is currently up.
     */
    private AlertDialogCallback alertDialogCallback;
    private TokenExpireDialog tokenExpireDialog;
    private String name, email, subscribeType, cryptoType;
    /**
     * Stays 0.0 when the extra is absent, because a double field defaults to zero and getExtras
     * only assigns keys that are present.
     */
    double lockingPerod_id;
    /**
     * The package being joined; proceed reads its id and amount, and the result dialog displays
     * it, so it must be supplied for a request to be built.
     */
    private TradingHistory tradingHistory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks screenshots before the layout is inflated, so the PIN and payment screen is never
        // captured.
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_fingerprint);
        try {
            mContext = this;
            // Extras are read before init and before auth starts, so the fields are filled before
            // any callback can use them.
            getExtras();
            init();
            // FingerprintManager exists only from API 23, so on older devices the helper stays
            // null and the null check below skips startAuth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
            }
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.startAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Each key is copied only when present, so a missing extra leaves its field null
                // (or 0.0) instead of overwriting it.
                if (extras.containsKey("tradingHistory")) {
                    tradingHistory = extras.getParcelable("tradingHistory");
                }
                if (extras.containsKey("subscribeType")) {
                    subscribeType = extras.getString("subscribeType");
                }
                if (extras.containsKey("email")) {
                    email = extras.getString("email");
                }
                if (extras.containsKey("name")) {
                    name = extras.getString("name");
                }
                if (extras.containsKey("cryptoType")) {
                    cryptoType = extras.getString("cryptoType");
                }
                if (extras.containsKey("lockingPerod_id")) {
                    lockingPerod_id = extras.getDouble("lockingPerod_id");
                }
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
            tv_fingerprint = findViewById(R.id.tv_fingerprint);
            tv_fingerprint.setTypeface(mRegular);
            tv_fingerprintDesc = findViewById(R.id.tv_fingerprintDesc);
            tv_fingerprintDesc.setTypeface(mRegular);
            tv_enableFingerPrint = findViewById(R.id.tv_enableFingerPrint);
            tv_enableFingerPrint.setTypeface(msemibold);
            tv_enableFingerPrint.setOnClickListener(this);
            // This button is relabelled as the PIN-entry fallback; onClick sends it to the
            // six-digit PIN screen.
            tv_enableFingerPrint.setText(Util.getStringResourceByName(mContext, R.string.enter_trans_pin));
            tv_willdoLater = findViewById(R.id.tv_willdoLater);
            tv_willdoLater.setTypeface(mRegular);
            tv_willdoLater.setOnClickListener(this);
            // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
            tv_willdoLater.setVisibility(View.INVISIBLE);
            iv_finger = findViewById(R.id.iv_finger);
            tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);
            tv_mesg = findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_fingerprintDesc.setText(getString(R.string.touch_sensor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the PIN button does anything; clicks on tv_ok and tv_willdoLater reach this method
        // but match no branch.
        if (v.getId() == R.id.tv_enableFingerPrint) {
            startSixdigitActivity();
        }
    }

    private void startSixdigitActivity() {
        try {
            Intent intent = new Intent(mContext, PayPsigenActivity.class);
            // The PIN twin joins with what this screen was handed: the package, cryptoType,
            // lockingPerod_id and the subscriber (subscribeType, name, email).
            intent.putExtra("tradingHistory", tradingHistory);
            // putExtras copies every extra of the incoming intent, so a tradingHistory key in it
            // replaces the one put on the line above.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finishing here runs onDestroy, which calls stopAuth, so the sensor stops listening
            // while the PIN screen is open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // With no sensor, fingerprint payment is switched off in preferences; the two callbacks
        // below do the same for no enrolled finger and for pre-API-23 devices.
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
    }

    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        try {
            // Guards against a second success event; only the first one marks the setting on and
            // starts the request.
            if (!isPay) {
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.parrot_green));
                // A recognised finger turns the stored fingerprint-payment setting on;
                // resetSecureKey and showErrorDialog turn it off again.
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", true);
                isPay = true;
                proceed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        try {
            iv_finger.setImageResource(R.drawable.red_fingerprint);
            tv_mesg.setVisibility(View.VISIBLE);
            tv_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
            // Each of the three handled codes selects a message; the helper's own text is shown
            // only for 843. Any other code leaves the previous text in place, although the icon
            // and colour still switch to red.
            switch (errorCode) {
                case 456:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                    break;
                case 843:
                    tv_mesg.setText(errorMessage);
                    break;
                case 566:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannot_initialize_fingerprint));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String message) {
        // The old dialog is dismissed first, so calling this twice leaves one window on screen
        // instead of leaking the earlier one.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog was no longer showing, so the next check
            // treats it as absent.
            dialog = null;
        }
    }

    /**
     * Fetches a fresh nodeApiAuth when the join request reports "Session Expired". On success it
     * stores the value and calls proceed again, which shows a new progress dialog and re-posts the
     * request.
     */
    private void getNodeAPIAuth() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            Util.showLog("rNodeApi req " + params.toString());

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            // The header joins the stored type and token with a space; for example, a type X and a
            // token Y give "X Y".
            headers.put("Authorization", tokenType + " " + token);

            // Cancels requests queued under the "trans" tag before the refresh is issued.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            // The status is compared case-insensitively, so both "success" and
                            // "SUCCESS" are accepted.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                // Returns right after retrying, so the failure dialog below only
                                // appears for an empty object or a non-success status.
                                proceed();
                                return;
                            }
                        }
                        dismissProgress();
                        showSucessDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + error.toString());
                        // The error body is parsed only when a response with data exists; with no
                        // response, the progress dialog is dismissed and no dialog follows.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorFinal = new VolleyError(new String(error.networkResponse.data));
                            if (errorFinal != null && errorFinal.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorFinal.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // "Unauthenticated." is looked for under "error", or under
                                    // "message" only when there is no "error" key. A match opens
                                    // the token-expired dialog; every other parsed body falls
                                    // through to the failure dialog.
                                    if (jsonObject.has("error")) {
                                        String errorLog = jsonObject.getString("error");
                                        if (errorLog != null && !TextUtils.isEmpty(errorLog)) {
                                            if (errorLog.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errorLog = jsonObject.getString("message");
                                        if (errorLog != null && !TextUtils.isEmpty(errorLog)) {
                                            if (errorLog.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            showSucessDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false, null);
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
     * Replaces any token dialog already showing. Confirming it clears the profile flag, sets
     * verify_email, reapplies the language and opens LoginActivity in a cleared task, so the back
     * button cannot return to this payment screen.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "", new DialogCallback() {
            @Override
            public void onSuccess(String str) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task
                // before LoginActivity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {
            }
        });
        tokenExpireDialog.show();
    }

    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs first; each dialog is then dismissed so that no window outlives
            // the activity, and the sensor is released.
            super.onDestroy();
            dismissProgress();
            dismissTokenExpireDialog();
            dismissSucessDialog();
            // The alert dialog is passed in and dismissed only; its field keeps its reference.
            dismissAlertDialog(alertDialogCallback);
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a local broadcast with close=true to receivers registered for this action, then
     * finishes. Every PsigenPaySucessDialog and finish-alert exit leaves through here.
     */
    private void dashBoard() {
        try {
            Intent intent = new Intent("com.mellevik.org.fragment.psigen");
            intent.putExtra("close", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proceed() {
        try {
            // The progress dialog stays up until a response handler dismisses it or a "Session
            // Expired" retry replaces it with a fresh one.
            showProgress(getString(R.string.pleasewait));

            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String secretKey = Util.getDecryptValuePreferences(mContext, "secretKey");

            String amount = tradingHistory.getCurrentCurrencyValue();
            if (amount != null && amount.contains(",")) {
                // Grouping commas are stripped; for example, "1,250.50" becomes "1250.50". The
                // comma pattern has no regex meaning, so it matches literally.
                amount = amount.replaceAll(",", "");
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("crypto_type", cryptoType);
            params.put("package_id", tradingHistory.getId());
            // Concatenation prints the double in Java form, so an extra of 3 is sent as "3.0" and
            // a missing one as "0.0".
            params.put("lockingPerod_id", lockingPerod_id + "");
            params.put("subscribe_friend_email", email);
            Util.showLog("req " + params.toString());

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            new BrexilyCallRequest(mContext, "earncryptojoinPackageMobileAPI", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("res " + jsonObject.toString());
                        // An empty object skips every branch and reaches the success dialog at the
                        // end.
                        if (jsonObject.length() > 0) {
                            // The "Success" key is required here; if it is missing, getBoolean
                            // throws and the catch below swallows the exception.
                            boolean status = jsonObject.getBoolean("Success");
                            String resultError = "";
                            if (status) {
                                // A success that carries a non-empty Result is shown in the finish
                                // alert, which closes through dashBoard; an empty Result drops to
                                // the success dialog.
                                resultError = jsonObject.getString("Result");
                                if (resultError != null && !TextUtils.isEmpty(resultError)) {
                                    showFinishDialog(resultError);
                                    return;
                                }
                            } else {
                                // On failure, the first key present among Result, Message, message
                                // and error supplies the text. The later keys are never consulted
                                // once an earlier one exists.
                                if (jsonObject.has("Result")) {
                                    resultError = jsonObject.getString("Result");
                                    if (resultError != null && !TextUtils.isEmpty(resultError)) {
                                        // is_exceeded equal to 1 takes priority over the text's
                                        // meaning and routes to the finish alert, which closes the
                                        // flow.
                                        if (jsonObject.has("is_exceeded") && jsonObject.getInt("is_exceeded") == 1) {
                                            dismissProgress();
                                            showFinishDialog(resultError);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Invalid Transaction Password") || resultError.equalsIgnoreCase("Invalid Secure Key")) {
                                            // In this branch the stored key is wiped and the setup
                                            // screen opened at once. The appended PIN hint, with
                                            // no separator, then appears in the failure dialog
                                            // below.
                                            resetSecureKey();
                                            resultError = resultError + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                        } else if (resultError.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissProgress();
                                            showTokenExpireDialog();
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Session Expired")) {
                                            // Returns without a dialog; getNodeAPIAuth re-runs
                                            // proceed on success or shows its own failure dialog.
                                            getNodeAPIAuth();
                                            return;
                                        }
                                        dismissProgress();
                                        showSucessDialog(resultError, false, null);
                                        return;
                                    }
                                } else if (jsonObject.has("Message")) {
                                    resultError = jsonObject.getString("Message");
                                    if (resultError != null && !TextUtils.isEmpty(resultError)) {
                                        if (jsonObject.has("is_exceeded") && jsonObject.getInt("is_exceeded") == 1) {
                                            dismissProgress();
                                            showFinishDialog(resultError);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Invalid Transaction Password") || resultError.equalsIgnoreCase("Invalid Secure Key")) {
                                            resultError = resultError + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(resultError, true);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth();
                                            return;
                                        } else {
                                            showErrorDialog(resultError, false);
                                            return;
                                        }
                                    } else {
                                        // A present but empty text falls back to the generic
                                        // transfer-failure string.
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        return;
                                    }
                                } else if (jsonObject.has("message")) {
                                    resultError = jsonObject.getString("message");
                                    if (resultError != null && !TextUtils.isEmpty(resultError)) {
                                        if (jsonObject.has("is_exceeded") && jsonObject.getInt("is_exceeded") == 1) {
                                            dismissProgress();
                                            showFinishDialog(resultError);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Invalid Transaction Password") || resultError.equalsIgnoreCase("Invalid Secure Key")) {
                                            resultError = resultError + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(resultError, true);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else {
                                            showErrorDialog(resultError, false);
                                            return;
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        return;
                                    }
                                } else if (jsonObject.has("error")) {
                                    resultError = jsonObject.getString("error");
                                    if (resultError != null && !TextUtils.isEmpty(resultError)) {
                                        if (jsonObject.has("is_exceeded") && jsonObject.getInt("is_exceeded") == 1) {
                                            dismissProgress();
                                            showFinishDialog(resultError);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Invalid Transaction Password") || resultError.equalsIgnoreCase("Invalid Secure Key")) {
                                            resultError = resultError + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(resultError, true);
                                            return;
                                        } else if (resultError.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else {
                                            showErrorDialog(resultError, false);
                                            return;
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        return;
                                    }
                                } else {
                                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    return;
                                }
                            }
                        }
                        // Reached for an empty object, and for any Result key that holds an empty
                        // string; b=true tells the dialog to show success.
                        showSucessDialog(null, true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // Any network failure shows the failure dialog first; the error body is
                        // parsed afterwards only so that it can be logged.
                        showSucessDialog(null, false, null);
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorFinal = new VolleyError(new String(error.networkResponse.data));
                            if (errorFinal != null && errorFinal.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorFinal.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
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
     * Stores empty encrypted values for secretKey and sixPin, turns fingerprint payment off and
     * opens the transaction setup in settings mode. This activity stays open underneath.
     */
    private void resetSecureKey() {
        try {
            Util.saveEncryptValueInPrefrences(mContext, "secretKey", "");
            Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            Intent intent = new Intent(mContext, TransactionSetupActivity.class);
            intent.putExtra("isSettings", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isInvalid is true, confirming the alert performs the same wipe as resetSecureKey before
     * finishing. Dismissing it, or confirming with false, only finishes, and no close broadcast is
     * sent.
     */
    private void showErrorDialog(String resultError, boolean isInvalid) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, "", resultError, null, null, getString(R.string.ok), true, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    finish();
                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        if (isInvalid) {
                            Util.saveEncryptValueInPrefrences(mContext, "secretKey", "");
                            Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
                            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                            Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                            intent.putExtra("isSettings", true);
                            startActivity(intent);
                        }
                        finish();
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
     * Only dismisses the dialog; callers overwrite the field with the next dialog they create.
     */
    private void dismissAlertDialog(AlertDialogCallback dialogCallback) {
        if (dialogCallback != null) {
            if (dialogCallback.isShowing()) {
                dialogCallback.dismiss();
            }
        }
    }

    /**
     * b marks success or failure for PsigenPaySucessDialog, and resultError is the message for the
     * failure case. Both buttons go to dashBoard, so every result dialog ends the flow.
     */
    private void showSucessDialog(String resultError, boolean b, String finalAmt) {
        dismissSucessDialog();
        psigenSucessDialog = new PsigenPaySucessDialog(mContext, tradingHistory, b, resultError, finalAmt, name, email, subscribeType, new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                dashBoard();
            }

            @Override
            public void onFailure() {
                dashBoard();
            }
        });
        psigenSucessDialog.show();
    }

    private void dismissSucessDialog() {
        if (psigenSucessDialog != null) {
            if (psigenSucessDialog.isShowing()) {
                psigenSucessDialog.dismiss();
            }
            psigenSucessDialog = null;
        }
    }

    /**
     * Used for the is_exceeded and success-with-Result cases. Either button dismisses the alert
     * and closes the flow through dashBoard instead of a plain finish.
     */
    private void showFinishDialog(String resultError) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, "", resultError, null, null, getString(R.string.ok), true, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    dashBoard();
                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        dashBoard();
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
}
