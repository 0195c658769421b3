/*
 * Fills the shared info-rows layout with six KYC rows taken from stored preferences, from status
 * to message, under the KYC header. After the rows are added, InfoRows.showEmptyIfNone receives
 * the no-details text, which leaves the empty case to InfoRows. The screen makes no network call,
 * so it shows only the values saved at the last store.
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
 * Read-only view of the KYC data the account details stored (the "kyc*" preferences), opened from
 * the drawer when "kycBtn" is "2".
 */
public class KycDetailsActivity extends AppCompatActivity implements ExtrasKey {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * Each value is passed to addRow as stored, with no formatting. A missing preference is passed
     * the same way.
     */
    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.kyc_details));
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        InfoRows.addRow(ll_rows, getString(R.string.info_status), Util.getValuePreferences(mContext, "kycStatus"));
        InfoRows.addRow(ll_rows, getString(R.string.info_verification), Util.getValuePreferences(mContext, "kycVerif"));
        InfoRows.addRow(ll_rows, getString(R.string.info_country), Util.getValuePreferences(mContext, "kycCountry"));
        InfoRows.addRow(ll_rows, getString(R.string.info_email), Util.getValuePreferences(mContext, "kycEmail"));
        InfoRows.addRow(ll_rows, getString(R.string.info_mobile), Util.getValuePreferences(mContext, "kycMobile"));
        InfoRows.addRow(ll_rows, getString(R.string.info_message), Util.getValuePreferences(mContext, "kycText"));
        InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_details));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the screen slides out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
