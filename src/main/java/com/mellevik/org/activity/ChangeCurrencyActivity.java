/*
 * Shows the user's fiat currencies, fetched from the server, and lets them choose one as the
 * default, returning the choice through setResult. init calls sendReq, whose callback rebuilds
 * currencyList, records the default row in sCurrency and in preferences, and passes the list to
 * CurrencyAdapter through displayData. Tapping a non-default row moves the tick at once and calls
 * updateCurrency; a rejected or failed update calls changeDefault to move it back. A "Session
 * Expired" reply goes through getNodeAPIAuth, which stores a fresh session id and retries;
 * "Unauthenticated." opens a dialog leading to LoginActivity.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Currency;
import com.mellevik.org.utils.CallRequest;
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

public class ChangeCurrencyActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Both typefaces are loaded in init; the ViewHolder constructor reads mRegular, so init must
     * run before the adapter creates any holder.
     */
    private Typeface msemibold,mRegular;

    private Context mContext;
    private RecyclerView rv;
    /**
     * Replaced with a new list on each successful list response. displayData wraps it in an
     * adapter, and changeDefault and the row click find sCurrency in it with indexOf.
     */
    private ArrayList<Currency> currencyList;
    private CurrencyAdapter adapter;
    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog dialog;
    /**
     * Set only after the server confirms a change, and never reset. While true, onDestroy and
     * onUserLeaveHint broadcast a wallet refresh.
     */
    private boolean isUpdate;
    /**
     * The row the server treats as the default: set while parsing the list, where the last row
     * flagged default wins, and after a confirmed update. The row click clears its tick, and
     * changeDefault restores it, so it must keep pointing at the old default until the server
     * confirms.
     */
    private  Currency sCurrency;
    private AlertDialogCallback alertDialogCallback;
    private TokenExpireDialog tokenExpireDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_changecurrency);
            // mContext must be assigned before init, because init, every request callback and
            // every dialog read it.
            mContext = this;
            Util.setLocale(this);
            init();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        try {

            appAlertDialog = new AppAlertDialog(mContext);
            currencyList = new ArrayList<>();
            msemibold = Util.getSemiBold(this);
            mRegular = Util.getRegular(this);
            // ll_home is the back control; onClick closes the screen with the same slide-out
            // animation as onBackPressed.
            findViewById(R.id.ll_home).setOnClickListener(this);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext,R.string.base_currency));
            tv_title.setTypeface(msemibold);


            rv = (RecyclerView) findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(layoutManager);
            layoutManager.setSmoothScrollbarEnabled(true);

            // The list arrives asynchronously. Until the callback calls displayData, the
            // RecyclerView has no adapter.
            sendReq();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only ll_home is handled; clicks from other views fall through the switch and do
            // nothing.
            switch (view.getId()){
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showProgress(String msg) {
        try {
            // Any earlier dialog is closed first, so the single dialog field never loses track of
            // one still on screen.
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, msg, true);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the field makes repeated calls do nothing. This lets onSuccess,
                // onFailure, getNodeAPIAuth and onDestroy all call it without checking first.
                dialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendReq(){
        try{
            // The session id, token and token type come from preferences. The Authorization header
            // is tokenType, a space, then token; for example, "Bearer" and "abc" give "Bearer
            // abc".
            final String sessionId = Util.getValuePreferences(mContext,"nodeApiAuth");
            String token = Util.getValuePreferences(mContext,"token");
            String tokenType = Util.getValuePreferences(mContext,"tokenType");

            Map map = new HashMap();
            map.put("sessionId", sessionId);
            map.put("platform", "1");
            map.put("app_name", "MELLEVIK");

            HashMap mapHeaders = new HashMap();
            mapHeaders.put("Accept", "application/json");
            mapHeaders.put("Authorization", tokenType+" "+token);

            // The dialog has an empty message. It is dismissed by both callbacks, except after
            // "Session Expired", when it stays up until the refresh and retry finish.
            showProgress("");

            Util.showLog("req fiatCurrenciesList");
            // The callback's own showProgress hook is empty, because the activity shows and hides
            // its own dialog around the call.
            new CallRequest(mContext, "fiatCurrenciesList", mapHeaders, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissProgress();
                        // The list is reset before parsing. An error reply therefore reaches
                        // displayData with an empty list, which closes the screen.
                        currencyList = new ArrayList<>();

                        Util.showLog("req suce.... " +response.toString());
                        if(response.length()>0){
                            // getString throws if "status" or "Result" is missing. The catch below
                            // then skips displayData, leaving an empty screen with the dialog
                            // already gone.
                            String status = response.getString("status");
                            String result = response.getString("Result");
                            if(status!=null && !TextUtils.isEmpty(status)){
                                if(status.equalsIgnoreCase("success")){
                                    if(result!=null && !TextUtils.isEmpty(result)){
                                        // Result is read as text and parsed again. On Android,
                                        // getString also returns an inline JSON array as its JSON
                                        // text, so either form parses.
                                        JSONArray arr = new JSONArray(result);
                                        int len = arr.length();
                                        if(len>0){
                                            for(int i=0;i<len;i++){
                                                // Each element must have all six keys. A missing key
                                                // throws, stops the loop and skips displayData for
                                                // the whole list.
                                                JSONObject obj = arr.getJSONObject(i);
                                                String walletId = obj.getString("id");
                                                String country = obj.getString("country");
                                                String country_logo = obj.getString("country_logo");
                                                String currency = obj.getString("currency");
                                                String symbol = obj.getString("symbol");
                                                int isDefault = obj.getInt("default");

                                                Currency curr = new Currency();
                                                curr.setWalletId(walletId);
                                                curr.setCountry(country);
                                                curr.setCountry_logo(country_logo);
                                                curr.setCurrency(currency);
                                                curr.setSymbol(symbol);
                                                curr.setIsDefault(isDefault);
                                                // A default value of 1 marks the server's current
                                                // choice. Its code, symbol and logo name are copied
                                                // to preferences, so other screens see the same
                                                // default without asking the server.
                                                if(isDefault==1){
                                                    sCurrency = curr;
                                                    Util.saveValueInPrefrences(mContext,"userCurrency",currency);
                                                    Util.saveValueInPrefrences(mContext,"userFiatCurrencySymbol",symbol);
                                                    Util.saveValueInPrefrences(mContext,"userCurrencySymbol",country_logo);
                                                }

                                                currencyList.add(curr);
                                            }
                                        }
                                    }
                                }else{
                                    // After "Unauthenticated." or an alert, execution continues to
                                    // displayData with the empty list, which finishes the
                                    // activity.
                                    if(result!=null && !TextUtils.isEmpty(result)){
                                        if(result.equalsIgnoreCase("Unauthenticated.")){
                                            showTokenExpireDialog();
                                        }else if (result.equalsIgnoreCase("Session Expired")){
                                            //session expire, get new sessionApi
                                            getNodeAPIAuth(null,0);
                                            // Returning skips displayData, which would otherwise
                                            // close the empty screen before the retried list
                                            // arrives.
                                            return;
                                        }else{
                                            showAlertDialog(result,null);
                                        }
                                    }else{
                                        showAlertDialog(getString(R.string.unable_connect),null);
                                    }
                                }
                            }
                        }
                        // Reached after a successful parse and after every error reply except
                        // session expiry.
                        displayData();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("req eror " + error.toString());
                        dismissProgress();
                        // The generic alert is always shown first. If the body names
                        // "Unauthenticated.", the token dialog opens on top of it. Both alert
                        // buttons finish the activity.
                        showAlertDialog(getString(R.string.unable_connect),null);

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The body bytes are decoded with the platform default charset and
                            // wrapped in a VolleyError only to carry them as message text.
                            VolleyError errorVolley = new VolleyError(new String(error.networkResponse.data));

                            if(errorVolley.getMessage()!=null){
                                // A body that is not JSON makes this throw, and the catch leaves
                                // only the generic alert on screen.
                                JSONObject obj = new JSONObject(errorVolley.getMessage());
                                if (obj.length() > 0) {
                                    Util.showLog("eror " + obj.toString());
                                    // "error" is checked before "message"; when both keys exist,
                                    // only "error" is consulted.
                                    if (obj.has("error")) {
                                        String error2 = obj.getString("error");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (obj.has("message")) {
                                        String error2 = obj.getString("message");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches a new nodeApiAuth session id and stores it, then retries whichever call hit "Session
     * Expired". With data non-null it retries updateCurrency for that row and position; with null
     * it reloads the list via sendReq. The progress dialog from sendReq stays up through the retry
     * and is dismissed only on a failed refresh, which also undoes the row change of an update.
     */
    private void getNodeAPIAuth(Currency data , int pos) {
        try{
            // This request identifies the user by user_id, not by the session id it replaces, but
            // sends the same bearer token as the other calls.
            String userId = Util.getValuePreferences(mContext,"userId");
            String token = Util.getValuePreferences(mContext,"token");
            String tokenType = Util.getValuePreferences(mContext,"tokenType");

            Map map = new HashMap();
            map.put("user_id", userId);
            map.put("app_name", "MELLEVIK");

            HashMap mapHeaders = new HashMap();
            mapHeaders.put("Accept", "application/json");
            mapHeaders.put("Authorization", tokenType+" "+token);

            Util.showLog("rNodeApi req " + map.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", mapHeaders, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.optString("status"));
                        if(response.length()>0){
                            String status = response.getString("status");
                            if(status!=null && status.equalsIgnoreCase("Success")){
                                // A success reply without nodeApiAuth throws here. The catch then
                                // neither retries nor reverts the row, and the dialog stays up.
                                String sessionId = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext,"nodeApiAuth",sessionId);
                                // updateCurrency reads the newly saved session id from
                                // preferences, so saving must happen before the retry.
                                if(data!=null){
                                    updateCurrency(data,pos);
                                }else {
                                    sendReq();
                                }
                                return;
                            }
                        }
                        if(data!=null) changeDefault(data,pos);
                        dismissProgress();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Unlike the other failure handlers, no generic alert is shown here. Only
                        // the token dialog can appear, before the revert and dismissal below.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorVolley = new VolleyError(new String(error.networkResponse.data));

                            if(errorVolley.getMessage()!=null){
                                JSONObject obj = new JSONObject(errorVolley.getMessage());
                                if (obj.length() > 0) {
                                    Util.showLog("eror " + obj.toString());
                                    if (obj.has("error")) {
                                        String error2 = obj.getString("error");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (obj.has("message")) {
                                        String error2 = obj.getString("message");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        if(data!=null) changeDefault(data,pos);
                        dismissProgress();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void displayData(){
        try {
            // A null or empty list finishes the screen. This covers every failed load and also a
            // server that returns zero currencies.
            if(currencyList==null || currencyList.isEmpty()){
                finish();
                return;
            }
            rv.setVisibility(View.VISIBLE);
            // A new adapter is built on each load. It keeps a reference to currencyList rather
            // than a copy, so indexOf lookups on either list see the same rows.
            adapter = new CurrencyAdapter(mContext,currencyList);
            rv.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissAlertDialog(AlertDialogCallback dialog){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Both buttons end by finishing the activity. A non-null currency also sets RESULT_OK with its
     * code and symbol first, but every call in this class passes null.
     */
    private void showAlertDialog(final String msg, final Currency currency){
        try {
            dismissAlertDialog(alertDialogCallback);
            // Arguments: empty title, no second button, OK label, false flag and the error icon.
            alertDialogCallback = new AlertDialogCallback(mContext, "", msg,
                    null,null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    finish();
                }

                @Override
                public void onSuccess(String token) {
                    try{
                        dismissAlertDialog(alertDialogCallback);
                        if(currency!=null){
                            String currency1 = currency.getCurrency();
                            String currencySymbol = currency.getSymbol();
                            Intent intent = new Intent();
                            intent.putExtra("currencycode",currency1);
                            intent.putExtra("currencySymbol",currencySymbol);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            alertDialogCallback.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses the row-click flip. For example, with EUR the default at row 0 and a tap on USD at
     * row 3, the click sets EUR to 0 and USD to 1; a failure then calls changeDefault(USD, 3),
     * restoring EUR to 1 and USD to 0. This works because sCurrency changes only on success.
     */
    private void changeDefault(Currency data , int pos){
        try {
            if(sCurrency!=null && currencyList!=null){
                int pos1 = currencyList.indexOf(sCurrency);
                if(pos1>=0){
                    sCurrency.setIsDefault(1);
                    // Setting iconLoaded keeps onBindViewHolder from reloading the logo. The
                    // payload does not matter: this adapter has no payload-aware bind, so
                    // RecyclerView does a full rebind.
                    sCurrency.setIconLoaded(true);
                    adapter.notifyItemChanged(pos1,sCurrency);
                }
            }
            // data is used without a null check. Every caller passes a row, and getNodeAPIAuth
            // checks for null before calling.
            data.setIsDefault(0);
            data.setIconLoaded(true);
            adapter.notifyItemChanged(pos,data);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * No progress dialog is shown, because the tapped row is already ticked. The chosen code goes
     * out as fiat_currency with the same session id, platform and headers as sendReq.
     */
    private void updateCurrency(final Currency data, final int pos){
        try{
            final String currency = data.getCurrency();
            final String sessionId = Util.getValuePreferences(mContext,"nodeApiAuth");
            String token = Util.getValuePreferences(mContext,"token");
            String tokenType = Util.getValuePreferences(mContext,"tokenType");

            Map map = new HashMap();
            map.put("sessionId", sessionId);
            map.put("platform", "1");
            map.put("app_name", "MELLEVIK");
            map.put("fiat_currency", currency);

            HashMap mapHeaders = new HashMap();
            mapHeaders.put("Accept", "application/json");
            mapHeaders.put("Authorization", tokenType+" "+token);

            Util.showLog("req updateFiatCurrency " + currency);
            new CallRequest(mContext, "updateFiatCurrency", mapHeaders, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("req suce.... " +response.toString());
                        if(response.length()>0){
                            String status = response.getString("status");
                            String result = response.getString("Result");
                            if(status!=null && !TextUtils.isEmpty(status)){
                                if(status.equalsIgnoreCase("success")){
                                    if(result!=null && !TextUtils.isEmpty(result)){
                                        // Only this exact Result counts as a change. The screen
                                        // stays open with RESULT_OK set, and the user leaves with
                                        // back or home.
                                        if(result.equalsIgnoreCase("Updated Successfully")){
                                            Util.saveValueInPrefrences(mContext,"userCurrency",currency);
                                            Util.saveValueInPrefrences(mContext,"userFiatCurrencySymbol",data.getSymbol());
                                            Util.saveValueInPrefrences(mContext,"userCurrencySymbol",data.getCountry_logo());
                                            isUpdate = true;
                                            // Moving sCurrency here makes the new row the one that
                                            // later taps untick and that reverts restore.
                                            sCurrency = data;
                                            Intent intent = new Intent();
                                            intent.putExtra("currencycode",currency);
                                            intent.putExtra("currencySymbol",data.getSymbol());
                                            setResult(RESULT_OK, intent);
                                            return;
                                        }else{
                                            changeDefault(data,pos);
                                            showAlertDialog(result,null);
                                            return;
                                        }
                                    }
                                }else{
                                    // The tick is left in place for a session expiry, because the
                                    // retry through getNodeAPIAuth may still succeed. If the
                                    // refresh fails, getNodeAPIAuth reverts it instead.
                                    if(!"Session Expired".equalsIgnoreCase(result)){
                                        changeDefault(data,pos);
                                    }
                                    if(result!=null && !TextUtils.isEmpty(result)){
                                        if(result.equalsIgnoreCase("Unauthenticated.")){
                                            // The tick has already been reverted, and the token
                                            // dialog replaces the generic alert.
                                            showTokenExpireDialog();
                                            return;
                                        }else if (result.equalsIgnoreCase("Session Expired")){
                                            //session expire, get new sessionApi
                                            getNodeAPIAuth(data,pos);
                                            return;
                                        }
                                    }
                                    showAlertDialog(getString(R.string.currency_change_error),null);
                                    return;
                                }
                            }
                        }
                        // Reached when the reply is empty or the status is blank.
                        changeDefault(data,pos);
                        showAlertDialog(getString(R.string.currency_change_error),null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("req eror " + error.toString());
                        // Revert and alert come first; the body is then parsed only to decide
                        // whether the token dialog should also open.
                        changeDefault(data,pos);
                        showAlertDialog(getString(R.string.currency_change_error),null);
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorVolley = new VolleyError(new String(error.networkResponse.data));

                            if(errorVolley.getMessage()!=null){
                                JSONObject obj = new JSONObject(errorVolley.getMessage());
                                if (obj.length() > 0) {
                                    Util.showLog("eror " + obj.toString());
                                    if (obj.has("error")) {
                                        String error2 = obj.getString("error");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (obj.has("message")) {
                                        String error2 = obj.getString("message");
                                        if(error2!=null && !TextUtils.isEmpty(error2)){
                                            if(error2.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any earlier token dialog is closed first. Accepting clears the isProfile flag, sets
     * verify_email to "twofa", starts LoginActivity in a new task that clears the back stack, and
     * finishes this screen. Dismissing does nothing.
     */
    private void showTokenExpireDialog(){
        dismissTokenExpireDialog();
        if(mContext!=null) {
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String token) {
                    Util.saveBooleanValueInPrefrences(mContext,"isProfile",false);
                    Util.saveValueInPrefrences(mContext,"verify_email","twofa");
                    Intent intent = new Intent(mContext, LoginActivity.class);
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
    }

    private void dismissTokenExpireDialog(){
        if(tokenExpireDialog!=null){
            if(tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            // Clearing the field means later calls, such as the one in onDestroy, skip the dialog.
            tokenExpireDialog = null;
        }
    }

    /**
     * An inner class, so click handling reads the activity's sCurrency, adapter and appAlertDialog
     * and calls updateCurrency. Its own currencyList field shadows the activity's.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context mContext;
        /**
         * Kept empty when the constructor receives null, so getItemCount returns 0.
         */
        private List<Currency> currencyList = new ArrayList<>();


        public CurrencyAdapter(Context context, ArrayList<Currency> currencyList) {
            this.mContext = context;
            if (currencyList != null)
                this.currencyList = currencyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_changecurrency, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try{
                final Currency data = currencyList.get(position);

                final String country = data.getCountry();
                final String currency = data.getCurrency();
                final String country_logo = data.getCountry_logo();
                final int isDefault = data.getIsDefault();
                final String symbol = data.getSymbol();
                final boolean isIconLoaded = data.isIconLoaded();

                holder.tv_currency_name.setText(country);
                // Holders are recycled, so the tick is reset to INVISIBLE before being shown for
                // the default row. Otherwise a reused view would keep the previous row's tick.
                holder.iv_tick.setVisibility(View.INVISIBLE);
                if(isDefault==1){
                    holder.iv_tick.setVisibility(View.VISIBLE);
                }
                if(symbol!=null && !TextUtils.isEmpty(symbol)){
                    // With a symbol, the label becomes the country, a space and the symbol in
                    // parentheses, for example "Norway (kr)"; without one, the plain country set
                    // above remains.
                    holder.tv_currency_name.setText(country +" ("+symbol+")");
                }
                // When the code is null or empty, tv_currency is left unchanged.
                if(currency!=null && !TextUtils.isEmpty(currency)){
                    holder.tv_currency.setText(currency);
                }

                // The logo URL is ExtrasKey.CURRENCY_URL followed by the logo file name. Once a
                // click or changeDefault sets iconLoaded, rebinds skip Glide and keep the image
                // already in the view. skipMemoryCache makes Glide bypass its memory cache for
                // this load.
                if(!isIconLoaded && country_logo!=null && !TextUtils.isEmpty(country_logo)){
                    String logo = ExtrasKey.CURRENCY_URL+country_logo;
                    GlideApp.with(mContext).load(logo)
                            .skipMemoryCache(true)
                            .into(holder.iv_currency_logo);
                }

                // The listener captures isDefault at bind time, so taps on the current default are
                // ignored. Each flip calls notifyItemChanged, which rebinds and refreshes the
                // captured values.
                holder.ll_main.setOnClickListener(v -> {
                    if(isDefault==1){
                        return;
                    }
                    try {
                        if (Util.isNetworkAvailable(mContext)) {
                            // This is an optimistic flip: the old default is unticked and the
                            // tapped row ticked before the request. changeDefault undoes both if
                            // the server refuses.
                            if(sCurrency!=null && currencyList!=null){
                                int pos = currencyList.indexOf(sCurrency);
                                if(pos>=0){
                                    sCurrency.setIsDefault(0);
                                    sCurrency.setIconLoaded(true);
                                    adapter.notifyItemChanged(pos,sCurrency);
                                }
                            }

                            data.setIsDefault(1);
                            data.setIconLoaded(true);
                            // The holder's current position, not the bound position, is passed on;
                            // changeDefault later uses it to rebind the reverted row.
                            int pos = holder.getAdapterPosition();
                            adapter.notifyItemChanged(pos,currency);
                            updateCurrency(data,pos);
                        }else {
                            // Without a network, nothing is changed and only the no-internet
                            // message is shown.
                            appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.nointernet));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return currencyList.size();
        }
    }

    /**
     * Looks up the row's views once per holder and applies the activity's regular typeface to both
     * text views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_currency_name,tv_currency;
        private ImageView iv_currency_logo, iv_tick;
        private LinearLayout ll_main;

        public ViewHolder(View v) {
            super(v);
            tv_currency_name = (TextView) v.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            iv_currency_logo = (ImageView) v.findViewById(R.id.iv_currency_logo);
            iv_tick = (ImageView) v.findViewById(R.id.iv_tick);
            ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
            tv_currency = (TextView) v.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);

        }

    }

    /**
     * When a currency change succeeded, local receivers of "com.mellevik.org.fragment.fav" are told
     * with refreshWallets set to 0. Progress and token dialogs are dismissed so they do not
     * outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Util.showLog("change onDestroy");
            if(isUpdate){
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("refreshWallets",0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            dismissProgress();
            dismissTokenExpireDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity; the slide-out animation matches the ll_home button.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by Home or a similar action. Since isUpdate is never reset, a
        // change followed by Home and a later destroy sends the refresh broadcast twice. Only the
        // progress dialog is dismissed here, not the token dialog.
        super.onUserLeaveHint();
        try {
            Util.showLog("change onDestroy");
            if(isUpdate){
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("refreshWallets",0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            dismissProgress();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
