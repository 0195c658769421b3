/*
 * Shows a confirmation screen after a PIN step and, when OK is tapped, sends the user on according
 * to flags and objects passed in the launching intent. onCreate reads the extras into fields, sets
 * up the message text and typefaces, and starts a background request that sends the stored user id
 * and PIN to the server; that request's result is only logged. The OK button calls
 * startMainScreen, which picks one destination by a fixed priority and then finishes this
 * activity. The exception is a frozen account on the send path, where an error dialog takes over
 * and closes the screen.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.evrplus.PayEvrPlusActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.psigen.PayPsigenActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransPinSuccessActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private Typeface mRegular, mmedium, msemibold;
    private TextView tv_successdesc, tv_successPinDesc, tv_title, tv_success, tv_ok;
    private AppSucessDialog appSucessDialog;
    /**
     * Routing and message flags read from intent extras; each stays false when its key is absent.
     */
    private boolean isFromSettings, isSixdigit, isChangePin, isRecharge, isHome;
    private TradingHistory tradingHistory;
    private boolean isForSend;
    private Transaction transaction;
    /**
     * Loaded from preferences in init; only the value 1 blocks the send path in startMainScreen.
     */
    private int freezeStatus;
    /**
     * When present, this selects the first routing branch and is forwarded to the payment screen
     * with the other extras.
     */
    private PkgProduct pkgProduct;
    private String email, name;
    /**
     * Along with email and name, passed unchanged to whichever payment screen is opened.
     */
    private String subscribeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_successpin);
        try {
            mContext = this;
            // getExtras must run before init, because init chooses the message text from the
            // isSixdigit and isChangePin flags that getExtras sets.
            getExtras();
            init();
            // The PIN request runs on every onCreate, so recreating the activity, for example
            // after rotation, sends it again; its outcome never changes this screen.
            sendEmailReq(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each known extra only when its key exists, so missing keys keep the field defaults of
     * false or null; if there is no extras bundle at all, every field keeps its default.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("tradingHistory")) {
                    tradingHistory = extras.getParcelable("tradingHistory");
                }
                if (extras.containsKey("isSettings")) {
                    isFromSettings = extras.getBoolean("isSettings");
                }
                if (extras.containsKey("sixdigit")) {
                    isSixdigit = extras.getBoolean("sixdigit");
                }
                if (extras.containsKey("isForSend")) {
                    isForSend = extras.getBoolean("isForSend");
                }
                if (extras.containsKey("isChangePin")) {
                    isChangePin = extras.getBoolean("isChangePin");
                }
                if (extras.containsKey("sendAddress")) {
                    // The "sendAddress" extra holds a Transaction, which is later forwarded to the
                    // send screen under the same key.
                    transaction = extras.getParcelable("sendAddress");
                }
                if (extras.containsKey("isRecharge")) {
                    isRecharge = extras.getBoolean("isRecharge");
                }
                if (extras.containsKey("isHome")) {
                    isHome = extras.getBoolean("isHome");
                }
                if (extras.containsKey("pkgProduct")) {
                    pkgProduct = extras.getParcelable("pkgProduct");
                }
                if (extras.containsKey("subscribeType")) {
                    subscribeType = extras.getString("subscribeType");
                }
                if (extras.containsKey("email")) {
                    email = extras.getString("email");
                }
                if (extras.containsKey("name")) {
                    name = extras.getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // Read once here so the send path can check it on OK without reading preferences
            // again.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            tv_successdesc = (TextView) findViewById(R.id.tv_successdesc);
            tv_successdesc.setTypeface(mRegular);
            tv_successPinDesc = (TextView) findViewById(R.id.tv_successPinDesc);
            tv_successPinDesc.setTypeface(mRegular);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_success = (TextView) findViewById(R.id.tv_success);
            tv_success.setTypeface(msemibold);
            // isSixdigit wins when both isSixdigit and isChangePin are set; tv_successPinDesc ends
            // hidden in every branch, so only tv_successdesc is shown.
            if (isSixdigit) {
                tv_successdesc.setText(Html.fromHtml(getString(R.string.finger_success)));
                tv_successPinDesc.setVisibility(View.GONE);
            } else if (isChangePin) {
                tv_successdesc.setText(Html.fromHtml(getString(R.string.new_pin)));
                tv_successPinDesc.setVisibility(View.GONE);
            } else {
                tv_successdesc.setText(Html.fromHtml(getString(R.string.six_digit_sucess)));
                tv_successPinDesc.setText(Html.fromHtml(getString(R.string.six_digit_desc)));
                tv_successPinDesc.setVisibility(View.GONE);
            }
            tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            // The OK label is the only view wired to onClick, and tapping it is what triggers
            // routing.
            tv_ok.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one destination by priority: pkgProduct, then tradingHistory, isHome, isRecharge,
     * isForSend, isFromSettings, and otherwise the dashboard. For example, an intent carrying both
     * tradingHistory and isHome=true opens PayPsigenActivity, and no home broadcast is sent.
     */
    private void startMainScreen() {
        try {
            if (pkgProduct != null) {
                Intent mainIntent = new Intent(mContext, PayEvrPlusActivity.class);
                mainIntent.putExtra("pkgProduct", pkgProduct);
                mainIntent.putExtra("subscribeType", subscribeType);
                mainIntent.putExtra("email", email);
                mainIntent.putExtra("name", name);
                startActivity(mainIntent);
            } else if (tradingHistory != null) {
                Intent mainIntent = new Intent(mContext, PayPsigenActivity.class);
                mainIntent.putExtra("tradingHistory", tradingHistory);
                mainIntent.putExtra("subscribeType", subscribeType);
                mainIntent.putExtra("email", email);
                mainIntent.putExtra("name", name);
                startActivity(mainIntent);
            } else if (isHome) {
                // Home is reached by a local broadcast with this action rather than by starting an
                // activity, so it only has an effect if a receiver for that action is registered.
                Intent mainIntent = new Intent("com.mellevik.org.fragment.MainScreen");
                mainIntent.putExtra("isHome", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mainIntent);
            } else if (isRecharge) {

            } else if (isForSend) {
                // Only freeze status 1 blocks sending; any other value goes on to
                // SendCoinsActivity.
                if (freezeStatus == 1) {
                    // Frozen account: the dialog closes the screen itself
                    showErrorDialog(getString(R.string.freeze_mesg));
                    // Returning here skips the finish() below, so this screen stays open behind
                    // the dialog until a dialog callback finishes it.
                    return;
                } else {
                    Intent intent = new Intent(mContext, SendCoinsActivity.class);
                    // The address is optional; without it the send screen is started with no
                    // "sendAddress" extra.
                    if (transaction != null) {
                        intent.putExtra("sendAddress", transaction);
                    }
                    startActivity(intent);
                }
            } else if (isFromSettings) {

            } else {
                // Fallback when no object or flag chose a route: open the dashboard with
                // "getProfile" set to true.
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.putExtra("getProfile", true);
                startActivity(intent);
            }
            // Reached by every branch except the frozen-account return, so the recharge and
            // settings branches only close this screen.
            finish();
        } catch (Exception e) {
            // An exception in any branch is only printed, and finish() is then skipped, which
            // leaves the screen open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_ok is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.tv_ok:

                startMainScreen();
                break;
        }
    }

    /**
     * Sends the stored user id and transaction PIN ("secretKey") with a bearer-style header, here
     * and from the change screen. For example, tokenType "Bearer" and token "abc" give
     * "Authorization: Bearer abc".
     */
    static void sendEmailReq(Context mContext) {
        try {
            // Token, token type and user id come from plain preferences, while the PIN comes from
            // the decrypting getter under "secretKey".
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String userid = Util.getValuePreferences(mContext, "userId");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userid);
            params.put("app_name", "SAMPLEAPP");
            params.put("transaction_pin", Util.getDecryptValuePreferences(mContext, "secretKey"));
            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", tokenType + " " + token);
            // Logs only the parameter names, for example [user_id, app_name, transaction_pin] in
            // HashMap order, not their values.
            Util.showLog("Secure req " + params.keySet().toString());
            // The call is not awaited: CallRequest gets the endpoint name, headers and params, and
            // both callbacks only log, so neither success nor failure reaches the UI.
            new CallRequest(mContext, "mobileSecureTransactionPin", header, params, null, new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        Util.showLog("Secure suce " + object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError errors) {
                    try {
                        Util.showLog("Secure error " + errors.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // No progress indicator is shown for this background call.
                @Override
                public void showProgress() {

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
            // Dismissing here stops a dialog that is still showing from outliving the activity's
            // window.
            dismissAppSucessDialog(appSucessDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog has been created or it is already closed, so calling it more
     * than once is harmless.
     */
    private void dismissAppSucessDialog(AppSucessDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showErrorDialog(String message) {
        try {
            // Closes any earlier dialog first so repeated calls never stack two dialogs;
            // afterwards the field holds only the newest one.
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                // Both callbacks act the same: whichever one the dialog reports, it is dismissed
                // and the activity finishes; the otp value is ignored.
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String otp) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
