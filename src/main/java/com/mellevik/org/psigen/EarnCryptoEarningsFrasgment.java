/*
 * Loads a user's earnings from the "myEarnCryptoEarningsMobile" endpoint and shows them as
 * expandable rows in a RecyclerView, in one of two modes: daily mode, which asks for one month of
 * one year, and monthly mode, which asks for a whole year. initView sets the default month and
 * year during onCreateView, and onResume then makes the first request. getDailyEarningsList builds
 * the request from the shared selection fields and the isMonthly flag, then parses the reply into
 * DailyEarnings rows with optional nested sub-entries. The reply's calendar lists feed the month
 * and year pickers; picking a value updates the selection and fetches again. Totals are written
 * into the host activity, which is cast to EarnCryptoEarningsActivity.
 */
package com.mellevik.org.psigen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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
import com.mellevik.org.utils.BrexilyCallRequest;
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
 * A single onClick handles the Daily and Monthly tabs and both selector labels, telling them apart
 * by view id.
 */
public class EarnCryptoEarningsFrasgment extends Fragment implements View.OnClickListener {


    private View rootview;
    /**
     * Entries for the month picker, rebuilt from the reply's calendar.months array by
     * updateMonths; each entry pairs a month name with a two-digit month number.
     */
    private ArrayList<DailyEarnings> monthsList;
    private AppAlertDialog appAlertDialog;
    private Context mContext;
    private boolean isAPICalled;
    private Typeface mRegular;
    private ProgressBar progressBar;
    /**
     * The sub-entry panel of the row that is currently expanded. It is shared across all adapter
     * rows, so opening one row can collapse the row opened before it.
     */
    private LinearLayout ll_totalView, ll_sSub;
    private RecyclerView rv_earningslist;
    private TextView tv_norecords, tv_daily, tv_monthly;
    private LinearLayout ll_history;
    private ImageView iv_history;
    /**
     * Both flags are set together by the tab clicks. isMonthly picks the request parameters and
     * which list is filled and shown. isYearly makes the month selector open the year picker and
     * show the chosen year.
     */
    private boolean isMonthly,isYearly;
    /**
     * The full-screen progress dialog created by showProgress(String). While it is non-null,
     * showProgress() does not show the inline progressBar.
     */
    private TransparentProgressDialog progressDialog;

    private int currentYear;
    /**
     * In daily mode selectedMonth holds a two-digit "MM" string such as "03". selectedYear is sent
     * as the year in monthly mode. montName keeps the month label so it can be restored when
     * switching back from monthly mode.
     */
    private String selectedMonth,selectedYear, montName, dailyEarning, monthEarning, monthUsd, dailyUsd,dailyEarned,monthlyYear;
    private TextView tv_monthSelection, tv_yearSelection;

    private Dialog dialog;
    /**
     * Screen height in pixels, read once in initView; the picker dialogs take half of it.
     */
    private int height;
    /**
     * Each mode has its own list. getDailyEarningsList replaces the list for the current mode with
     * an empty one before every request, so results never build up across requests.
     */
    private ArrayList<DailyEarnings> dailyEarningsList;
    private ArrayList<DailyEarnings> monthlyEarningsList;
    /**
     * Years from the reply's calendar.years. Year pickers open only once this list is non-empty,
     * so before the first reply they do nothing.
     */
    private ArrayList<String> yearList;
    private TextView tv_btcAmount;


    /**
     * Takes no arguments; all starting state is set in initView.
     */
    public static EarnCryptoEarningsFrasgment newInstance() {
        return new EarnCryptoEarningsFrasgment();
    }

    public EarnCryptoEarningsFrasgment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootview = inflater.inflate(R.layout.earncrypto_layout, container, false);
            // mContext is the host activity. The success handler later casts it to
            // EarnCryptoEarningsActivity to update the totals header.
            mContext = getActivity();
            Util.setLocale(mContext);

            initView();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Creates the empty lists before any request can run, binds the views and listeners, and sets
     * the default selection to the current month and year.
     */
    private void initView() {

        try {
            dailyEarningsList = new ArrayList<>();
            monthlyEarningsList = new ArrayList<>();
            monthsList = new ArrayList<>();
            yearList = new ArrayList<>();
            mRegular = Util.getRegular(mContext);
            appAlertDialog = new AppAlertDialog(mContext);

            tv_daily = rootview.findViewById(R.id.tv_daily);
            tv_daily.setOnClickListener(this);
            tv_daily.setText(getResources().getString(R.string.daily));
            tv_monthly = rootview.findViewById(R.id.tv_monthly);
            tv_monthly.setOnClickListener(this);
            tv_monthly.setText(getResources().getString(R.string.monthly));

            progressBar = rootview.findViewById(R.id.progressBar);
            ll_totalView = rootview.findViewById(R.id.ll_totalView);

            tv_monthSelection = rootview.findViewById(R.id.tv_monthSelection);
            tv_monthSelection.setOnClickListener(this);
            tv_yearSelection  = rootview.findViewById(R.id.tv_yearSelection);
            tv_yearSelection.setOnClickListener(this);

            rv_earningslist = rootview.findViewById(R.id.rv_earningslist);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv_earningslist.setLayoutManager(mLayoutManager);
            rv_earningslist.setHasFixedSize(true);
            // The list does not take part in nested scrolling with a scrolling parent.
            rv_earningslist.setNestedScrollingEnabled(false);

            tv_norecords = rootview.findViewById(R.id.tv_norecords);
            tv_norecords.setText(getResources().getString(R.string.no_records));
            // The Daily tab starts selected, which matches isMonthly being false below.
            tv_daily.setSelected(true);
            tv_monthly.setSelected(false);
            Calendar calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added; for March, 2 becomes 3.
            // selectedMonth gets this unpadded value first and is replaced further down by the
            // two-digit form.
            int currentMonth = calendar.get(Calendar.MONTH)+1;
            selectedYear = ""+currentYear;
            selectedMonth = ""+currentMonth;
            monthlyYear  = ""+currentYear;
            // The display height is stored for showOptionsDialog, which sizes its dialog from it.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            // "MMMM" gives the full month name in the default locale, for example "March". It
            // becomes the initial month label.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat month_date = new SimpleDateFormat("MMMM", Locale.getDefault());
             montName = month_date.format(calendar.getTime());
            tv_monthSelection.setText(montName);
            tv_yearSelection.setText(selectedYear);
            // "MM" with an English locale gives a two-digit number such as "03", the same
            // zero-padded form updateMonths builds for the picker entries.
            SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.ENGLISH);
            selectedMonth = (sdf.format(calendar.getTime()));
            isMonthly = false;
            isYearly = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A request is made on resume only in daily mode and only while the daily list is empty, so
     * coming back after data has loaded does not fetch again. The progress dialog is shown first.
     * Because of that, the showProgress() call inside getDailyEarningsList skips the inline bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!isMonthly && (dailyEarningsList == null || dailyEarningsList.isEmpty())){
                showProgress(getString(R.string.pleasewait));
                getDailyEarningsList();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Clearing the field matters: after this, showProgress() shows the inline bar again. Calling
     * this when no dialog exists does nothing.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TokenExpireDialog tokenExpireDialog;

    /**
     * Any earlier expiry dialog is closed first, so only one is ever on screen. On confirm, the
     * profile flag and the "verify_email" preference are reset and LoginActivity starts in a new,
     * cleared task. The host activity is then finished, so the user cannot navigate back to this
     * screen.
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
                // NEW_TASK together with CLEAR_TASK removes every activity from the current task
                // before LoginActivity starts.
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
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_history:
                    startActivity(new Intent(mContext, ReferalUsersList.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // Switching to daily mode puts the saved month name back on the month selector,
                // because monthly mode had replaced that label with the year. The year selector is
                // shown again before the new request.
                case R.id.tv_daily:
                    isMonthly = false;
                    isYearly  = false;
                    tv_daily.setSelected(true);
                    tv_monthly.setSelected(false);
                    tv_yearSelection.setVisibility(View.VISIBLE);
                    tv_monthSelection.setText(montName);
                    getDailyEarningsList();
                    break;
                // Monthly mode reuses the month selector to show the chosen year and hides the
                // year selector. Setting isYearly makes later taps on the month selector open the
                // year picker.
                case R.id.tv_monthly:
                    isMonthly = true;
                    isYearly = true;
                    tv_daily.setSelected(false);
                    tv_monthly.setSelected(true);
                    tv_monthSelection.setText(selectedYear);
                    tv_yearSelection.setVisibility(View.GONE);
                    getDailyEarningsList();
                    break;


                // In monthly mode this selector opens the year picker, but only once years have
                // loaded. In daily mode it opens the month picker even if monthsList is empty; the
                // dialog then shows no entries.
                case R.id.tv_monthSelection:
                    if(isYearly){
                        if (yearList != null && !yearList.isEmpty())
                            showOptionsDialog(false);
                    }else
                    showOptionsDialog(true);
                    break;

                case R.id.tv_yearSelection:
                    if (yearList != null && !yearList.isEmpty())
                        showOptionsDialog(false);

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds and sends one request for the current mode. The parsed rows go into a freshly created
     * list, updateData renders that list, and the host activity's totals header is updated on
     * success.
     */
    private void getDailyEarningsList() {
        try {
            // Without a network connection, the progress dialog is closed, an alert is shown, and
            // the method returns before any list is replaced.
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String url = "myEarnCryptoEarningsMobile";
            Map<String, String> params = new HashMap<String, String>();
            // Every request sends "platform" as "1" along with year and month.
            params.put("platform", "1");
            // Monthly mode sends selectedYear with an empty month. Daily mode sends the two-digit
            // selectedMonth with the year read from the year label, which YearAdapter keeps in
            // step with the pick.
            if (isMonthly) {
             String year    = selectedYear;
             String month = "";
                params.put("year", year);
                params.put("month", month);
                monthlyEarningsList = new ArrayList<>();
            }else {
                String month = selectedMonth;
                String year = tv_yearSelection.getText().toString();
                params.put("year", year);
                params.put("month", month);
                dailyEarningsList = new ArrayList<>();
            }
            // The callback adds rows to this captured list, not to whichever list field is current
            // when the reply arrives.
            final ArrayList<DailyEarnings> requestList = isMonthly ? monthlyEarningsList : dailyEarningsList;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            // The Authorization value is the stored token type, a space, then the token, for
            // example "Bearer " followed by the token.
            headers.put("Authorization", tokenType +" "+token);

            Util.showLog("params "+params.toString());
            // Hides the totals and "no records" views. The inline bar appears only when no
            // progress dialog is up.
            showProgress();
            new BrexilyCallRequest(mContext, url, headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        // A null or empty reply skips all parsing and goes to the updateData call
                        // at the end, which shows the empty state.
                        if (jsonObject != null && jsonObject.length() > 0) {
                            Util.showLog("earningssuce " + jsonObject.toString());
                            // getString throws if "status" or "Result" is missing. The outer catch
                            // then renders the current list and closes progress.
                            String status = jsonObject.getString("status");
                            String Result = jsonObject.getString("Result");

                            // Calendar data is read before the status check, so the pickers are
                            // refreshed even when the status is not "Success".
                            if(jsonObject.has("calender")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("calender");
                                if(jsonObject1.has("months")){
                                    JSONArray jsonArray = jsonObject1.getJSONArray("months");
                                    updateMonths(jsonArray);
                                }
                                if(jsonObject1.has("years")){
                                    JSONArray yearsArray = jsonObject1.getJSONArray("years");
                                    updateYears(yearsArray);

                                }

                            }
                            // On success the header text depends on the mode. Monthly mode shows
                            // "This Year " followed by totalUsdAmt and the symbol. Daily mode
                            // shows the month-total string, then totalUsdAmt and the symbol; for
                            // example, "12.5" and "USDT" give "<month total label> 12.5 USDT".
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String currency_symbol = jsonObject.getString("currency_symbol");
                                String totalUsdAmt = jsonObject.getString("totalUsdAmt");
                                String total_earned    = "";
                                if(jsonObject.has("total_earned"))
                                    total_earned = jsonObject.getString("total_earned");
                                if(jsonObject.has("start_year"))
                                    jsonObject.getString("start_year");
                                try {
                                    if(isMonthly){
                                        monthEarning = currency_symbol;
                                        monthUsd     = total_earned;
                                        dailyEarned  = totalUsdAmt;
                                        ((EarnCryptoEarningsActivity)mContext).tv_totaleasrnings.setText("This Year "+dailyEarned +" "+currency_symbol);
                                    }else {
                                        dailyEarning = currency_symbol;
                                        dailyUsd     = total_earned;
                                        monthEarning = totalUsdAmt;
                                        ((EarnCryptoEarningsActivity)mContext).tv_totaleasrnings.setText(getString(R.string.total_earning_month)+" "+monthEarning +" "+currency_symbol);
                                    }
                                    ((EarnCryptoEarningsActivity)mContext).earningusd = total_earned;
                                    ((EarnCryptoEarningsActivity)mContext).symbol     = currency_symbol;
                                    ((EarnCryptoEarningsActivity)mContext).totalearning     = totalUsdAmt;
                                    ((EarnCryptoEarningsActivity)mContext).tv_usdAmount.setText(total_earned);
                                    ((EarnCryptoEarningsActivity)mContext).tv_symbol.setText(currency_symbol);
                                    ((EarnCryptoEarningsActivity)mContext).tv_totaleasrnings.setVisibility(View.VISIBLE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                if(status != null && status.equalsIgnoreCase("Failure")  && Result != null && !TextUtils.isEmpty(Result) && Result.equalsIgnoreCase("Unauthenticated.") ){
                                    showTokenExpireDialog();
                                }
                                updateData();
                                return;
                            }


                            try {
                                // Result is a string that holds JSON array text. The literal "No
                                // Records Found" (any case) goes straight to the empty state.
                                if (Result != null && !TextUtils.isEmpty(Result)) {
                                    if(Result.equalsIgnoreCase("No Records Found")){
                                        updateData();
                                        return;
                                    }
                                    // A Result that is neither that literal nor valid JSON array
                                    // text throws here and is handled by the catch below.
                                    JSONArray ResultsArray = new JSONArray(Result);
                                    if(ResultsArray.length() > 0){
                                        for (int i = 0; i< ResultsArray.length(); i++){
                                            JSONObject daysObj = ResultsArray.getJSONObject(i);

                                            // These three keys are required for each row. A
                                            // missing key throws, which ends the loop; rows parsed
                                            // so far stay in requestList and are rendered by the
                                            // catch.
                                            String dailyEarningUsdAmt = daysObj.getString("dailyEarningUsdAmt");
                                            String created_at = daysObj.getString("created_at");
                                            String description = daysObj.getString("description");
                                            DailyEarnings dailyamtearn = new DailyEarnings();
                                            dailyamtearn.setDailyEarningUsdAmt(dailyEarningUsdAmt);
                                            dailyamtearn.setCreated_date(created_at);
                                            dailyamtearn.setRemarks(description);

                                            // sub_data is also JSON array text. Errors while
                                            // parsing it are caught here, so the parent row is
                                            // still added, just without a sub list.
                                            if(daysObj.has("sub_data")){
                                                try {
                                                    String sub_data = daysObj.getString("sub_data");
                                                    if(sub_data != null && !TextUtils.isEmpty(sub_data)){
                                                        JSONArray subDataArray = new JSONArray(sub_data);
                                                        if(subDataArray.length() > 0){
                                                            ArrayList<DailyEarnings> subList = new ArrayList<>();
                                                            for (int j =0; j < subDataArray.length();j++){
                                                                JSONObject subObject = subDataArray.getJSONObject(j);


                                                                // Investment and referral amounts are optional and
                                                                // default to empty strings, which the adapter treats
                                                                // as hidden.
                                                                String btcAmount = "";
                                                                String ref_btcAmount = "";
                                                                if(subObject.has("earn_crypto_investment")){
                                                                    btcAmount = subObject.getString("earn_crypto_investment");
                                                                }
                                                                if(subObject.has("earn_crypto_referral")){
                                                                    ref_btcAmount  = subObject.getString("earn_crypto_referral");
                                                                }
                                                                String usd_amount = subObject.getString("usd_amount");
                                                                String earning_from = subObject.getString("earning_from");

                                                                // A sub-entry whose usd_amount equals "0.0000 USDT"
                                                                // (any case) is dropped. For example, "0.0000 USDT"
                                                                // is skipped and "0.0001 USDT" is kept.
                                                                if(usd_amount != null && !usd_amount.equalsIgnoreCase("0.0000 USDT") ) {
                                                                    DailyEarnings sdailyamtearn = new DailyEarnings();
                                                                    sdailyamtearn.setBtcAmount(btcAmount);
                                                                    sdailyamtearn.setUsdAmount(usd_amount);
                                                                    sdailyamtearn.setEarningFrom(earning_from);
                                                                    sdailyamtearn.setEarningFrom(earning_from);
                                                                    sdailyamtearn.setEarn_crypto_referral(ref_btcAmount);
                                                                    subList.add(sdailyamtearn);
                                                                }
                                                            }
                                                            // A sub list is attached only when sub_data has
                                                            // elements. If every element was dropped, the list
                                                            // is empty, and the adapter treats it like no list:
                                                            // the row cannot expand.
                                                            dailyamtearn.setSubList(subList);
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            requestList.add(dailyamtearn);
                                        }
                                        // Rows are shown and the method returns here; this skips
                                        // the final updateData call.
                                        updateData();
                                        return;
                                    }
                                }else {
                                    // An empty Result reaches this parse. JSONArray throws on
                                    // empty text, so control goes to the catch, which renders the
                                    // empty list.
                                    new JSONArray(Result);


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateData();
                                dismissProgress();
                                return;
                            }
                        }
                        // Reached for an empty reply, or when Result parses to an empty array.
                        updateData();

                    } catch (Exception e) {
                        e.printStackTrace();
                        updateData();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {

                        updateData();

                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The raw response bytes become text with the default charset and
                            // travel as the message of a new VolleyError, which is then parsed as
                            // a JSON object.
                            VolleyError error_new = new VolleyError(new String(error.networkResponse.data));
                            if (error_new != null && error_new.getMessage() != null) {

                                String message = new String(error_new.getMessage());
                                JSONObject jsonObject = new JSONObject(message);
                                if (jsonObject != null && jsonObject.length() > 0) {
                                    Util.showLog("eror jsonObject " + error.toString());
                                    if (jsonObject != null && jsonObject.has("error")) {
                                        String errorStr = jsonObject.getString("error");
                                        if (errorStr != null && !TextUtils.isEmpty(errorStr) && errorStr.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject != null && jsonObject.has("message")) {
                                        String errorStr = jsonObject.getString("message");
                                        if (errorStr != null && !TextUtils.isEmpty(errorStr) && errorStr.equalsIgnoreCase("Unauthenticated.")) {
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

                // The request's own progress hook does nothing; progress is handled by the
                // fragment's showProgress() call made just before the request.
                @Override
                public void showProgress() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A month's number comes from its position in the array, zero-padded to two digits: position 2
     * gives "03" and position 11 gives "12". An element that cannot be read is skipped, but later
     * months keep their position-based numbers.
     */
    private void updateMonths(JSONArray jsonArray) {
        monthsList = new ArrayList<>();
        for (int i = 0;i < jsonArray.length(); i++){
            try {
                String mName = jsonArray.getString(i);
                int index = i+1;
                if(index < 10  )
                    monthsList.add(new DailyEarnings(mName,"0"+index));
                else
                    monthsList.add(new DailyEarnings(mName,""+index));
            }catch (Exception e){

            }
        }

    }

    /**
     * Years are kept as the strings sent, in the same order. Unreadable elements are skipped
     * silently.
     */
    private void updateYears(JSONArray jsonArray) {
        yearList = new ArrayList<>();
        for (int i = 0;i < jsonArray.length(); i++){
            try {
                String mName = jsonArray.getString(i);
                yearList.add(mName);

            }catch (Exception e){

            }
        }

    }

    /**
     * Hides the inline bar and renders the list for the current mode. An empty list shows "no
     * records"; otherwise a new adapter is set on each call.
     */
    private void updateData() {
        try{
            progressBar.setVisibility(View.GONE);
            if(isMonthly){
                if (monthlyEarningsList == null || monthlyEarningsList.isEmpty()) {
                    ll_totalView.setVisibility(View.GONE);
                    tv_norecords.setVisibility(View.VISIBLE);
                } else {
                    tv_norecords.setVisibility(View.GONE);
                    ll_totalView.setVisibility(View.VISIBLE);
                    DailyEarningsAdapter dailyearnAdapter = new DailyEarningsAdapter(mContext, monthlyEarningsList);
                    rv_earningslist.setAdapter(dailyearnAdapter);
                }
            }else {
                if (dailyEarningsList == null || dailyEarningsList.isEmpty()) {
                    ll_totalView.setVisibility(View.GONE);
                    tv_norecords.setVisibility(View.VISIBLE);
                } else {
                    tv_norecords.setVisibility(View.GONE);
                    ll_totalView.setVisibility(View.VISIBLE);
                    DailyEarningsAdapter dailyearnAdapter = new DailyEarningsAdapter(mContext, dailyEarningsList);
                    rv_earningslist.setAdapter(dailyearnAdapter);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the content views while a request runs. The inline bar appears only when no progress
     * dialog is up, so the two indicators never show together.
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
     * Any dialog already showing is closed first, so at most one progress dialog exists.
     */
    private void showProgress(String message){
        dismissProgress();
        progressDialog = new TransparentProgressDialog(mContext,message,true);
        progressDialog.show();
    }

    /**
     * Displays earnings rows from the list reference passed in. Each row can expand to show its
     * sub-entries, and only one row is expanded at a time across the list.
     */
    private class DailyEarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DailyEarnings> earnList;
        private Context mContext;
        private int size;

        private DailyEarningsAdapter(Context context, ArrayList<DailyEarnings> list) {
            mContext = context;
            earnList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myearnings, parent, false);
            // Returns the fragment's inner ViewHolder, which needs the fragment's mRegular
            // typeface.
            return new EarnCryptoEarningsFrasgment.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof EarnCryptoEarningsFrasgment.ViewHolder) {

                    final EarnCryptoEarningsFrasgment.ViewHolder viewHolder = (EarnCryptoEarningsFrasgment.ViewHolder) holder;
                    DailyEarnings data = earnList.get(position);
                    // The sub panel is collapsed on every bind, so a recycled holder never shows
                    // the previous row's expansion. A null entry returns right after this.
                    viewHolder.ll_sub.setVisibility(View.GONE);

                    if (data == null)
                        return;
                    String amount = data.getDailyEarningAmt();
                    String amountusd = data.getDailyEarningUsdAmt();
                    String date = data.getCreated_date();
                    String remarks = data.getRemarks();

                    viewHolder.tv_btcvalue.setText(amount);
                    viewHolder.tv_usdvalue.setText(amountusd);
                    viewHolder.tv_date.setText(date);
                    if (remarks != null && !TextUtils.isEmpty(remarks)) {
                        // The description is shown as HTML, so markup in the server text is
                        // rendered.
                        viewHolder.tv_desc.setText(Html.fromHtml(remarks));
                    }else {
                        viewHolder.tv_desc.setText("");
                    }

                    final List<DailyEarnings> subList = data.getSubList();

                    // Recycled holders still hold the views from their last row, so they are
                    // removed before this row's sub-entries are added.
                    viewHolder.ll_addSub.removeAllViews();
                    try {
                        if(subList != null && !subList.isEmpty()){
                            for (int i=0; i < subList.size(); i++){
                                // Each sub-entry view is inflated with the fragment's inflater and
                                // no parent, then added to ll_addSub at the end of the loop.
                                View view = getLayoutInflater().inflate(R.layout.view_earningsub, null);

                                TextView tv_sDesc     = view.findViewById(R.id.tv_sDesc);
                                tv_sDesc.setTypeface(mRegular);
                                TextView tv_sBtcAmt = view.findViewById(R.id.tv_sBtcAmt);
                                tv_sBtcAmt.setTypeface(mRegular,Typeface.BOLD);
                                TextView tv_sUsdAmt         = view.findViewById(R.id.tv_sUsdAmt);
                                tv_sUsdAmt.setTypeface(mRegular,Typeface.BOLD);
                                LinearLayout ll_investment = view.findViewById(R.id.ll_investment);
                                LinearLayout ll_referal = view.findViewById(R.id.ll_referal);
                                TextView tv_invetment = view.findViewById(R.id.tv_invetment);
                                TextView tv_invetmentvalue = view.findViewById(R.id.tv_invetmentvalue);
                                TextView tv_referal = view.findViewById(R.id.tv_referal);
                                TextView tv_referalvalue = view.findViewById(R.id.tv_referalvalue);


                                DailyEarnings subData = subList.get(i);
                                String earningFrom = subData.getEarningFrom();
                                String usdAmount    = subData.getUsdAmount();
                                tv_sDesc.setText(earningFrom);
                                tv_sUsdAmt.setText(usdAmount);


                                String btcAmount = subData.getBtcAmount();
                                // The investment line shows only when the amount is non-empty and
                                // not "0.0000 USDT". Its label then reads "My Investment
                                // (<earningFrom>)".
                                if(btcAmount != null && !TextUtils.isEmpty(subData.getBtcAmount()) && !subData.getBtcAmount().equalsIgnoreCase("0.0000 USDT")) {
                                    ll_investment.setVisibility(View.VISIBLE);
                                    tv_invetment.setText("My Investment ("+earningFrom+")");
                                    tv_invetmentvalue.setText(subData.getBtcAmount());
                                }else
                                    ll_investment.setVisibility(View.GONE);

                                // The referral line follows the same rule, using the referral
                                // amount and a "My Referral" label.
                                if(subData.getEarn_crypto_referral() != null && !TextUtils.isEmpty(subData.getEarn_crypto_referral()) && !subData.getEarn_crypto_referral().equalsIgnoreCase("0.0000 USDT")) {
                                    ll_referal.setVisibility(View.VISIBLE);
                                    tv_referal.setText("My Referral ("+earningFrom+")");
                                    tv_referalvalue.setText(subData.getEarn_crypto_referral());
                                }else
                                    ll_referal.setVisibility(View.GONE);
                                viewHolder.ll_addSub.addView(view);

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Tapping a collapsed row that has sub-entries hides the panel stored in
                    // ll_sSub, shows this row's panel, and stores it as the expanded one. For
                    // example, opening row A and then tapping row B hides A and records B. Tapping
                    // an expanded row collapses it.
                    viewHolder.ll_smain.setOnClickListener(v -> {
                        try {
                            if(viewHolder.ll_sub.getVisibility() == View.GONE){
                                if(subList != null && !subList.isEmpty()){
                                    if(ll_sSub != null)
                                        ll_sSub.setVisibility(View.GONE);
                                    viewHolder.ll_sub.setVisibility(View.VISIBLE);
                                    ll_sSub = viewHolder.ll_sub;
                                }
                            }else
                                viewHolder.ll_sub.setVisibility(View.GONE);
                        }catch (Exception e){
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
            // A null list counts as zero rows.
            return earnList == null ? 0 : earnList.size();
        }

    }

    /**
     * An inner class, so it can apply the fragment's mRegular typeface once when each holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_desc,tv_btcvalue,tv_usdvalue;
        private LinearLayout ll_sub,ll_addSub,ll_smain;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular, Typeface.BOLD);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);
            tv_btcvalue = itemView.findViewById(R.id.tv_btcvalue);
            tv_btcvalue.setTypeface(mRegular,Typeface.BOLD);
            ll_sub     = itemView.findViewById(R.id.ll_sub);
            ll_smain   = itemView.findViewById(R.id.ll_smain);
            ll_addSub   = itemView.findViewById(R.id.ll_addSub);
            tv_usdvalue = itemView.findViewById(R.id.tv_usdvalue);
            tv_usdvalue.setTypeface(mRegular,Typeface.BOLD);
        }
    }

    /**
     * Progress view holder
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View view) {
            super(view);

            pBar = (ProgressBar) view.findViewById(R.id.pBar);
        }
    }


    /**
     * Opens a dialog anchored to the bottom of the screen, either a month list (isMonth true) or a
     * year list. If the chosen list is empty, the dialog opens with no adapter. Tapping outside
     * does not close it; the cancel text does.
     */
    private void showOptionsDialog(boolean isMonth) {
        try {
            dismissDialog();
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_earnings);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Half the screen height; a screen 1920 px tall gives a 960 px dialog.
            wlp.height = height / 2;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.setCanceledOnTouchOutside(false);
            // A colour value of 0 is fully transparent, so the dialog window draws no background
            // of its own.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            RecyclerView rv_monthslist = (RecyclerView) dialog.findViewById(R.id.rv_monthslist);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv_monthslist.setLayoutManager(mLayoutManager);
            rv_monthslist.setHasFixedSize(true);
            if(isMonth) {
                if (monthsList != null && !monthsList.isEmpty()) {
                    MonthTypeAdapter categoryAdapter = new MonthTypeAdapter(mContext, monthsList);
                    rv_monthslist.setAdapter(categoryAdapter);
                }
            }else {

                if (yearList != null && !yearList.isEmpty()) {
                    YearAdapter categoryAdapter = new YearAdapter(mContext, yearList);
                    rv_monthslist.setAdapter(categoryAdapter);
                }
            }
            tv_cancel.setOnClickListener(v -> {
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

    /**
     * Closes the picker if it is showing and clears the field, so the next showOptionsDialog
     * starts from a new dialog.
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
     * Lists month names for the picker. Tapping one sets the selected month and fetches again.
     */
    public class MonthTypeAdapter extends RecyclerView.Adapter<MonthTypeAdapter.ViewHolder> {
        private List<DailyEarnings> monthList;
        private Context mContext;

        private MonthTypeAdapter(Context context, ArrayList<DailyEarnings> mList) {
            mContext = context;
            monthList = mList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_line_tv, parent, false);
            return new MonthTypeAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthTypeAdapter.ViewHolder holder, int position) {
            try {
                final DailyEarnings cData = monthList.get(position);
                // The first row hides its divider line; every other row shows one.
                if (position == 0) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                String name = cData.getMonthName();
                holder.tv_name.setText(name);
                holder.tv_name.setOnClickListener(v -> {
                    try {
                        // Stores the month number for the next request and the name for restoring
                        // the daily label. The dialog is closed before the request starts.
                        selectedMonth = cData.getMonthNumber();
                        montName = name;
                        tv_monthSelection.setText(cData.getMonthName());
                        dismissDialog();
                        getDailyEarningsList();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                });



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            // The list is read directly. showOptionsDialog creates this adapter only with a
            // non-empty list.
            return monthList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_name;
            private View line;


            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                line = itemView.findViewById(R.id.line);
            }
        }
    }


    /**
     * Lists year strings for the picker. Tapping one sets the selected year and fetches again in
     * the current mode.
     */
    public class YearAdapter extends RecyclerView.Adapter<YearAdapter.ViewHolder> {
        private List<String> strings;
        private Context mContext;

        private YearAdapter(Context context, ArrayList<String> mList) {
            mContext = context;
            strings = mList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_line_tv, parent, false);
            return new YearAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull YearAdapter.ViewHolder holder, int position) {
            try {
                final String cData = strings.get(position);
                if (position == 0) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                String name = cData;
                holder.tv_name.setText(name);
                holder.tv_name.setOnClickListener(v -> {
                    try {

                    // Monthly mode shows the year on the month selector; daily mode uses the year
                    // label. In daily mode this matters because the request reads its year from
                    // tv_yearSelection.
                    if(isYearly)
                        tv_monthSelection.setText(cData);
                    else
                        tv_yearSelection.setText(cData);
                    // selectedYear is updated in both modes, even though only monthly mode sends
                    // it directly.
                    selectedYear = cData;
                    dismissDialog();
                    getDailyEarningsList();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                });



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            // The list is read directly; this adapter is built only when yearList is non-empty.
            return strings.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_name;
            private View line;


            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                line = itemView.findViewById(R.id.line);
            }
        }
    }
}
