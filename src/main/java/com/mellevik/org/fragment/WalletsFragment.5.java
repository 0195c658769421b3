package com.mellevik.org.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.R;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.RefrralDialog;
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

/**
 * Wallet screen: shares the referral invite, submits upline codes, and checks KYC and freeze state
 * before opening the send screen.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey,
        SwipeRefreshLayout.OnRefreshListener {

    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog dialog;
    private EditText et_referal_code;
    private boolean isRDialog = true;
    private Context mContext;
    /**
     * file is the profile referral image under the app directory. refFile, when present, replaces
     * it for sharing.
     */
    private File file, refFile;
    private String pathName, refDesc;
    private Dialog referdialog;
    private boolean isVisible;
    private int freezeStatus;
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> gain7dList;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> loss7dList;
    private KYCDialogCallback kycDialogCallback;
    private double mEVRBalance;
    private Typeface mRegular;
    private double minAmount;
    private String minRAmount;
    private OrangeDialog orangeDialog;
    private int timePos;
    /**
     * Requested together under request code 5. The permission result handler must use the same
     * code.
     */
    private static String[] PERMISSIONS_GALLERY = {

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Exceptions from showWalletDialog, including those caused by lists that aren't loaded yet,
     * are only logged.
     */
    private void refreshTopList() {
        try {
            // timePos: 1 = one hour, 2 = seven days, otherwise 24 hours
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

    /**
     * Returns false when both permissions are already granted (checkSelfPermission returns -1 for
     * denied). True means a request with code 5 was just made, and the caller has to wait for the
     * result.
     */
    private boolean requestGallery() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != -1
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
            return false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSIONS_GALLERY, 5);
        } else {
            requestPermissions(PERMISSIONS_GALLERY, 5);
        }
        return true;
    }

    public void sendReferral() {
        try {
            // A minAmount of 0 turns the threshold off; otherwise the balance must be strictly
            // above it. With minAmount 50, a balance of exactly 50 gets the alert and 50.01 gets
            // the share sheet.
            if (minAmount == 0 || mEVRBalance > minAmount) {


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, refDesc);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Invite");
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");

                // refFile takes priority over file. The MIME type is image only when a stream is
                // attached, and text otherwise.
                if (refFile != null && refFile.exists()) {

                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared in the manifest. A file outside its configured paths
                    // throws, and that ends in the unable_share toast.
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", refFile);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                } else if (file != null && file.exists()) {

                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                } else {
                    sendIntent.setType("text/*");
                }
                // Lets the chosen app read the content URI. The flag is also added when only text
                // is sent.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Invite"));
            } else {
                // minRAmount is the display form of the minimum and is substituted into the
                // min_evr_alert format.
                showSetupTransDialog(String.format(Util.getStringResourceByName(mContext, R.string.min_evr_alert), minRAmount));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));

        }
    }

    private void showRefDialog() {

        try {
            // A stored true for "refDialog" suppresses the dialog. This method never builds the
            // file path itself, unlike showRefferalDialog.
            boolean refDailogValue = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!refDailogValue && file != null && file.exists()) {
                new RefrralDialog(mContext, file, new DialogCallback() {
                    @Override
                    public void onSuccess(String s) {
                        sendRefPopupReq();
                    }

                    @Override
                    public void onFailure() {

                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the referral image dialog unless "refDialog" is set, resolving the image path first
     * when file is still null.
     */
    private void showRefferalDialog() {
        try {
            // Set before the preference check, so it is true even when no dialog is shown.
            isRDialog = true;

            boolean refDailogValue = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!refDailogValue) {
                if (file == null) {
                    String directoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");
                    // When the stored directory path is empty, the directory is set up first and
                    // the preference is then read again.
                    if (directoryPath == null || TextUtils.isEmpty(directoryPath)) {
                        Util.setupMellevikDirectory(mContext);
                    }
                    String mdirectoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");

                    // A null pathName is concatenated as the text "null". The image is looked for
                    // in a directory named ".nomedia" under Profile.
                    file = new File(mdirectoryPath + "/Profile/" + ".nomedia" + "/" + pathName);

                }
                if (file.exists()) {
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String s) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                } else {
                    // With no image on disk, this falls back to sendReferal(true) instead of the
                    // dialog.
                    sendReferal(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts "referralPopupStatus" after the referral dialog succeeds. A successful reply needs no
     * UI, and only auth failures are acted on.
     */
    private void sendRefPopupReq() {
        try {
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");


            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            // The header is "tokenType token". A missing preference is concatenated as the text
            // "null".
            header.put("Authorization", tokenType + " " + token);

            Util.showLog("referral req " + params.toString());


            new CallRequest(mContext, "referralPopupStatus", header, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("referral suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String result = jsonObject.getString("Result");
                            // org.json getString throws when a key is absent, so a body without
                            // "Result" ends in the catch below and nothing is shown.
                            if (status == null || !status.equalsIgnoreCase("Success")) {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        // Re-authenticates with (true, false), the same flags as
                                        // this request's failure branch. refPopupReq uses (false,
                                        // true) in both of its branches.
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
                public void onFailure(VolleyError volleyError) {
                    try {
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // The error body is decoded with the platform default charset and
                            // wrapped only to carry it as a message. A non-JSON body makes the
                            // JSONObject constructor throw, and that is caught below.
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
                                // Only the first key found is checked, in the order "status",
                                // "error", "message". A body with both "status" and "message"
                                // never looks at "message".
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
                                    String err = jsonObject.getString("error");
                                    if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }
                                } else if (jsonObject.has("message")) {
                                    String err = jsonObject.getString("message");
                                    if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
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
        * Submits an upline referral code. A null or empty code returns without a request or
        * progress dialog. Once the request is sent, both callbacks dismiss the progress.
        */
       private void refPopupReq(String codeText) {
        try {

            if (codeText != null && !TextUtils.isEmpty(codeText)) {
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("referral_code", codeText);
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                Util.showLog("referral req " + params.toString());

                HashMap<String, String> header = new HashMap<>();
                header.put("Accept", "application/json");
                header.put("Authorization", tokenType + " " + token);

                new CallRequest(mContext, "updateUplinerReferralCode", header, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // The code field is cleared on every reply, success or failure.
                            et_referal_code.setText("");
                            dismissProgress();
                            Util.showLog("referral suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                String result = "";
                                // "message" wins over "Result". If neither key is present,
                                // getString throws and the catch shows the generic retry alert.
                                if (jsonObject.has("message")) {
                                    result = jsonObject.getString("message");
                                } else {
                                    result = jsonObject.getString("Result");
                                }

                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Updated Successfully")) {
                                            // refCodeStatus 2 is saved both here and when the
                                            // server says the code was already updated, so the two
                                            // cases leave the same stored state.
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                            appAlertDialog.show(result);
                                            // The referral dialog closes only on "Updated
                                            // Successfully". Every other reply leaves it open so
                                            // the user can enter a code again.
                                            referdialog.dismiss();
                                            if(jsonObject.has("upliner_name_refcode")) {
                                                String uplinerrname = jsonObject.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", uplinerrname);
                                            }

                                        } else {
                                            appAlertDialog.show(result);
                                        }


                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        }else if (result.equalsIgnoreCase("You have already updated upliner referral code.")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);

                                        } else {
                                            appAlertDialog.show(result);
                                        }

                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            et_referal_code.setText("");
                            dismissProgress();
                            // The generic alert is shown first on every failure. The auth handling
                            // below may then open another dialog over it.
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                                if (error.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error.getMessage());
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
                                        String err = jsonObject.getString("error");
                                        if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String err = jsonObject.getString("message");
                                        if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
     * The field is nulled even when the dialog wasn't showing, so the next use creates a new one.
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


    /**
     * The dialog can't be cancelled by back or an outside touch. Only tv_plz_tryagain closes it.
     */
    private void showSetupTransDialog(String msg) {
        try {
            Dialog errorDialog = new Dialog(mContext);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.referal_dialog);
            errorDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.show();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            TextView tv_earn_point = (TextView) errorDialog.findViewById(R.id.tv_earnpoints);
            tv_earn_point.setTypeface(mRegular);

            TextView tv_msg = (TextView) errorDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            // msg is rendered as HTML, so '<' and '&' in it are read as markup.
            tv_msg.setText(Html.fromHtml(msg));


            TextView tv_try_again = (TextView) errorDialog.findViewById(R.id.tv_plz_tryagain);
            tv_try_again.setTypeface(mRegular);
            tv_try_again.setOnClickListener(view -> {
                errorDialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and behaviour as showSetupTransDialog.
     */
    private void showRequiredamtDialog(String msg) {
        try {
            Dialog errorDialog = new Dialog(mContext);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.referal_dialog);
            errorDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.show();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            TextView tv_earn_point = (TextView) errorDialog.findViewById(R.id.tv_earnpoints);
            tv_earn_point.setTypeface(mRegular);

            TextView tv_msg = (TextView) errorDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));


            TextView tv_try_again = (TextView) errorDialog.findViewById(R.id.tv_plz_tryagain);
            tv_try_again.setTypeface(mRegular);
            tv_try_again.setOnClickListener(view -> {
                errorDialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Util.showLog("setUserVisibleHint wallet "+isVisibleToUser);
            // Only records visibility. Nothing in this method reacts to it.
            isVisible = isVisibleToUser;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Gates sending on the stored KYC state. kycVerif "1" needs verification, "2" is processing
     * and "4" is declined. Any other or empty value goes straight to startSend.
     */
    private void showKYC(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            String verifyStatus = Util.getValuePreferences(mContext, "kycVerif");
            String isMandatory = Util.getValuePreferences(mContext, "kycMandatory");

            if (verifyStatus != null && !TextUtils.isEmpty(verifyStatus)) {

                if (verifyStatus.equalsIgnoreCase("1")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    // A stored literal "null" is treated the same as a missing text.
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        kycResult = "Please verify KYC";
                    }
                    // Only kycMandatory "0" takes the Alert variant, which is handed the currency
                    // and holder. A null or any other value takes the Dialog variant, which gets
                    // only the text.
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(kycResult, currencyType, currencyHolder);

                    } else {
                        showKYCDialog(kycResult);

                    }
                } else if (verifyStatus.equalsIgnoreCase("2")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        // "processing" is filled into the kyc_status format string.
                        kycResult = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");

                    }
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycResult, currencyType, currencyHolder);

                    } else {
                        showKYCVerDialog(kycResult);

                    }
                } else if (verifyStatus.equalsIgnoreCase("4")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        kycResult = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }

                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycResult, currencyType, currencyHolder);
                    } else {
                        showKYCVerDialog(kycResult);

                    }
                } else {
                    startSend(currencyType, currencyHolder);

                }
            } else {
                startSend(currencyType, currencyHolder);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSend(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            // freezeStatus 1 blocks sending with the freeze message. Every other value proceeds.
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));

            } else {

                Intent intent = new Intent(mContext, SendCoinsActivity.class);
                // putExtra needs CurrencyType to be Serializable or Parcelable, and the key
                // "ctype" must match what SendCoinsActivity reads.
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous KYC dialog is dismissed before a new one is built, so only one stays open. Both
     * buttons dismiss it, and only success opens KYCStartActivity.
     */
    private void showKYCDialog(String kycResult) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), kycResult, "", "", null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }
            });
            kycDialogCallback.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
