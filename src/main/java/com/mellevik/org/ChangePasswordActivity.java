/*
 * Lets a signed-in user change their password. The form's current, new and confirm values are
 * checked locally, then posted to the "change-password" endpoint with the stored token in the
 * Authorization header. When the "chPw" preference is "google", passing the checks swaps the form
 * for a code pane, and the request goes out only after a code is entered, sent as tac_num. A
 * "Session Expired" reply fetches a fresh nodeApiAuth value and replays the call that failed, and
 * "Unauthenticated." offers a return to login. A separate dialog chain requests an emailed code
 * instead and closes the screen with RESULT_OK and a changePwd flag.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private ImageView iv_pwd, iv_newpwd;
    /**
     * ed_key holds the current password, ed_sixdigitkey the new one, ed_confi_sixtrankey its
     * confirmation and ed_pin the code typed in the second pane.
     */
    private EditText ed_key, ed_sixdigitkey, ed_confi_sixtrankey, ed_pin;
    /**
     * ll_main holds the password form and ll_gmain the code pane; sendChangePwReq hides the first
     * and shows the second in Google mode.
     */
    private LinearLayout ll_home, ll_main, ll_gmain;
    /**
     * isPwVisible and isKeyVisible record whether each password field is shown as plain text.
     * isGoogle is set once in initView and picks between sending at once and asking for a code
     * first.
     */
    private boolean isPwVisible, isKeyVisible, isGoogle;
    private Context mContext;
    private Typeface mmedium, mRegular, msemibold;
    private TextView tv_title, tv_continue;
    private TransparentProgressDialog dialog;
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;
    /**
     * Holds whichever of the three VersionUpgradeDialog prompts was created last, so the next
     * prompt can dismiss it before showing itself.
     */
    private VersionUpgradeDialog versionDialogCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(ChangePasswordActivity.this);
        setContentView(R.layout.activity_change_pwd);
        // Any exception while binding views is only printed, so the screen can stay partly bound
        // with some listeners unset.
        try {
            mContext = this;
            Util.setLocale(ChangePasswordActivity.this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            // Google mode is on only when the saved "chPw" value equals "google", ignoring case. A
            // missing or empty value leaves isGoogle false.
            String pwType = Util.getValuePreferences(ChangePasswordActivity.this, "chPw");
            if (pwType != null && !TextUtils.isEmpty(pwType)) {
                if (pwType.equalsIgnoreCase("google")) {
                    isGoogle = true;
                }
            }
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.changepswd));
            tv_title.setTypeface(msemibold);
            ed_key = findViewById(R.id.ed_key);
            ed_key.setTypeface(mRegular);
            ed_sixdigitkey = findViewById(R.id.ed_sixdigitkey);
            ed_sixdigitkey.setTypeface(mRegular);
            ed_confi_sixtrankey = findViewById(R.id.ed_confi_sixtrankey);
            ed_confi_sixtrankey.setTypeface(mRegular);
            tv_continue = findViewById(R.id.tv_continue);
            tv_continue.setTypeface(msemibold);
            tv_continue.setOnClickListener(this);
            iv_pwd = findViewById(R.id.iv_pwd);
            iv_pwd.setOnClickListener(this);
            iv_newpwd = findViewById(R.id.iv_newpwd);
            iv_newpwd.setOnClickListener(this);
            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            ll_main = findViewById(R.id.ll_cmain);
            ll_gmain = findViewById(R.id.ll_gmain);

            ed_pin = findViewById(R.id.ed_pin);
            ed_pin.setTypeface(mRegular);
            TextView tv_cancel = findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);
            TextView tv_okk = findViewById(R.id.tv_okk);
            tv_okk.setTypeface(mRegular);
            tv_okk.setOnClickListener(this);

            TextView tv_enter_verification = findViewById(R.id.tv_enterverficationCode);
            tv_enter_verification.setTypeface(mRegular);
            // The string resources carry markup, so Html.fromHtml renders it rather than showing
            // the tags as text.
            String text_enter_verification = getString(R.string.six_digit_authenticate);
            tv_enter_verification.setText(Html.fromHtml(text_enter_verification));

            TextView tv_having_pblems = findViewById(R.id.tv_having_pblems);
            String text_having_pblems = getString(R.string.having_pblems);
            tv_having_pblems.setText(Html.fromHtml(text_having_pblems));
            tv_having_pblems.setOnClickListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                String old_password = Util.getDecryptValuePreferences(mContext, "password");
                // Each field is trimmed here and again in sendReq, so leading or trailing spaces
                // are never part of a password.
                sendChangePwReq(ed_key.getText().toString().trim(), old_password, ed_sixdigitkey.getText().toString().trim(), ed_confi_sixtrankey.getText().toString().trim());
                break;
            // Toggles plain-text display of the current password. It flips only when the field has
            // text; an empty field is just forced back to hidden if it was visible.
            case R.id.iv_pwd:
                try {
                    String pas = ed_key.getText().toString().trim();
                    if (pas != null && !TextUtils.isEmpty(pas)) {
                        if (!isPwVisible) {
                            isPwVisible = true;
                            // Plain TYPE_CLASS_TEXT shows the characters; adding
                            // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                            ed_key.setInputType(InputType.TYPE_CLASS_TEXT);
                            iv_pwd.setImageResource(R.drawable.showpsw);
                        } else {
                            isPwVisible = false;
                            ed_key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_pwd.setImageResource(R.drawable.hidepsw);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text, for example at 6 for a six-character entry.
                        ed_key.setSelection(pas.length());
                    } else {
                        if (isPwVisible) {
                            isPwVisible = false;
                            ed_key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_pwd.setImageResource(R.drawable.hidepsw);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The same toggle as iv_pwd, applied to the new-password field and tracked by
            // isKeyVisible. The confirm field has no toggle.
            case R.id.iv_newpwd:
                try {
                    String pas = ed_sixdigitkey.getText().toString().trim();
                    if (pas != null && !TextUtils.isEmpty(pas)) {
                        if (!isKeyVisible) {
                            isKeyVisible = true;
                            ed_sixdigitkey.setInputType(InputType.TYPE_CLASS_TEXT);
                            iv_newpwd.setImageResource(R.drawable.showpsw);
                        } else {
                            isKeyVisible = false;
                            ed_sixdigitkey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_newpwd.setImageResource(R.drawable.hidepsw);
                        }
                        ed_sixdigitkey.setSelection(pas.length());
                    } else {
                        if (isKeyVisible) {
                            isKeyVisible = false;
                            ed_sixdigitkey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_newpwd.setImageResource(R.drawable.hidepsw);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_home:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;

            // The OK button on the code pane. An empty code shows an alert; otherwise sendReq
            // sends the change with the code attached.
            case R.id.tv_okk:
                if (TextUtils.isEmpty(ed_pin.getText().toString().trim())) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));
                } else {
                    sendReq();
                }
                break;
            case R.id.tv_having_pblems:
                // Opens the first step of the emailed-code chain: showGoogleProblemDialog, then
                // showVerifyDialog, then setVerifyEmailApi.
                showGoogleProblemDialog(getString(R.string.multi_factor_authen));
                break;
            default:
                break;
        }
    }

    /**
     * Runs the local checks in a fixed order and stops at the first failure with a toast: network
     * first, then each of the three fields non-empty, then new equal to confirm, then new
     * different from current. For example, new "abc1" with confirm "abc2" stops at the mismatch
     * check, and current "abc1" with new and confirm both "abc1" stops at the last check.
     */
    private void sendChangePwReq(String currentKey, String oldPw, String newPw, String confirmpw) {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            if (currentKey == null || TextUtils.isEmpty(currentKey)) {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.please_entercurrentpassword));
                return;
            }
            if (newPw == null || TextUtils.isEmpty(newPw)) {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.please_enternewpassword));
                return;
            }
            if (confirmpw == null || TextUtils.isEmpty(confirmpw)) {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.please_enterconfirmpassword));
                return;
            }
            if (!newPw.equals(confirmpw)) {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.new_confirmpswd));
                return;
            }
            if (currentKey.equals(newPw)) {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.old_newpswdaresame));
                return;
            }
            // In Google mode nothing is sent yet. Swapping the panes waits for the code, and the
            // tv_okk handler calls sendReq.
            if (isGoogle) {
                ll_main.setVisibility(View.GONE);
                ll_gmain.setVisibility(View.VISIBLE);
            } else {
                sendReq();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Rereads all four fields instead of taking arguments, so the same method serves the continue
     * button, the code pane's OK button and the replay after a session refresh.
     */
    private void sendReq() {
        try {
            String otp = ed_pin.getText().toString().trim();
            String currentKey = ed_key.getText().toString().trim();
            String newPw = ed_sixdigitkey.getText().toString().trim();
            String confirmpw = ed_confi_sixtrankey.getText().toString().trim();

            String savedEmail = Util.getValuePreferences(mContext, "email");
            // The prefix is everything before the last "@" of the saved email; "ab@cd" gives "ab".
            // With no "@", lastIndexOf returns -1 and substring throws, so the outer catch exits
            // before any progress is shown or request sent.
            String name = savedEmail.substring(0, savedEmail.lastIndexOf("@"));
            // Each of the three values is built as the prefix, then the typed text, then a fixed
            // digit suffix, and encoded from its UTF-8 bytes. Base64.DEFAULT ends each encoding
            // with a newline.
            String pwd = name + currentKey + "8965424321";
            String base64e = null;
            base64e = Base64.encodeToString(pwd.getBytes("UTF-8"), Base64.DEFAULT);

            String pwd2 = name + newPw + "8965424321";
            String base64e2 = null;
            base64e2 = Base64.encodeToString(pwd2.getBytes("UTF-8"), Base64.DEFAULT);

            String pwd3 = name + confirmpw + "8965424321";
            String base64e3 = null;
            base64e3 = Base64.encodeToString(pwd3.getBytes("UTF-8"), Base64.DEFAULT);


            // The progress dialog appears only after all three encodings succeed, so an early
            // exception never leaves a spinner behind.
            showProgress(getString(R.string.pleasewait));
            String token = Util.getValuePreferences(mContext, "token");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("current_password", base64e);
            params.put("new_password", base64e2);
            params.put("confirm_password", base64e3);
            params.put("platform", "android");
            // tac_num is added only in Google mode. Otherwise the code field is read but not sent.
            if (isGoogle)
                params.put("tac_num", otp);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The header value is the saved token type, one space, then the token.
            headers.put("Authorization", tokentype + " " + token);
            // Only the keys are logged; the values carry the encoded passwords
            Util.showLog("change " + params.keySet().toString());
            new BrexilyCallRequest(mContext, "change-password", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Dismissed first so each reply path ends without a spinner, except
                        // "Session Expired", where getNodeAPIAuth opens a new one.
                        dismissProgress();
                        Util.showLog("suce "+response.toString());
                        if (response != null && response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String result = response.getString("Result");

                                // Success counts only when Result matches this text exactly,
                                // ignoring case. Any other Result under a "Success" status falls
                                // through to the generic alert below.
                                if (result != null && result.equalsIgnoreCase("Password has been updated.")) {
                                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.password_hasbeenupdated));
                                    // The encrypted saved password is replaced with the new plain
                                    // value before the screen closes, so later reads of "password"
                                    // get the new one.
                                    Util.saveEncryptValueInPrefrences(mContext, "password", newPw);
                                    finish();
                                    return;
                                }

                            } else if (status != null && status.equalsIgnoreCase("Failure")) {
                                String result = response.getString("Result");
                                // Under "Failure", the mismatch text maps to a localized alert.
                                // "Unauthenticated." opens the login prompt, "Session Expired"
                                // refreshes the session and replays this request, and any other
                                // non-empty text is shown as the server sent it.
                                if (result != null && result.equalsIgnoreCase("Old Password does not match.")) {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.old_passworddoesnotmatch));
                                    return;
                                } else if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true);
                                        return;
                                    } else {
                                        appAlertDialog.show(result);
                                        return;
                                    }
                                } else {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unabletochangepassword));
                                    return;
                                }
                            }
                        }
                        // Reached for an empty response, a status that is neither "Success" nor
                        // "Failure", or an unmatched success text.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unabletochangepassword));

                    } catch (Exception e) {
                        // A missing "status" or "Result" key makes getString throw, which ends
                        // here with no alert shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror "+error.toString());
                        dismissProgress();
                        // Reads the error body as JSON. An "error" key takes precedence, and
                        // "message" is checked only when "error" is absent. Either one equal to
                        // "Unauthenticated." opens the login prompt.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            // Wrapping the body bytes in a VolleyError only carries the text into
                            // getMessage. A body that is not JSON makes the JSONObject constructor
                            // throw, so no alert is shown.
                            VolleyError errorres = new VolleyError(new String(error.networkResponse.data));
                            if (errorres != null && errorres.getMessage() != null) {
                                JSONObject result = new JSONObject(errorres.getMessage());
                                if (result != null && result.length() > 0) {
                                    Util.showLog("eror "+result.toString());
                                    if(result.has("error")){
                                        String errors = result.getString("error");
                                        if (errors != null && !TextUtils.isEmpty(errors) && errors.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }

                                    }else if(result.has("message")){
                                        String errors = result.getString("message");
                                        if (errors != null && !TextUtils.isEmpty(errors) && errors.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }


                                }
                            }

                        }
                        // Any other error reply, including a body with neither key, ends with the
                        // generic failure alert.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unabletochangepassword));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show Progress Dialog
     */
    private void showProgress(String message) {
        // Closing any current dialog first means chained calls such as a session refresh followed
        // by a replay never stack two progress dialogs.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, false);
        dialog.show();
    }

    /**
     * Dismiss Progress Dialog
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field lets the null check above skip work on repeated calls.
            dialog = null;
        }
    }

    /**
     * Replaces any open token prompt with a new one. Confirming it resets the profile flag, stores
     * "twofa" under "verify_email", reapplies the language and opens LoginActivity. The failure
     * callback does nothing, so the user stays on this screen.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        if (mContext != null) {
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String message) {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so
                    // Back cannot return to a screen whose token was rejected.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) mContext).finish();
                }

                @Override
                public void onFailure() {

                }

            });
            tokenExpireDialog.show();
        }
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
        // Both tracked dialogs are closed here so neither outlives the activity's window.
        dismissProgress();
        dismissTokenExpireDialog();
    }

    /**
     * The first prompt in the email chain. Confirming it builds a masked copy of the saved email
     * and moves on to showVerifyDialog; the failure callback only closes the prompt.
     */
    private void showGoogleProblemDialog(String message) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.sign_in_using), message, null, null, null, Util.getStringResourceByName(mContext, R.string.alternative_factors), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String message) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        String email = Util.getValuePreferences(mContext, "email");
                        // The regex replaces each character that has at least three characters
                        // before it and at least one more character before the "@". A local part
                        // "abcdefghi" becomes "abc*****i", and the domain is left as is because no
                        // "@" follows it.
                        String mail = email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                        String release_text = getString(R.string.release_text);
                        // The release_text resource is a format string, and the masked email fills
                        // its placeholder.
                        String text = String.format(release_text, mail);
                        showVerifyDialog(text);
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
     * The second prompt in the chain. Confirming it calls setVerifyEmailApi, and the failure
     * callback only closes the prompt.
     */
    private void showVerifyDialog(String message) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.email_verfication), message, null, null, null, Util.getStringResourceByName(mContext, R.string.verify), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String message) {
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
     * Asks the server to switch this change to an emailed code. The request carries the saved
     * userId and the nodeApiAuth session value, with settingType "changeLoggedPassword".
     */
    private void setVerifyEmailApi() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            // nodeApiAuth is the value getNodeAPIAuth saves, so a replay after "Session Expired"
            // picks up the refreshed session.
            String sessionid = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", sessionid);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "android");
            params.put("settingType", "changeLoggedPassword");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokentype + " " + token);
            // Only the keys are logged; the values carry the session id
            Util.showLog("changeGoogleApiparams " + params.keySet().toString());
            new CallRequest(mContext, "changeGoogleAuthOTPToEmailAPI", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response != null && response.length() > 0) {
                            Util.showLog("changeGoogleApisuce "+response.toString());
                            String status = response.getString("status");
                            // Both keys are read before status is checked, so a reply missing
                            // "Result" throws and the catch only closes the spinner.
                            String result = response.getString("Result");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    dismissProgress();
                                    showOtpSuccessDialog(result);
                                    return;
                                }
                            } else {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false);
                                        return;
                                    } else {
                                        dismissProgress();
                                        appAlertDialog.show(result);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached for an empty reply, or a "Success" status with an empty Result.
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.unable_connect));

                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // The generic alert is shown before the body is parsed, and the parsed
                        // body is only logged, so every transport failure looks the same to the
                        // user.
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.unable_connect));
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorres = new VolleyError(new String(error.networkResponse.data));
                            if (errorres != null && errorres.getMessage() != null) {
                                JSONObject result = new JSONObject(errorres.getMessage());
                                if (result != null && result.length() > 0) {
                                    Util.showLog("service eror "+result.toString());
                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given dialog if it is showing but leaves the field pointing to it. Each show
     * method then assigns a new dialog to the field.
     */
    private void dismissversionDialog(VersionUpgradeDialog versionDialog) {
        if (versionDialog != null) {
            if (versionDialog.isShowing()) {
                versionDialog.dismiss();
            }
        }

    }

    /**
     * The last prompt in the email chain. Both of its callbacks set RESULT_OK with changePwd true
     * and close this screen, so the caller gets the same result whichever way the prompt is
     * closed.
     */
    private void showOtpSuccessDialog(String message) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.confirmation), message, null, null, null, Util.getStringResourceByName(mContext, R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String message) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        Intent intent = new Intent();
                        intent.putExtra("changePwd", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        Intent intent = new Intent();
                        intent.putExtra("changePwd", true);
                        setResult(RESULT_OK, intent);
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
     * Gets a fresh nodeApiAuth session value and saves it, then replays the call that hit "Session
     * Expired": sendReq when is_chpw is true, setVerifyEmailApi otherwise. showProgress replaces
     * any spinner the failed call left open.
     */
    private void getNodeAPIAuth(boolean is_chpw) {
        try {
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokentype + " " + token);
            // Pending requests tagged "trans" are cancelled before the refresh is sent.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce "+response.toString());
                        if (response != null && response.length() > 0) {

                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String sessionid = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", sessionid);
                                // No dismiss is needed before the replay, because both replayed
                                // methods call showProgress, which closes this spinner first. A
                                // missing "nodeApiAuth" key throws and leaves this spinner open.
                                if (is_chpw) {
                                    sendReq();
                                } else {
                                    setVerifyEmailApi();
                                }

                                return;
                            }
                        }
                        // A reply without a "Success" status only closes the spinner, with no
                        // alert, so the failed call is not replayed.
                        dismissProgress();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror "+error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorres = new VolleyError(new String(error.networkResponse.data));
                            if (errorres != null && errorres.getMessage() != null) {
                                JSONObject result = new JSONObject(errorres.getMessage());
                                if (result != null && result.length() > 0) {
                                    Util.showLog("eror "+result.toString());
                                    // Same key precedence as the change request's error handler:
                                    // "error" first, then "message". Only "Unauthenticated." leads
                                    // to the login prompt.
                                    if(result.has("error")){
                                        String errors = result.getString("error");
                                        if (errors != null && !TextUtils.isEmpty(errors) && errors.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }

                                    }else if(result.has("message")){
                                        String errors = result.getString("message");
                                        if (errors != null && !TextUtils.isEmpty(errors) && errors.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }

                                }
                            }

                        }
                        // Any other error reply ends with the generic connection alert, and the
                        // original call is not retried.
                        appAlertDialog.show(getString(R.string.unable_connect));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
