package com.mellevik.org.evrplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.managers.TransPinGate;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Transaction PIN step of a Mellevik plus subscription, opened by TransPinSuccessActivity with
 * "pkgProduct", "subscribeType", "email" and "name". The package is shown under the PIN pad; the
 * right PIN hands the same extras to EvrPlusSuccessActivity and closes this screen.
 */
public class PayEvrPlusActivity extends AppCompatActivity implements TransPinGate.Listener, ExtrasKey {

    private Context mContext;
    private PkgProduct pkgProduct;
    private String subscribeType, email, name;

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
            new TransPinGate(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("pkgProduct")) {
                pkgProduct = extras.getParcelable("pkgProduct");
            }
            subscribeType = extras.getString("subscribeType");
            email = extras.getString("email");
            name = extras.getString("name");
        }
    }

    private void init() {
        InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.mellevik_plus));
        ViewGroup ll_rows = findViewById(R.id.ll_rows);
        if (pkgProduct != null) {
            InfoRows.addRow(ll_rows, getString(R.string.info_package), pkgProduct.getCurrencySymbol() + pkgProduct.getaPackage() + " " + pkgProduct.getCurrencySymbolText());
            InfoRows.addRow(ll_rows, getString(R.string.info_crypto), pkgProduct.getMellevikTokens() + " " + pkgProduct.getCryptoType());
            InfoRows.addRow(ll_rows, getString(R.string.info_lock_months), pkgProduct.getLockInPeriod());
        }
        if ("friend".equalsIgnoreCase(subscribeType)) {
            InfoRows.addRow(ll_rows, getString(R.string.info_name), name);
            InfoRows.addRow(ll_rows, getString(R.string.info_email), email);
        }
    }

    @Override
    public void onPinVerified() {
        try {
            Intent intent = new Intent(mContext, EvrPlusSuccessActivity.class);
            intent.putExtra("pkgProduct", pkgProduct);
            intent.putExtra("subscribeType", subscribeType);
            intent.putExtra("email", email);
            intent.putExtra("name", name);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
