/*
 * Shows the details of one earn-crypto referral passed in through the launching intent. onCreate
 * loads the typeface and locale, reads the intent extras, then binds and styles the views; init
 * finishes by calling setData, which copies the referral's fields into the labels. The layout must
 * exist and the referral must be read before setData runs, since it reads the bound views and the
 * stored referral. Tapping the home row or pressing back closes the screen with the same slide-out
 * animation.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.model.EarnCryptoReferals;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;

public class EarnCryptoDetailsScreen extends AppCompatActivity implements View.OnClickListener {
/**
 * Referral read from the "referals" extra; stays null if the extra is absent, and then setData
 * fails at its first getter and leaves every value label unfilled.
 */
private EarnCryptoReferals referals;
    private Context mContext;
    private  Typeface mRegular;
    private TextView tv_email_value,tv_username,tv_joiningdate,tv_date_of_join,tv_uplinerlevel,tv_monthly,tv_month_earning_percentage,tv_pkgamt,tv_pkg_amount,tv_pkg_cryptovlaue,tv_pkg_cryptovalue,tv_pkg_crypto,tv_title,tv_locking,tv_remaining,tv_locking_months,tv_remaining_days,tv_lockingperiod,tv_lockingperiodmonth,tv_commiss,tv_commission,tv_commiss_perce,tv_commission_percentage,tv_level,tv_crypto,tv_subscribed_cryptotype;
    private LinearLayout ll_home;
    /**
     * Read from the "type" extra when present.
     */
    private String type;
    private ImageView iv_upliner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflated outside the try so the views exist before init looks them up.
        setContentView(R.layout.activity_details);
        try {
            mContext=this;
            // Must be set before init, which applies this typeface to each label it binds.
            mRegular=Util.getRegular(this);
            Util.setLocale(mContext);
            // Runs before init because init ends in setData, which reads the referral stored here.
            getExtras();
            init();
        }catch (Exception e){
            // Any failure here is only logged, so the screen can open with some or all labels
            // unset.
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle data = getIntent().getExtras();
            // A missing extras bundle leaves both referals and type null.
            if (data != null) {

                if(data.containsKey("referals")){
                    referals= data.getParcelable("referals");
                }
                if(data.containsKey("type")){
                    type= data.getString("type");
                }
                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds each label, applies the regular typeface (bold for e-mail and username), sets the
     * fixed title, wires the home row to this listener, then fills the values.
     */
    private void init() {
        try {
            tv_email_value=(TextView)findViewById(R.id.tv_email_value);
            tv_email_value.setTypeface(mRegular,Typeface.BOLD);
            tv_username=(TextView)findViewById(R.id.tv_username);
            tv_username.setTypeface(mRegular,Typeface.BOLD);
            tv_joiningdate=(TextView)findViewById(R.id.tv_joiningdate);
            tv_joiningdate.setTypeface(mRegular);
            tv_date_of_join=(TextView)findViewById(R.id.tv_date_of_join);
            tv_date_of_join.setTypeface(mRegular);
            tv_uplinerlevel=(TextView)findViewById(R.id.tv_uplinerlevel);
            tv_uplinerlevel.setTypeface(mRegular);
            tv_monthly=(TextView)findViewById(R.id.tv_monthly);
            tv_monthly.setTypeface(mRegular);
            tv_month_earning_percentage=(TextView)findViewById(R.id.tv_month_earning_percentage);
            tv_month_earning_percentage.setTypeface(mRegular);
            tv_pkgamt=(TextView)findViewById(R.id.tv_pkgamt);
            tv_pkgamt.setTypeface(mRegular);
            tv_pkg_amount=(TextView)findViewById(R.id.tv_pkg_amount);
            tv_pkg_amount.setTypeface(mRegular);
            tv_pkg_crypto=(TextView)findViewById(R.id.tv_pkg_crypto);
            tv_pkg_crypto.setTypeface(mRegular);
            tv_pkg_cryptovalue=(TextView)findViewById(R.id.tv_pkg_cryptovalue);
            tv_pkg_cryptovalue.setTypeface(mRegular);
            tv_pkg_cryptovlaue=(TextView)findViewById(R.id.tv_pkg_cryptovlaue);
            tv_pkg_cryptovlaue.setTypeface(mRegular);
            tv_title=(TextView)findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText("EARN CRYPTO REFERRAL DETAILS");
            // The home row is looked up directly rather than stored in ll_home; onClick matches it
            // by id.
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_locking=(TextView)findViewById(R.id.tv_locking);
            tv_locking.setTypeface(mRegular);
            tv_locking_months=(TextView)findViewById(R.id.tv_locking_months);
            tv_locking_months.setTypeface(mRegular);
            tv_remaining=(TextView)findViewById(R.id.tv_remaining);
            tv_remaining.setTypeface(mRegular);
            tv_remaining_days=(TextView)findViewById(R.id.tv_remaining_days);
            tv_remaining_days.setTypeface(mRegular);
            tv_lockingperiodmonth=(TextView)findViewById(R.id.tv_lockingperiodmonth);
            tv_lockingperiodmonth.setTypeface(mRegular);
            tv_commiss=(TextView)findViewById(R.id.tv_commiss);
            tv_commiss.setTypeface(mRegular);
            tv_commission=(TextView)findViewById(R.id.tv_commission);
            tv_commission.setTypeface(mRegular);
            tv_commiss_perce=(TextView)findViewById(R.id.tv_commiss_perce);
            tv_commiss_perce.setTypeface(mRegular);
            tv_commission_percentage=(TextView)findViewById(R.id.tv_commission_percentage);
            tv_commission_percentage.setTypeface(mRegular);
            // The image view is only bound here and receives no content in this class.
            iv_upliner=(ImageView) findViewById(R.id.iv_upliner);
            tv_level=(TextView)findViewById(R.id.tv_level);
            tv_level.setTypeface(mRegular);
            tv_crypto=(TextView)findViewById(R.id.tv_crypto);
            tv_crypto.setTypeface(mRegular);
            tv_subscribed_cryptotype=(TextView)findViewById(R.id.tv_subscribed_cryptotype);
            tv_subscribed_cryptotype.setTypeface(mRegular);

            setData();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All values are read from the referral first, so a null referral throws before any label
     * changes; a null field throws later at the first call on it (contains or equalsIgnoreCase),
     * leaving the labels after that point unset.
     */
    private void setData() {
        try{
            String email=referals.getEmail();String joindate=referals.getJoin_date();int level=referals.getUpliner_level();
                String package_amount_usd=referals.getPackage_amount_usd();String earningusd=referals.getPayout_amt();String earningusdvalue=referals.getPayout_amt();String cryptotype=referals.getPackage_crypto_type();String lockimgperiodmonths=referals.getLocking_period_months();String remainingdays=referals.getRemainingDays();
                String lockingperi0dendingdata=referals.getLocking_period_date();String package_monthly_commission=referals.getCommission_pm_USDT();String package_monthly_commission_rate=referals.getCommission_percent_pm();String pack_amtbytype=referals.getPackage_amount_crypto();
                String username=referals.getUsername();

            // Mask the local part of the e-mail after its first four characters
            if(email.contains("@")){
                tv_email_value.setText(email.replaceAll("(^[^@]{4}|(?!^)\\G)[^@]", "$1*"));
            }else {
                tv_email_value.setText(email);
            }
            tv_date_of_join.setText(DateUtil.getEarnDate(joindate));

            // Level 1, level 2 and every other level, including zero or negative, each get their
            // own background color.
            if (level==1){
                tv_level.setBackgroundColor(Color.parseColor("#44d43b"));
            }else if (level==2){
                tv_level.setBackgroundColor(Color.parseColor("#F7921E"));
            }else {
                tv_level.setBackgroundColor(Color.parseColor("#F5A623"));
            }
            tv_level.setText("Level : " + level);
            tv_pkg_amount.setText(package_amount_usd);
            // This label shows the payout amount, not a crypto package value.
            tv_pkg_cryptovalue.setText(earningusdvalue);
            // Joined with a space, e.g. "0.5" and "BTC" give "0.5 BTC".
            tv_pkg_cryptovlaue.setText(pack_amtbytype+" "+cryptotype);
            tv_subscribed_cryptotype.setText(cryptotype);
            // Only the exact string "1" is treated as singular; "0" or any other value gets "
            // Months", e.g. "12 Months".
            if (lockimgperiodmonths.equalsIgnoreCase("1")) {

                tv_locking_months.setText(lockimgperiodmonths + " Month");
            }else {
                tv_locking_months.setText(lockimgperiodmonths + " Months");
            }
            // Status words are matched case-insensitively: "Terminated" and "Withdrawn" each get
            // their own text color, while any other value, such as a day count, is shown in black.
            if (remainingdays.equalsIgnoreCase("Terminated")) {
                    tv_remaining_days.setTextColor(getResources().getColor(R.color.red_text_Color));
                }else if (remainingdays.equalsIgnoreCase("Withdrawn")){
                    tv_remaining_days.setTextColor(getResources().getColor(R.color.unselect));
            }else {
                tv_remaining_days.setTextColor(getResources().getColor(R.color.black));
            }
            tv_remaining_days.setText(remainingdays);
            tv_lockingperiodmonth.setText(DateUtil.getEarnDate(lockingperi0dendingdata));
            tv_commission.setText(package_monthly_commission);
            tv_username.setText(username);

            tv_commission_percentage.setText(package_monthly_commission_rate);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                // finish comes first; the transition override then replaces the default exit
                // animation with the slide to the right.
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super closes the activity; the same slide-out animation as the home row is then applied.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
