/*
 * Runs the one-time-code step after login: a six-digit code is collected either from the on-screen
 * keypad or from a local broadcast, then sent to the "checkTwofaForLogin" request. The mobile
 * number passed in the launching intent decides whether a resend goes by SMS ("sendTwofa") or by
 * mail ("getTwofa"). A two-minute countdown keeps the resend label disabled until it runs out. On
 * a successful check, the lock screen is started for result, and its reply routes to the
 * fingerprint screen, the email screen or the transaction setup screen. Stored preferences supply
 * the user id and the token header shared by all three requests.
 */
package com.mellevik.org.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.EmailActivity;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fingerprint.FingerPrintActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardButtonView;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Acts as the keypad listener and as the click listener for the resend label; ExtrasKey is
 * implemented but none of its members are used in this class.
 */
public class SMSOTPActivity extends AppCompatActivity
        implements KeyboardButtonClickedListener, ExtrasKey, View.OnClickListener {
    private PinCodeRoundView mPinCodeRoundView;
    private KeyboardView mKeyboardView;
    private TextView mStepTextView;
    /**
     * Selects the branch taken in onPinCodeInputed; this class only ever assigns 0, so only the
     * verify branch does work unless a subclass changes it.
     */
    protected int mType = 0;
    /**
     * Digits entered so far, at most getPinLength() characters when typed on the keypad; the
     * broadcast receiver can replace it with a whole code at once.
     */
    private String mPinCode = "";

    private Typeface mSemiBold;
    private Typeface mRegular;
    private Typeface mMedium;
    private Context mContext;
    private TextView tv_getfa;
    /**
     * Timer behind the resend label; it is cancelled and cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Guards against sending the same code twice while a check is in flight; clearPin and the
     * empty-code branch of verifyOTP set it back to false.
     */
    private boolean reqSent;
    /**
     * True when fingerprint unlock cannot be offered (pre-M device, no service, or no hardware);
     * onActivityResult then goes straight to the main screen.
     */
    private boolean isNoFinger;
    /**
     * Taken from the "mobile_no" extra; when it is null or empty, the screen works in mail mode
     * for both the prompt text and resends.
     */
    private String mobileNo;
    /**
     * At most one progress dialog exists at a time, because showProgress dismisses any current one
     * before creating another.
     */
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private AlertDialogCallback alertDialogCallback;
    private TokenExpireDialog tokenExpireDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots are blocked before the layout is inflated, so the code digits never appear
        // in a capture.
        Util.disableScreenshot(this);
        setContentView(R.layout.activty_otppin);
        try {
            mContext = this;
            // Order matters: getExtras must run before init because init reads mobileNo, and init
            // must run before startTimer because the timer writes to tv_getfa.
            getExtras();
            init();
            startTimer();
            readSMS();

            // A device with hardware but no enrolled fingerprints leaves isNoFinger false, so it
            // is still sent to the fingerprint screen later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager == null) {
                    isNoFinger = true;
                } else if (!fingerprintManager.isHardwareDetected()) {
                    isNoFinger = true;
                } else {
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                    }
                }
            } else {
                isNoFinger = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the Play services SMS Retriever; the success and failure listeners only log, and a
     * received code reaches this screen through the local "otp" broadcast handled by receiver.
     */
    private void readSMS() {
        try {
            SmsRetrieverClient client = SmsRetriever.getClient(this);
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(result -> {
// Successfully started retriever, expect broadcast intent
                Util.showLog("smsonSuccess");
            });

            task.addOnFailureListener(e -> Util.showLog("smsonFailure"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the optional "mobile_no" extra; a missing bundle or key leaves mobileNo null, which
     * selects mail mode.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("mobile_no")) {
                    mobileNo = extras.getString("mobile_no");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the keypad, the code dots and the two text views, and sets the dot count from
     * getPinLength().
     */
    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            mSemiBold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mMedium = Util.getMedium(mContext);

            KeyboardButtonView mDoneButtonView = (KeyboardButtonView) findViewById(R.id.pin_code_button_10);
            // The done key is hidden because the code is submitted automatically once the sixth
            // digit's animation ends.
            mDoneButtonView.setVisibility(View.GONE);

            mPinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
            mPinCodeRoundView.setPinLength(getPinLength());

            mKeyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
            mKeyboardView.setKeyboardButtonClickedListener(this);

            mStepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
            mStepTextView.setTypeface(mRegular);
            tv_getfa = findViewById(R.id.pin_code_step_timer);
            tv_getfa.setTypeface(mRegular);
            tv_getfa.setOnClickListener(this);
            // In mail mode, the default SMS prompt is replaced by the text saying the code was
            // sent by email.
            if (mobileNo == null || TextUtils.isEmpty(mobileNo)) {
                mStepTextView.setText(Util.getStringResourceByName(mContext, R.string.otp_receive_email));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the code one key at a time, ignoring every key, clear included, once the code already
     * holds getPinLength() digits; submission is left to onRippleAnimationEnd.
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum buttonValue) {

        if (!(mPinCode.length() < getPinLength())) {
            return;
        }
        int value = buttonValue.getButtonValue();

        // Clear removes the last digit, and on an empty code it just resets to empty, so it never
        // fails.
        if (value == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
            if (!mPinCode.isEmpty()) {
                setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
            } else {
                setPinCode("");
            }
        } else {
            // A digit key appends its numeric value, so pressing 4 after "12" gives "124".
            setPinCode(mPinCode + value);
        }
    }

    /**
     * Called after a key's ripple finishes; it submits only when exactly six digits are present,
     * so the last key press triggers the check once its animation is done.
     */
    @Override
    public void onRippleAnimationEnd() {
        if (!(mPinCode.length() == getPinLength())) {
            return;
        }
        onPinCodeInputed();
    }

    /**
     * Keeps the stored code and the number of filled dots in step; every change to mPinCode from
     * the keypad goes through here.
     */
    public void setPinCode(String pinCode) {

        mPinCode = pinCode;
        mPinCodeRoundView.refresh(pinCode.length());


    }


    /**
     * Only case 0 sends anything; the other cases only log.
     */
    protected void onPinCodeInputed() {

        switch (mType) {
            case 0:
                Util.showLog("ENABLE_PINLOCK");
                // Setting the flag before calling verifyOTP means a second animation callback
                // during the request does not send another check.
                if (!reqSent) {
                    reqSent = true;
                    verifyOTP();
                }
                break;
            case 1:

                Util.showLog("DISABLE_PINLOCK");
                break;
            case 2:

                Util.showLog("CHANGE_PIN");
                break;
            case 3:
                Util.showLog("CONFIRM_PIN");

                break;
            case 4:

                Util.showLog("UNLOCK_PIN");
                break;
        }


    }

    /**
     * An empty code only resets the prompt and the flags; any other code goes to the server check.
     */
    private void verifyOTP() {
        try {
            if (mPinCode == null || TextUtils.isEmpty(mPinCode)) {
                mStepTextView.setText(getString(R.string.otpt_create));
                setPinCode("");
                reqSent = false;
                mType = 0;
            } else {
                verifyOTPReq(mPinCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Disables the resend label and counts down from two minutes, re-enabling it with the resend
     * text at the end; it is also called again after each successful resend.
     */
    private void startTimer() {
        try {

            tv_getfa.setEnabled(false);
            // 120,000 ms in total, with one tick per second.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Shows minutes and remaining seconds, e.g. 95,000 ms gives 1 minute and 95 −
                    // 60 = 35 seconds, so "01:35 sec".
                    String sdf = String.format(Locale.ENGLISH, "%02d:%02d sec", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    tv_getfa.setText(sdf);
                }

                // Only after the full two minutes can the label be clicked to request a new code.
                public void onFinish() {
                    tv_getfa.setText(Util.getStringResourceByName(mContext, R.string.resend_otp));
                    tv_getfa.setEnabled(true);
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed code length used for the dots, the keypad limit and the submit check.
     */
    public int getPinLength() {
        return 6;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only while the screen is in the foreground, so a code broadcast
        // while paused is not picked up.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is never left registered after a
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Closes the progress and error dialogs and stops the countdown so none of them outlive the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            dismissProgress();
            dismissAlertDialog(alertDialogCallback);

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the session as logged in, shows any stored notification text, and opens the lock
     * screen for result with request code 11.
     */
    private void startLockActivity() {
        try {
            // Sets "verify_email" to "false" here; onActivityResult may change it to "finger"
            // depending on how the lock screen returns.
            Util.saveValueInPrefrences(mContext, "verify_email", "false");
            Util.saveBooleanValueInPrefrences(mContext, "isLogin", true);
            String notifMesg = Util.getValuePreferences(mContext, "notifMesg");
            if (notifMesg != null && !TextUtils.isEmpty(notifMesg)) {
                Util.showNotification(notifMesg, mContext);
            }
            String passvalue = Util.getValuePreferences(this, "PASSCODE");

            Intent intent = new Intent(mContext, LockScreenActivity.class);

            // Type 4 is sent when a passcode is already stored, and type 0 when there is none.
            if (passvalue != null && !TextUtils.isEmpty(passvalue)) {
                intent.putExtra("type", 4);
            } else {
                intent.putExtra("type", 0);
            }

            intent.putExtra("isLock", true);

            // Request code 11 is the one checked in onActivityResult.
            startActivityForResult(intent, 11);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the lock screen's reply: back press, forgotten PIN, or success, where success leads
     * to the fingerprint or main screen depending on isNoFinger and API level.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 11 && resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("isBackClick")) {
                    Util.saveValueInPrefrences(mContext, "verify_email", "finger");
                    finish();
                } else if (data != null && data.hasExtra("forgotpin")) {
                    // A forgotten PIN removes the stored passcode and restarts from the email
                    // screen.
                    Util.saveValueInPrefrences(this, "PASSCODE", null);
                    startActivity(new Intent(mContext, EmailActivity.class));
                    finish();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and later, fingerprint setup is offered unless onCreate found no usable
                    // hardware.
                    if (isNoFinger) {
                        startMainScreen();
                    } else {
                        Util.saveValueInPrefrences(mContext, "verify_email", "finger");
                        // A backup found on the device is offered there for restoring.
                        startActivity(new Intent(mContext, FingerPrintActivity.class).putExtra("isBackup", Util.getBackupDBFile(mContext) != null));
                        finish();
                    }
                } else {
                    startMainScreen();
                }
            }
            // Runs after every branch, so this screen closes whenever any activity result arrives,
            // including results that are not OK or use another request code.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Opens the transaction setup screen and closes this one so that back does not return to the
     * code entry.
     */
    private void
    startMainScreen() {
        try {
            startActivity(new Intent(mContext, TransactionSetupActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The resend label sends a new code by SMS when a mobile number is known, and by mail
     * otherwise; with no network, only a toast is shown.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pin_code_step_timer) {
            try {
                if (Util.isNetworkAvailable(mContext)) {
                    if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                        sendSMSReq(mobileNo);
                    } else {
                        getTwofa();
                    }
                } else {
                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to send a new SMS code, then restarts the countdown when the reply status is
     * "Success".
     */
    private void sendSMSReq(String mobileNo) {
        try {

            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }

            String sms_key = Util.getValuePreferences(mContext, "sms_key");
            // A missing "sms_key" preference is sent as an empty "android_code" rather than null.
            if (sms_key == null) {
                sms_key = "";
            }
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String mobile_status = Util.getValuePreferences(mContext, "mobile_status");
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> param = new HashMap<>();
            param.put("app_name", "MELLEVIK");
            param.put("user_id", userId);
            param.put("mobile_no", mobileNo);
            param.put("mobile_status", mobile_status);
            param.put("android_code", sms_key);


            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The header is built as tokenType, a space, then token, taken from preferences; the
            // same format is used by every request in this screen.
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("params " + param.toString());

            // The progress dialog opened above is closed at the start of both the success and the
            // failure callbacks.
            new CallRequest(mContext, "sendTwofa", headers, param, null, new NetworkCallback() {


                @Override
                public void onSuccess(JSONObject result) {

                    try {

                        dismissProgress();
                        if (result != null && result.length() > 0) {
                            Util.showLog("suce " + result.toString());
                            String status = result.getString("status");
                            // The status is compared case-insensitively; any other status leaves
                            // the label in its current state.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                startTimer();
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Tells a lost connection, an expired token and any other server error apart.
                @Override
                public void onFailure(VolleyError error) {
                    try {

                        dismissProgress();
                        Util.showLog("getTwofa eror " + error.toString());
                        // A lost connection is detected by the error's class name in its string
                        // form and only shows a toast.
                        if (error.toString().contains("NoConnectionError")) {

                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                        } else if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Wraps the response body so its text can be parsed as JSON through
                            // getMessage().
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject data = new JSONObject(volleyError.getMessage());
                                if (data.length() > 0) {
                                    Util.showLog("getTwofa eror " + data.toString());
                                    if (data.has("error")) {
                                        String errorValue = data.getString("error");
                                        if (errorValue != null && !TextUtils.isEmpty(errorValue)) {
                                            // "Unauthenticated." in either the "error" or the
                                            // "message" field opens the token-expired dialog and
                                            // returns before any other alert.
                                            if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            } else {
                                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login)); }
                                        } else {
                                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                                        }
                                    }else if(data.has("message")){
                                        String errorValue = data.getString("message");
                                        if(errorValue!=null && !TextUtils.isEmpty(errorValue))
                                        {
                                            if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                    else {
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                                    }

                                }
                                // Every path that does not return above ends here with the generic
                                // unable-to-login alert.
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                            }else {
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                            }
                        } else {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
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
     * Replaces any visible progress dialog with a new one showing msg.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Safe to call when no dialog exists, and it clears the field so the next showProgress starts
     * fresh.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Asks the server to mail a new code to the stored email address, then shows a toast and
     * restarts the countdown on success.
     */
    private void getTwofa() {
        try {

            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            String email = Util.getValuePreferences(mContext, "email");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> param = new HashMap<>();
            param.put("email", email);
            param.put("app_name", "MELLEVIK");
            param.put("loginnotification", "yes");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("getTwofa " + param.toString());

            // Sends the "getTwofa" request with the email parameters and the token header, then
            // reads the reply in the callbacks below.
            new CallRequest(mContext, "getTwofa", headers, param, null, new NetworkCallback() {


                @Override
                public void onSuccess(JSONObject result) {

                    try {

                        dismissProgress();
                        Util.showLog("getTwofa suce " + result.toString());
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // Success alone is not enough: the reply must also hold a
                                // non-empty "twofa" value before the toast and the new countdown.
                                String twofa = result.getString("twofa");
                                if (twofa != null && !TextUtils.isEmpty(twofa)) {

                                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.otp_send_mail));
                                    startTimer();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Split into three stages so that a parsing failure in the middle stage still
                // reaches the final alert.
                @Override
                public void onFailure(VolleyError error) {
                    VolleyError volleyError = null;
                    try {

                        dismissProgress();
                        Util.showLog("getTwofa eror " + error.toString());
                        if (error.toString().contains("NoConnectionError")) {

                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                            return;
                        }
                        // A response body is captured only when one exists; otherwise the parsing
                        // stage is skipped.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            volleyError = new VolleyError(new String(error.networkResponse.data));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Only an "Unauthenticated." value in "error" or "message" returns early, to
                    // show the token-expired dialog.
                    try {
                        if (volleyError != null && volleyError.getMessage() != null) {
                            JSONObject data = new JSONObject(volleyError.getMessage());
                            if (data.length() > 0) {
                                if (data.has("error")) {
                                    String errorValue = data.getString("error");
                                    if (errorValue != null && !TextUtils.isEmpty(errorValue)) {
                                        if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else {
                                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                                        }
                                    } else {
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                                    }
                                } else if (data.has("message")) {
                                    String errorValue = data.getString("message");
                                    if (errorValue != null && !TextUtils.isEmpty(errorValue)) {
                                        if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                } else {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after any failure other than a lost connection or an expired token,
                    // and shows the generic unable-to-login alert.
                    try {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_login));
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
     * Replaces any open token dialog; confirming it resets the profile flags and starts login on a
     * new task.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(SMSOTPActivity.this, "", new DialogCallback() {
            @Override
            public void onSuccess(String result) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Clearing the task removes this screen and every earlier one from the back stack,
                // so back cannot return to the code step.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }


    /**
     * Null-safe, and it clears the field so a later show creates a new dialog.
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
     * Sends the entered code with the user id to "checkTwofaForLogin" and routes the reply to the
     * lock screen, an error dialog, or a reset of the code entry.
     */
    private void verifyOTPReq(String otpcode) {
        try {

            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> param = new HashMap<>();
            param.put("user_id", userId);
            // The code is sent as typed or as received; it is not checked for length or digits
            // here.
            param.put("otpcode", otpcode);
            param.put("app_name", "MELLEVIK");


            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            // the OTP itself is kept out of the log
            Util.showLog("params " + param.keySet());

            // The callbacks below always close the progress dialog first, and every path except
            // success clears the entered code.
            new CallRequest(mContext, "checkTwofaForLogin", headers, param, null, new NetworkCallback() {


                @Override
                public void onSuccess(JSONObject result) {

                    try {

                        dismissProgress();
                        if (result != null && result.length() > 0) {
                            Util.showLog("suce " + result.toString());
                            String status = result.getString("status");
                            // Only a case-insensitive "Success" status moves on to the lock
                            // screen.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                startLockActivity();
                                return;
                            } else {
                                int isClose = 0;
                                // When present, "is_pin_locked" is passed to showErrorDialog,
                                // where a value of 1 sends the user back to login after the
                                // dialog.
                                if (result.has("is_pin_locked")) {
                                    isClose = result.getInt("is_pin_locked");
                                }
                                // The error text is taken from "otpcode", otherwise "message",
                                // otherwise "msg"; when a key is present but empty, the later keys
                                // are not tried and the generic alert below is shown.
                                if (result.has("otpcode")) {
                                    String otp = result.getString("otpcode");
                                    if (otp != null && !TextUtils.isEmpty(otp)) {

                                        showErrorDialog(otp, isClose);
                                        clearPin();
                                        return;
                                    }
                                } else if (result.has("message")) {
                                    String otp = result.getString("message");
                                    if (otp != null && !TextUtils.isEmpty(otp)) {
                                        showErrorDialog(otp, isClose);
                                        clearPin();
                                        return;
                                    }

                                } else if (result.has("msg")) {
                                    String otp = result.getString("msg");
                                    if (otp != null && !TextUtils.isEmpty(otp)) {
                                        showErrorDialog(otp, isClose);
                                        clearPin();
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the reply is empty, has no usable text, or holds an empty
                        // value under the chosen key.
                        clearPin();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearPin();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                    }
                }

                // Resets the code and shows the generic alert first, then checks the body for an
                // expired token, which adds the token dialog on top.
                @Override
                public void onFailure(VolleyError error) {
                    try {

                        dismissProgress();
                        // Resetting before any parsing means a new code can be typed even if the
                        // error body cannot be read.
                        clearPin();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                        Util.showLog("getTwofa eror " + error.toString());
                        if (error.toString().contains("NoConnectionError")) {
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                        } else if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject data = new JSONObject(volleyError.getMessage());
                                if (data.length() > 0) {
                                    if (data.has("error")) {
                                        String errorValue = data.getString("error");
                                        if (errorValue != null && !TextUtils.isEmpty(errorValue)) {
                                            // "Unauthenticated." in "error" or "message" opens the
                                            // token-expired dialog and skips the extra alert
                                            // below.
                                            if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (data.has("message")) {
                                        String errorValue = data.getString("message");
                                        if (errorValue != null && !TextUtils.isEmpty(errorValue)) {
                                            if (errorValue.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                    Util.showLog("getTwofa eror " + data.toString());
                                }
                            }
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                        } else {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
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


    /**
     * Shows the invalid-code prompt, empties the dots and reopens submission by clearing reqSent.
     */
    private void clearPin() {
        try {

            mStepTextView.setText(Util.getStringResourceByName(mContext, R.string.invalid_otp));
            setPinCode("");
            reqSent = false;
            mType = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles local broadcasts with action "otp": a "message" extra is taken as the full code and
     * checked right away, and a "retry" extra restarts the SMS Retriever.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("SMS receiver");
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("otp")) {
                    if (intent.hasExtra("message")) {
                        String otp = intent.getStringExtra("message");
                        if (otp != null && !TextUtils.isEmpty(otp)) {
                            // The code is stored directly, not through setPinCode, so the keypad
                            // limit of six digits is not applied to it.
                            mPinCode = otp;
                            // Fills all six dots whatever the length of the received text.
                            mPinCodeRoundView.refresh(6);
                            Util.showLog("otp received");
                            // Marks a request as in flight so that a keypad submission during the
                            // check is ignored.
                            reqSent = true;
                            verifyOTP();
                        }
                    } else if (intent.hasExtra("retry")) {
                        readSMS();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Null-safe, and it does not clear the field; showErrorDialog overwrites it with the next
     * dialog.
     */
    private void dismissAlertDialog(AlertDialogCallback mAlertDialog) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Shows the server's error text with one OK button; when isClose is 1, pressing OK opens login
     * and closes this screen.
     */
    private void showErrorDialog(String message, int isClose) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, getString(R.string.alert), message, null, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        // Any other value of isClose only closes the dialog, leaving the cleared
                        // code entry open for another try.
                        if (isClose == 1) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
