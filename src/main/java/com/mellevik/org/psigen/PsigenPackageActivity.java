/*
 * Shows who the package is for, loads the joinable packages from the server and lets the user pick
 * a package and then a lock-in period to pay. The extras land in the public fields first, and
 * init() renders them and starts the request. showPackages() builds one tappable row per entry
 * plus an initially empty period list. A row tap stores its entry in tradingHistory and feeds that
 * entry's periods to lockingAdapter, and confirm() later reads tradingHistory to start the
 * payment. A local broadcast receiver registered in onCreate and removed in onDestroy closes the
 * screen.
 */
package com.mellevik.org.psigen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevik.org.R;
import com.mellevik.org.adapter.LockingAdapter;
import com.mellevik.org.dialog.PsigenConfirmDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.Lockin_period;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Earn-crypto packages for the subscriber chosen in PsigenChooseType ("subscribeType", "name",
 * "email"), or for redeeming earnings ("isRewards" from RedeemActivity). The packages of
 * "earnCryptoPackagesMobile" are listed one per wallet they can be paid from (TradingHistory); a
 * tapped one shows its lock-in periods (LockingAdapter), and a tapped period is confirmed with
 * PsigenConfirmDialog, which reads the subscriber from the public fields, then paid on
 * PsigenFingerPayActivity. The end of the join closes this screen.
 */
public class PsigenPackageActivity extends AppCompatActivity implements ExtrasKey {

    /**
     * Public so PsigenConfirmDialog can read the subscriber; each stays null when its extra is
     * absent.
     */
    public String subscribeType;
    public String name;
    public String email;
    private boolean isRewards;
    private Context mContext;
    /**
     * The package of the last tapped row; set only by a row click and read by confirm().
     */
    private TradingHistory tradingHistory;
    private LockingAdapter lockingAdapter;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            // Extras are read before init() because the header rows show them.
            getExtras();
            init();
            // The receiver is kept so onDestroy can unregister it.
            closeReceiver = InfoRows.finishOnClose(this);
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
        // Redeem mode requests no packages and only shows the redeem note.
        if (isRewards) {
            InfoRows.showNote(findViewById(android.R.id.content), getString(R.string.redeem_earnings));
        } else {
            getPackages();
        }
    }

    private void getPackages() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("platform", "android");
            new BrexilyCallRequest(mContext, "earnCryptoPackagesMobile", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    showPackages(response);
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Only an authentication failure gets a reaction, the token expiry dialog;
                    // other failures leave the screen with just the subscriber rows.
                    if (SessionHelper.isUnauthenticated(error)) {
                        SessionHelper.showTokenExpireDialog(mContext);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row per package and wallet; the lock-in periods of the tapped one go to the list below.
     */
    private void showPackages(JSONObject response) {
        try {
            Util.showLog("packages " + response.toString());
            ViewGroup ll_rows = findViewById(R.id.ll_rows);
            // A false "Success" is treated like an empty result, so the no-packages note appears
            // below.
            JSONArray packages = response.getBoolean("Success") ? response.getJSONArray("Result") : new JSONArray();
            Gson gson = new Gson();
            for (int i = 0; i < packages.length(); i++) {
                // Each entry is parsed twice: the whole object into TradingHistory, and its
                // "lockin_periods" array, read back as JSON text, into the period list.
                TradingHistory th = gson.fromJson(packages.getString(i), TradingHistory.class);
                ArrayList<Lockin_period> periods = gson.fromJson(packages.getJSONObject(i).getString("lockin_periods"),
                        new TypeToken<ArrayList<Lockin_period>>() {
                        }.getType());
                // For example, pkgName "500", converted amount "0.01" and crypto type "BTC" give
                // the label "500 USD" and the value "0.01 BTC".
                View row = InfoRows.addRow(ll_rows, th.getPkgName() + " USD", th.getConvertPkgToCrypto() + " " + th.getCryptoType());
                // The lambda keeps this entry's own th and periods, so each row swaps in its own
                // package and lock-in periods.
                row.setOnClickListener(v -> {
                    tradingHistory = th;
                    lockingAdapter.updateItems(periods, th);
                });
            }
            if (packages.length() == 0) {
                InfoRows.showNote(findViewById(android.R.id.content), getString(R.string.info_no_packages));
            }
            // The period list is added after the package rows, so it sits below them and stays
            // empty until a row is tapped.
            RecyclerView rv_locking = new RecyclerView(mContext);
            rv_locking.setLayoutManager(new LinearLayoutManager(mContext));
            lockingAdapter = new LockingAdapter(mContext, new ArrayList<>(), null);
            rv_locking.setAdapter(lockingAdapter);
            ll_rows.addView(rv_locking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tapped lock-in period of the chosen package: once confirmed, it is paid on
     * PsigenFingerPayActivity.
     */
    public void confirm(final Lockin_period period) {
        new PsigenConfirmDialog(this, tradingHistory, true, new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                // Built from tradingHistory at confirm time, so it describes the last tapped
                // package.
                Intent intent = new Intent(mContext, PsigenFingerPayActivity.class);
                intent.putExtra("tradingHistory", tradingHistory);
                intent.putExtra("cryptoType", tradingHistory.getCryptoType());
                // The id is stored as a double extra, so the payment screen has to read it with
                // getDouble.
                intent.putExtra("lockingPerod_id", (double) period.getId());
                intent.putExtra("subscribeType", subscribeType);
                intent.putExtra("name", name);
                intent.putExtra("email", email);
                startActivity(intent);
                // This screen stays open beneath the payment and is closed later through
                // closeReceiver.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void onFailure() {
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver kept from onCreate from the local broadcast manager.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
