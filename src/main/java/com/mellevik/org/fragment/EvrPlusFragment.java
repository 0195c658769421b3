/*
 * Shows the signed-in user's EVR+ transaction history as a paged, expandable list, and sends each
 * row on to a withdraw or cancel screen. getTransHistory posts the current page number with the
 * stored session id and auth header, and appends the parsed rows to evrPlusTransList. displayData
 * then either builds a new TransAdapter or merges the rows into the existing one. Binding the last
 * row calls loadMore, which adds a progress placeholder and asks for the next page. When the
 * session id is rejected, getNodeAPIAuth fetches a new one and retries the history call. An
 * unauthenticated reply opens a dialog that returns the user to login.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.evrplus.EvrPlusCancelActivity;
import com.mellevik.org.evrplus.EvrPlusWithdrawActivity;
import com.mellevik.org.evrplus.SelectEVRPlusPackage;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.EvrPlusTrans;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the list screen, the paging state and the network calls. Its click handler
 * serves the subscribe link only. Row clicks are wired in TransAdapter.
 */
public class EvrPlusFragment extends Fragment implements View.OnClickListener, ExtrasKey {
    private View rootview;
    private Context mContext;
    /**
     * Fonts are loaded once in init. The nested ViewHolder reads them when it is built, so init
     * must run before any adapter exists.
     */
    private Typeface mRegular, msemibold, mmedium;
    private RecyclerView rv_list;
    TextView tv_crypto, tv_subscribe;
    private ProgressBar plus_progressBar;
    private List<EvrPlusTrans> evrPlusTransList;
    /**
     * isFirst turns true after the first history reply that reaches onSuccess, and stops
     * setUserVisibleHint from loading again. isVisible records the last visibility hint and gates
     * the reload in onResume. isAPIRunning lets only one history request be in flight at a time.
     */
    private boolean isFirst, isVisible, isAPIRunning;
    private AppAlertDialog appAlertDialog;
    private ImageView iv_empty;
    private TokenExpireDialog tokenExpireDialog;
    private TransparentProgressDialog dialog;

    /**
     * Zero-based index of the next page to request. Only a success that returns at least one row
     * moves it forward, and onResume sets it back to 0.
     */
    private int pageNo = 0;

    public static EvrPlusFragment newInstance() {
        return new EvrPlusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception is printed and the inflated view is still returned. If inflation itself
        // fails, the view can be null.
        try {
            rootview = inflater.inflate(R.layout.activity_plus_fragment, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            init();
            // The receiver is registered here and unregistered in onDestroy, so the two calls stay
            // paired across the fragment's life.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.psigen"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Looks up the views, applies fonts and attaches the scroll listener. It needs rootview and
     * mContext, which onCreateView sets first.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            // Starts empty so the size checks in the scroll listener and in displayData never meet
            // a null list before the first load.
            evrPlusTransList = new ArrayList<>();
            tv_subscribe = (TextView) rootview.findViewById(R.id.tv_subscribe);
            tv_subscribe.setTypeface(mRegular);
            tv_subscribe.setOnClickListener(this);
            rv_list = (RecyclerView) rootview.findViewById(R.id.rv_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(linearLayoutManager);
            iv_empty = (ImageView) rootview.findViewById(R.id.iv_empty);
            plus_progressBar = (ProgressBar) rootview.findViewById(R.id.plus_progressBar);
            tv_crypto = (TextView) rootview.findViewById(R.id.tv_crypto);
            tv_crypto.setTypeface(mRegular);
            tv_crypto.setText(getResources().getString(R.string.crypto_devendends));

            // Reports the scroll direction through a local broadcast on every scroll event once
            // the list is long enough. Whatever receives it decides what to do with the "tabs"
            // flag.
            rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        // Uses the fragment's full list, so with 10 or fewer loaded rows no
                        // broadcast is sent at all.
                        if (evrPlusTransList != null && evrPlusTransList.size() > 10) {
                            // A negative dy means the content moves down, as when the user scrolls
                            // toward the top, and it sends "tabs" false. A positive dy sends true,
                            // and dy of 0 sends nothing.
                            if (dy < 0) {
                                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                                intent.putExtra("tabs", false);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else if (dy > 0) {
                                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                                intent.putExtra("tabs", true);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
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
     * ViewPager-style visibility callback. It triggers the first load and records visibility for
     * onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Util.showLog("setUserVisibleHint evr+ " + isVisibleToUser);
            isVisible = isVisibleToUser;
            // Loads only when the page becomes visible, no reply has yet reached onSuccess, and
            // the list holds nothing. So swiping back to a filled page does not fetch again.
            if (isVisibleToUser && !isFirst && (evrPlusTransList == null || evrPlusTransList.isEmpty())) {
                getTransHistory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume while visible reloads from the first page. Page 0 makes getTransHistory
            // discard the old list and adapter.
            if (isVisible) {
                pageNo = 0;
                getTransHistory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subscribe link opens the package picker with a left-push transition on the host
     * activity.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_subscribe:
                    startActivity(new Intent(mContext, SelectEVRPlusPackage.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local receiver for the action registered in onCreateView. Its handler returns without
     * changing any state of the fragment.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    intent.hasExtra("close");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Closes any open dialogs before the context goes away and removes the broadcast receiver. Any
     * exception is printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
            // Uses the same mContext and receiver instance as the registration in onCreateView.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading spinner and shows either the list or the empty image, based on the
     * fragment's accumulated list. Every reply path ends here, except the reauth paths that return
     * early.
     */
    private void displayData() {
        try {
            plus_progressBar.setVisibility(View.GONE);
            // The fragment list holds every row loaded since page 0. So this check is about the
            // whole history, not only the latest page.
            if (evrPlusTransList != null && !evrPlusTransList.isEmpty()) {
                rv_list.setVisibility(View.VISIBLE);
                iv_empty.setVisibility(View.GONE);
                // On later pages, the progress placeholder is removed first. Then all accumulated
                // rows are merged into the adapter's own list.
                if (transAdapter != null) {
                    transAdapter.dismissLoading();
                    transAdapter.addItemMore(evrPlusTransList);
                } else {
                    // After a page-0 reset the adapter is null, so a fresh adapter is built,
                    // attached and filled. For example, 10 rows from page 0 give an adapter with
                    // 10 items.
                    transAdapter = new TransAdapter(mContext);
                    rv_list.setAdapter(transAdapter);
                    transAdapter.addAll(evrPlusTransList);
                }
            } else {
                rv_list.setVisibility(View.GONE);
                iv_empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main looper so the placeholder insert and the request do not run inside the
     * RecyclerView bind pass that calls this.
     */
    private void loadMore() {
        // setMore(true) re-arms showLoading before it is called. The history request then still
        // returns at once if one is already running.
        new Handler().post(() -> {
            try {
                if (transAdapter != null) {
                    transAdapter.setMore(true);
                    transAdapter.showLoading();
                }
                getTransHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stays null until the first non-empty display. It is reset to null whenever a page-0 request
     * starts.
     */
    private TransAdapter transAdapter;

    /**
     * Requests one page of history. Parsed rows are appended to evrPlusTransList and handed to
     * displayData, or session and token errors are routed to reauth or to the login dialog.
     */
    private void getTransHistory() {
        try {
            // Drops overlapping calls, such as repeated loadMore triggers or an onResume during a
            // load. Every exit path below clears the flag, except an exception thrown inside the
            // callbacks before it is cleared.
            if (isAPIRunning) {
                return;
            }
            isAPIRunning = true;
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", nodeApiAuth);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            // Sent as a decimal string. For example, pageNo 2 becomes "2".
            params.put("page", pageNo + "");

            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            // The header value is the stored token type, a space, and the token. For example,
            // tokenType "X" and token "Y" give "X Y".
            header.put("Authorization", tokenType + " " + token);
            Util.showLog("mellevikPlus trans req  " + params.toString());
            // A page-0 request starts from scratch. It clears the list, drops the adapter so
            // displayData rebuilds it, and shows only the spinner until the reply.
            if (pageNo == 0) {
                evrPlusTransList = new ArrayList<>();
                transAdapter = null;
                plus_progressBar.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.GONE);
                iv_empty.setVisibility(View.GONE);
            }
            // The reply arrives in one of two callbacks. A parse problem in either one falls into
            // its catch, which still calls displayData, so the spinner is hidden.
            new CallRequest(mContext, "mellevikPlusTransactionsHistory", header, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("evr+ trans suce " + response.toString());
                        // Clearing the flag before parsing lets a reauth retry, or the next
                        // loadMore, start a new request.
                        isAPIRunning = false;
                        // Any reply that reaches onSuccess counts as a first load, even an error
                        // status. This blocks the automatic load in setUserVisibleHint from then
                        // on.
                        isFirst = true;
                        // An empty JSON object skips all parsing and goes straight to displayData,
                        // which then shows whatever rows are already held.
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    // "Result" holds the rows as a JSON array, read as a string
                                    // and parsed again. A missing key throws and ends in the
                                    // catch.
                                    String sObject = response.getString("Result");
                                    if (sObject != null && !TextUtils.isEmpty(sObject)) {
                                        JSONArray jlist = new JSONArray(sObject);
                                        if (jlist.length() > 0) {
                                            // The page only advances when rows came back. An empty
                                            // array leaves pageNo unchanged, so the next loadMore
                                            // asks for the same page again.
                                            pageNo = pageNo + 1;
                                            for (int k = 0; k < jlist.length(); k++) {
                                                JSONObject jsonobject = jlist.getJSONObject(k);
                                                String user_id = jsonobject.getString("user_id");
                                                String transaction_id = jsonobject.getString("transaction_id");
                                                String aPackage = jsonobject.getString("package");
                                                String currencySymbol = jsonobject.getString("currency_symbol");
                                                String currencySymbolText = jsonobject.getString("currency_symbol_text");
                                                String dividendRate = jsonobject.getString("dividend_rate");
                                                String evrAmount = jsonobject.getString("evr_amount");
                                                String cryptoType = jsonobject.getString("crypto_type");
                                                String cryptoLogo = jsonobject.getString("crypto_logo");
                                                String joinedDate = jsonobject.getString("joined_date");
                                                String lockInPeriod = jsonobject.getString("lock_in_period");
                                                String lockedDate = jsonobject.getString("locked_date");
                                                String statusText = jsonobject.getString("status_text");
                                                String monthlyDividend = jsonobject.getString("monthly_dividend");
                                                String sixMonthsDividend = jsonobject.getString("six_months_dividend");
                                                String withdrawBtn = jsonobject.getString("withdraw_btn");
                                                String renewBtn = jsonobject.getString("renew_btn");
                                                // The integer fields use getInt, so a missing or
                                                // non-numeric value throws. The rows parsed before
                                                // it stay in the list, and the catch displays them.
                                                int isReleasedLock = jsonobject.getInt("is_released_lock");
                                                String transactionHash = jsonobject.getString("transaction_hash");
                                                String adminApprovedTransactionHash = jsonobject.getString("admin_approved_transaction_hash");
                                                int statusColorCode = jsonobject.getInt("status_color_code");
                                                EvrPlusTrans evrPlusTrans = new EvrPlusTrans(transaction_id, aPackage, currencySymbol, currencySymbolText,
                                                        dividendRate, evrAmount, cryptoType, cryptoLogo, joinedDate, lockInPeriod, lockedDate, statusText,
                                                        monthlyDividend, sixMonthsDividend, withdrawBtn, renewBtn, isReleasedLock, transactionHash,
                                                        adminApprovedTransactionHash, statusColorCode);
                                                // Rows are appended to the list kept across pages.
                                                // For example, 10 rows from page 0 plus 10 from page
                                                // 1 leave 20 here.
                                                evrPlusTransList.add(evrPlusTrans);
                                            }
                                        }
                                    }
                                } else if (response.has("Result")) {
                                    String Result = response.getString("Result");
                                    if (Result != null && !TextUtils.isEmpty(Result)) {
                                        // A token the server no longer accepts opens the login
                                        // dialog. displayData still runs after it.
                                        if (Result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (Result.equalsIgnoreCase("Session Expired")) {
                                            // A stale session id is renewed first. The return
                                            // skips displayData, so the spinner stays up until the
                                            // reauth either retries this call or displays on
                                            // failure.
                                            getNodeAPIAuth();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached after a success, or after an unauthenticated reply that opened
                        // the dialog. The adapter is refreshed from the accumulated list.
                        displayData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayData();
                    }
                }

                // HTTP and network errors. The body is read as JSON to find out which session or
                // token problem was reported.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        isAPIRunning = false;
                        // Without a response body, for example on a timeout, no error is examined.
                        // The screen simply shows what it already holds.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Wrapping the body in a VolleyError only turns the raw bytes into its
                            // message string, which is then parsed as JSON. A body that is not
                            // JSON throws and goes to the catch.
                            VolleyError err = new VolleyError(new String(error.networkResponse.data));
                            if (err.getMessage() != null) {
                                JSONObject json = new JSONObject(err.getMessage());
                                Util.showLog("evr+ error " + json.toString());
                                // "status" is checked before "error" and "message", so a body with
                                // both keys is judged only by its status.
                                if (json.has("status")) {
                                    String status = json.getString("status");
                                    if (status != null && (status.equalsIgnoreCase("Token Expired"))) {
                                        // an expired token is left to the data display below
                                    } else if (status != null && (status.equalsIgnoreCase("Session Expired"))) {
                                        getNodeAPIAuth();
                                        return;
                                    } else if (status != null && (status.equalsIgnoreCase("Invalid Session ID or UserID"))) {
                                        getNodeAPIAuth();
                                        return;
                                    }
                                } else if (json.has("error")) {
                                    String Result = json.getString("error");
                                    if (Result != null && !TextUtils.isEmpty(Result)) {
                                        if (Result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                } else if (json.has("message")) {
                                    String Result = json.getString("message");
                                    if (Result != null && !TextUtils.isEmpty(Result)) {
                                        if (Result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        // Every error that does not trigger reauth ends here, so the spinner
                        // always goes away.
                        displayData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayData();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isAPIRunning = false;
        }
    }

    /**
     * Replaces any earlier dialog so at most one is on screen. Confirming it logs the user out to
     * the login screen.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String from) {
                // These preference writes and the language reset happen before LoginActivity
                // starts, so that screen reads the updated values.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent i = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing back stack. finish() then
                // closes the host activity as well.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {
            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Dismisses the dialog if it is showing, and drops the reference either way, so a later call
     * starts clean.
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
     * Asks the server for a new session id with the stored user id and auth header. On success it
     * saves the id and repeats getTransHistory for the same page.
     */
    private void getNodeAPIAuth() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());
            // Cancels any queued requests tagged "trans" before the reauth request goes out,
            // through the application-wide request handler.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            // The retry depends on isAPIRunning having been cleared by the history callback that
            // led here. Otherwise getTransHistory would return at once.
            new CallRequest(mContext, "requestForNodeApiAuth", header, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // A missing "nodeApiAuth" key throws. The catch only prints, so no
                                // retry or display happens in that case.
                                String nodeApiAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                // The retry reads the id saved just above from preferences, so the
                                // order of these two calls matters.
                                getTransHistory();
                            } else {
                                // A non-success status closes any progress dialog, shows the rows
                                // already held, and tells the user the connection failed.
                                dismissProgress();
                                displayData();
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                            }
                        } else {
                            dismissProgress();
                            displayData();
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        // These run before the body is examined, so the screen is settled even
                        // when the token dialog opens next.
                        dismissProgress();
                        displayData();
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        // The connection alert is shown only when there is a response body and it
                        // is not "Unauthenticated.". Failures with no body stay silent.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError err = new VolleyError(new String(volleyError.networkResponse.data));
                            if (err.getMessage() != null) {
                                JSONObject json = new JSONObject(err.getMessage());
                                if (json.length() > 0) {
                                    Util.showLog("eror " + json.toString());
                                    if (json.has("error")) {
                                        String Result = json.getString("error");
                                        if (Result != null && !TextUtils.isEmpty(Result)) {
                                            if (Result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (json.has("message")) {
                                        String Result = json.getString("message");
                                        if (Result != null && !TextUtils.isEmpty(Result)) {
                                            if (Result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached for any parsed body whose "error" or "message" is not
                            // "Unauthenticated.", and for bodies with neither key.
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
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
     * Replaces any open progress dialog with a new one titled by the given header.
     */
    private void showProgress(String header) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, header, true);
        dialog.show();
    }

    /**
     * Dismisses the progress dialog if it is showing, and nulls the field so a later showProgress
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
     * Adapter over its own copy of the rows. A null entry marks the paging spinner row. It also
     * reaches the fragment's views, fonts and loadMore, because it is an inner class.
     */
    private class TransAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * getItemViewType returns these, and onCreateViewHolder chooses the layout from them.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        /**
         * Count at the last bulk change: addAll, addItemMore, deleteItem or dismissLoading.
         * showLoading does not update it, so the placeholder row is never counted.
         * onBindViewHolder uses it to spot the last real row.
         */
        private int size;
        /**
         * Gate for showLoading. It is cleared when a placeholder is queued, and loadMore sets it
         * again before its next showLoading call.
         */
        private boolean isMoreLoading = true;

        private Context mContext;
        /**
         * This field hides the fragment's list of the same name. Inside this class,
         * evrPlusTransList always means the adapter's copy.
         */
        private List<EvrPlusTrans> evrPlusTransList = new ArrayList<>();

        /**
         * Sets the locale again before any rows are bound.
         */
        public TransAdapter(Context mContext) {
            this.mContext = mContext;
            Util.setLocale(mContext);
        }

        /**
         * Row type 1 gets the transaction layout. Every other type gets the progress layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_evrplus, parent, false);
                return new ViewHolder(v);
            }
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false));
        }

        /**
         * A null entry is the loading placeholder and gets the progress row.
         */
        @Override
        public int getItemViewType(int position) {
            return evrPlusTransList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Removes the loading placeholder once a page reply arrives. It assumes the null is the
         * last entry, as showLoading appends it.
         */
        public void dismissLoading() {
            try {
                if (evrPlusTransList != null && !evrPlusTransList.isEmpty()) {
                    // With no placeholder present, nothing changes. This happens, for example,
                    // when the reply arrives before the posted showLoading has run.
                    if (evrPlusTransList.contains(null)) {
                        // For example, 10 rows plus the placeholder give 11. Index 10 is removed
                        // and size becomes 10.
                        int data = size = evrPlusTransList.size();
                        evrPlusTransList.remove(data - 1);
                        notifyItemRemoved(data - 1);
                        size = evrPlusTransList.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes one row by equality and shows the empty image when none are left. The whole list
         * is then redrawn.
         */
        public void deleteItem(EvrPlusTrans evrPlusTrans) {
            try {
                evrPlusTransList.remove(evrPlusTrans);
                size = evrPlusTransList.size();
                if (evrPlusTransList == null) {
                    evrPlusTransList = new ArrayList<>();
                }
                // Touches the fragment's empty image and list view directly, because the adapter
                // is an inner class.
                if (size == 0) {
                    iv_empty.setVisibility(View.VISIBLE);
                    rv_list.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the contents with a copy of the given rows. It is used when a new adapter is
         * built after a page-0 load.
         */
        public void addAll(List<EvrPlusTrans> rlist) {
            try {
                evrPlusTransList.clear();
                evrPlusTransList.addAll(rlist);
                size = evrPlusTransList.size();
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Merges the fragment's accumulated list into this one.
         */
        public void addItemMore(List<EvrPlusTrans> rlist) {
            try {
                // removeAll first drops rows that are already present, so addAll re-adds them
                // without duplicates. The same objects sit in both lists, so equals matches them.
                // For example, 10 held rows and 20 given rows end as 20.
                evrPlusTransList.removeAll(rlist);
                evrPlusTransList.addAll(rlist);
                size = evrPlusTransList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds at most one placeholder per re-arm of isMoreLoading. The insert is posted because
         * this runs from a scroll or bind pass.
         */
        public void showLoading() {
            if (isMoreLoading && evrPlusTransList != null) {
                // Cleared at once, so a second call before the post runs queues no second
                // placeholder unless setMore(true) comes first.
                isMoreLoading = false;
                new Handler().post(() -> {
                    evrPlusTransList.add(null);
                    notifyItemInserted(evrPlusTransList.size() - 1);
                });
            }
        }

        /**
         * loadMore sets this to true before calling showLoading.
         */
        public void setMore(boolean more) {
            isMoreLoading = more;
        }

        /**
         * Fills one transaction row. Binding the last counted row also triggers the next page
         * load.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                try {
                    // With size 10, binding position 9 calls loadMore. A list with a single row
                    // never pages. The placeholder at index size does not match, because size
                    // excludes it.
                    if (size > 1 && position == size - 1) {
                        loadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Progress rows need no binding beyond their layout.
                if (holder instanceof ViewHolder) {
                    ViewHolder loadingViewHolder = (ViewHolder) holder;
                    EvrPlusTrans evrTrans = evrPlusTransList.get(position);
                    if (evrTrans != null) {
                        String currencySymbol = evrTrans.getCurrencySymbol();
                        String currencySymbolText = evrTrans.getCurrencySymbolText();
                        // For example, symbol "$", package "100" and text "USD" give "$100 USD".
                        // The same text fills both the header and the package amount.
                        String packageAmount = currencySymbol + evrTrans.getaPackage() + " " + currencySymbolText;
                        String crypto = evrTrans.getEvrAmount() + " " + evrTrans.getCryptoType();
                        String date = evrTrans.getJoinedDate();
                        String statusText = evrTrans.getStatusText();
                        String lockDate = evrTrans.getLockInPeriod();
                        // For example, a rate of "5" becomes "5 %".
                        String divRate = evrTrans.getDividendRate() + " %";
                        String mdivAmount = currencySymbol + evrTrans.getMonthlyDividend() + " " + currencySymbolText;
                        String snDivAmount = currencySymbol + evrTrans.getSixMonthsDividend() + " " + currencySymbolText;
                        String withdrawBtn = evrTrans.getWithdrawBtn();
                        String renewBtn = evrTrans.getRenewBtn();
                        int isReleasedLock = evrTrans.getIsReleasedLock();
                        int statusColorCode = evrTrans.getStatusColorCode();

                        // The lock-in value is put into a format resource, and the result is
                        // parsed as HTML so markup in that resource is rendered.
                        String nmonths = getString(R.string.total_nmonths);
                        nmonths = String.format(nmonths, lockDate);
                        loadingViewHolder.tv_nmonths.setText(Html.fromHtml(nmonths));
                        // Rows are recycled, so the arrow, the expanded panel, the detail
                        // background and the text colour are reset here before the status code
                        // styles them.
                        loadingViewHolder.iv_arrow.setVisibility(View.GONE);
                        loadingViewHolder.ll_expandview.setVisibility(View.GONE);
                        loadingViewHolder.tv_usd.setText(packageAmount);
                        loadingViewHolder.tv_evr.setText(crypto);
                        loadingViewHolder.tv_pkgamt.setText(packageAmount);
                        loadingViewHolder.tv_pkgmnth.setText(lockDate);
                        loadingViewHolder.tv_divrate.setText(divRate);
                        loadingViewHolder.tv_divamount.setText(mdivAmount);
                        loadingViewHolder.tv_6divamount.setText(snDivAmount);
                        if (date != null && !TextUtils.isEmpty(date)) {
                            loadingViewHolder.tv_date.setText(DateUtil.getEvrPlusTransDate(date));
                        }
                        // Default look for the status bar. The status code below can replace it.
                        loadingViewHolder.ll_details.setBackgroundResource(R.drawable.blue_line_drawable);
                        loadingViewHolder.tv_viewdetails.setTextColor(getResources().getColor(R.color.purple_dark));
                        if (statusText != null && !TextUtils.isEmpty(statusText)) {
                            loadingViewHolder.tv_viewdetails.setText(statusText);
                            loadingViewHolder.ll_details.setVisibility(View.VISIBLE);
                        } else {
                            loadingViewHolder.ll_details.setVisibility(View.GONE);
                        }
                        // When either button text is present, the button shows it (withdraw before
                        // renew) and the status text keeps its color. When both are empty, the
                        // button is hidden and the status text turns white.
                        if (withdrawBtn != null && !TextUtils.isEmpty(withdrawBtn)) {
                            loadingViewHolder.btn_cancel.setText(withdrawBtn);
                            loadingViewHolder.btn_cancel.setVisibility(View.VISIBLE);
                        } else if (renewBtn != null && !TextUtils.isEmpty(renewBtn)) {
                            loadingViewHolder.btn_cancel.setText(renewBtn);
                            loadingViewHolder.btn_cancel.setVisibility(View.VISIBLE);
                        } else {
                            loadingViewHolder.tv_viewdetails.setTextColor(getResources().getColor(R.color.white));
                            loadingViewHolder.btn_cancel.setVisibility(View.GONE);
                        }

                        // Each status code chooses the status bar look. Only codes 1 and 0 show
                        // the arrow, which the expand toggle needs. Codes other than 0 to 6 keep
                        // the defaults set above.
                        if (statusColorCode == 1) {
                            loadingViewHolder.btn_cancel.setBackgroundResource(R.drawable.yellow_selector);
                            loadingViewHolder.tv_viewdetails.setTextColor(getResources().getColor(R.color.white));
                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.green_selecor);
                            loadingViewHolder.iv_arrow.setImageResource(R.drawable.down_arrowwht);
                            loadingViewHolder.iv_arrow.setVisibility(View.VISIBLE);
                        } else if (statusColorCode == 5) {
                            loadingViewHolder.tv_viewdetails.setTextColor(getResources().getColor(R.color.white));
                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.green_selecor);
                        } else if (statusColorCode == 0) {
                            loadingViewHolder.iv_arrow.setImageResource(R.drawable.bluedown_arrow);
                            loadingViewHolder.iv_arrow.setVisibility(View.VISIBLE);
                        } else if (statusColorCode == 2 || statusColorCode == 3) {
                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.requested_drawable);
                        } else if (statusColorCode == 4 || statusColorCode == 6) {
                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.orange_drawable);
                        }


                        // The logo is only loaded when the row names one. The URL is CURRENCY_URL
                        // with the logo name appended, and the image is requested at 200 by 200.
                        String cryptoLogo = evrTrans.getCryptoLogo();
                        if (cryptoLogo != null && !TextUtils.isEmpty(cryptoLogo)) {
                            String logo = CURRENCY_URL + cryptoLogo;
                            GlideApp.with(mContext).asBitmap().load(logo).
                                    override(200, 200).error(R.drawable.image_error).into(loadingViewHolder.iv_logo);
                        }

                        // The row body acts only when the row has neither button text. It then
                        // opens the withdraw details screen if the lock is released (1), or the
                        // cancel details screen otherwise.
                        loadingViewHolder.ll_emain.setOnClickListener(v -> {
                            try {
                                // Without a button the whole row opens the details screen
                                if ((renewBtn == null || TextUtils.isEmpty(renewBtn)) &&
                                        (withdrawBtn == null || TextUtils.isEmpty(withdrawBtn))) {
                                    if (isReleasedLock == 1) {
                                        Intent intent = new Intent(mContext, EvrPlusWithdrawActivity.class);
                                        intent.putExtra("evrPlusTrans", evrTrans);
                                        intent.putExtra("isDetails", true);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        Intent intent = new Intent(mContext, EvrPlusCancelActivity.class);
                                        intent.putExtra("evrPlusTrans", evrTrans);
                                        intent.putExtra("isDetails", true);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // With a button text, the status bar toggles the expanded panel. Without
                        // one, it opens the same details screens as the row body.
                        loadingViewHolder.ll_details.setOnClickListener(v -> {
                            try {
                                if ((renewBtn != null && !TextUtils.isEmpty(renewBtn)) ||
                                        (withdrawBtn != null && !TextUtils.isEmpty(withdrawBtn))) {
                                    // Expanding happens only when the arrow is visible, that is
                                    // for status codes 1 and 0. For other codes, a tap on a
                                    // collapsed row does nothing.
                                    if (loadingViewHolder.ll_expandview.getVisibility() == View.GONE) {
                                        // The expanded look depends on the lock. A released lock
                                        // gets a green bar and a reversed arrow. Otherwise the bar
                                        // turns purple with white text.
                                        if (loadingViewHolder.iv_arrow.getVisibility() == View.VISIBLE) {
                                            loadingViewHolder.ll_expandview.setVisibility(View.VISIBLE);
                                            if (isReleasedLock == 1) {
                                                loadingViewHolder.ll_details.setBackgroundResource(R.drawable.green_selecor);
                                                loadingViewHolder.iv_arrow.setImageResource(R.drawable.down_arrow_reverse);
                                            } else {
                                                loadingViewHolder.tv_viewdetails.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                                loadingViewHolder.ll_details.setBackgroundResource(R.drawable.purple_selector);
                                                loadingViewHolder.iv_arrow.setImageResource(R.drawable.down_arrowwht);
                                            }
                                        }
                                    } else {
                                        loadingViewHolder.ll_expandview.setVisibility(View.GONE);
                                        if (isReleasedLock == 1) {
                                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.green_selecor);
                                            loadingViewHolder.iv_arrow.setImageResource(R.drawable.down_arrowwht);
                                        } else {
                                            loadingViewHolder.tv_viewdetails.setTextColor(ContextCompat.getColor(mContext, R.color.purple_dark));
                                            loadingViewHolder.ll_details.setBackgroundResource(R.drawable.blue_line_drawable);
                                            loadingViewHolder.iv_arrow.setImageResource(R.drawable.bluedown_arrow);
                                        }
                                    }
                                } else {
                                    // Same routing as the row body, which keeps the two tap
                                    // targets consistent for rows without buttons.
                                    if (isReleasedLock == 1) {
                                        Intent intent = new Intent(mContext, EvrPlusWithdrawActivity.class);
                                        intent.putExtra("evrPlusTrans", evrTrans);
                                        intent.putExtra("isDetails", true);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        Intent intent = new Intent(mContext, EvrPlusCancelActivity.class);
                                        intent.putExtra("evrPlusTrans", evrTrans);
                                        intent.putExtra("isDetails", true);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // The action button opens withdraw for a released lock and cancel
                        // otherwise. It passes no isDetails extra, unlike the detail taps.
                        loadingViewHolder.btn_cancel.setOnClickListener(v -> {
                            try {
                                if (isReleasedLock == 1) {
                                    Intent intent = new Intent(mContext, EvrPlusWithdrawActivity.class);
                                    intent.putExtra("evrPlusTrans", evrTrans);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                                } else {
                                    Intent intent = new Intent(mContext, EvrPlusCancelActivity.class);
                                    intent.putExtra("evrPlusTrans", evrTrans);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Includes the placeholder when one is present, so the progress row gets a position.
         */
        @Override
        public int getItemCount() {
            return (evrPlusTransList == null) ? 0 : evrPlusTransList.size();
        }

        /**
         * Holds the transaction row views and applies the fragment's fonts once per created row.
         * The logo, arrow, month line and layouts get no typeface.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_usd, tv_evr, tv_date, tv_viewdetails, tv_pkgamt, tv_pkgmnth, tv_divrate, tv_divamount, tv_6divamount, tv_nmonths;
            private ImageView iv_logo, iv_arrow;
            private LinearLayout ll_details, ll_expandview, ll_emain;
            private Button btn_cancel;

            private ViewHolder(View view) {
                super(view);
                tv_usd = (TextView) view.findViewById(R.id.tv_usd);
                tv_usd.setTypeface(msemibold);
                tv_evr = (TextView) view.findViewById(R.id.tv_evr);
                tv_evr.setTypeface(mRegular);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_date.setTypeface(mRegular);
                ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
                tv_viewdetails = (TextView) view.findViewById(R.id.tv_viewdetails);
                tv_viewdetails.setTypeface(mRegular);
                iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                ll_expandview = (LinearLayout) view.findViewById(R.id.ll_expandview);
                tv_pkgamt = (TextView) view.findViewById(R.id.tv_pkgamt);
                tv_pkgamt.setTypeface(msemibold);
                tv_pkgmnth = (TextView) view.findViewById(R.id.tv_pkgmnth);
                tv_pkgmnth.setTypeface(msemibold);
                tv_divrate = (TextView) view.findViewById(R.id.tv_divrate);
                tv_divrate.setTypeface(msemibold);
                tv_divamount = (TextView) view.findViewById(R.id.tv_divamount);
                tv_divamount.setTypeface(msemibold);
                tv_6divamount = (TextView) view.findViewById(R.id.tv_6divamount);
                tv_6divamount.setTypeface(msemibold);
                btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                btn_cancel.setTypeface(mRegular);
                iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
                ll_emain = (LinearLayout) view.findViewById(R.id.ll_emain);
                tv_nmonths = (TextView) view.findViewById(R.id.tv_nmonths);
            }
        }

        /**
         * Holder for the paging spinner row. It keeps a reference to its progress bar and needs no
         * binding.
         */
        private class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar pBar;

            private ProgressViewHolder(View v) {
                super(v);
                pBar = (ProgressBar) v.findViewById(R.id.pBar);
            }
        }
    }
}
