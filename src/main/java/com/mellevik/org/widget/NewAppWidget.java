/*
 * Renders a home-screen widget that shows a saved balance, a fiat currency label and an update
 * time, each drawn as a bitmap, plus a wallet list fed by WidgetRemoteViewService. The public
 * onUpdate reads display settings from preferences and builds one RemoteViews per widget id. The
 * private onUpdate and onTextUpdate overloads look up all of this provider's ids and pass them to
 * it. A refresh tap reaches onReceive, which sets isClick, redraws with an updating label and
 * calls getAllbalance. That request's callback parses wallets on a worker thread, saves them to
 * the database and preferences, and redraws; auth errors go to getNodeAPIAuth or
 * showTokenExpireDialog.
 */
package com.mellevik.org.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.NetworkStringCallback;
import com.mellevik.org.utils.StringCallRequest;
import com.mellevik.org.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless between broadcasts except for its fields. The framework creates the provider to handle
 * each broadcast, and the network callbacks hold on to it. The callbacks therefore read and write
 * isClick, currencies and tokenExpireDialog on whichever instance started the request.
 */
public class NewAppWidget extends AppWidgetProvider implements ExtrasKey{
  
	/**
	 * Set by getAllbalance just before the request is sent. The worker thread uses it to clear,
	 * insert and update currency rows and to read the master profile.
	 */
	private MellevikDbHelper dbHelper;
	/**
	 * Wallets parsed from the latest balance response, in response order. Replaced with a new list
	 * whenever pageNo is 0.
	 */
	private List<CurrencyType> currencies;
	public static final String EXTRA_LABEL = "TASK_TEXT";
	/**
	 * Action for header taps. The same string is set on the broadcast intent in onUpdate and
	 * matched in onReceive, so the two uses must stay equal.
	 */
	public static String HEADER_BUTTON = "com.mellevik.org.HEADER_BUTTON";
    /**
     * Action for the refresh button. It is built into the pending intent in onUpdate and compared
     * in onReceive.
     */
    public static String WIDGET_BUTTON = "com.mellevik.org.WIDGET_BUTTON";
    /**
     * True from a refresh tap until the balance request succeeds or fails. While it is set,
     * onUpdate draws the updating label instead of the saved time.
     */
    private boolean isClick;
    private String currencyLogo, currencyName;
    /**
     * The dialog currently shown, if any. It is kept so that a second auth failure can dismiss it
     * before opening a new one.
     */
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Only the initial 0 is assigned here. With that value getAllbalance starts a fresh wallet
     * list and clears the currency column first.
     */
    private int pageNo = 0;
	
    /**
     * Builds the full widget view for each id, layering the steps in order: time label, login
     * state, theme colours, balance visibility override, then click handlers. Later steps
     * overwrite bitmaps and visibility set by earlier ones. Any exception, such as from bitmap
     * drawing, is printed and ends the loop, so ids after the failing one are not updated in that
     * pass.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
           try {

               // Preferences are read once before the loop, so every widget instance gets the same
               // balance, currency, theme and time.
               final int N = appWidgetIds.length;
               Intent intent;
               PendingIntent pendingIntent;
               String mainBal = Util.getValuePreferences(context, "mainBalaces");

               int isWidgetBal = Util.getIntValuePreferences(context, "isWidgetBal");
               String fiat_currency = Util.getValuePreferences(context, "fiat_currency");
               int darkWidget = Util.getIntValuePreferences(context, "darkWidget");
               String widgetTime = Util.getValuePreferences(context, "widgetTime");
               int widgetColor = Util.getIntValuePreferences(context, "widgetColor");
               boolean isLogin = Util.getBooleanValuePreferences(context, "widget");
               // One RemoteViews per id; all widgets get identical content and identical pending
               // intents.
               for (int i=0; i<N; i++) {
                   Util.showLog("i");

                   int appWidgetId = appWidgetIds[i];

                   // The settings icon opens SettingsWidgetActivity with request code 0. The
                   // intent does not depend on the widget id, so one pending intent serves every
                   // instance.
                   Intent main1 = new Intent(context, SettingsWidgetActivity.class);
                   main1.setAction(Intent.ACTION_VIEW);
                   main1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   PendingIntent pendingSub = PendingIntent.getActivity(context,0, main1, 0);

                   // Target for the logged-out message. It is also request code 0, but its
                   // component differs from the settings intent, so the two pending intents stay
                   // separate.
                   PendingIntent pendingIntent12 = PendingIntent.getActivity(context,0,
                           new Intent(context, LoginActivity.class),0);


                   RemoteViews views = new RemoteViews(context.getPackageName(),
                           R.layout.new_app_widget);
                   views.setOnClickPendingIntent(R.id.iv_settings, pendingSub);

                   // Time label priority: while a refresh is running the updating text wins, then
                   // a saved widgetTime, and otherwise the current clock time. With no saved time,
                   // a first render at 3:07 pm shows the formatted current time, for example 03:07
                   // PM.
                   if (isClick){
                       views.setImageViewBitmap(R.id.tv_time, buildUpdate("Updating... " , context, Color.WHITE, 12f));
                   }else if (widgetTime != null && !TextUtils.isEmpty(widgetTime)){
                       views.setImageViewBitmap(R.id.tv_time, buildUpdate("Updated " + widgetTime , context, Color.WHITE, 12f));
                   }else {
                       Date date = new Date();
                       // Locale.ENGLISH keeps the AM/PM marker in English whatever the device
                       // language is.
                       SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                       String start_date = sdf.format(date);
                       views.setImageViewBitmap(R.id.tv_time, buildUpdate("Updated " + start_date, context, Color.WHITE, 12f));
                   }

                   // Logged out hides the balance block and shows a tappable message that opens
                   // LoginActivity. Logged in shows the block and draws balance and currency in
                   // black, which the theme step below may then redraw.
                   if (!isLogin){
                       views.setViewVisibility(R.id.tv_data, View.VISIBLE);
                       views.setViewVisibility(R.id.ll_main, View.GONE);
                       views.setOnClickPendingIntent(R.id.tv_data, pendingIntent12);
                   }else{
                       views.setViewVisibility(R.id.ll_main, View.VISIBLE);
                       views.setViewVisibility(R.id.ll_bal, View.VISIBLE);
                       views.setViewVisibility(R.id.tv_data, View.GONE);
                       views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.BLACK, 25f));
                       views.setImageViewBitmap(R.id.tv_type, buildUpdate(fiat_currency, context, Color.BLACK, 12f));
                   }

                   // Header and caption use fixed text. The header uses the medium font via
                   // buildUpdateType.
                   views.setImageViewBitmap(R.id.tv_header, buildUpdateType("Mellevik", context, Color.WHITE, 16f));
                   views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.GRAY, 12f));

                   // Theme step. darkWidget 0 means a light background with black balance text and
                   // a gray caption. widgetColor 1, 2 or 3 switches to white text on one of three
                   // backgrounds; 4, or any other value, keeps the base light look. The bitmaps
                   // here are redrawn even when logged out, while ll_main stays hidden.
                   if (darkWidget == 0){
                       views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.background_psigen_shapes);
                       views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.BLACK, 25f));
                       views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.BLACK, 12f));
                       views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.GRAY, 12f));
                       if (widgetColor == 1){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.background_widget15);
                       }else if (widgetColor == 2){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.background_widget40);
                       }else if (widgetColor == 3){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.background_widget65);
                       }else if (widgetColor == 4){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.BLACK, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.BLACK, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.GRAY, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.background_psigen_shapes);
                       }
                   }else if (darkWidget == 1){
                       views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.widget_dark);
                       views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                       views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                       views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                       if (widgetColor == 1){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.widget_dark15);
                       }else if (widgetColor == 2){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.widget_dark40);
                       }else if (widgetColor == 3){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.widget_dark65);
                       }else if (widgetColor == 4){
                           views.setImageViewBitmap(R.id.tv_bal, buildUpdate(mainBal, context, Color.WHITE, 25f));
                           views.setImageViewBitmap(R.id.tv_type, buildUpdateType(fiat_currency, context, Color.WHITE, 12f));
                           views.setImageViewBitmap(R.id.tv_balance, buildUpdate("Balance", context, Color.WHITE, 12f));
                           views.setInt(R.id.ll_main, "setBackgroundResource", R.drawable.widget_dark);
                       }
                   }
                   // Runs after the login step, so isWidgetBal 1 makes the balance block visible
                   // even for a logged-out user, and 2 hides only the balance row. Any other value
                   // leaves the login step's visibility as it is.
                   if (isWidgetBal == 1){
                       views.setViewVisibility(R.id.ll_main, View.VISIBLE);
                       views.setViewVisibility(R.id.ll_bal, View.VISIBLE);
                   }else if (isWidgetBal == 2){
                       views.setViewVisibility(R.id.ll_bal, View.GONE);
                   }

                   //Remote adapter that fills the list
                   views.setRemoteAdapter(R.id.listView, new Intent(context, WidgetRemoteViewService.class));

                   // Both broadcasts use request code 0 with FLAG_UPDATE_CURRENT. They are told
                   // apart only by their actions, which is why HEADER_BUTTON and WIDGET_BUTTON
                   // must differ.
                   intent = new Intent(context, NewAppWidget.class);
                   intent.setAction(HEADER_BUTTON);
                   pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                   views.setOnClickPendingIntent(R.id.ll_wmain, pendingIntent);

                   intent = new Intent(context, NewAppWidget.class);
                   intent.setAction(WIDGET_BUTTON);
                   pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                   views.setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);

                   //PendingIntent for the list items
                   Intent editIntent = new Intent(context, LockScreenActivity.class);
                   // TaskStackBuilder adds LockScreenActivity's declared parent activities beneath
                   // it, so Back from a list tap leads into the app. The template is merged with
                   // each row's fill-in intent when a row is tapped.
                   PendingIntent editPendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(editIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                   views.setPendingIntentTemplate(R.id.listView, editPendingIntent);

                   // Tell the AppWidgetManager to perform an update on the current app widget
                   appWidgetManager.updateAppWidget(appWidgetId, views);
               }
           }catch (Exception e){
               e.printStackTrace();
           }
    }

    /**
     * Sends an explicit update broadcast with no widget id extras. onReceive then finds the ids
     * itself, refreshes the list data and redraws every instance.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, NewAppWidget.class));
        context.sendBroadcast(intent);
    }

    /**
     * Handles three actions: the update broadcast, the refresh button and the header tap. It
     * always ends by passing the intent to super.onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Covers both sendRefreshBroadcast and system updates. When the system includes the
            // ids extra, super.onReceive below calls onUpdate a second time with those ids.
            if (action != null &&
                    action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, NewAppWidget.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listView);
                onUpdate(context);
            }

            // Refresh order: set isClick, draw the updating label at once, start the async fetch,
            // save the tap time, then redraw. isClick is still true on that redraw, so the label
            // stays on updating until a request callback clears it and redraws with the saved
            // time.
            if (WIDGET_BUTTON.equals(intent.getAction())) {
                isClick = true;
                onTextUpdate(context);
                getAllbalance(context);
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String start_date = sdf.format(date);
                Util.saveValueInPrefrences(context, "widgetTime", start_date);
                onUpdate(context);
            } else if (HEADER_BUTTON.equals(intent.getAction())) {
                // A tap on the header opens SignInMellevikAccount.
                Intent intent1 = new Intent(context, SignInMellevikAccount.class);
                // a receiver context can only start an activity in a new task
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
            // AppWidgetProvider dispatches the standard widget actions to onUpdate, onDeleted,
            // onEnabled and the other hooks. The custom button actions pass through it without
            // effect.
            super.onReceive(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * No setup is needed when the first instance is added; the data is loaded on demand by
     * refresh.
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Nothing is cleaned up when the last instance is removed. Saved preferences such as widgetIds
     * remain.
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Requests the active wallets with Accept and Authorization headers and an empty body map. The
     * Authorization value is tokenType and token joined by a space, for example type Bearer and
     * token abc give "Bearer abc". On success it saves the main balance, rebuilds the currency
     * rows and picks the wallet ids shown in the widget. On an auth message it refreshes
     * credentials or sends the user to login. Both callbacks clear isClick and redraw.
     */
    private void getAllbalance(final Context mContext) {
        try{
            dbHelper = MellevikDbHelper.getInstance(mContext);
            String url = ExtrasKey.APP_URL + "activeWalletsList";
            String session_id = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tokenkey = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            // A pageNo of 0 discards the previous list. The null check covers a first call on any
            // other page.
            if(pageNo == 0)
                currencies = new ArrayList<>();
            if (currencies == null)
                currencies = new ArrayList<>();

            Map<String, String> reqParam = new HashMap<String, String>();

            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");

            Util.showLog("getBalance " + reqParam.toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("Accept", "application/json");
            params.put("Authorization", tokenType + " " + tokenkey);
            new StringCallRequest(mContext, url, params, reqParam, null, new NetworkStringCallback() {

                @Override
                public void onSuccess(final String response) {
                    try {
                        Util.showLog("getBalance suce.... " + response.toString());
                        if (response.length() > 0) {

                            JSONObject jsonobj = new JSONObject(response);
                            // A true Success flag moves the parsing and database writes to a new
                            // thread. The callback itself continues past this block at once, so
                            // its own redraw below can run before the thread has finished.
                            if (jsonobj.getBoolean("Success")) {
                                new Thread(() -> {
                                    try {

                                        // wallet ids picked for the widget during this run
                                        String widgetIdList = null;
                                        // The saved selection is a comma-separated id string, for
                                        // example "7,3" becomes [7, 3], and a lone id with no
                                        // comma is wrapped as one entry. A non-empty selection
                                        // turns off the default picking further down.
                                        String widgetIds = Util.getValuePreferences(mContext, "widgetIds");
                                        boolean isWidgetId = false;
                                        ArrayList<String> listWIds = new ArrayList<>();
                                        if (widgetIds != null && !TextUtils.isEmpty(widgetIds)){
                                            if (widgetIds.contains(",")){
                                                 listWIds = Util.convertStringToList(widgetIds);
                                            }else{
                                               listWIds.add(widgetIds);
                                            }
                                            isWidgetId = true;

                                        }
                                        String results = jsonobj.getString("Result");
                                        String mainBal = jsonobj.getString("mainBalaces");
                                        // Saved before the wallet loop, so the redraw that follows
                                        // shows the new balance even if a later wallet entry fails
                                        // to parse.
                                        Util.saveValueInPrefrences(mContext, "mainBalaces", mainBal);

                                        // Runs before any insertorUpdateCurrency call for this
                                        // response, so the column is reset first and each wallet
                                        // then writes its row.
                                        if (pageNo == 0) {
                                            dbHelper.updateCurrencyColumn();
                                        }

                                        if (results != null && !TextUtils.isEmpty(results)) {
                                            JSONArray jsonarray = new JSONArray(results);
                                            if (jsonarray.length() > 0) {
                                                for (int i = 0; i < jsonarray.length(); i++) {
                                                    JSONObject jobj = jsonarray.getJSONObject(i);
                                                    String walletId = jobj.getString("wallet_id");
                                                    String coin_name = jobj.getString("coin_name");
                                                    String coin_symbol = jobj.getString("coin_symbol");
                                                    String crypto_balance = jobj.getString("crypto_balance");
                                                    String usd_price = jobj.getString("usd_price");
                                                    String usd_balance = jobj.getString("usd_balance");

                                                    String coin_image = jobj.getString("coin_image");
                                                    String coin_image_path = jobj.getString("coin_image_path");
                                                    String withdraw_fee = jobj.getString("withdraw_fee");

                                                    // Thousands separators are dropped so the fee is
                                                    // stored as plain digits, for example "1,000"
                                                    // becomes "1000".
                                                    if (withdraw_fee != null && !TextUtils.isEmpty(withdraw_fee)) {
                                                        if (withdraw_fee.contains(",")) {
                                                            withdraw_fee = withdraw_fee.replaceAll(",", "");
                                                        }
                                                    }

                                                    double change1h = 0;
                                                    String wallet_address = "", qrCode = "";

                                                    // Address and QR code are read only when
                                                    // wallet_address is present. Otherwise both stay
                                                    // empty strings.
                                                    if (jobj.has("wallet_address")) {
                                                        wallet_address = jobj.getString("wallet_address");
                                                        qrCode = jobj.getString("qr_code");
                                                    }

                                                    // These locals are named after the model's setters
                                                    // rather than the keys they read. For example, the
                                                    // model's change1hr slot receives fiat_symbol,
                                                    // change7d receives fiat_currency, walletColor gets
                                                    // the USD withdraw fee, rankValue the withdraw
                                                    // status and graph7d the deposit status.
                                                    String change_1h = jobj.getString("fiat_symbol");
                                                    String change_24h = jobj.getString("price_change_percentage_24h");
                                                    String change_7d = jobj.getString("fiat_currency");
                                                    String wallet_color = jobj.getString("withdraw_fee_usd");
                                                    String rank_value = jobj.getString("coin_withdraw_status");
                                                    String graph_1week = jobj.getString("coin_deposit_status");
                                                    String graph_24hr = jobj.getString("linechart_24h_link");

                                                    // A missing is_favorite key counts as not favourite
                                                    // (0), so older responses still parse.
                                                    int isFav = jobj.has("is_favorite") ? jobj.getInt("is_favorite") : 0;

                                                    CurrencyType currencyType = new CurrencyType(coin_name, coin_symbol, crypto_balance, "",
                                                            "", coin_image, coin_image_path, withdraw_fee,
                                                            0 , usd_price, usd_balance);
                                                    currencyType.setWalletId(walletId);
                                                    currencyType.setWalletAddress(wallet_address);
                                                    currencyType.setQrCode(qrCode);
                                                    currencyType.setIsERC20(0);
                                                    currencyType.setChange1hr(change_1h);
                                                    currencyType.setChange24hr(change_24h);
                                                    currencyType.setChange7d(change_7d);
                                                    currencyType.setWalletColor(wallet_color);
                                                    currencyType.setRankValue(rank_value);
                                                    currencyType.setGraph24hr(graph_24hr);
                                                    currencyType.setGraph7d(graph_1week);
                                                    currencyType.setIsFav(isFav);

                                                    currencyType.setChartAnim(true);
                                                    currencyType.setTextAnim(true);

                                                    // Matching uses CurrencyType's equals. A wallet that
                                                    // occurs twice in one response replaces its earlier
                                                    // entry at the same index, so the list keeps its
                                                    // first position.
                                                    if (currencies.contains(currencyType)) {
                                                        int ind = currencies.indexOf(currencyType);
                                                        currencies.set(ind, currencyType);
                                                        Util.showLog("contains " + walletId + " " + coin_name);
                                                    } else
                                                        currencies.add(currencyType);

                                                    // The flag is set after the object is already in the
                                                    // list, so the list entry and the database row
                                                    // written below both carry it.
                                                    if (isWidgetId && listWIds.contains(walletId)){
                                                        currencyType.setIsWidget(1);
                                                    }

                                                    // The percentage is made unsigned for the numeric
                                                    // value, while the original text decides gain or
                                                    // loss. For example, "-1,234.5%" loses its minus,
                                                    // comma and percent sign, parses to 1234.5 and is
                                                    // stored as a loss. "2.5%" becomes 2.5 and is stored
                                                    // as a gain.
                                                    if (change_24h != null && !TextUtils.isEmpty(change_24h)) {
                                                        String change24hValue = change_24h;
                                                        if (change24hValue.contains("-")) {
                                                            change24hValue = change24hValue.replaceAll("-", "");
                                                        }

                                                        if (change24hValue.contains(",")) {
                                                            change24hValue = change24hValue.replaceAll(",", "");
                                                        }
                                                        if (change24hValue.contains("%")) {
                                                            change24hValue = change24hValue.replaceAll("%", "");
                                                        }

                                                        if (change24hValue.contains("/+")) {
                                                            change24hValue = change24hValue.replaceAll("/+", "");
                                                        }

                                                        // A string that still cannot be parsed throws here
                                                        // into the thread's catch. Wallets later in the
                                                        // response are then not processed.
                                                        change1h = Double.parseDouble(change24hValue);
                                                        currencyType.setGainLossValue(change1h);
                                                        if (change_24h.contains("-")) {
                                                            currencyType.setLossValue(String.valueOf(change1h));
                                                        } else {
                                                            currencyType.setGainValue(String.valueOf(change1h));
                                                        }
                                                    }

                                                    // Four coin symbols get extra handling. When there
                                                    // is no saved selection and isWidget is false, each
                                                    // one is flagged and its id appended. For example,
                                                    // wallet 7 for the first symbol and then wallet 3
                                                    // for the second build "7" and then "7,3". This
                                                    // symbol also updates the profile's currency figures
                                                    // and the transfer fee.
                                                    if (coin_symbol != null && coin_symbol.equalsIgnoreCase("evr")) {
                                                        if (!isWidgetId && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                widgetIdList = widgetIdList == null ? walletId : widgetIdList + "," + walletId;
                                                        }
                                                        dbHelper.updateProfileCurrency(usd_price, crypto_balance, usd_balance);
                                                        if (withdraw_fee != null && !TextUtils.isEmpty(withdraw_fee))
                                                            Util.saveValueInPrefrences(mContext, "transFee", withdraw_fee);
                                                    } else if (coin_symbol != null && coin_symbol.equalsIgnoreCase("btc")) {
                                                        if (!isWidgetId && !isWidget) {
                                                            currencyType.setIsWidget(1);
                                                            widgetIdList = widgetIdList == null ? walletId : widgetIdList + "," + walletId;
                                                        }
                                                        // The current USD price is kept in preferences under
                                                        // a per-coin rate key, overwritten on every refresh.
                                                        Util.saveValueInPrefrences(mContext, "btcRate", usd_price);
                                                    } else if (coin_symbol != null && coin_symbol.equalsIgnoreCase("eth")) {
                                                        if (!isWidgetId && !isWidget) {
                                                            currencyType.setIsWidget(1);
                                                            widgetIdList = widgetIdList == null ? walletId : widgetIdList + "," + walletId;
                                                        }
                                                        Util.saveValueInPrefrences(mContext, "ethRate", usd_price);
                                                    } else if (coin_symbol != null && coin_symbol.equalsIgnoreCase("ltc")) {
                                                        if (!isWidgetId && !isWidget){
                                                            currencyType.setIsWidget(1);
                                                            widgetIdList = widgetIdList == null?walletId:widgetIdList + "," + walletId;
                                                        }
                                                        Util.saveValueInPrefrences(mContext, "ltcRate", usd_price);
                                                    }


                                                    // Saved after every wallet that grows the list.
                                                    // Setting isWidget to true means a later run, which
                                                    // finds widgetIds already present, skips default
                                                    // picking.
                                                    if (widgetIdList != null && !TextUtils.isEmpty(widgetIdList)){
                                                        Util.saveValueInPrefrences(mContext, "widgetIds", widgetIdList);
                                                        Util.saveBooleanValueInPrefrences(mContext, "isWidget", true);
                                                    }

                                                    // Every parsed wallet is written, whether or not it
                                                    // was flagged for the widget.
                                                    dbHelper.insertorUpdateCurrency(currencyType);



                                                }
                                            }
                                        }

                                        // Redraws every instance and reloads the list from the
                                        // rows just written.
                                        onUpdate(mContext);

                                        // Sends the master profile to listeners of the main-screen
                                        // action inside the app, with wallet set to true. Its own
                                        // catch keeps a failure here from affecting the redraw
                                        // above.
                                        try {
                                            Profile profile1 = dbHelper.getMasterProfile();
                                            Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                            intent.putExtra("profile", profile1);
                                            intent.putExtra("wallet", true);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }).start();
                            } else {
                                // Result is checked before message, so when both are present only
                                // Result decides. "Unauthenticated." leads to login; "Session
                                // Expired" refreshes credentials, which then runs this fetch
                                // again.
                                if (jsonobj.has("Result")) {
                                    String result = jsonobj.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")){
                                            showTokenExpireDialog(mContext);
                                        }else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, mContext);
                                        }
                                    }
                                }else if (jsonobj.has("message")) {
                                    String result = jsonobj.getString("message");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog(mContext);
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, mContext);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs on the callback thread for every response, successful or not, so
                        // the updating label is replaced by the saved time as soon as the request
                        // finishes.
                        isClick = false;
                        onUpdate(mContext);


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    // isClick is cleared and the widget redrawn before the error body is parsed.
                    // The label therefore recovers even if that body is not JSON and parsing
                    // throws.
                    try {
                        isClick = false;
                        onUpdate(mContext);
                        Util.showLog("getBalance eror " + error.toString());
                        // The raw response body is wrapped in a VolleyError only to get it back as
                        // its message string, which is then parsed as JSON.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                // Keys are tried in order: status, then error, then message; only
                                // the first one present is acted on. Session and user-ID status
                                // errors trigger a credential refresh, and "Unauthenticated."
                                // under error or message opens the login flow.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        // an expired token needs no action here
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, false, mContext);
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, false, mContext);
                                    }
                                }else if (jsonObject.has("error")) {
                                    String result = jsonObject.getString("error");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated."))
                                            showTokenExpireDialog(mContext);
                                    }
                                }else if (jsonObject.has("message")) {
                                    String result = jsonObject.getString("message");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated."))
                                            showTokenExpireDialog(mContext);
                                    }
                                }

                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any dialog already showing is dismissed first, so only one is open at a time. Confirming
     * clears isProfile, sets verify_email and opens LoginActivity in a new, cleared task. A
     * receiver's context has no window for the dialog, so there the confirm is taken at once.
     */
    private void showTokenExpireDialog(Context mContext) {
        // Dismissing first keeps overlapping failures, such as from the balance and auth requests,
        // from stacking dialogs.
        dismissTokenExpireDialog();
        DialogCallback signIn = new DialogCallback() {
            @Override
            public void onSuccess(String finalAmt) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                if (mContext instanceof Activity)
                    ((Activity)mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        };
        if (!(mContext instanceof Activity)) {
            signIn.onSuccess("");
            return;
        }
        tokenExpireDialog = new TokenExpireDialog(mContext, "", signIn);
        tokenExpireDialog.show();
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next call always starts
     * with no reference.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null){
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();

            tokenExpireDialog = null;
        }
    }

    /**
     * Requests a new nodeApiAuth value for the saved user id. On a "Success" status it stores the
     * value and, when both flags are false, calls getAllbalance again. Every call in this class
     * passes false for both flags, so each successful refresh is followed by a new balance fetch.
     */
    private void getNodeAPIAuth(final boolean isRefferal, final boolean isPopupRef, final Context mContext) {
        try{
            String session_id = Util.getValuePreferences(mContext, "userId");
            String tokenkey = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", session_id);
            requestParams.put("app_name", "MELLEVIK");

            Map<String, String> params = new HashMap<String, String>();
            params.put("Accept", "application/json");
            params.put("Authorization", tokenType + " " + tokenkey);
            Util.showLog("rNodeApi req " + requestParams.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", params, requestParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.toString());

                        // Anything other than a "Success" status, or an empty response, is
                        // ignored, and no further fetch is started.
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")){
                                String nodeApiAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                if (!isRefferal && !isPopupRef) {
                                    getAllbalance(mContext);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Only an "Unauthenticated." value under error, or under message when
                        // error is absent, is acted on. Other failures are just logged.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String result = jsonObject.getString("error");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated."))
                                                showTokenExpireDialog(mContext);
                                        }
                                    }else if (jsonObject.has("message")) {
                                        String result = jsonObject.getString("message");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated."))
                                                showTokenExpireDialog(mContext);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Redraws every instance of this provider and marks the list data as changed so its rows
     * reload too.
     */
    private void onUpdate(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, NewAppWidget.class);
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);

        // Notifying before onUpdate means the list reloads from the database with the rows the
        // caller has just written.
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
        onUpdate(context, mgr, appWidgetIds);
    }

    /**
     * Used at the start of a refresh so the updating label appears before the network request is
     * sent. onUpdate rebuilds the whole view, including the time bitmap chosen by isClick.
     */
    private void onTextUpdate(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, NewAppWidget.class);
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);

        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tv_time);
        onUpdate(context, mgr, appWidgetIds);
    }

    /**
     * Draws text as a bitmap so the widget can use a font from the app's assets. The text is sized
     * in dp and padded by a ninth of its pixel size on each side. For example, 12 dp at density
     * 2.0 gives 24 px text and a 2 px pad, so a 100 px wide string yields a 104 by 32 bitmap. An
     * empty string gives a bitmap only the padding wide.
     */
    public Bitmap buildUpdate(String time, Context context, int backColor, float font_size) {

        //text size in pixels and the side padding derived from it
        int textSize = convertDiptoPix(context, font_size);
        // Integer division rounds down, so text under 9 px gets no padding.
        int padding = textSize / 9;

        //Create a new paint object
        Paint paint = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        paint.setColor(backColor);
        paint.setTextSize(textSize);

        //bitmap as wide as the text plus padding on both sides
        int width = (int) (paint.measureText(time) + padding * 2);
        // The height is the text size divided by 0.75, a third more than the size, so descenders
        // below the baseline fit. For example, 24 px text gives 32 px, leaving 8 px under the
        // baseline.
        Bitmap mBitmap = Bitmap.createBitmap(width, (int) (textSize / 0.75),
                Bitmap.Config.ARGB_8888);
        // The y argument is the baseline, placed at textSize from the top; x starts after the left
        // padding.
        new Canvas(mBitmap).drawText(time, padding, textSize, paint);

        //returning our bitmap
        return mBitmap;
    }

    /**
     * Converts dp to pixels with the screen density and truncates to an int. For example, 25 dp at
     * density 3.0 gives 75.
     */
    public static int convertDiptoPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Same layout as buildUpdate, but with the medium weight font, used for the header and
     * currency label so they stand out from the regular body text.
     */
    public Bitmap buildUpdateType(String time, Context context, int backColor, float font_size) {

        //text size in pixels and the side padding derived from it
        int textSize = convertDiptoPixType(context, font_size);
        // Same rounding as buildUpdate: text under 9 px gets no side padding.
        int padding = textSize / 9;

        //Create a new paint object
        Paint paint = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        paint.setColor(backColor);
        paint.setTextSize(textSize);

        //bitmap as wide as the text plus padding on both sides
        int width = (int) (paint.measureText(time) + padding * 2);
        // The same height ratio as buildUpdate keeps both kinds of label the same height at equal
        // dp sizes.
        Bitmap mBitmap = Bitmap.createBitmap(width, (int) (textSize / 0.75),
                Bitmap.Config.ARGB_8888);
        new Canvas(mBitmap).drawText(time, padding, textSize, paint);

        //returning our bitmap
        return mBitmap;
    }

    /**
     * Same conversion as convertDiptoPix, kept as a separate method for buildUpdateType.
     */
    public static int convertDiptoPixType(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
