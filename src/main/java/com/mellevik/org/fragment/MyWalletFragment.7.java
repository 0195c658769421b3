package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.R;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout ll_wallets;
    private Context mContext;
    private RecyclerView rv_sort;
    private InactiveDialog inactiveDialog;
    private ProgressBar progressBar1;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MellevikDbHelper dbHelper;

    private AppAlertDialog appAlertDialog;
    private KYCDialogCallback kycDialogCallback;

    private ArrayList<String> strings;

    /**
     * height sizes the filter popup; a freezeStatus of 1 blocks sending.
     */
    private int height, freezeStatus;

    private Typeface mRegular;
    private ImageView img_move;
    private Dialog filterdialog;
    private CurrencyAdapter currencyAdapter;
    private CurrencyAdapter sortAdapter;

    /**
     * Chooses between a KYC prompt and the send screen from the stored "kycVerif" value. "1"
     * prompts to start KYC, while "2" and "4" show a status message. Any other value, or none at
     * all, goes straight to startSend. Only a "kycMandatory" of exactly "0" offers the alert
     * variants that still allow sending; a missing or any other value shows the blocking dialog.
     */
    private void showKYC(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            String value = Util.getValuePreferences(mContext, "kycVerif");
            String mandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (value != null && !TextUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("1")) {
                    String text = Util.getValuePreferences(mContext, "kycText");
                    // The literal text "null" counts as missing here, the same as null or empty,
                    // so the default prompt is shown instead.
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = "Please verify KYC";
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(text, currencyType, item);
                    } else {
                        showKYCDialog(text);
                    }
                } else if (value.equalsIgnoreCase("2")) {

                    String text = Util.getValuePreferences(mContext, "kycText");
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(text, currencyType, item);
                    } else {
                        showKYCVerDialog(text);
                    }
                } else if (value.equalsIgnoreCase("4")) {

                    String text = Util.getValuePreferences(mContext, "kycText");
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(text, currencyType, item);
                    } else {
                        showKYCVerDialog(text);
                    }
                } else {
                    startSend(currencyType, item);
                }
            } else {
                startSend(currencyType, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A freezeStatus of 1 blocks sending and shows the freeze message instead.
     */
    private void startSend(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
                return;
            }

            Intent intent = new Intent(mContext, SendCoinsActivity.class);
            intent.putExtra("ctype", currencyType);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCDialog(String text) {
        try {
            // Dismisses any KYC dialog that is still showing before the field is reassigned, so
            // only one is on screen at a time.
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, "", "", null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String successMsg) {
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

    private void showKYCVerDialog(String text) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            // This variant only dismisses on OK and does not continue to sending, because a
            // non-"0" "kycMandatory" blocks it.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field itself.
     */
    private void dismissKYCDialog(KYCDialogCallback kycDialogCallback) {
        try {
            if (kycDialogCallback != null && kycDialogCallback.isShowing()) {
                kycDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCAlert(String text, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            dismissKYCDialog(kycDialogCallback);
            // The "Later" button reports through onFailure and still continues to startSend. The
            // continue button opens KYC instead of sending.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, "", null, getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }

                @Override
                public void onSuccess(String successMsg) {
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

    private void showKYCVerAlert(String text, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            // Both outcomes continue to startSend; the dialog only informs about the KYC status.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing()) {
                alertDialogCallback.dismiss();
            }
        }
    }

    private void dismissInactiveDialog(InactiveDialog inactiveDialog) {
        if (inactiveDialog != null) {
            if (inactiveDialog.isShowing()) {
                inactiveDialog.dismiss();
            }
        }
    }

    /**
     * The mContext parameter shadows the field and is the one used to build the dialog. "Yes"
     * (onSuccess) sends the deactivation request; "No" only closes the dialog.
     */
    private void showInactiveAlert(CurrencyType currencyType, int pos, Context mContext) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), currencyType.getName());
            inactiveDialog = new InactiveDialog(mContext, getString(R.string.alert), msg, getString(R.string.no), getString(R.string.yes), new DialogCallback() {
                @Override
                public void onSuccess(String successMsg) {
                    try {
                        dismissInactiveDialog(inactiveDialog);
                        sendInactiveReq(currencyType, pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissInactiveDialog(inactiveDialog);

                }
            });

            inactiveDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendInactiveReq(CurrencyType currencyType, int pos) {
        try {
            final String walletId = currencyType.getWalletId();
            // Request body: {"<walletId>":0}
            String strs = "\"" + walletId + "\"" + ":" + "0";
            // Every path that returns in onSuccess, and onFailure, dismisses this progress
            // indicator.
            showProgress(getString(R.string.pleasewait));
            String sray = "{" + strs + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap();
            params.put("wallet_ids", sray);
            // The wallet is named only in wallet_ids; wallet_status and app_name are fixed for
            // this request.
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");
            Map<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", tokenType + " " + token);
            Util.showLog("req " + params.toString());
            new CallRequest(mContext, "getUserWalletsList", header, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    // On success, the local price-alert flag for this wallet is
                                    // cleared before the row is removed from the list at pos.
                                    dbHelper.updateWalletPriceAlert("0", walletId);
                                    dismissProgress();
                                    currencyAdapter.deleteItem(currencyType, pos);
                                    return;
                                }
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }
                            }
                        }
                        // Reached when the body is empty, or when the status is not "success" and
                        // there is no "Result" text to show.
                        appAlertDialog.show(getString(R.string.unable_to_inactive));
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // Wraps the raw error body in a new VolleyError so getMessage()
                            // returns the body text, which is then parsed as JSON.
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            try {
                                if (volleyError.getMessage() != null) {
                                    JSONObject errorObj = new JSONObject(volleyError.getMessage());
                                    if (errorObj.length() > 0) {
                                        Util.showLog("eror " + errorObj.toString());
                                        // "error" is checked before "message". Only a value of
                                        // "Unauthenticated." (case-insensitive) shows the
                                        // token-expiry dialog; any other error body is only
                                        // logged.
                                        if (errorObj.has("error")) {
                                            String str = errorObj.getString("error");
                                            if (str != null && !TextUtils.isEmpty(str) && str.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        } else if (errorObj.has("message")) {
                                            String str = errorObj.getString("message");
                                            if (str != null && !TextUtils.isEmpty(str) && str.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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

    private void showAnimation() {
        try {
            img_move.setVisibility(View.VISIBLE);
            // Slides horizontally from an x offset of 700 to 160 over 2000 ms. The same animation
            // is replayed once, 3000 ms later.
            TranslateAnimation animation = new TranslateAnimation(700, 160, 0, 0);
            animation.setDuration(2000);
            img_move.startAnimation(animation);
            new Handler().postDelayed(() ->
                    img_move.startAnimation(animation), 3000);
            img_move.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dismissFilterDialog() {
        try {
            if (filterdialog != null) {
                if (filterdialog.isShowing()) {
                    filterdialog.dismiss();
                }
                // Clears the reference so the next showFilterPopup builds a new dialog.
                filterdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFilterPopup(int animation) {
        try {
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Bottom sheet one third of the stored height, e.g. a height of 1800 gives 600.
            wlp.height = height / 3;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = animation;
            filterdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Outside touches do not close it; only ll_close does.
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView tv_flitr_option = filterdialog.findViewById(R.id.tv_flitr_option);
            tv_flitr_option.setText(Util.getStringResourceByName(mContext, R.string.sort_by));
            tv_flitr_option.setTypeface(mRegular);
            filterdialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            filterdialog.findViewById(R.id.ll_close).setOnClickListener(view -> dismissFilterDialog());

            RecyclerView rv_options = filterdialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            rv_options.setHasFixedSize(true);
            // With no options, the list is left without an adapter and shows empty.
            if (strings != null && !strings.isEmpty()) {
                FilterTypeAdapter filterTypeAdapter = new FilterTypeAdapter(mContext, strings);
                rv_options.setAdapter(filterTypeAdapter);
            }

            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sorted list in place of ll_wallets and stops any swipe-refresh spinner, whether or
     * not the list has items.
     */
    private void updateAdapter(List<CurrencyType> list) {
        try {
            ll_wallets.setVisibility(View.GONE);
            rv_sort.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (list != null && !list.isEmpty()) {
                Util.showLog("update getBalance " + list.size());
                rv_sort.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                // A new adapter on each call replaces the previous rows rather than appending to
                // them.
                sortAdapter = new CurrencyAdapter(mContext, 4);
                rv_sort.setAdapter(sortAdapter);
                sortAdapter.addAll(list);
            } else {
                // A null or empty list hides both the sorted list and the progress bar.
                rv_sort.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
