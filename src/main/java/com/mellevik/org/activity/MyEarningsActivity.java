/*
 * Shows the user's earnings in two modes sharing one list: daily mode requests the entries for one
 * month of one year, monthly mode requests one year's entries. getDailyEarningsList posts the
 * current selection to the "dailyEarningAPI" endpoint, and its callback parses the JSON into
 * DailyEarnings rows with nested breakdown entries. It also refreshes the month and year picker
 * lists and the totals, then calls updateData to bind the list for the current mode to the
 * RecyclerView. Each mode keeps its last list, so switching tabs reuses it, while choosing a month
 * or year in the bottom-sheet picker triggers a new request. An "Unauthenticated." reply opens a
 * token-expiry dialog whose confirmation sends the user to login.
 */
package com.mellevik.org.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.DailyEarnings;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isMonthly decides which cached list is shown and which parameters are sent, so every handler
 * that changes mode must set the flags before calling getDailyEarningsList or updateData.
 */
public class MyEarningsActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private Typeface mRegular;
    /**
     * The two earnings lists are replaced by a new ArrayList at the start of each request. The
     * response callback compares against that object identity to tell whether it still belongs to
     * the newest request. monthsList holds the picker entries, each a month name with its
     * two-digit number.
     */
    private ArrayList<DailyEarnings> dailyEarningsList, monthlyEarningsList, monthsList;
    private RecyclerView rv_earningslist;
    private ProgressBar progressBar;
    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog progressDialog;
    private TokenExpireDialog tokenExpireDialog;
    private TextView tv_daily, tv_monthly, tv_title, tv_usdAmount, tv_btcAmount;
    private TextView tv_norecords, tv_monthSelection, tv_yearSelection;
    private LinearLayout ll_history, ll_totalView;
    private ImageView iv_history;
    private ArrayList<String> yearList;
    /**
     * In the shown code both flags are always assigned together and to the same value. isMonthly
     * chooses the data list and request parameters, and isYearly chooses which picker the month
     * label opens and where a picked year is stored.
     */
    private boolean isMonthly, isYearly;
    /**
     * The breakdown panel of the row currently expanded. Opening another row collapses this one
     * first, so at most one panel is open at a time.
     */
    private LinearLayout ll_sSub;
    /**
     * In monthly mode monthEarning holds the currency symbol and monthUsd the USD total.
     * monthlyYear is the year sent in monthly mode and shown on the month label there.
     */
    private String monthEarning, monthUsd, monthlyYear;
    /**
     * In daily mode dailyEarning holds the currency symbol and dailyUsd the USD total.
     */
    private String dailyEarning, dailyUsd;
    /**
     * These hold the totalEarned value crosswise. dailyEarned is written from monthly-mode
     * responses and monthlyEarned from daily-mode responses, and the tab handlers read them the
     * same crosswise way when restoring a cached mode.
     */
    private String dailyEarned, monthlyEarned;
    private TextView tv_totaleasrningsthismonth;
    private TextView tv_symbol;
    private int currentYear;
    /**
     * selectedMonth is the two-digit month sent in daily mode. Daily requests read the year from
     * the year label's text rather than from selectedYear, so the label must stay in step with any
     * year change.
     */
    private String selectedMonth, selectedYear;
    private Dialog dialog;
    /**
     * Screen height in pixels, captured once in init. The picker dialog uses half of it as its
     * height.
     */
    private int height;
    /**
     * Localized name of the month chosen for daily mode. It is written back to the month label
     * when the user returns from monthly mode, where that label shows a year instead.
     */
    private String montName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup failures are only printed, so the activity stays open even if its views were not
        // fully wired.
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_my_earnings);
            // mContext must be assigned before Util.setLocale and init, since both use it.
            mContext = this;
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the empty lists and wires the views and click listeners. It then seeds the selection
     * with the current month and year and leaves the screen in daily mode, ready for onResume to
     * trigger the first load.
     */
    private void init() {
        try {
            dailyEarningsList = new ArrayList<>();
            monthlyEarningsList = new ArrayList<>();
            monthsList = new ArrayList<>();
            yearList = new ArrayList<>();
            mRegular = Util.getRegular(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            findViewById(R.id.ll_main).setBackgroundResource(R.drawable.header_drawable);
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.my_earnings));
            tv_usdAmount = (TextView) findViewById(R.id.tv_usdAmount);
            tv_btcAmount = (TextView) findViewById(R.id.tv_btcAmount);
            tv_daily = (TextView) findViewById(R.id.tv_daily);
            tv_daily.setOnClickListener(this);
            tv_daily.setText(getResources().getString(R.string.daily));
            tv_monthly = (TextView) findViewById(R.id.tv_monthly);
            tv_monthly.setOnClickListener(this);
            tv_monthly.setText(getResources().getString(R.string.monthly));
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            ll_totalView = (LinearLayout) findViewById(R.id.ll_totalView);
            tv_monthSelection = (TextView) findViewById(R.id.tv_monthSelection);
            tv_monthSelection.setOnClickListener(this);
            tv_yearSelection = (TextView) findViewById(R.id.tv_yearSelection);
            tv_yearSelection.setOnClickListener(this);
            rv_earningslist = (RecyclerView) findViewById(R.id.rv_earningslist);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_earningslist.setLayoutManager(layoutManager);
            // The list is not set to send nested scroll events.
            rv_earningslist.setHasFixedSize(true);
            rv_earningslist.setNestedScrollingEnabled(false);
            tv_norecords = (TextView) findViewById(R.id.tv_norecords);
            tv_norecords.setText(getResources().getString(R.string.no_records));
            ll_history = (LinearLayout) findViewById(R.id.ll_history);
            ll_history.setVisibility(View.GONE);
            ll_history.setOnClickListener(this);
            iv_history = (ImageView) findViewById(R.id.iv_history);
            iv_history.setImageResource(R.drawable.refer_friend);
            tv_totaleasrningsthismonth = (TextView) findViewById(R.id.tv_totaleasrningsthismonth);
            tv_totaleasrningsthismonth.setTypeface(mRegular);
            tv_symbol = (TextView) findViewById(R.id.tv_symbol);
            // Daily is the tab marked selected at start, matching the isMonthly value assigned at
            // the end of init.
            tv_daily.setSelected(true);
            tv_monthly.setSelected(false);

            // One Calendar snapshot supplies the year and month, so the year label and month label
            // agree even near a month boundary.
            Calendar calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            selectedYear = "" + currentYear;
            selectedMonth = "" + month;
            // Monthly mode starts on the current year. Until the server returns a years list, the
            // year picker cannot open and this stays fixed.
            monthlyYear = "" + currentYear;

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;

            // The month name follows the device locale, e.g. "March" in English, and is only
            // displayed, never sent.
            montName = new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime());
            tv_monthSelection.setText(montName);
            // This label text is also the year parameter of every daily-mode request, so it must
            // hold a plain year string.
            tv_yearSelection.setText(selectedYear);
            // Overwrites the unpadded month set above with the two-digit form used in requests.
            // For March, "MM" in English gives "03", matching the padding updateMonths gives
            // picker entries.
            selectedMonth = new SimpleDateFormat("MM", Locale.ENGLISH).format(calendar.getTime());

            // Starting in daily mode lets onResume's check on isMonthly start the first request.
            isMonthly = false;
            isYearly = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The cases navigate away, switch between daily and monthly mode, or open a picker. A
            // tab switch refetches only when that mode's cached list is null or empty.
            switch (v.getId()) {
                case R.id.ll_history:
                    startActivity(new Intent(mContext, ReferalUsersList.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.tv_daily:
                    // The flags are cleared before any fetch because getDailyEarningsList reads
                    // isMonthly to choose its parameters and target list.
                    isMonthly = false;
                    isYearly = false;
                    tv_daily.setSelected(true);
                    tv_monthly.setSelected(false);
                    tv_yearSelection.setVisibility(View.VISIBLE);
                    tv_monthSelection.setText(montName);
                    tv_title.setText(getResources().getString(R.string.my_earnings));
                    // An empty list also covers a previous "No Records Found" reply, so returning
                    // to a month with no entries asks the server again.
                    if (dailyEarningsList == null || dailyEarningsList.isEmpty()) {
                        getDailyEarningsList();
                    } else {
                        // monthlyEarned holds the total from the last daily-mode reply, so the
                        // cached daily total is restored here.
                        tv_usdAmount.setText(monthlyEarned);
                        tv_totaleasrningsthismonth.setText(getString(R.string.total_earning_month) + " " + dailyUsd + " " + dailyEarning);
                        updateData();
                    }
                    break;
                case R.id.tv_monthly:
                    // Entering monthly mode sets both flags, so the month label now opens the year
                    // picker and picked years go to monthlyYear.
                    isMonthly = true;
                    isYearly = true;
                    tv_daily.setSelected(false);
                    tv_monthly.setSelected(true);

                    // In monthly mode the month label shows the selected year, and the separate
                    // year label is hidden because a month is not sent.
                    tv_monthSelection.setText(monthlyYear);
                    tv_title.setText(getResources().getString(R.string.my_earnings));
                    tv_yearSelection.setVisibility(View.GONE);
                    if (monthlyEarningsList == null || monthlyEarningsList.isEmpty()) {
                        getDailyEarningsList();
                    } else {
                        // dailyEarned holds the total from the last monthly-mode reply, so the
                        // cached yearly total is restored here.
                        tv_usdAmount.setText(dailyEarned);
                        tv_totaleasrningsthismonth.setText("THIS YEAR " + monthUsd + " " + monthEarning);
                        updateData();
                    }
                    break;
                case R.id.tv_monthSelection:
                    // In monthly mode the month label stands for the year, so tapping it opens the
                    // year picker, but only once the server has sent a years list.
                    if (isYearly) {
                        if (yearList != null && !yearList.isEmpty()) {
                            showOptionsDialog(false);
                        }
                    } else {
                        // The month picker opens even when monthsList is empty; showOptionsDialog
                        // then leaves its list without an adapter, so only Cancel shows.
                        showOptionsDialog(true);
                    }
                    break;
                case R.id.tv_yearSelection:
                    if (yearList != null && !yearList.isEmpty()) {
                        showOptionsDialog(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isMonthly) {
                if (dailyEarningsList == null || dailyEarningsList.isEmpty()) {
                    showProgress(getString(R.string.pleasewait));
                    getDailyEarningsList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the list for the current mode and binds a new adapter to it, or hides the totals and
     * shows the no-records text when that list is null or empty. The inline progress bar is hidden
     * in every branch, so this also ends the loading state.
     */
    private void updateData() {
        try {
            progressBar.setVisibility(View.GONE);
            if (isMonthly) {
                if (monthlyEarningsList != null && !monthlyEarningsList.isEmpty()) {
                    tv_norecords.setVisibility(View.GONE);
                    ll_totalView.setVisibility(View.VISIBLE);
                    DailyEarningsAdapter adapter = new DailyEarningsAdapter(mContext, monthlyEarningsList);
                    rv_earningslist.setAdapter(adapter);
                } else {
                    ll_totalView.setVisibility(View.GONE);
                    tv_norecords.setVisibility(View.VISIBLE);
                }
            } else {
                if (dailyEarningsList != null && !dailyEarningsList.isEmpty()) {
                    tv_norecords.setVisibility(View.GONE);
                    ll_totalView.setVisibility(View.VISIBLE);
                    DailyEarningsAdapter adapter = new DailyEarningsAdapter(mContext, dailyEarningsList);
                    rv_earningslist.setAdapter(adapter);
                } else {
                    ll_totalView.setVisibility(View.GONE);
                    tv_norecords.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inline progress bar appears only when no blocking progress dialog is open. Totals and
     * the no-records text are hidden, so the loading indicator is the only content shown.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            ll_totalView.setVisibility(View.GONE);
            tv_norecords.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request for the current mode and selection, and the callback below fills the
     * target list and calls updateData. When the device is offline, no request is sent and the
     * lists stay as they were.
     */
    private void getDailyEarningsList() {
        try {
            if (Util.isNetworkAvailable(mContext)) {
                Util.getValuePreferences(mContext, "nodeApiAuth");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                Map<String, String> params = new HashMap<>();
                // The platform parameter is the same "1" on every request from this screen.
                params.put("platform", "1");
                // A monthly request sends monthlyYear with an empty month, e.g. year "2023" and
                // month "".
                if (isMonthly) {
                    params.put("year", monthlyYear);
                    params.put("month", "");
                    // A new list object on each request is what lets a later reply tell whether a
                    // newer request has replaced its own.
                    monthlyEarningsList = new ArrayList<>();
                } else {
                    String month = selectedMonth;
                    // The year comes from the label text, which init and YearAdapter keep updated.
                    String year = tv_yearSelection.getText().toString();
                    params.put("year", year);
                    params.put("month", month);
                    dailyEarningsList = new ArrayList<>();
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The header value is tokenType and token from preferences joined by one space.
                headers.put("Authorization", tokenType + " " + token);
                Util.showLog("params " + params.toString());
                // The mode and target list are captured now for the staleness check in onSuccess.
                // For example, if the user picks March and then April before March's reply
                // arrives, dailyEarningsList is April's new list by then and March's reply is
                // dropped.
                final boolean requestMonthly = isMonthly;
                final ArrayList<DailyEarnings> requestList = isMonthly ? monthlyEarningsList : dailyEarningsList;
                showProgress();
                // The callback's own showProgress is empty; loading is shown by the activity's
                // showProgress() call just before the request.
                new BrexilyCallRequest(mContext, "dailyEarningAPI", headers, params, null, new NetworkCallback() {
                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void onSuccess(JSONObject suce) {
                        try {
                            // The progress dialog is dismissed before the staleness check, so even
                            // a dropped reply clears it.
                            dismissProgress();
                            // A response for a mode or selection that is no longer current is dropped.
                            if (requestMonthly != isMonthly || requestList != (isMonthly ? monthlyEarningsList : dailyEarningsList)) {
                                return;
                            }
                            // A null or empty reply skips parsing and falls through to updateData,
                            // which shows the no-records state.
                            if (suce != null && suce.length() > 0) {
                                Util.showLog("suce " + suce.toString());
                                // getString throws when "status" or "Result" is missing, and the
                                // outer catch then calls updateData and dismisses progress.
                                String status = suce.getString("status");
                                String Result = suce.getString("Result");
                                JSONObject calender;
                                // The picker lists are refreshed from "calender" before the status
                                // is checked, so they update even on a failure reply.
                                if (suce.has("calender")) {
                                    calender = suce.getJSONObject("calender");
                                    if (calender.has("months")) {
                                        JSONArray months = calender.getJSONArray("months");
                                        updateMonths(months);
                                    }
                                    if (calender.has("years")) {
                                        JSONArray years = calender.getJSONArray("years");
                                        updateYears(years);
                                    }
                                }
                                // The currency symbol and totals are written to the fields for the
                                // current mode, so a later tab switch can restore them without a
                                // request.
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    String currency_symbol = suce.getString("currency_symbol");
                                    String totalUsdAmt = suce.getString("totalUsdAmt");
                                    String totalEarned = suce.getString("totalEarned");
                                    String start_year = "";
                                    if (suce.has("start_year")) {
                                        start_year = suce.getString("start_year");
                                    }
                                    try {
                                        if (isMonthly) {
                                            monthEarning = currency_symbol;
                                            monthUsd = totalUsdAmt;
                                            dailyEarned = totalEarned;
                                            tv_usdAmount.setText(dailyEarned);
                                            tv_totaleasrningsthismonth.setText("THIS YEAR " + monthUsd + " " + monthEarning);
                                        } else {
                                            dailyEarning = currency_symbol;
                                            monthlyEarned = totalEarned;
                                            dailyUsd = totalUsdAmt;
                                            tv_usdAmount.setText(monthlyEarned);
                                            tv_totaleasrningsthismonth.setText(getString(R.string.total_earning_month) + " " + dailyUsd + " " + dailyEarning);
                                        }
                                        // The symbol is shown with a leading space so it sits
                                        // apart from the amount beside it.
                                        tv_symbol.setText(" " + currency_symbol);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }

                                    try {
                                        // Result is either the text "No Records Found" or the text
                                        // of a JSON array of earnings entries.
                                        if (Result != null && !TextUtils.isEmpty(Result)) {
                                            // The match ignores case. The target list stays empty,
                                            // so updateData shows the no-records text.
                                            if (Result.equalsIgnoreCase("No Records Found")) {
                                                updateData();
                                                return;
                                            }
                                            // Result is itself parsed as JSON here, so a non-array
                                            // value throws and the catch below still calls
                                            // updateData.
                                            JSONArray jsonArray = new JSONArray(Result);
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // These three keys are required. If one is missing
                                                    // in any entry, the catch below shows only the rows
                                                    // already added before that entry.
                                                    String dailyEarningAmt = jsonObject.getString("dailyEarningUsdAmt");
                                                    String created_date = jsonObject.getString("created_at");
                                                    String remarks = jsonObject.getString("description");
                                                    DailyEarnings ern = new DailyEarnings();
                                                    ern.setDailyEarningUsdAmt(dailyEarningAmt);
                                                    ern.setCreated_date(created_date);
                                                    ern.setRemarks(remarks);
                                                    try {
                                                        // sub_data is a string holding a JSON array of
                                                        // breakdown entries. If it fails to parse, the row
                                                        // is kept without a breakdown.
                                                        if (jsonObject.has("sub_data")) {
                                                            String sub_data = jsonObject.getString("sub_data");
                                                            if (sub_data != null && !TextUtils.isEmpty(sub_data)) {
                                                                JSONArray jsonArray2 = new JSONArray(sub_data);
                                                                if (jsonArray2.length() > 0) {
                                                                    List<DailyEarnings> subList = new ArrayList<>();
                                                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                                                        JSONObject subObject = jsonArray2.getJSONObject(j);
                                                                        String btcAmount = "";
                                                                        // The three crypto amounts are optional and default
                                                                        // to an empty string, which the adapter treats as a
                                                                        // value to hide.
                                                                        if (subObject.has("earn_crypto_investment")) {
                                                                            btcAmount = subObject.getString("earn_crypto_investment");
                                                                        }
                                                                        String earn_crypto_referral = "";
                                                                        if (subObject.has("earn_crypto_referral")) {
                                                                            earn_crypto_referral = subObject.getString("earn_crypto_referral");
                                                                        }
                                                                        String earnCryptoOnetimeRefBonus = "";
                                                                        if (subObject.has("earn_crypto_onetime_ref_bonus")) {
                                                                            earnCryptoOnetimeRefBonus = subObject.getString("earn_crypto_onetime_ref_bonus");
                                                                        }
                                                                        // usd_amount and earning_from are required. If
                                                                        // either is missing, the exception skips setSubList,
                                                                        // so the whole row ends up with no breakdown.
                                                                        String usd_amount = subObject.getString("usd_amount");
                                                                        String earning_from = subObject.getString("earning_from");

                                                                        // The check compares text, not numbers. "0.0000" is
                                                                        // dropped here, "0" is kept but the adapter hides
                                                                        // its text and amount, and "0.00" is kept and shown.
                                                                        if (usd_amount != null && !usd_amount.equalsIgnoreCase("0.0000")) {
                                                                            DailyEarnings sub = new DailyEarnings();
                                                                            sub.setBtcAmount(btcAmount);
                                                                            sub.setUsdAmount(usd_amount);
                                                                            sub.setEarningFrom(earning_from);
                                                                            sub.setEarn_crypto_referral(earn_crypto_referral);
                                                                            sub.setEarnCryptoOnetimeRefBonus(earnCryptoOnetimeRefBonus);
                                                                            subList.add(sub);
                                                                        }
                                                                    }
                                                                    ern.setSubList(subList);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // After the staleness check, the list for the
                                                    // current mode is the same object as requestList, so
                                                    // rows go to the list that started this request.
                                                    if (isMonthly) {
                                                        monthlyEarningsList.add(ern);
                                                    } else {
                                                        dailyEarningsList.add(ern);
                                                    }
                                                }
                                            }
                                            // The adapter is bound once after all rows are added,
                                            // rather than once per row.
                                            updateData();
                                            return;
                                        }
                                        new JSONArray(Result);
                                        updateData();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        updateData();
                                        dismissProgress();
                                        return;
                                    }
                                } else {
                                    // A failure status with the text "Unauthenticated." means the
                                    // session token was refused. Other failures just show the
                                    // empty state.
                                    if (status != null && status.equalsIgnoreCase("Failure")
                                            && Result != null && !TextUtils.isEmpty(Result)
                                            && Result.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }
                                    updateData();
                                }
                                return;
                            }
                            updateData();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            updateData();
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        updateData();
                        try {
                            dismissProgress();
                            // The connection alert is always shown. The token-expiry dialog may
                            // then open as well when the error body reports "Unauthenticated.".
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // The response body bytes are decoded as text and wrapped only to
                                // read them back as the message. A body that is not JSON makes the
                                // parse throw, and the catch below just prints it.
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error1.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror jsonObject " + error.toString());
                                        // "error" takes precedence, and "message" is examined only
                                        // when the body has no "error" key.
                                        if (jsonObject.has("error")) {
                                            String error_KEY = jsonObject.getString("error");
                                            if (error_KEY != null && !TextUtils.isEmpty(error_KEY) && error_KEY.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String error_KEY = jsonObject.getString("message");
                                            if (error_KEY != null && !TextUtils.isEmpty(error_KEY) && error_KEY.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            } else {
                // When offline, the lists are not reset and the inline progress bar is not shown,
                // so the screen keeps whatever it displayed before.
                dismissProgress();
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open token-expiry dialog is closed first, so repeated auth failures never stack more
     * than one.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String success_str) {
                // Confirming resets the profile flag and the verify_email preference, reapplies
                // the saved language, and starts login. NEW_TASK with CLEAR_TASK removes this
                // screen's task, so Back cannot return here.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    private void dismissTokenExpireDialog() {
        // The field is nulled after dismissal, so the next show always builds a new dialog.
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Requests a nodeApiAuth value for the stored user id and app name. On success it saves the
     * value to preferences and calls getDailyEarningsList. Any other reply dismisses progress and
     * shows the empty state.
     */
    private void getNodeAPIAuth() {
        try {
            String USER_ID = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", USER_ID);
            params.put("app_name", "MELLEVIK");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject suce) {
                    try {
                        Util.showLog("rNodeApi suce " + suce.toString());
                        if (suce != null && suce.length() > 0) {
                            String status = suce.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = suce.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                getDailyEarningsList();
                                return;
                            }
                        }
                        dismissProgress();
                        updateData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        updateData();
                        dismissProgress();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // As in the earnings request, "error" is checked first and
                                    // "message" only when "error" is absent.
                                    if (jsonObject.has("error")) {
                                        String error_KEY = jsonObject.getString("error");
                                        if (error_KEY != null && !TextUtils.isEmpty(error_KEY) && error_KEY.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_KEY = jsonObject.getString("message");
                                        if (error_KEY != null && !TextUtils.isEmpty(error_KEY) && error_KEY.equalsIgnoreCase("Unauthenticated.")) {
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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing progress dialog is replaced rather than stacked.
     */
    private void showProgress(String msg) {
        dismissProgress();
        progressDialog = new TransparentProgressDialog(mContext, msg, true);
        progressDialog.show();
    }

    /**
     * Nulling progressDialog matters beyond cleanup, because showProgress() shows the inline bar
     * only while this field is null.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the picker dialog field so showOptionsDialog always builds a new dialog.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom sheet listing months when showMonths is true, or years otherwise. Choosing
     * an entry updates the selection and refetches. Any previous picker is closed first.
     */
    private void showOptionsDialog(boolean showMonths) {

        try {
            dismissDialog();
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_earnings);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The sheet takes half the screen height, e.g. 1200 px on a screen 2400 px tall, and
            // is anchored to the bottom.
            wlp.height = height / 2;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Touches outside the sheet do not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            RecyclerView rv_monthslist = (RecyclerView) dialog.findViewById(R.id.rv_monthslist);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_monthslist.setLayoutManager(layoutManager);
            rv_monthslist.setHasFixedSize(true);
            // With an empty source list no adapter is set, so the sheet shows only Cancel.
            if (showMonths) {
                if (monthsList != null && !monthsList.isEmpty()) {
                    MonthTypeAdapter adapter = new MonthTypeAdapter(mContext, monthsList);
                    rv_monthslist.setAdapter(adapter);
                }
            } else {
                if (yearList != null && !yearList.isEmpty()) {
                    YearAdapter adapter = new YearAdapter(mContext, yearList);
                    rv_monthslist.setAdapter(adapter);
                }
            }

            // Cancel only closes the sheet, leaving the selection and data unchanged.
            tv_cancel.setOnClickListener(view -> {
                try {
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The same exit animation as the home button is applied after the default back handling.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Month numbers are 1-based and zero-padded to two digits
    private void updateMonths(JSONArray months) {
        // The list is rebuilt from scratch on each reply. A month's number comes from its position
        // in the array, not from its name: index 0 gives "01" and index 11 gives "12". An entry
        // that fails to read is skipped but still uses up its number.
        monthsList = new ArrayList<>();
        for (int i = 0; i < months.length(); i++) {
            try {
                String monthtName = months.getString(i);
                int mm = i + 1;
                if (mm < 10) {
                    monthsList.add(new DailyEarnings(monthtName, "0" + mm));
                } else {
                    monthsList.add(new DailyEarnings(monthtName, "" + mm));
                }
            } catch (Exception e) {
            }
        }
    }

    private void updateYears(JSONArray years) {
        // The list is rebuilt on each reply, and entries that fail to read are skipped silently,
        // keeping the server's order.
        yearList = new ArrayList<>();
        for (int i = 0; i < years.length(); i++) {
            try {
                String year = years.getString(i);
                yearList.add(year);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lists year strings for the picker. A tap stores the year for the current mode and reloads.
     */
    public class YearAdapter extends RecyclerView.Adapter<YearAdapter.ViewHolder> {

        private Context mContext;
        private List<String> years;

        private YearAdapter(Context mContext, ArrayList<String> years) {
            this.mContext = mContext;
            this.years = years;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_line_tv, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {
                String year = years.get(position);
                // The divider is hidden above the first row only. It is set in both branches
                // because holders are reused.
                if (position == 0) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                holder.tv_name.setText(year);
                holder.tv_name.setOnClickListener(view -> {
                    try {
                        // In monthly mode the year goes to monthlyYear and the month label, which
                        // monthly requests read. In daily mode it goes to selectedYear and the
                        // year label, whose text daily requests send.
                        if (isYearly) {
                            monthlyYear = year;
                            tv_monthSelection.setText(year);
                        } else {
                            selectedYear = year;
                            tv_yearSelection.setText(year);
                        }
                        dismissDialog();
                        // The sheet is closed before the reload, and the request uses the year
                        // just written.
                        getDailyEarningsList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return years.size();
        }

        /**
         * Holds one picker row, whose name text uses the screen's regular typeface.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_name;
            private View line;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                line = itemView.findViewById(R.id.line);
            }
        }
    }

    /**
     * Lists month names for the daily-mode picker. A tap stores the month's two-digit number and
     * localized name, then reloads.
     */
    public class MonthTypeAdapter extends RecyclerView.Adapter<MonthTypeAdapter.ViewHolder> {

        private Context mContext;
        private List<DailyEarnings> monthList;

        private MonthTypeAdapter(Context mContext, ArrayList<DailyEarnings> monthsList) {
            this.mContext = mContext;
            this.monthList = monthsList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_line_tv, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {
                DailyEarnings months = monthList.get(position);
                if (position == 0) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                String montName = months.getMonthName();
                holder.tv_name.setText(montName);
                holder.tv_name.setOnClickListener(view -> {
                    try {
                        // The explicit outer reference is needed because the local montName
                        // shadows the activity field. Keeping the field updated lets the daily tab
                        // restore this name after a visit to monthly mode.
                        selectedMonth = months.getMonthNumber();
                        MyEarningsActivity.this.montName = montName;
                        tv_monthSelection.setText(months.getMonthName());
                        dismissDialog();
                        getDailyEarningsList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return monthList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_name;
            private View line;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                line = itemView.findViewById(R.id.line);
            }
        }
    }

    /**
     * Wraps a row view and exposes its pBar progress bar.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = (ProgressBar) v.findViewById(R.id.pBar);
        }
    }

    /**
     * Holds one earnings row: the date, description and amounts in ll_smain, which toggles the
     * row. ll_sub is the collapsible panel, and ll_addSub receives one inflated view per breakdown
     * entry.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_desc, tv_usdvalue;
        private TextView tv_btcvalue;
        private LinearLayout ll_smain, ll_sub, ll_addSub;

        public ViewHolder(View item) {
            super(item);
            tv_date = (TextView) item.findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular, Typeface.BOLD);
            tv_desc = (TextView) item.findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);
            tv_btcvalue = (TextView) item.findViewById(R.id.tv_btcvalue);
            tv_btcvalue.setTypeface(mRegular, Typeface.BOLD);
            tv_usdvalue = (TextView) item.findViewById(R.id.tv_usdvalue);
            tv_usdvalue.setTypeface(mRegular, Typeface.BOLD);

            ll_smain = (LinearLayout) item.findViewById(R.id.ll_smain);
            ll_sub = (LinearLayout) item.findViewById(R.id.ll_sub);
            ll_addSub = (LinearLayout) item.findViewById(R.id.ll_addSub);
        }
    }

    /**
     * Binds the earnings rows of one mode. Each row builds its breakdown views at bind time and
     * expands or collapses them on tap.
     */
    private class DailyEarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DailyEarnings> earnList;
        private int size;

        private DailyEarningsAdapter(Context mContext, ArrayList<DailyEarnings> earnList) {
            this.mContext = mContext;
            this.earnList = earnList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_myearnings, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            try {
                // onCreateViewHolder only creates this row type, so the check always passes.
                if (holder instanceof ViewHolder) {
                    final ViewHolder holder1 = (ViewHolder) holder;
                    final DailyEarnings earn = earnList.get(position);
                    // Reused holders may still have their panel open from a previous row, so it is
                    // collapsed before binding.
                    holder1.ll_sub.setVisibility(View.GONE);
                    if (earn == null) {
                        return;
                    }
                    String dailyEarningAmt = earn.getDailyEarningAmt();
                    String dailyEarningUsdAmt = earn.getDailyEarningUsdAmt();
                    String created_date = earn.getCreated_date();
                    String remarks = earn.getRemarks();
                    holder1.tv_btcvalue.setText(dailyEarningAmt);
                    holder1.tv_usdvalue.setText(dailyEarningUsdAmt);

                    holder1.tv_date.setText(created_date);
                    // Descriptions are rendered as HTML, and an empty or null one clears the text
                    // left by a reused row.
                    if (remarks != null && !TextUtils.isEmpty(remarks)) {
                        holder1.tv_desc.setText(Html.fromHtml(remarks));
                    } else {
                        holder1.tv_desc.setText("");
                    }
                    // Old breakdown views are removed first, otherwise a reused holder would
                    // collect views from every row it showed.
                    holder1.ll_addSub.removeAllViews();
                    final List<DailyEarnings> subList = earn.getSubList();
                    try {
                        if (subList != null && !subList.isEmpty()) {
                            for (int j = 0; j < subList.size(); j++) {
                                View subView = getLayoutInflater().inflate(R.layout.view_earningsub, null);
                                TextView tv_sDesc = (TextView) subView.findViewById(R.id.tv_sDesc);
                                tv_sDesc.setTypeface(mRegular);
                                TextView tv_sBtcAmt = (TextView) subView.findViewById(R.id.tv_sBtcAmt);
                                tv_sBtcAmt.setTypeface(mRegular, Typeface.BOLD);
                                TextView tv_sUsdAmt = (TextView) subView.findViewById(R.id.tv_sUsdAmt);
                                tv_sUsdAmt.setTypeface(mRegular, Typeface.BOLD);
                                LinearLayout ll_investment = (LinearLayout) subView.findViewById(R.id.ll_investment);
                                LinearLayout ll_referal = (LinearLayout) subView.findViewById(R.id.ll_referal);
                                LinearLayout ll_onetimereferal = (LinearLayout) subView.findViewById(R.id.ll_onetimereferal);

                                TextView tv_invetment = (TextView) subView.findViewById(R.id.tv_invetment);
                                tv_invetment.setTypeface(mRegular);
                                TextView tv_invetmentvalue = (TextView) subView.findViewById(R.id.tv_invetmentvalue);
                                tv_invetmentvalue.setTypeface(mRegular, Typeface.BOLD);
                                TextView tv_referal = (TextView) subView.findViewById(R.id.tv_referal);
                                tv_referal.setTypeface(mRegular);
                                TextView tv_referalvalue = (TextView) subView.findViewById(R.id.tv_referalvalue);
                                tv_referalvalue.setTypeface(mRegular, Typeface.BOLD);
                                TextView tv_onereferal = (TextView) subView.findViewById(R.id.tv_onereferal);
                                tv_onereferal.setTypeface(mRegular);
                                TextView tv_onetimereferalvalue = (TextView) subView.findViewById(R.id.tv_onetimereferalvalue);
                                tv_onetimereferalvalue.setTypeface(mRegular, Typeface.BOLD);

                                DailyEarnings sub = subList.get(j);
                                String earningFrom = sub.getEarningFrom();
                                String usdAmount = sub.getUsdAmount();
                                // Only the exact text "0" hides the description and USD amount,
                                // e.g. "0.00" is still shown.
                                if (!usdAmount.equalsIgnoreCase("0")) {
                                    tv_sDesc.setText(earningFrom);
                                    tv_sDesc.setVisibility(View.VISIBLE);
                                } else {
                                    tv_sDesc.setVisibility(View.GONE);
                                }

                                if (!usdAmount.equalsIgnoreCase("0")) {
                                    tv_sUsdAmt.setVisibility(View.VISIBLE);
                                    tv_sUsdAmt.setText(usdAmount);
                                } else {
                                    tv_sUsdAmt.setVisibility(View.GONE);
                                }

                                // Each crypto line is shown only when its value is present and not
                                // exactly "0.0000". An empty string, the parse default for a
                                // missing key, hides it too.
                                if (sub.getBtcAmount() == null || TextUtils.isEmpty(sub.getBtcAmount()) || sub.getBtcAmount().equalsIgnoreCase("0.0000")) {
                                    ll_investment.setVisibility(View.GONE);
                                } else {
                                    ll_investment.setVisibility(View.VISIBLE);
                                    tv_invetment.setText("My Earncrypto Dividend");
                                    tv_invetmentvalue.setText(sub.getBtcAmount());

                                }

                                if (sub.getEarn_crypto_referral() == null || TextUtils.isEmpty(sub.getEarn_crypto_referral()) || sub.getEarn_crypto_referral().equalsIgnoreCase("0.0000")) {
                                    ll_referal.setVisibility(View.GONE);
                                } else {
                                    ll_referal.setVisibility(View.VISIBLE);
                                    tv_referal.setText("My Earncrypto Referral");
                                    tv_referalvalue.setText(sub.getEarn_crypto_referral());

                                }

                                if (sub.getEarnCryptoOnetimeRefBonus() == null || TextUtils.isEmpty(sub.getEarnCryptoOnetimeRefBonus()) || sub.getEarnCryptoOnetimeRefBonus().equalsIgnoreCase("0.0000")) {
                                    ll_onetimereferal.setVisibility(View.GONE);
                                } else {
                                    ll_onetimereferal.setVisibility(View.VISIBLE);
                                    tv_onereferal.setText("Sponsorship Rewards");
                                    tv_onetimereferalvalue.setText(sub.getEarnCryptoOnetimeRefBonus());

                                }

                                holder1.ll_addSub.addView(subView);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tapping a collapsed row with breakdown entries closes the panel open
                    // elsewhere, then opens this one and records it in ll_sSub. Tapping an open
                    // row closes it. Rows without entries never expand.
                    holder1.ll_smain.setOnClickListener(v -> {
                        try {
                            if (holder1.ll_sub.getVisibility() == View.GONE) {
                                if (subList != null && !subList.isEmpty()) {
                                    if (ll_sSub != null) {
                                        ll_sSub.setVisibility(View.GONE);
                                    }
                                    holder1.ll_sub.setVisibility(View.VISIBLE);
                                    ll_sSub = holder1.ll_sub;
                                }
                            } else {
                                holder1.ll_sub.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
            return earnList == null ? 0 : earnList.size();
        }

    }
}
