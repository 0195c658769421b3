/*
 * Shows an about screen with the installed app version and two actions. onCreate inflates the
 * layout and calls init, which sets fonts, binds the version label and registers this activity as
 * the click listener for the rate and close views. onCreate then reads the package's versionName
 * into that label, falling back to a fixed version string when the package info is null or the
 * lookup throws. onClick either closes the screen or opens the store listing.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellevik.org.utils.Util;

public class About extends Activity implements View.OnClickListener {
    private Context mContext;
    private TextView tv_mellevik_version;
    private Typeface msemibold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.alart_about);
        mContext = About.this;
        // init must run before the version block, because it assigns tv_mellevik_version.
        init();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = "";

            if (pInfo != null) {
                version = pInfo.versionName;
                // The label is the localized app_version string, two spaces, "v " and the
                // versionName; for example, a versionName of 2.0 gives "<app_version>  v 2.0".
                version = Util.getStringResourceByName(About.this, R.string.app_version) + "  v " + version;
                tv_mellevik_version.setText(version);
            } else {
                String any = Util.getStringResourceByName(About.this, R.string.app_version) + "  v 1.1.8";
                tv_mellevik_version.setText(any);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The null check covers init failing before it bound the label, since init catches its
            // own exceptions.
            if (tv_mellevik_version != null) {
                String any = Util.getStringResourceByName(About.this, R.string.app_version) + "  v 1.1.8";
                tv_mellevik_version.setText(any);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tv_mellevik_version != null) {
                String any = Util.getStringResourceByName(About.this, R.string.app_version) + "  v 1.1.8";
                tv_mellevik_version.setText(any);
            }
        }
    }

    /**
     * All lookups share one try block, so a view that fails to bind stops every binding and click
     * listener after it.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            Typeface mRegular = Util.getRegular(mContext);
            TextView tv_app_mellevik = (TextView) findViewById(R.id.tv_app_mellevik);
            tv_app_mellevik.setTypeface(msemibold);

            tv_mellevik_version = (TextView) findViewById(R.id.tv_mellevik_version);
            tv_mellevik_version.setTypeface(mRegular);

            TextView tv_evers_tech = (TextView) findViewById(R.id.tv_evers_tech);
            tv_evers_tech.setTypeface(mRegular);

            TextView tv_all_rights = (TextView) findViewById(R.id.tv_all_rights);
            tv_all_rights.setTypeface(mRegular);

            TextView tv_rateus = (TextView) findViewById(R.id.tv_rateus);
            tv_rateus.setOnClickListener(this);
            tv_rateus.setTypeface(mRegular);

            findViewById(R.id.iv_cancle).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Ids other than the two registered in init fall through with no effect.
        switch (view.getId()) {
            case R.id.iv_cancle:
                finish();
                break;
            case R.id.tv_rateus:
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // this ACTION_VIEW intent.
                Uri link = Uri.parse("https://play.google.com/store/apps/details?id=com.mellevik.org");
                startActivity(new Intent(Intent.ACTION_VIEW, link));
                break;
        }
    }
}
