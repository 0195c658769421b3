/*
 * Builds the exchange form on the shared info-rows layout, then runs it in three steps. onClick
 * checks the typed amount and opens a confirm dialog. The dialog's confirm button calls sendReq.
 * The request's callback then either shows the backend's refusal or stores the new balance and
 * opens the success screen. The confirm and progress dialogs live in fields that the dismiss
 * helpers close and set to null, so each step replaces the dialog before it, and onDestroy closes
 * whatever is still open.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchange of rewards for EVR, opened from the drawer, the header, the reward wallet rows and
 * RedeemActivity ("isRedeem", which adds the redeem note). It shows the reward balance, the EVR
 * rate and the exchange limits the account details stored; the amount typed is confirmed with
 * what it buys at that rate, then "exchangeRewardsMobile" moves it from the rewards to the EVR
 * wallet and the exchange's success screen follows. A refusal is shown as the backend words it.
 */
public class ExchangeNewActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private boolean isRedeem;
    private EditText et_amount;
    private AppAlertDialog appAlertDialog;
    /**
     * The open confirm dialog, or null. dismissConfirmDialog closes and clears it before a new one
     * is made, so repeated taps leave only one dialog.
     */
    private AlertDialogCallback confirmDialog;
    private TransparentProgressDialog dialog;
    private CurrencyType evr;
    /**
     * currency comes from the "cashWalletCurrency" preference and may be null, in which case join
     * leaves amounts bare. rate stays null when no EVR currency row is found, and it is then
     * passed to the confirm dialog as null.
     */
    private String currency, rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without extras or without the flag, isRedeem stays false and the redeem note is
                // not shown.
                isRedeem = extras.getBoolean("isRedeem", false);
            }
            // init runs inside the try, so an exception during setup is logged and the screen
            // keeps only what was built before it.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.ly_exchange));
        appAlertDialog = new AppAlertDialog(mContext);
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        currency = Util.getValuePreferences(mContext, "cashWalletCurrency");
        // When the local lookup returns null, the price row is dropped here and onClick shows the
        // amount without an EVR estimate.
        evr = MellevikApplication.getDBInstance().getCurencyTrans("EVR");
        InfoRows.addRow(ll_rows, getString(R.string.rewards), join(Util.getValuePreferences(mContext, "cashWallet"), currency));
        if (evr != null) {
            // With a rate of "0.85" and currency "USD", this gives "1 EVR = 0.85 USD".
            rate = "1 EVR = " + join(evr.getUsdTokenRate(), currency);
            InfoRows.addRow(ll_rows, getString(R.string.price), rate);
        }
        // The limit rows are only displayed; onClick does not compare the typed amount with them.
        InfoRows.addRow(ll_rows, getString(R.string.info_min_exchange), Util.getValuePreferences(mContext, "minExchange"));
        InfoRows.addRow(ll_rows, getString(R.string.info_max_exchange), Util.getValuePreferences(mContext, "maxLimitforexchange"));
        InfoRows.addRow(ll_rows, getString(R.string.info_max_day_exchange), Util.getValuePreferences(mContext, "maxdayLimitforexchange"));
        et_amount = (EditText) findViewById(R.id.et_amount);
        et_amount.setVisibility(View.VISIBLE);
        Button btn_action = (Button) findViewById(R.id.btn_action);
        btn_action.setTypeface(Util.getSemiBold(mContext));
        btn_action.setText(getString(R.string.ly_exchange));
        btn_action.setVisibility(View.VISIBLE);
        btn_action.setOnClickListener(this);
        if (isRedeem) {
            InfoRows.showNote(findViewById(android.R.id.content), getString(R.string.redeem_earnings));
        }
    }

    /**
     * Returns null for a null amount, so addRow receives null rather than a string like "null
     * USD". join("100", null) gives "100" and join("100", "USD") gives "100 USD".
     */
    private static String join(String amount, String currency) {
        if (amount == null) {
            return null;
        }
        return currency == null ? amount : amount + " " + currency;
    }

    /**
     * The amount and what it buys at the stored EVR rate go to the confirm dialog; its confirm
     * button sends the exchange.
     */
    @Override
    public void onClick(View v) {
        try {
            // Commas are stripped, so "1,250.50" becomes "1250.50". This cleaned string, not the
            // parsed number, is what sendReq sends.
            String amount = et_amount.getText().toString().trim().replaceAll(",", "");
            double value;
            try {
                value = Double.parseDouble(amount);
            } catch (Exception e) {
                value = 0;
            }
            if (value <= 0) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.plz_entreamount));
                return;
            }
            // The amount is divided by the EVR rate: 100 at a rate of "0.5" gives 200 before
            // formatting. A rate string that does not parse throws here, the outer catch logs it,
            // and no dialog opens.
            String bought = evr == null ? null : Util.formatDecimalValue(value / Double.parseDouble(evr.getUsdTokenRate()));
            // The message reads, for example, "100 USD = 200 EVR", or only "100 USD" when there is
            // no EVR row.
            String message = bought == null ? join(amount, currency) : join(amount, currency) + " = " + bought + " EVR";
            dismissConfirmDialog();
            confirmDialog = new AlertDialogCallback(mContext, getString(R.string.confirmation),
                    message, rate,
                    getString(R.string.cancell), getString(R.string.ly_exchange), false, -1, new DialogCallback() {
                @Override
                public void onSuccess(String text) {
                    // The confirm dialog closes before the request starts, so only the progress
                    // dialog is on screen.
                    dismissConfirmDialog();
                    sendReq(amount);
                }

                @Override
                public void onFailure() {
                    dismissConfirmDialog();
                }
            });
            confirmDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendReq(final String amount) {
        try {
            // Progress is shown before the request is built and is dismissed in both callbacks.
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("amount", amount);
            new BrexilyCallRequest(mContext, "exchangeRewardsMobile", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                // Left empty because sendReq has already shown the activity's own progress dialog.
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissProgress();
                        Util.showLog("exchange " + response.toString());
                        // On a refusal, the user stays on the form and sees the backend's Result
                        // text; no balance is stored.
                        if (!response.getBoolean("Success")) {
                            appAlertDialog.show(response.getString("Result"));
                            return;
                        }
                        // The rewards screens read the stored balance; the wallet lists load the
                        // new balances, as after a send.
                        Util.saveValueInPrefrences(mContext, "cashWallet", response.getString("rewards_balance"));
                        Intent refresh = new Intent("com.mellevik.org.fragment.fav");
                        refresh.putExtra("historyRef", evr);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(refresh);
                        // The success screen gets the amount sent in the cash currency as the
                        // source, plus the backend's evr_amount and transaction_hash as the
                        // result.
                        Intent nextScrn = new Intent(mContext, TransactionSuccessActivity.class);
                        nextScrn.putExtra("buyevr", true);
                        nextScrn.putExtra("cryptoAmtValue", amount);
                        nextScrn.putExtra("type", currency);
                        nextScrn.putExtra("debit", response.getString("evr_amount"));
                        nextScrn.putExtra("toType", "EVR");
                        nextScrn.putExtra("transactionHas", response.getString("transaction_hash"));
                        startActivity(nextScrn);
                        // finish removes the form, so pressing back on the success screen does not
                        // return to it.
                        finish();
                    } catch (Exception e) {
                        // If a successful response lacks one of the keys read above, the exception
                        // is logged here. Progress is already gone, so the form stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    dismissProgress();
                    // An unauthenticated error opens the token-expired dialog. Every other failure
                    // shows the no-connection message, whatever its cause.
                    if (SessionHelper.isUnauthenticated(error)) {
                        SessionHelper.showTokenExpireDialog(mContext);
                    } else {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.no_connection));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works when no dialog exists or it is already closed, and always leaves the field null.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    /**
     * Any earlier progress dialog is closed first, so the field never drops a dialog that is still
     * showing.
     */
    private void showProgress() {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, Util.getStringResourceByName(mContext, R.string.pleasewait), true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed so that none stays attached to the window of the destroyed
        // activity.
        dismissProgress();
        dismissConfirmDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-to-the-right animation as the screen closes.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
