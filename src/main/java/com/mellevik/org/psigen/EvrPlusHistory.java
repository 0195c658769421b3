/*
 * Shows a paged list of daily earning records fetched from the server, with one-day, one-week and
 * one-month totals in a header. Becoming visible or resuming calls getDailyEarningsList, whose
 * response handler appends parsed rows to earningsList, advances pageNo and calls updateData to
 * push the rows into DailyEarningsAdapter. When the adapter binds its last row, loadMore appends a
 * null progress placeholder and asks for the next page, with isAPIRunning blocking a second
 * request while one is out. A "Session Expired" reply fetches a new session key through
 * getNodeAPIAuth and then repeats the request. An "Unauthenticated." reply opens a dialog that
 * leads to the login screen.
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
 * Handles the click on the referral-history button through View.OnClickListener, and nests the
 * list adapter and both row holders so they can use the fragment's typefaces, views and paging
 * state.
 */
public class EvrPlusHistory extends Fragment implements View.OnClickListener, ExtrasKey {
    private RecyclerView rv_list;
    private View rootview;
    private Context mContext;
    private LinearLayout ll_home, ll_history;
    private TextView tv_title, tv_trading, tv_trading_bal, tv_total_trading, tv_total_trading_bal;
    private TextView tv_total_earning, tv_total_earning_bal;
    private TextView tv_trading_usd, tv_trans_id, tv_points, tv_norecords;

    private Typeface mRegular, msemibold, mmedium;

    private LinearLayout ll_main_header, ll_desc;

    private ImageView iv_history;

    private LinearLayout ll_sub, ll_p_main;

    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;

    /**
     * Every parsed row from every page is appended here, and the code shown never clears it.
     * Whether it is empty decides between the list and the "no records" view, and whether becoming
     * visible starts a fetch.
     */
    private ArrayList<DailyEarnings> earningsList = new ArrayList<>();

    /**
     * Created lazily by updateData on the first non-empty result and reused for every later page.
     */
    private DailyEarningsAdapter adapter;

    private TextView tv_value, tv_valueinusd, tv_weekvalue, tv_weekvalueinusd, tv_monthvalue, tv_monthvalueinusd;

    /**
     * Host activity, set in onAttach. It stays null if the host is not an EarningsActivity, and
     * then the page-0 total is not forwarded.
     */
    private EarningsActivity activity;
    /**
     * Adapter position of the one expanded row, or -1 when none is expanded. It is kept together
     * with ll_sub, the expanded row's detail view, so a tap on another row can collapse it.
     */
    private int selectedPos = -1;

    /**
     * Next page to request. It starts at 0 and rises by one only after a successful response whose
     * result is not the no-records text. Page 0 is also the only page that fills the header
     * totals.
     */
    private int pageNo = 0;
    /** True while a page request is out; loadMore asks for no other meanwhile. */
    private boolean isAPIRunning;
    private TextView tv_earninghistory;
    /**
     * isFirst becomes true once rows have been shown, and from then on fetches run without the
     * blocking progress dialog. isVisible mirrors the last visibility hint, so onResume fetches
     * only for the visible tab.
     */
    private boolean isFirst, isVisible;

    /**
     * Takes no arguments; the fragment reads everything it needs from preferences and the server.
     */
    public static EvrPlusHistory newInstance() {
        return new EvrPlusHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Util.showLog("onCreateView");
            // If inflation or init throws, the exception is only printed, and the returned
            // rootview may be null or partly bound.
            rootview = inflater.inflate(R.layout.activity_psigen_trading, container, false);
            // mContext must be set before init, which uses it for typefaces, the alert dialog and
            // the layout manager.
            mContext = getActivity();
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * The cast is wrapped so that a host of another type leaves activity null instead of crashing
     * the attach.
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
     * Chooses between the list and the empty views using only earningsList, not the adapter's
     * contents. Every path of the fetch callbacks ends here, except a session renewal and the
     * offline branch.
     */
    private void updateData() {
        try {
            if (earningsList != null && !earningsList.isEmpty()) {
                isFirst = true;
                tv_earninghistory.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                tv_norecords.setVisibility(View.GONE);
                ll_desc.setVisibility(View.VISIBLE);
                // On later pages the trailing progress placeholder is dropped before the
                // accumulated list is merged in, so the spinner row never stays under the new
                // rows.
                if (adapter != null) {
                    adapter.dismissLoading();
                    adapter.addItemMore(earningsList);
                } else {
                    // First data: the adapter is made and attached, then filled with a copy of the
                    // whole list.
                    adapter = new DailyEarningsAdapter(mContext);
                    rv_list.setAdapter(adapter);
                    adapter.addAll(earningsList);
                }
            } else {
                // With no rows at all, the header label, column description and list are hidden
                // and the no-records text is shown instead.
                tv_earninghistory.setVisibility(View.GONE);
                ll_desc.setVisibility(View.GONE);
                rv_list.setVisibility(View.GONE);
                tv_norecords.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request for the page pageNo points at. When offline it only shows an alert:
     * nothing is sent and isAPIRunning is left as it was.
     */
    private void getDailyEarningsList() {
        try {
            if (Util.isNetworkAvailable(mContext)) {
                // The blocking dialog appears only until the first rows are shown. Later page
                // loads rely on the inline spinner row instead.
                if (!isFirst) {
                    showProgress(getString(R.string.pleasewait));
                }
                // The user id, session key and token are read from preferences on each call, so a
                // key saved by getNodeAPIAuth is used on the retry.
                String id = Util.getValuePreferences(mContext, "userId");
                String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_name", "MELLEVIK");
                map.put("uUid", id);
                map.put("sessionId", nodeApiAuth);
                map.put("platform", "1");
                // The page number goes out as a decimal string, for example "0" for the first
                // request and "1" after one page has been loaded.
                map.put("page", "" + pageNo);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The header value is the stored token type and token joined by one space.
                headers.put("Authorization", tokenType + " " + token);
                // The session id is left out of the log
                Util.showLog("params page " + pageNo);
                // Set just before sending, so a loadMore posted while this request is pending
                // returns without asking again. Both callbacks reset it first thing.
                isAPIRunning = true;
                new CallRequest(mContext, "mellevikPlusEarningAPI", headers, map, null, new NetworkCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            isAPIRunning = false;
                            if (!isFirst) {
                                dismissProgress();
                            }
                            rv_list.setVisibility(View.VISIBLE);
                            if (jsonObject != null && jsonObject.length() > 0) {
                                Util.showLog("mellevikPlusEarningAPI suce " + jsonObject.toString());
                                // getString throws if "status" or "Result" is missing. The outer
                                // catch then only calls updateData, and pageNo stays unchanged.
                                String status = jsonObject.getString("status");
                                String result = jsonObject.getString("Result");
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    // Read before paging, so a reply without this key fails as a
                                    // whole and adds no rows.
                                    String totalDailyEarnings = jsonObject.getString("totalDailyEarnings");
                                    try {
                                        // Header totals come only with page 0. The inner try keeps
                                        // a missing total field from stopping the parsing of the
                                        // rows that follow.
                                        if (pageNo == 0) {
                                            jsonObject.getString("btcValue");
                                            String total_oneday_evrplus_earning = jsonObject.getString("total_oneday_evrplus_earning");
                                            String total_oneweek_evrplus_earning = jsonObject.getString("total_oneweek_evrplus_earning");
                                            String total_onemonth_evrplus_earning = jsonObject.getString("total_onemonth_evrplus_earning");
                                            String total_oneday_usd_evrplus_earning = jsonObject.getString("total_oneday_usd_evrplus_earning");
                                            String total_oneweek_usd_evrplus_earning = jsonObject.getString("total_oneweek_usd_evrplus_earning");
                                            String total_onemonth_usd_evrplus_earning = jsonObject.getString("total_onemonth_usd_evrplus_earning");
                                            jsonObject.getString("currency_symbol");
                                            tv_value.setText(total_oneday_evrplus_earning);
                                            tv_valueinusd.setText(total_oneday_usd_evrplus_earning);

                                            tv_weekvalue.setText(total_oneweek_evrplus_earning);
                                            tv_weekvalueinusd.setText(total_oneweek_usd_evrplus_earning);

                                            tv_monthvalue.setText(total_onemonth_evrplus_earning);
                                            tv_monthvalueinusd.setText(total_onemonth_usd_evrplus_earning);
                                            if (activity != null) {
                                                // Hands the overall total to the host activity, with
                                                // tab index 2.
                                                activity.onTabChange(2, totalDailyEarnings);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // The end marker leaves pageNo unchanged, so a later
                                        // loadMore asks for the same page again. updateData still
                                        // runs, which removes the spinner row when rows already
                                        // exist, or shows the empty view otherwise.
                                        if (result.equalsIgnoreCase("No Records Found")) {
                                            updateData();
                                            return;
                                        }
                                        // The page count is advanced before the array is parsed,
                                        // so a page whose rows fail to parse is still counted as
                                        // read.
                                        pageNo = pageNo + 1;
                                        // "Result" carries the rows as JSON array text inside a
                                        // string, so it is parsed a second time here.
                                        JSONArray jsonArray = new JSONArray(result);
                                        // An empty array skips the loop and reaches the final
                                        // updateData below.
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jObject = jsonArray.getJSONObject(i);
                                                String id = jObject.getString("id");
                                                String transaction_id = jObject.getString("transaction_id");
                                                String dailyEarningAmt = jObject.getString("dailyEarningAmt");
                                                String created_date = jObject.getString("created_date");
                                                String remarks = jObject.getString("remarks");
                                                String icon = jObject.getString("icon");
                                                String referred_to_name = jObject.getString("referred_to_name");
                                                DailyEarnings earnings = new DailyEarnings();
                                                earnings.setId(id);
                                                earnings.setTransaction_id(transaction_id);
                                                earnings.setDailyEarningAmt(dailyEarningAmt);
                                                earnings.setCreated_date(created_date);
                                                // Every row of the page is given the same page-wide
                                                // total from the top of the reply.
                                                earnings.setTotalDailyEarnings(totalDailyEarnings);
                                                earnings.setRemarks(remarks);
                                                earnings.setIcon(icon);
                                                earnings.setReferred_to_name(referred_to_name);
                                                // Rows go into the shared list, and updateData
                                                // passes that whole list on; the adapter's
                                                // addItemMore merges it without duplicating earlier
                                                // rows.
                                                earningsList.add(earnings);
                                            }
                                            updateData();
                                            return;
                                        }
                                    }
                                } else if (status != null && status.equalsIgnoreCase("Failure")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            // Unlike the session case, this does not return, so
                                            // updateData still runs behind the dialog.
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            // Returns without updateData. The renewal callback
                                            // reruns this fetch with the new key and the same
                                            // pageNo, and that fetch handles the view update.
                                            getNodeAPIAuth();
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached for any status other than the success paths above, an empty
                            // reply, an empty array, or a failure that is not a session expiry.
                            updateData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error still leaves the views consistent with whatever rows
                            // had been gathered before it.
                            updateData();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            isAPIRunning = false;
                            rv_list.setVisibility(View.GONE);
                            if (!isFirst) {
                                dismissProgress();
                            }
                            updateData();
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                            // The error body is read as JSON. A body that is not JSON throws, and
                            // the catch swallows it after the generic alert has already been
                            // shown.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // The raw body bytes are wrapped in a VolleyError only so they can
                                // be read back as its message string, decoded with the platform
                                // default charset.
                                VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                                if (error2.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error2.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror jsonObject " + error.toString());
                                        // An "error" key is checked first; "message" is looked at
                                        // only when "error" is absent.
                                        if (jsonObject.has("error")) {
                                            String errorMsg = jsonObject.getString("error");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String errorMsg = jsonObject.getString("message");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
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

                    // Progress is handled by this fragment's own dialog, so the callback's hook
                    // does nothing.
                    @Override
                    public void showProgress() {

                    }
                });
            } else {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the views, sets their typefaces and click listeners, and sets up the list. A missing
     * view throws and skips the rest, leaving the later fields null.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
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
            rv_list = rootview.findViewById(R.id.rv_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(layoutManager);
            // Fixed size and disabled nested scrolling suit a list that sits inside a scrolling
            // parent layout.
            rv_list.setHasFixedSize(true);
            rv_list.setNestedScrollingEnabled(false);
            tv_title = rootview.findViewById(R.id.tv_title);
            String title = getString(R.string.daily_earnings);
            tv_title.setText(title);
            tv_title.setTypeface(msemibold);

            ll_home = rootview.findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            ll_desc = rootview.findViewById(R.id.ll_desc);

            ll_p_main = rootview.findViewById(R.id.ll_p_main);
            tv_trading_usd = rootview.findViewById(R.id.tv_trading_usd);
            tv_trading_usd.setTypeface(mRegular);
            ll_history = rootview.findViewById(R.id.ll_history);
            // The history button is forced visible with a referral icon; its click opens the
            // referral users screen.
            ll_history.setVisibility(View.VISIBLE);
            ll_history.setOnClickListener(this);
            iv_history = rootview.findViewById(R.id.iv_history);
            iv_history.setImageResource(R.drawable.refer_friend);

            ll_main_header = rootview.findViewById(R.id.ll_main);
            ll_main_header.setBackgroundResource(R.drawable.header_drawable);

            // These six views receive the header totals from page 0, as raw strings from the
            // server.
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
     * Asks for the page pageNo points at, so after earlier pages have loaded, a resume fetches the
     * next page rather than reloading page 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isVisible) {
                getDailyEarningsList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any dialog still held is dismissed first, so at most one progress dialog is referenced.
     */
    private void showProgress(String text) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, text, true);
        dialog.show();
    }

    /**
     * The reference is dropped whether or not the dialog is showing, so a later show always builds
     * a new one.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            } else {
                dialog = null;
            }
        }
    }


    /**
     * Holder for a data row. It reads the fragment's typefaces, so it relies on init having run.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_transactionId, tv_date_time, tv_points, tv_remarks, tv_name;
        private ImageView iv_pic;
        private LinearLayout ll_more, ll_main;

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
     * Only the history button has a case here. It opens the referral list with a slide-in
     * animation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_history:
                Intent intent = new Intent(mContext, ReferalUsersList.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Holder for the spinner row that stands in for the null placeholder at the end of the list.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View view) {
            super(view);
            pBar = view.findViewById(R.id.pBar);
        }
    }

    /**
     * Any earlier token dialog is closed first. Confirming clears the profile flag, stores the
     * verification step, resets the language, and starts login in a fresh task before finishing
     * this activity.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Clearing the task means Back from the login screen cannot return to this screen.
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
                tokenExpireDialog = null;
            } else {
                tokenExpireDialog = null;
            }
        }
    }

    /**
     * Its list may end with one null, which is rendered as the spinner row. size caches the count
     * after the last change and decides when binding should trigger the next page.
     */
    private class DailyEarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DailyEarnings> earnList;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private final Context mContext;
        /**
         * Lets showLoading add the placeholder only once per setMore(true), so repeated calls do
         * not stack spinner rows.
         */
        private boolean isMoreLoading = true;
        /**
         * Updated only by the list-changing methods, so onBindViewHolder compares positions
         * against the count from the last update, not the live count.
         */
        private int size;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A null entry gets view type VIEW_PROG and inflates the progress layout; any other
            // entry inflates a data row.
            RecyclerView.ViewHolder holder = null;
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_psigen_trading, parent, false);
                holder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_progress, parent, false);
                holder = new ProgressViewHolder(view);
            }
            return holder;
        }

        public int getItemViewType(int position) {
            return earnList.get(position) == null ? VIEW_PROG : VIEW_ITEM;
        }

        /**
         * The placeholder is always appended last by showLoading, so when the list holds a null,
         * the last entry is removed and size is refreshed.
         */
        public void dismissLoading() {
            try {
                if (earnList != null && !earnList.isEmpty()) {
                    if (earnList.contains(null)) {
                        int s = earnList.size();
                        earnList.remove(s - 1);
                        notifyItemRemoved(s - 1);
                        size = earnList.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes one row and, when none are left, switches the fragment to its empty view before
         * redrawing.
         */
        public void deleteItem(DailyEarnings tradingList) {
            try {
                earnList.remove(tradingList);
                size = earnList.size();
                if (earnList == null) {
                    earnList = new ArrayList<>();
                }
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
         * Replaces the contents with a copy of the given rows; later changes to the caller's list
         * do not reach the adapter until another add call.
         */
        public void addAll(List<DailyEarnings> earnList) {
            try {
                this.earnList.clear();
                this.earnList.addAll(earnList);
                size = this.earnList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Example: the adapter holds A, B and the given list is A, B, C. removeAll drops A and B,
         * then addAll appends A, B, C, giving A, B, C. Passing the whole accumulated list
         * therefore adds only the new page, in order.
         */
        public void addItemMore(List<DailyEarnings> earnList) {
            try {
                this.earnList.removeAll(earnList);
                this.earnList.addAll(earnList);
                size = this.earnList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private DailyEarningsAdapter(Context mContext) {
            this.mContext = mContext;
            this.earnList = new ArrayList<>();
        }

        /**
         * The insert is posted rather than done inline because it is reached from binding, and
         * RecyclerView rejects change notifications during a layout pass.
         */
        public void showLoading() {
            if (isMoreLoading) {
                if (earnList != null) {
                    // Cleared before the post, so a second call before setMore(true) adds nothing.
                    isMoreLoading = false;
                    Handler handler = new Handler();
                    handler.post(() -> {
                        earnList.add(null);
                        notifyItemInserted(earnList.size() - 1);
                    });
                }
            }
        }

        public void setMore(boolean isMoreLoading) {
            this.isMoreLoading = isMoreLoading;
        }

        /**
         * Binding the row at position size - 1 starts the next page, but only when more than one
         * item is cached. Example: with size 10, binding position 9 calls loadMore; a list of one
         * row never pages.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                try {
                    if (size > 1) {
                        if (position == size - 1) {
                            loadMore();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (holder instanceof ViewHolder) {
                    ViewHolder holder1 = (ViewHolder) holder;
                    // A null placeholder is never read here, because its holder is a
                    // ProgressViewHolder and fails the instanceof check.
                    DailyEarnings startMining = earnList.get(position);
                    String transaction_id = startMining.getTransaction_id();
                    String created_date = startMining.getCreated_date();
                    String dailyEarningAmt = startMining.getDailyEarningAmt();
                    String remarks = startMining.getRemarks();
                    String name = startMining.getReferred_to_name();

                    // A recycled holder still shows its last row's name and date, so empty ones
                    // are cleared.
                    if (name != null && !TextUtils.isEmpty(name)) {
                        holder1.tv_name.setText(name);
                    } else {
                        holder1.tv_name.setText("");
                    }
                    holder1.tv_transactionId.setText(transaction_id);
                    if (created_date != null && !TextUtils.isEmpty(created_date)) {
                        // The date text is reformatted by DateUtil before display; an empty or
                        // missing date is blanked so a recycled row shows none.
                        holder1.tv_date_time.setText(DateUtil.getPsigenNotifDate(created_date));
                    } else {
                        holder1.tv_date_time.setText("");
                    }

                    holder1.tv_points.setText(dailyEarningAmt);
                    String icon = startMining.getIcon();
                    if (icon != null && !TextUtils.isEmpty(icon)) {
                        // A non-empty icon URL is loaded as a 200 by 200 bitmap, with an error
                        // drawable if the load fails.
                        GlideApp.with(mContext).asBitmap()
                                .load(icon)
                                .override(200, 200)
                                .error(R.drawable.image_error)
                                .into(holder1.iv_pic);
                        holder1.iv_pic.setVisibility(View.VISIBLE);
                    }
                    // Remarks are hidden rather than blanked, so rows without them take no space
                    // for the field.
                    if (remarks != null && !TextUtils.isEmpty(remarks)) {
                        holder1.tv_remarks.setVisibility(View.VISIBLE);
                        holder1.tv_remarks.setText(remarks);
                    } else {
                        holder1.tv_remarks.setVisibility(View.GONE);
                    }


                    int pos = holder1.getAdapterPosition();
                    // A row flagged as selected in its model is reopened on rebind and recorded as
                    // the expanded row.
                    if (startMining.isSelected()) {
                        selectedPos = pos;
                        ll_sub = holder1.ll_more;
                        holder1.ll_more.setVisibility(View.VISIBLE);
                    } else {
                        holder1.ll_more.setVisibility(View.GONE);
                    }

                    // Only one row's details are expanded at a time
                    holder1.ll_main.setOnClickListener(v -> {
                        // The model flag is cleared on the first tap, so later expansion is
                        // tracked only by selectedPos and ll_sub, not by the model. Example: row 2
                        // is open and row 5 is tapped; row 2 collapses and selectedPos becomes 5.
                        // Tapping row 5 again collapses it and resets selectedPos to -1.
                        if (startMining.isSelected()) {
                            startMining.setSelected(false);
                        }
                        int pos2 = holder1.getAdapterPosition();
                        if (selectedPos > -1) {
                            if (selectedPos != pos2) {
                                if (ll_sub != null) {
                                    ll_sub.setVisibility(View.GONE);
                                    ll_sub = null;
                                    selectedPos = -1;
                                }
                            }
                        }
                        if (holder1.ll_more.getVisibility() == View.GONE) {
                            selectedPos = pos2;
                            ll_sub = holder1.ll_more;
                            ll_sub.setVisibility(View.VISIBLE);
                        } else {
                            selectedPos = -1;
                            ll_sub = null;
                            holder1.ll_more.setVisibility(View.GONE);
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posted so the check and the placeholder insert run after the current bind. It reopens
         * the placeholder gate with setMore(true), appends the spinner, then requests the page at
         * pageNo.
         */
        private void loadMore() {
            Handler handler = new Handler();
            handler.post(() -> {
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
            });
        }

        @Override
        public int getItemCount() {
            // The count includes the null placeholder while a page is loading.
            return earnList == null ? 0 : earnList.size();
        }
    }

    /**
     * Records visibility for onResume, and fetches only when no rows are held yet, so switching
     * back to a loaded tab does not request another page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isVisible = isVisibleToUser;
            if (isVisibleToUser) {
                if (earningsList == null || earningsList.isEmpty()) {
                    getDailyEarningsList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new session key with the stored user id and token, saves it under the same
     * preference key the fetch reads, and reruns getDailyEarningsList for the current pageNo.
     */
    private void getNodeAPIAuth() {
        try {
            String id = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id", id);
            map.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + map.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Only the status is logged, the response holds the session key
                        Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String result = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", result);
                                // The retry reads the saved key from preferences, so it sends the
                                // new session id.
                                getDailyEarningsList();
                                return;
                            }
                        }
                        // Reached when the reply is empty or not a success, which leaves no retry,
                        // so only the progress dialog is closed.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        // The error body is decoded and checked like the fetch's error path, with
                        // "error" before "message", and the dialog is dismissed afterwards.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error2 = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error2.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error2.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                            if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errorMsg = jsonObject.getString("message");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                            if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after any token dialog is opened, so only the progress dialog is
                        // closed.
                        dismissProgress();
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
}
