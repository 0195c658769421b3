/*
 * Runs a payment-confirmation screen for a mobile recharge: it collects a six-digit PIN on a
 * custom keypad, compares it with the PIN kept in encrypted preferences, optionally asks for an
 * authenticator code, and then posts the purchase of the plan passed in the launching intent.
 * getExtras and init run once in onCreate. After that, keypad callbacks build mPinCode and the end
 * of the ripple animation hands a full PIN to onPinCodeInputed, verifyPIN and then proceed, either
 * directly or through the OTP panel and its OK button. Server replies go through parallel error
 * ladders that show dialogs, force a fresh login or clear the stored PIN. A "Session Expired"
 * reply calls getNodeAPIAuth, which stores a new nodeApiAuth preference and retries proceed or
 * setVerifyEmailApi. A successful purchase opens the receipt screen for request code 678, and
 * onActivityResult passes its outcome back to the caller.
 */
package com.mellevik.org.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.KYCProgressDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Plans;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardButtonView;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own keypad listener and click listener. The dialog fields let each dialog be
 * dismissed before it is replaced, and most are dismissed again in onDestroy.
 */
public class PayRechargeActivity extends AppCompatActivity implements KeyboardButtonClickedListener, ExtrasKey, View.OnClickListener {

    /**
     * Set to this activity in onCreate before any other setup, so helpers and callbacks can use it
     * as their Context.
     */
    private Context mContext;

    private PinCodeRoundView mPinCodeRoundView;
    private KeyboardView mKeyboardView;
    private TextView mStepTextView;
    private EditText ed_pin;
    private LinearLayout ll_main, ll_gmain;

    /**
     * Digits entered so far, as text. onKeyboardClick never lets it grow beyond getPinLength(),
     * which is 6.
     */
    protected String mPinCode = "";
    /**
     * Selects the branch in onPinCodeInputed. Only 0 triggers verification; verifyPIN resets it to
     * 0 after each failed check.
     */
    protected int mType = 0;
    /**
     * Wrong-PIN budget. Starting from 6, wrong entries show 5, 4, 3, 2 and 1 remaining attempts;
     * the sixth wrong entry finds 1 and wipes the stored PIN instead.
     */
    private int remainingAttempts = 6;

    private Typeface mRegular, mmedium, msemibold;
    /**
     * Decrypted stored PIN, read once in init and compared with the keyed digits in verifyPIN.
     */
    protected String sixPin;
    /**
     * Plan from the "plan" extra. proceed reads it without a null check, so a null plan throws
     * into proceed's catch.
     */
    private Plans plan;
    /**
     * Currency from the "fCurrency" extra. When present it supplies payWalletId and overrides the
     * source wallet address in proceed.
     */
    private CurrencyType currencyType;
    /**
     * True when the "twofaapp" preference equals "google", ignoring case. It routes a matching PIN
     * to the OTP panel, and proceed then requires an OTP.
     */
    private boolean isGoogle;
    protected String mobileNo;
    /**
     * Wallet id sent as payment_wallet_id. init turns a missing or empty value into "0".
     */
    protected String payWalletId;
    /**
     * Blocks a second verifyPIN for the same full PIN. Failed checks clear it; a matching PIN
     * leaves it set, so later completions start no new verification.
     */
    private boolean  reqSent;

    private TokenExpireDialog tokenExpireDialog;
    private AlertDialogCallback alertDialogCallback;
    private VersionUpgradeDialog versionDialogCallback;
    private KYCProgressDialog kycProgressDialog;
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated, so the PIN screen is covered from its first frame.
        Util.disableScreenshot(this);

        setContentView((R.layout.activity_sixdigitpin));
        try {
            mContext = this;
            // Must run before init, because init replaces a null payWalletId (left when there is
            // no "fCurrency" extra) with "0".
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the plan and currency parcelables from the intent extras. A missing key leaves its
     * field null.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("plan")) {
                    plan = extras.getParcelable("plan");
                }
                if (extras.containsKey("fCurrency")) {
                    currencyType = extras.getParcelable("fCurrency");
                    if (currencyType != null) {
                        payWalletId = currencyType.getWalletId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads fonts and preferences and binds every view and listener. Any exception is only
     * printed, which can leave later views unbound.
     */
    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            // Replaces a missing or empty wallet id with "0", so proceed always sends a non-empty
            // payment_wallet_id.
            if (payWalletId == null || TextUtils.isEmpty(payWalletId)) {
                payWalletId = "0";
            }
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            // Read once here, so a PIN saved to preferences later in this activity's life is not
            // seen until it restarts.
            sixPin = Util.getDecryptValuePreferences(this, "sixPin");

            String twofaapp = Util.getValuePreferences(this, "twofaapp");
            if (twofaapp != null && !TextUtils.isEmpty(twofaapp)) {
                if (twofaapp.equalsIgnoreCase("google")) {
                    isGoogle = true;
                }
            }

            // The keypad button with id pin_code_button_10 is removed from the layout.
            KeyboardButtonView mButtonEmpty = (KeyboardButtonView) findViewById(R.id.pin_code_button_10);
            mButtonEmpty.setVisibility(View.GONE);

            mPinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
            // Sizes the dot indicator to the same fixed length of 6 that onKeyboardClick and
            // onRippleAnimationEnd use.
            mPinCodeRoundView.setPinLength(getPinLength());

            mStepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
            mStepTextView.setTypeface(mRegular);

            mStepTextView.setText(Html.fromHtml(getString(R.string.six_digit_unlock)));
            mKeyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
            // Registers this activity for onKeyboardClick and onRippleAnimationEnd, the only entry
            // points for PIN input.
            mKeyboardView.setKeyboardButtonClickedListener(this);

            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_gmain = (LinearLayout) findViewById(R.id.ll_gmain);

            // OTP field on the second panel (ll_gmain). proceed and the OK button both read it
            // after trimming.
            ed_pin = (EditText) findViewById(R.id.ed_pin);
            ed_pin.setTypeface(mRegular);

            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            // The cancel, OK and help views all route to the shared onClick switch.
            tv_cancel.setOnClickListener(this);

            TextView tv_okk = (TextView) findViewById(R.id.tv_okk);
            tv_okk.setTypeface(mRegular);
            tv_okk.setOnClickListener(this);

            TextView tv_enterverficationCode = (TextView) findViewById(R.id.tv_enterverficationCode);
            tv_enterverficationCode.setTypeface(mRegular);
            tv_enterverficationCode.setText(Html.fromHtml(getString(R.string.six_digit_authenticate)));

            TextView tv_having_pblems = (TextView) findViewById(R.id.tv_having_pblems);
            tv_having_pblems.setText(Html.fromHtml(getString(R.string.having_pblems)));
            tv_having_pblems.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ignores every key, including clear, once 6 digits are present. Input starts again only after
     * setPinCode("") resets mPinCode on a failed check.
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyButton) {
        if (mPinCode.length() < getPinLength()) {
            int digit = keyButton.getButtonValue();

            /*Clear request*/
            if (digit == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (!mPinCode.isEmpty()) {
                    setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
                } else {
                    setPinCode("");
                }
            } else /*Pin Code request*/ {
                // Appends the key's numeric value as text; "12" plus a press of 5 gives "125".
                setPinCode(mPinCode + digit);
            }
        }
    }

    /**
     * Verification starts when the key's ripple animation finishes, and only when the code is
     * complete at that moment.
     */
    @Override
    public void onRippleAnimationEnd() {
        if (mPinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    /**
     * Keeps the dot indicator in step with mPinCode. Every change to the code goes through here.
     */
    public void setPinCode(String newMPinCode) {
        mPinCode = newMPinCode;
        mPinCodeRoundView.refresh(mPinCode.length());
    }

    /**
     * Only case 0 performs any work; the other branches log a label and return.
     */
    protected void onPinCodeInputed() {
        switch (mType) {
            case 0:
                Util.showLog("ENABLE_PINLOCK");
                // reqSent is set before the check, so a repeated animation-end callback for the
                // same six digits does not run a second check.
                if(!reqSent){
                    reqSent = true;
                    verifyPIN();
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
     * Compares the entered digits with sixPin. A match either opens the OTP panel (authenticator
     * users) or submits the payment directly. A mismatch uses up an attempt, or wipes the stored
     * PIN when the attempts run out.
     */
    private void verifyPIN() {
        try {
            // An empty code resets the prompt and state without using up an attempt.
            if (mPinCode == null || TextUtils.isEmpty(mPinCode)) {
                mStepTextView.setText(getString(R.string.six_digit_unlock));
                setPinCode("");
                reqSent = false;
                mType = 0;
            } else {
                // A null or empty stored PIN never matches, so every entry counts as wrong.
                if (sixPin != null && !TextUtils.isEmpty(sixPin) && sixPin.equals(mPinCode)) {
                    if (isGoogle) {
                        // Swaps the keypad panel for the OTP panel; the OK button in that panel
                        // calls proceed.
                        ll_main.setVisibility(View.GONE);
                        ll_gmain.setVisibility(View.VISIBLE);
                    } else {
                        proceed();
                    }



                } else {
                    if (remainingAttempts <= 1) {
                        // Out of attempts: clear the stored PIN and send the user to set it up again
                        Util.saveEncryptValueInPrefrences(mContext, "secretKey", "");
                        Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
                        // The setup screen opens with isSettings set to true, and this screen
                        // finishes so it cannot be resumed with the cleared PIN.
                        Intent hIntent = new Intent(mContext, TransactionSetupActivity.class);
                        hIntent.putExtra("isSettings", true);
                        startActivity(hIntent);
                        finish();
                    } else {
                        --remainingAttempts;
                        // The message is the invalid-PIN text, the remaining count, a space and
                        // the "more attempts" text; for example, after the first wrong PIN the
                        // count shown is 5.
                        mStepTextView.setText(Util.getStringResourceByName(mContext, R.string.invalid_trans_pin) +
                                remainingAttempts + " " + Util.getStringResourceByName(mContext, R.string.more_attempts));
                    }
                    // Clearing the code and the guard lets the user type a new PIN on the same
                    // screen.
                    setPinCode("");
                    reqSent = false;
                    mType = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog is showing. Unlike the other dismiss helpers, it leaves the
     * field set.
     */
    private void dismissAlertDialog(AlertDialogCallback dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Shows a two-button error dialog; both callbacks end this activity. invalidTrans marks errors
     * about the transaction password or secure key. In that case the onSuccess callback also wipes
     * the stored secret, PIN and fingerprint setting and opens the PIN setup screen.
     */
    private void showErrorDialog(String msg, final boolean invalidTrans) {
        try {
            dismissAlertDialog(alertDialogCallback);
            // A null or empty message, as passed by the generic failure paths, becomes the
            // try-again text.
            if (msg == null || TextUtils.isEmpty(msg)) {
                msg = Util.getStringResourceByName(mContext, R.string.tryagain);
            }
            alertDialogCallback = new AlertDialogCallback(mContext, "", msg, null,
                    Util.getStringResourceByName(mContext, R.string.try_later),
                    Util.getStringResourceByName(mContext, R.string.try_now),
                    true, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    // This path broadcasts the replace request and finishes through dashBoard.
                    dashBoard();

                }

                @Override
                public void onSuccess(String message) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        // replaceScreen calls finish() first, but finish() does not stop this
                        // method, so the credential reset and the setup screen below still happen.
                        replaceScreen();
                        if (invalidTrans) {
                            Util.saveEncryptValueInPrefrences(mContext, "secretKey", "");
                            Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
                            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                            Intent hIntent = new Intent(mContext, TransactionSetupActivity.class);
                            hIntent.putExtra("isSettings", true);
                            startActivity(hIntent);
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
     * Closes any earlier transparent progress dialog first, so at most one is held in the field.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Nulling the field lets callers call this repeatedly and lets dismissNewProgress reuse it.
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
     * Fetches a new node session token after a "Session Expired" reply and stores it as the
     * nodeApiAuth preference. It then retries the call that failed: setVerifyEmailApi when isEmail
     * is true, proceed otherwise. isEmail also chooses which progress dialog appears, so the
     * retried call's own progress call replaces it.
     */
    private void getNodeAPIAuth(boolean isEmail) {
        try {
            if (isEmail) {
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            } else {
                showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            }
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());

            // Asks the application object to cancel pending requests tagged "trans" before this
            // request is sent.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        Util.showLog("rNodeApi suce " + res.toString());
                        // Only a "Success" status with a nodeApiAuth value leads to a retry. Any
                        // other reply falls through to the funds error dialog.
                        if (res.length() > 0) {
                            String status = res.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = res.getString("nodeApiAuth");
                                // Stored before the retry because proceed and setVerifyEmailApi
                                // both read nodeApiAuth from preferences, not from this response.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                if (isEmail) {
                                    setVerifyEmailApi();
                                } else {
                                    proceed();
                                }
                                // Returns without dismissing progress; the retried call shows its
                                // own progress dialog, and showNewProgress or showProgress closes
                                // this one.
                                return;
                            }
                        }
                        dismissNewProgress();
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissNewProgress();
                        Util.showLog("rNodeApi eror " + error.toString());

                        // The error body is parsed only to detect "Unauthenticated." The "error"
                        // key is checked before "message". The generic error dialog appears in
                        // every other case.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                // Decodes the raw error body bytes into a String and wraps it in a
                                // VolleyError only to read it back as the message.
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    // A body that is not a JSON object throws here into the catch,
                                    // so no dialog follows; the progress dialog has already been
                                    // closed.
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        if (jsonObject.has("error")) {
                                            String err = jsonObject.getString("error");
                                            if (err != null && !TextUtils.isEmpty(err)) {
                                                if (err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String err = jsonObject.getString("message");
                                            if (err != null && !TextUtils.isEmpty(err)) {
                                                if (err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        }
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty because this class drives its own progress dialogs around the
                // request.
                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the session-expired dialog, replacing any earlier one. Only its onSuccess callback
     * acts; onFailure leaves this screen in place.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(PayRechargeActivity.this, "", new DialogCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String message) {
                // Resets the profile flag, sets verify_email to "twofa" and reapplies the language
                // before the login screen opens.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent hIntent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to this payment flow after logging in again.
                hIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(hIntent);
                finish();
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
        super.onDestroy();
        // dismissNewProgress closes both progress dialogs. The error, version and token dialogs
        // are closed next so they are not left attached to the finished activity.
        dismissNewProgress();
        dismissversionDialog(versionDialogCallback);
        dismissAlertDialog(alertDialogCallback);
        dismissTokenExpireDialog();
    }

    /**
     * Tells listeners on the "com.mellevik.org.fragment.Barcode" local broadcast to replace their
     * screen. The result is set before finish() so the caller receives RESULT_OK.
     */
    private void dashBoard() {
        try {
            setResult(RESULT_OK);
            Intent in = new Intent("com.mellevik.org.fragment.Barcode");
            // Receivers of this broadcast read the "rreplace" flag as true.
            in.putExtra("rreplace", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes with RESULT_OK and an "another" flag of true. onActivityResult forwards the same
     * flag when the receipt screen returns it.
     */
    private void replaceScreen() {
        try {
            Intent in = new Intent();
            in.putExtra("another", true);
            setResult(RESULT_OK, in);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts the buyProductPayment request from the plan, stored credentials and the
     * optional OTP. On success it opens the receipt screen. On failure it checks the Result,
     * Message, message and error keys, in that order, and the first one present decides the dialog
     * or retry.
     */
    private void proceed() {
        try {

            // Read in every case but sent only for authenticator users, as tac_num.
            String otp = ed_pin.getText().toString().trim();
            mobileNo = plan.getMobileNo();
            // Display form used on the receipt; country code 60 and number 123456 give "+60 -
            // 123456".
            final String mMobileNo = "+" + plan.getCountryCode() + " - " + mobileNo;

            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tType = Util.getValuePreferences(mContext, "tokenType");
            // Default sender address from preferences; the selected currency's wallet address
            // replaces it below.
            String address = Util.getValuePreferences(mContext, "evrAddress");
            // The decrypted stored secret is sent as transaction_password.
            String tsrNam = Util.getDecryptValuePreferences(mContext, "secretKey");

            if (currencyType != null) {
                address = currencyType.getWalletAddress();
            }

            // Null values become empty strings so these parameters are still sent. The other plan
            // getters are added to the map without this step.
            if (address == null) {
                address = "";
            }

            String accountNo = plan.getAcNo();
            if (accountNo == null) {
                accountNo = "";
            }

            String productId = plan.getProductId();
            if (productId == null) {
                productId = "";
            }

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("operator_id", plan.getOperatorId());
            params.put("operator", plan.getOperator());
            params.put("country_ttid", plan.getCountryId());
            params.put("service_id", plan.getServiceId());
            params.put("service_name", plan.getServiceName());
            params.put("mobile", plan.getMobileNo());
            params.put("country_code", plan.getCountryCode());
            params.put("account_number", accountNo);
            params.put("evr_value", plan.getEvrValue());
            params.put("fromAddress", address);
            params.put("reload_amount", plan.getAmount());
            params.put("country_currency_code", plan.getCurrencyType());
            params.put("trans_fee", plan.getServiceFee());
            params.put("productid", productId);
            params.put("transaction_password", tsrNam);
            params.put("payment_wallet_id", payWalletId);

            if (isGoogle) {
                // Checked again here because proceed is also reached without the OK button, from
                // verifyPIN and from the session retry in getNodeAPIAuth.
                if (TextUtils.isEmpty(otp)) {
                    dismissNewProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                    return;
                } else {
                    params.put("tac_num",otp);
                }
            }


            // Hides both panels while the request runs, so neither the keypad nor the OTP field
            // can be used to submit again.
            ll_main.setVisibility(View.GONE);
            ll_gmain.setVisibility(View.GONE);

            showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            // Logs only the parameter names, not their values.
            Util.showLog("req " + params.keySet());


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tType + " " + token);
            new CallRequest(mContext, "buyProductPayment", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        Util.showLog("res " + res.toString());
                        if (res.length() > 0) {
                            String status = res.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {

                                    // Result holds a JSON object encoded as a string. It is parsed
                                    // again, and its transaction_id and transaction_hash go onto
                                    // the receipt.
                                    String resultItem = res.getString("Result");
                                    if (resultItem != null && !TextUtils.isEmpty(resultItem)) {
                                        JSONObject jobj = new JSONObject(resultItem);
                                        if (jobj.length() > 0) {
                                            dismissNewProgress();
                                            String receiptId = jobj.getString("transaction_id");
                                            String transactionHash = jobj.getString("transaction_hash");
                                            // The receipt time is this device's current epoch
                                            // milliseconds, as text, not a time returned by the
                                            // server.
                                            String date = System.currentTimeMillis() + "";
                                            // The receipt copies its fields from the plan, using
                                            // the formatted mobile number from above. The
                                            // transaction hash is set separately just below.
                                            final Recharge recharge = new Recharge(receiptId, date, plan.getOperatorId(), plan.getOperator(),
                                                    mMobileNo, plan.getAmount(), plan.getCountry(), plan.getCurrencyType(), plan.getServiceFee(),
                                                    plan.getTotalEVRValue(), plan.getMyrValue(), plan.getUsdValue(), plan.getAcNo(), plan.getServiceName(), plan.getOperatorLogo());
                                            recharge.setTransNo(transactionHash);
                                            Intent hIntent = new Intent(mContext, RechargeSucessActivity.class);
                                            hIntent.putExtra("plan", plan);
                                            hIntent.putExtra("rec", recharge);
                                            if (currencyType != null) {
                                                hIntent.putExtra("currencyType", currencyType);
                                            }
                                            // Request code 678 is the only one that
                                            // onActivityResult checks.
                                            startActivityForResult(hIntent, 678);
                                            return;
                                        }
                                    }
                                } else {
                                    // An invalid-password or invalid-secure-key reply opens the
                                    // error dialog in credential-reset mode. "Unauthenticated."
                                    // opens the login prompt. "Session Expired" refreshes the
                                    // session and keeps the progress dialog up. Any other
                                    // non-empty text is shown as is.
                                    if (res.has("Result")) {
                                        String error = res.getString("Result");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            // The validate-PIN hint is appended to the server text
                                            // before it is shown.
                                            if (error.equalsIgnoreCase("Invalid Transaction Password") ||
                                                    error.equalsIgnoreCase("Invalid Secure Key")) {
                                                showErrorDialog(error + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                                dismissNewProgress();
                                                return;
                                            } else if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissNewProgress();
                                                showTokenExpireDialog();
                                                return;
                                            } else if (error.equalsIgnoreCase("Session Expired")) {
                                                // Keeps the progress dialog up; getNodeAPIAuth
                                                // replaces it and calls proceed again with a fresh
                                                // session.
                                                getNodeAPIAuth(false);
                                                return;
                                            }
                                            dismissNewProgress();
                                            showErrorDialog(error, false);
                                            return;
                                        }
                                    } else {
                                        if (res.has("Message")) {
                                            String msg = res.getString("Message");
                                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                                if (msg.equalsIgnoreCase("Invalid Transaction Password") ||
                                                        msg.equalsIgnoreCase("Invalid Secure Key")) {
                                                    showErrorDialog(msg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                                    dismissNewProgress();
                                                    return;
                                                } else if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    dismissNewProgress();
                                                    return;
                                                } else if (msg.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(false);
                                                    return;
                                                }
                                                showErrorDialog(msg, false);
                                                dismissNewProgress();
                                                return;
                                            }
                                        } else if (res.has("message")) {
                                            String msg = res.getString("message");
                                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                                if (msg.equalsIgnoreCase("Invalid Transaction Password") ||
                                                        msg.equalsIgnoreCase("Invalid Secure Key")) {
                                                    showErrorDialog(msg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                                    dismissNewProgress();
                                                    return;
                                                } else if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    dismissNewProgress();
                                                    return;
                                                }

                                                showErrorDialog(msg, false);
                                                dismissNewProgress();
                                                return;
                                            }
                                        } else if (res.has("error")) {
                                            String msg = res.getString("error");
                                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                                if (msg.equalsIgnoreCase("Invalid Transaction Password") ||
                                                        msg.equalsIgnoreCase("Invalid Secure Key")) {
                                                    showErrorDialog(msg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                                    dismissNewProgress();
                                                    return;
                                                } else if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    dismissNewProgress();
                                                    return;
                                                }
                                                showErrorDialog(msg, false);
                                                dismissNewProgress();
                                                return;
                                            }
                                        }
                                        // Reached when the status is not "Success" and none of the
                                        // four keys holds a non-empty text.
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                        dismissNewProgress();
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the reply is empty, the status is empty, or a "Success"
                        // reply has an empty Result. A missing status or Result key throws inside
                        // getString and goes to the catch instead.
                        dismissNewProgress();
                        showErrorDialog(null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissNewProgress();
                        showErrorDialog(null, false);
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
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
     * Ends this screen whatever the request or result code. For code 678 with RESULT_OK, it passes
     * the "another" flag on when the receipt returned it. Otherwise it finishes without setting a
     * result, which the platform reports as RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 678) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("another")) {
                        Intent in = new Intent();
                        in.putExtra("another", true);
                        setResult(RESULT_OK, in);
                    } else setResult(RESULT_OK);
                } else setResult(RESULT_OK);
            }
        }
        finish();
    }

    /**
     * Dispatches the three click-bound views wired in init; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_okk:
                    String otp = ed_pin.getText().toString().trim();
                    // Stops on an empty OTP before proceed, which performs the same check itself.
                    if (TextUtils.isEmpty(otp)) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                        return;
                    }
                    proceed();
                    break;
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.tv_having_pblems:
                    // Opens the help dialog offering another way to sign in.
                    showGoogleProblemDialog(getString(R.string.multi_factor_authen));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses VersionUpgradeDialog as a one-button message. Its onSuccess callback builds a
     * masked-email notice and moves on to the email verification dialog, and its onFailure
     * callback only closes it.
     */
    private void showGoogleProblemDialog(String msg) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.sign_in_using), msg,
                    null, null, null, Util.getStringResourceByName(mContext, R.string.alternative_factors)
                    , false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        // A missing email preference would make replaceAll throw, ending in the
                        // catch after the dialog has already been dismissed.
                        String text = Util.getValuePreferences(mContext, "email");
                        // Mask the e-mail address, keeping its first three characters and the last one before '@'
                        String final_email = text.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                        // The masked address fills the placeholder in the release_text string.
                        final String text1 = String.format(getString(R.string.release_text), final_email);
                        showVerifyDialog(text1);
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
     * Asks the user to confirm switching verification to email. Confirming calls
     * setVerifyEmailApi; dismissing just closes the dialog.
     */
    private void showVerifyDialog(String finalText) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.email_verfication), finalText,
                    null, null, null, Util.getStringResourceByName(mContext, R.string.verify)
                    , false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        setVerifyEmailApi();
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
     * Leaves the field set after dismissing; each caller then overwrites it with a new dialog.
     */
    private void dismissversionDialog(VersionUpgradeDialog dialog) {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    /**
     * Posts changeGoogleAuthOTPToEmailAPI with the settingType set to changeTransactionPassword.
     * Success shows the server's Result text and then finishes. Failure texts follow the same
     * classes as in proceed, and "Session Expired" refreshes the session and retries this call.
     */
    private void setVerifyEmailApi() {
        try {
            // Returns before any progress dialog is shown when the device is offline.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));

            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tSessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", tSessionId);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "android");
            params.put("settingType", "changeTransactionPassword");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tType + " " + token);

            Util.showLog("changeGoogleApiparams " + params.toString());
            new CallRequest(mContext, "changeGoogleAuthOTPToEmailAPI", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res != null && res.length() > 0) {
                            Util.showLog("changeGoogleApisuce " + res.toString());
                            String status = res.getString("status");
                            // Read before the status is checked; a reply without Result throws
                            // into the catch, which still dismisses progress.
                            String result = res.getString("Result");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                if (status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        dismissProgress();
                                        showOtpSuccessDialog(result);
                                        return;
                                    }
                                }
                            } else {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Invalid Transaction Password") ||
                                            result.equalsIgnoreCase("Invalid Secure Key")) {
                                        showErrorDialog(result + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        dismissProgress();
                                        return;
                                    } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        // Passes true so getNodeAPIAuth calls this method again,
                                        // not proceed.
                                        getNodeAPIAuth(true);
                                        return;
                                    }
                                    // dismissNewProgress also closes the transparent progress
                                    // dialog that this request opened.
                                    dismissNewProgress();
                                    appAlertDialog.show(result);
                                    return;
                                }
                            }
                        }
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closes the spinner even when parsing the reply fails, so the screen does
                        // not stay blocked.
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // The user sees the generic error before the body is parsed, and the parse
                        // only logs it.
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("service eror " + jsonObject.toString());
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
     * Shows the server's success text in a one-button dialog, and both of its callbacks finish the
     * activity.
     */
    private void showOtpSuccessDialog(String txyMsg) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.confirmation), txyMsg,
                    null, null, null, Util.getStringResourceByName(mContext, R.string.ok)
                    , false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {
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
     * Any earlier dialog of either progress type is closed first, because dismissNewProgress also
     * calls dismissProgress.
     */
    private void showNewProgress(String msg) {
        try {
            dismissNewProgress();
            kycProgressDialog = new KYCProgressDialog(mContext, msg);
            kycProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both progress dialogs, the transparent one and the KYC one, and nulls both fields, so
     * it is safe to call when neither is showing.
     */
    private void dismissNewProgress() {
        try {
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
     * Fixed at 6. It sets the size of the dot indicator, the keypad input cap and the completion
     * check in onRippleAnimationEnd.
     */
    public int getPinLength() {
        return 6;
    }
}
