package com.mellevik.org.fragment;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.RefrralDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MyWalletFragment extends Fragment implements View.OnClickListener,
        ExtrasKey, SwipeRefreshLayout.OnRefreshListener{

    private Context mContext;

    private Typeface mRegular;

    private double mEVRBalance;

    private int timePos = 0;

    private double minAmount;

    private boolean isVisible = false;

    private boolean isRDialog = true;

    private Dialog referdialog;

    private EditText et_referal_code;

    private String minRAmount, refDesc;

    private List<CurrencyType> gain24hrList, gain7dList, gain1hrList, loss24hrList,
            loss7dList, loss1hrList;

    private AppAlertDialog appAlertDialog;

    private TransparentProgressDialog dialog;

    private File file, refFile;

    private String pathName;

    private TokenExpireDialog tokenExpireDialog;

    private void showTokenExpireDialog() {
        // Several failing requests can each reach this method, so the previous prompt is closed
        // first and at most one stays on screen.
        dismissTokenExpireDialog();

        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                // These values are written before the login screen is started.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);

                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);

                Intent mIntent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
                // wallet screen once the session is gone. The cast below assumes mContext is the
                // hosting Activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);

                ((Activity) mContext).finish();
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
            // The reference is cleared whether or not the dialog was visible, so the next call
            // always builds a fresh one.
            tokenExpireDialog = null;
        }
    }

    // Refreshes the node API session, then retries the request that failed with an expired session
    private void getNodeAPIAuth(boolean isRefferal, boolean isPopupRef) {
        try {
            String tUserId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> mFParams = new HashMap<String, String>();
            mFParams.put("user_id", tUserId);
            mFParams.put("app_name", "MELLEVIK");

            Map<String, String> mFHParams = new HashMap<String, String>();
            mFHParams.put("Accept", "application/json");
            mFHParams.put("Authorization", tokenType + " " + token);

            Util.showLog("rNodeApi req " + mFParams.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", mFHParams, mFParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("rNodeApi suce " + result.optString("status"));
                        // An empty object is ignored. A missing "status" or "nodeApiAuth" key
                        // throws and is caught, and then no request is retried.
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = result.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);

                                // The two flags pick which request is retried once the session is
                                // renewed. isRefferal wins if both are true, and with both false
                                // the balances are reloaded. Nothing is retried unless the reply
                                // status is "Success".
                                if (isRefferal) {
                                    sendRefPopupReq();
                                } else if (isPopupRef) {
                                    String referal_code = et_referal_code.getText().toString().trim();
                                    refPopupReq(referal_code);
                                } else {
                                    getAllBalance();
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
                        Util.showLog("rNodeApi eror "+error.toString());

                        // Only replies that carry a body are inspected. Timeouts and lost
                        // connections have no networkResponse and end here with no message. A body
                        // that is not JSON throws and is caught below.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror "+jsonObject.toString());
                                    // "error" is checked before "message", so when both keys exist
                                    // only "error" counts. Only the exact text "Unauthenticated."
                                    // (any letter case, trailing period included) opens the login
                                    // prompt.
                                    if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else {
                                        if (jsonObject.has("message")) {
                                            String errorMsg = jsonObject.getString("message");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTopList() {
        try {
            // timePos 1 selects the hourly lists and 2 the seven-day lists. Any other value,
            // including the initial 0, selects the 24-hour lists.
            if (timePos == 1) {
                showWalletDialog(gain1hrList, loss1hrList);
            } else if (timePos == 2) {
                showWalletDialog(gain7dList, loss7dList);
            } else {
                showWalletDialog(gain24hrList, loss24hrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReferral() {
        try {
            // Sharing is allowed when no minimum is set or the balance is strictly above it. With
            // minAmount 100, a balance of 100 shows the alert and 100.01 opens the share sheet.
            if (minAmount == 0 || mEVRBalance > minAmount) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // This falls back to "Invite" when no description was loaded.
                if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
                    intent.putExtra(Intent.EXTRA_TEXT, refDesc);
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, "Invite");
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                if (refFile != null && refFile.exists()) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            refFile));
                    intent.setType("image/*");
                } else if (file != null && file.exists()) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            file));
                    intent.setType("image/*");
                } else {
                    intent.setType("text/*");
                }
                // This lets the app picked in the chooser read the content URI attached above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Invite"));
            } else {
                // The min_evr_alert resource is expected to hold one string placeholder, which is
                // filled with minRAmount.
                showSetupTransDialog(String.format(Util.getStringResourceByName(mContext, R.string.min_evr_alert), minRAmount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
        }
    }

    private void showRefDialog() {
        try {
            // The popup is skipped only when the "refDialog" preference reads true.
            boolean isCheck = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!isCheck) {
                if (file != null && file.exists()) {
                    // Confirming the popup reports its status to the server.
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRefferalDialog() {
        try {
            // This is set on every call, even when the popup is then skipped.
            isRDialog = true;
            boolean isCheck = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!isCheck) {
                // The image path is built once and reused. The app directory preference is created
                // first if it is still empty, so the path is not built on an empty prefix.
                if (file == null) {
                    String everusdirectorypath = Util.getValuePreferences(mContext, "everusdirectorypath");
                    if (everusdirectorypath == null || TextUtils.isEmpty(everusdirectorypath)) {
                        Util.setupMellevikDirectory(mContext);
                    }

                    String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                    // For example, path "/d" and pathName "a.png" give
                    // "/d/Profile/.nomedia/a.png".
                    file = new File(path + "/Profile/.nomedia/" + pathName);
                }

                if (file.exists()) {
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                } else {
                    // When the image is not on disk, sendReferal is called instead of showing the
                    // popup without it.
                    sendReferal(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the referral popup status. A successful reply needs no further action. Session
     * failures renew the session with isRefferal set, which resends this request.
     */
    private void sendRefPopupReq() {
        try {
            String uToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> mFParams = new HashMap<String, String>();
            mFParams.put("app_name", "MELLEVIK");

            Map<String, String> mFHParams = new HashMap<String, String>();
            mFHParams.put("Accept", "application/json");
            mFHParams.put("Authorization", tokenType + " " + uToken);

            Util.showLog("referral req " + mFParams.toString());

            new CallRequest(mContext, "referralPopupStatus", mFHParams, mFParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("referral suce " + result.toString());

                        if (result.length() > 0) {
                            String status = result.getString("status");
                            // getString throws when "Result" is absent, even on success. The
                            // exception is caught below.
                            String message = result.getString("Result");

                            if (status == null || !status.equalsIgnoreCase("Success")) {
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true, false);
                                    }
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
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
                                // "status" is checked first, then "error", then "message". "Token
                                // Expired" and "Unauthenticated." both send the user to log in.
                                // The two session replies renew the session and resend this same
                                // request.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        showTokenExpireDialog();
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true, false);
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(true, false);
                                    }
                                } else if (jsonObject.has("error")) {
                                    String errorMsg = jsonObject.getString("error");
                                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }
                                } else {
                                    if (jsonObject.has("message")) {
                                        String errorMsg = jsonObject.getString("message");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refPopupReq(String referral_code) {
        try {
            // A null or blank code sends nothing and shows no progress dialog.
            if (referral_code != null && !TextUtils.isEmpty(referral_code)) {
                String uToken = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> mFParams = new HashMap<String, String>();
                mFParams.put("app_name", "MELLEVIK");
                mFParams.put("referral_code", referral_code);

                // Every reply path below dismisses this progress dialog before anything else,
                // including the exception path.
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                Util.showLog("referral req " + mFParams.toString());

                Map<String, String> mFHParams = new HashMap<String, String>();
                mFHParams.put("Accept", "application/json");
                mFHParams.put("Authorization", tokenType + " " + uToken);

                new CallRequest(mContext, "updateUplinerReferralCode", mFHParams, mFParams, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // The field is cleared on every reply, success or failure.
                            et_referal_code.setText("");
                            dismissProgress();

                            Util.showLog("referral suce " + result.toString());

                            if (result.length() > 0) {
                                String status = result.getString("status");
                                String message;
                                // "message" is preferred, and "Result" is read only when it is
                                // absent.
                                if (result.has("message")) {
                                    message = result.getString("message");
                                } else {
                                    message = result.getString("Result");
                                }

                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Updated Successfully")) {
                                            // The same value is stored here and for the "already
                                            // updated" reply below, so both outcomes leave the
                                            // stored status the same.
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);

                                            appAlertDialog.show(message);

                                            // The code-entry popup closes only on this exact
                                            // reply. Any other message leaves it open so the user
                                            // can try again.
                                            referdialog.dismiss();

                                            if (result.has("upliner_name_refcode")) {
                                                String referral = result.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", referral);
                                            }
                                        } else {
                                            appAlertDialog.show(message);
                                        }
                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                                    }
                                } else {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (message.equalsIgnoreCase("You have already updated upliner referral code.")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                        } else {
                                            appAlertDialog.show(message);
                                        }
                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Progress is dismissed here too, so a reply that fails to parse
                            // cannot leave the spinner on screen.
                            e.printStackTrace();
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            et_referal_code.setText("");
                            dismissProgress();
                            // The generic alert is shown before the body is read, so it also
                            // appears when a session refresh and retry follow.
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
                                    if (jsonObject.has("status")) {
                                        String status = jsonObject.getString("status");
                                        if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                            showTokenExpireDialog();
                                        } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(false, true);
                                        }
                                    } else if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else {
                                        if (jsonObject.has("message")) {
                                            String errorMsg = jsonObject.getString("message");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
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

    private OrangeDialog orangeDialog;

    /**
     * Same pattern as the token prompt: close it if it is showing, then drop the reference.
     */
    private void dismissOrangeDialog() {
        try {
            if (orangeDialog != null) {
                if (orangeDialog.isShowing()) {
                    orangeDialog.dismiss();
                }
                orangeDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSetupTransDialog(String msg) {
        try {
            Dialog mSetupDialog = new Dialog(mContext);
            mSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable. Only tv_plz_tryagain closes it.
            mSetupDialog.setContentView(R.layout.referal_dialog);
            mSetupDialog.getWindow().getAttributes().width = ActionBar.LayoutParams.MATCH_PARENT;
            // The window background is transparent, so the layout's own background is what shows.
            mSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSetupDialog.show();
            mSetupDialog.setCanceledOnTouchOutside(false);
            mSetupDialog.setCancelable(false);

            TextView tv_earnpoints = mSetupDialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);

            TextView tv_msg = mSetupDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            // msg is rendered as HTML, so tags in the resource text take effect.
            tv_msg.setText(Html.fromHtml(msg));

            TextView tv_plz_tryagain = mSetupDialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(view -> mSetupDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRequiredamtDialog(String msg) {
        try {
            Dialog mSetupDialog = new Dialog(mContext);
            mSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetupDialog.setContentView(R.layout.referal_dialog);
            mSetupDialog.getWindow().getAttributes().width = ActionBar.LayoutParams.MATCH_PARENT;
            mSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSetupDialog.show();
            mSetupDialog.setCanceledOnTouchOutside(false);
            mSetupDialog.setCancelable(false);

            TextView tv_earnpoints = mSetupDialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);

            TextView tv_msg = mSetupDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));

            TextView tv_plz_tryagain = mSetupDialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(view -> mSetupDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Util.showLog("setUserVisibleHint wallet "+isVisibleToUser);
            // The pager can call this before the view exists, so only the flag is stored here.
            isVisible = isVisibleToUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permission results come back with request code 5.
     */
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns false when both storage permissions are already granted, and true when a request was
     * started and the caller must wait for the result.
     */
    private boolean requestGallery() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(PERMISSIONS_GALLERY, 5);
            } else {
                requestPermissions(PERMISSIONS_GALLERY, 5);
            }
            return true;
        }
    }

}
