/*
 * Shows the confirmation screen after a remittance or payment request and routes the user onward.
 * onCreate reads the intent extras first, then binds and styles the views, then broadcasts a
 * finish flag; the layout branch in init depends on whether a currency type arrived. Button taps
 * start either the remittance list or a new payment request and close this screen. A helper can
 * also show a success dialog whose callbacks both return RESULT_OK and finish.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class RemitSuccessActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Regular and semibold typefaces loaded once in init and applied to the labels.
     */
    private Typeface mRegular, msemibold;
    /**
     * Filled from the "remittance" extra; read by both display branches in init.
     */
    private Remittance remittance;
    private String mesg;
    private AppSucessDialog appSucessDialog;
    /**
     * Stays null when the "cType" extra is absent, which selects the send layout in init and
     * decides whether onClick forwards a currency type.
     */
    private CurrencyType currencyType;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_remittance_sucess);
        mContext = RemitSuccessActivity.this;
        try {
            // getExtras must run before init, because init reads the fields it fills.
            getExtras();
            init();
            // Tell the favourites list that a remittance has finished
            Intent i = new Intent("com.mellevik.org.fragment.fav");
            i.putExtra("remitFinish", true);
            LocalBroadcastManager.getInstance(RemitSuccessActivity.this).sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is checked with containsKey, so a missing extra leaves its field null instead of
     * replacing it.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                if (bundle.containsKey("mesg")) {
                    mesg = bundle.getString("mesg");
                }

                if (bundle.containsKey("remittance")) {
                    remittance = bundle.getParcelable("remittance");
                }

                if (bundle.containsKey("cType")) {
                    currencyType = bundle.getParcelable("cType");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);

            LinearLayout ll_top = findViewById(R.id.ll_top);
            LinearLayout ll_down = findViewById(R.id.ll_down);

            TextView tv_sucess_msg = findViewById(R.id.tv_sucess_msg);
            tv_sucess_msg.setTypeface(mRegular);

            TextView tv_desc = findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);

            TextView tv_done = findViewById(R.id.tv_done);
            tv_done.setTypeface(msemibold);
            tv_done.setOnClickListener(this);

            TextView tv_new_request = findViewById(R.id.tv_new_request);
            tv_new_request.setTypeface(msemibold);
            tv_new_request.setOnClickListener(this);

            TextView tv_success = findViewById(R.id.tv_success);
            tv_success.setTypeface(msemibold);

            TextView tv_successdesc = findViewById(R.id.tv_successdesc);
            tv_successdesc.setTypeface(mRegular);

            TextView tv_confirm_email = findViewById(R.id.tv_confirm_email);
            tv_confirm_email.setTypeface(mRegular);

            // With no currency type, the send summary is shown: the top block and new-request
            // button are hidden and the lower block is made visible.
            if (currencyType == null) {
                ll_top.setVisibility(View.GONE);
                ll_down.setVisibility(View.VISIBLE);
                tv_new_request.setVisibility(View.GONE);

                String amt = remittance.getAmount();
                String cryptotyp = remittance.getCryptoType();
                String fiatcurrency = remittance.getFiatCurrency();
                String fiatcurrencyamt = remittance.getFiatCurrencyAmt();
                // For example, amount "0.5" with crypto type "BTC" and fiat amount "20000" with
                // fiat "USD" gives "0.5 BTC/20000 USD", passed as the first format argument beside
                // the crypto address.
                String crypt = amt + " " + cryptotyp;
                String fiat = fiatcurrencyamt + " " + fiatcurrency;

                // Html.fromHtml renders any markup the format string contains.
                tv_successdesc.setText(Html.fromHtml(String.format(getString(R.string.sendsuce), crypt + "/" + fiat, remittance.getCryptoAddress())));

            } else {

                // Only a non-empty message replaces the layout's default success text.
                if (mesg != null && !TextUtils.isEmpty(mesg)) {
                    tv_sucess_msg.setText(Html.fromHtml(mesg));
                }

                // The request text is filled with the remittance email and crypto type.
                tv_desc.setText(Html.fromHtml(String.format(getString(R.string.well_letrequest), remittance.getEmail(), remittance.getCryptoType())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Branches on the view id, so only the two listeners set in init lead anywhere.
            int id = v.getId();
            if (id == R.id.tv_done) {
                startActivity(new Intent(mContext, RemittanceListActivity.class));
                // finish removes this screen so Back does not return to the confirmation.
                finish();
            } else if (id == R.id.tv_new_request) {
                Intent intent = new Intent(mContext, RequestPayActivity.class);
                if (currencyType != null) {
                    // The currency type is forwarded under "ctype" only when one was received;
                    // otherwise the next screen gets no such extra.
                    intent.putExtra("ctype", currencyType);
                }
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        // Dismisses only a dialog that exists and is still showing, so it can be called with null.
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }

    private void showSuccessDialog(String message) {
        try {
            // Any earlier dialog is closed before the field is replaced, so no dialog is left open
            // once its reference is overwritten.
            dismissAppSucessDialog(appSucessDialog);
            // Both callbacks dismiss the dialog, set RESULT_OK and finish; only the order of
            // dismissing and setting the result differs.
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        setResult(Activity.RESULT_OK);
                        dismissAppSucessDialog(appSucessDialog);
                        finish();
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
