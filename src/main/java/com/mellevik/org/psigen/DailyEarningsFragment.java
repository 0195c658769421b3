/*
 * Shows a paged list of daily earnings rows, with day, week and month totals above it, fetched
 * from the "psiGendailyEarningAPI" request. onResume calls getDailyEarningsList, which sends the
 * current pageNo. On success, page 0 also fills the header totals. Each page's rows are appended
 * to earningsList, and updateData hands the whole list to DailyEarningsAdapter. Binding the
 * adapter's last row calls loadMore, which inserts a progress placeholder and requests the next
 * page unless isAPIRunning says one is already out. A "Session Expired" result refreshes
 * nodeApiAuth through getNodeAPIAuth and then retries the list request. An "Unauthenticated."
 * answer opens TokenExpireDialog, which leads back to LoginActivity.
 */
package com.mellevik.org.psigen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.ReferalUsersList;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.DailyEarnings;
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
 * Fragment hosted by EarningsActivity, which onAttach casts to. It is its own click listener for
 * the history button, and its inner adapter and holders share its fonts and views.
 */
public class DailyEarningsFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    /**
     * Layout inflated in onCreateView; init looks up every view from it, so it must be set before
     * init runs.
     */
    private View rootview;
    /**
     * The hosting activity, set in onCreateView before init. It serves network checks,
     * preferences, dialogs and Glide, and the token-expire callback casts it to Activity to finish
     * it.
     */
    private Context mContext;
    private TextView tv_title;
    private TextView tv_trading, tv_trading_bal, tv_total_trading, tv_total_trading_bal, tv_total_earning, tv_total_earning_bal, tv_trans_id, tv_points, tv_norecords;
    private RecyclerView rv_list;
    /**
     * Holds the rows of every page fetched so far, in arrival order; it is never cleared here, and
     * updateData passes the whole list to the adapter each time.
     */
    private ArrayList<DailyEarnings> earningsList = new ArrayList<>();
    /**
     * Created on the first non-empty result in updateData and null before that, which is why
     * loadMore checks it.
     */
    private DailyEarningsAdapter adapter;
    private AppAlertDialog appAlertDialog;
    /**
     * The single progress dialog in use; showProgress dismisses any earlier one before replacing
     * it.
     */
    private TransparentProgressDialog dialog;
    private Typeface msemibold, mRegular, mmedium;
    private LinearLayout ll_home;
    private LinearLayout ll_main_header, ll_history, ll_desc;
    private ImageView iv_history;
    /**
     * Adapter position of the row whose details are expanded, or -1 when none is; kept together
     * with ll_sub.
     */
    private int selectedPos = -1;
    /**
     * Detail layout of the expanded row, kept so a tap on another row can collapse it without
     * rebinding.
     */
    private LinearLayout ll_sub;
    private LinearLayout ll_p_main;
    /**
     * Stays null if the cast in onAttach fails, since the exception is caught; onSuccess checks it
     * before calling onTabChange.
     */
    private EarningsActivity activity;
    /**
     * Index of the next page to request, sent as "page". It starts at 0 and advances once per
     * response whose Result is a non-empty value other than "No Records Found". For example, the
     * first call sends "0" and, after rows arrive, the next sends "1".
     */
    private int pageNo = 0;
    /** True while a page request is out; loadMore asks for no other meanwhile. */
    private boolean isAPIRunning;
    private TextView tv_trading_usd, tv_value, tv_valueinusd, tv_weekvalue, tv_weekvalueinusd, tv_monthvalue, tv_monthvalueinusd;
    /**
     * False until updateData first sees a non-empty list. While false, each request shows and
     * dismisses the blocking progress dialog; afterwards later pages load without it.
     */
    private boolean isFirst;
    /**
     * The open token-expire dialog, if any, so a second auth failure replaces it rather than
     * stacking another.
     */
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Heading above the list, shown only when there are rows.
     */
    private TextView tv_earninghistory;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public DailyEarningsFragment() {
    }

    /**
     * Takes no arguments, so the fragment's state comes only from preferences and the network.
     */
    public static DailyEarningsFragment newInstance() {
        DailyEarningsFragment fragment = new DailyEarningsFragment();

        return fragment;
    }

    /**
     * Inflates the layout and sets mContext before init, since init uses both. An exception at any
     * step is printed, and whatever rootview holds, possibly null, is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Util.showLog("onCreateView");

            rootview = inflater.inflate(R.layout.activity_psigen_trading, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            init();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    /**
     * Runs before onCreateView. A host that is not an EarningsActivity throws here, the exception
     * is caught, and activity stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {

            activity = (EarningsActivity) getActivity();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the no-records view and the list from earningsList alone. A non-empty list
     * sets isFirst. If the adapter exists, its loading placeholder is removed and the full list is
     * merged in; otherwise the adapter is created and filled. For example, with 10 rows shown and
     * a second page of 10, earningsList holds 20. The adapter drops the entries that equal any of
     * those 20 and then appends all 20.
     */
    private void updateData() {
        try {
            if (earningsList == null || earningsList.isEmpty()) {
                tv_earninghistory.setVisibility(View.GONE);
                ll_desc.setVisibility(View.GONE);
                rv_list.setVisibility(View.GONE);
                tv_norecords.setVisibility(View.VISIBLE);
            } else {
                isFirst = true;
                tv_earninghistory.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                tv_norecords.setVisibility(View.GONE);
                ll_desc.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.dismissLoading();
                    adapter.addItemMore(earningsList);
                } else {
                    adapter = new DailyEarningsAdapter(mContext);
                    rv_list.setAdapter(adapter);
                    adapter.addAll(earningsList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo of the earnings list, using the user id, session id and token saved in
     * preferences. With no network it shows an alert and returns before isAPIRunning is set, so a
     * later loadMore may try again. The response is handled by the NetworkCallback below.
     */
    private void getDailyEarningsList() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {

                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            // Only requests made before the first rows arrive block the screen with a progress
            // dialog.
            if (!isFirst)
                showProgress(getString(R.string.pleasewait));

            String user_id = Util.getValuePreferences(mContext, "userId");
            String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();

            params.put("app_name", "MELLEVIK");
            params.put("uUid", user_id);
            params.put("sessionId", sessionId);
            params.put("platform", "1");
            // Sent as text, for example "0" for the first page.
            params.put("page", "" + pageNo);

            HashMap<String, String> reqHeads = new HashMap<>();
            reqHeads.put("Accept", "application/json");
            // The header joins the saved type and token with one space; for a type "Bearer" and a
            // token "abc" it is "Bearer abc".
            reqHeads.put("Authorization", tokenType + " " + token);

            // Only the parameter names are logged, the session id stays out of the log
            Util.showLog("params " + params.keySet().toString());

            // Set before sending, so a loadMore posted while this page is out returns without a
            // second request.
            isAPIRunning = true;
            // The request is handed to CallRequest under the "psiGendailyEarningAPI" key with
            // these headers and params; the callbacks below run with its outcome.
            new CallRequest(mContext, "psiGendailyEarningAPI", reqHeads, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    // Cleared first, so paging can resume even if parsing below throws.
                    try {
                        isAPIRunning = false;
                        if (!isFirst)
                            dismissProgress();
                        // The list is made visible here; the updateData call that ends each path
                        // hides it again if there are still no rows.
                        rv_list.setVisibility(View.VISIBLE);

                        if (jsonObject != null && jsonObject.length() > 0) {

                            Util.showLog("suce " + jsonObject.toString());
                            // getString throws when a key is absent. The catch at the end of this
                            // method then still runs updateData.
                            String status = jsonObject.getString("status");
                            String Result = jsonObject.getString("Result");

                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // Read before the page check because every row built below carries
                                // these three balances.
                                String myTradingBalance = jsonObject.getString("myTradingBalance");
                                String totalTradingBalance = jsonObject.getString("totalTradingBalance");
                                String totalDailyEarnings = jsonObject.getString("totalDailyEarnings");
                                try {
                                    // Only the first page updates the header totals and saves the
                                    // balances to preferences. This inner try keeps a missing
                                    // header key from stopping the rows being parsed.
                                    if (pageNo == 0) {
                                        jsonObject.getString("btcValue");
                                        String total_oneday_psigen_earning = jsonObject.getString("total_oneday_psigen_earning");
                                        String total_oneweek_psigen_earning = jsonObject.getString("total_oneweek_psigen_earning");
                                        String total_onemonth_psigen_earning = jsonObject.getString("total_onemonth_psigen_earning");
                                        String total_oneday_usd_psigen_earning = jsonObject.getString("total_oneday_usd_psigen_earning");
                                        String total_oneweek_usd_psigen_earning = jsonObject.getString("total_oneweek_usd_psigen_earning");
                                        String total_onemonth_usd_psigen_earning = jsonObject.getString("total_onemonth_usd_psigen_earning");
                                        jsonObject.getString("currency_symbol");

                                        Util.saveValueInPrefrences(mContext, "tradeBalance", myTradingBalance);
                                        Util.saveValueInPrefrences(mContext, "totalTrdBalance", totalTradingBalance);
                                        Util.saveValueInPrefrences(mContext, "totalEarnbal", totalDailyEarnings);

                                        tv_value.setText(total_oneday_psigen_earning);
                                        tv_valueinusd.setText(total_oneday_usd_psigen_earning);
                                        tv_weekvalue.setText(total_oneweek_psigen_earning);
                                        tv_weekvalueinusd.setText(total_oneweek_usd_psigen_earning);
                                        tv_monthvalue.setText(total_onemonth_psigen_earning);
                                        tv_monthvalueinusd.setText(total_onemonth_usd_psigen_earning);
                                        // Passes the total daily earnings to the host for tab 0.
                                        if (activity != null)
                                            activity.onTabChange(0, totalDailyEarnings);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (Result != null && !TextUtils.isEmpty(Result)) {
                                    // This text ends paging for now: updateData runs and pageNo is
                                    // not advanced, so a later request asks for the same page
                                    // again.
                                    if (Result.equalsIgnoreCase("No Records Found")) {
                                        updateData();
                                        return;
                                    }

                                    // Advanced as soon as Result is neither empty nor the
                                    // no-records text, before it is parsed as an array.
                                    pageNo++;

                                    // Result is a string holding a JSON array; text that is not
                                    // one throws to the catch below, which calls updateData.
                                    JSONArray resultArray = new JSONArray(Result);

                                    // An empty array falls through to the updateData call at the
                                    // end.
                                    if (resultArray.length() > 0) {
                                        // Each element must have all the keys read below. If one
                                        // lacks a key, getString throws: rows already added from
                                        // this page stay in earningsList, and the later rows of
                                        // the page are not read.
                                        for (int i = 0; i < resultArray.length(); i++) {
                                            JSONObject jsonObject1 = resultArray.getJSONObject(i);
                                            String id = jsonObject1.getString("id");
                                            jsonObject1.getString("user_id");
                                            String transaction_id = jsonObject1.getString("transaction_id");
                                            String dailyEarningAmt = jsonObject1.getString("dailyEarningAmt");
                                            String created_date = jsonObject1.getString("created_date");
                                            String remarks = jsonObject1.getString("remarks");
                                            String icon = jsonObject1.getString("icon");
                                            String referred_to_name = jsonObject1.getString("referred_to_name");


                                            // Besides its own fields, each row copies the
                                            // page-level balances read above.
                                            DailyEarnings earnings = new DailyEarnings();
                                            earnings.setId(id);
                                            earnings.setTransaction_id(transaction_id);
                                            earnings.setDailyEarningAmt(dailyEarningAmt);
                                            earnings.setCreated_date(created_date);
                                            earnings.setMyTradingBalance(myTradingBalance);
                                            earnings.setTotalDailyEarnings(totalDailyEarnings);
                                            earnings.setTotalTradingBalance(totalTradingBalance);
                                            earnings.setRemarks(remarks);
                                            earnings.setIcon(icon);
                                            earnings.setReferred_to_name(referred_to_name);

                                            earningsList.add(earnings);

                                        }

                                        // Hands the grown list to the adapter, then returns to
                                        // skip the updateData call at the end.
                                        updateData();
                                        return;

                                    }
                                }

                            } else if (status != null && status.equalsIgnoreCase("Failure")) {
                                // "Unauthenticated." opens the token dialog and still falls
                                // through to updateData. "Session Expired" returns at once and
                                // leaves the retry to getNodeAPIAuth.
                                if (Result != null && !TextUtils.isEmpty(Result)) {
                                    if (Result.equalsIgnoreCase("Unauthenticated.")) {

                                        showTokenExpireDialog();
                                    } else if (Result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth();
                                        return;
                                    }
                                }
                            }

                        }
                        // Every path that has not returned already, including unknown statuses and
                        // an empty response, ends here.
                        updateData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateData();
                    }
                }

                // Clears isAPIRunning and hides the list. updateData shows it again if rows are
                // already held, and shows the no-records view otherwise.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        isAPIRunning = false;
                        rv_list.setVisibility(View.GONE);

                        if (!isFirst)
                            dismissProgress();


                        updateData();
                        // The generic connection alert is shown for every failure, before the
                        // error body is examined.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));

                        // Only a response that carries a body is examined further. The bytes are
                        // decoded with the platform default charset and parsed as JSON; a body
                        // that is not JSON throws and is caught below.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            JSONObject jsonObject2 = null;
                            if (volleyError.getMessage() != null) {
                                jsonObject2 = new JSONObject(volleyError.getMessage());

                                if (jsonObject2.length() > 0) {
                                    Util.showLog("eror jsonObject " + error.toString());

                                    // An "error" key is checked first, and "message" only when
                                    // there is no "error". Either one equal to "Unauthenticated."
                                    // opens the token dialog on top of the alert.
                                    if (jsonObject2.has("error")) {

                                        String err = jsonObject2.getString("error");
                                        if (err != null && !TextUtils.isEmpty(err)) {
                                            if (err.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }


                                        }
                                    } else if (jsonObject2.has("message")) {
                                        String message = jsonObject2.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {

                                            if (message.equalsIgnoreCase("Unauthenticated.")) {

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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up and styles the views and creates the alert dialog. It needs rootview and mContext
     * set first. If any lookup throws, the fields after it remain null.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            // Must exist before the first list request, which uses it for the offline alert.
            appAlertDialog = new AppAlertDialog(mContext);
            tv_trading = rootview.findViewById(R.id.tv_trading);
            tv_trading.setTypeface(mRegular);

            tv_trading_bal = rootview.findViewById(R.id.tv_trading_bal);
            tv_trading_bal.setTypeface(mRegular);

            tv_total_trading = rootview.findViewById(R.id.tv_total_trading);
            tv_total_trading.setTypeface(mRegular);

            tv_total_trading_bal = rootview.findViewById(R.id.tv_total_trading_bal);
            tv_total_trading_bal.setTypeface(mRegular);

            tv_total_earning = rootview.findViewById(R.id.tv_total_earning);
            tv_total_earning.setTypeface(mRegular);

            tv_total_earning_bal = rootview.findViewById(R.id.tv_total_earning_bal);
            tv_total_earning_bal.setTypeface(mRegular);

            tv_trans_id = rootview.findViewById(R.id.tv_trans_id);
            tv_trans_id.setTypeface(mRegular);

            tv_points = rootview.findViewById(R.id.tv_points);
            tv_points.setTypeface(mRegular);

            tv_norecords = rootview.findViewById(R.id.tv_norecords);
            tv_norecords.setTypeface(mRegular);

            // The list scrolls vertically; its adapter is attached only once the first rows
            // arrive.
            rv_list = rootview.findViewById(R.id.rv_list);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(layoutManager);
            rv_list.setHasFixedSize(true);
            rv_list.setNestedScrollingEnabled(false);

            tv_title = rootview.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.daily_earnings));

            tv_title.setTypeface(msemibold);
            ll_home = rootview.findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            ll_desc = rootview.findViewById(R.id.ll_desc);
            ll_p_main = rootview.findViewById(R.id.ll_p_main);

            tv_trading_usd = rootview.findViewById(R.id.tv_trading_usd);
            tv_trading_usd.setTypeface(mRegular);

            // The history button is always shown here and handled by onClick.
            ll_history = rootview.findViewById(R.id.ll_history);
            ll_history.setVisibility(View.VISIBLE);
            ll_history.setOnClickListener(this);

            iv_history = rootview.findViewById(R.id.iv_history);
            iv_history.setImageResource(R.drawable.refer_friend);

            // This is the fragment header's ll_main, not the row layout of the same id used by
            // ViewHolder.
            ll_main_header = rootview.findViewById(R.id.ll_main);
            ll_main_header.setBackgroundResource(R.drawable.header_drawable);

            tv_value = rootview.findViewById(R.id.tv_value);
            tv_valueinusd = rootview.findViewById(R.id.tv_valueinusd);
            tv_weekvalue = rootview.findViewById(R.id.tv_weekvalue);
            tv_weekvalueinusd = rootview.findViewById(R.id.tv_weekvalueinusd);
            tv_monthvalue = rootview.findViewById(R.id.tv_monthvalue);
            tv_monthvalueinusd = rootview.findViewById(R.id.tv_monthvalueinusd);
            tv_earninghistory = rootview.findViewById(R.id.tv_earninghistory);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a list request on every resume. pageNo and earningsList are not reset, so after pages
     * were loaded, a resume requests the next page and appends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            getDailyEarningsList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one is ever held in dialog.
     */
    private void showProgress(String msg) {
        dismissProgress();

        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Safe to call with no dialog; it also drops the reference, so the next showProgress starts
     * fresh.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }
    }

    /**
     * Only ll_history has a case. It opens ReferalUsersList with a slide animation, and
     * getActivity must still be attached for the transition call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_history:
                Intent intent = new Intent(mContext, ReferalUsersList.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                break;
        }
    }

    /**
     * Replaces any dialog already open, so repeated auth failures show one dialog. Confirming it
     * resets two preferences, starts LoginActivity in a cleared task and finishes the host
     * activity; onFailure does nothing, so the user stays on this screen.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String str) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Clearing the task keeps Back from returning to this screen after login is
                // reopened.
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

    /**
     * Null-safe; clears the reference even when the dialog was already closed.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();

            tokenExpireDialog = null;
        }
    }

    /**
     * Holder for the spinner row that stands in for a null entry while the next page loads.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);
        }
    }

    /**
     * Binds two row types: real earnings, and null entries that stand for the loading spinner.
     * size caches the list size after each mutation, and onBindViewHolder compares it with the
     * bound position to detect the last row. The click handler keeps at most one row expanded,
     * using the fragment's selectedPos and ll_sub.
     */
    private class DailyEarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Type codes returned by getItemViewType, chosen by whether the entry is null.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private Context mContext;
        private List<DailyEarnings> earnList;
        /**
         * List size cached after addAll, addItemMore, deleteItem and dismissLoading. showLoading
         * does not update it, so it never counts the placeholder.
         */
        private int size;
        /**
         * Lets showLoading insert one placeholder; showLoading clears it, and setMore(true) rearms
         * it, which loadMore does before each call.
         */
        private boolean isMoreLoading = true;

        private DailyEarningsAdapter(Context mContext) {
            this.mContext = mContext;
            this.earnList = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psigen_trading, parent, false);
                return new ViewHolder(view);
            } else {
                return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false));
            }
        }

        /**
         * A null entry is the loading placeholder and gets the progress layout.
         */
        @Override
        public int getItemViewType(int position) {
            return earnList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * If the list contains any null, removes its last entry, where showLoading appends the
         * placeholder. For example, 10 rows plus the placeholder give size 11; index 10 is removed
         * and size becomes 10.
         */
        public void dismissLoading() {
            try {
                if (earnList != null && !earnList.isEmpty()) {
                    if (earnList.contains(null)) {

                        size = earnList.size();
                        earnList.remove(size - 1);
                        notifyItemRemoved(size - 1);
                        size = earnList.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes one entry. When none are left, it shows the no-records view in place of the list
         * and its description.
         */
        public void deleteItem(DailyEarnings earn) {
            try {
                earnList.remove(earn);
                size = earnList.size();
                if (earnList == null)
                    earnList = new ArrayList<>();

                if (size == 0) {

                    ll_desc.setVisibility(View.GONE);
                    rv_list.setVisibility(View.GONE);
                    tv_norecords.setVisibility(View.VISIBLE);
                }

                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the adapter's contents with the given list; the adapter keeps its own list
         * rather than the caller's.
         */
        public void addAll(List<DailyEarnings> earnlists) {
            try {

                this.earnList.clear();
                earnList.addAll(earnlists);

                size = earnList.size();
                notifyDataSetChanged();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops every entry equal to one in lst, then appends lst, so rows already shown that
         * compare equal are not repeated.
         */
        public void addItemMore(List<DailyEarnings> lst) {
            try {
                this.earnList.removeAll(lst);
                this.earnList.addAll(lst);
                this.size = earnList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inserts one null placeholder at the end while isMoreLoading is set. The insert is posted
         * to the main looper so the change and its notify run outside any layout pass in progress.
         */
        public void showLoading() {
            if (isMoreLoading && earnList != null) {

                isMoreLoading = false;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        earnList.add(null);
                        notifyItemInserted(earnList.size() - 1);
                    }
                });


            }
        }

        public void setMore(boolean more) {
            isMoreLoading = more;
        }

        /**
         * Binding position size - 1 asks for the next page when there are at least two rows. For
         * example, with 10 rows, binding position 9 calls loadMore; a list with a single row never
         * does.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (size > 1 && position == size - 1) {
                    loadMore();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (holder instanceof ViewHolder) {
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    final DailyEarnings earn = earnList.get(position);
                    String transaction_id = earn.getTransaction_id();
                    String created_date = earn.getCreated_date();
                    String dailyEarningAmt = earn.getDailyEarningAmt();
                    String remarks = earn.getRemarks();
                    String referred_to_name = earn.getReferred_to_name();

                    // A recycled holder still shows its last row's name and date, so empty ones
                    // are cleared.
                    if (referred_to_name != null && !TextUtils.isEmpty(referred_to_name))
                        viewHolder.tv_name.setText(referred_to_name);
                    else
                        viewHolder.tv_name.setText("");

                    viewHolder.tv_transactionId.setText(transaction_id);

                    if (created_date != null && !TextUtils.isEmpty(created_date)) {
                        // The raw created_date is reformatted by DateUtil before display; an empty
                        // date clears the field.
                        created_date = DateUtil.getPsigenNotifDate(created_date);
                        viewHolder.tv_date_time.setText(created_date);
                    } else {
                        viewHolder.tv_date_time.setText("");
                    }

                    viewHolder.tv_points.setText(dailyEarningAmt);

                    String icon = earn.getIcon();
                    // The icon is loaded from its string with Glide, scaled to 200 by 200 pixels,
                    // with an error drawable if loading fails.
                    if (icon != null && !TextUtils.isEmpty(icon)) {
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(icon)
                                .override(200, 200)
                                .error(R.drawable.image_error)
                                .into(viewHolder.iv_pic);
                        viewHolder.iv_pic.setVisibility(View.VISIBLE);
                    }

                    // Rows with no remarks hide the remarks field, so a recycled holder does not
                    // keep another row's text.
                    if (remarks != null && !TextUtils.isEmpty(remarks)) {
                        viewHolder.tv_remarks.setVisibility(View.VISIBLE);
                        viewHolder.tv_remarks.setText(remarks);
                    } else {
                        viewHolder.tv_remarks.setVisibility(View.GONE);
                    }


                    final int parentPos = viewHolder.getAdapterPosition();

                    // A row whose model is flagged selected is expanded and recorded as the
                    // current one; other rows are collapsed when bound.
                    if (earn.isSelected()) {
                        selectedPos = parentPos;
                        ll_sub = viewHolder.ll_more;
                        viewHolder.ll_more.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ll_more.setVisibility(View.GONE);
                    }


                    // Toggles this row's details and collapses any other expanded row first. For
                    // example, with row 2 open, a tap on row 5 hides row 2's details and then
                    // opens row 5 with selectedPos 5; a second tap on row 5 closes it and sets -1.
                    viewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the model flag keeps a later rebind from reopening a row
                            // the user is toggling by hand.
                            if (earn.isSelected())
                                earn.setSelected(false);

                            // The position is read at tap time rather than the one captured at
                            // bind, because rows can move once the placeholder is inserted or
                            // removed.
                            int pos = viewHolder.getAdapterPosition();

                            // Collapse the previously expanded row when another one is tapped
                            if (selectedPos > -1 && selectedPos != pos) {
                                if (ll_sub != null) {
                                    ll_sub.setVisibility(View.GONE);
                                    ll_sub = null;
                                    selectedPos = -1;
                                }
                            }
                            int visible = viewHolder.ll_more.getVisibility();
                            if (visible == View.GONE) {
                                selectedPos = pos;
                                ll_sub = viewHolder.ll_more;
                                ll_sub.setVisibility(View.VISIBLE);
                            } else {

                                selectedPos = -1;
                                ll_sub = null;
                                viewHolder.ll_more.setVisibility(View.GONE);
                            }
                        }
                    });


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The count includes the null placeholder while one is present.
         */
        @Override
        public int getItemCount() {
            return earnList == null ? 0 : earnList.size();
        }
    }

    /**
     * Caches one earnings row's views. It is an inner class because it uses the fragment's
     * mRegular font.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_transactionId;
        private TextView tv_date_time;
        private TextView tv_points, tv_remarks, tv_name;
        private ImageView iv_pic;
        private LinearLayout ll_main, ll_more;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_transactionId = itemView.findViewById(R.id.tv_transactionId);
            tv_transactionId.setTypeface(mRegular);

            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_date_time.setTypeface(mRegular);

            tv_points = itemView.findViewById(R.id.tv_points);
            tv_points.setTypeface(mRegular, Typeface.BOLD);

            iv_pic = itemView.findViewById(R.id.iv_pic);

            tv_remarks = itemView.findViewById(R.id.tv_remarks);
            tv_remarks.setTypeface(mRegular);

            ll_main = itemView.findViewById(R.id.ll_main);

            ll_more = itemView.findViewById(R.id.ll_more);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular, Typeface.BOLD);
        }
    }

    /**
     * Posted to the main looper so the request starts after the current bind completes. It does
     * nothing while a page request is out; otherwise it adds the loading placeholder, if the
     * adapter exists, and requests page pageNo.
     */
    private void loadMore() {

        new Handler().post(new Runnable() {
            public void run() {
                try {
                    // A rebind of the last row while its page is loading asks for nothing more.
                    if (isAPIRunning) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.setMore(true);
                        adapter.showLoading();
                    }
                    getDailyEarningsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests a new nodeApiAuth for the saved user and token. On "Success" it stores the value
     * and reruns getDailyEarningsList; other outcomes only dismiss the progress dialog, and an
     * "Unauthenticated." body opens the token dialog.
     */
    private void getNodeAPIAuth() {
        try {

            String user_id = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();

            params.put("user_id", user_id);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> reqHeads = new HashMap<>();
            reqHeads.put("Accept", "application/json");
            reqHeads.put("Authorization", tokenType + " " + token);

            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", reqHeads, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {

                        // Only the status is logged, the returned auth value stays out of the log
                        Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {

                                // Saved before the retry, because getDailyEarningsList reads the
                                // session id back from preferences.
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                getDailyEarningsList();
                                return;
                            }

                        }

                        // No retry happens on this path, so any progress dialog still open is
                        // closed.
                        dismissProgress();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            JSONObject jsonObject2 = null;
                            if (volleyError.getMessage() != null) {
                                jsonObject2 = new JSONObject(volleyError.getMessage());

                                if (jsonObject2.length() > 0) {
                                    Util.showLog("eror " + jsonObject2.toString());

                                    // As in the list request's failure handler, "error" is checked
                                    // before "message", and either one equal to "Unauthenticated."
                                    // opens the token dialog.
                                    if (jsonObject2.has("error")) {

                                        String err = jsonObject2.getString("error");
                                        if (err != null && !TextUtils.isEmpty(err)) {
                                            if (err.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }


                                        }
                                    } else if (jsonObject2.has("message")) {
                                        String message = jsonObject2.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {

                                            if (message.equalsIgnoreCase("Unauthenticated.")) {

                                                showTokenExpireDialog();
                                            }
                                        }

                                    }


                                }


                            }

                        }


                        // Runs whether or not the error body could be read, so no progress dialog
                        // stays open after the refresh fails.
                        dismissProgress();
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
