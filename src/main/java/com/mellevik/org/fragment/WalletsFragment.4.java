package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.WalletTypes;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.NetworkStringCallback;
import com.mellevik.org.utils.StringCallRequest;
import com.mellevik.org.utils.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's active wallets. It supports pull-to-refresh and stops the app for re-login when
 * the server reports an authentication error.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey,
        SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv;
    private long refreshMillisec;
    private TransparentProgressDialog dialog;

    private MellevikDbHelper dbHelper;
    private ProgressBar progressBar1;
    private String sixPin;
    private TextView tv_no_data;
    private CurrencyAdapter currencyAdapter;
    private List<CurrencyType> activeCurrencies;
    private boolean isVisible, isLoaded;
    private List<CurrencyType> sortCurrencies, dbCurrencies;
    private int totalSize;
    public boolean isWalletRunning;
    private LinearLayout ll_wmain;
    private Thread thread2;
    private List<CurrencyType> totalCurrencies, favCurrencies;
    private InactiveDialog inactiveDialog;
    private AppSucessDialog appSucessDialog;
    private EditText et_referal_code;
    private Thread thread1, thread;
    private List<CurrencyType> gain7dList, gain24hrList, loss24hrList, gain1hrList, loss1hrList, loss7dList;
    private TokenExpireDialog tokenExpireDialog;
    private List<WalletTypes> totalWalletTypes;
    private int pageNo = 0;

    /**
     * Reloads the currency lists from the db on a worker thread and applies isHideFav to
     * addCurrencyType in each cached 1h/7d list. It then refreshes the views on the UI thread.
     */
    private void refreshTotalList(final CurrencyType addCurrencyType, final int isHideFav, boolean isFav) {
        try {
            // The db reads run off the UI thread. View updates are posted back through the
            // Activity, which requires mContext to be an Activity.
            thread1 = new Thread(() -> {
                try {
                    favCurrencies = dbHelper.getFavCurencyList(true, "1");
                    dbCurrencies = dbHelper.getFavCurencyList(true, "0");
                    totalCurrencies = dbHelper.getTotalCurrencyInfo(true, true);
                    sortCurrencies = dbHelper.getCurencyInfo(true);
                    activeCurrencies = dbHelper.getCurencyInfo(true);
                    gain24hrList = dbHelper.getWalletCurrencyList(true);
                    // loss24hrList receives the same CurrencyType instances as gain24hrList, then
                    // each list is sorted by its own comparator. A flag changed on one element is
                    // therefore seen through both lists.
                    loss24hrList.addAll(gain24hrList);

                    if (totalCurrencies != null && !totalCurrencies.isEmpty())
                        totalSize = totalCurrencies.size();
                    if (gain24hrList != null && !gain24hrList.isEmpty()) {
                        Collections.sort(gain24hrList, gain24hrComparator);
                    }
                    if (loss24hrList != null && !loss24hrList.isEmpty()) {
                        Collections.sort(loss24hrList, loss24hrComparator);
                    }

                    // contains and indexOf match through CurrencyType.equals. setIsFav changes the
                    // stored instance itself, and set puts that same object back at its index.
                    if (gain1hrList != null && !gain1hrList.isEmpty() && addCurrencyType != null && (gain1hrList.contains(addCurrencyType))) {
                        int index = gain1hrList.indexOf(addCurrencyType);
                        if (index >= 0) {
                            CurrencyType gainHr = gain1hrList.get(index);
                            gainHr.setIsFav(isHideFav);
                            gain1hrList.set(index, gainHr);
                        }
                    }
                    if (loss1hrList != null && !loss1hrList.isEmpty() && addCurrencyType != null && (loss1hrList.contains(addCurrencyType))) {
                        int index2 = loss1hrList.indexOf(addCurrencyType);
                        if (index2 >= 0) {
                            CurrencyType lossHr = loss1hrList.get(index2);
                            lossHr.setIsFav(isHideFav);
                            loss1hrList.set(index2, lossHr);
                        }
                    }

                    if (gain7dList != null && !gain7dList.isEmpty() && addCurrencyType != null && (gain7dList.contains(addCurrencyType))) {
                        int index3 = gain7dList.indexOf(addCurrencyType);
                        if (index3 >= 0) {
                            CurrencyType gain7d = gain7dList.get(index3);
                            gain7d.setIsFav(isHideFav);
                            gain7dList.set(index3, gain7d);
                        }
                    }

                    if (loss7dList != null && !loss7dList.isEmpty() && addCurrencyType != null && (loss7dList.contains(addCurrencyType))) {
                        int index4 = loss7dList.indexOf(addCurrencyType);
                        if (index4 >= 0) {
                            CurrencyType loss7d = loss7dList.get(index4);
                            loss7d.setIsFav(isHideFav);
                            loss7dList.set(index4, loss7d);
                        }
                    }

                    ((Activity) mContext).runOnUiThread(() -> {
                        // onDestroyView sets thread1 to null, so a result posted after the view is
                        // destroyed is dropped here. A newer call that replaces thread1 does not
                        // stop an older pending post.
                        if (thread1 != null) {
                            try {
                                showBoth();
                                // The top list, the progress dismissal and the main layout change
                                // happen only when isFav is true. Otherwise any progress dialog
                                // stays open.
                                if (isFav) {
                                    refreshTopList();
                                    dismissProgress();
                                    ll_wmain.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dismissDialog();
            dismissProgress();
            dismissOrangeDialog();
            dismissInactiveDialog(inactiveDialog);
            dismissFilterDialog();
            dismissAppSucessDialog(appSucessDialog);
            // Interrupting only sets the thread's flag unless it is blocked in an interruptible
            // call. Setting thread1 to null is what silences its pending UI update.
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
                thread = null;
            }
            if (thread1 != null) {
                if (thread1.isAlive()) {
                    thread1.interrupt();
                }
                thread1 = null;
            }
            if (thread2 != null) {
                if (thread2.isAlive()) {
                    thread2.interrupt();
                }
                thread2 = null;
            }
            // The receiver is unregistered here, once the dialogs are closed and the worker
            // threads are interrupted.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showProgress(String msg) {
        try {
            // An open dialog is closed first, so the field always refers to the one being shown.
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, msg, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Setting the field to null makes repeated calls do nothing.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Util.showLog("setUserVisibleHint wallet onResume " + isVisible);
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            // Only a visible fragment reloads on resume, always starting again from page zero.
            if (isVisible) {
                pageNo = 0;
                getAllBalance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // A manual refresh clears the timer so it always passes the two-minute check. It is
            // still blocked while isWalletRunning is true.
            isLoaded = false;
            pageNo = 0;
            refreshMillisec = 0;
            getAllBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        // new Handler() posts to the calling thread's Looper, so the adapter change runs after the
        // current message finishes.
        new Handler().post(() -> {
            try {
                if (currencyAdapter != null) {
                    currencyAdapter.setMore(true);
                    currencyAdapter.showLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void startWebView(String url, final CurrencyAdapter.CurrencyHolder holder) {
        try {
            // Alpha zero keeps the WebView transparent while the page loads.
            holder.webView.setBackgroundColor(0x00000000);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The cache is ignored, so every load fetches the page from the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            holder.webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps links inside this WebView instead of handing them to
                    // another app.
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The page is revealed and the progress bar hidden 100 ms after the page
                        // finishes loading.
                        holder.webView.postDelayed(() -> {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.webView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 100);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
            holder.webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the active wallet list. It is throttled to one request per two minutes and to one
     * request in flight at a time, and fills the db and the RecyclerView.
     */
    private void getAllBalance() {
        try {
            long mills = System.currentTimeMillis();
            // Zero means nothing has loaded yet or the timer was reset, so the call always passes
            // the throttle. onRefresh and onFailure both reset it to zero. Example: if the last
            // load started at 1,000,000 ms, a call at 1,100,000 returns early (100,000 < 120,000),
            // and a call at 1,120,001 goes ahead.
            if (refreshMillisec == 0) {
                refreshMillisec = mills;
            } else {
                // throttle reloads to once every two minutes
                if (mills > refreshMillisec + 120000L) {
                    refreshMillisec = mills;
                } else {
                    // A throttled call still stops the swipe spinner. Otherwise a pull gesture
                    // would leave it spinning with no request behind it.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
            }
            // A request that is still in flight blocks every new call, even one that passed the
            // throttle. onFailure clears this flag.
            if (isWalletRunning) {
                return;
            }
            // The flag is set before the request is sent, so a second call made meanwhile returns
            // at the check above.
            isWalletRunning = true;
            String apiUrl = APP_URL + "activeWalletsList";
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "nodeApiAuth");
            String customToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");
            Util.showLog("ActiveWallets " + params.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization value is the stored tokenType and token joined by one space. The
            // nodeApiAuth value read above is not sent.
            headers.put("Authorization", tokenType + " " + customToken);

            new StringCallRequest(mContext, apiUrl, headers, params, null, new NetworkStringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Util.showLog("ActiveWallets Success " + result);
                        boolean success = jsonObject.getBoolean("Success");
                        // The list is replaced on every parsed response. A response with "Success"
                        // false, or with an empty Result, leaves it empty, and updateData then
                        // shows the no-data view.
                        totalWalletTypes = new ArrayList<>();
                        if (success) {
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            String Result = jsonObject.getString("Result");
                            if (Result != null && !TextUtils.isEmpty(Result)) {
                                JSONArray jsonArray = new JSONArray(Result);
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    // getString throws JSONException if any field is missing. That
                                    // ends the loop at that wallet: wallets parsed before it are
                                    // already written to the db, but the handler at the catch
                                    // below skips updateData.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ParentObj = jsonArray.getJSONObject(i);
                                        String coinName = ParentObj.getString("coin_symbol");
                                        String coinImgPath = ParentObj.getString("coin_image_path");
                                        String coinImg = ParentObj.getString("coin_image");
                                        String cryptoBalance = ParentObj.getString("crypto_balance");
                                        String usdBalance = ParentObj.getString("usd_balance");
                                        String usdPrice = ParentObj.getString("usd_price");
                                        String priceChangePer = ParentObj.getString("price_change_percentage_24h");
                                        String fiatSymbol = ParentObj.getString("fiat_symbol");
                                        String fiatCurrency = ParentObj.getString("fiat_currency");
                                        String withdrawFee = ParentObj.getString("withdraw_fee");
                                        String wallet_id = ParentObj.getString("wallet_id");
                                        // Each pass overwrites this preference, so the path of the
                                        // last wallet in the array is the one kept.
                                        Util.saveValueInPrefrences(mContext, "coin_image_path", coinImgPath);

                                        WalletTypes type = new WalletTypes();
                                        type.setCoinName(coinName);
                                        type.setCoinImagePath(coinImgPath);
                                        type.setCoinImage(coinImg);
                                        type.setCryptoBalance(cryptoBalance);
                                        type.setUsdBalance(usdBalance);
                                        type.setUsd_price(usdPrice);
                                        type.setPrice_change_percentage_24h(priceChangePer);
                                        type.setFiatSymbol(fiatSymbol);
                                        type.setFiatCurrency(fiatCurrency);
                                        type.setWithdraw_fee(withdrawFee);
                                        type.setWallet_id(wallet_id);
                                        totalWalletTypes.add(type);
                                        // Each wallet is written to the db as soon as it is
                                        // parsed, before the whole array is finished.
                                        updateCurrencyinDb(type);
                                    }
                                }
                            }
                        } else {
                            // Three server messages trigger recovery, each compared ignoring case.
                            // Any other message only falls through to updateData with the empty
                            // list.
                            if (!success) {
                                String message = jsonObject.getString("Result");
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    if (message.equalsIgnoreCase("Node token expired")) {
                                        getExpiryToken();
                                    } else if (message.equalsIgnoreCase("Unauthenticated")) {
                                        showTokenExpireDialog();
                                    } else if (message.equalsIgnoreCase("Session Expired")) {
                                        // With both flags false, the success handler of
                                        // getNodeAPIAuth falls through to getAllBalance.
                                        getNodeAPIAuth(false,false);
                                    }
                                }
                            }
                        }
                        // The progress bar is hidden for every response that parses, whether it
                        // succeeded or not.
                        progressBar1.setVisibility(View.GONE);
                        updateData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // This is cleared so a later call can start a new request.
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // Resetting to zero lets the next getAllBalance skip the two-minute
                        // throttle after a failure.
                        refreshMillisec = 0;
                        Util.showLog("getBalance eror " + error.toString());
                        // The error body is parsed as JSON. A body that is not JSON throws, and
                        // the outer catch swallows it.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1 != null && error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                if (jsonObject != null) {
                                    // There are two error shapes: the Success/Result envelope, or
                                    // a plain object with "error" or "message". If both keys
                                    // exist, "error" wins.
                                    if (jsonObject.has("Success")) {
                                        boolean success = jsonObject.getBoolean("Success");
                                        if (!success) {
                                            String result = jsonObject.getString("Result");
                                            if (result.equalsIgnoreCase("Node token expired")) {
                                                getExpiryToken();
                                            } else if (result.equalsIgnoreCase("Unauthenticated")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false,false);
                                            }
                                        }
                                    } else {
                                        if (jsonObject.has("error")) {
                                            String result = jsonObject.getString("error");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String result = jsonObject.getString("message");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated")) {
                                                    showTokenExpireDialog();
                                                }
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
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The new session response is only logged and failures are ignored. Nothing here retries the
     * wallet load.
     */
    private void getExpiryToken() {
        try {
            String apiUrl = APP_URL + "create_api_session";
            String customToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");
            Util.showLog("NodeTokenExpiry " + params.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + customToken);

            new StringCallRequest(mContext, apiUrl, headers, params, null, new NetworkStringCallback() {
                @Override
                public void onSuccess(String result) {
                    Util.showLog("NodeTokenExpiry " + result.toString());
                }

                @Override
                public void onFailure(VolleyError error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built on each call. A null or empty list shows the no-data text instead.
     */
    private void updateData() {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (totalWalletTypes != null && !totalWalletTypes.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.GONE);
                WalletAdapter adapter = new WalletAdapter(mContext, totalWalletTypes);
                rv.setAdapter(adapter);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTokenExpireDialog() {
        // Any earlier dialog is dismissed so only one is ever showing.
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String result) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Clearing the task means Back cannot return to this screen after logging out.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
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
            // Setting the field to null makes a repeated dismiss do nothing.
            tokenExpireDialog = null;
        }
    }


    /**
     * Requests a fresh nodeApiAuth. The two flags choose which request runs after it succeeds.
     */
    private void getNodeAPIAuth(boolean is_referral,boolean is_popup_ref) {
        try {
            String user_id = Util.getValuePreferences(mContext, "userId");
            String accessToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");


            Map<String, String> params = new HashMap();
            params.put("user_id", user_id);
            params.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");

            headers.put("Authorization", tokenType + " " + accessToken);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("rNodeApi suce " + result.toString());
                        if (result != null && result.length() > 0) {
                            String status = result.getString("status");
                            // Any status other than "Success" (ignoring case) leaves everything
                            // unchanged.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = result.getString("nodeApiAuth");
                                // The new nodeApiAuth is stored before the follow-up request runs.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                // is_referral takes precedence over is_popup_ref. With neither
                                // set, the wallets are reloaded.
                                if (is_referral) {
                                    sendRefPopupReq();
                                }else if (is_popup_ref) {
                                    // The referral code is read from the field when the response
                                    // arrives, not when the request is made.
                                    String code = et_referal_code.getText().toString().trim();
                                    refPopupReq(code);
                                }else {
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
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1 != null && error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                if (jsonObject != null) {
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        String message = "";
                                        if (jsonObject.has("error")) {
                                            message = jsonObject.getString("error");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                // The match here includes a trailing period, so
                                                // "Unauthenticated" without it does not open the
                                                // dialog.
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }

                                        } else if (jsonObject.has("message")) {
                                            message = jsonObject.getString("message");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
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
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
