/*
 * Shows the detail screen for one currency passed in the launching intent under "cryptoType":
 * rate, market figures, percentage changes, an expandable description and a price chart in a
 * WebView. onCreate reads the extras and binds views in init. displayBottomData then fills the
 * views from the CurrencyType and calls startWebView, whose chart period follows timeInt as set by
 * the period tabs. The toggle and favourite icons send requests through CallRequest (sendReq,
 * sendFavReq), write to the local database through MellevikDbHelper on success, and count changes
 * in refTime and refDBTime. A lapsed node session makes getNodeAPIAuth fetch a new id and rerun
 * sendFavReq, while an "Unauthenticated." reply opens TokenExpireDialog, which leads back to
 * LoginActivity.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The CURRENCY_URL prefix used for the logo comes through ExtrasKey. This one activity is the
 * click listener for every tappable view bound in init.
 */
public class CryptoInfoActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    /**
     * The currency on show, taken from the intent's "cryptoType" parcelable. It stays null when
     * the extra is missing, which makes displayBottomData finish the activity. Toggle and
     * favourite actions change its flags in place, and onDestroy puts it in its broadcast.
     */
    private CurrencyType currencyType;
    private TextView tv_title;
    private ProgressBar progressBar_chart;
    private WebView webView;
    private TextView tv_crypto_name;
    private ImageView bottom_toggle, bottom_logo, bottom_fav;
    private TextView tv_rate;
    private TextView tv_pricetwentyfourhr, tv_pricesevendays, tv_pricehr;
    private TextView tv_price1hr, tv_price24hr, tv_price7d, tv_price1m;
    private TextView tv_marketCapValue, tv_volume24Value, tv_marketcap, tv_vol24H, tv_circulating, tv_total_supply, tv_totoalsupply, tv_maxsupply;
    private TextView tv_pricetwentyfourhrValue, tv_pricesevendaysValue, tv_pricehrValue;
    private TextView tv_max_value, tv_rankValue;
    private TextView tv_circulating_value;
    private TextView tv_desc, tv_description;
    private ImageView iv_arrow;
    /**
     * True while the description is expanded to all its lines. It starts false, matching the
     * two-line layout set in displayBottomData, and each tap on ll_more flips it.
     */
    private boolean isClick;
    private LinearLayout ll_more, ll_desc;
    /**
     * Read once from preferences in init. It is put before the price, market cap, volume and max
     * supply values, but not before the supply counts.
     */
    private String mCurrencySymbol;
    private TextView tv_rankdata;
    /**
     * Change counters checked in onDestroy. refTime grows when updateCurrency returns false while
     * enabling, or after a favourite request with code 1. refDBTime grows on the other successful
     * updates. Only one broadcast is sent, and refTime takes priority.
     */
    private int refTime, refDBTime;
    private Typeface msemibold, mRegular, mmedium;
    private MellevikDbHelper dbHelper;
    /**
     * Chart period chosen by the tabs: 1, 24, 7 or 30. It starts at 0, which startWebView treats
     * like 24, so the first chart shown is the 24-hour one.
     */
    private int timeInt;
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;
    /**
     * The single progress dialog. showProgress replaces it and dismissProgress closes and clears
     * it, so at most one is on screen.
     */
    private TransparentProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(CryptoInfoActivity.this);
            // The layout has to be set before init, because the findViewById calls there would
            // otherwise return null.
            setContentView(R.layout.activity_cryptoinfo);
            mContext = CryptoInfoActivity.this;
            Util.setLocale(mContext);
            // getExtras must run before init, because init ends with
            // displayBottomData(currencyType), and a null model finishes the activity.
            getExtras();
            init();
        } catch (Exception e) {
            // Any exception here is only printed, which can leave the screen partly bound.
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Without this key currencyType stays null; no default model is built.
                if (b.containsKey("cryptoType")) {
                    currencyType = b.getParcelable("cryptoType");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {

            appAlertDialog = new AppAlertDialog(mContext);
            mCurrencySymbol = Util.getValuePreferences(mContext,
                    "currencySymbol");
            // The database helper is the one held by the application, shared with other screens
            // rather than created here.
            dbHelper = MellevikApplication.getDBInstance();
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            // The home area acts as a back button; onClick finishes the activity for it.
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            findViewById(R.id.view_line).setVisibility(View.GONE);
            progressBar_chart = (ProgressBar) findViewById(R.id.progressBar_chart);
            webView = (WebView) findViewById(R.id.webView);
            tv_crypto_name = (TextView) findViewById(R.id.tv_crypto_name);
            tv_crypto_name.setTypeface(msemibold);

            bottom_logo = (ImageView) findViewById(R.id.bottom_logo);
            bottom_logo.setOnClickListener(this);

            bottom_toggle = (ImageView) findViewById(R.id.bottom_toggle);
            bottom_toggle.setOnClickListener(this);
            bottom_fav = (ImageView) findViewById(R.id.bottom_fav);
            bottom_fav.setOnClickListener(this);

            tv_rate = (TextView) findViewById(R.id.tv_rate);
            tv_rate.setTypeface(mRegular);
            tv_max_value = (TextView) findViewById(R.id.tv_max_value);
            tv_max_value.setTypeface(mRegular);
            tv_price1hr = (TextView) findViewById(R.id.tv_price1hr);
            tv_price1hr.setOnClickListener(this);
            tv_price1hr.setTypeface(mRegular);
            tv_price24hr = (TextView) findViewById(R.id.tv_price24hr);
            tv_price24hr.setOnClickListener(this);
            // The 24h tab starts bold to match the default chart that startWebView picks while
            // timeInt is still 0.
            tv_price24hr.setTypeface(msemibold);
            tv_price7d = (TextView) findViewById(R.id.tv_price7d);
            tv_price7d.setOnClickListener(this);
            tv_price7d.setTypeface(mRegular);
            tv_price1m = (TextView) findViewById(R.id.tv_price1m);
            tv_price1m.setTypeface(mRegular);
            tv_price1m.setOnClickListener(this);

            tv_rankValue = (TextView) findViewById(R.id.tv_rankValue);
            tv_rankValue.setTypeface(mRegular);
            tv_marketCapValue = (TextView) findViewById(R.id.tv_marketCapValue);
            tv_marketCapValue.setTypeface(mRegular);
            tv_volume24Value = (TextView) findViewById(R.id.tv_volume24Value);
            tv_volume24Value.setTypeface(mRegular);
            tv_circulating_value = (TextView) findViewById(R.id.tv_circulating_value);
            tv_circulating_value.setTypeface(mRegular);
            tv_total_supply = (TextView) findViewById(R.id.tv_total_supply);
            tv_total_supply.setTypeface(mRegular);

            tv_vol24H = (TextView) findViewById(R.id.tv_vol24H);
            tv_vol24H.setTypeface(mRegular);
            tv_marketcap = (TextView) findViewById(R.id.tv_marketcap);
            tv_marketcap.setTypeface(mRegular);
            tv_circulating = (TextView) findViewById(R.id.tv_circulating);
            tv_circulating.setTypeface(mRegular);
            tv_maxsupply = (TextView) findViewById(R.id.tv_maxsupply);
            tv_maxsupply.setTypeface(mRegular);
            tv_totoalsupply = (TextView) findViewById(R.id.tv_totoalsupply);
            tv_totoalsupply.setTypeface(mRegular);

            tv_pricehr = (TextView) findViewById(R.id.tv_pricehr);
            tv_pricehr.setTypeface(mRegular);
            tv_pricetwentyfourhr = (TextView) findViewById(R.id.tv_pricetwentyfourhr);
            tv_pricetwentyfourhr.setTypeface(mRegular);
            tv_pricesevendays = (TextView) findViewById(R.id.tv_pricesevendays);
            tv_pricesevendays.setTypeface(mRegular);


            tv_pricehrValue = (TextView) findViewById(R.id.tv_pricehrValue);
            tv_pricehrValue.setTypeface(mRegular);
            tv_pricetwentyfourhrValue = (TextView) findViewById(R.id.tv_pricetwentyfourhrValue);
            tv_pricetwentyfourhrValue.setTypeface(mRegular);
            tv_pricesevendaysValue = (TextView) findViewById(R.id.tv_pricesevendaysValue);
            tv_pricesevendaysValue.setTypeface(mRegular);

            tv_desc = (TextView) findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);
            tv_description = (TextView) findViewById(R.id.tv_description);
            tv_description.setTypeface(mRegular);
            ll_more = (LinearLayout) findViewById(R.id.ll_more);
            ll_more.setOnClickListener(this);

            iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
            ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
            tv_rankdata = (TextView) findViewById(R.id.tv_rankdata);
            tv_rankdata.setTypeface(mRegular);

            // Fills every view bound above and starts the chart, so it has to stay last in init.
            displayBottomData(currencyType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_home:
                    finish();
                    // finish is called first, then the transition override, so the closing
                    // animation slides this screen out to the right.
                    overridePendingTransition(R.anim.nothing,
                            R.anim.slide_to_right);
                    break;

                // Each period tab only stores its period code and reloads the chart. startWebView
                // chooses the URL and highlights the tab.
                case R.id.tv_price1hr:
                    timeInt = 1;
                    startWebView();
                    break;
                case R.id.tv_price1m:
                    timeInt = 30;
                    startWebView();
                    break;
                case R.id.tv_price24hr:
                    timeInt = 24;
                    startWebView();
                    break;
                case R.id.tv_price7d:
                    timeInt = 7;
                    startWebView();
                    break;

                case R.id.ll_more:
                    // Both branches set the text again after changing the line limit. Expanded
                    // uses Integer.MAX_VALUE lines and collapsed uses exactly two, the same state
                    // displayBottomData sets up.
                    String description = currencyType.getDescription();
                    if (!isClick) {
                        isClick = true;

                        tv_description.setMaxLines(Integer.MAX_VALUE);
                        iv_arrow.setImageResource(R.drawable.down_arrow_up);

                        tv_description.setText(description);

                    } else {
                        isClick = false;
                        iv_arrow.setImageResource(R.drawable.down_arrownew);
                        tv_description.setLines(2);

                        tv_description.setText(description);
                    }

                    break;

                // Flips the model's selected flag and the icons before any request is sent.
                // Turning a wallet off also clears its favourite flag and icon. displayBottomData
                // disables this view for default wallets, so it runs only for the others.
                case R.id.bottom_toggle:
                    if (currencyType != null) {
                        if (currencyType.getIsSelected() == 0) {
                            currencyType.setIsSelected(1);
                            bottom_toggle.setImageResource(R.drawable.enable);
                        } else {
                            currencyType.setIsSelected(0);
                            currencyType.setIsFav(0);
                            bottom_toggle.setImageResource(R.drawable.disable);
                            bottom_fav.setImageResource(R.drawable.unfavorite_hash);
                        }

                        // sendReq reads the new isSelected from currencyType, so the flip above
                        // must come first. isFav is passed as false, so a successful reply writes
                        // isFav "0" to the database.
                        sendReq(false, currencyType.getWalletId());
                    }

                    break;
                // Picks the request code from the current flags. It is 0 when the wallet is
                // already a favourite (remove), 1 when it is neither favourite nor selected (add
                // and activate), and 2 when it is selected but not a favourite (add only).
                // sendFavReq applies the matching model and icon change only after a successful
                // reply.
                case R.id.bottom_fav:
                    if (currencyType != null) {
                        if (currencyType.getIsFav() == 1) {
                            sendFavReq(0);
                        } else if (currencyType.getIsSelected() == 0) {
                            sendFavReq(1);
                        } else {
                            sendFavReq(2);
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String message) {
        // Closes any earlier dialog first, so repeated calls such as a retry after a session
        // refresh do not stack dialogs.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    private void dismissProgress() {
        // Does nothing when no dialog exists. Clearing the field lets the next showProgress start
        // fresh.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Posts the selected state of the current wallet to getUserWalletsList and mirrors it into the
     * local database on success. walletId is the key for the database writes; the only caller
     * passes currencyType's own wallet id.
     */
    private void sendReq(final boolean isFav,
                         final String walletId) {

        try {

            if(currencyType==null){
                // Returns before any dialog is shown, so nothing needs dismissing.
                return;
            }

            // isSelected is captured now, so the callback works with the value that was sent even
            // if the model changes while the request runs.
            final String currentWalletId = currencyType.getWalletId();
            final int isSelected = currencyType.getIsSelected();
            // Builds a one-entry JSON object as the wallet_ids value by joining strings. For
            // example, wallet id "12" with isSelected 1 gives {"12":1}. The id is inserted as it
            // is.
            String walletIdstr = "\"" + currentWalletId + "\"" + ":" + isSelected;


            showProgress(getString(R.string.pleasewait));

            String wallets = "{" + walletIdstr + "}";

            String userAuth = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("wallet_ids", wallets);
            // wallet_status is "1" for both enabling and disabling; the selected state travels
            // inside wallet_ids.
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Accept", "application/json");
            // The header value is the token type and the token from preferences, joined by one
            // space.
            headerMap.put("Authorization", tokenType + " " + userAuth);

            Util.showLog("req " + params.toString());

            new CallRequest(mContext, "getUserWalletsList",
                    headerMap, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        Util.showLog("suce " + object.toString());
                        // Only a non-empty object whose status equals "success", in any letter
                        // case, counts as success. A missing status makes getString throw; the
                        // catch only prints, so the progress dialog stays up.
                        if (object.length() > 0) {
                            String success = object.getString("status");
                            if (success != null && !TextUtils.isEmpty(success) && success.equalsIgnoreCase("success")) {
                                dismissProgress();
                                // Enabling turns price alerts on and marks the wallet active. The
                                // boolean from updateCurrency picks the counter: false bumps
                                // refTime and true bumps refDBTime.
                                if (isSelected == 1) {
                                    dbHelper.updateWalletPriceAlert("1",
                                            walletId);

                                    boolean isALive = dbHelper.updateCurrency("isInActive", "0", walletId);

                                    if (!isALive) {
                                        refTime++;
                                    } else {
                                        refDBTime++;
                                    }

                                } else {
                                    // Disabling turns price alerts off, marks the wallet inactive
                                    // and always bumps refDBTime.
                                    dbHelper.updateWalletPriceAlert("0",
                                            walletId);

                                    dbHelper.updateCurrency("isInActive", "1", walletId);
                                    refDBTime++;
                                }

                                // The isFav column follows the isFav argument, which is false from
                                // the toggle.
                                if (isFav) {
                                    dbHelper.updateCurrency("isFav", "1", walletId);
                                } else {
                                    dbHelper.updateCurrency("isFav", "0", walletId);
                                }

                                // Returning here skips the fallback below, which would close the
                                // screen.
                                return;
                            }
                        }

                        // An empty reply or any non-success status closes the dialog and finishes
                        // the activity without touching the database.
                        dismissProgress();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        // The dialog is closed first, so it closes on every failure path. Apart
                        // from the token check, nothing is shown to the user.
                        dismissProgress();
                        Util.showLog("eror " + volleyError.toString());

                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // The raw body is wrapped in a VolleyError only to read it back as its
                            // message string. A body that is not JSON makes the JSONObject
                            // constructor throw, and the catch prints it.
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {

                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());

                                    // The error key is checked first, and message is read only
                                    // when error is absent. Either one holding "Unauthenticated."
                                    // (any case) opens the token-expired dialog.
                                    if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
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

                // Left empty because this activity drives its own progress dialog through
                // showProgress(String).
                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTokenExpireDialog() {
        // Any open token dialog is replaced, so only one is ever shown.
        dismissTokenExpireDialog();

        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String value) {
                // On confirm it resets the profile and verify_email preferences and applies the
                // language. It then starts LoginActivity with NEW_TASK | CLEAR_TASK, which removes
                // every activity in the task, so the user cannot return to this screen.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);

                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                ((Activity) mContext).finish();
            }

            // Dismissing the dialog takes no further action; the user stays on this screen.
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
            tokenExpireDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dialogs are closed here so their windows are not left attached to a destroyed
            // activity.
            dismissProgress();
            dismissTokenExpireDialog();

            // notify the favourites screen of the changes made here
            if (refTime > 0) {
                // The two branches differ only in the extra key, refTime versus refList, so the
                // receiver tells the two cases apart by key. Both carry the possibly modified
                // currencyType.
                Intent in = new Intent("com.mellevik.org.fragment.fav");
                in.putExtra("refTime", 0);
                in.putExtra("currencyType", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
            } else if (refDBTime > 0) {
                Intent in = new Intent("com.mellevik.org.fragment.fav");
                in.putExtra("refList", 0);
                in.putExtra("currencyType", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every view from the model. Each string field that is null or empty shows "-" instead.
     */
    private void displayBottomData(CurrencyType currencyType) {
        try {
            if (currencyType == null) {
                // With no model there is nothing to show, so the screen closes at once.
                finish();
                return;
            }

            String title = currencyType.getType();
            tv_title.setText(title);

            tv_crypto_name.setText(currencyType.getName());

            int isSelected = currencyType.getIsSelected();
            int isDefault = currencyType.getIsDefault();

            // A default wallet always shows the enabled icon and has its toggle disabled, so its
            // state cannot change here. Other wallets show their isSelected value.
            if (isDefault == 1) {
                bottom_toggle.setImageResource(R.drawable.enable);
            } else {
                if (isSelected == 0) {
                    bottom_toggle.setImageResource(R.drawable.disable);
                } else {
                    bottom_toggle.setImageResource(R.drawable.enable);
                }
            }

            if (isDefault == 1) {
                bottom_toggle.setEnabled(false);
            } else {
                bottom_toggle.setEnabled(true);
            }

            if (currencyType.getIsFav() == 1) {
                bottom_fav.setImageResource(R.drawable.favorite_hash);
            } else {
                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
            }

            String price_value = currencyType.getCryptoRate();

            // Commas are stripped before parsing, so "1,234.5" becomes "1234.5" and is shown with
            // the symbol through formatTwoDecimalValue. A value Double.parseDouble cannot read
            // throws into the outer catch, which stops the method and leaves the later fields, the
            // logo and the chart unset.
            if (price_value != null && !TextUtils.isEmpty(price_value)) {
                if (price_value.contains(",")) {
                    price_value = price_value.replaceAll(",", "");
                }
                tv_rate.setText(mCurrencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(price_value)));
            } else {
                tv_rate.setText("-");
            }

            String rankValue = currencyType.getRankValue();

            if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                tv_rankValue.setText(rankValue);

                // tv_rankdata is written only when a rank exists; otherwise it keeps the text from
                // the layout.
                tv_rankdata.setText("#" + rankValue);

            } else {
                tv_rankValue.setText("-");
            }

            String marketcap = currencyType.getMarketCap();
            if (marketcap != null && !TextUtils.isEmpty(marketcap)) {
                tv_marketCapValue.setText(mCurrencySymbol + marketcap);
            } else {
                tv_marketCapValue.setText("-");
            }

            String volume24 = currencyType.getVolume24h();
            if (volume24 != null && !TextUtils.isEmpty(volume24)) {
                tv_volume24Value.setText(mCurrencySymbol + volume24);
            } else {
                tv_volume24Value.setText("-");
            }

            String max_supply = currencyType.getMaxSupply();
            if (max_supply != null && !TextUtils.isEmpty(max_supply)) {
                tv_max_value.setText(mCurrencySymbol + max_supply);
            } else {
                tv_max_value.setText("-");
            }

            String circulating_supply = currencyType.getCirculatingSupply();
            if (circulating_supply != null && !TextUtils.isEmpty(circulating_supply)) {
                // Supply counts get no currency symbol, unlike market cap, volume and max supply
                // above.
                tv_circulating_value.setText(circulating_supply);
            } else {
                tv_circulating_value.setText("-");
            }

            String total_supply = currencyType.getTotalSupply();
            if (total_supply != null && !TextUtils.isEmpty(total_supply)) {
                tv_total_supply.setText(total_supply);
            } else {
                tv_total_supply.setText("-");
            }

            String price1hr = currencyType.getChange1hr();
            if (price1hr != null && !TextUtils.isEmpty(price1hr)) {
                // A minus sign anywhere in the string picks the loss colour, and anything else
                // picks the gain colour. For example, "-2.1%" shows in red and "2.1%" in blue.
                if (price1hr.contains("-")) {
                    tv_pricehrValue.setTextColor(getResources().getColor(R.color.loss_red));
                } else {
                    tv_pricehrValue.setTextColor(getResources().getColor(R.color.gain_blue));
                }
                tv_pricehrValue.setText(price1hr);
            } else {
                tv_pricehrValue.setText("-");
            }

            String price24hr = currencyType.getChange24hr();
            if (price24hr != null && !TextUtils.isEmpty(price24hr)) {
                if (price24hr.contains("-")) {
                    tv_pricetwentyfourhrValue.setTextColor(getResources().getColor(R.color.loss_red));
                } else {
                    tv_pricetwentyfourhrValue.setTextColor(getResources().getColor(R.color.gain_blue));
                }
                tv_pricetwentyfourhrValue.setText(price24hr);
            } else {
                tv_pricetwentyfourhrValue.setText("-");
            }

            String price_sevendays = currencyType.getChange7d();
            if (price_sevendays != null && !TextUtils.isEmpty(price_sevendays)) {
                if (price_sevendays.contains("-")) {
                    tv_pricesevendaysValue.setTextColor(getResources().getColor(R.color.loss_red));
                } else {
                    tv_pricesevendaysValue.setTextColor(getResources().getColor(R.color.gain_blue));
                }
                tv_pricesevendaysValue.setText(price_sevendays);
            } else {
                tv_pricesevendaysValue.setText("-");
            }

            // The logo is fetched only when the model says its icon is not loaded yet and a logo
            // path exists. The URL is CURRENCY_URL followed by that path, and skipMemoryCache
            // makes Glide bypass its memory cache for this load.
            boolean isIcon = currencyType.isIconLoaded();
            String logo = currencyType.getcLogo();
            if (!isIcon && logo != null && !TextUtils.isEmpty(logo)) {
                String baseURl = CURRENCY_URL + logo;
                GlideApp.with(mContext).load(baseURl).
                        skipMemoryCache(true).
                        into(bottom_logo);
            }

            String description = currencyType.getDescription();
            // Starts collapsed at two lines, matching isClick false. Without a description the
            // whole section is hidden, so ll_more cannot be tapped.
            if (description != null && !TextUtils.isEmpty(description)) {
                ll_desc.setVisibility(View.VISIBLE);
                tv_description.setLines(2);
                tv_description.setText(description);
            } else {
                ll_desc.setVisibility(View.GONE);
            }

            // timeInt is still 0 on first display, so this loads the 24-hour chart.
            startWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the chart URL from timeInt, highlights the matching tab, and loads the page with the
     * WebView hidden until it finishes.
     */
    private void startWebView() {
        try {
            // The 24-hour URL is the default, kept for timeInt 0, for 24 and for any value not
            // listed below.
            String webUrl = currencyType.getGraph24hr();

            // Each branch sets all four tabs, so exactly one is in the brand colour and semibold
            // while the others are dark gray and regular. Adding a tab means updating every
            // branch.
            if (timeInt == 7) {
                webUrl = currencyType.getGraph7d();

                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);

                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);

                tv_price7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price7d.setTypeface(msemibold);

                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);

            } else if (timeInt == 1) {
                webUrl = currencyType.getGraph1hr();

                tv_price1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price1hr.setTypeface(msemibold);

                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);

                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);

                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);

            } else if (timeInt == 30) {
                webUrl = currencyType.getGraph30d();

                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);

                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);

                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);

                tv_price1m.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price1m.setTypeface(msemibold);

            } else {

                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);

                tv_price24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price24hr.setTypeface(msemibold);

                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);

                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);

            }

            // The WebView is hidden and the spinner shown before loading, so the old chart is not
            // seen. clearCache(true) also drops disk-cached files, so the chart is fetched again.
            webView.setVisibility(View.INVISIBLE);

            webView.clearCache(true);
            // A transparent background lets the layout behind show through while the page has not
            // yet drawn.
            webView.setBackgroundColor(0x00000000);
            progressBar_chart.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            // A new client is set on every call. Returning false from shouldOverrideUrlLoading
            // keeps redirects and links inside this WebView.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The 100 ms delay gives the page time to draw after onPageFinished before
                        // it is revealed; the spinner is hidden at the same moment.
                        webView.postDelayed(() -> {
                            try {
                                webView.setVisibility(View.VISIBLE);
                                progressBar_chart.setVisibility(View.GONE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            webView.loadUrl(webUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the current wallet to favourites, or removes it, through addWalletToFavoritesList. from
     * is the code chosen in onClick (0 remove, 1 add and activate, 2 add) and is passed unchanged
     * through getNodeAPIAuth for a retry.
     */
    private void sendFavReq(final int from) {
        try {

            // Each early exit closes the progress dialog, because a retry from getNodeAPIAuth can
            // arrive while a dialog is still shown.
            if(!Util.isNetworkAvailable(mContext)){
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }

            if(currencyType==null){
                dismissProgress();
                return;
            }

            final String walletId = currencyType.getWalletId();

            if(walletId==null || TextUtils.isEmpty(walletId)){
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }

            // Captured before the request. Both the favorite_status sent and the database write
            // after success use this value, not the model's later state.
            final int isFav = currencyType.getIsFav();

            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

                // The session id is read from preferences on every call, so a retry after
                // getNodeAPIAuth sends the newly stored one.
                String authMessage = Util.getValuePreferences(mContext, "nodeApiAuth");
                String userAuth = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> params = new HashMap<>();
                params.put("sessionId", authMessage);
                params.put("platform", "1");
                params.put("app_name", "MELLEVIK");

            // A wallet id of "0" is sent as "32", and every other id is sent as it is. The
            // database update after success still uses the original walletId.
            if (walletId.equalsIgnoreCase("0")) {
                params.put("wallet_id", "32");
            } else {
                params.put("wallet_id", walletId);
            }

            // The requested status is the opposite of the current one: a favourite of 1 sends "0",
            // and anything else sends "1".
            if (isFav == 1) {
                params.put("favorite_status", "0");
            } else {
                params.put("favorite_status", "1");
            }

                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Accept", "application/json");
                headerMap.put("Authorization", tokenType + " " + userAuth);
                // the session id is left out of the log
                Util.showLog("addWalletToFavoritesList wallet_id=" + params.get("wallet_id")
                        + " favorite_status=" + params.get("favorite_status"));

                new CallRequest(mContext, "addWalletToFavoritesList",
                        headerMap, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            Util.showLog("addWalletToFavoritesList suce " + object.toString());
                            if (object.length() > 0) {
                                String success = object.getString("status");
                                // status is read with getString, which throws JSONException
                                // when the key is absent. The catch then only prints, and the
                                // progress dialog stays up. A missing Result reads as empty.
                                String result = object.optString("Result");
                                if (success != null && !TextUtils.isEmpty(success)) {
                                    // Success needs status "Success" (any case) and a non-empty
                                    // Result. A Success status with an empty Result falls through
                                    // to the generic alert below.
                                    if (success.equalsIgnoreCase("Success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {

                                            dismissProgress();

                                            // The change chosen in onClick is applied only now.
                                            // Code 1 marks the wallet both selected and favourite,
                                            // updates both icons and bumps refTime. Codes 0 and 2
                                            // change only the favourite flag and bump refDBTime.
                                            if (from == 0) {
                                                currencyType.setIsFav(0);
                                                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
                                                refDBTime++;
                                            } else if (from == 1) {
                                                currencyType.setIsSelected(1);
                                                currencyType.setIsFav(1);
                                                bottom_toggle.setImageResource(R.drawable.enable);
                                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                                                refTime++;
                                            } else if (from == 2) {
                                                currencyType.setIsFav(1);
                                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                                                refDBTime++;
                                            }

                                            // The database isFav column gets the inverse of the
                                            // captured isFav, matching the favorite_status that
                                            // was sent.
                                            if (isFav == 1) {
                                                dbHelper.updateCurrency("isFav", "0",
                                                        walletId);
                                            } else {
                                                dbHelper.updateCurrency("isFav", "1",
                                                        walletId);
                                            }

                                            return;
                                        }
                                    } else {
                                        // For any other status, Result carries the reason.
                                        // "Unauthenticated." opens the token dialog; "Session
                                        // Expired" fetches a new session and retries while the
                                        // progress dialog stays open; other text is shown in the
                                        // alert. An empty Result falls through to the generic
                                        // alert.
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissProgress();
                                                showTokenExpireDialog();
                                                return;
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(from);
                                                return;
                                            } else {
                                                dismissProgress();
                                                appAlertDialog.show(result);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                            // Reached for an empty reply, an empty status, or Success without a
                            // Result.
                            dismissProgress();
                            appAlertDialog.show(mContext.getString(R.string.somethingwent));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            // The dialog is closed first; when a session refresh succeeds, the
                            // rerun of sendFavReq opens a new one.
                            dismissProgress();
                            Util.showLog("addWalletToFavoritesList eror " + volleyError.toString());

                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));

                                if (error.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error.getMessage());
                                    Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());

                                    // These three status texts all lead to a session refresh and a
                                    // retry with the same code. A status key holding other text
                                    // skips the error and message checks and ends at the generic
                                    // alert.
                                    if (jsonObject.has("status")) {
                                        String strMsg = jsonObject.getString("status");
                                        if (strMsg != null && strMsg.equalsIgnoreCase("Token Expired")) {
                                            getNodeAPIAuth(from);
                                            return;
                                        } else if (strMsg != null && strMsg.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(from);
                                            return;
                                        } else if (strMsg != null && strMsg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(from);
                                            return;
                                        }
                                    } else if (jsonObject.has("error")) {
                                        // Checked only when status is absent. "Unauthenticated."
                                        // under error, or under message when error is also absent,
                                        // opens the token dialog.
                                        String message = jsonObject.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                }
                            }

                            // Any failure not handled above, including one with no response body,
                            // ends with the generic alert.
                            appAlertDialog.show(mContext.getString(R.string.somethingwent));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty; progress is shown by sendFavReq itself.
                    @Override
                    public void showProgress() {

                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new node session id. On success it stores the id under "nodeApiAuth" and reruns
     * sendFavReq. On failure it closes the progress dialog and shows the generic error alert.
     */
    private void getNodeAPIAuth(final int from) {

        try {

            // The user id and the Authorization header come from preferences; the current node
            // session id is not sent.
            String userId = Util.getValuePreferences(mContext, "userId");
            String userAuth = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Accept", "application/json");
            headerMap.put("Authorization", tokenType + " " + userAuth);

            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth",
                    headerMap, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // the response carries the session token, so only its status is logged
                        Util.showLog("rNodeApi suce " + object.optString("status"));
                        // An empty object skips straight to the generic alert below.
                        if (object.length() > 0) {
                            String success = object.getString("status");
                            // Any other status closes the progress dialog from sendFavReq and
                            // shows the generic error alert.
                            if (success != null && success.equalsIgnoreCase("Success")) {

                                // A missing nodeApiAuth key makes getString throw. The catch only
                                // prints, so the progress dialog from sendFavReq stays up.
                                String message = object.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", message);
                                // sendFavReq reads the id back from preferences, which is why it
                                // is saved first.
                                sendFavReq(from);
                                return;
                            }
                        }

                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));

                        // The body is parsed only to be logged; the alert above is already shown
                        // whatever it contains.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {

                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty; any dialog on screen belongs to sendFavReq.
                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
