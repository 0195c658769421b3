package com.mellevik.org.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rv_sort;
    private CurrencyAdapter sortAdapter, currencyAdapter;
    private KYCDialogCallback kycDialogCallback;
    private InactiveDialog inactiveDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int height;
    private MellevikDbHelper dbHelper;
    private ProgressBar progressBar1;
    private ArrayList<String> strings;
    private AppAlertDialog appAlertDialog;
    private ImageView img_move;
    private LinearLayout ll_wallets;
    private Dialog filterdialog;
    private Context mContext;
    private Typeface mRegular;

     //**************** Filter Popup ****************

    private void showFilterPopup(int anim) {
        try {
            // Any earlier filter dialog is closed first, so the field only ever refers to one
            // dialog.
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Integer division, so a height of 1920 gives a 640-pixel dialog anchored to the
            // bottom.
            wlp.height = height / 3;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = anim;
            filterdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Touching outside does not close the popup. It closes only through ll_close.
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = (TextView) filterdialog.findViewById(R.id.tv_flitr_option);
            textView.setText(Util.getStringResourceByName(mContext, R.string.sort_by));
            textView.setTypeface(mRegular);
            View dialogBorder = filterdialog.findViewById(R.id.view_line);
            dialogBorder.setVisibility(View.VISIBLE);
            filterdialog.findViewById(R.id.ll_close).setOnClickListener(v -> dismissFilterDialog());
            RecyclerView rv_options = (RecyclerView) filterdialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            rv_options.setHasFixedSize(true);
            // With null or empty strings the option list gets no adapter and stays empty.
            if (strings != null && !strings.isEmpty())
                rv_options.setAdapter(new FilterTypeAdapter(mContext, strings));
            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared after dismissal, so repeat calls do nothing.
     */
    private void dismissFilterDialog() {
        try {
            if (filterdialog != null) {
                if (filterdialog.isShowing()) {
                    filterdialog.dismiss();
                }
                filterdialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog only informs the user. Both outcomes just dismiss it.
     */
    private void showKYCVerDialog(String message) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            // The previous KYC dialog is closed before the field is replaced, so only one stays on
            // screen.
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dismissKYCDialog(KYCDialogCallback alertDialogCallback) {
        try {
            if (alertDialogCallback != null) {
                if (alertDialogCallback.isShowing())
                    alertDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess leaves for KYCStartActivity and does not continue the send. onFailure continues
     * with startSend using the same currency and holder.
     */
    private void showKYCAlert(String message, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, "", null, getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes continue with startSend, so this dialog never blocks the send.
     */
    private void showKYCVerAlert(String message, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The refresh indicator is always stopped here, even for an empty result.
     */
    private void updateAdapter(List<CurrencyType> priceList) {
        try {
            ll_wallets.setVisibility(View.GONE);
            rv_sort.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            if (priceList != null && !priceList.isEmpty()) {
                Util.showLog("update getBalance " + priceList.size());
                rv_sort.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                // A new adapter is created on every update rather than reusing sortAdapter, so
                // earlier rows are replaced, not appended to.
                sortAdapter = new CurrencyAdapter(mContext, 4);
                rv_sort.setAdapter(sortAdapter);
                sortAdapter.addAll(priceList);

            } else {
                rv_sort.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These dismiss helpers accept null and, unlike the others, do not catch exceptions.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing())
                alertDialogCallback.dismiss();
        }
    }

    private void dismissInactiveDialog(InactiveDialog alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing())
                alertDialogCallback.dismiss();
        }
    }

    /**
     * The caller's context is used for the dialog, not mContext. position is passed unchanged to
     * the row removal after a successful request.
     */
    private void showInactiveAlert(CurrencyType currencyType, int position, Context context) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), currencyType.getName());
            inactiveDialog = new InactiveDialog(context, getString(R.string.alert), msg, getString(R.string.no), getString(R.string.yes), new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // The dialog is closed before the network call starts. The call shows its
                        // own progress dialog.
                        dismissInactiveDialog(inactiveDialog);
                        sendInactiveReq(currencyType, position);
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

    private void sendInactiveReq(CurrencyType currencyType, int position) {
        try {
            String wallet_ids = currencyType.getWalletId();
            // Builds a one-entry JSON object from the wallet id, so wallet id "12" gives {"12":0}.
            // The id is inserted as is, without escaping.
            String walletId = "\"" + wallet_ids + "\":0";
            showProgress(getString(R.string.pleasewait));
            String walletDetails = "{" + walletId + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("wallet_ids", walletDetails);
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("req " + params.toString());
            // Order of outcomes: status "success" clears the price alert in the local database and
            // removes the row at position; any other non-empty status with a non-empty Result
            // shows Result. Every other case falls through to the generic message below.
            new CallRequest(mContext, "getUserWalletsList", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            // getString throws when "status" or "Result" is missing. The catch
                            // below only logs, so in that case the progress dialog stays up and no
                            // message is shown.
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    dbHelper.updateWalletPriceAlert("0", wallet_ids);
                                    dismissProgress();
                                    currencyAdapter.deleteItem(currencyType, position);
                                    // Each branch returns after handling the response, so the
                                    // generic failure message below is never shown as well.
                                    return;
                                } else {
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        dismissProgress();
                                        appAlertDialog.show(msg);
                                        return;
                                    }
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }

                            }
                        }
                        // Reached for an empty JSON object, an empty status with an empty Result,
                        // or a non-success status with an empty Result.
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
                        // Only a response body that parses as JSON is examined. Any other failure
                        // just dismisses progress without telling the user.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // "error" is checked before "message". When both keys exist,
                                    // only "error" is read.
                                    if (jsonObject.has("error")) {
                                        String msg = jsonObject.getString("error");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            // The token-expiry dialog opens only for this exact
                                            // text, compared without regard to case. Other error
                                            // messages are ignored.
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                              showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String msg = jsonObject.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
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

                // Left empty because progress is already shown before the request is built.
                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAnimation() {
        try {
            img_move.setVisibility(View.VISIBLE);
            // Offsets are in pixels relative to the view's own position. The image slides
            // horizontally from 700 to 160 with no vertical movement.
            TranslateAnimation animation = new TranslateAnimation(700f, 160f, 0f, 0f);
            animation.setDuration(2000);
            img_move.startAnimation(animation);
            Handler handler = new Handler();
            // The same animation object is replayed once, 3 seconds after the first run, which
            // lasts 2 seconds.
            handler.postDelayed(() -> {
                img_move.startAnimation(animation);
            }, 3000);
            img_move.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
