package com.mellevik.org.evrplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.managers.TransPinGate;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Transaction PIN step of a Mellevik plus subscription, opened by PsigenChooseType or
 * TransPinSuccessActivity with "pkgProduct", "subscribeType" and, for a friend, "name" and "email".
 * The package is shown under the PIN pad; the right PIN subscribes to it, and the backend's yes
 * hands the same extras to EvrPlusSuccessActivity and closes this screen.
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
        subscribe();
    }

    /**
     * "mellevikPlusSubscribe" pays the package from the EVR wallet, for the friend's e-mail when
     * subscribing for a friend; a refusal (a short balance, an e-mail no member uses) is shown in
     * the backend's words.
     */
    private void subscribe() {
        Map<String, String> params = new HashMap<>();
        params.put("package_id", pkgProduct.getPackageId());
        if ("friend".equalsIgnoreCase(subscribeType)) {
            params.put("subscribe_friend_email", email);
        }
        SessionHelper.sessionCall(this, "mellevikPlusSubscribe", params, (isSuccess, result) -> {
            if (isSuccess) {
                showSuccess();
            } else {
                new AppAlertDialog(mContext).show(result);
            }
        });
    }

    private void showSuccess() {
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
