/*
 * Builds a read-only screen of labelled rows from values stored in preferences. onCreate blocks
 * screenshots, sets the layout and locale, then calls init once to fill the row container. The
 * rows are built only during onCreate, so the screen shows whatever was stored when it opened.
 */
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
 * The reward (cash) wallet, opened from its row in the wallet lists. Shows the balance, its
 * description and the referral reward figures stored with the account details.
 */
public class RewardsNewActivity extends AppCompatActivity implements ExtrasKey {

    /**
     * Holds this activity. It is set in onCreate before init runs, and init reads every preference
     * through it, so init must come after that assignment.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught and printed, which leaves a partly built screen
        // open rather than closing the activity.
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.rewards));
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        String balance = Util.getValuePreferences(mContext, "cashWallet");
        String currency = Util.getValuePreferences(mContext, "cashWalletCurrency");
        // The currency is appended only when both values exist: "12.5" and "USD" give "12.5 USD",
        // and a missing currency shows the balance alone.
        InfoRows.addRow(ll_rows, getString(R.string.info_balance), balance == null || currency == null ? balance : balance + " " + currency);
        InfoRows.addRow(ll_rows, getString(R.string.info_value), Util.getValuePreferences(mContext, "cashWalletCurrencyValue"));
        InfoRows.addRow(ll_rows, getString(R.string.info_total_rewards), Util.getValuePreferences(mContext, "totalRw"));
        InfoRows.addRow(ll_rows, getString(R.string.info_reward_amount), Util.getValuePreferences(mContext, "rwAmt"));
        InfoRows.addRow(ll_rows, getString(R.string.info_reward_percent), Util.getValuePreferences(mContext, "rwPer"));
        InfoRows.addRow(ll_rows, getString(R.string.info_min_redeem), Util.getValuePreferences(mContext, "minRedeem"));
        InfoRows.addRow(ll_rows, getString(R.string.info_description), Util.getValuePreferences(mContext, "cashWalletDesc"));
        // Called after every addRow so it acts on the finished set of rows.
        InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_details));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-to-right exit after the default back handling has finished the activity.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
