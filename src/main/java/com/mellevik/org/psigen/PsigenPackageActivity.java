package com.mellevik.org.psigen;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Earn-crypto packages for the subscriber chosen in PsigenChooseType ("subscribeType", "name",
 * "email"), or for redeeming earnings ("isRewards" from RedeemActivity). PsigenConfirmDialog reads
 * the subscriber from the public fields. The tree lists no packages to buy, so the screen shows
 * what it was handed and goes back.
 */
public class PsigenPackageActivity extends AppCompatActivity implements ExtrasKey {

    public String subscribeType;
    public String name;
    public String email;
    private boolean isRewards;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subscribeType = extras.getString("subscribeType");
            name = extras.getString("name");
            email = extras.getString("email");
            isRewards = extras.getBoolean("isRewards", false);
        }
    }

    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.psigen));
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        InfoRows.addRow(ll_rows, getString(R.string.info_subscriber), subscribeType);
        InfoRows.addRow(ll_rows, getString(R.string.info_name), name);
        InfoRows.addRow(ll_rows, getString(R.string.info_email), email);
        InfoRows.showNote(findViewById(android.R.id.content), getString(isRewards ? R.string.redeem_earnings : R.string.info_no_packages));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
