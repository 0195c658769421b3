/*
 * Shows a subscription order summary and closes on a button press. onCreate reads intent extras
 * into fields, and init then fills the views from them: package amount, lock-in period, token
 * amount and, for a friend subscription, the recipient's name and email. Pressing done sends a
 * local broadcast with a close flag before finishing. The home control only finishes.
 */
package com.mellevik.org.evrplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class EvrPlusSuccessActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Typeface mRegular;
    private Context mContext;
    /**
     * Package shown in the summary; when it is null, init skips the whole amount section.
     */
    private PkgProduct pkgProduct;
    private String email;
    private String name;
    private String subscribeType;
    /**
     * getExtras must run before init, because init reads the fields it sets. An exception anywhere
     * here leaves the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_order_summery);
            mContext  = this;
            mRegular = Util.getRegular(this);
            Util.setLocale(mContext);
            getExtras();
            init();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each key is read only when present, so a missing extra leaves its field null.
     */
    private void getExtras(){
        try{
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                if(extras.containsKey("pkgProduct")){
                    pkgProduct = extras.getParcelable("pkgProduct");
                }

                if(extras.containsKey("subscribeType")){
                    subscribeType = extras.getString("subscribeType");
                }

                if(extras.containsKey("email")){
                    email = extras.getString("email");
                }

                if(extras.containsKey("name")){
                    name = extras.getString("name");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * All view lookups and updates share one try, so a failure partway leaves the later views
     * untouched.
     */
    private void init(){
        try{
            TextView tv_totalamt  = findViewById(R.id.tv_totalamt);
            tv_totalamt.setTypeface(mRegular,Typeface.BOLD);

            TextView tv_pkg_months = findViewById(R.id.tv_pkg_months);
            tv_pkg_months.setTypeface(mRegular,Typeface.BOLD);

            TextView tv_usd  = findViewById(R.id.tv_usd);
            tv_usd.setTypeface(mRegular,Typeface.BOLD);

            TextView tv_evr  = findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular);

            findViewById(R.id.btn_done).setOnClickListener(this);

            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.mellevik_plus));

            findViewById(R.id.ll_home).setOnClickListener(this);

            if(pkgProduct!=null){

                String sixMonthsDividend = pkgProduct.getSixMonthsDividend();
                if(sixMonthsDividend!=null){
                    try {
                        if(!TextUtils.isEmpty(sixMonthsDividend)){
                            double temp;
                            // Thousands separators are stripped before parsing, so "1,250.5"
                            // becomes 1250.5.
                            if(sixMonthsDividend.contains(",")){
                                temp = Double.parseDouble(sixMonthsDividend.replaceAll(",",""));
                            }else {
                                temp = Double.parseDouble(sixMonthsDividend);
                            }
                            // Only a positive amount is reformatted. Zero, a negative value or
                            // unparsable text keeps the original string.
                            if(temp > 0)
                                sixMonthsDividend = Util.formatTwoDecimalValue(temp);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // String concatenation turns a null dividend or symbol into the text null in the
                // label.
                tv_totalamt.setText(pkgProduct.getCurrencySymbol()+sixMonthsDividend +" " +pkgProduct.getCurrencySymbolText());
                tv_pkg_months.setText(pkgProduct.getLockInPeriod());

                // The package amount is shown as received, unformatted, in the same symbol,
                // amount, symbol-text layout as the total.
                String usd_amt = pkgProduct.getCurrencySymbol()+pkgProduct.getaPackage()+" " +pkgProduct.getCurrencySymbolText();
                String evr_amt = pkgProduct.getMellevikTokens()+" " +pkgProduct.getCryptoType();

                tv_usd.setText(usd_amt);
                tv_evr.setText(evr_amt);

            }

            TextView tv_username = findViewById(R.id.tv_username);
            tv_username.setTypeface(mRegular);

            TextView tv_email = findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular);

            // show recipient details when subscribing for a friend
            if(subscribeType !=null ){

                // The match ignores case. Any other subscribe type leaves both recipient views
                // with their layout visibility.
                if(subscribeType.equalsIgnoreCase("friend")){
                    tv_username.setVisibility(View.VISIBLE);
                    tv_username.setText(name);

                    tv_email.setVisibility(View.VISIBLE);
                    tv_email.setText("("+email+")");
                }
            }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            switch(v.getId()){
                case R.id.btn_done:
                    // The intent carries close=true on this action, so any receiver registered
                    // with LocalBroadcastManager for it in this process receives the flag before
                    // this screen finishes.
                    Intent intent = new Intent("com.mellevik.org.fragment.psigen");
                    intent.putExtra("close",true);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    finish();
                    break;
                case R.id.ll_home:
                    finish();
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
