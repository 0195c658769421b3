package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.widget.NewAppWidget;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet screen that loads the user's wallet balances, stores them in the local database and
 * preferences, and shows them as a list with a favourites section and a section for all other
 * wallets.
 */
public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private MellevikDbHelper dbHelper;
    private Profile profile;

    private SwipeRefreshLayout swipeRefreshLayout;
    private CurrencyAdapter currencyAdapter;
    private List<CurrencyType> activeCurrencies;
    private List<CurrencyType> totalCurrencies;

    /**
     * Background thread that parses the latest balance response. The UI step at its end runs only
     * while this field is non-null.
     */
    private Thread thread2;
    private int totalSize;
    private String currencyName;
    private String currencyLogo;

    /**
     * Counts rows added live to the adapter. It is reset to 0 whenever the adapter is rebuilt from
     * scratch.
     */
    private int subIndex;

    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> loss7dList;
    private List<CurrencyType> gain7dList;

    private List<CurrencyType> favCurrencies;
    private List<CurrencyType> dbCurrencies;
    /**
     * When true and an adapter exists, rows from a new response are pushed into the current
     * adapter one by one instead of rebuilding the list.
     */
    private boolean isLoaded;
    private List<CurrencyType> sortCurrencies;
    private LinearLayout ll_wmain;
    /**
     * Set while a balance request is in flight, so overlapping refreshes return early.
     */
    public boolean isWalletRunning;
    /**
     * Time of the last accepted refresh in milliseconds. Zero means none is recorded. Failure
     * paths reset it to 0 so the next call is not throttled.
     */
    private long refreshMillisec;
    /**
     * Counts non-empty responses since the last reset. The code here only tests whether it is 0.
     */
    private int pageNo = 0;

    /**
     * Fetches every wallet balance. The request is throttled and runs one at a time. On success
     * the response is parsed on a background thread, which fills the gain/loss lists, writes each
     * wallet to the database and preferences, and then updates the list on the UI thread.
     */
    private void getAllBalance() {
        try {
            long millisec = System.currentTimeMillis();
            // skip the refresh if the last one was less than two minutes ago
            if (refreshMillisec == 0) {
                refreshMillisec = millisec;
            } else {
                // The comparison is inclusive. If the last refresh was at 1,000,000 ms, calls up
                // to and including 1,120,000 ms are skipped, and only later ones go through.
                if (millisec <= (refreshMillisec + 120000L)) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                // The timestamp is moved forward before the in-flight check. A call that then
                // returns because a request is running still starts a new two-minute window.
                refreshMillisec = millisec;
            }
            if (isWalletRunning) {
                return;
            }
            // Cleared in onSuccess once parsing is handed to the background thread, and in
            // onFailure. So the flag covers the network round trip, not the parsing.
            isWalletRunning = true;
            String user_id = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> map = new HashMap<>();
            map.put("uUid", user_id);
            map.put("sessionId", nodeApiAuth);
            map.put("platform", "1");
            map.put("app_name", "WALLETAPP");

            // The request always asks for page "0". The pageNo field does not change what is sent.
            map.put("page", "0");

            // Read once per refresh. Saving "isWidget" during parsing does not change this local,
            // so the default-widget choice below applies to every row of the same response.
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");

            Util.showLog("getBalance");


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // With token type T and token X, the header value is "T X", joined by one space.
            headers.put("Authorization", token_type + " " + token);


            new CallRequest(mContext, "getUserWalletBalance_new", headers, map, null, new NetworkCallback() {


                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("getBalance suce.... " + jsonObject.toString());
                        // An empty JSON object only dismisses the progress indicator. The running
                        // flag is still cleared below.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status == null || TextUtils.isEmpty(status)) {
                                dismissProgress();
                            } else {
                                if (status.equalsIgnoreCase("success")) {

                                    // Fresh lists are created for every successful response, so
                                    // rows from earlier responses are not carried into the new
                                    // lists.
                                    activeCurrencies = new ArrayList<>();
                                    gain1hrList = new ArrayList<>();
                                    loss1hrList = new ArrayList<>();
                                    gain24hrList = new ArrayList<>();
                                    loss24hrList = new ArrayList<>();
                                    gain7dList = new ArrayList<>();
                                    loss7dList = new ArrayList<>();
                                    favCurrencies = new ArrayList<>();
                                    dbCurrencies = new ArrayList<>();

                                    thread2 = new Thread(() -> {
                                        try {
                                            boolean isFound = false;

                                            // "widgetIds" holds wallet ids separated by commas. A
                                            // single id with no comma is added as is. A non-empty
                                            // value means widget wallets were already chosen, so
                                            // the default choice below is skipped.
                                            String tempIds = Util.getValuePreferences(mContext, "widgetIds");
                                            ArrayList<String> widgetIds = new ArrayList<>();
                                            if (tempIds != null && !TextUtils.isEmpty(tempIds)) {
                                                isFound = true;
                                                if (tempIds.contains(",")) {
                                                    widgetIds = Util.convertStringToList(tempIds);
                                                } else {
                                                    widgetIds.add(tempIds);
                                                }
                                            }

                                            // "Result" is read as a string and parsed as a JSON
                                            // array further down. A missing key throws and aborts
                                            // the whole parse.
                                            final String jsonArr = jsonObject.getString("Result");
                                            // The column update runs only on the first response
                                            // after a reset of pageNo.
                                            if (pageNo == 0) {
                                                dbHelper.updateCurrencyColumn();
                                            }
                                            String user_country = jsonObject.getString("user_country");
                                            Util.saveValueInPrefrences(mContext, "userCountry", user_country);
                                            currencyName = jsonObject.getString("user_currency");
                                            Util.saveValueInPrefrences(mContext, "userCurrency", currencyName);
                                            String currency_symbol = jsonObject.getString("user_currency_symbol");
                                            Util.saveValueInPrefrences(mContext, "userCurrencySymbol", currency_symbol);
                                            String user_country_logo = jsonObject.getString("user_country_logo");
                                            Util.saveValueInPrefrences(mContext, "userCountryLogo", user_country_logo);
                                            // If the symbol is empty, currencyLogo keeps the value
                                            // from an earlier response.
                                            if (currency_symbol != null && !TextUtils.isEmpty(currency_symbol)) {
                                                currencyLogo = CURRENCY_URL + currency_symbol;
                                            }

                                            // This runs after "userCountryLogo" is saved above.
                                            // When the fiat fields are present, the fiat country
                                            // logo overwrites that value.
                                            if (jsonObject.has("user_fiat_currency_symbol")) {
                                                String fiatCurrencySymbol = jsonObject.getString("user_fiat_currency_symbol");
                                                String fiatCountryLogo = jsonObject.getString("user_fiat_country_logo");
                                                Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", fiatCurrencySymbol);
                                                Util.saveValueInPrefrences(mContext, "userCountryLogo", fiatCountryLogo);
                                            }

                                            // cash wallet
                                            if (jsonObject.has("wallet_name")) {
                                                String wallet_name = jsonObject.getString("wallet_name");
                                                String cash_wallet_currency = jsonObject.getString("cashwallet_currency");
                                                String cash_wallet_amt = jsonObject.getString("cashwallet_amt");
                                                String cash_wallet_logo = jsonObject.getString("cashwallet_logo");
                                                String cash_wallet_currency_symbol = jsonObject.getString("cashwallet_currency_symbol");
                                                Util.saveValueInPrefrences(mContext, "cashWalletCurrency", cash_wallet_currency_symbol);
                                                String cash_wallet_desc = jsonObject.getString("cashwallet_desc");
                                                Util.saveValueInPrefrences(mContext, "cashWalletDesc", cash_wallet_desc);
                                                String cash_wallet_bg_colorcode = jsonObject.getString("cashwallet_bg_colorcode");
                                                String cash_wallet_local_values = jsonObject.getString("current_crypto_local_value");
                                                Util.saveValueInPrefrences(mContext, "cashWalletCurrencyValue", cash_wallet_local_values);
                                                String rewards_wallet_color = jsonObject.getString("rewards_wallet_color");
                                                int is_favourite = jsonObject.getInt("is_favourite_rewards");
                                                Util.saveValueInPrefrences(mContext, "cashWallet", cash_wallet_amt);
                                            }
                                            // end cash wallet

                                            String total_amount = jsonObject.getString("total_coins_amt_sum");
                                            Util.saveValueInPrefrences(mContext, "totalAmt", total_amount);
                                            long length = 0;
                                            // An empty or missing result string leaves length at
                                            // 0. Then pageNo is not advanced and no rows are
                                            // processed, but the list is still rebuilt below.
                                            if (jsonArr != null && !TextUtils.isEmpty(jsonArr)) {
                                                JSONArray jsonArray = new JSONArray(jsonArr);
                                                length = jsonArray.length();
                                                if (length > 0) {

                                                    ++pageNo;

                                                    String widgetId = null;

                                                    for (int i = 0; i < length; i++) {
                                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                                        String wallet_id = jObject.getString("wallet_id");
                                                        String walletName = jObject.getString("name");
                                                        String type = jObject.getString("type");
                                                        String current_crypto_value = jObject.getString("balance");
                                                        String current_crypto_usd_value = jObject.getString("current_crypto_usd_value");
                                                        String total_coins_usd_amt = jObject.getString("total_coins_usd_amt");
                                                        String current_crypto_local_value = jObject.getString("current_crypto_local_value");
                                                        String total_coins_amt_local = jObject.getString("total_coins_amt_local");

                                                        String currency_logo = jObject.getString("currency_logo");
                                                        String color_code = jObject.getString("color_code");
                                                        String transaction_fee = jObject.getString("transaction_fee");

                                                        // Thousands separators are removed, so "1,250.5" is
                                                        // stored as "1250.5".
                                                        if (transaction_fee != null && !TextUtils.isEmpty(transaction_fee)) {
                                                            if (transaction_fee.contains(",")) {
                                                                transaction_fee = transaction_fee.replaceAll(",", "");
                                                            }
                                                        }

                                                        String wallet_address = "";
                                                        String qr_code = "";
                                                        int erc20_token = 0;
                                                        // The address, QR code and ERC20 flag come as a
                                                        // group keyed on "wallet_address". Without it they
                                                        // stay "" and 0.
                                                        if (jObject.has("wallet_address")) {
                                                            wallet_address = jObject.getString("wallet_address");
                                                            qr_code = jObject.getString("qrcode");
                                                            erc20_token = jObject.getInt("erc20_token");
                                                        }
                                                        int default_status = jObject.getInt("default_status");

                                                        String percent_change_1h = "";
                                                        String percent_change_24h = "";
                                                        String percent_change_7d = "";

                                                        String wallet_color = "";
                                                        String rank_value = "";
                                                        String graph7d_link = "";
                                                        String graph24hr_link = "";
                                                        String graph1hr_link = "";

                                                        // The three percentage changes, colour, rank and
                                                        // chart links come as a group keyed on
                                                        // "percent_change_1h". Without it they stay empty,
                                                        // and the row is left out of the gain/loss lists
                                                        // below.
                                                        if (jObject.has("percent_change_1h")) {
                                                            percent_change_1h = jObject.getString("percent_change_1h");
                                                            percent_change_24h = jObject.getString("percent_change_24h");
                                                            percent_change_7d = jObject.getString("percent_change_7d");
                                                            wallet_color = jObject.getString("wallet_color");
                                                            rank_value = jObject.getString("rank");
                                                            graph7d_link = jObject.getString("linechart_7d_link");
                                                            graph24hr_link = jObject.getString("linechart_24h_link");
                                                            graph1hr_link = jObject.getString("linechart_1h_link");
                                                        }

                                                        int is_favourite = jObject.getInt("is_favourite");

                                                        CurrencyType currencyType = new CurrencyType(walletName, type, current_crypto_value, current_crypto_local_value,
                                                                total_coins_amt_local, currency_logo, color_code, transaction_fee, 0, current_crypto_usd_value, total_coins_usd_amt);

                                                        currencyType.setWalletId(wallet_id);

                                                        currencyType.setWalletAddress(wallet_address);
                                                        currencyType.setQrCode(qr_code);
                                                        currencyType.setIsERC20(erc20_token);
                                                        currencyType.setIsDefault(default_status);

                                                        currencyType.setChange1hr(percent_change_1h);
                                                        currencyType.setChange24hr(percent_change_24h);
                                                        currencyType.setChange7d(percent_change_7d);
                                                        currencyType.setWalletColor(wallet_color);
                                                        currencyType.setRankValue(rank_value);

                                                        currencyType.setGraph1hr(graph1hr_link);
                                                        currencyType.setGraph24hr(graph24hr_link);
                                                        currencyType.setGraph7d(graph7d_link);

                                                        currencyType.setIsFav(is_favourite);
                                                        currencyType.setChartAnim(true);
                                                        currencyType.setTextAnim(true);

                                                        // The row id is the numeric wallet id. If that id is
                                                        // not a number, the 1-based position in the array is
                                                        // used, so "abc" at index 4 gets row id 5.
                                                        try {
                                                            currencyType.setRowId(jObject.getLong("wallet_id"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            currencyType.setRowId(i + 1);
                                                        }


                                                        // Only the value 1 marks a favourite. Any other
                                                        // value puts the wallet in the non-favourite
                                                        // section.
                                                        if (is_favourite == 1) {
                                                            favCurrencies.add(currencyType);
                                                        } else {
                                                            dbCurrencies.add(currencyType);
                                                        }

                                                        // A wallet already listed in the stored widget ids
                                                        // is flagged for the widget.
                                                        if (isFound && widgetIds.contains(wallet_id)) {
                                                            currencyType.setIsWidget(1);
                                                        }

                                                        // wallet 43 is left out of the gain/loss lists
                                                        if (!wallet_id.equalsIgnoreCase("43")) {

                                                            // The same object goes into both the gain and loss
                                                            // list of each period. Each list is then sorted with
                                                            // its own comparator after the loop.
                                                            if (percent_change_1h != null && !TextUtils.isEmpty(percent_change_1h)) {
                                                                loss1hrList.add(currencyType);
                                                                gain1hrList.add(currencyType);
                                                            }

                                                            if (percent_change_7d != null && !TextUtils.isEmpty(percent_change_7d)) {
                                                                loss7dList.add(currencyType);
                                                                gain7dList.add(currencyType);
                                                            }

                                                            if (percent_change_24h != null && !TextUtils.isEmpty(percent_change_24h)) {

                                                                // Commas and "%" are removed before parsing. For
                                                                // example, "-1,234.5%" becomes "-1234.5", and the
                                                                // signed gain/loss value is -1234.5.
                                                                String rate24h = percent_change_24h;
                                                                if (rate24h.contains(",")) {
                                                                    rate24h = rate24h.replaceAll(",", "");
                                                                }
                                                                if (rate24h.contains("%")) {
                                                                    rate24h = rate24h.replaceAll("%", "");
                                                                }

                                                                // parseDouble throws on text that is not a number.
                                                                // That aborts the parse of the whole response, not
                                                                // just this row.
                                                                currencyType.setGainLossValue(Double.parseDouble(rate24h));
                                                                if (rate24h.contains("-")) {
                                                                    rate24h = rate24h.replaceAll("-", "");
                                                                }
                                                                if (rate24h.contains("/+")) {
                                                                    rate24h = rate24h.replaceAll("/+", "");
                                                                }

                                                                // After the minus sign is removed the magnitude is
                                                                // always non-negative. "-3.5%" gives 3.5.
                                                                double rate24hrnew = Double.parseDouble(rate24h);
                                                                // Loss or gain is decided from the original text, so
                                                                // any "-" in it makes this a loss.
                                                                if (percent_change_24h.contains("-")) {
                                                                    currencyType.setLossValue("" + rate24hrnew);
                                                                } else {
                                                                    currencyType.setGainValue("" + rate24hrnew);
                                                                }
                                                                loss24hrList.add(currencyType);
                                                                gain24hrList.add(currencyType);

                                                            }
                                                        }

                                                        // For the evr, btc, eth and ltc types, when no
                                                        // widget ids are stored and "isWidget" was false,
                                                        // the wallet is flagged for the widget and its id is
                                                        // appended. Ids 5 then 9 give "5,9". For evr the
                                                        // profile currency is also updated and the fee is
                                                        // saved as "transFee".
                                                        if (type != null && type.equalsIgnoreCase("evr")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            dbHelper.updateProfileCurrency(current_crypto_usd_value, current_crypto_value, total_coins_amt_local);

                                                            if (transaction_fee != null && !TextUtils.isEmpty(transaction_fee)) {
                                                                Util.saveValueInPrefrences(mContext, "transFee", transaction_fee);
                                                            }
                                                        } else if (type != null && type.equalsIgnoreCase("btc")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            Util.saveValueInPrefrences(mContext, "btcRate", current_crypto_usd_value);
                                                        } else if (type != null && type.equalsIgnoreCase("eth")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            Util.saveValueInPrefrences(mContext, "ethRate", current_crypto_usd_value);
                                                        } else if (type != null && type.equalsIgnoreCase("ltc")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            Util.saveValueInPrefrences(mContext, "ltcRate", current_crypto_usd_value);
                                                        }

                                                        // This is saved after every row, so the preference
                                                        // holds the ids gathered so far. "isWidget" is set
                                                        // as soon as the first id is found.
                                                        if (widgetId != null && !TextUtils.isEmpty(widgetId)) {
                                                            Util.saveValueInPrefrences(mContext, "widgetIds", widgetId);
                                                            Util.saveBooleanValueInPrefrences(mContext, "isWidget", true);
                                                        }


                                                        // Every wallet, favourite or not, is written to the
                                                        // database before any UI update for it.
                                                        dbHelper.insertorUpdateCurrency(currencyType);

                                                        try {
                                                            // Live updates only happen when a list is already
                                                            // shown. Matching uses CurrencyType equality against
                                                            // the list built from the previous response.
                                                            if (isLoaded && mContext != null && currencyAdapter != null) {
                                                                if (totalCurrencies.contains(currencyType)) {
                                                                    int pos = totalCurrencies.indexOf(currencyType);

                                                                    // Position 0 is never updated. In the list built
                                                                    // below it holds a header whenever any non-favourite
                                                                    // wallet exists.
                                                                    if (pos > 0) {
                                                                        ((Activity) mContext).runOnUiThread(() -> {
                                                                            try {
                                                                                if (currencyAdapter != null) {
                                                                                    currencyAdapter.updateItem(currencyType, pos);
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        });
                                                                    }
                                                                } else {
                                                                    ((Activity) mContext).runOnUiThread(() -> {
                                                                        try {
                                                                            if (currencyAdapter != null) {
                                                                                currencyAdapter.addItem(currencyType);
                                                                                // totalCurrencies here is still the list from the
                                                                                // previous response. It is replaced only after the
                                                                                // loop.
                                                                                totalSize = totalCurrencies.size();
                                                                                ++subIndex;
                                                                                Util.showLog("totalSize... " + totalSize);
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
                                                }
                                            }

                                            // Sorting waits until every row is collected, so each
                                            // list is ordered over the full response.
                                            if (gain24hrList != null && !gain24hrList.isEmpty()) {
                                                Collections.sort(gain24hrList, gain24hrComparator);
                                            }
                                            if (loss24hrList != null && !loss24hrList.isEmpty()) {
                                                Collections.sort(loss24hrList, loss24hrComparator);
                                            }
                                            if (gain1hrList != null && !gain1hrList.isEmpty()) {
                                                Collections.sort(gain1hrList, gain1hrComparator);
                                            }
                                            if (loss1hrList != null && !loss1hrList.isEmpty()) {
                                                Collections.sort(loss1hrList, loss1hrComparator);
                                            }
                                            if (gain7dList != null && !gain7dList.isEmpty()) {
                                                Collections.sort(gain7dList, gain7dComparator);
                                            }
                                            if (loss7dList != null && !loss7dList.isEmpty()) {
                                                Collections.sort(loss7dList, loss7dComparator);
                                            }

                                            // Layout with favourites: [favourites header,
                                            // favourites..., others header, others...]. Without
                                            // favourites: [favourites header marked no-fav, others
                                            // header, others...]. With favourites only, no headers
                                            // are added.
                                            totalCurrencies = new ArrayList<>();
                                            boolean isFavFound = false;
                                            int favSize = 0;
                                            if (favCurrencies != null && !favCurrencies.isEmpty()) {
                                                isFavFound = true;
                                                favSize = favCurrencies.size();
                                                totalCurrencies.addAll(favCurrencies);
                                            }
                                            if (dbCurrencies != null && !dbCurrencies.isEmpty()) {
                                                if (isFavFound) {
                                                    CurrencyType currencyType2 = new CurrencyType();
                                                    currencyType2.setFavHeader(true);
                                                    currencyType2.setHeader(true);
                                                    // Header row ids start past the row count of this
                                                    // response. With 10 rows the headers get 11 and 12,
                                                    // which keeps them apart from the i + 1 fallback
                                                    // ids.
                                                    currencyType2.setRowId(length + 1);
                                                    totalCurrencies.add(0, currencyType2);

                                                    CurrencyType currencyType3 = new CurrencyType();
                                                    currencyType3.setFavHeader(false);
                                                    currencyType3.setHeader(true);
                                                    currencyType3.setRowId(length + 2);
                                                    // The favourites header at 0 shifts the favourites
                                                    // to 1..favSize, so the others header goes at
                                                    // favSize + 1. With 2 favourites that is index 3.
                                                    totalCurrencies.add((favSize + 1), currencyType3);
                                                } else {
                                                    CurrencyType currencyType2 = new CurrencyType();
                                                    currencyType2.setFavHeader(true);
                                                    currencyType2.setHeader(true);
                                                    currencyType2.setNoFav(true);
                                                    currencyType2.setRowId(length + 1);
                                                    totalCurrencies.add(0, currencyType2);

                                                    CurrencyType currencyType3 = new CurrencyType();
                                                    currencyType3.setFavHeader(false);
                                                    currencyType3.setHeader(true);
                                                    currencyType3.setRowId(length + 2);
                                                    totalCurrencies.add(1, currencyType3);
                                                }
                                                totalCurrencies.addAll(dbCurrencies);
                                            }
                                            totalSize = totalCurrencies.size();

                                            // Read after every row has been upserted, so both
                                            // lists reflect this response.
                                            sortCurrencies = dbHelper.getCurencyInfo(true);

                                            activeCurrencies = dbHelper.getCurencyInfo(true);

                                            try {
                                                Date dNow = new Date();
                                                // 12-hour time with an English AM/PM marker, for
                                                // example "03:07 PM". A failure here is logged and
                                                // does not stop the UI update below.
                                                SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                                String res = ft.format(dNow);
                                                Util.saveValueInPrefrences(mContext, "widgetTime", res);
                                                NewAppWidget.sendRefreshBroadcast(mContext);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            ((Activity) mContext).runOnUiThread(() -> {
                                                if (thread2 != null) {
                                                    try {
                                                        ll_wmain.setVisibility(View.VISIBLE);
                                                        // If rows were already pushed live, only the live
                                                        // mode is ended and pageNo is reset. Otherwise the
                                                        // adapter is discarded and the list rebuilt from
                                                        // scratch.
                                                        if (isLoaded && currencyAdapter != null) {
                                                            isLoaded = false;
                                                            pageNo = 0;
                                                        } else {
                                                            currencyAdapter = null;
                                                            subIndex = 0;
                                                            displayAdapter(false);

                                                        }
                                                        Util.saveBooleanValueInPrefrences(mContext, "isServiceHistory", false);
                                                        refreshTopList();

                                                        profile = dbHelper.getMasterProfile();
                                                        // Tells the main screen to refresh from the master
                                                        // profile read after this response was stored.
                                                        Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                                        intent.putExtra("profile", profile);
                                                        intent.putExtra("wallet", true);
                                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                                        dismissProgress();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dismissProgress();
                                            refreshMillisec = 0;
                                        }
                                    });
                                    thread2.start();
                                } else {
                                    // On a non-success status "Result" is checked first and
                                    // "message" only when "Result" is absent. "Unauthenticated."
                                    // shows the token-expired dialog, and "Session Expired"
                                    // requests a new node session.
                                    dismissProgress();
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (jsonObject.has("Result")) {
                                        String result = jsonObject.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            }
                                        }
                                    } else if(jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            dismissProgress();
                        }
                        // Cleared right after the background thread starts, while it may still be
                        // parsing.
                        isWalletRunning = false;
                    } catch (Exception e) {
                        // A malformed success response resets both the throttle and the running
                        // flag, so the next refresh is accepted at once.
                        e.printStackTrace();
                        dismissProgress();
                        refreshMillisec = 0;
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        refreshMillisec = 0;

                        Util.showLog("getBalance eror " + error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The raw response body is wrapped only to read it back as text
                            // through getMessage.
                            VolleyError err = new VolleyError(new String(error.networkResponse.data));
                            if (err.getMessage() != null) {
                                // A body that is not JSON throws here. The catch below only logs
                                // it, and the flags above are already reset.
                                JSONObject jsonObject = new JSONObject(err.getMessage());
                                Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                // Keys are checked in order: "status", then "error", then
                                // "message". The first one present decides the action, and the
                                // rest are ignored.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        // an expired token needs no action here
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, false);
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, false);
                                    }
                                } else if(jsonObject.has("error")){
                                    String error_status = jsonObject.getString("error");
                                    if(error_status != null && !TextUtils.isEmpty(error_status) && error_status.equalsIgnoreCase("Unauthenticated.")){
                                        showTokenExpireDialog();
                                    }
                                } else if(jsonObject.has("message")){
                                    String error_status = jsonObject.getString("message");
                                    if(error_status != null && !TextUtils.isEmpty(error_status) && error_status.equalsIgnoreCase("Unauthenticated.")){
                                        showTokenExpireDialog();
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
