/*
 * Takes payment for selected draw tickets in a chosen crypto currency after the user proves
 * identity, then reports the outcome to the calling screen through setResult and finish. onCreate
 * reads the item, currency and subscription details from the launching Intent, builds the views
 * and starts fingerprint authentication. A recognised finger either posts the purchase at once or,
 * when isGoogle is set, swaps to a panel where a six-digit code must be typed first. sendTokensReq
 * and sendCryptoReq build the same ticket and amount parameters and post them with the stored
 * token headers and the stored nodeApiAuth session. When the server reports an expired session,
 * getNodeAPIAuth fetches a new one and calls the chosen sender again. Dialogs are held in fields,
 * so each new one replaces the last and onDestroy can close them all.
 */
package com.mellevik.org.luxdraws;

import android.app.Activity;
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
import com.mellevik.org.activity.RemitSuccessActivity;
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
import org.json.JSONObject;

/**
 * Receives its own button clicks through View.OnClickListener and fingerprint outcomes through
 * FingerPrintAuthCallback. The helper created in onCreate calls back into onAuthSuccess,
 * onAuthFailed and the three unavailability methods.
 */
public class LuxDrawFingerPayActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {

    /**
     * Set to this in onCreate before any other member runs, and used wherever a Context is needed
     * for preferences, strings and dialogs.
     */
    private Context mContext;
    private Profile profile;
    /**
     * Stays null below API 23 because onCreate creates it only on Marshmallow and later, so every
     * use checks it for null first.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private ImageView iv_finger;
    private TextView tv_ok, tv_mesg, tv_fingerprintDesc, tv_fingerprint, tv_willdoLater, tv_enableFingerPrint;
    /**
     * Set by the three unavailability callbacks to the reason the fingerprint cannot be used; init
     * resets it to null.
     */
    private String fingerPrintErrorMesg;
    private Typeface mRegular, msemibold, mmedium;
    /**
     * Guard for onAuthSuccess: once set, later success callbacks do nothing, so one recognised
     * finger posts at most one purchase from that path.
     */
    private boolean isPay;
    /**
     * ll_main holds the fingerprint prompt and ll_gmain the six-digit code entry. onAuthSuccess
     * swaps them when isGoogle is set, and both senders hide them while a request runs.
     */
    private LinearLayout ll_main, ll_gmain;
    /**
     * Read and trimmed by onClick before sending; the two senders read it again themselves, and
     * only when isGoogle is set.
     */
    private EditText ed_pin;
    /**
     * transPw is decrypted from the secretKey preference in init and posted as transactionPassword
     * by both senders.
     */
    private String transPw,type;
    /**
     * Filled from the launching Intent by getExtras. subscribeType and email are posted by
     * sendTokensReq, and a missing extra leaves its field null.
     */
    String subscribeType,email,name;
    /**
     * The currency to pay with. Its rate converts the fiat total to the posted crypto amount, and
     * its type decides whether token_type is added.
     */
    CryptoCurrency selectedCurrency;
    /**
     * The draw product and chosen ticket numbers. Both senders read its id, prices, ticket count
     * and selected list, so it must be present before a purchase is posted.
     */
    LuxdrawItem selectedlxDrawItem;
    /**
     * True only when the twofaapp preference equals google, ignoring case; it makes a typed code
     * part of every purchase request.
     */
    private boolean isGoogle;
    private MellevikDbHelper dbHelper;
    /**
     * Supplies the amount and wallet id checked by sendCryptoReq, and is handed to
     * RemitSuccessActivity when that request succeeds.
     */
    private Remittance remittance;
    /**
     * Progress dialog opened by showNewProgress; dismissNewProgress closes it together with the
     * transparent one.
     */
    private KYCProgressDialog kycProgressDialog;
    /**
     * At most one error dialog is kept here; showErrorDialog closes the previous one before
     * replacing it.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * Transparent progress dialog managed by showProgress and dismissProgress. dismissProgress
     * also nulls the field, so a second dismiss does nothing.
     */
    private TransparentProgressDialog dialog;
    /**
     * Shared by the problem, verify and confirmation dialogs, so opening one of them first closes
     * whichever of them is showing.
     */
    private VersionUpgradeDialog versionDialogCallback;
    private AppAlertDialog appAlertDialog;
    /**
     * Replaced by showTokenExpireDialog and closed in onDestroy.
     */
    private TokenExpireDialog tokenExpireDialog;


    /**
     * Screenshot blocking runs before the layout is set and getExtras runs before init.
     * Fingerprint scanning starts only after the views exist, because the auth callbacks write to
     * iv_finger and tv_mesg.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.disableScreenshot(LuxDrawFingerPayActivity.this);
        setContentView(R.layout.activity_fingerprint);
        try {
            mContext = this;
            getExtras();
            // Called after getExtras and before init, which loads the screen's strings.
            Util.setLocale(mContext);
            init();
            // FingerprintManager exists from API 23, so older devices get no helper and no
            // scanning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
            }
            // The helper is only created on API 23 and above, so below that it is null and
            // scanning is skipped.
            if(mFingerPrintAuthHelper!=null) {
                mFingerPrintAuthHelper.startAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the database profile and the purchase extras. Each extra is read only if its key is
     * present, so a missing key leaves its field null instead of throwing.
     */
    private void getExtras() {
        try {
            // Kept in a field because sendCryptoReq later looks up the wallet address through it.
            dbHelper = MellevikApplication.getDBInstance();
            profile = dbHelper.getMasterProfile();
            Intent intent = getIntent();
            intent.getExtras();
            if(getIntent()!=null) {
                if (getIntent().hasExtra("luxdrawItem")) {
                    // The extras must have been put as Serializable objects of these types. A
                    // different type throws ClassCastException, which the catch below only prints,
                    // leaving the later fields unread.
                    selectedlxDrawItem = (LuxdrawItem) getIntent().getSerializableExtra("luxdrawItem");
                }
                if (getIntent().hasExtra("CryptoType")) {
                    selectedCurrency = (CryptoCurrency) getIntent().getSerializableExtra("CryptoType");
                }
                if (getIntent().hasExtra("subscribeType")) {
                    subscribeType = getIntent().getStringExtra("subscribeType");
                }
                if (getIntent().hasExtra("email")) {
                    email =getIntent().getStringExtra("email");
                }
                if (getIntent().hasExtra("name")) {
                    name = getIntent().getStringExtra("name");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads stored secrets and flags, then binds every view, sets fonts and attaches this activity
     * as the click listener. Everything runs in one try, so a missing view stops the binding at
     * that point.
     */
    private void init() {
        try {
            // Decrypted once here and posted unchanged by both senders; showErrorDialog with
            // isTransPw set clears the stored copy.
            transPw = Util.getDecryptValuePreferences(mContext, "secretKey");
            fingerPrintErrorMesg = null;
            String twofaApp = Util.getValuePreferences(LuxDrawFingerPayActivity.this, "twofaapp");
            // A null or empty preference, or any other value, leaves isGoogle false, so the
            // fingerprint alone starts the purchase.
            if (twofaApp != null && !TextUtils.isEmpty(twofaApp) && twofaApp.equalsIgnoreCase("google"))
                isGoogle = true;
            appAlertDialog =new AppAlertDialog(mContext);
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
            // This view is relabelled with the enter-pin string and, through onClick, opens the
            // six-digit screen rather than enabling fingerprint.
            tv_enableFingerPrint.setText(Util.getStringResourceByName(mContext, R.string.enter_trans_pin));
            tv_willdoLater = (TextView) findViewById(R.id.tv_willdoLater);
            tv_willdoLater.setTypeface(mRegular);
            tv_willdoLater.setOnClickListener(this);
            // An INVISIBLE view still takes up its layout space, unlike GONE.
            tv_willdoLater.setVisibility(View.INVISIBLE);
            iv_finger = (ImageView) findViewById(R.id.iv_finger);
            tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);
            tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_fingerprintDesc.setText(getString(R.string.touch_sensor));
            tv_fingerprintDesc.setTypeface(mRegular);
            // Both panels come from the same layout, and onAuthSuccess and the senders switch
            // their visibility.
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_gmain = (LinearLayout) findViewById(R.id.ll_gmain);

            ed_pin = (EditText) findViewById(R.id.ed_pin);
            ed_pin.setTypeface(mRegular);
            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);
            // Confirm button of the code panel; onClick checks the field before sending.
            TextView tv_okk = (TextView) findViewById(R.id.tv_okk);
            tv_okk.setTypeface(mRegular);
            tv_okk.setOnClickListener(this);
            TextView tv_enterverficationCode=(TextView) findViewById(R.id.tv_enterverficationCode);
            tv_enterverficationCode.setTypeface(mRegular);
            // These string resources hold HTML markup, so Html.fromHtml turns them into styled
            // text.
            tv_enterverficationCode.setText(Html.fromHtml(getString(R.string.six_digit_authenticate)));
            TextView tv_having_pblems = (TextView) findViewById(R.id.tv_having_pblems);
            tv_having_pblems.setText(Html.fromHtml(getString(R.string.having_pblems)));
            tv_having_pblems.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches clicks by view id; an id without a case does nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_okk:
                    String gOtp = ed_pin.getText().toString().trim();
                    // An empty code stops here with an alert and no request. A filled code goes to
                    // sendTokensReq, which reads the field again itself.
                    if(TextUtils.isEmpty(gOtp)){
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                    }else {
                        sendTokensReq();
                    }
                    break;
                case R.id.tv_cancel:
                    // Finishing without setResult hands the caller RESULT_CANCELED.
                    finish();
                    break;
                case R.id.tv_enableFingerPrint:
                    // Passes the purchase to the six-digit screen; its answer arrives in
                    // onActivityResult under request 678.
                    startSixdigitActivity();
                    break;
                case R.id.tv_having_pblems:
                    // Starts the dialog chain whose confirm steps end in setVerifyEmailApi.
                    showGoogleProblemDialog(getString(R.string.multi_factor_authen));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only the item and the currency; subscribeType and email are not passed on.
     */
    private void startSixdigitActivity(){
        try {
            Intent intent = new Intent(mContext, LuxdrawPaySixdigitActivity.class);
            intent.putExtra("luxdrawItem", selectedlxDrawItem);
            intent.putExtra("CryptoType", selectedCurrency);
            // 678 is matched in onActivityResult, which forwards a result only when the reply
            // carries Success.
            startActivityForResult(intent, 678);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each unavailability callback turns the fingerTransSetting preference off and records the
     * reason in fingerPrintErrorMesg.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner);
    }

    /**
     * Same handling as the hardware case, for a device with no enrolled finger.
     */
    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.no);
    }

    /**
     * Same handling, for API levels that lack FingerprintManager.
     */
    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.running_older_version);
    }


    /**
     * Shows the green recognised state and turns fingerTransSetting on. It then either swaps to
     * the code panel or posts the purchase at once.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        try {
            if (!isPay) {
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
                tv_mesg.setVisibility(View.VISIBLE);
                int color = getResources().getColor(R.color.parrot_green);
                tv_mesg.setTextColor(color);
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", true);
                // When a code is required, scanning stops so no further callbacks arrive while the
                // user types; the purchase then waits for tv_okk.
                if (isGoogle) {
                    ll_main.setVisibility(View.GONE);
                    ll_gmain.setVisibility(View.VISIBLE);
                    try {
                        if (mFingerPrintAuthHelper != null) {
                            mFingerPrintAuthHelper.stopAuth();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Set before posting, so a repeated success callback cannot post a second
                    // purchase.
                    isPay = true;
                    sendTokensReq();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the icon and message red for every failure. Only the three listed codes change the
     * message text, so any other code keeps whatever text was shown before.
     */
    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        try {
            iv_finger.setImageResource(R.drawable.red_fingerprint);
            tv_mesg.setVisibility(View.VISIBLE);
            tv_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
            // error codes reported by FingerPrintAuthHelper
            switch (errorCode) {
                case 456:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                    break;
                case 566:
                    tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannot_initialize_fingerprint));
                    break;
                case 843:
                    // Shows the helper's own message text unchanged.
                    tv_mesg.setText(errorMessage);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only if it is showing; the field keeps its reference.
     */
    private void dismissAlertDialog(AlertDialogCallback alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) { alertDialog.dismiss();}
    }

    /**
     * Replaces any open error dialog with one showing message. Both of its buttons end the
     * activity through replaceScreen. With isTransPw set, the confirm button also wipes the stored
     * credentials and opens the transaction setup screen.
     */
    private void showErrorDialog(String message, boolean isTransPw) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext,"",message, null,
                    null,getString(R.string.ok),true,-1,
                    new DialogCallback() {
                        @Override
                        public void onSuccess(String value) {
                            try {
                                dismissAlertDialog(alertDialogCallback);
                                // finish only schedules the close, so the lines after it still run
                                // and can start another activity.
                                replaceScreen(false,message);
                                if(isTransPw){
                                    // Overwrites the stored secretKey and sixPin with empty
                                    // strings and turns fingerTransSetting off before the setup
                                    // screen opens.
                                    Util.saveEncryptValueInPrefrences(mContext, "secretKey","");
                                    Util.saveEncryptValueInPrefrences(mContext, "sixPin","");
                                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                    intent.putExtra("isSettings", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                        @Override
                        public void onFailure() {
                            dismissAlertDialog(alertDialogCallback);
                            // Cancelling the dialog ends the activity the same way, but without
                            // the credential reset.
                            replaceScreen(false,message);

                        }
                    }
            );alertDialogCallback.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ends the activity with RESULT_OK. Only a message equal to Invalid Receiver Address, ignoring
     * case, adds the invalid extra; a message with the secure-pin text appended never equals it.
     */
    private void replaceScreen(boolean isSuceess,String messg){
        try {
            if (messg != null && messg.equalsIgnoreCase("Invalid Receiver Address")) {
                Intent intent = new Intent();
                intent.putExtra("invalid", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes any open transparent progress dialog before creating the next one, so at most one is
     * held.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext,message,false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field after dismissing makes repeated calls do nothing.
     */
    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every dialog this activity may hold, because a dialog left showing after its activity
     * is destroyed leaks its window. It also stops scanning so the helper stops calling back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissAlertDialog(alertDialogCallback);
            dismissTokenExpireDialog();
            // dismissNewProgress also closes the transparent progress dialog.
            dismissNewProgress();
            dismissversionDialog(versionDialogCallback);
            if(mFingerPrintAuthHelper!=null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh nodeApiAuth session for the stored user, stores it, and then calls the
     * request that hit the expired session. That is setVerifyEmailApi when isForgot is set,
     * otherwise sendCryptoReq when isCrypto is set, and sendTokensReq if neither is set; isForgot
     * wins when both are true.
     */
    private void getNodeAPIAuth( boolean isForgot, boolean isCrypto){
        try{
            // The email-verification retry uses the transparent progress style that
            // setVerifyEmailApi also uses; payment retries use the other one.
            if(isForgot){
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            }else {
                showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            }

            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            final Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            // Drops queued requests tagged trans, the tag sendCryptoReq uses, before the refresh.
            // This request itself is sent untagged.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            Util.showLog("rNodeApi req "+params.toString());
            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // Joins type and token with one space, so type T and token K give the header value "T
            // K".
            headers.put("Authorization", tokenType + " " + token);
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                // An empty or missing object skips both branches and only closes progress.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce "+jsonObject.toString());
                        if (jsonObject != null && jsonObject.length() > 0) {
                            String status =jsonObject.getString("status");
                            if (status!=null && status.equalsIgnoreCase("Success")){
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                // Stored before the retry, so the called sender reads the new
                                // value from preferences as its sessionId.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                if (isForgot){
                                    setVerifyEmailApi();
                                }else if(isCrypto){
                                    sendCryptoReq();
                                }else {
                                    sendTokensReq();
                                }
                                // Returning skips the dismiss below; the retried request opens its
                                // own progress dialog, which replaces this one.
                                return;
                            }else {
                                showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds),false);
                            }

                        }
                        dismissNewProgress();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                // A generic error dialog is shown first. If the body reports Unauthenticated.
                // under error or message, that dialog is closed and the token-expiry dialog is
                // shown instead.
                @Override
                public void onFailure(VolleyError message) {
                    try {
                        dismissNewProgress();
                        showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds),false);
                        Util.showLog("rNodeApi eror "+message.toString());
                        if (message.networkResponse != null && message.networkResponse.data != null) {
                            // The raw body bytes become text in the platform default charset,
                            // which is UTF-8 on Android.
                            String responseData = new String(message.networkResponse.data);
                            // The VolleyError only carries the text; getMessage returns the same
                            // body string that is parsed next.
                            VolleyError er = new VolleyError(responseData);
                            if (er.getMessage() != null) {
                                JSONObject object = new JSONObject(er.getMessage());
                                if (object.length() > 0) {
                                    Util.showLog("eror " + object.toString());
                                    // error is checked before message. When error is present with
                                    // any other text, message is not examined and the generic
                                    // error is shown again below.
                                    if (object.has("error")) {
                                        String errJsonMessage = object.getString("error");
                                        if (errJsonMessage!=null && !TextUtils.isEmpty(errJsonMessage) && errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissAlertDialog(alertDialogCallback);
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }else if (object.has("message")) {
                                        String errJsonMessage = object.getString("message");
                                        if (errJsonMessage!=null && !TextUtils.isEmpty(errJsonMessage) && errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissAlertDialog(alertDialogCallback);
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                            // showErrorDialog closes the copy opened above first, so only one
                            // stays on screen.
                            showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds),false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the ticket purchase with the current session, password, amounts and ticket list. It
     * then sorts the reply into success, credential errors, expired login, expired session and
     * other messages.
     */
    private void sendTokensReq() {
        try {
            String gOtp ="";
            if(isGoogle) {
                // Read only when a code is required; otherwise tac_num is never added.
                gOtp = ed_pin.getText().toString().trim();
            }
            showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));

            Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            // Sent as sessionId; getNodeAPIAuth rewrites this preference before a retry.
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");


                double ticketQuant = selectedlxDrawItem.getNo_of_Tickets();
                double ticketPrice= selectedlxDrawItem.getTicket_price();
                // The fiat total is tickets times ticket price, and the crypto amount divides it
                // by the rate. 3 tickets at 2.5 give 7.5, and a rate of 0.5 then gives 15.0; a
                // rate of 0 gives Infinity under double division.
                double fiatAmount = ticketQuant*ticketPrice;
                double crypoAmnt= fiatAmount/selectedCurrency.getCrypto_rate();
                // Joins each selected item's string form with commas, so items 4, 17 and 23 become
                // "4,17,23".
                String selectedItems = TextUtils.join(",", selectedlxDrawItem.getSelectedItems());
            final Map<String, String> params = new HashMap<>();
            // Values become strings by concatenation, which uses Double.toString for doubles. 15.0
            // is sent as "15.0", and magnitudes below 0.001 or from 10^7 up come out in E
            // notation, such as "1.0E-4".
            params.put("product_id",""+selectedlxDrawItem.getProduct_Id());
                params.put("sessionId", nodeApiAuth);
                params.put("app_name", "MELLEVIK");
                params.put("platform", "1");
                params.put("transactionPassword", transPw);
                params.put("amount",""+crypoAmnt);
                params.put("fiat_amount",""+fiatAmount);
                params.put("crypto_type",selectedCurrency.getType());
                params.put("crypto_value",""+selectedCurrency.getCrypto_rate());
                params.put("product_price",""+selectedlxDrawItem.getProduct_price());
                params.put("ticket_price",""+selectedlxDrawItem.getTicket_price());
                // The count comes from the size of the selected list, while fiat_amount uses
                // getNo_of_Tickets; the two are separate fields of the item.
                params.put("total_purchased_tickets",""+selectedlxDrawItem.getSelectedItems().size());
                params.put("ticket_numbers",""+selectedItems);
                params.put("subscribe_type",subscribeType);
                // A missing subscribeType or email extra puts a null value into the map, which
                // HashMap allows.
                params.put("subscribe_friend_email",email);

                // Only a currency whose type equals Tru-e, ignoring case, adds token_type with the
                // value erc_20.
                if(selectedCurrency.getType().equalsIgnoreCase("Tru-e")){
                    params.put("token_type","erc_20");
                }
                if(isGoogle){
                if(TextUtils.isEmpty(gOtp)){
                    dismissNewProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                }else {
                    params.put("tac_num",gOtp);
                }
            }

            // Both panels are hidden while the request is in flight.
            ll_main.setVisibility(View.GONE);
            ll_gmain.setVisibility(View.GONE);
            // Logs only the parameter names, not their values.
            Util.showLog("transactionExec " + params.keySet());
            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            // Sent with a null tag, so getNodeAPIAuth's cancel of trans requests does not reach
            // it.
            new CallRequest(mContext, "luxdrawProceedToPayment", headers, params, null, new NetworkCallback() {
                // Progress is closed first, so every branch below runs with no progress dialog
                // open.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissNewProgress();
                        Util.showLog("transactionExec suce "+jsonObject.toString());
                        if (jsonObject != null && jsonObject.length() > 0) {
                            // getString throws when status is absent, and the catch only prints
                            // it. The else branch further down therefore runs only for an empty
                            // status string.
                            String status=jsonObject.getString("status");
                            if(status!=null &&!TextUtils.isEmpty(status)) {
                                // optString yields an empty string when Result is absent, so the
                                // null checks on message always pass and only emptiness matters.
                                String message = jsonObject.optString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("Success", true);
                                        // The result code is 678 with a Success extra rather than
                                        // RESULT_OK; the six-digit path in onActivityResult hands
                                        // results back the same way.
                                        setResult(678, intent);
                                        finish();
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        // This status branch accepts "Unauthenticated" with or
                                        // without a trailing period, while the branches below and
                                        // the failure handler compare "Unauthenticated." only.
                                        // equalsIgnoreCase ignores only case, so each form matches
                                        // only itself.
                                        if (message.equalsIgnoreCase("Invalid Transaction Password") ||message.equalsIgnoreCase("Invalid Secure Key")) {
                                            // isTransPw set to true makes the dialog's confirm
                                            // button wipe the stored credentials and open
                                            // transaction setup.
                                            showErrorDialog(message + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        }else if (message.equalsIgnoreCase("Unauthenticated") || message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            // Fetches a new session and then calls sendTokensReq
                                            // again with the same item and code.
                                            getNodeAPIAuth(false, false);
                                        }else {
                                            showErrorDialog(message, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                }
                            }else {
                                // With an empty status, the keys are tried in the order Result,
                                // Message, message, error, and the first one present decides. Only
                                // the Result and Message branches treat Session Expired as a
                                // reason to refresh.
                                if (jsonObject.has("Result")) {
                                    String res = jsonObject.getString("Result");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password") || res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (res.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false);
                                        } else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("Message")) {
                                    String res = jsonObject.getString("Message");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (res.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false);
                                        } else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("message")) {
                                    String res = jsonObject.getString("message");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("error")) {
                                    String res = jsonObject.getString("error");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(res, false);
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
                // Only a JSON body with Message can trigger a session refresh, for Token Expired,
                // Session Expired or Invalid Session ID or UserID. message and error bodies react
                // to Unauthenticated. and otherwise show their own text.
                @Override
                public void onFailure(VolleyError message) {
                    try {
                        dismissNewProgress();
                        Util.showLog("eror " + message.toString());
                        // A failure with no response body, as on a timeout or a lost connection,
                        // falls to the generic transfer error.
                        if (message.networkResponse != null && message.networkResponse.data != null) {
                            String responseData = new String(message.networkResponse.data);
                            VolleyError er = new VolleyError(responseData);
                            if (er.getMessage() != null) {
                                // A body that is not JSON makes this constructor throw. The catch
                                // below then shows the generic transfer error.
                                JSONObject object = new JSONObject(er.getMessage());
                                if (object.has("Message")) {
                                    String errJsonMessage = object.getString("Message");
                                    if (errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }else if(errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Token Expired")){
                                        // Each of these three texts refreshes the session and then
                                        // retries sendTokensReq.
                                        getNodeAPIAuth(false, false);
                                    }else if(errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Session Expired")){
                                        getNodeAPIAuth(false, false);
                                    } else if(errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Invalid Session ID or UserID")){
                                        getNodeAPIAuth(false, false);
                                    }else if (errJsonMessage!=null && !TextUtils.isEmpty(errJsonMessage)) {
                                        if (errJsonMessage.equalsIgnoreCase("Invalid Transaction Password") ||errJsonMessage.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(errJsonMessage + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        }else {
                                            showErrorDialog(errJsonMessage, false);
                                        }
                                    } else{
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                }  else if (object.has("message")) {
                                    String errJsonMessage = object.getString("message");
                                    if (errJsonMessage != null && !TextUtils.isEmpty(errJsonMessage)) {
                                        if (errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(errJsonMessage, false);
                                        }
                                    }else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (object.has("error")) {
                                    String errJsonMessage = object.getString("error");
                                    if (errJsonMessage != null && !TextUtils.isEmpty(errJsonMessage)) {
                                        if (errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(errJsonMessage, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                }else {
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
                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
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
     * Replaces any open token-expiry dialog. Confirming it resets the profile flag, sets
     * verify_email to twofa, reapplies the language and sends the user to login; the other button
     * only lets the dialog close.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "", new DialogCallback() {
            @Override
            public void onSuccess(String value) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK clears every activity in the task before login starts,
                // so back cannot return to this payment screen.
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
     * Nulls the field after dismissing, so repeat calls do nothing.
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
     * Pays for the same tickets as sendTokensReq, but first checks connectivity, the remittance
     * amount and a stored wallet address. It tags its request trans and, on success, opens
     * RemitSuccessActivity instead of returning a result.
     */
    private void sendCryptoReq() {
        try {
            String gOtp ="";
            if(isGoogle) {
                gOtp = ed_pin.getText().toString().trim();
            }
            // Offline stops here, and the error dialog then ends the activity with RESULT_OK.
            if (!Util.isNetworkAvailable(mContext)) {
                showErrorDialog(Util.getStringResourceByName(mContext, R.string.nointernet), false);
                return;
            }
            String amount = remittance.getAmount();
            if (amount != null && amount.contains(",")) {
                // Strips grouping commas before parsing, so "1,250.50" becomes "1250.50" and
                // parses to 1250.5.
                amount = amount.replaceAll(",", "");
            }
            try {
                double amnt = Double.parseDouble(amount);
                // Zero or a negative amount stops with an error. A null or unparsable amount only
                // prints the exception, and the method carries on.
                if (amnt <= 0.0) {
                    showErrorDialog(Util.getStringResourceByName(mContext, R.string.plz_send_tokens), false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String usdAmount = remittance.getCurrentCryptoValue();
            String ussGoldAmount = remittance.getFiatCurrencyAmt();

            if (usdAmount != null && usdAmount.contains(",")) {
                usdAmount = usdAmount.replaceAll(",", "");
            }

            if (ussGoldAmount != null && ussGoldAmount.contains(",")) {
                ussGoldAmount = ussGoldAmount.replaceAll(",", "");
            }

            String remitNote = remittance.getTransactionNote();
            if (remitNote != null && !TextUtils.isEmpty(remitNote)) {
                remitNote = StringEscapeUtils.escapeJava(remitNote);
            }
            Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            // The wallet address is looked up by the remittance wallet id; a null or empty address
            // ends with the generic error and no request.
            String userAddress = dbHelper.getCurrencyColumn("walletAddress", remittance.getWalletId());
            if (userAddress == null || TextUtils.isEmpty(userAddress)) {
                showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                return;
            }
            final Map<String, String> params = new HashMap<>();
            params.put("product_id",""+selectedlxDrawItem.getProduct_Id());

            // Same totals as sendTokensReq; subscribe_type and subscribe_friend_email are not sent
            // from this path.
            double ticketQuant = selectedlxDrawItem.getNo_of_Tickets();
            double ticketPrice= selectedlxDrawItem.getTicket_price();
            double fiatAmount = ticketQuant*ticketPrice;
            double crypoAmnt= fiatAmount/selectedCurrency.getCrypto_rate();
            String selectedItems = TextUtils.join(",", selectedlxDrawItem.getSelectedItems());

            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("transactionPassword", transPw);
            params.put("amount",""+crypoAmnt);
            params.put("fiat_amount",""+fiatAmount);
            params.put("crypto_type",selectedCurrency.getType());
            params.put("crypto_value",""+selectedCurrency.getCrypto_rate());
            params.put("product_price",""+selectedlxDrawItem.getProduct_price());
            params.put("ticket_price",""+selectedlxDrawItem.getTicket_price());
            params.put("total_purchased_tickets",""+selectedlxDrawItem.getSelectedItems().size());
            params.put("ticket_numbers",""+selectedItems);

            if(selectedCurrency.getType().equalsIgnoreCase("Tru-e")){
                params.put("token_type","erc_20");
            }

            if(isGoogle){
                if(TextUtils.isEmpty(gOtp)){
                    dismissProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                }else {
                    params.put("tac_num",gOtp);
                }
            }

            // Progress is shown only after every check has passed, so the early returns above
            // leave no progress dialog open.
            showNewProgress(Util.getStringResourceByName(mContext, R.string.ppleasewait));
            ll_main.setVisibility(View.GONE);
            ll_gmain.setVisibility(View.GONE);
            Util.showLog("transactionExec " + params.keySet());
            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            // Drops any queued request tagged trans before adding this one under the same tag.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "luxdrawProceedToPayment", headers, params, "trans", new NetworkCallback() {
                // Progress is closed first, so each branch below shows its outcome with no
                // progress dialog open.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissNewProgress();
                        Util.showLog("transactionExec suce "+jsonObject.toString());
                        if (jsonObject != null && jsonObject.length() > 0) {
                            String status=jsonObject.getString("status");
                            if (status!=null && !TextUtils.isEmpty(status)){
                                // getString throws when Result is absent, and the catch below only
                                // prints it.
                                String res = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("success")){
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        // A Result that is the text null is treated as a failure,
                                        // like an empty one.
                                        if (res.equalsIgnoreCase("null")) {
                                            showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds ),false);
                                        } else {
                                            // Finishes without setResult, so the caller receives
                                            // RESULT_CANCELED while RemitSuccessActivity shows the
                                            // outcome.
                                            Intent resultIntent = new Intent(mContext, RemitSuccessActivity.class);
                                            resultIntent.putExtra("remittance", remittance);
                                            startActivity(resultIntent);
                                            finish();
                                        }
                                    }else {
                                        showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds),false);
                                    }
                                }else {
                                    if (res!=null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password") || res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        }else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }else if (res.equalsIgnoreCase("Session Expired")){
                                            // isCrypto set to true makes the refresh call
                                            // sendCryptoReq again instead of sendTokensReq.
                                            getNodeAPIAuth(false,true);
                                        }else {
                                            showErrorDialog(res,false);
                                        }
                                    }else {
                                        showErrorDialog(Util.getStringResourceByName(mContext,R.string.sorry_transfer_funds),false);
                                    }
                                }
                            }else {
                                // Same key order as in sendTokensReq: Result, then Message,
                                // message and error.
                                if (jsonObject.has("Result")) {
                                    String res = jsonObject.getString("Result");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password") || res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }else if (res.equalsIgnoreCase("Session Expired")){
                                            getNodeAPIAuth(false,true);
                                        } else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("Message")) {
                                    String res = jsonObject.getString("Message");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }else if (res.equalsIgnoreCase("Session Expired")){
                                            getNodeAPIAuth(false,true);
                                        }  else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("message")) {
                                    String res = jsonObject.getString("message");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(res, false);
                                        }
                                    } else {
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                } else if (jsonObject.has("error")) {
                                    String res = jsonObject.getString("error");
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Invalid Transaction Password")|| res.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(res + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        } else if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            showErrorDialog(res, false);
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
                // A Message body is handled in full and returns. A message body shows token expiry
                // or its own text. An error body returns only for Unauthenticated., and everything
                // else reaches the generic error at the end.
                @Override
                public void onFailure(VolleyError message) {
                    try {
                        dismissNewProgress();
                        Util.showLog("eror " + message.toString());
                        if (message.networkResponse != null && message.networkResponse.data != null) {
                            String responseData = new String(message.networkResponse.data);
                            VolleyError er = new VolleyError(responseData);
                            if (er.getMessage() != null) {
                                // A body that is not JSON throws here, and the catch only prints
                                // it.
                                JSONObject object = new JSONObject(er.getMessage());
                                Util.showLog("eror " + object.toString());
                                if (object.has("Message")) {
                                    String errJsonMessage = object.getString("Message");
                                    if (errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }else if(errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Token Expired")){
                                        // These three texts refresh the session with isCrypto set
                                        // and then retry sendCryptoReq.
                                        getNodeAPIAuth(false, true);
                                    }else if(errJsonMessage!=null && errJsonMessage.equalsIgnoreCase("Session Expired")){
                                        getNodeAPIAuth(false, true);
                                    } else if(errJsonMessage!=null &&  errJsonMessage.equalsIgnoreCase("Invalid Session ID or UserID")){
                                        getNodeAPIAuth(false, true);
                                    }else if (errJsonMessage!=null && !TextUtils.isEmpty(errJsonMessage)) {
                                        if (errJsonMessage.equalsIgnoreCase("Invalid Transaction Password") ||errJsonMessage.equalsIgnoreCase("Invalid Secure Key")) {
                                            showErrorDialog(errJsonMessage + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                        }else {
                                            showErrorDialog(errJsonMessage, false);
                                        }
                                    } else{
                                        showErrorDialog(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds), false);
                                    }
                                    return;
                                }
                                if (object.has("message")) {
                                    String errMessage = object.getString("message");
                                    if (errMessage!=null && !TextUtils.isEmpty(errMessage) && errMessage.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }else {
                                        // An empty message text is passed to the dialog unchanged.
                                        showErrorDialog(errMessage, false);
                                    }
                                    return;
                                } else if (object.has("error")) {
                                    String errorJsonMessage = object.getString("error");
                                    if (errorJsonMessage!=null && !TextUtils.isEmpty(errorJsonMessage) && errorJsonMessage.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached with no body, with an error key holding other text, or with a
                        // JSON body that has none of the known keys.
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

    /**
     * Shows a choice dialog. Confirming masks the stored email and moves on to the verify dialog;
     * declining just closes it.
     */
    private void showGoogleProblemDialog(String mesg) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.sign_in_using), mesg, null,
                    null, null, Util.getStringResourceByName(mContext, R.string.alternative_factors),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        String mMobileEmail = Util.getValuePreferences(mContext, "email");
                        // Replaces each character that has at least three characters before it and
                        // at least one more before the at sign. A nine-character local part keeps
                        // its first three and its last character with five asterisks between, a
                        // local part of four or fewer is left as is, and the domain is unchanged.
                        // A null stored email throws here, and no dialog follows.
                        String maskedEmail = mMobileEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                        // String.format fills the masked address into the release_text resource.
                        String myResultString = String.format(getString(R.string.release_text), maskedEmail);
                        showVerifyDialog(myResultString);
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
     * Confirming runs setVerifyEmailApi; declining only closes the dialog.
     */
    private void showVerifyDialog(String mesg) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.email_verfication), mesg, null,
                    null, null, Util.getStringResourceByName(mContext, R.string.verify), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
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
     * Dismisses without clearing the field; the next dialog assignment replaces the reference.
     */
    private void dismissversionDialog(VersionUpgradeDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }


    /**
     * Posts the user id, session and a changeTransactionPassword setting type to
     * changeGoogleAuthOTPToEmailAPI. A success shows the server text and then finishes, and a
     * Session Expired reply refreshes the session and calls this method again.
     */
    private void setVerifyEmailApi() {
        try {
            // Offline only shows an alert and keeps the activity open.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            final Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            // platform is android here, while the payment requests send 1.
            params.put("platform", "android");
            params.put("settingType", "changeTransactionPassword");
            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("changeGoogleApiparams " + params.toString());
            new CallRequest(mContext, "changeGoogleAuthOTPToEmailAPI", headers, params, null, new NetworkCallback() {
                // The progress dialog opened above stays up until a branch below closes it or a
                // retry replaces it.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (jsonObject != null && jsonObject.length() > 0) {
                            Util.showLog("changeGoogleApisuce " + jsonObject.toString());
                            String status = jsonObject.getString("status");
                            // getString throws when either key is absent, and the catch closes
                            // progress without a message.
                            String message = jsonObject.getString("Result");
                            // The message codes are checked when status is not "Success".
                            if (status!=null && status.equalsIgnoreCase("Success")){
                                // The status test here repeats the outer one, so only a non-empty
                                // Result decides; an empty one falls to the unable-to-proceed
                                // alert.
                                if (status.equalsIgnoreCase("Success") && message!=null && !TextUtils.isEmpty(message)){
                                    dismissProgress();
                                    showOtpSuccessDialog(message);
                                    return;
                                }
                            }else if (message != null && !TextUtils.isEmpty(message)) {
                                if (message.equalsIgnoreCase("Invalid Transaction Password") || message.equalsIgnoreCase("Invalid Secure Key")) {
                                    showErrorDialog(message + Util.getStringResourceByName(mContext, R.string.validate_secure_pin), true);
                                    dismissProgress();
                                } else if (message.equalsIgnoreCase("Unauthenticated.")) {
                                    dismissProgress();
                                    showTokenExpireDialog();
                                } else if (message.equalsIgnoreCase("Session Expired")) {
                                    // Progress stays open; getNodeAPIAuth with isForgot replaces
                                    // it with its own before calling this method again.
                                    getNodeAPIAuth(true, false);
                                } else {
                                    // dismissNewProgress also closes the transparent dialog, so
                                    // this clears the one opened above.
                                    dismissNewProgress();
                                    appAlertDialog.show(message);
                                }
                                return;
                            }
                        }
                        // Reached on an empty object, on Success with an empty Result, or on
                        // another status with an empty Result.
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }

                }

                // Every failure shows the same alert; the body is parsed only to be logged.
                @Override
                public void onFailure(VolleyError message) {
                    try {
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.sorry_unable_proceed));
                        if (message.networkResponse != null && message.networkResponse.data != null) {
                            String responseData = new String(message.networkResponse.data);
                            VolleyError er = new VolleyError(responseData);
                            if (er.getMessage() != null) {
                                JSONObject object = new JSONObject(er.getMessage());
                                if (object != null && object.length() > 0) {
                                    Util.showLog("service eror " + object.toString());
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
     * Both buttons finish the activity without setting a result, so the caller sees
     * RESULT_CANCELED.
     */
    private void showOtpSuccessDialog(String mesg) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.confirmation), mesg, null,
                    null, null, Util.getStringResourceByName(mContext, R.string.ok), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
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
     * Closes both kinds of progress dialog before opening a new one.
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

    /**
     * Also closes the transparent dialog, so one call clears whichever progress dialog is up.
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
     * Forwards a child screen's answer to this activity's caller and finishes. A request 678 reply
     * without Success leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (requestCode == 999) {
                Intent finishIntent = new Intent();
                // Only the presence of invalid is checked, so even an invalid extra holding false
                // is passed on as true.
                if (data != null && data.hasExtra("invalid")) {
                    finishIntent.putExtra("invalid", true);
                    setResult(Activity.RESULT_OK, finishIntent);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK, finishIntent);
                    finish();
                }
            }else if(requestCode==678) {
                if (data != null && data.hasExtra("Success")){
                    data.getBooleanExtra("Success",false);
                    // The child's own intent is handed back with the request code 678 as the
                    // result code, matching what sendTokensReq returns on success.
                    setResult(requestCode, data);
                    finish();
                }
            }

        }catch (Exception e){e.printStackTrace();}
    }

}
