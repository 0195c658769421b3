/*
 * Fetches the package list once, from onCreate, turns the JSON answer into PkgProduct objects with
 * Gson, and adds one clickable row per package through InfoRows. A tap starts PsigenChooseType
 * with that package as "pkgProduct". The receiver that InfoRows.finishOnClose returns is kept from
 * onCreate until onDestroy, which unregisters it from LocalBroadcastManager.
 */
package com.mellevik.org.evrplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.psigen.PsigenChooseType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.HashMap;

/**
 * Package picker of the subscribe button on the Mellevik plus tab: one row per package of
 * "mellevikPlusPackagesList" (PkgProduct). A tapped package goes to PsigenChooseType, which asks
 * whether it is for oneself or a friend and hands it on to be paid. The end of the subscription
 * closes this screen.
 */
public class SelectEVRPlusPackage extends AppCompatActivity implements ExtrasKey {

    private Context mContext;
    /**
     * Kept only so that onDestroy can pass the same object back to LocalBroadcastManager.
     */
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.mellevik_plus));
            // The returned receiver must be stored here, because onDestroy needs this exact
            // instance to unregister it.
            closeReceiver = InfoRows.finishOnClose(this);
            getPackages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPackages() {
        // The request sends no parameters. On failure showPackages is never called, so no rows and
        // no empty note are added.
        SessionHelper.sessionCall(this, "mellevikPlusPackagesList", new HashMap<>(), (isSuccess, result) -> {
            if (isSuccess) {
                // Expects the answer to be a JSON array of package objects.
                showPackages(new Gson().fromJson(result, PkgProduct[].class));
            }
        });
    }

    private void showPackages(PkgProduct[] packages) {
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        for (PkgProduct pkgProduct : packages) {
            // Row text is tokens and crypto type, then price, lock period and monthly dividend.
            // For example, symbol "$", package "100", symbol text "USD", lock "12" and dividend
            // "5" give "$100 USD, 12, 5 %".
            View row = InfoRows.addRow(ll_rows, pkgProduct.getMellevikTokens() + " " + pkgProduct.getCryptoType(),
                    pkgProduct.getCurrencySymbol() + pkgProduct.getaPackage() + " " + pkgProduct.getCurrencySymbolText()
                            + ", " + pkgProduct.getLockInPeriod() + ", " + pkgProduct.getDividendMonthlyPerc() + " %");
            // The lambda captures this iteration's package, so each row opens its own package.
            row.setOnClickListener(v -> choose(pkgProduct));
        }
        // Runs after every row has been added and gets the whole content view with the no-packages
        // text.
        InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_packages));
    }

    private void choose(PkgProduct pkgProduct) {
        Intent intent = new Intent(mContext, PsigenChooseType.class);
        intent.putExtra("pkgProduct", pkgProduct);
        startActivity(intent);
        // This must follow startActivity so that the animation applies to this launch.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counterpart of the registration made through finishOnClose in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has finished the activity, so the animation applies to
        // this exit.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
