/*
 * Loads the user's wallet coins from the server, caches every coin in the local database, and
 * shows the enabled ones in a searchable list. Tapping a row returns that coin to the calling
 * activity as its result. Control runs from onCreate through init to getCurrencyList, whose
 * callback fills currencyList and then calls updateData. A "Session Expired" reply goes to
 * getNodeAPIAuth, which calls getCurrencyList again; an "Unauthenticated." reply opens the
 * token-expiry dialog, which leads to the login screen. currencyList feeds both the adapter and
 * the search watcher, and a single progress-dialog field is shared by all three requests.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.Currency;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressCryptoActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    /**
     * Gets a new CurrencyAdapter each time the data loads and on every search keystroke, instead
     * of having one adapter's contents updated.
     */
    private RecyclerView rv_list;
    private CurrencyAdapter adapter;
    private Context mContext;
    /**
     * Typefaces are loaded once in init and read by ViewHolder, so init must run before the list
     * creates any row.
     */
    private Typeface mRegular, mmedium, msemibold;
    private EditText et_search_currency;
    /**
     * Holds the latest search matches; afterTextChanged replaces it with a new list on every text
     * change.
     */
    private ArrayList<Currency> searchList;
    private TransparentProgressDialog dialog;
    private MellevikDbHelper dbHelper;
    private LinearLayout ll_home, ll_save;
    private TextView tv_select_currency, tv_currency_desc;
    /**
     * Wallets that sendReq sends to the server; if it is empty, sendReq returns without making a
     * request.
     */
    private ArrayList<Currency> selectedList;
    /**
     * Enabled coins from the last successful fetch, kept in server order; it backs both the full
     * list and the search filter.
     */
    private ArrayList<Currency> currencyList;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshot blocking is applied before setContentView, so the first frame drawn is
        // already covered.
        Util.disableScreenshot(AddressCryptoActivity.this);
        setContentView(R.layout.activity_crypto_currencies);
        try {
            mContext = AddressCryptoActivity.this;
            // The locale is set before init, which reads the localized hint and title strings.
            Util.setLocale(AddressCryptoActivity.this);
            init();
            // Runs after init because the request callback uses dbHelper, currencyList,
            // appAlertDialog and rv_list, which init creates.
            getCurrencyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the "userSelectedWalletsList" endpoint for the user's wallets, with platform set to
     * "1". On success it rebuilds the wallet cache table and appends the enabled coins to
     * currencyList. Error results are sent to the token dialog, to a node-auth refresh, or to an
     * alert.
     */
    private void getCurrencyList() {
        try {
            Util.getValuePreferences(mContext, "userId");
            Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");
            showProgress(getString(R.string.pleasewait));
            Map<String, String> params = new HashMap<>();
            params.put("platform", "1");
            Map<String, String> headers = new HashMap<>();
            headers.put("accept", "application/json");
            // The header joins the stored type and token with a single space; a type "Bearer" and
            // token "abc" give "Bearer abc".
            headers.put("Authorization", token_type + " " + token);

            Util.showLog("params" + params.toString());
            BrexilyCallRequest callRequest = new BrexilyCallRequest(mContext, "userSelectedWalletsList", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A null or empty response only dismisses the progress dialog, and updateData
                    // does not run.
                    if (jsonObject != null && jsonObject.length() > 0) {
                        try {
                            Util.showLog("crypto" + jsonObject.toString());
                            // getString throws if "status" or "Result" is missing; the catch below
                            // then only dismisses the progress dialog.
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    // On success, "Result" holds a JSON array as text, so it is
                                    // parsed a second time here.
                                    JSONArray jsonArray = new JSONArray(result);
                                    if (jsonArray.length() > 0) {
                                        // The cached wallet table is cleared only when the array
                                        // has entries, so an empty result keeps the rows that are
                                        // already stored.
                                        dbHelper.deleteWalletTypes();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            String walletId = jsonObject1.getString("wallet_id");
                                            String symbol = jsonObject1.getString("coin_symbol");
                                            String coinName = jsonObject1.getString("coin_name");
                                            int is_erc20 = jsonObject1.getInt("is_erc20");
                                            String coin_image_path = jsonObject1.getString("coin_image_path");
                                            int status1 = jsonObject1.getInt("status");
                                            String coinImage = jsonObject1.getString("coin_image");

                                            AddresBook addressBook = new AddresBook(walletId, symbol, coinName, is_erc20);
                                            // The database row stores the full logo address,
                                            // meaning the path with the file name appended.
                                            addressBook.setLogo(coin_image_path + coinImage);
                                            addressBook.setIsAdminBlocked(status1);
                                            // Every coin is written to the database, including
                                            // ones whose status is not 1.
                                            dbHelper.insertorUpdateWalletTypes(addressBook);
                                            Currency currency = new Currency();
                                            currency.setWalletId(walletId);
                                            currency.setCountry(coinName);
                                            // The Currency splits the logo into a path
                                            // (country_logo) and a file name (currencyValue);
                                            // onBindViewHolder joins them, so "img/" and "x.png"
                                            // become "img/x.png".
                                            currency.setCountry_logo(coin_image_path);
                                            currency.setCurrency(symbol);
                                            currency.setSymbol(symbol);
                                            currency.setCurrencyValue(coinImage);
                                            currency.setIsERC20(is_erc20);
                                            // Only coins with status 1 appear in the list; any
                                            // other status is cached in the database but not
                                            // shown.
                                            if (status1 == 1) {
                                                currencyList.add(currency);
                                            }
                                        }
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            // Nothing returns here, so control falls through to
                                            // dismissProgress and updateData below.
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            // Returning early skips dismissProgress, so the
                                            // spinner keeps running during the auth refresh and
                                            // the repeated fetch. getCurrencyList's own
                                            // showProgress replaces it afterwards.
                                            getNodeAPIAuth(false);
                                            return;
                                        } else {
                                            appAlertDialog.show(result);
                                        }
                                    }
                                }
                            }
                            dismissProgress();
                            // Also runs after an error result, which leaves the list unchanged if
                            // currencyList is still empty.
                            updateData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    } else {
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The error body bytes become a String through a VolleyError message
                            // so they can be parsed as JSON. A body that is not JSON throws, and
                            // the catch handles it.
                            VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                            if (error2 != null && error2.getMessage() != null) {
                                JSONObject errorObj = new JSONObject(error2.getMessage());
                                Util.showLog("jsonObject " + errorObj.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a new adapter over currencyList only when it has entries; an empty result leaves
     * the RecyclerView as it was.
     */
    private void updateData() {
        try {

            if (currencyList != null && !currencyList.isEmpty()) {
                rv_list.setVisibility(View.VISIBLE);
                adapter = new CurrencyAdapter(mContext, currencyList);
                rv_list.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the shared lists, dialogs and database handle, binds the views, and registers click
     * and text listeners. The lists are created here, before the watcher is attached, so
     * afterTextChanged never sees them null.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            dbHelper = MellevikApplication.getDBInstance();
            selectedList = new ArrayList<>();
            currencyList = new ArrayList<>();
            appAlertDialog = new AppAlertDialog(mContext);
            et_search_currency = (EditText) findViewById(R.id.et_search_currency);
            et_search_currency.setTypeface(mRegular);
            et_search_currency.setHint(Util.getStringResourceByName(AddressCryptoActivity.this, R.string.search));
            ll_save = (LinearLayout) findViewById(R.id.ll_save);
            rv_list = (RecyclerView) findViewById(R.id.rv_list);
            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(llm);
            // The RecyclerView is told its size does not depend on adapter contents, which lets it
            // skip layout passes when items change.
            rv_list.setHasFixedSize(true);
            ll_home = findViewById(R.id.ll_home);

            ll_home.setOnClickListener(this);
            ll_save.setOnClickListener(this);
            et_search_currency.addTextChangedListener(watcher);
            tv_select_currency = findViewById(R.id.tv_select_currency);
            tv_select_currency.setTypeface(msemibold);
            tv_select_currency.setText(Util.getStringResourceByName(mContext, R.string.select_wallet_s));
            tv_currency_desc = findViewById(R.id.tv_currency_desc);
            tv_currency_desc.setTypeface(mRegular);
            // The description line is always hidden on this screen.
            tv_currency_desc.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single expiry dialog: any earlier one is dismissed first. Confirming it resets the
     * profile flag, sets "verify_email" to "twofa", resets the language and opens LoginActivity.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String str) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back
                // cannot return to this screen after login.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {
            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Setting the field to null makes repeated calls harmless and lets showTokenExpireDialog
     * create a fresh dialog.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dialogs are closed here so none stays attached to the window of the destroyed
            // activity.
            dismissProgress();
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new nodeApiAuth value for the stored user id and saves it in preferences. On
     * success it repeats getCurrencyList; any other reply shows the "unable to connect" alert. A
     * failure body reading "Unauthenticated." opens the token dialog.
     */
    private void getNodeAPIAuth(boolean isShowingProgress) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", token_type + " " + token);

            Util.showLog("rNodeApi req " + params.toString());
            CallRequest callRequest = new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        // A reply that is empty or lacks a "Success" status falls through to the
                        // alert below.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                // Returning right after the repeat fetch leaves the progress
                                // dialog to getCurrencyList, which replaces it.
                                getCurrencyList();
                                return;
                            }
                        }
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                            if (error2 != null && error2.getMessage() != null) {
                                JSONObject errorObj = new JSONObject(error2.getMessage());
                                if (errorObj != null && errorObj.length() > 0) {
                                    Util.showLog("eror " + errorObj.toString());
                                    // The "error" key is checked first; "message" is read only
                                    // when "error" is absent, and both accept only the exact text
                                    // "Unauthenticated.", ignoring case.
                                    if (errorObj.has("error")) {
                                        String errorStr = errorObj.getString("error");
                                        if (errorStr != null && !TextUtils.isEmpty(errorStr) && errorStr.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (errorObj.has("message")) {
                                        String errorStr = errorObj.getString("message");
                                        if (errorStr != null && !TextUtils.isEmpty(errorStr) && errorStr.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        // The progress dialog is dismissed after the checks above, so it is also
                        // closed when the body is missing or does not match.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier dialog first, so the field only ever refers to the one being shown.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Clearing the field after dismissing makes later calls no-ops, which is why the callbacks can
     * call this more than once.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_home) {
            finish();
            // The exit animation runs after finish, so the screen slides out to the right.
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } else if (id == R.id.ll_save) {
            sendReq();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Lists coins by name and logo; the symbol text and the symbol icon are hidden for every row.
     * It is an inner class, so a row tap can set the result on the activity directly.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Currency> currencyList;
        private Context mContext;

        public CurrencyAdapter(Context mContext, ArrayList<Currency> currencyList) {

            this.mContext = mContext;
            // The given list is kept as is, so later changes to currencyList show through. A null
            // list is replaced by an empty one so that getItemCount never fails.
            this.currencyList = currencyList == null ? new ArrayList<>() : currencyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_currency, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                final Currency currency = currencyList.get(position);
                currency.getWalletId();
                String countryName = currency.getCountry();
                String symbol = currency.getCurrency();
                String logo = currency.getCountry_logo();

                holder.tv_currency_name.setText(countryName);
                holder.tv_currency.setText(symbol);
                holder.iv_symbol.setVisibility(View.GONE);
                holder.tv_currency.setVisibility(View.GONE);
                // The logo address is the stored path plus the file name. Skipping the memory
                // cache makes Glide fetch the image again instead of reusing a copy in memory.
                if (logo != null && !TextUtils.isEmpty(logo)) {
                    logo = logo + currency.getCurrencyValue();
                    GlideApp.with(mContext).load(logo).skipMemoryCache(true).into(holder.iv_currency_logo);
                } else {
                    // Clearing the Glide request before setting the fallback icon stops a pending
                    // load from a recycled row from replacing it.
                    GlideApp.with(mContext).clear(holder.iv_currency_logo);
                    holder.iv_currency_logo.setImageResource(R.drawable.ic_launcher);
                }
                // A tap sends the chosen Currency back under the extra "currency" with RESULT_OK
                // and closes the screen; the caller reads it in its result handler.
                holder.ll_main.setOnClickListener(v -> {
                    try {
                        Intent data = new Intent();
                        data.putExtra("currency", currency);
                        setResult(Activity.RESULT_OK, data);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return currencyList.size();
        }

    }

    /**
     * Binds one row's views and applies the activity's regular typeface to both text views; that
     * typeface must already be loaded by init.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_currency_name;
        private TextView tv_currency;
        private ImageView iv_currency_logo, iv_symbol;
        private LinearLayout ll_main;

        public ViewHolder(View view) {
            super(view);
            tv_currency_name = (TextView) view.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            tv_currency = (TextView) view.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            iv_currency_logo = (ImageView) view.findViewById(R.id.iv_currency_logo);

            iv_symbol = (ImageView) view.findViewById(R.id.iv_symbol);
            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        }
    }







    /**
     * Filters the list on each edit by a case-insensitive substring match against either the coin
     * name or its symbol. The query is trimmed, and Locale.ENGLISH keeps the lowercasing the same
     * in every device language.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchList = new ArrayList<>();
            // A blank or space-only query, or an empty currencyList, shows the full list again.
            if (et_search_currency != null && currencyList != null && !currencyList.isEmpty() && et_search_currency.getText().toString().trim().length() > 0) {
                int count = currencyList.size();


                for (int i = 0; i < count; i++) {
                    Currency currency = currencyList.get(i);
                    if (currency != null) {
                        String countryName = currency.getCountry();
                        String symbol = currency.getCurrency();
                        // The query " BT " is trimmed and lowercased to "bt", so it matches the
                        // symbol "BTC" even when the name does not contain it.
                        if (countryName.toLowerCase(Locale.ENGLISH).contains(et_search_currency.getText().
                                toString().toLowerCase(Locale.ENGLISH).trim()) ||
                                symbol.toLowerCase(Locale.ENGLISH).contains(et_search_currency.getText().
                                        toString().toLowerCase(Locale.ENGLISH).trim())) {
                            searchList.add(currencyList.get(i));
                        }
                    }
                }
                adapter = new CurrencyAdapter(mContext, searchList);
                rv_list.setAdapter(adapter);
            } else {
                adapter = new CurrencyAdapter(mContext, currencyList);
                rv_list.setAdapter(adapter);
            }
        }
    };

    /**
     * Builds a JSON object string that maps each selected wallet id to its selection state and
     * posts it to "getUserWalletsList" with wallet_status "1". The screen then closes whether the
     * request succeeds or fails.
     */
    private void sendReq() {
        try {
            String wallIdString = null;
            for (Currency currency : selectedList) {
                String wallId = currency.getWalletId();
                // Each entry is a quoted id followed by the raw value, so ids "a" and "b" with
                // states 1 and 0 become "a":1,"b":0.
                String selectedStr = "\"" + wallId + "\":" + currency.getIsSelected();
                if (wallIdString == null) {
                    wallIdString = selectedStr;
                } else {
                    wallIdString = wallIdString + "," + selectedStr;
                }
            }
            if (wallIdString == null) {
                return;
            }
            showProgress(getString(R.string.pleasewait));
            // The braces are added only after the loop, so a single entry gives {"a":1} and not a
            // string with an extra comma.
            wallIdString = "{" + wallIdString + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("wallet_ids", wallIdString);
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", token_type + " " + token);

            Util.showLog("req " + params.toString());
            CallRequest callRequest = new CallRequest(mContext, "getUserWalletsList", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // The success branch and the fall-through below do the same thing,
                                // so the status does not change the result for the user.
                                if (status.equalsIgnoreCase("success")) {
                                    dismissProgress();
                                    finish();
                                    return;
                                }
                            }
                        }
                        dismissProgress();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // The activity finishes before the error body is logged; the logging only
                        // reads the error object, so it still runs.
                        finish();
                        Util.showLog("eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                            if (error2 != null && error2.getMessage() != null) {
                                JSONObject errorObj = new JSONObject(error2.getMessage());
                                if (errorObj != null && errorObj.length() > 0) {
                                    Util.showLog("eror " + errorObj.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
