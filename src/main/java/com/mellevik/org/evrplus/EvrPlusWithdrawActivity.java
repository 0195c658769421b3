/*
 * Shows one subscription's withdrawal details and lets the user ask for its withdrawal. The
 * transaction comes in as a parcelable extra, and onResume fetches its details from the server and
 * fills the views until one fetch succeeds; after that isFirst stops further fetches. The confirm
 * button opens a yes/no dialog whose proceed action posts the withdrawal request, and a successful
 * reply relabels the button so the next tap closes the screen. Both requests build their
 * credentials from stored preferences. A session-expired reply refreshes the stored session id
 * through getNodeAPIAuth and then reissues the request that failed, while an unauthenticated reply
 * opens a dialog that leads back to login.
 */
package com.mellevik.org.evrplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.EvrPlusTrans;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks for the home row, the confirm button and the transaction hash text, all
 * routed through one onClick switch on the view id.
 */
public class EvrPlusWithdrawActivity extends AppCompatActivity implements View.OnClickListener , ExtrasKey {
    private Context mContext;
    private TextView tv_transactionId,tv_status_desc,tv_join_date,tv_cancellation,tv_cancellation_date,tv_total_amt,tv_total_usd,tv_msg,tv_sub_status_desc,tv_pkg_amount,tv_pkg_usd;
    private LinearLayout ll_transId;
    /**
     * The single progress dialog in use; showProgress and dismissProgress replace and clear it, so
     * at most one is tracked at a time.
     */
    private TransparentProgressDialog dialog;
    private AlertDialogCallback alertDialogCallback;
    /**
     * Starts false and becomes true only once a details reply has been parsed and shown, so every
     * onResume before that refetches, and none after it does.
     */
    private boolean isFirst;
    private Typeface mRegular;
    private TokenExpireDialog tokenExpireDialog;
    private Button btn_confirm;
    /**
     * isDone becomes true after a successful withdrawal so the confirm button closes the screen
     * instead of opening the dialog again; isDetails comes from the extras and hides the confirm
     * button for a read-only view.
     */
    private boolean isDone,isDetails;
    private EvrPlusTrans evrPlusTrans;
    /**
     * Set from the details reply and read by the hash click handler to choose the explorer path;
     * while it is null or empty, tapping the hash does nothing.
     */
    private String cryptoType;
    /**
     * Kept in a field so dismissDialog can close it from the dialog's own buttons and from
     * onDestroy.
     */
    private Dialog withdrawDialog;
    private AppAlertDialog appAlertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init, because init looks up every view by id, and
        // getExtras must run before init, because init reads isDetails and evrPlusTrans.
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_withdrawl_req);
            mContext = this;
            Util.setLocale(this);
            // Any exception here is only printed, so a bad extra or a missing view leaves the
            // activity open with whatever was set up before the failure.
            getExtras();
            init();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume runs after onCreate and on every return to the screen, so a details load
            // that has failed is retried each time the user comes back until one succeeds.
            if (!isFirst) {
                getDetails();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two optional extras; a missing bundle or key leaves evrPlusTrans null and
     * isDetails false.
     */
    private void getExtras(){
        try{
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // The transaction must be present for getDetails and sendWithdrawReq, which both
                // read its transaction id to build their request parameters.
                if(bundle.containsKey("evrPlusTrans")){
                    evrPlusTrans = bundle.getParcelable("evrPlusTrans");
                }
                if(bundle.containsKey("isDetails")){
                    isDetails = bundle.getBoolean("isDetails");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, sets their initial visibility and attaches listeners; the texts that
     * depend on the server are filled later by getDetails.
     */
    private void init(){
        try{
            appAlertDialog=new AppAlertDialog(mContext);
            mRegular = Util.getRegular(mContext);
            tv_status_desc= findViewById(R.id.tv_status_desc);
            tv_join_date= findViewById(R.id.tv_join_date);
            tv_cancellation= findViewById(R.id.tv_cancellation);
            tv_cancellation_date= findViewById(R.id.tv_cancellation_date);
            // This deduction view is hidden below and never updated, so a local variable is
            // enough.
            TextView tv_deduction_amt=findViewById(R.id.tv_deduction_amt);
            tv_total_amt=findViewById(R.id.tv_total_amt);
            tv_transactionId=findViewById(R.id.tv_transactionId);
            tv_transactionId.setOnClickListener(this);
            btn_confirm=findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(this);
            ll_transId=findViewById(R.id.ll_transId);
            tv_msg=findViewById(R.id.tv_msg);
            // The default message is set here but stays hidden; getDetails either reveals it as is
            // or replaces the text first, depending on the status code.
            tv_msg.setText(getString(R.string.succ_sub));
            tv_msg.setVisibility(View.GONE);
            tv_deduction_amt.setVisibility(View.GONE);
            tv_total_usd=findViewById(R.id.tv_total_usd);
            findViewById(R.id.ll_debut).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.withdrawal));
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_sub_status_desc=findViewById(R.id.tv_sub_status_desc);
            tv_pkg_amount=findViewById(R.id.tv_pkg_amount);
            tv_pkg_usd=findViewById(R.id.tv_pkg_usd);
            // In details mode there is nothing to confirm, so the button is removed from the
            // layout rather than only disabled.
            if(isDetails){
                btn_confirm.setVisibility(View.GONE);
            }

            if(evrPlusTrans != null){
                // A released lock of 1 relabels the caption beside the date that getDetails fills
                // from the withdrawal_date field.
                if(evrPlusTrans.getIsReleasedLock() == 1){
                    tv_cancellation.setText(getString(R.string.withdrawal_date));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                // The home row and the back key both play the same slide-out animation on the way
                // out.
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.btn_confirm:
                    // After a successful request the button reads Done, and this tap closes the
                    // screen instead of starting a second withdrawal.
                    if(isDone){
                        finish();
                    }else{
                        showWithDrawDialog();
                    }
                    break;
                case R.id.tv_transactionId:
                    // The hash view only has text after getDetails has received a non-empty admin
                    // transaction hash, so before that the tap is ignored.
                    String transactionId = tv_transactionId.getText().toString().trim();
                    if(!TextUtils.isEmpty(transactionId)){

                        if(cryptoType != null && !TextUtils.isEmpty(cryptoType)){
                            String url ="";
                            // LTC and BTC each get their own explorer path with the hash appended;
                            // every other crypto type, ETH included, falls to the same explorer
                            // path.
                            if(cryptoType.equalsIgnoreCase("LTC")){
                                url = "https://live.blockcypher.com/ltc/tx/"+transactionId;
                            }else if(cryptoType.equalsIgnoreCase("BTC")){
                                url = "https://live.blockcypher.com/btc/tx/"+transactionId;
                            }else if(cryptoType.equalsIgnoreCase("ETH")){
                                url = "https://etherscan.io/tx/"+transactionId;
                            }else{
                                url = "https://etherscan.io/tx/"+transactionId;
                            }
                            // The link is not opened directly but offered to any app that accepts
                            // shared plain text.
                            shareInvite(url);
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the given text with ACTION_SEND as plain text; if no app can take it, startActivity
     * throws and the exception is only printed.
     */
    private void shareInvite(String message){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the confirm dialog only when it is showing and always clears the field, so calling
     * this twice or with no dialog is harmless.
     */
    private void dismissDialog() {
        try {
            if (withdrawDialog != null) {
                if (withdrawDialog.isShowing()) {
                    withdrawDialog.dismiss();
                }
                withdrawDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh confirm dialog each time, after closing any previous one, so only one can
     * exist.
     */
    private void showWithDrawDialog(){
        try{
            dismissDialog();
            withdrawDialog = new Dialog(mContext);
            withdrawDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            withdrawDialog.setContentView(R.layout.dialog_withdrawl);
            // The dialog cannot be cancelled by touching outside it or by the back key, so the
            // user must choose proceed or cancel.
            withdrawDialog.setCanceledOnTouchOutside(false);
            withdrawDialog.setCancelable(false);
            // The width is changed on the window's attributes after setContentView, and the
            // transparent background lets the layout draw its own shape.
            withdrawDialog.getWindow().getAttributes().width= ViewGroup.LayoutParams.MATCH_PARENT;
            withdrawDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            withdrawDialog.show();
            // The buttons are looked up only after show(), since that is when the dialog's content
            // view has been created.
            TextView tv_proceed = withdrawDialog.findViewById(R.id.tv_proceed);
            tv_proceed.setTypeface(mRegular);
            TextView tv_cancel = withdrawDialog.findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            // The request is only started here and answers later, so the dialog can close at once
            // while the progress dialog covers the wait.
            tv_proceed.setOnClickListener(v -> {
                sendWithdrawReq();
                dismissDialog();
            });
            tv_cancel.setOnClickListener(v -> dismissDialog());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the withdrawal for evrPlusTrans; a null transaction throws before the progress dialog
     * is shown, and the outer catch only prints it.
     */
    private void sendWithdrawReq(){
        try {
            // With no network the request is not sent at all; the alert is shown and any progress
            // dialog is removed.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(getString(R.string.nointernet));
                dismissProgress();
                return;
            }
            // Three stored values are used: the session id goes in the body, and the token type
            // and token are joined with one space for the Authorization header, for example type T
            // and token X give "T X".
            String token = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authToken = Util.getValuePreferences(mContext, "token");
            String loginType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", token);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            params.put("transaction_id", evrPlusTrans.getTransactionId());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", loginType + " " + authToken);
            Util.showLog("mellevikPlus cancel req  " + params.get("transaction_id"));
            showProgress("");
            // The callback's own showProgress is empty because the activity shows its progress
            // dialog just before creating the request.
            new CallRequest(mContext, "withdrawalEvrPlusSubscription", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject responseJsonobj) {
                    try {
                        Util.showLog("sucess " + responseJsonobj.toString());
                        dismissProgress();
                        // A reply counts as done only when status is success, ignoring case, and
                        // Result is a non-empty string; every other shape of reply falls through
                        // to the generic error.
                        if (responseJsonobj.length() > 0) {
                            String status = responseJsonobj.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if(status.equalsIgnoreCase("success")){
                                    String result = responseJsonobj.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // isDone changes what the next tap on the confirm button
                                        // does.
                                        isDone = true;
                                        btn_confirm.setText("Done");
                                        return;
                                    }
                                }else{
                                    if(responseJsonobj.has("Result")){
                                        String result = responseJsonobj.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // Unauthenticated means the login token is no longer
                                            // accepted, so the user is sent to the login dialog
                                            // instead of being shown an error.
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }else if(result.equalsIgnoreCase("Session Expired")){
                                                // Session Expired refreshes the stored session id
                                                // and then resends this same withdrawal, because
                                                // false selects sendWithdrawReq as the retry.
                                                getNodeAPIAuth(false);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(getString(R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("fail " + error.toString());
                        dismissProgress();
                        // Only a failure with a response body is examined; timeouts and other
                        // failures without a body go straight to the generic error below.
                        if(error.networkResponse != null){
                            if(error.networkResponse.data != null){
                                // The error body is decoded to text and parsed as JSON. A body
                                // that is not JSON throws, and this handler's catch shows the
                                // generic error.
                                VolleyError err = new VolleyError(new String(error.networkResponse.data));
                                if(err != null){
                                    if(err.getMessage() != null){
                                        JSONObject respobj = new JSONObject(err.getMessage());
                                        Util.showLog("evr+ error "+respobj.toString());
                                        // A body with a status field is checked for the two
                                        // session messages, which trigger a refresh and a retried
                                        // withdrawal; a body without status is checked under
                                        // error, then message, for the unauthenticated text.
                                        if(respobj.has("status")){
                                            String message = respobj.getString("status");
                                            if(message != null && message.equalsIgnoreCase("Token Expired")){
                                            }else if(message != null && message.equalsIgnoreCase("Session Expired")){
                                                getNodeAPIAuth(false);
                                                return;
                                            }else if(message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")){
                                                getNodeAPIAuth(false);
                                                return;
                                            }
                                        }else{
                                            if(respobj.has("error")){
                                                String errorMsg = respobj.getString("error");
                                                if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                    if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }else if(respobj.has("message")){
                                                String errorMsg = respobj.getString("message");
                                                if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                    if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(getString(R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or lookup failure in this handler still ends in the generic
                        // alert, so the user always sees some outcome.
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the withdrawal details for evrPlusTrans and fills the screen; a null transaction
     * throws before any request is sent.
     */
    private void getDetails(){
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(getString(R.string.nointernet));
                dismissProgress();
                return;
            }
            String token = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authToken = Util.getValuePreferences(mContext, "token");
            String loginType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", token);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            params.put("transaction_id", evrPlusTrans.getTransactionId());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", loginType + " " + authToken);
            Util.showLog("mellevikPlus details req  " + params.get("transaction_id"));
            showProgress("");
            // This request uses the same parameters and headers as the withdrawal request; only
            // the endpoint name differs.
            new CallRequest(mContext, "withdrawalDetailsOfEvrPlusSubscription", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject responseJsonobj) {
                    // The progress dialog is removed before parsing, so even a reply that fails to
                    // parse does not leave it on screen.
                    dismissProgress();
                    try {
                        Util.showLog("details suce " + responseJsonobj.toString());
                        if (responseJsonobj.length() > 0) {
                            String status = responseJsonobj.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // Result holds the details as a JSON string, so it is parsed a
                                // second time into its own object.
                                String result = responseJsonobj.getString("Result");
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    JSONObject object = new JSONObject(result);
                                    if(object.length() > 0) {
                                        // Set before the field reads, so once a non-empty details
                                        // object arrives, later resumes do not refetch even if a
                                        // later read throws.
                                        isFirst = true;
                                        // The value is discarded, but getString throws when the
                                        // key is missing, so a reply without transaction_id ends
                                        // in the generic error.
                                        object.getString("transaction_id");
                                        String amount = object.getString("amount");
                                        String usd_amount = object.getString("usd_amount");
                                        String currency_symbol = object.getString("currency_symbol");
                                        String currency_symbol_text = object.getString("currency_symbol_text");
                                        cryptoType = object.getString("crypto_type");
                                        String packageStr = object.getString("package");
                                        String package_crypto_amount = object.getString("package_crypto_amount");
                                        String join_date = object.getString("join_date");
                                        String cancellation_date = object.getString("withdrawal_date");
                                        String statusDesc = object.getString("status");
                                        String admin_transaction_hash = object.getString("admin_transaction_hash");
                                        // getInt throws when the code is missing or is not a
                                        // number, which also ends in the generic error.
                                        int status_color_code = object.getInt("status_color_code");
                                        tv_status_desc.setText(statusDesc);
                                        tv_join_date.setText((DateUtil.getEvrPlusTransJoinDate(join_date)));
                                        tv_cancellation_date.setText((DateUtil.getEvrPlusTransJoinDate(cancellation_date)));
                                        // The total is the amount followed by the crypto type, for
                                        // example amount 0.5 with type BTC reads "0.5 BTC".
                                        tv_total_amt.setText(amount+" "+cryptoType);
                                        tv_total_usd.setVisibility(View.VISIBLE);
                                        tv_total_usd.setText(currency_symbol+usd_amount+" "+currency_symbol_text);
                                        // The hash row stays hidden until the server returns a
                                        // non-empty hash, which is also what makes the hash
                                        // tappable.
                                        if(admin_transaction_hash != null && !TextUtils.isEmpty(admin_transaction_hash)){
                                            ll_transId.setVisibility(View.VISIBLE);
                                            tv_transactionId.setText(admin_transaction_hash);
                                        }
                                        // The package line puts the symbol before the amount and
                                        // the symbol text after it, for example symbol "$",
                                        // package "100" and text "USD" give "$100 USD".
                                        String pkg_amount = currency_symbol+packageStr+" "+currency_symbol_text;
                                        String pkg_usd = package_crypto_amount+" "+cryptoType;

                                        tv_pkg_amount.setText(pkg_amount);
                                        tv_pkg_usd.setText(pkg_usd);

                                        // Codes 1, 4 and 6 color the status orange, and only 4 and
                                        // 6 also show the default message set in init.
                                        if(status_color_code == 1 || status_color_code == 4 || status_color_code == 6){
                                            tv_status_desc.setTextColor(getResources().getColor(R.color.orange_t));
                                            if(status_color_code == 4 || status_color_code == 6){
                                                tv_msg.setVisibility(View.VISIBLE);
                                            }
                                        }else if(status_color_code == 5){
                                            tv_status_desc.setTextColor(getResources().getColor(R.color.green_t));
                                            tv_msg.setText(getString(R.string.evr_approved));
                                            tv_msg.setVisibility(View.VISIBLE);
                                        }else if(status_color_code == 7 || status_color_code == 8){
                                            // For codes 7 and 8 the status color code carried by
                                            // the transaction extra also counts; the message
                                            // appears only when that value is above zero.
                                            int lock = evrPlusTrans.getStatusColorCode();
                                            if(lock > 0){
                                                if(status_color_code == 8){
                                                    tv_msg.setText(getString(R.string.evr_cancelled));
                                                }else{
                                                    tv_msg.setText(getString(R.string.evr_req));
                                                }


                                                tv_msg.setVisibility(View.VISIBLE);
                                            }

                                            // When the extra's code is 5, the main status is
                                            // replaced by a fixed green "Withdrawn" and the
                                            // server's own status text moves to the secondary
                                            // line; for example, server code 7 with extra code 5
                                            // shows "Withdrawn", the server status below it, and
                                            // the request message.
                                            if(lock == 5){
                                                tv_status_desc.setText("Withdrawn");
                                                tv_status_desc.setTextColor(getResources().getColor(R.color.green_t));
                                                tv_sub_status_desc.setText(statusDesc);
                                                tv_sub_status_desc.setVisibility(View.VISIBLE);
                                            }

                                        }else if(status_color_code == 2){
                                            tv_msg.setText(getString(R.string.evr_req));
                                            tv_msg.setVisibility(View.VISIBLE);
                                        }else if(status_color_code == 3){
                                            tv_msg.setText(getString(R.string.evr_cancelled));
                                            tv_msg.setVisibility(View.VISIBLE);
                                        }
                                        // A successful fill returns here so that the generic error
                                        // below is reached only by replies that were not handled.
                                        return;
                                    }
                                }
                            }else{
                                if(responseJsonobj.has("Result")){
                                    String result = responseJsonobj.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }else if(result.equalsIgnoreCase("Session Expired")){
                                            // true selects getDetails as the retry once the
                                            // session id has been refreshed.
                                            getNodeAPIAuth(true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        appAlertDialog.show(getString(R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // Same handling as the withdrawal failure handler, except that a session
                        // refresh retries the details request.
                        if(error.networkResponse != null){
                            if(error.networkResponse.data != null){
                                VolleyError err = new VolleyError(new String(error.networkResponse.data));
                                if(err != null){
                                    if(err.getMessage() != null){
                                        JSONObject respobj = new JSONObject(err.getMessage());
                                        Util.showLog("evr+ error "+respobj.toString());
                                        if(respobj.has("status")){
                                            String message = respobj.getString("status");
                                            if(message != null && message.equalsIgnoreCase("Token Expired")){
                                            }else if(message != null && message.equalsIgnoreCase("Session Expired")){
                                                getNodeAPIAuth(true);
                                                return;
                                            }else if(message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")){
                                                getNodeAPIAuth(true);
                                                return;
                                            }
                                        }else{
                                            if(respobj.has("error")){
                                                String errorMsg = respobj.getString("error");
                                                if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                    if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }else if(respobj.has("message")){
                                                String errorMsg = respobj.getString("message");
                                                if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                                    if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(getString(R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any current progress dialog first, so repeated calls never leave an older one on
     * screen.
     */
    private void showProgress(String msg){
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext,msg, true);
        dialog.show();
    }

    /**
     * Safe to call when nothing is showing; it also clears the field so the next showProgress
     * starts fresh.
     */
    private void dismissProgress(){
        try {
            if (dialog != null) {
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
        // Every dialog the activity may hold is closed here so none is left attached to a window
        // that is going away.
        super.onDestroy();
        try{
            dismissDialog();
            dismissProgress();
            dismissAlertDialog(alertDialogCallback);
            dismissTokenExpireDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other dismiss helpers, this one leaves its field set, so the same callback dialog
     * can be checked again later.
     */
    private void dismissAlertDialog(AlertDialogCallback dialogCallback){
        if(dialogCallback != null){
            if(dialogCallback.isShowing()){
                dialogCallback.dismiss();
            }
        }
    }


    /**
     * Shows the message with a single OK button; either callback result closes the alert and then
     * finishes the activity.
     */
    private void showErrorDialog(String msg){
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null, msg, null, null, getString(R.string.ok), false, -1, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                    finish();
                }

                @Override
                public void onSuccess(String reason) {
                    dismissAlertDialog(alertDialogCallback);
                    finish();
                }
            });
            alertDialogCallback.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open token dialog with a new one; only its success callback acts, and the
     * failure callback does nothing.
     */
    private void showTokenExpireDialog(){
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String result) {
                // The stored profile flag and the verification value are reset and the language is
                // reapplied before the login screen opens.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so back
                // from login cannot return to a session the server has rejected.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ((Activity)mContext).finish();
            }
        });
        tokenExpireDialog.show();
    }

    private void dismissTokenExpireDialog(){
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Requests a new session id with the stored user id and login token, saves it under the same
     * key the other two requests read, and then retries the request named by isFromDetails.
     */
    private void getNodeAPIAuth(boolean isFromDetails){
        try {
            String user_id = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String login_type = Util.getValuePreferences(mContext, "tokenType");
            Map<String,String>  params = new HashMap<>();
            params.put("user_id",user_id);
            params.put("app_name","MELLEVIK");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization",login_type+" "+token);
            Util.showLog("rNodeApi req "+params.toString());
            // Pending requests tagged trans are cancelled before the refresh is sent.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject responseJsonobj) {
                    try {
                        Util.showLog("rNodeApi suce "+responseJsonobj.optString("status"));
                        if(responseJsonobj.length() > 0){
                            String status = responseJsonobj.getString("status");
                            if(status != null && status.equalsIgnoreCase("Success")){
                                String nodeApiAuth = responseJsonobj.getString("nodeApiAuth");
                                // The new id must be saved before the retry, because the retry
                                // reads it back from preferences when it builds its parameters.
                                Util.saveValueInPrefrences(mContext,"nodeApiAuth",nodeApiAuth);
                                if(isFromDetails){
                                    getDetails();
                                }else {
                                    sendWithdrawReq();
                                }
                                // On success the retried request shows and dismisses its own
                                // progress dialog, so this path does not touch it.
                                return;
                            }

                        }
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    }catch (Exception e){
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try{
                        dismissProgress();
                        Util.showLog("rNodeApi eror "+error.toString());
                        // Only an unauthenticated reply under error or message leads to the login
                        // dialog; any other failure, including one with no body, shows the generic
                        // alert, and no further retry happens.
                        if(error.networkResponse != null){
                            if(error.networkResponse.data != null){

                                VolleyError err = new VolleyError(new String(error.networkResponse.data));
                                if(err != null){

                                    if(err.getMessage() != null){

                                        JSONObject responseJsonobj = new JSONObject(err.getMessage());
                                        if(responseJsonobj.length() > 0){
                                            Util.showLog("eror "+responseJsonobj.toString());
                                            if(responseJsonobj.has("error")){
                                                String error1 = responseJsonobj.getString("error");
                                                if (error1 != null && !TextUtils.isEmpty(error1)) {
                                                    if (error1.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }else if(responseJsonobj.has("message")){
                                                String msg = responseJsonobj.getString("message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    }catch (Exception e){
                        e.printStackTrace();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after super, matching the one used by the home row.
        super.onBackPressed();
        try{
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
