/*
 * Shows the details of one recharge transaction and, when opened from a notification, refreshes
 * them from the server before showing them again. onCreate gets the database helper, then
 * getExtras picks a Recharge and reads two flags, then init binds the views and may start sendReq,
 * then setData fills the views. All of these work through the shared recharge field. sendReq's
 * response replaces recharge and calls setData again. If the server reports "Session Expired",
 * getNodeAPIAuth stores a new session value and calls sendReq again. If it reports
 * "Unauthenticated.", showTokenExpireDialog offers a route back to LoginActivity.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the home, OK, invoice and download views. The recharge field is
 * the state that setData, sendReq and onClick all read.
 */
public class InvoiceSuccessActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private TextView tv_time,tv_mobileno,tv_confirm;
    private Typeface msemibold, mRegular, mmedium;
    private Context mContext;
    private ImageView iv_logo;
    private TextView tv_amount;
    private TextView tv_title,tv_invoice;
    private TextView tv_download;
    private TextView tv_time1, tv_amnt,tv_payee,tv_payee_name,tv_amt_val,tv_evr,tv_evr_val,rechargeno,
    tv_rechargeno,tv_status,tv_status_mesg,tv_successmsg;
    private LinearLayout ll_status;
    /**
     * The transaction on screen. It comes from the database or an intent extra, and a successful
     * refresh from sendReq replaces it. If it is null when setData runs, the activity closes.
     */
    private Recharge recharge;
    private MellevikDbHelper dbHelper;
    /**
     * These stay false unless the matching extra is present. init reads them, so getExtras must
     * run before init.
     */
    private boolean isFromHistory,isFromNotif;
    /**
     * Holds at most one progress dialog. showProgress dismisses any existing one before it creates
     * a new one.
     */
    private TransparentProgressDialog dialog;
    /**
     * Holds at most one session-expired dialog, managed through showTokenExpireDialog and
     * dismissTokenExpireDialog.
     */
    private TokenExpireDialog tokenExpireDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_rechargesucc);
        try {
            mContext = this;
            // dbHelper must be set before getExtras, because getExtras looks up a transId through
            // it.
            dbHelper = MellevikApplication.getDBInstance();
            // Order matters here. init reads isFromHistory, isFromNotif and recharge, and all
            // three are set only by getExtras.
            getExtras();
            init();
            // Shows the stored data right away, even when init has started a refresh. The network
            // callback calls setData again once the server answers.
            setData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every detail view from recharge, or finishes the activity when there is none. It can
     * run more than once, because it sets each view from the current recharge each time.
     */
    private void setData() {
        try{
            if(recharge!=null){
                findViewById(R.id.ll_rechargeno).setVisibility(View.VISIBLE);
                findViewById(R.id.view_recharge).setVisibility(View.GONE);

                String rrechargetype = recharge.getRechType();
                String racno = recharge.getAcNo();
                String refundStatus = recharge.getRefundStatus();
                String rmobileno = recharge.getMobileNo();
                String rstatus = recharge.getStatus();
                int rRechargeStatus = recharge.getRechStatus();
                String paymentURType = recharge.getPaymentType();
                // A null or empty payment type falls back to "EVR". The same value labels tv_evr
                // and is the suffix of the value shown on tv_evr_val.
                if(paymentURType==null || TextUtils.isEmpty(paymentURType)){
                    paymentURType = "EVR";
                }
                tv_evr.setText(paymentURType);
                String rRType = recharge.getRechType();
                if(rRType!=null){
                    tv_successmsg.setText(rRType);
                }
                // The numeric status picks the colour: 2 is red, 1 is orange, anything else is
                // green. The download link is hidden for 2 and 1. When there is a refund status,
                // the colour comes from a format string that takes status and refund status. For
                // example, status 2 uses topup_red with both values. Without a refund status, the
                // colour is set on the TextView instead.
                if(rstatus!=null && !TextUtils.isEmpty(rstatus)){
                    if(refundStatus!=null && !TextUtils.isEmpty(refundStatus)){
                        if(rRechargeStatus==2){
                            tv_download.setVisibility(View.GONE);
                            rstatus = String.format(getString(R.string.topup_red),rstatus,refundStatus);
                        }else if(rRechargeStatus==1){
                            tv_download.setVisibility(View.GONE);
                            rstatus = String.format(getString(R.string.topup_orange),rstatus,refundStatus);
                        }else {
                            rstatus = String.format(getString(R.string.topup_green),rstatus,refundStatus);
                        }
                    }else{
                        if(rRechargeStatus==2){
                            tv_status_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
                            tv_download.setVisibility(View.GONE);
                        }else if(rRechargeStatus==1){
                            tv_download.setVisibility(View.GONE);
                            tv_status_mesg.setTextColor(getResources().getColor(R.color.orange_text));
                        }else {
                            tv_status_mesg.setTextColor(getResources().getColor(R.color.success_green));
                        }
                    }
                    // Html.fromHtml renders any markup in the formatted topup strings. Plain
                    // status text passes through it unchanged.
                    tv_status_mesg.setText(Html.fromHtml(rstatus));
                }
                // The title becomes the recharge type followed by the details string. For example,
                // "Topup" gives "Topup " plus that string. With no type, the title keeps the plain
                // details text set in init.
                if(rrechargetype!=null && !TextUtils.isEmpty(rrechargetype)){
                    tv_title.setText(rrechargetype+" "+getString(R.string.details));
                    if(racno!=null && !TextUtils.isEmpty(racno)){
                        // A Topup that has a mobile number shows that number. Any other type that
                        // has an account number shows the account number and relabels the row as
                        // account number. With no account number, the mobile number is shown if
                        // present; otherwise the row keeps its layout text.
                        if(rrechargetype.equalsIgnoreCase("Topup")
                        && (rmobileno!=null && !TextUtils.isEmpty(rmobileno))){
                            tv_rechargeno.setText(rmobileno);
                        }else{
                            tv_rechargeno.setText(racno);
                            rechargeno.setText(getString(R.string.account_number));
                        }
                    }else{
                        if(rmobileno!=null && !TextUtils.isEmpty(rmobileno)){
                            tv_rechargeno.setText(rmobileno);
                        }
                    }
                }

                tv_amt_val.setText(recharge.getAmount()+" "+recharge.getCurrencyType());
                tv_evr_val.setText(recharge.getEvrValue()+" "+paymentURType);
                tv_payee_name.setText(recharge.getOperatorName());
                // tv_mobileno is hidden in init but still filled here. It prefers the account
                // number over the mobile number after the operator name.
                if(racno!=null && !TextUtils.isEmpty(racno)){
                    tv_mobileno.setText(recharge.getOperatorName()+" - "+racno);
                }else{
                    tv_mobileno.setText(recharge.getOperatorName() + " - " + rmobileno);
                }
                // getDate holds epoch milliseconds as text. sendReq builds it that way, so both
                // time views get the same formatted date.
                tv_time.setText(DateUtil.convertRMillitoDate(recharge.getDate()));
                tv_time1.setText(DateUtil.convertRMillitoDate(recharge.getDate()));

                String logo = recharge.getLogo();
                if(logo!=null && !TextUtils.isEmpty(logo)){
                    // Loads the stored logo as a 200 by 200 bitmap. It bypasses the memory cache
                    // but may use Glide's disk cache, and shows image_error if loading fails.
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(logo)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .error(R.drawable.image_error)
                            .into(iv_logo);
                }else{
                    // No logo stored: build the operator logo URL from its id
                    String operatorId = recharge.getOperatorId();
                    // With neither a logo nor an operator id, iv_logo keeps whatever image the
                    // layout gives it.
                    if(operatorId!=null && !TextUtils.isEmpty(operatorId)){
                        String IMAGE_URL ="https://operator-logo.transferto.com/logo-"+operatorId+"-1.png";
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(IMAGE_URL)
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .error(R.drawable.ic_logo)
                                .into(iv_logo);
                    }
                }

            }else{
                // Reached when getExtras produced no Recharge, so there is nothing to show.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the transaction source and the two flags from the intent. A "recharge" parcelable is
     * read after the "transId" lookup, so it wins when both are present. An empty transId is
     * skipped without a database lookup.
     */
    private void getExtras() {
        try {
            Bundle bun = getIntent().getExtras();
            if (bun != null) {
                if (bun.containsKey("transId")) {
                    String transId = bun.getString("transId");
                    if(transId!=null && !TextUtils.isEmpty(transId)){
                        recharge = dbHelper.getRechargeInfo(transId);
                    }
                }
                if (bun.containsKey("recharge")) {
                    recharge = bun.getParcelable("recharge");
                }
                if (bun.containsKey("isFromHistory")) {
                    isFromHistory  = bun.getBoolean("isFromHistory");
                }
                if (bun.containsKey("isFromNotif")) {
                    isFromNotif  = bun.getBoolean("isFromNotif");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each view, applies the three typefaces, wires the click listeners and sets initial
     * visibility. setData may later hide the download link again for statuses 1 and 2.
     */
    private void init() {
        try {

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            tv_invoice = findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(mRegular);
            tv_invoice.setOnClickListener(this);
            tv_download = findViewById(R.id.tv_download);
            tv_successmsg = findViewById(R.id.tv_successmsg);
            tv_successmsg.setTypeface(mmedium);
            tv_download.setVisibility(View.VISIBLE);
            tv_successmsg.setVisibility(View.VISIBLE);
            // setTextSize with a float alone uses scaled pixels, so this is 22sp.
            tv_successmsg.setTextSize(22.0F);
            ll_status = findViewById(R.id.ll_status);
            // The invoice link and its divider line appear only when the screen was opened from
            // history.
            if(!isFromHistory){
                tv_invoice.setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(View.GONE);
            }
            // From a notification, the download link is hidden and ll_status keeps its layout
            // visibility until sendReq applies a server record. Otherwise the status row is shown
            // right away.
            if(isFromNotif){
                tv_download.setVisibility(View.GONE);
            }else {
                ll_status.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.details));
            tv_title.setTypeface(msemibold);
            iv_logo = findViewById(R.id.iv_logo);
            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);
            tv_time = findViewById(R.id.tv_time);
            tv_time.setTypeface(mRegular);
            // tv_time and tv_mobileno are hidden here, although setData still writes text into
            // them.
            tv_time.setVisibility(View.GONE);
            tv_mobileno = findViewById(R.id.tv_mobileno);
            tv_mobileno.setTypeface(mRegular);
            tv_mobileno.setVisibility(View.GONE);
            tv_confirm = findViewById(R.id.tv_confirm);
            tv_confirm.setText(getString(R.string.ok));
            tv_confirm.setTypeface(msemibold);
            tv_confirm.setOnClickListener(this);
            tv_download.setOnClickListener(this);
            tv_download.setTypeface(mRegular);
            tv_time1 = findViewById(R.id.tv_time1);
            tv_time1.setTypeface(mRegular);
            tv_amnt = findViewById(R.id.tv_amnt);
            tv_amnt.setTypeface(mRegular);
            tv_payee = findViewById(R.id.tv_payee);
            tv_payee.setTypeface(mRegular);
            tv_payee_name = findViewById(R.id.tv_payee_name);
            tv_payee_name.setTypeface(msemibold);
            tv_amt_val = findViewById(R.id.tv_amt_val);
            tv_amt_val.setTypeface(msemibold);
            tv_evr = findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular);
            tv_evr_val = findViewById(R.id.tv_evr_val);
            tv_evr_val.setTypeface(msemibold);
            rechargeno = findViewById(R.id.rechargeno);
            rechargeno.setTypeface(mRegular);
            tv_rechargeno = findViewById(R.id.tv_rechargeno);
            tv_rechargeno.setTypeface(msemibold);
            tv_status = findViewById(R.id.tv_status);
            tv_status.setTypeface(mRegular);
            tv_status_mesg = findViewById(R.id.tv_status_mesg);
            tv_status_mesg.setTypeface(msemibold);
            // A refresh is requested only for notification launches that already have a recharge.
            // sendReq also needs an order number on it.
            if(isFromNotif){
                if(recharge!=null){
                    sendReq();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home closes the screen with the slide-right exit animation, while OK closes it with the
     * default transition. Invoice and download both open DownloadInvoiceActivity and pass the
     * current recharge, which may be the refreshed one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_home:
                finish();
                overridePendingTransitionExit();
                break;
            case R.id.tv_confirm:
                finish();
                break;
            case R.id.tv_invoice:
            case R.id.tv_download:
                try{
                    Intent intent = new Intent(this, DownloadInvoiceActivity.class);
                    intent.putExtra("recharge",recharge);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Keeps the screen underneath on the nothing animation while this one slides out to the right.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The transition set afterwards then applies to that
        // closing.
        super.onBackPressed();
        try {
            overridePendingTransitionExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks "reloadDetailsById" for the server's record of this order. The session value from
     * preferences goes in the body, and the Authorization header is built as token type, a space,
     * then the access token. Without an order number, no request is made and the stored data stays
     * on screen.
     */
    private void sendReq() {
        try{
            String orderId = recharge.getOrderNo();
            if(orderId==null || TextUtils.isEmpty(orderId)){
                return;
            }
            String nodeApiAuth = Util.getValuePreferences(mContext,"nodeApiAuth");
            String accessToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", nodeApiAuth);
            params.put("platform", "1");
            params.put("transaction_id", orderId);
            params.put("app_name","MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept","application/json");
            headers.put("Authorization", tokenType + " " + accessToken);

            // The session id is not logged
            Util.showLog("reloadHistory req transaction_id="+orderId);
            new CallRequest(mContext, "reloadDetailsById", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try{
                        Util.showLog("reloadHistory suce "+response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            String res = response.getString("Result");
                            if(status!=null && !TextUtils.isEmpty(status)){
                                // On Success, every array element with a non-empty reload_trans_id
                                // builds a new Recharge. The last such element is the one left in
                                // recharge.
                                if(status.equalsIgnoreCase("Success")){
                                    if(res!=null && !TextUtils.isEmpty(res)){
                                        JSONArray jsonArray = new JSONArray(res);
                                        if(jsonArray!=null && jsonArray.length()>0){
                                            for(int i=0;i<jsonArray.length();i++){
                                                JSONObject resObj = jsonArray.getJSONObject(i);
                                                if(resObj!=null && resObj.length()>0){

                                                    String reload_trans_id = resObj.getString("reload_trans_id");
                                                    String reload_status = resObj.getString("reload_status");
                                                    // The server's color integer becomes the numeric
                                                    // status that setData maps: 2 to red, 1 to orange,
                                                    // anything else to green.
                                                    int color = resObj.getInt("color");

                                                    if(reload_trans_id!=null && !TextUtils.isEmpty(reload_trans_id)){
                                                        String transtype = resObj.getString("Transtype");
                                                        String mobileno = resObj.getString("MobileNo");
                                                        String datetime = resObj.getString("DateTime");
                                                        String accountnumber = resObj.getString("account_number");
                                                        String refundstatus = resObj.getString("refund_status");
                                                        String operator_logo = resObj.getString("operator_logo");
                                                        String apiname = resObj.getString("apiname");
                                                        String reload_amt = resObj.getString("reload_amt");
                                                        String operator_id = resObj.getString("operator_id");
                                                        String operator = resObj.getString("operator");
                                                        String creditdebitamt = resObj.getString("credit_debit_amt");
                                                        String currency = resObj.getString("currency");
                                                        String isadmin = resObj.getString("is_admin");
                                                        String email = resObj.getString("Email");
                                                        String sendername = resObj.getString("sender_name");
                                                        String sendernumber = resObj.getString("sender_number");
                                                        String evr_value = resObj.getString("evr_value");
                                                        String transaction_fee = resObj.getString("transaction_fee");
                                                        String total_transfer_amount = resObj.getString("total_transfer_amount");
                                                        String payment_type = resObj.getString("payment_type");
                                                        // Same fallback as setData: a missing payment type
                                                        // becomes "EVR".
                                                        if(payment_type==null || TextUtils.isEmpty(payment_type)){
                                                            payment_type = "EVR";
                                                        }

                                                        // Only the exact text "1" (any case) marks the
                                                        // sender as admin. Anything else, including empty,
                                                        // gives 0.
                                                        int rAdmin = 0;
                                                        if(isadmin!=null && !TextUtils.isEmpty(isadmin) && isadmin.equalsIgnoreCase("1")){
                                                            rAdmin = 1;
                                                        }

                                                        // DateTime is converted to epoch milliseconds and
                                                        // stored as text, because setData formats the date
                                                        // with convertRMillitoDate. The currency value is
                                                        // passed for two constructor parameters.
                                                        recharge = new Recharge(reload_trans_id,""+DateUtil.convertDateToMillis(datetime),
                                                                operator_id,operator,mobileno,
                                                                reload_amt,currency,currency,
                                                                transaction_fee,creditdebitamt,
                                                                evr_value,total_transfer_amount,
                                                                accountnumber,
                                                                transtype,operator_logo);

                                                        // The server record has no transaction number here,
                                                        // so it is set to an empty string.
                                                        recharge.setTransNo("");
                                                        recharge.setSenderNo(sendernumber);
                                                        recharge.setSenderEmail(email);
                                                        recharge.setSenderName(sendername);
                                                        recharge.setrAdmin(rAdmin);
                                                        recharge.setApiName(apiname);
                                                        recharge.setStatus(reload_status);
                                                        recharge.setRechStatus(color);
                                                        recharge.setPaymentType(payment_type);
                                                        recharge.setRefundStatus(refundstatus);

                                                        // The status row is shown once a server record has
                                                        // been applied. This matters for notification
                                                        // launches, where init leaves it at its layout
                                                        // visibility.
                                                        ll_status.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    // "Unauthenticated." shows the session-expired dialog and then
                                    // still falls through to setData with the current data.
                                    // "Session Expired" returns early. getNodeAPIAuth then saves a
                                    // new session value and runs sendReq again.
                                    if(res!=null && !TextUtils.isEmpty(res)){
                                        if(res.equalsIgnoreCase("Unauthenticated.")){
                                            showTokenExpireDialog();
                                        }else if(res.equalsIgnoreCase("Session Expired")){
                                            getNodeAPIAuth();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after Success and after any status not handled above. It does not
                        // run after "Session Expired" or an exception.
                        setData();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        if(error.networkResponse!=null && error.networkResponse.data != null){
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if(volleyError.getMessage()!=null){
                                JSONObject response = new JSONObject(volleyError.getMessage());
                                if (response.length() > 0) {
                                    Util.showLog("reloadHistory error "+response.toString());

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Replaces any progress dialog already showing, so only one exists at a time.
     */
    private void showProgress(String mesg) {
        try{
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext,mesg, true);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Clears the reference after dismissing, so repeated calls do nothing. A dialog that is no
     * longer showing is dropped without a dismiss call.
     */
    private void dismissProgress(){
        try{
            if(dialog!=null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed here because a dialog still attached to a destroyed activity
        // would leak its window.
        super.onDestroy();
        try{
            dismissProgress();
            dismissTokenExpireDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a new session value from "requestForNodeApiAuth" using the stored user id and the
     * same Authorization header as sendReq. On Success it saves "nodeApiAuth" and calls sendReq
     * again, which then reads the new value from preferences.
     */
    private void getNodeAPIAuth(){
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String accessToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept","application/json");
            headers.put("Authorization", tokenType + " " + accessToken);

            Util.showLog("rNodeApi req "+params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try{
                        // The returned session token is not logged
                        Util.showLog("rNodeApi suce status "+response.optString("status"));
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            // A missing "status" key throws inside getString and is caught. Any
                            // status other than Success does nothing, so no retry happens.
                            if(status!=null && status.equalsIgnoreCase("Success")){
                                String node_api_auth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext,"nodeApiAuth",node_api_auth);
                                sendReq();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror "+error.toString());
                        // The error body is checked for "error" first and only then for "message".
                        // Either one equal to "Unauthenticated." opens the session-expired dialog.
                        // Any other failure is only logged.
                        if(error.networkResponse!=null && error.networkResponse.data != null){
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if(volleyError.getMessage()!=null){
                                JSONObject response = new JSONObject(volleyError.getMessage());
                                if (response.length() > 0) {
                                    Util.showLog("eror "+response.toString());
                                    if(response.has("error")){
                                        String err = response.getString("error");
                                        if(err!=null && !TextUtils.isEmpty(err)){
                                            if(err.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if(response.has("message")){
                                        String mesg = response.getString("message");
                                        if(mesg!=null && !TextUtils.isEmpty(mesg)){
                                            if(mesg.equalsIgnoreCase("Unauthenticated.")){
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
     * Dismisses any earlier dialog first, so only one is shown. Confirming resets the isProfile
     * and verify_email preferences and reapplies the language. It then starts LoginActivity with
     * NEW_TASK and CLEAR_TASK, which removes every screen in the task, and finishes this one.
     * onFailure does nothing, so the user stays on this screen.
     */
    private void showTokenExpireDialog() {
        try{
            dismissTokenExpireDialog();
            tokenExpireDialog = new TokenExpireDialog(mContext, "",new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) mContext).finish();
                }

                @Override
                public void onFailure() {

                }
            });
            tokenExpireDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as dismissProgress: dismiss if showing, then drop the reference, so it does
     * nothing when there is no dialog.
     */
    private void dismissTokenExpireDialog(){
        try{
            if(tokenExpireDialog!=null) {
                if (tokenExpireDialog.isShowing()) {
                    tokenExpireDialog.dismiss();
                }
                tokenExpireDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
