/*
 * Runs a fingerprint unlock screen and then loads the user's account data from the server before
 * opening the dashboard. FingerPrintAuthHelper reports through the callback methods; a match in
 * onAuthSuccess calls sendUserReq, which posts to "userDetails" and copies the reply into
 * preferences, the profile database and a local broadcast. The user can instead tap the
 * access-code link, which opens LockScreenActivity with request code 11; onActivityResult then
 * routes on the extras that come back. Scanning starts in onResume and stops in onPause or on
 * back. When this screen exits on an error, it returns RESULT_CANCELED with the same extras keys
 * ("internet", "retry", "imeiMatch") that it reads from LockScreenActivity.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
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
import com.mellevik.org.EmailActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fingerprint.FingerPrintAuthCallback;
import com.mellevik.org.fingerprint.FingerPrintAuthHelper;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the click listener for the access-code link and the fingerprint callbacks, so the
 * helper and the views call back into this one instance.
 */
public class FingerPrintLoginActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {

    /**
     * Loaded once in init from Util and applied to the text views there; they are not reloaded
     * later.
     */
    private Typeface mRegular, mMedium, mSemiBold;
    private Context mContext;
    /**
     * Copy of the "verify_email" preference taken in init; onActivityResult tests this cached copy
     * against "finger", not the current preference value.
     */
    private String verifyMail;
    /**
     * Database handle, used in onActivityResult to read the stored profile "name".
     */
    private MellevikDbHelper dbHelper;
    /**
     * Stays null below API 23 because onCreate only creates it on M and later; every use checks
     * for null first.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private TextView tv_fingerprintDesc, tv_willdoLater, tv_enableFingerPrint, tv_mesg;
    private ImageView iv_finger;
    /**
     * Set to a message string by the three unavailable-hardware callbacks and cleared to null in
     * init.
     */
    private String fingerPrintErrorMesg;
    /**
     * Current progress dialog. dismissProgress sets it back to null, so a non-null value means a
     * dialog was created and not yet cleaned up.
     */
    private TransparentProgressDialog dialog;
    /**
     * Held so that dismissTokenExpireDialog can close it on a repeat showing or in onDestroy.
     */
    private TokenExpireDialog tokenExpireDialog;
    /**
     * alertDialogCallback is shared by showInternetDialog and showErrorDialog, and each call
     * overwrites it. retryDialogCallback belongs to showRetryDialog only. onDestroy dismisses
     * both.
     */
    private AlertDialogCallback alertDialogCallback, retryDialogCallback;
    /**
     * Read from the "imei" preference in init and sent as the "imei_no" request parameter.
     */
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Util.disableScreenshot is called before the layout is set, so it applies to this window
        // before any content is drawn.
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_fingerprint);
        // Any exception from init or the helper is only printed, and the activity stays open with
        // whatever was already set up.
        try {
            // mContext is this activity. Later code casts it back to Activity, for example in the
            // token-expiry dialog.
            mContext = FingerPrintLoginActivity.this;
            // init runs before the helper is created, so the views and fields the callbacks use
            // already exist when the helper can first report back.
            init();
            // FingerprintManager exists only from Marshmallow on. On older devices no helper is
            // made, and the access-code link is the only way forward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(mContext, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads preferences and binds the views. Every step sits in one try block, so a failure
     * part-way leaves the later views unbound.
     */
    private void init() {
        try {
            mSemiBold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mMedium = Util.getMedium(mContext);
            dbHelper = MellevikApplication.getDBInstance();
            verifyMail = Util.getValuePreferences(mContext, "verify_email");
            imei = Util.getValuePreferences(mContext, "imei");
            // Cleared here; only the hardware-unavailable callbacks fill it in.
            fingerPrintErrorMesg = null;

            tv_fingerprintDesc = (TextView) findViewById(R.id.tv_fingerprintDesc);
            tv_fingerprintDesc.setText(getString(R.string.unlock_finger));
            tv_fingerprintDesc.setTypeface(mRegular);

            tv_enableFingerPrint = (TextView) findViewById(R.id.tv_enableFingerPrint);
            tv_enableFingerPrint.setText(getString(R.string.enter_wallet_access_code));
            tv_enableFingerPrint.setTypeface(mSemiBold);
            // This is the only view that gets a click listener, which is why onClick checks just
            // this id.
            tv_enableFingerPrint.setOnClickListener(this);

            tv_willdoLater = (TextView) findViewById(R.id.tv_willdoLater);
            tv_willdoLater.setTypeface(mRegular);
            // INVISIBLE hides the text but keeps its space in the layout, unlike GONE.
            tv_willdoLater.setVisibility(View.INVISIBLE);

            iv_finger = (ImageView) findViewById(R.id.iv_finger);

            tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the access-code link skips the fingerprint path and opens the lock screen.
        if (view.getId() == R.id.tv_enableFingerPrint) {
            startLockActivity();
        }
    }

    /**
     * Opens LockScreenActivity for a result. The extras chosen here shape how that screen behaves,
     * and request code 11 ties its answer back to onActivityResult.
     */
    private void startLockActivity() {
        try {
            // Reads the stored passcode fresh on each call, so a passcode cleared by the
            // forgot-PIN path is seen the next time.
            String passCode = Util.getValuePreferences(FingerPrintLoginActivity.this, "PASSCODE");
            Intent intent = new Intent(mContext, LockScreenActivity.class);
            // "type" is 4 when a non-empty passcode is stored and 0 when it is null or empty.
            // TextUtils.isEmpty also covers null.
            if (passCode != null && !TextUtils.isEmpty(passCode)) {
                intent.putExtra("type", 4);
            } else {
                intent.putExtra("type", 0);
            }
            intent.putExtra("isLock", true);
            // Fixed "attempts" value of 4 and "isLock" true are passed through unchanged to
            // LockScreenActivity.
            intent.putExtra("attempts", 4);
            // 11 must match the requestCode checks in onActivityResult; a different code would
            // leave the result unhandled.
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the lock screen's answer. Only request code 11 is handled, and within it only
        // RESULT_OK and RESULT_CANCELED; any other combination does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // On RESULT_OK the extras are tested in order, and the first key found decides the
            // route. With no matching extra, the unlock counts as a success.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                // A back press on the lock screen closes this screen too, with nothing opened
                // after it.
                if (data != null && data.hasExtra("isBackClick")) {
                    finish();
                } else if (data != null && data.hasExtra("forgotpin")) {
                    Util.saveValueInPrefrences(mContext, "PASSCODE", null);
                    Util.saveValueInPrefrences(mContext, "verify_email", "true");
                    startActivity(new Intent(mContext, EmailActivity.class));
                    finish();
                } else if (data != null && data.hasExtra("isBackClick")) {
                    finish();
                } else {
                    // Default success route. A cached verify_email of "finger", in any case, leads
                    // to TransactionSetupActivity; null or any other value leads to the dashboard
                    // with getProfile set.
                    if (verifyMail != null && verifyMail.equalsIgnoreCase("finger")) {
                        startActivity(new Intent(mContext, TransactionSetupActivity.class));
                    } else {
                        Intent intent = new Intent(mContext, DashboardActivity.class);
                        intent.putExtra("getProfile", true);
                        startActivity(intent);
                    }
                    // Finishing here removes this screen from the back stack, so back from the
                    // next screen does not return to the unlock prompt.
                    finish();
                }
            } else if (requestCode == 11 && resultCode == RESULT_CANCELED) {
                // Read before the checks because the empty-name branch needs it. A null or empty
                // profile name means no profile is stored locally.
                String userName = dbHelper.getProfileColumn("name");
                // "internet" with "retry" reopens the lock screen and keeps this activity alive;
                // "internet" alone closes it.
                if (data != null && data.hasExtra("internet")) {
                    if (data.hasExtra("retry")) {
                        startLockActivity();
                    } else {
                        finish();
                    }
                } else if (data != null && data.hasExtra("fail")) {
                    // finish only marks the activity to close once this callback returns, so the
                    // startActivity that follows still runs from this context.
                    finish();
                    startActivity(new Intent(this, SignInMellevikAccount.class));
                } else if (data != null && data.hasExtra("pfail")) {
                    finish();
                    Intent pintent = new Intent(this, SignInMellevikAccount.class);
                    pintent.putExtra("pfail", true);
                    startActivity(pintent);
                } else if (data != null && data.hasExtra("imeiMatch")) {
                    Util.showToast(mContext, getString(R.string.active_in_another_device));
                    finish();
                } else if (userName == null || TextUtils.isEmpty(userName)) {
                    Util.showToast(mContext, getString(R.string.sorry_unable_to_login));
                    finish();
                } else {
                    // Only an explicit "sorry" extra triggers the toast in the default branch;
                    // otherwise the screen just closes.
                    if (data != null && data.hasExtra("sorry")) {
                        Util.showToast(mContext, getString(R.string.sorry_unable_to_login));
                    }
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the account over the network after a fingerprint match. The progress dialog is shown
     * before the request; onSuccess dismisses it after parsing, and onFailure dismisses it before
     * handling the error.
     */
    private void sendUserReq() {
        try {
            // Offline, no request is made. The internet dialog opens with retry true, so its retry
            // action calls this method again.
            if (Util.isNetworkAvailable(mContext)) {
                showProgress(getString(R.string.decrypting_wallet));
                // Identity and credentials come from preferences saved elsewhere. A missing value
                // is passed on as whatever Util returns for an absent key.
                String emailId = Util.getValuePreferences(mContext, "email");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> params = new HashMap<>();
                params.put("username", emailId);
                params.put("app_name", "MELLEVIK");
                params.put("imei_no", imei);
                // The app's version is sent with each request through Util.getAppVersion.
                params.put("user_mobile_app_version", Util.getAppVersion(mContext));

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The header joins the two stored parts with one space. For example, tokenType "X"
                // and token "Y" give "X Y".
                headers.put("Authorization", tokenType + " " + token);

                // Request for the "userDetails" endpoint with these headers and params. The
                // response arrives in the NetworkCallback methods below.
                new CallRequest(mContext, "userDetails", headers, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject responseObj) {
                        try {
                            Util.showLog("lock suce " + responseObj.toString());
                            // An empty JSON object falls through to the generic "unable to
                            // connect" error dialog.
                            if (responseObj != null && responseObj.length() > 0) {
                                // getString throws JSONException when a key is missing. Every
                                // required key in this block ("status", "transaction_fee",
                                // "user_info" and the unguarded user_info fields) therefore lands
                                // in the outer catch, which shows the generic error dialog.
                                // Preferences already written before the throw stay written.
                                String status = responseObj.getString("status");
                                if (status != null && status.equalsIgnoreCase("Success")) {

                                    String trans_fee = responseObj.getString("transaction_fee");
                                    if (trans_fee != null && !TextUtils.isEmpty(trans_fee)) {
                                        // Thousands separators are removed before saving, so
                                        // "1,250.50" is stored as "1250.50". The replaceAll
                                        // pattern "," has no special regex meaning.
                                        if (trans_fee.contains(",")) {
                                            trans_fee = trans_fee.replaceAll(",", "");
                                        }
                                        Util.saveValueInPrefrences(mContext, "transFee", trans_fee);
                                    }

                                    // Optional keys use has() first. When a key is absent, the
                                    // preference keeps its earlier value instead of being cleared.
                                    if (responseObj.has("twofa_login")) {
                                        String loginGoogle = responseObj.getString("twofa_login");
                                        Util.saveValueInPrefrences(mContext, "loginGoogle", loginGoogle);
                                    }

                                    if (responseObj.has("twofa_transaction")) {
                                        String twofa_transaction = responseObj.getString("twofa_transaction");
                                        Util.saveValueInPrefrences(mContext, "twofaapp", twofa_transaction);
                                    }

                                    if (responseObj.has("twofachangelogin_pwd")) {
                                        String twofachangelogin_pwd = responseObj.getString("twofachangelogin_pwd");
                                        Util.saveValueInPrefrences(mContext, "chPw", twofachangelogin_pwd);
                                    }

                                    if (responseObj.has("nodeApiAuth")) {
                                        String nodeApiAuth = responseObj.getString("nodeApiAuth");
                                        Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                    }

                                    // user_info is read as text and parsed again with new
                                    // JSONObject. An empty string skips the parse and goes to the
                                    // error dialog.
                                    String user_info = responseObj.getString("user_info");
                                    if (user_info != null && !TextUtils.isEmpty(user_info)) {
                                        JSONObject jsonObject = new JSONObject(user_info);
                                        if (jsonObject.length() > 0) {
                                            // Written before the required fields below are read,
                                            // so it is already saved even if a later getString or
                                            // getInt throws.
                                            Util.saveBooleanValueInPrefrences(mContext, "isProfile", true);
                                            // Read first because its value decides the
                                            // "Deactivated" preference after the optional fields
                                            // are stored.
                                            int user_status = jsonObject.getInt("user_status");
                                            String user_id = jsonObject.getString("user_id");
                                            String email = jsonObject.getString("email");
                                            String mobile_no = jsonObject.getString("mobile_no");
                                            String first_name = jsonObject.getString("first_name");
                                            String last_name = jsonObject.getString("last_name");
                                            String tokens = jsonObject.getString("tokens");
                                            String currency_symbol = jsonObject.getString("currency_symbol");
                                            String currency = jsonObject.getString("currency");
                                            String price = jsonObject.getString("price");
                                            String token_rate = jsonObject.getString("token_rate");
                                            String profile_pic = jsonObject.getString("profile_pic");
                                            String dob = jsonObject.getString("dob");
                                            String registration_date = jsonObject.getString("registration_date");
                                            String id_type = jsonObject.getString("id_type");
                                            String id_number = jsonObject.getString("id_number");
                                            String account_no = jsonObject.getString("account_no");
                                            String account_name = jsonObject.getString("account_name");
                                            String bank_name = jsonObject.getString("bank_name");
                                            String branch_name = jsonObject.getString("branch_name");
                                            String swift_code = jsonObject.getString("swift_code");
                                            String qrcode = jsonObject.getString("qrcode");
                                            String mellevik_eth_address = jsonObject.getString("mellevik_eth_address");
                                            String membership_fee = jsonObject.getString("membership_fee");
                                            String package_name = jsonObject.getString("package_name");
                                            // The optional country and currency fields follow.
                                            // Each is saved only when the key is present.
                                            if (jsonObject.has("user_country")) {
                                                String user_country = jsonObject.getString("user_country");
                                                Util.saveValueInPrefrences(mContext, "userCountry", user_country);
                                            }
                                            if (jsonObject.has("user_currency")) {
                                                String user_currency = jsonObject.getString("user_currency");
                                                Util.saveValueInPrefrences(mContext, "userCurrency", user_currency);
                                            }
                                            if (jsonObject.has("user_currency_symbol")) {
                                                String user_currency_symbol = jsonObject.getString("user_currency_symbol");
                                                Util.saveValueInPrefrences(mContext, "userCurrencySymbol", user_currency_symbol);
                                            }
                                            if (jsonObject.has("user_country_logo")) {
                                                String user_country_logo = jsonObject.getString("user_country_logo");
                                                Util.saveValueInPrefrences(mContext, "userCountryLogo", user_country_logo);
                                            }
                                            if (jsonObject.has("user_fiat_currency_symbol")) {
                                                String user_currency_symbol = jsonObject.getString("user_fiat_currency_symbol");
                                                Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", user_currency_symbol);
                                            }
                                            // Stored under "userCountryLogo", the same key used
                                            // for user_country_logo. When both keys are present,
                                            // this later value is the one kept.
                                            if (jsonObject.has("user_fiat_country_logo")) {
                                                String user_fiat_country_logo = jsonObject.getString("user_fiat_country_logo");
                                                Util.saveValueInPrefrences(mContext, "userCountryLogo", user_fiat_country_logo);
                                            }

                                            // Stored with saveIntValueInPrefrences. getInt throws
                                            // if the value can't be read as a number, which sends
                                            // the whole response to the error dialog.
                                            if (jsonObject.has("freeze_status")) {
                                                int freeze_status = jsonObject.getInt("freeze_status");
                                                Util.saveIntValueInPrefrences(mContext, "freeze_status", freeze_status);
                                            }
                                            if (jsonObject.has("is_mobileapp")) {
                                                int is_mobileapp = jsonObject.getInt("is_mobileapp");
                                                Util.saveIntValueInPrefrences(mContext, "isVerified", is_mobileapp);
                                            }
                                            if (jsonObject.has("referral_code")) {
                                                String referral_code = jsonObject.getString("referral_code");
                                                Util.saveValueInPrefrences(mContext, "refCode", referral_code);
                                            }
                                            if (jsonObject.has("rewards_on_referral")) {
                                                String rewards_on_referral = jsonObject.getString("rewards_on_referral");
                                                Util.saveValueInPrefrences(mContext, "rRefCode", rewards_on_referral);
                                            }
                                            if (jsonObject.has("rewardsamt_for_newuser")) {
                                                String rewardsamt_for_newuser = jsonObject.getString("rewardsamt_for_newuser");
                                                Util.saveValueInPrefrences(mContext, "rwAmt", rewardsamt_for_newuser);
                                            }
                                            if (jsonObject.has("rewards_percent_for_sponsor")) {
                                                String rewards_percent_for_sponsor = jsonObject.getString("rewards_percent_for_sponsor");
                                                Util.saveValueInPrefrences(mContext, "rwPer", rewards_percent_for_sponsor);
                                            }
                                            if (jsonObject.has("total_rewards")) {
                                                String total_rewards = jsonObject.getString("total_rewards");
                                                Util.saveValueInPrefrences(mContext, "totalRw", total_rewards);
                                            }
                                            // The same comma stripping as transaction_fee: "1,000"
                                            // is stored as "1000". The null check covers the local
                                            // variable only.
                                            if (jsonObject.has("min_evr_for_referral_link")) {
                                                String min_evr_for_referral_link = jsonObject.getString("min_evr_for_referral_link");
                                                if (min_evr_for_referral_link != null && min_evr_for_referral_link.contains(",")) {
                                                    min_evr_for_referral_link = min_evr_for_referral_link.replaceAll(",", "");
                                                }
                                                Util.saveValueInPrefrences(mContext, "minRwLink", min_evr_for_referral_link);
                                            }
                                            if (jsonObject.has("referred_user_count")) {
                                                String referred_user_count = jsonObject.getString("referred_user_count");
                                                Util.saveValueInPrefrences(mContext, "refUserCount", referred_user_count);
                                            }
                                            if (jsonObject.has("referral_desc")) {
                                                String referral_desc = jsonObject.getString("referral_desc");
                                                Util.saveValueInPrefrences(mContext, "refDesc", referral_desc);
                                            }
                                            if (jsonObject.has("referral_img")) {
                                                String referral_img = jsonObject.getString("referral_img");
                                                Util.saveValueInPrefrences(mContext, "refShareImg", referral_img);
                                            }
                                            if (jsonObject.has("referral_information_image")) {
                                                String referral_information_image = jsonObject.getString("referral_information_image");
                                                Util.saveValueInPrefrences(mContext, "refImg", referral_information_image);
                                            }
                                            // Defaults to the empty string when absent, so the
                                            // Profile constructor never gets an unset value for
                                            // this field.
                                            String total_blocked_tokens = "";
                                            if (jsonObject.has("total_blocked_tokens")) {
                                                total_blocked_tokens = jsonObject.getString("total_blocked_tokens");
                                            }
                                            // The three minimum-reward thresholds each get the
                                            // same comma stripping before storage, so the stored
                                            // form is a plain number such as "5000".
                                            if (jsonObject.has("min_rewards_for_redeem")) {
                                                String min_rewards_for_redeem = jsonObject.getString("min_rewards_for_redeem");
                                                if (min_rewards_for_redeem != null && min_rewards_for_redeem.contains(",")) {
                                                    min_rewards_for_redeem = min_rewards_for_redeem.replaceAll(",", "");
                                                }
                                                Util.saveValueInPrefrences(mContext, "minRedeem", min_rewards_for_redeem);
                                            }
                                            if (jsonObject.has("min_rewards_for_exchange")) {
                                                String min_rewards_for_exchange = jsonObject.getString("min_rewards_for_exchange");
                                                if (min_rewards_for_exchange != null && min_rewards_for_exchange.contains(",")) {
                                                    min_rewards_for_exchange = min_rewards_for_exchange.replaceAll(",", "");
                                                }
                                                Util.saveValueInPrefrences(mContext, "minExchange", min_rewards_for_exchange);
                                            }
                                            if (jsonObject.has("min_rewards_for_by_btc")) {
                                                String min_rewards_for_by_btc = jsonObject.getString("min_rewards_for_by_btc");
                                                if (min_rewards_for_by_btc != null && min_rewards_for_by_btc.contains(",")) {
                                                    min_rewards_for_by_btc = min_rewards_for_by_btc.replaceAll(",", "");
                                                }
                                                Util.saveValueInPrefrences(mContext, "minRewardBtc", min_rewards_for_by_btc);
                                            }
                                            if (jsonObject.has("update_upliner_ref_code_status")) {
                                                int update_upliner_ref_code_status = jsonObject.getInt("update_upliner_ref_code_status");
                                                Util.saveIntValueInPrefrences(mContext, "refCodeStatus", update_upliner_ref_code_status);
                                            }
                                            // The flag is written only when the status equals 2.
                                            // Any other value, or a missing key, leaves
                                            // "refDialog" as it was.
                                            if (jsonObject.has("referral_popup_onetime_status") && jsonObject.getInt("referral_popup_onetime_status") == 2) {
                                                Util.saveBooleanValueInPrefrences(mContext, "refDialog", true);
                                            }
                                            if (jsonObject.has("upliner_name_refcode")) {
                                                String upliner_name_refcode = jsonObject.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", upliner_name_refcode);
                                            }
                                            // The KYC fields that follow are copied one to one
                                            // into preferences under short keys, each only when
                                            // present.
                                            if (jsonObject.has("kyc_status")) {
                                                String kyc_status = jsonObject.getString("kyc_status");
                                                Util.saveValueInPrefrences(mContext, "kycStatus", kyc_status);
                                            }

                                            if (jsonObject.has("kyc_btn")) {
                                                String kyc_btn = jsonObject.getString("kyc_btn");
                                                Util.saveValueInPrefrences(mContext, "kycBtn", kyc_btn);
                                            }
                                            if (jsonObject.has("kyc_country")) {
                                                String kyc_country = jsonObject.getString("kyc_country");
                                                Util.saveValueInPrefrences(mContext, "kycCountry", kyc_country);
                                            }

                                            if (jsonObject.has("kyc_access_code")) {
                                                String kyc_access_code = jsonObject.getString("kyc_access_code");
                                                Util.saveValueInPrefrences(mContext, "kycCode", kyc_access_code);
                                            }
                                            if (jsonObject.has("kyc_amount")) {
                                                String kyc_amount = jsonObject.getString("kyc_amount");
                                                Util.saveValueInPrefrences(mContext, "kycAmount", kyc_amount);
                                            }
                                            if (jsonObject.has("kyc_verification")) {
                                                String kyc_verification = jsonObject.getString("kyc_verification");
                                                Util.saveValueInPrefrences(mContext, "kycVerif", kyc_verification);
                                            }
                                            if (jsonObject.has("kyc_text")) {
                                                String kyc_text = jsonObject.getString("kyc_text");
                                                Util.saveValueInPrefrences(mContext, "kycText", kyc_text);
                                            }
                                            if (jsonObject.has("kyc_mobile")) {
                                                String kyc_mobile = jsonObject.getString("kyc_mobile");
                                                Util.saveValueInPrefrences(mContext, "kycMobile", kyc_mobile);
                                            }
                                            if (jsonObject.has("kyc_email")) {
                                                String kyc_email = jsonObject.getString("kyc_email");
                                                Util.saveValueInPrefrences(mContext, "kycEmail", kyc_email);
                                            }
                                            if (jsonObject.has("kyc_mandatory")) {
                                                String kyc_mandatory = jsonObject.getString("kyc_mandatory");
                                                Util.saveValueInPrefrences(mContext, "kycMandatory", kyc_mandatory);
                                            }
                                            // The status becomes a string flag: 1 stores "true",
                                            // and any other integer stores the empty string.
                                            if (jsonObject.has("device_id_status")) {
                                                int device_id_status = jsonObject.getInt("device_id_status");
                                                if (device_id_status == 1) {
                                                    Util.saveValueInPrefrences(mContext, "devicesent", "true");
                                                } else {
                                                    Util.saveValueInPrefrences(mContext, "devicesent", "");
                                                }
                                            }

                                            if (jsonObject.has("min_val_for_paybills")) {
                                                String min_val_for_paybills = jsonObject.getString("min_val_for_paybills");
                                                Util.saveValueInPrefrences(mContext, "minPayRedeem", min_val_for_paybills);
                                            }

                                            if (jsonObject.has("max_usd_val_for_each_trans_exchange")) {
                                                String max_usd_val_for_each_trans_exchange = jsonObject.getString("max_usd_val_for_each_trans_exchange");
                                                Util.saveValueInPrefrences(mContext, "maxLimitforexchange", max_usd_val_for_each_trans_exchange);
                                            }

                                            if (jsonObject.has("max_usd_val_for_day_trans_exchange")) {
                                                String max_usd_val_for_day_trans_exchange = jsonObject.getString("max_usd_val_for_day_trans_exchange");
                                                Util.saveValueInPrefrences(mContext, "maxdayLimitforexchange", max_usd_val_for_day_trans_exchange);
                                            }

                                            // The feature tab switches are stored as ints under
                                            // their own keys. The values are copied as received,
                                            // with no range check.
                                            if (jsonObject.has("exchange_tab")) {
                                                int exchange_tab = jsonObject.getInt("exchange_tab");
                                                Util.saveIntValueInPrefrences(mContext, "exchangeTab", exchange_tab);
                                            }

                                            if (jsonObject.has("paybills_tab")) {
                                                int paybills_tab = jsonObject.getInt("paybills_tab");
                                                Util.saveIntValueInPrefrences(mContext, "paybillTab", paybills_tab);
                                            }

                                            if (jsonObject.has("psigen_trading_tab")) {
                                                int psigen_trading_tab = jsonObject.getInt("psigen_trading_tab");
                                                Util.saveIntValueInPrefrences(mContext, "psigenTab", psigen_trading_tab);
                                            }

                                            if (jsonObject.has("psigen_join_tab")) {
                                                int psigen_join_tab = jsonObject.getInt("psigen_join_tab");
                                                Util.saveIntValueInPrefrences(mContext, "psigenJoinTab", psigen_join_tab);
                                            }

                                            if (jsonObject.has("luxdraw_tab")) {
                                                int luxdraw_tab = jsonObject.getInt("luxdraw_tab");
                                                Util.saveIntValueInPrefrences(mContext, "luxdrawTab", luxdraw_tab);
                                            }

                                            if (jsonObject.has("mellevik_plus_tab")) {
                                                int mellevik_plus_tab = jsonObject.getInt("mellevik_plus_tab");
                                                Util.saveIntValueInPrefrences(mContext, "mellevik_plus_tab", mellevik_plus_tab);
                                            }

                                            if (jsonObject.has("psigen_earnings_tab")) {
                                                int psigen_earnings_tab = jsonObject.getInt("psigen_earnings_tab");
                                                Util.saveIntValueInPrefrences(mContext, "psigen_earnings_tab", psigen_earnings_tab);
                                            }

                                            if (jsonObject.has("evrplus_earnings_tab")) {
                                                int evrplus_earnings_tab = jsonObject.getInt("evrplus_earnings_tab");
                                                Util.saveIntValueInPrefrences(mContext, "evrplus_earnings_tab", evrplus_earnings_tab);
                                            }

                                            if (jsonObject.has("luxdraw_earnings_tab")) {
                                                int luxdraw_earnings_tab = jsonObject.getInt("luxdraw_earnings_tab");
                                                Util.saveIntValueInPrefrences(mContext, "luxdraw_earnings_tab", luxdraw_earnings_tab);
                                            }
                                            if (jsonObject.has("earnings_tab")) {
                                                int earnings_tab = jsonObject.getInt("earnings_tab");
                                                Util.saveIntValueInPrefrences(mContext, "earnings_tab", earnings_tab);
                                            }

                                            // Deactivated accounts get the localized
                                            // account_deactivated text stored. Any non-zero status
                                            // clears it to the empty string.
                                            if (user_status == 0) {
                                                Util.saveValueInPrefrences(mContext, "Deactivated", getString(R.string.account_deactivated));
                                            } else {
                                                Util.saveValueInPrefrences(mContext, "Deactivated", "");
                                            }

                                            // The combined name is first_name + " " + last_name,
                                            // so "Ann" and "Lee" give "Ann Lee". The two parts are
                                            // also passed separately further along the argument
                                            // list.
                                            Profile profile = new Profile(email, user_status, mobile_no,
                                                    first_name + " " + last_name, tokens, currency_symbol,
                                                    currency, price, token_rate, profile_pic, dob, registration_date,
                                                    id_type, id_number, account_no, account_name, bank_name, branch_name,
                                                    swift_code, qrcode, mellevik_eth_address, membership_fee, package_name,
                                                    first_name, last_name, total_blocked_tokens, user_id);

                                            // Writes the profile through the application's
                                            // database instance, not the dbHelper field. This runs
                                            // before the broadcast, so the stored profile is
                                            // updated when listeners are told.
                                            MellevikApplication.getDBInstance().updateProfile(profile);

                                            // The ID number value is saved to "id" only when the
                                            // key is present; a null is turned into the empty
                                            // string first.
                                            if (jsonObject.has("id_number_value")) {
                                                String id_number_value = jsonObject.getString("id_number_value");
                                                if (id_number_value == null)
                                                    id_number_value = "";
                                                Util.saveValueInPrefrences(mContext, "id", id_number_value);
                                            }

                                            // mellevik_eth_address is a required field read above,
                                            // so this save is unconditional, unlike the optional
                                            // coin addresses below.
                                            Util.saveValueInPrefrences(mContext, "evrAddress", mellevik_eth_address);

                                            if (jsonObject.has("btc_address")) {
                                                String btc_address = jsonObject.getString("btc_address");
                                                Util.saveValueInPrefrences(mContext, "btcAddress", btc_address);
                                            }
                                            if (jsonObject.has("eth_address")) {
                                                String eth_address = jsonObject.getString("eth_address");
                                                Util.saveValueInPrefrences(mContext, "ethAddress", eth_address);
                                            }
                                            if (jsonObject.has("ltc_address")) {
                                                String ltc_address = jsonObject.getString("ltc_address");
                                                Util.saveValueInPrefrences(mContext, "ltcAddress", ltc_address);
                                            }

                                            if (jsonObject.has("btc_qrcode")) {
                                                String btc_qrcode = jsonObject.getString("btc_qrcode");
                                                Util.saveValueInPrefrences(mContext, "btcQrCode", btc_qrcode);
                                            }
                                            if (jsonObject.has("eth_qrcode")) {
                                                String eth_qrcode = jsonObject.getString("eth_qrcode");
                                                Util.saveValueInPrefrences(mContext, "ethQrCode", eth_qrcode);
                                            }
                                            if (jsonObject.has("ltc_qrcode")) {
                                                String ltc_qrcode = jsonObject.getString("ltc_qrcode");
                                                Util.saveValueInPrefrences(mContext, "ltcQrCode", ltc_qrcode);
                                            }

                                            // Local broadcast carrying the new Profile. Only
                                            // receivers registered with LocalBroadcastManager for
                                            // this action string in this process receive it.
                                            Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                            intent.putExtra("profile", profile);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                            // Name, id and number are kept in preferences as well
                                            // as in the profile, stored after the broadcast has
                                            // gone out.
                                            Util.saveValueInPrefrences(mContext, "userName", first_name);
                                            Util.saveValueInPrefrences(mContext, "lastName", last_name);
                                            Util.saveValueInPrefrences(mContext, "userId", user_id);
                                            Util.saveValueInPrefrences(mContext, "number", mobile_no);

                                            // getProfile true is the same extra the lock-screen
                                            // success path sends. finish removes this screen from
                                            // the stack.
                                            Intent intents = new Intent(mContext, DashboardActivity.class);
                                            intents.putExtra("getProfile", true);
                                            startActivity(intents);
                                            finish();
                                        } else {
                                            // user_info parsed to an empty object: nothing from it
                                            // is saved, but the top-level preferences stored above
                                            // remain.
                                            showErrorDialog(getString(R.string.unable_connect));
                                        }
                                    } else {
                                        showErrorDialog(getString(R.string.unable_connect));
                                    }
                                } else if (status != null && status.equalsIgnoreCase("Failure")) {
                                    String msg = responseObj.getString("message");
                                    if (msg != null && msg.equalsIgnoreCase("Imei nuumber not same")) {
                                        Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                                        Intent intent = new Intent();
                                        intent.putExtra("imeiMatch", true);
                                        setResult(Activity.RESULT_CANCELED, intent);
                                        finish();
                                    } else {
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            showErrorDialog(msg);
                                        } else {
                                            showErrorDialog(getString(R.string.unable_connect));
                                        }
                                    }
                                } else {
                                    showErrorDialog(getString(R.string.unable_connect));
                                }
                            } else {
                                showErrorDialog(getString(R.string.unable_connect));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(getString(R.string.unable_connect));
                        }
                        // Runs after every path in onSuccess, including the error dialogs and the
                        // finish calls, so the progress dialog is always cleaned up here.
                        dismissProgress();
                    }

                    // Checks the error body for an expired session first. If it isn't one, the
                    // error type picks between the internet dialog and the generic error dialog.
                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            Util.showLog("eror " + error.toString());
                            // Dismissed before any dialog is shown, so the progress dialog never
                            // sits on top of the error dialogs.
                            dismissProgress();
                            // Parsing the error body has its own try. A body that isn't JSON is
                            // only printed, and handling falls through to the connection checks
                            // below.
                            try {
                                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                    // The raw response bytes become a String with the platform
                                    // default charset. Wrapping them in a VolleyError only carries
                                    // that text to getMessage.
                                    VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                                    if (errorNew != null && errorNew.getMessage() != null) {
                                        JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                        if (jsonObject != null && jsonObject.length() > 0) {
                                            Util.showLog("eror " + jsonObject.toString());
                                            // "error" is checked before "message", and they are
                                            // exclusive. A body such as
                                            // {"error":"x","message":"Unauthenticated."} does not
                                            // trigger the token dialog.
                                            if (jsonObject.has("error")) {
                                                String msg = jsonObject.getString("error");
                                                if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("Unauthenticated.")) {
                                                    // The return skips the connection and error dialogs,
                                                    // so only the session-expired dialog shows.
                                                    showTokenExpireDialog();
                                                    return;
                                                }
                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent();
                            // The check matches on text. Throwable.toString starts with the
                            // exception's class name, so a Volley NoConnectionError contains this
                            // substring.
                            if (error.toString().contains("NoConnectionError")) {
                                intent.putExtra("internet", true);
                                showInternetDialog(true);
                            } else {
                                showErrorDialog(getString(R.string.unable_connect));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty. This activity shows its own progress dialog through
                    // showProgress(String) instead.
                    @Override
                    public void showProgress() {

                    }
                });
            } else {
                // Offline before sending: the same internet dialog as on a connection error, with
                // retry enabled.
                showInternetDialog(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Both outcomes dismiss the dialog first. onFailure returns RESULT_CANCELED with "internet"
     * and closes the screen. onSuccess either resends the request (retry true) or moves on to the
     * retry dialog.
     */
    private void showInternetDialog(final boolean retry) {
        try {
            // Assigned to the shared field, which replaces any dialog reference showErrorDialog
            // held. The earlier dialog is not dismissed here.
            alertDialogCallback = new AlertDialogCallback(mContext, null,
                    getString(R.string.no_connection), null,
                    getString(R.string.exit), getString(R.string.retry_finger),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    Intent intent = new Intent();
                    intent.putExtra("internet", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }

                @Override
                public void onSuccess(String mesg) {
                    dismissDialog(alertDialogCallback);
                    if (retry) {
                        sendUserReq();
                    } else {
                        showRetryDialog();
                    }
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes close the screen with RESULT_CANCELED and "internet". onSuccess adds "retry",
     * the pair that onActivityResult in this class treats as "reopen the lock screen".
     */
    private void showRetryDialog() {
        try {
            retryDialogCallback = new AlertDialogCallback(mContext, null,
                    getString(R.string.retry), null,
                    null, getString(R.string.continue_finger),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissDialog(retryDialogCallback);
                    Intent intent = new Intent();
                    intent.putExtra("internet", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }

                @Override
                public void onSuccess(String mesg) {
                    dismissDialog(retryDialogCallback);
                    Intent intent = new Intent();
                    intent.putExtra("internet", true);
                    intent.putExtra("retry", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            });
            retryDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe helper: it dismisses only a dialog that exists and is still showing, so it can be
     * called in onDestroy for dialogs never created.
     */
    private void dismissDialog(AlertDialogCallback alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * The old dialog is dismissed before the new one is created. Otherwise the earlier dialog
     * would lose its last reference while still on screen.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Clears the reference after dismissing, so a second call does nothing and showProgress always
     * starts from a clean state.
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
     * The three unavailable-fingerprint callbacks each store false under "fingerSetting" and
     * record a matching message. The screen stays open for the access-code route.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
        fingerPrintErrorMesg = getString(R.string.device_doesnot_have_fingerprint_scanner);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
        fingerPrintErrorMesg = getString(R.string.no);
    }

    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
        fingerPrintErrorMesg = getString(R.string.running_older_version);
    }

    /**
     * After a match the icon and text turn green, and then sendUserReq starts loading the account.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        try {
            iv_finger.setImageResource(R.drawable.green_fingerprint);
            tv_fingerprintDesc.setText(getString(R.string.fingerprint_recognised));
            tv_fingerprintDesc.setTextColor(getResources().getColor(R.color.parrot_green));
            sendUserReq();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every failure sets the red icon and text colour first. The switch then sets the message only
     * for the three listed codes; any other code leaves the previous text.
     */
    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        try {
            iv_finger.setImageResource(R.drawable.red_fingerprint);
            tv_fingerprintDesc.setTextColor(getResources().getColor(R.color.red_text_Color));
            // Error codes reported by FingerPrintAuthHelper
            switch (errorCode) {
                case 456:
                    tv_fingerprintDesc.setText(getString(R.string.cannnot_recognise_finger));
                    break;
                case 566:
                    tv_fingerprintDesc.setText(getString(R.string.cannot_initialize_fingerprint));
                    break;

                case 843:
                    // Shows the helper's own errorMessage exactly as received.
                    tv_fingerprintDesc.setText(errorMessage);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every dialog this activity may still hold, so none remains attached to a window that
     * is being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            dismissDialog(alertDialogCallback);
            dismissDialog(retryDialogCallback);
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts listening each time the screen comes to the front, paired with stopAuth in onPause,
     * so the sensor is used only while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.startAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopAuth is called here as well as in onPause, then the activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Dismisses any earlier copy first, so at most one token-expiry dialog is referenced at a
     * time.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        if (mContext != null) {
            // On confirm it sets isProfile false and verify_email "twofa", then applies the
            // language through Util.setLang.
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String mesg) {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");

                    Util.setLang(mContext);
                    Intent in = new Intent(mContext, LoginActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and removes
                    // every activity in the current one, so back cannot return to the account
                    // screens. mContext is then cast back to this activity to finish it.
                    startActivity(in);
                    ((Activity) mContext).finish();
                }

                @Override
                public void onFailure() {

                }
            });
            tokenExpireDialog.show();
        }
    }

    /**
     * Same dismiss-then-clear pattern as dismissProgress, so calling it repeatedly, or in
     * onDestroy, does nothing once the dialog is gone.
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
     * Dismisses the dialog currently in the shared field before replacing it. Both outcomes then
     * return RESULT_CANCELED with no Intent, so the caller finds none of the extras keys, and the
     * screen closes.
     */
    private void showErrorDialog(String msg) {
        try {
            dismissDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null,
                    msg, null,
                    null, getString(R.string.ok),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onSuccess(String mesg) {
                    dismissDialog(alertDialogCallback);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
