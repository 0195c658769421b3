/*
 * Collects a six-digit transaction PIN and a two-factor code, then submits a withdrawal of the
 * amount, address and currency passed in the starting Intent. onCreate reads the extras and stored
 * preferences, and init shows the two-factor entry layout. Tapping OK runs sendTokensReq, which
 * checks balance, fee and blocked tokens itself for the "evr" currency and hands any other
 * currency to sendCryptoReq. Both post a mobileWithdrawRequest and read the JSON answer: success
 * opens TransactionSuccessActivity, and known error texts show a dialog, wipe the stored PIN and
 * key, offer a fresh login, or refresh the node API auth through getNodeAPIAuth and resend. The
 * isSent and reqSent flags, the attempt counter and the dialog fields are shared across these
 * callbacks, and a separate path requests a 2FA reset with the account password.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.KYCProgressDialog;
import com.mellevik.org.dialog.Reset2FaDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardButtonView;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Screen that listens both to its own PIN keyboard and to ordinary view clicks. Each network
 * answer arrives in an anonymous callback that reads and writes the fields below, so those fields
 * carry the state of one send attempt from the moment it starts until the screen is finished.
 */
public class PaySixdigitActivity extends AppCompatActivity implements KeyboardButtonClickedListener,ExtrasKey, View.OnClickListener {
    /**
     * Digits typed so far on the PIN keyboard, at most getPinLength() characters long. setPinCode
     * is the only shown writer, so the round indicator always mirrors this value's length.
     */
    protected String mPinCode = "";
    /**
     * Selects the branch in onPinCodeInputed. The shown code only ever assigns 0, which is the
     * branch that verifies the PIN.
     */
    protected int mType = 0;
    private Typeface msemibold, mRegular, mmedium;
    private KeyboardView mKeyboardView;
    private TextView mStepTextView;
    private PinCodeRoundView mPinCodeRoundView;
    private Context mContext;
    private TransparentProgressDialog dialog;
    private AlertDialogCallback alertDialogCallback;
    private MellevikDbHelper dbHelper;
    private Profile profile;
    private Transaction sendAddress;
    private CurrencyType currencyType;
    /**
     * Fee as a percentage of the debit amount, used only on the "evr" path: debit 200 with
     * transFee 1.5 gives a required total of 200 + 3 = 203.
     */
    private double transFee;
    /**
     * isSent is set once a withdrawal gets a parsed answer and blocks every later send from this
     * instance; reqSent stops a second PIN check from starting while one is already under way;
     * isFromAddress is only passed on to the success screen.
     */
    private boolean isSent, reqSent, isFromAddress;
    private VersionUpgradeDialog versionDialogCallback;
    private LinearLayout ll_main,ll_gmain;
    private AppAlertDialog appAlertDialog;
    /**
     * Decides whether the two-factor code from ed_pin is added as "two_fa" and whether a correct
     * PIN shows the two-factor layout. init sets it to true.
     */
    private boolean isGoogle;
    private KYCProgressDialog kycProgressDialog;
    /**
     * sixPin holds the decrypted stored PIN that typed digits are compared against; type is the
     * currency symbol from the "cType" extra and stays null without it; destinationTag is sent
     * unchanged in both withdrawal requests.
     */
    protected String usdvalue, tEVR, tUSD, mTransFee, type,sixPin,destinationTag;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Wrong PIN entries still allowed. verifyPIN lowers it on each mismatch and wipes the stored
     * credentials when a mismatch arrives while it is 1.
     */
    private int attemptsLeft=6;
    Reset2FaDialog resetDialogCallback;
    /**
     * Two-factor code field. Its trimmed text is read when a request is built, and becomes the
     * "two_fa" parameter when it is not empty.
     */
    private EditText ed_pin;

    /**
     * Blocks screenshots before inflating the layout, then loads fonts, extras and views. Any
     * exception during setup is only printed, so the screen can still open with some fields left
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_sixdigitpin);

        try {
            mContext = PaySixdigitActivity.this;
            // The fonts must be loaded before init runs, because init applies mRegular to the text
            // views it looks up.
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            // getExtras runs before init so the database helper, profile and send data are already
            // in place when the views and their click handlers are set up.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getting extras
     */
    private void getExtras() {
        try {
            // The master profile read here can be null. sendTokensReq reads it again just before
            // it needs the rate and blocked token figures.
            dbHelper = MellevikApplication.getDBInstance();
            profile = dbHelper.getMasterProfile();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                sendAddress = extras.getParcelable("sendAddress");
                usdvalue = extras.getString("usdvalue");
                mTransFee = extras.getString("mtransFee");
                tEVR = extras.getString("tEVR");
                tUSD = extras.getString("tUSD");
                // Bundle.getDouble returns 0.0 when the key is missing, so without "transFee" the
                // evr fee check needs exactly the debit amount.
                transFee = extras.getDouble("transFee");
                // The currency extra is optional. Without it, currencyType and type stay null,
                // sendTokensReq hands the send to sendCryptoReq, and sendCryptoReq then refuses it
                // with the generic transfer error.
                if(extras.containsKey("cType")) {
                    currencyType = extras.getParcelable("cType");
                    type = currencyType.getType();
                }
                if(extras.containsKey("isFromAddress")){
                    isFromAddress = extras.getBoolean("isFromAddress");
                }
                if(extras.containsKey("destinationTag")){
                    destinationTag = extras.getString("destinationTag");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initialize views
     */
    private void init() {
        // Prepares the screen for the two-factor flow: reads the stored PIN, sets the PIN
        // indicator length, connects the keyboard and the OK, cancel and help texts to this class,
        // and swaps which of the two layouts is visible.
        try {
            // The stored PIN is read in decrypted form, once per screen. verifyPIN refuses a null
            // or empty value, so with no stored PIN every entry counts as a wrong attempt.
            sixPin =  Util.getDecryptValuePreferences(this, "sixPin");
            isGoogle = true;
            appAlertDialog = new AppAlertDialog(mContext);
            ((KeyboardButtonView) findViewById(R.id.pin_code_button_10)).setVisibility(View.GONE);
            mPinCodeRoundView = ((PinCodeRoundView) findViewById(R.id.pin_code_round_view));
            // The indicator is sized from getPinLength, the same limit that onKeyboardClick and
            // onRippleAnimationEnd use, so the dots and the digit limit always match.
            mPinCodeRoundView.setPinLength(getPinLength());
            mStepTextView = ((TextView) findViewById(R.id.pin_code_step_textview));
            mStepTextView.setTypeface(mRegular);
            // The step text is an HTML-formatted resource, so Html.fromHtml renders its markup
            // rather than showing tags. verifyPIN later replaces it with plain attempt messages.
            mStepTextView.setText(Html.fromHtml(getString(R.string.six_digit_unlock)));
            mKeyboardView = ((KeyboardView) findViewById(R.id.pin_code_keyboard_view));
            mKeyboardView.setKeyboardButtonClickedListener(this);
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            // ll_main is hidden and ll_gmain shown at once, so the screen opens on the two-factor
            // code entry. The send requests make ll_main INVISIBLE again while they run.
            ll_main.setVisibility(View.GONE);
            ll_gmain = (LinearLayout) findViewById(R.id.ll_gmain);
            ll_gmain.setVisibility(View.VISIBLE);

            ed_pin = (EditText) findViewById(R.id.ed_pin);
            ed_pin.setTypeface(mRegular);
            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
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
     * Single source of the PIN length, 6, used by the round indicator, the keyboard digit limit
     * and the completion check.
     */
    public int getPinLength() {
        return 6;
    }

    /**
     * Adds or removes one digit, but only while fewer than six digits are held. Once six are
     * entered every key press, clear included, is ignored until verifyPIN resets the code after a
     * mismatch.
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum index) {
        if (mPinCode.length() < getPinLength()) {
            int changeValue = index.getButtonValue();
            // Clear removes the last digit, so "123" becomes "12"; pressing clear on an empty code
            // leaves it empty instead of failing on substring.
            if (changeValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (!mPinCode.isEmpty()) {
                    setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
                } else {
                    setPinCode("");
                }
            } else {
                // Digit keys append their numeric value as text, so "12" plus the key for 3 gives
                // "123".
                setPinCode(mPinCode + changeValue);
            }
        }
    }

    /**
     * The PIN is checked only after a key's ripple animation ends, not on the press itself, so the
     * sixth dot is drawn before verification starts.
     */
    @Override
    public void onRippleAnimationEnd() {
        if (mPinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    /**
     * Every change of the typed code goes through here, keeping the indicator's filled count equal
     * to the code length.
     */
    public void setPinCode(String pinCode) {
        this.mPinCode = pinCode;
        mPinCodeRoundView.refresh(mPinCode.length());
    }

    /**
     * Runs once six digits are in. Only type 0 starts a check; the other branches only log.
     */
    protected void onPinCodeInputed() {
        switch (mType) {
            case 0:
                Util.showLog("ENABLE_PINLOCK");
                // reqSent blocks a second verifyPIN if another ripple ends before the first check
                // resets. A correct PIN leaves it true, and only a mismatch or an empty code
                // clears it.
                if(!reqSent)
                {
                   reqSent =true;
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
     * Compares the typed code with the stored PIN. A match is handled by the isGoogle branch; a
     * mismatch uses up an attempt or, on the last one, wipes the stored credentials. Each
     * non-matching outcome clears the typed code and the reqSent and mType state so the keyboard
     * accepts a new entry.
     */
    private void verifyPIN() {
        try {
            if(mPinCode != null && !TextUtils.isEmpty(mPinCode)) {
                // The comparison is an exact string match of the six digits. A null or empty
                // stored PIN never matches, so the else branch handles that case too.
                if(sixPin != null && !TextUtils.isEmpty(sixPin) && sixPin.equals(mPinCode)){
                    // With isGoogle true, a match only makes sure the two-factor layout is
                    // showing. The withdrawal itself is sent later from the OK text in onClick.
                    if(isGoogle){
                        ll_main.setVisibility(View.GONE);
                        ll_gmain.setVisibility(View.VISIBLE);
                    } else {
                        sendTokensReq();
                    }
                } else {
                    // Starting from 6, wrong entries one to five lower the counter to 5, 4, 3, 2
                    // and 1 and show that number in the message. The sixth wrong entry finds the
                    // counter at 1 and takes the else branch.
                    if( attemptsLeft > 1 ) {
                        attemptsLeft--;
                        String mtext = Util.getStringResourceByName(mContext,R.string.invalid_trans_pin) +
                                attemptsLeft +" "+ Util.getStringResourceByName(mContext,R.string.more_attempts);
                        mStepTextView.setText(mtext);
                    } else {
                        // Clears the stored secret key and PIN, then opens
                        // TransactionSetupActivity in settings mode and closes this screen, so the
                        // user has to set a new transaction PIN.
                        Util.saveEncryptValueInPrefrences(mContext,"secretKey","");
                        Util.saveEncryptValueInPrefrences(mContext,"sixPin","");
                        Intent newScr = new Intent(mContext, TransactionSetupActivity.class);
                        newScr.putExtra("isSettings", true);
                        startActivity(newScr);
                        finish();
                    }
                    // Resetting the code lets onKeyboardClick accept digits again, and clearing
                    // reqSent lets the next six-digit entry be checked.
                    setPinCode("");
                    reqSent = false;
                    mType = 0;
                }
            } else {
                // An empty typed code restores the original prompt and resets the same state as a
                // wrong PIN, but uses no attempt.
                mStepTextView.setText(getString(R.string.six_digit_unlock));
                setPinCode("");
                reqSent = false;
                mType = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given dialog only when it is showing. Unlike the other dismiss helpers it leaves
     * the field pointing at the old dialog, which is replaced on the next show.
     */
    private void dismissAlertDialog(AlertDialogCallback dial) {
        if (dial != null) {
            if (dial.isShowing()) {
                dial.dismiss();
            }
        }
    }

    /**
     * Shows one alert at a time with a single OK action. Closing it by either route sets the
     * result and finishes this screen through replaceScreen; when invalidTrans is true, the OK
     * route also wipes the stored PIN, key and fingerprint setting and opens PIN setup.
     */
    private void showErrorDialog(final String message, final boolean invalidTrans) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, "", message, null, null,
                    getString(R.string.ok), true, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    replaceScreen(false, message);
                }

                @Override
                public void onSuccess(String value) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                        replaceScreen(false, message);
                        // finish() in replaceScreen only schedules the close, so the code after it
                        // still runs and the PIN setup screen is started on top of the closing
                        // one.
                        if (invalidTrans) {
                            // The same wipe as the last failed PIN attempt, plus turning off the
                            // fingerprint transaction setting, so the setup screen starts from a
                            // blank state.
                            Util.saveEncryptValueInPrefrences(mContext,"secretKey","");
                            Util.saveEncryptValueInPrefrences(mContext,"sixPin","");
                            Util.saveBooleanValueInPrefrences(mContext,"fingerTransSetting", false);
                            Intent newScr = new Intent(mContext, TransactionSetupActivity.class);
                            newScr.putExtra("isSettings", true);
                            startActivity(newScr);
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
     * Returns RESULT_OK to the caller and closes this screen. The status argument does not change
     * what happens; only the message does.
     */
    private void replaceScreen(boolean status, String msg) {
        try {

            // Only the server text "Invalid Receiver Address", compared without case, adds the
            // "invalid" extra to the result, so the calling screen can tell a bad address apart
            // from other failures.
            if(msg != null && msg.equalsIgnoreCase("Invalid Receiver Address")) {
                Intent intent1 = new Intent();
                intent1.putExtra("invalid", true);
                setResult(Activity.RESULT_OK, intent1);
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps at most one TransparentProgressDialog: any earlier one is dismissed and dropped before
     * the new, non-cancelable one is shown.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message,false);
        dialog.show();
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing and the next showProgress
     * starts clean.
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
     * Closes every dialog this screen may still hold, so none outlives the activity.
     * dismissNewProgress covers both kinds of progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissNewProgress();
            dismissversionDialog(versionDialogCallback);
            dismissAlertDialog(alertDialogCallback);
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to get nodeapi auth
     *
     * @param isEmail
     */
    private void getNodeAPIAuth(final boolean isEmail,final boolean isCrypto) {
        // Fetches a fresh nodeApiAuth value and stores it in preferences. With isEmail false it
        // then resends the withdrawal, choosing sendCryptoReq when isCrypto is true and
        // sendTokensReq otherwise. The send methods call it with isEmail false after session or
        // token errors.
        try {
            // The email case uses the transparent progress dialog and the resend case uses the KYC
            // one; dismissNewProgress later closes either.
            if (isEmail) {
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            } else {
                showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            }

            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> postParams = new HashMap<>();
            postParams.put("user_id", userId);
            postParams.put("app_name", "MELLEVIK");

            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("Accept", "application/json");
            headParams.put("Authorization", tokenType + " " + token);

            Util.showLog("rNodeApi req " + postParams.toString());

            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headParams, postParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jObj) {
                    try {
                        Util.showLog("rNodeApi suce " + jObj.toString());
                        String msg = "";
                        if (jObj != null && jObj.length() > 0) {
                            String status = jObj.getString("status");
                            // On "Success" the method returns early without dismissing the
                            // progress dialog; the resent request's own showNewProgress replaces
                            // it.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jObj.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);


                                // Resending through sendTokensReq with isCrypto false still
                                // reaches sendCryptoReq for any currency other than "evr", because
                                // sendTokensReq routes by type first.
                                if(!isEmail) {
                                    if(isCrypto) {
                                        sendCryptoReq();
                                    } else {
                                        sendTokensReq();
                                    }
                                }
                                return;
                            } else {
                                // A non-success status is reported with the generic transfer
                                // message. Because showErrorDialog finishes the screen when
                                // closed, no automatic retry follows.
                                msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                                showErrorDialog(msg, false);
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
                        dismissNewProgress();
                        Util.showLog("rNodeApi eror " + error.toString());
                        String msg = "";
                        // Only a failure that carries a response body is examined. Without one,
                        // the progress is dismissed and no dialog is shown.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                // The body must be JSON. "error" is checked before "message", and
                                // "Unauthenticated." in either leads to the login dialog; any
                                // other body gives the generic transfer error.
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errMsg = jsonObject.getString("error");
                                        if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                            if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errMsg = jsonObject.getString("message");
                                        if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                            if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                            showErrorDialog(msg, false);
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
     * send tokens
     */
    private void sendTokensReq() {
        // Validates and submits a withdrawal for the "evr" currency and routes every other
        // currency to sendCryptoReq. For evr it refuses a repeat after isSent, no network, sending
        // to its own wallet address, a non-positive amount, too little balance for amount plus
        // fee, and an amount above the unblocked balance, each with its own message.
        try {
            String debitAmount = null;
            String evrAddress = null;
            String faitCurrencyAmount = null;
            String currentCurrencyValue = null;
            String userId = null, token = null, tokenType = null, nodeApiAuth = null,
                    tokenRate = null, usdTokenRate = null, transactionNote = null, receiverAddress = null;
            String walletAddress = "";

            // The two-factor code is read before the currency check, so both paths work with the
            // same trimmed text that onClick has already found non-empty.
            String pin = ed_pin.getText().toString().trim();
            // A null type (no "cType" extra) or any symbol other than "evr" is handed to
            // sendCryptoReq.
            if(type == null || !type.equalsIgnoreCase("evr")){
                sendCryptoReq();
            } else{

                // A send that has already received a parsed answer is not repeated from this
                // screen; the user only sees the generic error.
                if (isSent) {
                    String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                    showErrorDialog(msg, false);
                    return;
                }
                if (!Util.isNetworkAvailable(mContext)) {
                    String msg = Util.getStringResourceByName(mContext, R.string.nointernet);
                    showErrorDialog(msg, false);
                } else {

                    if (profile == null) {
                        profile = dbHelper.getMasterProfile();
                    }

                    // currencyType is used without a null check here because this branch is
                    // reached only when type, which comes from currencyType, equals "evr".
                    walletAddress = currencyType.getWalletAddress();
                    evrAddress = sendAddress.getEvrAddress();
                    debitAmount = sendAddress.getDebitAmount();
                    // Thousands separators are stripped before parsing, so "1,250.75" becomes
                    // "1250.75". The cleaned text is also the amount that is posted.
                    if (debitAmount != null && debitAmount.contains(",")) {
                        debitAmount = debitAmount.replaceAll(",", "");
                    }
                    if (!type.equalsIgnoreCase("XRP") && walletAddress != null && !TextUtils.isEmpty(walletAddress)) {
                        // A send is refused when the destination address equals the wallet's own
                        // address, compared exactly.
                        if (walletAddress.equals(evrAddress)) {
                            String msg = Util.getStringResourceByName(mContext, R.string.unable_to_send);
                            showErrorDialog(msg, false);
                            return;
                        }
                    }

                    try {
                        double debitVal = Double.parseDouble(debitAmount);
                        if (debitVal <= 0) {
                            String msg = Util.getStringResourceByName(mContext, R.string.plz_send_tokens);
                            showErrorDialog(msg, false);
                            return;
                        }
                        String balance = currencyType.getBalance();
                        if (balance != null && balance.contains(",")) {
                            balance = balance.replaceAll(",", "");
                        }
                        double evrtokens = Double.parseDouble(balance);
                        // The fee is a percentage of the debit: debit 100 with transFee 0.5 gives
                        // 100 + 0.5 = 100.5, which a balance of 100.4 fails and one of 100.5
                        // passes.
                        double totalAmount = (debitVal + ((transFee * debitVal) / 100));
                        if (evrtokens <= 0 || evrtokens < totalAmount) {
                            String msg = Util.getStringResourceByName(mContext, R.string.insufficient_funds);
                            showErrorDialog(msg, false);
                            return;
                        }
                        // Blocked tokens come from the master profile. When the value is empty or
                        // 0, the whole balance counts as spendable.
                        String blockedToke = profile.getTotalBlockedTokens();
                        if (blockedToke != null && !TextUtils.isEmpty(blockedToke)) {
                            if (blockedToke.contains(",")) {
                                blockedToke = blockedToke.replaceAll(",", "");
                            }
                            double blockedTokes = Double.parseDouble(blockedToke);
                            if (blockedTokes > 0) {
                                // The spendable part is the balance minus the blocked amount, and
                                // never below 0. For balance 150 and 40 blocked, unBlockTokens is
                                // 110, so a total of 100.5 passes and 120 does not.
                                double unBlockTokens = 0;
                                if (evrtokens > blockedTokes) {
                                    unBlockTokens = evrtokens - blockedTokes;
                                } else {
                                    unBlockTokens = 0;
                                }

                                if (totalAmount > unBlockTokens) {
                                    // The message shows the blocked amount as the profile stored
                                    // it, commas included, not the parsed number.
                                    String msg = Util.getStringResourceByName(mContext, R.string.sorry_unable_make) + profile.getTotalBlockedTokens()
                                            + Util.getStringResourceByName(mContext, R.string.blocked_tokens);
                                    showErrorDialog(msg, false);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentCurrencyValue = sendAddress.getCurrentCurrencyValue();
                    faitCurrencyAmount = sendAddress.getFaitCurrencyAmount();
                    if (currentCurrencyValue != null && currentCurrencyValue.contains(",")) {
                        currentCurrencyValue = currentCurrencyValue.replaceAll(",", "");
                    }
                    if (faitCurrencyAmount != null && faitCurrencyAmount.contains(",")) {
                        faitCurrencyAmount = faitCurrencyAmount.replaceAll(",", "");
                    }

                    userId = Util.getValuePreferences(mContext, "userId");
                    token = Util.getValuePreferences(mContext, "token");
                    tokenType = Util.getValuePreferences(mContext, "tokenType");

                    tokenRate = profile.getTokenRate();
                    usdTokenRate = "0";
                    if (currencyType != null) {
                        usdTokenRate = currencyType.getUsdTokenRate();
                    }

                    nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
                    transactionNote = sendAddress.getTransactionNote();
                    if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                        // escapeJava backslash-escapes quotes, backslashes and control characters
                        // and writes non-ASCII characters as unicode escapes, so a note such as
                        // say "hi" is sent as say \"hi\".
                        transactionNote = StringEscapeUtils.escapeJava(transactionNote);
                    }
                    receiverAddress = sendAddress.getRecipientAddress();
                    if (receiverAddress != null && !TextUtils.isEmpty(receiverAddress)) {
                        receiverAddress = StringEscapeUtils.escapeJava(receiverAddress);
                    }


                    // Every field sent to the withdrawal endpoint is built here. Recipient name
                    // and invoice go as read, while note and recipient address go in escaped form;
                    // the fee and coin price come from currencyType rather than from the extras.
                    Map<String, String> postParams = new HashMap<>();
                    postParams.put("wallet_symbol", currencyType.getType());
                    postParams.put("amount", debitAmount);
                    postParams.put("wallet_address", sendAddress.getEvrAddress());
                    postParams.put("description", transactionNote);
                    postParams.put("label", "");
                    postParams.put("usd_amount", faitCurrencyAmount);
                    postParams.put("fees", currencyType.getTransFee());
                    postParams.put("coin_price", currencyType.getUsdTokenRate());
                    postParams.put("destinationTag",destinationTag);
                    postParams.put("recipientName", sendAddress.getRecipientName());
                    postParams.put("recipientAddress", receiverAddress);
                    postParams.put("recipientInvoice", sendAddress.getRecipientInvoice());
                    if(isGoogle){
                        if(TextUtils.isEmpty(pin)){
                            dismissProgress();
                            appAlertDialog.show( Util
                                    .getStringResourceByName(mContext, R.string.enter_otp));
                        } else {
                            // The two-factor code travels in the body as "two_fa", beside the
                            // bearer-style Authorization header built from the stored token type
                            // and token.
                            postParams.put("two_fa", pin);
                        }
                    }
                    // The layouts and keyboard are hidden and the progress dialog shown before the
                    // call goes out, so no further input reaches this screen while it is pending.
                    ll_main.setVisibility(View.INVISIBLE);
                    showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
                    Util.showLog("transactionExec " + postParams.toString());

                    try {
                        if (mKeyboardView != null) {
                            mKeyboardView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> headParams = new HashMap<String, String>();
                    headParams.put("Accept", "application/json");
                    headParams.put("Authorization", tokenType + " " + token);

                    String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                    final String finalMsg = msg;
                    MellevikApplication.getInstance().cancelPendingRequests("trans");
                    final String finalDebitAmount2 = debitAmount;
                    new BrexilyCallRequest(mContext, "mobileWithdrawRequest", headParams, postParams, null, new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject jObj) {
                            try {
                                // isSent is set before the response is checked, so a withdrawal
                                // that returns any answer at all, success or failure, locks this
                                // screen unless a session refresh resends it. Every other later
                                // sendTokensReq or sendCryptoReq then stops at the isSent guard
                                // with the generic error.
                                isSent = true;
                                dismissNewProgress();
                                Util.showLog("transactionExec suce " + jObj.toString());
                                String msg = "";
                                if (jObj != null && jObj.length() > 0) {
                                    // A success is recognised only when "Success" is true and
                                    // "Result" is non-empty. "main_balance" is read without being
                                    // used, so if it is missing the JSON exception stops the
                                    // handler before it navigates.
                                    boolean success = jObj.getBoolean("Success");
                                    if (success) {
                                        String tranferAmt = jObj.getString("Result");
                                        if (tranferAmt != null && !TextUtils.isEmpty(tranferAmt)) {
                                            jObj.getString("main_balance");
                                            // The success screen gets the cleaned debit amount,
                                            // the address details and this screen's currency, and
                                            // this screen closes so Back does not return to the
                                            // PIN entry.
                                            Intent nextScrn = new Intent(mContext, TransactionSuccessActivity.class);
                                            nextScrn.putExtra("isSuccess", true);
                                            nextScrn.putExtra("debit", finalDebitAmount2);
                                            nextScrn.putExtra("evrAddress", sendAddress.getEvrAddress());
                                            nextScrn.putExtra("isSaved", sendAddress.getIsSaved());
                                            nextScrn.putExtra("savedName", sendAddress.getName());
                                            nextScrn.putExtra("isFromAddress", isFromAddress);
                                            nextScrn.putExtra("webId", sendAddress.getWebId());
                                            nextScrn.putExtra("type", sendAddress.getCurrencyType());
                                            if(currencyType != null) {
                                                nextScrn.putExtra("cType", currencyType);
                                            }
                                            startActivity(nextScrn);
                                            finish();
                                        }
                                        return;
                                    } else {
                                        // Only the first of "Result", "Message", "message" and
                                        // "error" found in the answer is used. A wrong transaction
                                        // password or secure key adds the PIN hint and triggers
                                        // the credential wipe; "Unauthenticated." opens the login
                                        // dialog; any other text is shown as it is.
                                        if (jObj.has("Result")) {
                                            String errMsgs = jObj.getString("Result");
                                            if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                                if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                }  else if (errMsgs.equalsIgnoreCase("Session Expired")) {
                                                    // Only "Session Expired" under "Result" or "Message"
                                                    // clears isSent, which lets getNodeAPIAuth resend
                                                    // the same withdrawal once the new auth value is
                                                    // stored.
                                                    isSent = false;
                                                    getNodeAPIAuth(false,false);
                                                    return;
                                                } else {
                                                    msg = errMsgs;
                                                }
                                            } else {
                                                msg = finalMsg;
                                            }
                                        } else if (jObj.has("Message")) {
                                            String errMsgs = jObj.getString("Message");
                                            if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                                if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                }else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Session Expired")) {
                                                    isSent = false;
                                                    getNodeAPIAuth(false,false);
                                                    return;
                                                } else {
                                                    msg = errMsgs;
                                                }
                                            } else {
                                                msg = finalMsg;
                                            }
                                        } else if (jObj.has("message")) {
                                            String errMsgs = jObj.getString("message");
                                            if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                                if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                }else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                } else {
                                                    msg = errMsgs;
                                                }
                                            } else {
                                                msg = finalMsg;
                                            }
                                        } else if (jObj.has("error")) {
                                            String errMsgs = jObj.getString("error");
                                            if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                                if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                                    errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsgs, true);
                                                    return;
                                                } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                } else {
                                                    msg = errMsgs;
                                                }
                                            } else {
                                                msg = finalMsg;
                                            }
                                        } else {
                                            msg = finalMsg;
                                        }
                                        showErrorDialog(msg, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                String msg = finalMsg;
                                Util.showLog("eror " + error.toString());
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                    if (volleyError.getMessage() != null) {
                                        JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                        Util.showLog("eror " + jsonObject.toString());
                                        if (jsonObject.has("Result")) {
                                            String errMsg = jsonObject.getString("Result");
                                            if (errMsg != null && errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (errMsg != null && errMsg.equalsIgnoreCase("Token Expired")) {
                                                getNodeAPIAuth(false,false);
                                            } else if (errMsg != null && errMsg.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false,false);
                                            } else if (errMsg != null && errMsg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(false,false);
                                            } else if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                                if (errMsg.equalsIgnoreCase("Invalid Transaction Password")) {
                                                    errMsg = errMsg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsg, true);
                                                } else if (errMsg.equalsIgnoreCase("Invalid Secure Key")) {
                                                    errMsg = errMsg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                                    showErrorDialog(errMsg, true);
                                                }else {
                                                    showErrorDialog(errMsg, false);
                                                }
                                            } else {
                                                showErrorDialog(msg, false);
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String errMsg = jsonObject.getString("message");
                                            if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                                if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else {
                                                    showErrorDialog(errMsg, false);
                                                }
                                            } else {
                                                showErrorDialog(msg, false);
                                            }
                                        } else if (jsonObject.has("error")) {
                                            String errMsg = jsonObject.getString("error");
                                            if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                                if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else {
                                                    showErrorDialog(errMsg, false);
                                                }
                                            } else {
                                                showErrorDialog(msg, false);
                                            }
                                        } else {
                                            showErrorDialog(msg, false);
                                        }
                                    } else {
                                        showErrorDialog(msg, false);
                                    }
                                } else {
                                    showErrorDialog(msg, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every branch, including the ones that just started a
                            // refresh through getNodeAPIAuth.
                            dismissNewProgress();
                        }

                        @Override
                        public void showProgress() {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissNewProgress();
        }
    }

    /**
     * showing token expired dialog
     */
    private void showTokenExpireDialog() {

        // Replaces any earlier token-expired dialog. Confirming it clears the stored profile flag,
        // marks the next verification as "twofa", reapplies the saved language and starts
        // LoginActivity in a cleared task, so no earlier screen stays on the back stack.
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "",new DialogCallback() {
            @Override
            public void onSuccess(String s) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent i = new Intent(mContext, LoginActivity.class);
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
     * dismissing token expired dialog
     */
    private void dismissTokenExpireDialog() {
        // Dismisses and drops the reference, so onDestroy and showTokenExpireDialog can both call
        // it without checking first.
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }


    /**
     * sending crypto requests
     */
    private void sendCryptoReq() {
        // Submits a withdrawal for any currency other than "evr" after a shorter set of checks: no
        // repeat after isSent, a currency with a non-empty symbol, network available, a positive
        // amount and a balance that covers the amount. No fee or blocked-token check is made here.
        try {

            String debitAmount = null,  evrAddress = null,  faitCurrencyAmount = null,
                    currentCurrencyValue = null, nodeApiAuth = null, transactionNote = null,
                    receiverAddress = null, walletAddress = null, userId = null, token = null, tokenType = null;
            String pin = ed_pin.getText().toString().trim();
            if (isSent) {
                String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                showErrorDialog(msg, false);
                return;
            }
            // A missing currency extra ends here with the generic transfer error; this is where
            // sendTokensReq leads when the screen started without "cType".
            if (currencyType == null) {
                String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                showErrorDialog(msg, false);
                return;
            }

            String cType = currencyType.getType();
            if( cType == null || TextUtils.isEmpty(cType)) {
                String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
                showErrorDialog(msg, false);
                return;
            }

            if (!Util.isNetworkAvailable(mContext)) {
                String msg = Util.getStringResourceByName(mContext, R.string.nointernet);
                showErrorDialog(msg, false);
                return;
            }
            walletAddress = currencyType.getWalletAddress();
            evrAddress = sendAddress.getEvrAddress();
            debitAmount = sendAddress.getDebitAmount();
            if (debitAmount != null && debitAmount.contains(",")) {
                debitAmount = debitAmount.replaceAll(",", "");
            }

            try {
                double debitVal = Double.parseDouble(debitAmount);
                if (debitVal <= 0) {
                    String msg = Util.getStringResourceByName(mContext, R.string.plz_send_tokens);
                    showErrorDialog(msg, false);
                    return;
                }
                String balance = currencyType.getBalance();
                if (balance != null && balance.contains(",")) {
                    balance = balance.replaceAll(",", "");
                }
                double evrtokens = Double.parseDouble(balance);
                // Only the amount is compared with the balance: balance 50 allows a debit of 50
                // but not 50.01, whatever the currency's fee.
                if ((evrtokens <= 0) || (evrtokens < debitVal)) {
                    String msg = Util.getStringResourceByName(mContext, R.string.insufficient_funds);
                    showErrorDialog(msg, false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentCurrencyValue = sendAddress.getCurrentCurrencyValue();
            faitCurrencyAmount = sendAddress.getFaitCurrencyAmount();
            if (currentCurrencyValue != null && currentCurrencyValue.contains(",")) {
                currentCurrencyValue = currentCurrencyValue.replaceAll(",", "");
            }
            if (faitCurrencyAmount != null && faitCurrencyAmount.contains(",")) {
                faitCurrencyAmount = faitCurrencyAmount.replaceAll(",", "");
            }

            transactionNote = sendAddress.getTransactionNote();
            if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                transactionNote = StringEscapeUtils.escapeJava(transactionNote);
            }
            receiverAddress = sendAddress.getRecipientAddress();
            if (receiverAddress != null && !TextUtils.isEmpty(receiverAddress)) {
                receiverAddress = StringEscapeUtils.escapeJava(receiverAddress);
            }

            userId = Util.getValuePreferences(mContext, "userId");
            token = Util.getValuePreferences(mContext, "token");
            tokenType = Util.getValuePreferences(mContext, "tokenType");
            nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");


            Map<String, String> postParams = new HashMap<>();
            postParams.put("wallet_symbol", currencyType.getType());
            postParams.put("amount", debitAmount);
            postParams.put("wallet_address", sendAddress.getEvrAddress());
            postParams.put("description", transactionNote);
            postParams.put("label", "");
            postParams.put("usd_amount", faitCurrencyAmount);
            postParams.put("fees", currencyType.getTransFee());
            postParams.put("coin_price", currencyType.getUsdTokenRate());
            postParams.put("destinationTag",destinationTag);
            postParams.put("recipientName", sendAddress.getRecipientName());
            postParams.put("recipientAddress", receiverAddress);
            postParams.put("recipientInvoice", sendAddress.getRecipientInvoice());
            if(isGoogle){
                if(TextUtils.isEmpty(pin)){
                    dismissProgress();
                    appAlertDialog.show( Util
                            .getStringResourceByName(mContext, R.string.enter_otp));
                } else {
                    postParams.put("two_fa", pin);
                }
            }
            // The same-address refusal runs only after the request parameters are built, and XRP
            // is exempt from it, so an XRP withdrawal to the wallet's own address is still sent.
            if (!cType.equalsIgnoreCase("XRP")) {
                if (walletAddress != null && !TextUtils.isEmpty(walletAddress)) {
                    if (walletAddress.equals(evrAddress)) {
                        String msg = Util.getStringResourceByName(mContext, R.string.unable_to_send);
                        showErrorDialog(msg, false);
                        return;
                    }
                }
            }

            ll_main.setVisibility(View.INVISIBLE);
            showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            Util.showLog("transactionExec " + postParams.toString());

            try {
                if (mKeyboardView != null) {
                    mKeyboardView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> headParams = new HashMap<String, String>();
            headParams.put("Accept", "application/json");
            headParams.put("Authorization", tokenType + " " + token);

            String msg = Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds);
            final String finalMsg = msg;
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            final String finalDebitAmount3 = debitAmount;
            new BrexilyCallRequest(mContext, "mobileWithdrawRequest", headParams, postParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jObj) {
                    try {
                        // As in sendTokensReq, any parsed response sets isSent, and from then on
                        // later sends from this instance are refused unless a session refresh
                        // resends it. A network failure
                        // (onFailure) leaves isSent false, so the user can try again.
                        isSent = true;
                        dismissNewProgress();
                        Util.showLog("transactionExec suce " + jObj.toString());
                        String msg = "";
                        if (jObj != null && jObj.length() > 0) {

                            boolean success = jObj.getBoolean("Success");
                            if (success) {
                                String tranferAmt = jObj.getString("Result");
                                if (tranferAmt != null && !TextUtils.isEmpty(tranferAmt)) {
                                    jObj.getString("main_balance");
                                    // Unlike sendTokensReq, the success screen gets no "type"
                                    // extra from here; the currency still goes along as "cType".
                                    Intent nextScrn = new Intent(mContext, TransactionSuccessActivity.class);
                                    nextScrn.putExtra("isSuccess", true);
                                    nextScrn.putExtra("debit", finalDebitAmount3);
                                    nextScrn.putExtra("evrAddress", sendAddress.getEvrAddress());
                                    nextScrn.putExtra("isSaved", sendAddress.getIsSaved());
                                    nextScrn.putExtra("savedName", sendAddress.getName());
                                    nextScrn.putExtra("isFromAddress", isFromAddress);
                                    nextScrn.putExtra("webId", sendAddress.getWebId());
                                    if(currencyType != null) {
                                        nextScrn.putExtra("cType", currencyType);
                                    }
                                    startActivity(nextScrn);
                                    finish();
                                }
                            } else {
                                if (jObj.has("Result")) {
                                    String errMsgs = jObj.getString("Result");
                                    if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                        if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Session Expired")) {
                                            // After a session expiry the resend goes through
                                            // sendTokensReq, which hands any non-"evr" currency
                                            // straight back to this method.
                                            isSent = false;
                                            getNodeAPIAuth(false,false);
                                            return;
                                        } else {
                                            msg = errMsgs;
                                        }
                                    } else {
                                        msg = finalMsg;
                                    }
                                } else if (jObj.has("Message")) {
                                    String errMsgs = jObj.getString("Message");
                                    if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                        if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Session Expired")) {
                                            isSent = false;
                                            getNodeAPIAuth(false,false);
                                            return;
                                        } else {
                                            msg = errMsgs;
                                        }
                                    } else {
                                        msg = finalMsg;
                                    }
                                } else if (jObj.has("message")) {
                                    String errMsgs = jObj.getString("message");
                                    if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                        if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else {
                                            msg = errMsgs;
                                        }
                                    } else {
                                        msg = finalMsg;
                                    }
                                } else if (jObj.has("error")) {
                                    String errMsgs = jObj.getString("error");
                                    if (errMsgs != null && !TextUtils.isEmpty(errMsgs)) {
                                        if (errMsgs.equalsIgnoreCase("Invalid Transaction Password")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Invalid Secure Key")) {
                                            errMsgs = errMsgs + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsgs, true);
                                            return;
                                        } else if (errMsgs.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else {
                                            msg = errMsgs;
                                        }
                                    } else {
                                        msg = finalMsg;
                                    }
                                } else {
                                    msg = finalMsg;
                                }
                                showErrorDialog(msg, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        String msg = finalMsg;
                        Util.showLog("eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("eror " + jsonObject.toString());
                                if (jsonObject.has("Result")) {
                                    String errMsg = jsonObject.getString("Result");
                                    if (errMsg != null && errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (errMsg != null && errMsg.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(false, true);
                                    } else if (errMsg != null && errMsg.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, true);
                                    } else if (errMsg != null && errMsg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, true);
                                    } else if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                        if (errMsg.equalsIgnoreCase("Invalid Transaction Password")) {
                                            errMsg = errMsg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsg, true);
                                        } else if (errMsg.equalsIgnoreCase("Invalid Secure Key")) {
                                            errMsg = errMsg + Util.getStringResourceByName(mContext, R.string.validate_secure_pin);
                                            showErrorDialog(errMsg, true);
                                        } else {
                                            showErrorDialog(errMsg, false);
                                        }
                                    } else {
                                        showErrorDialog(msg, false);
                                    }
                                    return;
                                } else if (jsonObject.has("message")) {
                                    String errMsg = jsonObject.getString("message");
                                    if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                        if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                        showErrorDialog(errMsg, false);
                                        return;
                                    }
                                    showErrorDialog(msg, false);
                                } else if (jsonObject.has("error")) {
                                    String errMsg = jsonObject.getString("error");
                                    if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                        if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                        showErrorDialog(errMsg, false);
                                        return;
                                    }
                                    showErrorDialog(msg, false);
                                } else {
                                    showErrorDialog(msg, false);
                                }
                            } else {
                                showErrorDialog(msg, false);
                            }
                        } else {
                            showErrorDialog(msg, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissNewProgress();
                }

                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismissNewProgress();
        }
    }

    /**
     * OK requires a non-empty two-factor code before any request, cancel closes the screen with no
     * result set, and the help text opens the 2FA reset dialog with the stored email partly
     * masked.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_okk:
                    if (TextUtils.isEmpty(ed_pin.getText().toString().trim())) {
                        appAlertDialog.show( Util
                                .getStringResourceByName(mContext, R.string.enter_otp));
                    } else {
                        sendTokensReq();
                    }
                    break;
                case R.id.tv_cancel:
                    finish();
                    break;
               case R.id.tv_having_pblems:
                    String useremail = Util.getValuePreferences(mContext, "email");
                    useremail = useremail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                    String emailMsg = String.format(PaySixdigitActivity.this.getString(R.string.reset_fa));
                    showVerifyDialog(emailMsg,useremail);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showing progress dialog
     *
     * @param message
     */
    private void showNewProgress(String message) {
        // Any open progress dialog of either kind is closed first, so only one KYC progress dialog
        // is showing at a time.
        try {
            dismissNewProgress();
            kycProgressDialog = new KYCProgressDialog(mContext, message);
            kycProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss progress dialog
     */
    private void dismissNewProgress() {
        // Closes both the transparent and the KYC progress dialog, so callers need only this one
        // method whichever kind was shown.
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
     * showing google problems dialog
     *
     * @param message
     */
    private void showGoogleProblemDialog(final String message) {
        // Offers the alternative-factor route. Its action masks the stored email the same way
        // onClick does, formats it into the release text and opens the password dialog.
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.sign_in_using),
                    message, null, null, null,
                    Util.getStringResourceByName(mContext, R.string.alternative_factors),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String value) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        String useremail = Util.getValuePreferences(mContext, "email");
                        useremail = useremail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                        String emailMsg = String.format(PaySixdigitActivity.this.getString(R.string.release_text), useremail);
                        showVerifyDialog(emailMsg,useremail);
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
     * dismiss reset dialog
     *
     * @param dial
     */
    private void dismissResetDialog(Reset2FaDialog dial) {
        // Closes the reset dialog only when it is showing, and leaves the field pointing at it
        // until showVerifyDialog replaces it.
        if (dial != null) {
            if (dial.isShowing()) {
                dial.dismiss();
            }
        }
    }

    /**
     * Asks for the account password in a reset dialog that also shows the masked email. An empty
     * answer only brings up a prompt to enter the password; any other answer is sent to
     * setVerifyEmailApi.
     */
    private void showVerifyDialog(final String message, String userEmail) {
        try {
            dismissResetDialog(resetDialogCallback);
            resetDialogCallback = new Reset2FaDialog(mContext, getString(R.string.reset_2fa),
                    message, null, null, null,
                    Util.getStringResourceByName(mContext, R.string.verify),
                    false, R.drawable.icon_error,userEmail,
                    new DialogCallback() {
                        @Override
                        public void onFailure() {
                            try {
                                dismissResetDialog(resetDialogCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(String value) {
                            try {
                                dismissResetDialog(resetDialogCallback);
                                if(value != null && value.isEmpty()) {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.pleaseentrepswd));
                                } else {
                                    setVerifyEmailApi(value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            resetDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * dismiss version dialog
     *
     * @param dial
     */
    private void dismissversionDialog(VersionUpgradeDialog dial) {
        // Closes the shared VersionUpgradeDialog, which serves both the alternative-factor prompt
        // and the reset success message.
        if (dial != null) {
            if (dial.isShowing()) {
                dial.dismiss();
            }
        }
    }


    /**
     * requesting a 2FA reset with the account password
     *
     * @param pswd
     */
    private void setVerifyEmailApi(String pswd) {
        // Posts the stored email and the entered password to the resetTwofa endpoint. A successful
        // answer carries a JSON string in "Result" whose "msg" is shown and also stored as
        // "twofamsg".
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show( Util
                        .getStringResourceByName(mContext, R.string.nointernet));
            } else {
                showProgress(getString(R.string.pleasewait));
                String useremail = Util.getValuePreferences(mContext, "email");
                String userId = Util.getValuePreferences(mContext, "userId");

                String token = Util.getValuePreferences(mContext, "token");
                String nodeapi = Util.getValuePreferences(mContext, "nodeApiAuth");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> postParams = new HashMap<>();
                postParams.put("email", useremail);
                postParams.put("password", pswd);

                HashMap<String, String> headParams = new HashMap<>();
                headParams.put("Accept", "application/json");
                headParams.put("Authorization", tokenType+" "+token);

                Util.showLog("changeGoogleApiparams email " + useremail);
                new CallRequest(mContext, "resetTwofa", headParams, postParams, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jObj) {
                        try {
                            if (jObj != null && jObj.length() > 0) {
                                Util.showLog("changeGoogleApisuce " + jObj.toString());
                                boolean success = jObj.getBoolean("Success");
                                String isMsg = jObj.getString("Result");
                                // Twofa_status and is_reset_tfa are saved before Success is
                                // checked, so they are stored even when the reset is refused; if
                                // either key is missing the JSON exception skips the rest and only
                                // the progress is dismissed.
                                String twoFaStatus = jObj.getString("Twofa_status");
                                Util.saveValueInPrefrences(mContext, "Twofa_status", twoFaStatus);
                                int isResetTfa = jObj.getInt("is_reset_tfa");
                                Util.saveIntValueInPrefrences(mContext, "is_reset_twofa", isResetTfa);
                                if (success && isMsg != null && !TextUtils.isEmpty(isMsg)) {
                                    // "Result" is parsed as a second JSON document, and a missing
                                    // "msg" inside it goes to the catch block, which dismisses the
                                    // progress without any message.
                                    JSONObject jobj = new JSONObject(isMsg);
                                    String backupKey = jobj.getString("msg");


                                    dismissProgress();
                                    showOtpSuccessDialog(backupKey);
                                    Util.saveValueInPrefrences(mContext, "twofamsg", backupKey);
                                } else {
                                    dismissProgress();
                                    appAlertDialog.show( getString(R.string.sorry_unable_proceed));
                                }
                            } else {
                                dismissProgress();
                                appAlertDialog.show( getString(R.string.sorry_unable_proceed));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            dismissProgress();
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror jsonObject " + error.toString());
                                        // Only failure bodies that contain a "Failure" key are
                                        // read; inside, "error" is checked before "message", and
                                        // anything else is dropped without a message.
                                        if (jsonObject.has("Failure")) {
                                            if(jsonObject.has("error")) {
                                                String errMsg = jsonObject.getString("error");
                                                if(errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                                    if (errMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            } else if(jsonObject.has("message")) {
                                                String errMsg = jsonObject.getString("message");
                                                if(errMsg != null && !TextUtils.isEmpty(errMsg)) {
                                                        appAlertDialog.show( errMsg);
                                                }
                                            }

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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * showing otp success dialog
     *
     * @param isMsg
     */
    private void showOtpSuccessDialog(final String isMsg) {
        // Shows the reset result text; either button closes the dialog and finishes this screen.
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, "Reset 2FA", isMsg, null, null, null,
                    Util.getStringResourceByName(mContext, R.string.ok),
                    false, R.drawable.icon_error, new DialogCallback() {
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
                public void onSuccess(String value) {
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
     * showing address copy success dialog
     *
     * @param isMsg
     */
    private void showAddressDialog(final String isMsg) {
        // Sets RESULT_OK before anything else, so the caller gets that result whether the text is
        // empty, which closes the screen at once, or shown in a dialog first.
        try {
            setResult(RESULT_OK);
            if (isMsg == null || TextUtils.isEmpty(isMsg)) {
                finish();
                return;
            }
            // The dialog cannot be closed by tapping outside or pressing Back, so its confirm
            // button, which also finishes the screen, is the only way out.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.confirm_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            TextView appName = (TextView) dialog.findViewById(R.id.tv_appname);
            appName.setTypeface(msemibold);

            TextView infoText = (TextView) dialog.findViewById(R.id.tv_text);
            infoText.setTypeface(mRegular);
            // The text is rendered from HTML, and the copy and no buttons are hidden, leaving the
            // confirm button as the only control.
            infoText.setText(Html.fromHtml(isMsg));


            TextView yesButton = (TextView) dialog.findViewById(R.id.tv_yes);
            yesButton.setTypeface(msemibold);

            TextView copyButton = (TextView) dialog.findViewById(R.id.tv_copy);
            copyButton.setTypeface(mRegular);
            copyButton.setVisibility(View.GONE);

            TextView noButton = (TextView) dialog.findViewById(R.id.tv_no);
            noButton.setTypeface(msemibold);
            noButton.setVisibility(View.GONE);

            yesButton.setOnClickListener(view -> {
                dialog.dismiss();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





}
