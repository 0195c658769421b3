package com.mellevik.org.evrplus;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Package picker of the subscribe button on the Mellevik plus tab. The tree lists no packages to
 * subscribe to, so the screen shows its title and that nothing is offered, and goes back.
 */
public class SelectEVRPlusPackage extends AppCompatActivity implements ExtrasKey {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.mellevik_plus));
            InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_packages));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
