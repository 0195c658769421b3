/*
 * Shows the confirmation screen after a recharge or bill payment and lets the user leave it in one
 * of several ways. onCreate reads the parcelable extras, binds and styles the views, fills them
 * from the recharge extra if there is one and otherwise from the plan extra, then sends a local
 * broadcast asking the main screen to refresh. Taps on home, download, invoice and OK either open
 * the invoice download screen, close the screen, or close it with a result. Back and invoice both
 * return RESULT_OK with another=true, and OK also broadcasts a replace request to the barcode
 * screen.
 */
package com.mellevik.org.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Plans;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

// RechargeSucessActivity implements an activity which will Show success message for Recharge and the bill pay
public class RechargeSucessActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey
{
    /**
     * All of these views are looked up only in init, so setData must run after init or it would
     * write into null fields.
     */
    private TextView tv_amount, tv_payee, tv_evr, tv_amnt, tv_download, tv_confirm, tv_ok, tv_invoice,
            tv_time, tv_rechargeno, tv_payee_name, tv_amt_val, tv_evr_val, tv_orderNo, tv_order_name,rechargeno,
            tv_successmsg,tv_title,tv_mobileno,tv_status,tv_status_mesg,tv_time1;
    private Context mContext;
    private ImageView iv_logo;
    private Typeface mmedium,mRegular,msemibold;
    /**
     * recharge is the main data source; rec is only used for the order number when the plan is
     * shown, and as the invoice payload for the download screen.
     */
    private Recharge recharge,rec;
    /**
     * Read only when recharge is null; if both are null, setData fills nothing but the currency
     * type.
     */
    private Plans plan;
    private LinearLayout ll_rechargeno,ll_home,ll_orderno;
    /**
     * Shown in tv_evr and forwarded to the invoice download screen when present.
     */
    private CurrencyType currencyType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_rechargesucc);
        try
        {
            // mContext is set first because init and the broadcast below use it; getExtras must
            // also run before setData, which reads recharge, plan, rec and currencyType.
            mContext = this;
            // To get extras from bundle
            getExtras();
            // To initialise views
            init();
            // Set initial data for views
            setData();
            // Ask the main screen to refresh
            Intent mainScreen = new Intent("com.mellevik.org.fragment.MainScreen");
            // The broadcast is still sent when setData fails part way, because getExtras, init and
            // setData each catch their own exceptions.
            mainScreen.putExtra("trefresh", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(mainScreen);
        }
        catch(Exception e)
        {
            // Exceptions here are only logged, so the screen stays open with whatever was filled
            // in.
            e.printStackTrace();
        }
    }

    // To set initial data for views
    private void setData()
    {
        try
        {if(currencyType !=null){
            String evr = currencyType.getType();
            tv_evr.setText(evr);
        }
            if(recharge !=null){
                // The display name is split at the first "(": for "100 (EVR)" this gives "100 " as
                // the amount and "EVR)" as the currency, and the ")" is stripped below to leave
                // "EVR". A name with no "(" makes amt[1] throw, which is caught at the end and
                // leaves the remaining views unset.
                String[] amt = recharge.getDisplayName().split("\\(");
                String value = amt[0];
                String evrcurrency= amt[1];
                tv_amount.setText(value);
                if(evrcurrency != null && !TextUtils.isEmpty(evrcurrency) &&  evrcurrency.contains(")")){
                    evrcurrency = evrcurrency.replaceAll("\\)", "");
                }
                tv_amt_val.setText(value);
                tv_evr_val.setText(evrcurrency);
                String acno = recharge.getAcNo();
                String countryCode = recharge.gettCountryCode();
                // A non-empty account number makes this an account payment: the success message
                // and the account_number label are set and the account number is shown instead of
                // a mobile number.
                if(acno != null && !TextUtils.isEmpty(acno))
                {
                    tv_mobileno.setText(recharge.getOperatorName() + " - " + acno);
                    tv_successmsg.setText(getString(R.string.pay_accepted));
                    tv_rechargeno.setText(acno);
                    rechargeno.setText(getString(R.string.account_number));
                    ll_rechargeno.setVisibility(View.VISIBLE);
                }
                else
                {
                    // For example, operator "X", country code "91" and mobile "9876543210" give "X
                    // - +91 - 9876543210". The success message is changed here only for bill
                    // payments and otherwise keeps the layout text.
                    tv_mobileno.setText(recharge.getOperatorName() + " - " +"+"+ recharge.gettCountryCode() + " - " + recharge.getMobileNo());
                    if(recharge.isBillPay())
                        tv_successmsg.setText(getString(R.string.pay_accepted));

                    String moileno  =  recharge.getMobileNo();

                    if(moileno != null && !TextUtils.isEmpty(moileno)){
                        // In this branch the number is shown as "91 9876543210", with a space and
                        // no plus sign, unlike the plan branch.
                        tv_rechargeno.setText(countryCode+" " +moileno);
                        ll_rechargeno.setVisibility(View.VISIBLE);
                    }

                }
                tv_payee_name.setText(recharge.getOperatorName());
                // The time shown comes from DateUtil at the moment the screen is filled, not from
                // the recharge data.
                tv_time.setText(DateUtil.getTodayDateTime());
                iv_logo.setImageResource(R.drawable.success_icon);

                // The order number row is shown only when the recharge carries a non-empty order
                // number.
                String orderno = recharge.getOrderNo();
                if(orderno != null && !TextUtils.isEmpty(orderno)){
                    tv_order_name.setText(orderno);
                    ll_orderno.setVisibility(View.VISIBLE);
                }



            }
            else
            { if(plan !=null){
                // Same display-name parsing as in the recharge branch, with the same result when
                // there is no "(".
                String[] amt = plan.getDisplayName().split("\\(");
                String value = amt[0];
                String evrcurrency= amt[1];
                tv_amount.setText(value);
                if(evrcurrency != null && !TextUtils.isEmpty(evrcurrency) &&  evrcurrency.contains(")")){
                    evrcurrency = evrcurrency.replaceAll("\\)", "");
                }
                tv_amt_val.setText(value);
                tv_evr_val.setText(evrcurrency);
                String acno = plan.getAcNo();
                String countryCode = plan.getCountryCode();
                if(acno != null && !TextUtils.isEmpty(acno))
                {
                    tv_mobileno.setText(plan.getOperator()+ " - "+ acno);
                    tv_successmsg.setText(getString(R.string.pay_accepted));
                    tv_rechargeno.setText(acno);
                    rechargeno.setText(getString(R.string.account_number));
                    ll_rechargeno.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_mobileno.setText(plan.getOperator() + " - "+  "+" + plan.getCountryCode() + " - " + plan.getMobileNo());
                    String moileno  =  plan.getMobileNo();

                    if(moileno != null && !TextUtils.isEmpty(moileno)){
                        // In the plan branch the number is formatted as "+91-9876543210", with a
                        // plus sign and a hyphen.
                        tv_rechargeno.setText("+"+countryCode+"-" +moileno);
                        ll_rechargeno.setVisibility(View.VISIBLE);
                    }
                    if(plan.isBillPay())
                        tv_successmsg.setText(getString(R.string.pay_accepted));

                }
                tv_payee_name.setText(plan.getOperator());
                tv_time.setText(DateUtil.getTodayDateTime());
                iv_logo.setImageResource(R.drawable.success_icon);

                // For plans the order number comes from the separate rec extra, so the row stays
                // as laid out when rec is absent.
                if(rec != null){
                    String orderno = rec.getOrderNo();
                    if(orderno != null && !TextUtils.isEmpty(orderno)){
                        tv_order_name.setText(orderno);
                        ll_orderno.setVisibility(View.VISIBLE);
                    }
                }


            }}
        }
        catch (Exception e)
        {
            // A failure here stops filling the remaining views; those already set keep their
            // values.
            e.printStackTrace();
        }
    }

    // To get extras from bundle
    private void getExtras()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle or a missing key leaves the matching field null, and setData checks
            // each field for null before using it.
            if(bundle != null)
            {
                if (bundle.containsKey("recharge"))
                    recharge = bundle.getParcelable("recharge");
                if (bundle.containsKey("plan"))
                    plan = bundle.getParcelable("plan");
                if (bundle.containsKey("rec"))
                    rec = bundle.getParcelable("rec");
                if (bundle.containsKey("currencyType"))
                    currencyType = bundle.getParcelable("currencyType");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // To initialise views
    private void init()
    {
        try
        {
            // The fonts are loaded before any view is styled, because every setTypeface call below
            // uses one of them.
            msemibold= Util.getSemiBold(mContext);
            mRegular= Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            iv_logo = findViewById(R.id.iv_logo);
            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);
            // setData still writes into tv_amount, tv_time and tv_mobileno, but nothing in this
            // class makes them visible again.
            tv_amount.setVisibility(View.GONE);
            tv_time = findViewById(R.id.tv_time);
            tv_time.setTypeface(mRegular);
            tv_time.setVisibility(View.GONE);
            tv_mobileno = findViewById(R.id.tv_mobileno);
            tv_mobileno.setTypeface(mRegular);
            tv_mobileno.setVisibility(View.GONE);
            tv_mobileno.setVisibility(View.GONE);
            tv_download = findViewById(R.id.tv_download);
            tv_download.setTypeface(mRegular);
            tv_download.setVisibility(View.GONE);
            tv_download.setOnClickListener(this);
            tv_confirm = findViewById(R.id.tv_confirm);
            tv_confirm.setTypeface(msemibold);
            tv_confirm.setVisibility(View.GONE);
            // tv_confirm gets the OK text but is hidden; tv_ok is the visible confirm button.
            tv_confirm.setText(getString(R.string.ok));
            tv_confirm.setOnClickListener(this);
            tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setVisibility(View.VISIBLE);
            tv_ok.setOnClickListener(this);
            tv_invoice = findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(mRegular);
            tv_invoice.setVisibility(View.VISIBLE);
            // The divider is hidden while the invoice link stays visible.
            findViewById(R.id.line).setVisibility(View.GONE);
            tv_invoice.setOnClickListener(this);
            tv_successmsg = findViewById(R.id.tv_successmsg);
            tv_successmsg.setTypeface(msemibold);
            tv_successmsg.setVisibility(View.VISIBLE);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.pay_success));
            tv_time1 = findViewById(R.id.tv_time1);
            tv_time1.setTypeface(mRegular);
            tv_time1.setVisibility(View.GONE);
            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            tv_payee = findViewById(R.id.tv_payee);
            tv_payee.setTypeface(mRegular);
            tv_payee_name = findViewById(R.id.tv_payee_name);
            tv_payee_name.setTypeface(msemibold);
            tv_amnt = findViewById(R.id.tv_amnt);
            tv_amnt.setTypeface(mRegular);
            tv_amt_val = findViewById(R.id.tv_amt_val);
            tv_amt_val.setTypeface(msemibold);
            tv_evr = findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular);
            tv_evr_val = findViewById(R.id.tv_evr_val);
            tv_evr_val.setTypeface(msemibold);
            ll_orderno = findViewById(R.id.ll_orderno);
            ll_rechargeno = findViewById(R.id.ll_rechargeno);
            tv_orderNo = findViewById(R.id.tv_orderNo);
            tv_orderNo.setTypeface(mRegular);
            tv_order_name = findViewById(R.id.tv_order_name);
            tv_order_name.setTypeface(msemibold);
            rechargeno = findViewById(R.id.rechargeno);
            rechargeno.setTypeface(mRegular);
            tv_rechargeno = findViewById(R.id.tv_rechargeno);
            tv_rechargeno.setTypeface(msemibold);
            // The status row is always shown as in progress in orange, and nothing in this class
            // changes it afterwards.
            findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
            tv_status = findViewById(R.id.tv_status);
            tv_status.setTypeface(mRegular);
            tv_status_mesg = findViewById(R.id.tv_status_mesg);
            tv_status_mesg.setTypeface(msemibold);
            tv_status_mesg.setText(getString(R.string.in_progress));
            tv_status_mesg.setTextColor(getResources().getColor(R.color.orange_text));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_home:
                finish();
                break;

            case R.id.tv_download:
                // Download does nothing without rec. rec is passed under the key "recharge",
                // together with currencyType when present.
                if(rec !=null){
                    Intent intent = new Intent(this,DownloadInvoiceActivity.class);
                    intent.putExtra("recharge",rec);
                    if(currencyType !=null)
                        intent.putExtra("currencyType",currencyType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            case R.id.tv_invoice:
                // The caller receives RESULT_OK with another=true, the same as for the back
                // button.
                Intent intent = new Intent();
                intent.putExtra("another",true);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.tv_ok:
                // OK returns RESULT_OK with no extras, so the caller can tell it apart from
                // invoice or back by the missing "another" flag.
                setResult(RESULT_OK);
                replaceScreen();
                finish();
                break;
        }
    }

    private void replaceScreen()
    {
        try
        {
            // The replace request goes only through LocalBroadcastManager, so it reaches receivers
            // registered in this app's process for this action.
            Intent barcode = new Intent("com.mellevik.org.fragment.Barcode");
            barcode.putExtra("rreplace", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(barcode);
            finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not simply close the screen; it returns the same another=true result as the
        // invoice link.
        Intent intent = new Intent();
        intent.putExtra("another",true);
        setResult(RESULT_OK, intent);
        finish();
    }

}
