package com.mellevik.org.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Exchange screen, opened from the drawer, the header, the reward wallet rows and RedeemActivity
 * ("isRedeem"). The tree has no exchange request, so it shows the reward wallet balance and the
 * exchange limits the account details stored, and goes back.
 */
public class ExchangeNewActivity extends AppCompatActivity implements ExtrasKey {

    private Context mContext;
    private boolean isRedeem;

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
                isRedeem = extras.getBoolean("isRedeem", false);
            }
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.ly_exchange));
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        String currency = Util.getValuePreferences(mContext, "cashWalletCurrency");
        InfoRows.addRow(ll_rows, getString(R.string.rewards), join(Util.getValuePreferences(mContext, "cashWallet"), currency));
        InfoRows.addRow(ll_rows, getString(R.string.info_min_exchange), Util.getValuePreferences(mContext, "minExchange"));
        InfoRows.addRow(ll_rows, getString(R.string.info_max_exchange), Util.getValuePreferences(mContext, "maxLimitforexchange"));
        InfoRows.addRow(ll_rows, getString(R.string.info_max_day_exchange), Util.getValuePreferences(mContext, "maxdayLimitforexchange"));
        if (isRedeem) {
            InfoRows.showNote(findViewById(android.R.id.content), getString(R.string.redeem_earnings));
        } else {
            InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_details));
        }
    }

    private static String join(String amount, String currency) {
        if (amount == null) {
            return null;
        }
        return currency == null ? amount : amount + " " + currency;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
