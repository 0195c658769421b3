/*
 * Fetches the earn-crypto dashboard for the signed-in user and reports the history entry whose
 * transaction id matches the one asked for. getAllBalance reads the stored token and token type,
 * builds headers and params, and hands them with a NetworkCallback to BrexilyCallRequest. The
 * success handler parses the Result object's earnCryptoHistory array into TradingHistory objects,
 * while the failure handler looks for an unauthenticated reply and shows the token-expiry dialog.
 * The private helpers keep at most one instance of each dialog in their fields by dismissing the
 * old one before creating a new one.
 */
package com.mellevik.org.model;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellevik.org.R;
import com.mellevik.org.dialog.PsigenConfirmDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.HistoryCallBack;
import com.mellevik.org.psigen.PsigenPackageWithdrawDetail;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsigenPackageDetail {

    /**
     * The owning screen, which supplies resources and preferences and is the context every dialog
     * here is built on.
     */
    PsigenPackageWithdrawDetail mContext;
    /**
     * Each dialog field holds the instance currently shown by its show/dismiss pair, or null once
     * it has been dismissed.
     */
    private TransparentProgressDialog dialog;
    private PsigenConfirmDialog psigenConfirmDialog;
    private VersionUpgradeDialog versionDialogCallback;
    private TokenExpireDialog tokenExpireDialog;

    public PsigenPackageDetail(PsigenPackageWithdrawDetail context) {
        this.mContext = context;
    }


    /**
     * Calls activityCallback.onSuccess with each entry whose transaction_id equals id ignoring
     * case, or onFailure when none matches or the request fails. A progress dialog is opened on
     * mContext first; nothing in this method closes it.
     */
    public void getAllBalance(HistoryCallBack activityCallback, String id) {
        try {
            mContext.showProgress(mContext.getResources().getString(R.string.pleasewait));
            // Both values come from stored preferences and are joined with one space, so tokenType
            // "Bearer" and token "abc" give the header "Bearer abc".
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            // The only parameter is platform=android; the caller's identity travels in the
            // Authorization header.
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "android");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("getBalance psigen " + params.toString());
            new BrexilyCallRequest(mContext, "earnCryptoDashboard",
                    headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("getBalance psigen suce " + response.toString());
                        // Nothing reaches activityCallback when the response is empty or Success
                        // is false; a missing Success key makes getBoolean throw into the outer
                        // catch, with the same result.
                        if (response.length() > 0) {
                            if (response.getBoolean("Success")) {
                                // Result must be a JSON object, since getJSONObject throws
                                // otherwise and the handler ends in the outer catch without any
                                // callback.
                                String resultStr = response.getString("Result");
                                JSONObject jsonObject = response.getJSONObject("Result");
                                if (resultStr != null) {
                                    // When my_trading_balance is present, getString throws if
                                    // my_total_trading or my_total_earnings is missing, which
                                    // aborts the parse before any history entry is examined.
                                    if (jsonObject.has("my_trading_balance")) {
                                        jsonObject.getString("my_trading_balance");
                                        jsonObject.getString("my_total_trading");
                                        jsonObject.getString("my_total_earnings");
                                    }

                                    // Records whether any entry matched, so onFailure fires once
                                    // after the loop rather than once per non-matching entry.
                                    boolean isTransactionAvailable = false;

                                    if (jsonObject.has("earnCryptoHistory")) {
                                        String earnCryptoHistoryStr = jsonObject.getString("earnCryptoHistory");
                                        // The history is fetched as text and reparsed as a
                                        // JSONArray; an absent, empty or zero-length history
                                        // leaves isTransactionAvailable false and leads to
                                        // onFailure.
                                        if (earnCryptoHistoryStr != null && !TextUtils.isEmpty(earnCryptoHistoryStr)) {
                                            JSONArray jsonArray = new JSONArray(earnCryptoHistoryStr);

                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // Every key below is read with getString, which
                                                    // throws when a key is missing, so one incomplete
                                                    // entry stops the loop and no callback runs for this
                                                    // response.
                                                    JSONObject data = jsonArray.getJSONObject(i);
                                                    String strId = data.getString("id");
                                                    String strTransactionId = data.getString("transaction_id");
                                                    String strWithdrawDate = data.getString("withdrawdate");
                                                    String strDate = data.getString("date_of_join");
                                                    String strPackagePrice = data.getString("trade_in");
                                                    String currencyIcon = data.getString("crypto_logo");
                                                    String cryptoTradeValue = data.getString("crypto_trade_value");
                                                    String cryptoType = data.getString("crypto_type");
                                                    String status = data.getString("status");
                                                    String coinImagePath = data.getString("coin_image_path");
                                                    String cryptoLogo = data.getString("crypto_logo");
                                                    String locking_period_in_months = data.getString("locking_period_in_months");
                                                    String cyptoText = data.getString("earnCyptoText");
                                                    String lockingPeriodDate = data.getString("lockingPeriodDate");
                                                    String payoutAmountUsd = data.getString("payout_amount_usd");
                                                    String payout_amount_crypto = data.getString("earning_payout_amount_crypto");
                                                    String penalty_amount_crypto = data.getString("penalty_amount_crypto");
                                                    String withdrawn_crypto_trade_value = data.getString("withdrawn_crypto_trade_value");
                                                    String penaltyPercent = data.getString("penalty_percent");
                                                    String earnPercentage = data.getString("monthly_earning_percentage");
                                                    String remaining_period = data.getString("remaining_period");

                                                    TradingHistory customer = null;
                                                    try {
                                                        // The constructor takes the core history values,
                                                        // with two null arguments, and the remaining fields
                                                        // are applied through setters in the lines that
                                                        // follow.
                                                        customer = new TradingHistory(strId, strTransactionId, strDate,
                                                                strPackagePrice, currencyIcon, cryptoTradeValue, cryptoType, status,
                                                                strWithdrawDate, null, null, payout_amount_crypto);
                                                        customer.setLocking_period_in_months(locking_period_in_months);
                                                        customer.setEarnCyptoText(cyptoText);
                                                        customer.setLockingPeriodDate(lockingPeriodDate);
                                                        customer.setPayout_amount_usd(payoutAmountUsd);
                                                        customer.setImage_path(coinImagePath);
                                                        customer.setCryptoLogo(cryptoLogo);
                                                        customer.setPenalty_amount_crypto(penalty_amount_crypto);
                                                        customer.setWithdrawn_crypto_trade_value(withdrawn_crypto_trade_value);
                                                        customer.setPenalty_percent(penaltyPercent);
                                                        customer.setMonthly_earning_percentage(earnPercentage);
                                                        customer.setRemaining_period(remaining_period);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    // Matching ignores case and does not stop at the
                                                    // first hit: entries with transaction_id "T1" and
                                                    // "t1" and an id of "T1" produce two onSuccess
                                                    // calls. A null id never matches, so onFailure
                                                    // follows.
                                                    if (strTransactionId.equalsIgnoreCase(id)) {
                                                        activityCallback.onSuccess(customer);
                                                        isTransactionAvailable = true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (!isTransactionAvailable) {
                                        activityCallback.onFailure();
                                    }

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

                        Util.showLog("getBalance psigen eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                // The raw response bytes become a String in the platform default
                                // charset and are carried as the message of a new VolleyError,
                                // which is then parsed as JSON; a non-JSON body throws into the
                                // catch below.
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error1.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
                                    // The error key takes precedence: when it is present, message
                                    // is not checked even if error holds something other than
                                    // "Unauthenticated.".
                                    if (jsonObject.has("error")) {
                                        String statusCode = jsonObject.getString("error");
                                        if (statusCode != null && !TextUtils.isEmpty(statusCode)) {
                                            if (statusCode.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }

                                    } else if (jsonObject.has("message")) {
                                        String statusMsg = jsonObject.getString("message");
                                        if (statusMsg != null && !TextUtils.isEmpty(statusMsg)) {
                                            if (statusMsg.equalsIgnoreCase("Unauthenticated.")) {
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
                    activityCallback.onFailure();
                }

                // This is the NetworkCallback progress hook and does nothing; the progress dialog
                // was already shown before the request was built.
                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the given dialog only when it is non-null and showing; exceptions from dismissing
     * are logged rather than thrown.
     */
    private void dismissVersionDialog(VersionUpgradeDialog dialogCallback) {
        try {
            if (dialogCallback != null && dialogCallback.isShowing()) {
                dialogCallback.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier token-expiry dialog so repeated unauthenticated errors on this object
     * do not stack dialogs; the message is empty and both callbacks do nothing, so the dialog's
     * own behaviour decides what happens next.
     */
    private void showTokenExpireDialog(){

        dismissTokenExpireDialog();
        tokenExpireDialog =  new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String EVRNotification) {

            }

            @Override
            public void onFailure() {

            }

        });
        tokenExpireDialog.show();
    }

    /**
     * Clears the field after dismissing, so a second call does nothing and a later show starts
     * from a fresh instance.
     */
    private void dismissTokenExpireDialog(){
        if(tokenExpireDialog != null){
            if(tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }

    /**
     * Uses this class's own dialog field, which is separate from the mContext.showProgress dialog
     * opened by getAllBalance.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if(dialog != null){
            if(dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Writes confirmValue and description into customer before the dialog is built, so the
     * caller's object is changed even if the dialog is never confirmed; the third constructor
     * argument is false and both callbacks are empty.
     */
    private void showConfirmDialog(TradingHistory customer,String confirmValue,String description) {
        dismissConfirmDialog();
        customer.setConfirmValue(confirmValue);
        customer.setDescription(description);
        psigenConfirmDialog = new PsigenConfirmDialog(mContext, customer, false, new DialogCallback() {
            @Override
            public void onSuccess(String EVRNotification) {

            }

            @Override
            public void onFailure() {

            }

        });
        psigenConfirmDialog.show();
    }

    /**
     * Follows the same pattern as the other dismiss helpers: does nothing on null, dismisses only
     * a showing dialog, then clears the field.
     */
    private void dismissConfirmDialog(){
        if(psigenConfirmDialog != null){
            if(psigenConfirmDialog.isShowing())
                psigenConfirmDialog.dismiss();
            psigenConfirmDialog = null;
        }
    }

}
