/*
 * Collects a wallet, a positive limit and an above/below direction, then saves through one backend
 * call. Only after the server confirms is the alert stored locally and broadcast. onCreate reads
 * the extras before init, so init can preselect the wallet from the edited alert, from recentType,
 * or else take the first active wallet. currencyType and isAbove are the shared state: the wallet
 * picker and the two direction buttons set them, and save, sendReq and saved read them. An expired
 * session renews authorization and repeats sendReq with the same amount.
 */
package com.mellevik.org.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.PriceAlert;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a price alert for a wallet ("recentType" preselects the wallet) or edits one
 * ("priceAlert"): the price limit and whether the alert fires above or below it. It is saved with
 * "user_wallet_val_alert_limit", the call the alert list uses to switch alerts, then stored and
 * posted to the list on "com.mellevik.org.fragment.price".
 */
public class AddPriceAlert extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private MellevikDbHelper dbHelper;
    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog dialog;
    /**
     * Non-null only when editing. It supplies the server id, local id, icon and alert option, and
     * it locks the wallet choice.
     */
    private PriceAlert priceAlert;
    /**
     * A wallet string from the caller, used only to preselect a wallet.
     */
    private String recentType;
    /**
     * The wallet the alert is for. It stays null until init finds one, and save refuses to send
     * while it is null.
     */
    private CurrencyType currencyType;
    /**
     * Active wallets from the database. They are the choices of the wallet dialog and the fallback
     * when nothing is preselected.
     */
    private List<CurrencyType> wallets;
    private TextView tv_wallet, tv_current_price, tv_above, tv_below;
    private EditText et_amount;
    /**
     * Defaults to above for a new alert. An edited alert overrides it in init.
     */
    private boolean isAbove = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_add_price_alert);
            mContext = this;
            Util.setLocale(mContext);
            // Must run before init, because init reads priceAlert and recentType.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("priceAlert")) {
                priceAlert = extras.getParcelable("priceAlert");
            }
            if (extras.containsKey("recentType")) {
                recentType = extras.getString("recentType");
            }
        }
    }

    private void init() {
        dbHelper = MellevikApplication.getDBInstance();
        appAlertDialog = new AppAlertDialog(mContext);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(Util.getSemiBold(mContext));
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.add_price_alert));
        findViewById(R.id.ll_home).setOnClickListener(this);
        tv_wallet = findViewById(R.id.tv_wallet);
        tv_wallet.setOnClickListener(this);
        tv_current_price = findViewById(R.id.tv_current_price);
        tv_above = findViewById(R.id.tv_above);
        tv_above.setOnClickListener(this);
        tv_below = findViewById(R.id.tv_below);
        tv_below.setOnClickListener(this);
        et_amount = findViewById(R.id.et_amount);
        TextView tv_fiat = findViewById(R.id.tv_fiat);
        tv_fiat.setText(Util.getValuePreferences(mContext, "userCurrency"));
        findViewById(R.id.btn_save).setOnClickListener(this);

        wallets = dbHelper.getActiveCurrencyList(false);
        String selected = recentType;
        // An edited alert's wallet takes precedence over recentType.
        if (priceAlert != null) {
            // The list keeps the server's wallet name in walletType (see PriceAlertsActivity).
            selected = priceAlert.getWalletType();
            et_amount.setText(priceAlert.getAlertAmount());
            // Any stored value other than 1 shows as below.
            isAbove = priceAlert.getIsPriceAbove() == 1;
        }
        CurrencyType found = null;
        if (selected != null && !TextUtils.isEmpty(selected)) {
            // The string is tried as a wallet name first, then through getCurencyTrans, so either
            // form the caller holds can match.
            found = dbHelper.getCurencyByName(selected);
            if (found == null) {
                found = dbHelper.getCurencyTrans(selected);
            }
        }
        // When nothing matches or nothing was preselected, the first active wallet is used. With
        // no wallets, currencyType stays null and the label asks for a selection.
        if (found == null && wallets != null && !wallets.isEmpty()) {
            found = wallets.get(0);
        }
        selectWallet(found);
        setAbove(isAbove);
    }

    private void selectWallet(CurrencyType wallet) {
        currencyType = wallet;
        if (wallet == null) {
            tv_wallet.setText(getString(R.string.select_wallet));
            tv_current_price.setText("");
            return;
        }
        // A wallet named "Main" of type "BTC" shows as "Main (BTC)".
        tv_wallet.setText(wallet.getName() + " (" + wallet.getType() + ")");
        String rate = wallet.getTokenRate();
        // Without a rate the price line is blanked, so no empty number is shown.
        if (rate != null && !TextUtils.isEmpty(rate)) {
            tv_current_price.setText(getString(R.string.price) + ": " + rate + " " + Util.getValuePreferences(mContext, "userCurrency"));
        } else {
            tv_current_price.setText("");
        }
    }

    private void setAbove(boolean above) {
        isAbove = above;
        // Exactly one of the two buttons is marked selected, mirroring isAbove.
        tv_above.setSelected(above);
        tv_below.setSelected(!above);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception from a click is only printed.
            switch (v.getId()) {
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.tv_wallet:
                    // An alert being edited stays on its wallet.
                    if (priceAlert == null) {
                        chooseWallet();
                    }
                    break;
                case R.id.tv_above:
                    setAbove(true);
                    break;
                case R.id.tv_below:
                    setAbove(false);
                    break;
                case R.id.btn_save:
                    save();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseWallet() {
        if (wallets == null || wallets.isEmpty()) {
            return;
        }
        // names[i] belongs to wallets.get(i), so the dialog's index maps straight back to the
        // wallet.
        String[] names = new String[wallets.size()];
        for (int i = 0; i < wallets.size(); i++) {
            names[i] = wallets.get(i).getName();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.select_wallet))
                .setItems(names, (d, which) -> selectWallet(wallets.get(which)))
                .show();
    }

    private void save() {
        try {
            // Checks run in order: network, then wallet, then amount. The first failure shows its
            // message and nothing is sent.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            if (currencyType == null) {
                appAlertDialog.show(getString(R.string.select_wallet));
                return;
            }
            // Commas are stripped, so "1,250.5" parses as 1250.5. The cleaned string, not the
            // parsed double, is what gets sent and stored.
            String amount = et_amount.getText().toString().trim().replaceAll(",", "");
            double limit;
            try {
                // Unparseable text such as "abc" falls to 0 and is rejected by the same check as
                // zero or negative limits.
                limit = Double.parseDouble(amount);
            } catch (Exception e) {
                limit = 0;
            }
            if (limit <= 0) {
                appAlertDialog.show(getString(R.string.price_alert_enter_amount));
                return;
            }
            sendReq(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendReq(final String amount) {
        try {
            // Every callback path below dismisses this dialog first. A retry after renewal shows
            // it again through this same call.
            showProgress();
            final String fiat = Util.getValuePreferences(mContext, "userCurrency");
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("sessionId", Util.getValuePreferences(mContext, "nodeApiAuth"));
            params.put("platform", "1");
            params.put("wallet_name", currencyType.getName());
            params.put("wallet_type", currencyType.getType());
            // Missing ids go out as empty strings. A new alert sends an empty alert_id.
            params.put("wallet_id", currencyType.getWalletId() == null ? "" : currencyType.getWalletId());
            params.put("alert_id", priceAlert != null && priceAlert.getWedId() != null ? priceAlert.getWedId() : "");
            params.put("status", "1");
            params.put("alert_limit", amount);
            // "1" is sent for above and "0" for below.
            params.put("above_below", isAbove ? "1" : "0");
            params.put("fiat_currency", fiat);
            // The callback's own showProgress is empty because the activity already showed its
            // dialog.
            new CallRequest(mContext, "user_wallet_val_alert_limit", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        String status = jsonObject.getString("status");
                        // "Result" is read as text for the error branches. On success it is read
                        // again as an object for the id.
                        String result = jsonObject.optString("Result");
                        if (status.equalsIgnoreCase("success")) {
                            // The server id falls back to the edited alert's id when the answer
                            // carries no Result object with "id". A new alert without one is
                            // stored with a null id.
                            String webId = priceAlert != null ? priceAlert.getWedId() : null;
                            JSONObject resultObject = jsonObject.optJSONObject("Result");
                            if (resultObject != null && resultObject.has("id")) {
                                webId = resultObject.getString("id");
                            }
                            saved(amount, fiat, webId);
                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                            SessionHelper.showTokenExpireDialog(mContext);
                        } else if (result.equalsIgnoreCase("Session Expired")) {
                            SessionHelper.renewNodeAuth(AddPriceAlert.this, () -> sendReq(amount));
                        } else {
                            appAlertDialog.show(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    dismissProgress();
                    // HTTP errors are split through SessionHelper the same way, with session
                    // expiry checked before unauthenticated.
                    if (SessionHelper.isSessionExpired(error)) {
                        SessionHelper.renewNodeAuth(AddPriceAlert.this, () -> sendReq(amount));
                    } else if (SessionHelper.isUnauthenticated(error)) {
                        SessionHelper.showTokenExpireDialog(mContext);
                    } else {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.no_connection));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the alert the way the alert list does (the wallet type in walletName, the wallet name
     * in walletType), hands it to the open list and closes.
     */
    private void saved(String amount, String fiat, String webId) {
        // The alert option comes from the edited alert, or is 1 for a new one. isAbove becomes 1
        // or 0.
        PriceAlert alert = new PriceAlert(currencyType.getWalletId(), currencyType.getType(), currencyType.getcLogo(),
                currencyType.getName(), amount, priceAlert != null ? priceAlert.getAlertOption() : 1, isAbove ? 1 : 0, 1);
        if (priceAlert != null) {
            // The local id and icon of the edited alert carry over to the stored copy.
            alert.setId(priceAlert.getId());
            alert.setCurrencyIcon(priceAlert.getCurrencyIcon());
        }
        alert.setWedId(webId);
        // The fiat currency stored is the one read once in sendReq and sent with the request.
        alert.setCurrencyType(fiat);
        // The alert is stored before it is broadcast, so the list receives the same values the
        // database holds.
        dbHelper.insertOrUpdatePriceAlert(alert);
        Intent intent = new Intent("com.mellevik.org.fragment.price");
        intent.putExtra("priceAlert", alert);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    private void showProgress() {
        // Any previous dialog is closed first, so at most one progress dialog is referenced.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, Util.getStringResourceByName(mContext, R.string.pleasewait), true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so a second call does nothing.
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen closes leaves no progress dialog behind.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
