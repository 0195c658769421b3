/*
 * Fetches the user's wallet balances from a remote endpoint, stores them in the local database and
 * shared preferences, and then tells the home-screen widget to refresh. onHandleIntent starts
 * getAllBalance on a new thread. getAllBalance reads the user id and session id from preferences
 * and posts them through CallRequest. Its callback turns the response into an optional
 * cash-rewards CurrencyType plus one CurrencyType per entry in the Result array, and writes each
 * one with insertorUpdateCurrency. When the server reports an expired or invalid session,
 * getNodeAPIAuth asks for a new session id, saves it and calls getAllBalance again. The
 * isWalletRunning flag stops a second fetch on the same instance while one is outstanding.
 */
package com.mellevik.org.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.widget.NewAppWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransHistoryService extends IntentService implements ExtrasKey {

    private Context mContext;
    private MellevikDbHelper dbHelper;


    public TransHistoryService() {
        super("TransHistoryService");

        Util.showLog("getBalance TransHistoryService");
        mContext = this;
        dbHelper = MellevikApplication.getDBInstance();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The fetch runs on its own thread, so onHandleIntent returns before any network work is
        // done.
        new Thread(this::getAllBalance).start();


    }

    /**
     * Set to true by getAllBalance once credentials are present, and set back to false in the
     * response callbacks. It is volatile because it is written both by the thread that called
     * getAllBalance and by the code that handles the response.
     */
    public volatile boolean isWalletRunning;

    /**
     * The whole method is synchronized, so the check of isWalletRunning and the later set to true
     * cannot interleave between two callers on this instance.
     */
    private synchronized void getAllBalance(){
        try{

            if(isWalletRunning)
                return;

            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApi = Util.getValuePreferences(mContext, "nodeApiAuth");

            // Without a stored user id or session id, the method returns before the flag is set
            // and before any request is made.
            if (userId == null || TextUtils.isEmpty(userId) || nodeApi == null || TextUtils.isEmpty(nodeApi)) {
                return;
            }

            isWalletRunning = true;

            // The Authorization header is the token type, a space, then the stored token: type
            // "Bearer" with token "t1" gives "Bearer t1". A missing preference that comes back
            // null is concatenated as the text "null".
            String imei = Util.getValuePreferences(mContext, "token");
            String tokenType =  Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", nodeApi);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            // Only page "0" is requested; nothing here asks for further pages.
            params.put("page", "0");

            // Read once before the request, so a later save of "isWidget" during this response
            // does not change this local value.
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");

            Util.showLog("getBalance service");

            // Cleared at the start of each fetch and set to true only after a successful response
            // has been fully parsed, so it shows whether the latest fetch finished.
            Util.saveBooleanValueInPrefrences(mContext, "isServiceHistory", false);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + imei);

            new CallRequest(mContext, "getUserWalletBalance_new", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try{

                        Util.showLog("getBalance service suce.... "+jsonObject.toString());

                        // An empty response object is skipped without touching the database or
                        // preferences.
                        if (jsonObject.length() > 0) {

                            String result = null;
                            // JSONObject.getString throws JSONException when a key is absent. Here
                            // and for every later required key, that exception lands in the catch
                            // at the end of onSuccess, which clears isWalletRunning but skips the
                            // completion step and the widget refresh.
                            String status = jsonObject.getString("status");
                            if(status != null && !TextUtils.isEmpty(status)){
                                if(status.equalsIgnoreCase("success")){

                                    result = jsonObject.getString("Result");

                                    boolean isAlreadyContains = false;
                                    ArrayList<String> widgetIds = new ArrayList<>();

                                    // Stored widget ids are either a single id or a comma-joined
                                    // list. "7" becomes a one-element list, and "7,12" is handed
                                    // to Util.convertStringToList. When any ids are stored,
                                    // isAlreadyContains turns off the default widget selection
                                    // further down.
                                    String widgetString = Util.getValuePreferences(mContext, "widgetIds");

                                    if(widgetString != null && !TextUtils.isEmpty(widgetString)){

                                        isAlreadyContains = true;

                                        if(widgetString.contains(","))
                                            widgetIds = Util.convertStringToList(widgetString);
                                        else
                                            widgetIds.add(widgetString);

                                    }

                                    // Runs once per successful response, before any currency row
                                    // is written.
                                    dbHelper.updateCurrencyColumn();

                                    String country = jsonObject.getString("user_country");

                                    Util.saveValueInPrefrences(mContext, "userCountry", country);

                                    String symbol = jsonObject.getString("user_currency");

                                    Util.saveValueInPrefrences(mContext, "userCurrency", symbol);

                                    String userCurrencySymbol = jsonObject.getString("user_currency_symbol");

                                    Util.saveValueInPrefrences(mContext, "userCurrencySymbol", userCurrencySymbol);

                                    String countryLogo = jsonObject.getString("user_country_logo");

                                    Util.saveValueInPrefrences(mContext, "userCountryLogo", countryLogo);

                                    // The empty-symbol fallback applies only to the local
                                    // variable; the preference saved just above keeps the server's
                                    // value.
                                    if(userCurrencySymbol == null || TextUtils.isEmpty(userCurrencySymbol)){
                                        userCurrencySymbol = CURRENCY_URL;
                                    }

                                    // When fiat fields are present, the fiat logo overwrites the
                                    // "userCountryLogo" preference written from user_country_logo
                                    // a few lines above.
                                    if(jsonObject.has("user_fiat_currency_symbol")){
                                        userCurrencySymbol = jsonObject.getString("user_fiat_currency_symbol");
                                        countryLogo = jsonObject.getString("user_fiat_country_logo");

                                        Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", userCurrencySymbol);
                                        Util.saveValueInPrefrences(mContext, "userCountryLogo", countryLogo);

                                    }

                                    // The cash-rewards wallet is stored only when wallet_name is
                                    // present. Its cashwallet_* and related keys are then required
                                    // too.
                                    if(jsonObject.has("wallet_name")){

                                        String walletName = jsonObject.getString("wallet_name");
                                        String wallet_currency = jsonObject.getString("cashwallet_currency");

                                        String totalAmt = jsonObject.getString("cashwallet_amt");

                                        String logo = jsonObject.getString("cashwallet_logo");
                                        String currencySymbol = jsonObject.getString("cashwallet_currency_symbol");
                                        Util.saveValueInPrefrences(mContext, "cashWalletCurrency", currencySymbol);
                                        String desc = jsonObject.getString("cashwallet_desc");
                                        Util.saveValueInPrefrences(mContext, "cashWalletDesc", desc);
                                        String colorCode = jsonObject.getString("cashwallet_bg_colorcode");

                                        String totalAmount = jsonObject.getString("current_crypto_local_value");
                                        Util.saveValueInPrefrences(mContext, "cashWalletCurrencyValue", totalAmount);
                                        String walletColor = jsonObject.getString("rewards_wallet_color");
                                        int isFav = jsonObject.getInt("is_favourite_rewards");

                                        Util.saveValueInPrefrences(mContext, "cashWallet", totalAmt);

                                        // The same cashwallet_amt value is passed in two amount
                                        // positions. The ninth argument is 1 here, while
                                        // per-wallet rows below pass 0.
                                        CurrencyType cashRewards = new CurrencyType(walletName, wallet_currency, totalAmt, totalAmount,
                                                totalAmt, logo, colorCode, "", 1, "", "");
                                        // Wallet id "0" is the key this entry is written under.
                                        cashRewards.setWalletId("0");
                                        cashRewards.setWalletColor(walletColor);
                                        cashRewards.setIsFav(isFav);


                                        dbHelper.insertorUpdateCurrency(cashRewards);

                                        cashRewards.setRowId(0);

                                    }

                                    // Saved whether or not Result holds any wallets.
                                    String totalAmt = jsonObject.getString("total_coins_amt_sum");
                                    Util.saveValueInPrefrences(mContext, "totalAmt", totalAmt);

                                    // Result is read as a string and parsed into an array; an
                                    // empty or absent value leaves the currency rows untouched.
                                    if (result != null && !TextUtils.isEmpty(result)) {

                                        JSONArray jsonArray = new JSONArray(result);
                                        long count = jsonArray.length();

                                        if (count > 0) {

                                            // Collects the ids of wallets picked for the widget
                                            // during this response, comma-joined.
                                            String ids = null;

                                            for (int i = 0; i < count; i++) {

                                                JSONObject object = jsonArray.getJSONObject(i);

                                                String walletId = object.getString("wallet_id");

                                                String currencyName = object.getString("name");
                                                String currencyType = object.getString("type");
                                                String balance = object.getString("balance");

                                                String localValue = object.getString("current_crypto_usd_value");
                                                String usdValue = object.getString("total_coins_usd_amt");

                                                String usdValue1 = object.getString("current_crypto_local_value");
                                                String localValue1 = object.getString("total_coins_amt_local");

                                                String logo = object.getString("currency_logo");
                                                String color = object.getString("color_code");
                                                String transFee = object.getString("transaction_fee");

                                                // Thousands separators are removed so the fee is
                                                // stored as a plain number: "1,250.5" becomes
                                                // "1250.5".
                                                if(transFee != null && !TextUtils.isEmpty(transFee) && transFee.contains(",")){
                                                    transFee = transFee.replaceAll(",","");
                                                }

                                                String walletAddress = "";
                                                String qrCode = "";
                                                int isERC20 = 0;

                                                // qrcode and erc20_token are read only when
                                                // wallet_address exists; otherwise the row keeps "",
                                                // "" and 0.
                                                if(object.has("wallet_address")){

                                                    walletAddress = object.getString("wallet_address");
                                                    qrCode = object.getString("qrcode");
                                                    isERC20 = object.getInt("erc20_token");
                                                }

                                                int isDefault = object.getInt("default_status");

                                                String change1hValue = "";
                                                String change24Value = "";
                                                String change7Value = "";
                                                String wallet_color = "";
                                                String walletRankValue = "";
                                                String graph = "";
                                                String graph24hr = "";
                                                String graph1hr = "";

                                                // The presence of percent_change_1h decides whether
                                                // all seven market fields are read; otherwise they
                                                // stay empty strings.
                                                if(object.has("percent_change_1h")){
                                                    change1hValue = object.getString("percent_change_1h");
                                                    change24Value = object.getString("percent_change_24h");
                                                    change7Value = object.getString("percent_change_7d");
                                                    wallet_color = object.getString("wallet_color");
                                                    walletRankValue = object.getString("rank");
                                                    graph = object.getString("linechart_7d_link");
                                                    graph24hr = object.getString("linechart_24h_link");
                                                    graph1hr = object.getString("linechart_1h_link");
                                                }

                                                int isFavCurrency = object.getInt("is_favourite");


                                                CurrencyType currencyType1 = new CurrencyType(currencyName,currencyType,
                                                        balance, usdValue1, localValue1, logo, color, transFee, 0, localValue, usdValue);

                                                currencyType1.setWalletAddress(walletAddress);
                                                currencyType1.setQrCode(qrCode);
                                                currencyType1.setIsERC20(isERC20);
                                                currencyType1.setWalletId(walletId);
                                                currencyType1.setIsDefault(isDefault);

                                                currencyType1.setChange1hr(change1hValue);
                                                currencyType1.setChange24hr(change24Value);
                                                currencyType1.setChange7d(change7Value);
                                                currencyType1.setWalletColor(wallet_color);
                                                currencyType1.setRankValue(walletRankValue);

                                                currencyType1.setGraph1hr(graph1hr);
                                                currencyType1.setGraph24hr(graph24hr);
                                                currencyType1.setGraph7d(graph);
                                                currencyType1.setIsFav(isFavCurrency);

                                                // The row id is the numeric wallet_id when it parses
                                                // as a long. Otherwise the position plus one is
                                                // used, so the third entry (i = 2) gets row id 3.
                                                try{
                                                    currencyType1.setRowId(object.getLong("wallet_id"));
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                    currencyType1.setRowId(i+1);
                                                }

                                                // With stored widget ids, any wallet whose wallet_id
                                                // appears in that list is marked as a widget wallet;
                                                // no new ids are added.
                                                if (isAlreadyContains) {

                                                    if (widgetIds.contains(walletId)) {
                                                        currencyType1.setIsWidget(1);
                                                    }

                                                }

                                                // The 24-hour change is reduced to its magnitude and
                                                // stored as a gain or loss. "-2.35%" loses "-" and
                                                // "%", so d = 2.35 and setLossValue("2.35") is used
                                                // because the original text had a minus sign.
                                                // "1,234.5%" becomes 1234.5 and goes to
                                                // setGainValue. A value that still is not numeric
                                                // after stripping throws and ends parsing of this
                                                // response.
                                                if(change24Value != null && !TextUtils.isEmpty(change24Value)){

                                                    double d;

                                                    String c24Value = change24Value;

                                                    if(c24Value.contains("-")){
                                                        c24Value = c24Value.replaceAll("-", "");
                                                    }

                                                    if(c24Value.contains(",")){
                                                        c24Value = c24Value.replaceAll(",", "");
                                                    }

                                                    if(c24Value.contains("%")){
                                                        c24Value = c24Value.replaceAll("%", "");
                                                    }

                                                    if(c24Value.contains("/+")) {
                                                        c24Value = c24Value.replaceAll("/+", "");
                                                    }

                                                    d = Double.parseDouble(c24Value);

                                                    currencyType1.setGainLossValue(d);

                                                    if(change24Value.contains("-")){
                                                        currencyType1.setLossValue(d+"");
                                                    } else {
                                                        currencyType1.setGainValue(d+"");
                                                    }

                                                }


                                                // Wallets of type evr, btc, eth or ltc are chosen by
                                                // default for the widget when no ids are stored and
                                                // the "isWidget" preference was false. For example,
                                                // with rows evr id 2, btc id 5 and xrp id 8, ids
                                                // becomes "2,5" and xrp is not marked.
                                                if (currencyType != null && currencyType.equalsIgnoreCase("evr")) {

                                                    if (!isAlreadyContains && !isWidget) {

                                                        currencyType1.setIsWidget(1);
                                                        if(ids == null){
                                                            ids = walletId;
                                                        } else {
                                                            ids = ids+","+walletId;
                                                        }

                                                    }

                                                    // Only the evr wallet updates the profile's currency
                                                    // values and the stored transaction fee.
                                                    dbHelper.updateProfileCurrency(localValue, balance, localValue1);

                                                    if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                                        Util.saveValueInPrefrences(mContext, "transFee", transFee);
                                                    }

                                                } else if (currencyType != null && currencyType.equalsIgnoreCase("btc")) {

                                                    if (!isAlreadyContains && !isWidget) {

                                                        currencyType1.setIsWidget(1);
                                                        if(ids == null){
                                                            ids = walletId;
                                                        } else {
                                                            ids = ids+","+walletId;
                                                        }
                                                    }

                                                    // Each of btc, eth and ltc saves its
                                                    // current_crypto_usd_value under its own rate key.
                                                    Util.saveValueInPrefrences(mContext, "btcRate", localValue);

                                                } else if (currencyType != null && currencyType.equalsIgnoreCase("eth")) {

                                                    if (!isAlreadyContains && !isWidget) {

                                                        currencyType1.setIsWidget(1);
                                                        if(ids == null){
                                                            ids = walletId;
                                                        } else {
                                                            ids = ids+","+walletId;
                                                        }
                                                    }

                                                    Util.saveValueInPrefrences(mContext, "ethRate", localValue);

                                                } else if (currencyType != null && currencyType.equalsIgnoreCase("ltc")) {

                                                    if (!isAlreadyContains && !isWidget) {

                                                        currencyType1.setIsWidget(1);
                                                        if(ids == null){
                                                            ids = walletId;
                                                        } else {
                                                            ids = ids+","+walletId;
                                                        }
                                                    }

                                                    Util.saveValueInPrefrences(mContext, "ltcRate", localValue);

                                                }

                                                // Checked after each row, so the ids gathered so far
                                                // are saved as soon as the first one is found. A
                                                // later row that throws therefore leaves the earlier
                                                // ids stored.
                                                if(ids != null && !TextUtils.isEmpty(ids)){

                                                    Util.saveValueInPrefrences(mContext, "widgetIds", ids);
                                                    Util.saveBooleanValueInPrefrences(mContext, "isWidget", true);
                                                }

                                                // Written last, after the widget, gain/loss and
                                                // row-id fields have been set on the object.
                                                dbHelper.insertorUpdateCurrency(currencyType1);

                                            }
                                        }

                                    }

                                    // Completion step: the flag is cleared, isServiceHistory is
                                    // set to true and the widget is asked to refresh. This block
                                    // has its own catch, so a failure here does not reach the
                                    // outer handler.
                                    try{

                                        isWalletRunning = false;
                                        Util.showLog("service done");
                                        Util.saveBooleanValueInPrefrences(mContext, "isServiceHistory", true);

                                        NewAppWidget.sendRefreshBroadcast(mContext);

                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }



                                } else {
                                    // The flag is cleared before getNodeAPIAuth can run, so the
                                    // getAllBalance it calls after a new session id is saved is
                                    // not stopped by the running guard. If Result is present, only
                                    // Result is compared and message is not looked at.
                                    isWalletRunning = false;
                                    if(jsonObject.has("Result")){
                                        result = jsonObject.getString("Result");

                                        if(result != null && !TextUtils.isEmpty(result)){
                                            if(result.equalsIgnoreCase("Session Expired")){
                                                getNodeAPIAuth();
                                            }
                                        }
                                    } else if(jsonObject.has("message")){
                                        String message = jsonObject.getString("message");

                                        if(message != null && !TextUtils.isEmpty(message)){
                                            if(message.equalsIgnoreCase("Session Expired")){
                                                getNodeAPIAuth();
                                            }
                                        }
                                    }

                                }
                            }

                        }

                    } catch (Exception e){
                        isWalletRunning = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try{

                        // Cleared first, so a failed request does not leave later fetches blocked
                        // by the guard.
                        isWalletRunning = false;

                        Util.showLog("getBalance eror "+error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The raw error body bytes are turned into a String and parsed as
                            // JSON. A non-JSON body throws and is only printed.
                            VolleyError errorRes = new VolleyError(new String(error.networkResponse.data));

                            if (errorRes.getMessage() != null) {

                                JSONObject jsonObject = new JSONObject(errorRes.getMessage());

                                Util.showLog("getBalance jsonObject "+jsonObject.toString());

                                // Both "Session Expired" and "Invalid Session ID or UserID" in
                                // status, compared without case, lead to a new session request.
                                if(jsonObject.has("status")){
                                    String status = jsonObject.getString("status");
                                    if(status != null && status.equalsIgnoreCase("Session Expired")){
                                        getNodeAPIAuth();
                                    } else if(status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")){
                                        getNodeAPIAuth();
                                    }
                                }

                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh session id for the stored user, using the same Authorization header as the
     * balance call. On success it saves the id as "nodeApiAuth" and runs getAllBalance again;
     * failures are only logged.
     */
    private void getNodeAPIAuth(){
        try{

            String userId = Util.getValuePreferences(mContext, "userId");
            String imei = Util.getValuePreferences(mContext, "token");
            String tokenType =  Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + imei);

            Util.showLog("rNodeApi req "+params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try{

                        Util.showLog("rNodeApi suce");

                        if (jsonObject.length() > 0) {

                            String status = jsonObject.getString("status");
                            // Only a "Success" status, compared without case, stores the new id;
                            // any other status leaves the old session id in place.
                            if (status != null  && status.equalsIgnoreCase("Success")) {

                                String nodeApi = jsonObject.getString("nodeApiAuth");

                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApi);

                                // The balance fetch is retried here with the new session id, from
                                // the callback's thread. getAllBalance reads "nodeApiAuth" from
                                // preferences again, so it picks up the value saved just above.
                                getAllBalance();

                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try{

                        Util.showLog("rNodeApi eror "+error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorRes = new VolleyError(new String(error.networkResponse.data));

                            if (errorRes.getMessage() != null) {

                                JSONObject jsonObject = new JSONObject(errorRes.getMessage());

                                // The error body is only logged; no retry or state change follows
                                // a failed session request.
                                if(jsonObject.length() > 0){
                                    Util.showLog("eror "+jsonObject.toString());
                                }

                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
