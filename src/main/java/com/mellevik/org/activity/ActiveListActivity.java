/*
 * Shows the user's currencies from the local database in a searchable list and lets each row
 * toggle its favorite flag. A tap sends the new favorite state to the server first. Only a
 * confirmed success writes the database, redraws the row and broadcasts the change. Session
 * responses change the flow: an expired session fetches a fresh node API auth value and repeats
 * the same request, while "Unauthenticated." opens a dialog that sends the user back to login. The
 * list is reloaded from the database on every resume, and the search box filters that cached list
 * without querying the database again.
 */
package com.mellevik.org.activity;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.mellevik.org.model.CurrencyType;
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

import org.json.JSONObject;

/**
 * Also implements ExtrasKey; no member of that interface is used in the code shown.
 */
public class ActiveListActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private RecyclerView rv_list;
    /**
     * Always the adapter attached to rv_list, whether it holds the full list or a filtered one, so
     * updateFavStatus notifies the list the user actually sees.
     */
    private CurrencyAdapter adapter;
    private EditText et_search;
    private Typeface mRegular;
    private TextView tv_no_data;
    private MellevikDbHelper dbHelper;
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Full list read by displayAdapter on each resume; the search filter always works from this
     * list, never from the filtered one.
     */
    private List<CurrencyType> dbCurrencies;

    /**
     * Only afterTextChanged does work: it rebuilds the adapter from dbCurrencies on every edit.
     */
    TextWatcher textwatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            try {
                List<CurrencyType> filteredList = new ArrayList<>();
                // A query that is empty or only whitespace takes the else branch and shows the
                // full list, so clearing the box undoes any filter.
                if (dbCurrencies != null && !dbCurrencies.isEmpty() && et_search.getText().toString().trim().length() > 0) {
                    int list_size = dbCurrencies.size();
                    for (int i = 0; i < list_size; i++) {
                        CurrencyType currencyType = dbCurrencies.get(i);
                        if (currencyType != null) {
                            String name = currencyType.getName();
                            String type = currencyType.getType();

                            String str_search = et_search.getText().toString();

                            // Case-insensitive substring match on either the name or the type,
                            // using the trimmed query; for example " bt" becomes "bt" and matches
                            // a type of "BTC".
                            if (name.toLowerCase(Locale.ENGLISH).contains(str_search.toLowerCase(Locale.ENGLISH).trim()) ||
                                    type.toLowerCase(Locale.ENGLISH).contains(str_search.toLowerCase(Locale.ENGLISH).trim())) {
                                filteredList.add(dbCurrencies.get(i));
                            }
                        }
                    }
                    // With no matches, the old adapter stays attached but the list is hidden and
                    // the no-data text shown.
                    if (filteredList.size() > 0) {
                        adapter = new CurrencyAdapter(mContext, filteredList);
                        rv_list.setAdapter(adapter);
                        tv_no_data.setVisibility(View.GONE);
                        rv_list.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        rv_list.setVisibility(View.GONE);
                    }
                } else {
                    // Also handles a null or empty dbCurrencies, because CurrencyAdapter swaps
                    // null for an empty list and the visibility follows hasData.
                    adapter = new CurrencyAdapter(mContext, dbCurrencies);
                    rv_list.setAdapter(adapter);
                    boolean hasData = dbCurrencies != null && !dbCurrencies.isEmpty();
                    tv_no_data.setVisibility(hasData ? View.GONE : View.VISIBLE);
                    rv_list.setVisibility(hasData ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_activelist);
            mContext = ActiveListActivity.this;
            Util.setLocale(ActiveListActivity.this);
            // init sets up the views and the search listener but loads no data; onResume fills the
            // list.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mRegular before any ViewHolder exists, which matters because ViewHolder reads it in its
     * constructor.
     */
    private void init() {
        try {
            mRegular = Util.getRegular(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            rv_list = findViewById(R.id.rv_list);
            rv_list.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(layoutManager);
            layoutManager.setSmoothScrollbarEnabled(true);
            findViewById(R.id.ll_home).setOnClickListener(this);
            dbHelper = MellevikApplication.getDBInstance();
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.create_fav_list));
            tv_no_data = findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
            tv_no_data.setText(getString(R.string.no_fav_data));
            et_search = findViewById(R.id.et_search);
            et_search.setTypeface(mRegular);
            et_search.setHint(getString(R.string.search_currencies));
            tv_title.setText(getString(R.string.create_fav_list));
            // Added last, after et_search and tv_no_data are found, so the watcher never runs
            // against unset views.
            et_search.addTextChangedListener(textwatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from the database and always shows the full list, even if search text is still in
     * et_search; an empty or null result shows the no-data text instead.
     */
    private void displayAdapter() {
        try {
            // The false argument is passed to the helper as given; which rows it selects is
            // decided in MellevikDbHelper.
            dbCurrencies = dbHelper.getCurencyFavInfo(false);
            if (dbCurrencies != null && dbCurrencies.size() > 0) {
                rv_list.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.GONE);
                adapter = new CurrencyAdapter(mContext, dbCurrencies);
                rv_list.setAdapter(adapter);
            } else {
                tv_no_data.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so favorite changes written to the database elsewhere appear
            // when the user comes back.
            displayAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home button leaves the screen with the same slide-out animation as the back
            // button.
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Dismisses any earlier dialog first, so the field never loses track of a dialog that is still
     * showing.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the field makes further calls no-ops, so callbacks and onDestroy can
                // call this freely.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds CurrencyType rows and routes each row tap to sendFavReq.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private Context mContext;
        private List<CurrencyType> currencyList;

        private CurrencyAdapter(Context mContext, List<CurrencyType> currencyList) {
            super();
            this.mContext = mContext;
            // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
            this.currencyList = currencyList == null ? new ArrayList<>() : currencyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activelist, parent, false);
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                // The logo is hidden first because the holder may be recycled from a row that had
                // a logo; a row with a blank cLogo keeps it hidden.
                CurrencyType currencyType = currencyList.get(position);
                holder.iv_currency_logo.setVisibility(View.GONE);

                if (currencyType != null) {
                    String name = currencyType.getName();
                    String cLogo = currencyType.getcLogo();
                    int isFav = currencyType.getIsFav();
                    // Writes back the value just read, so the model is not changed.
                    currencyType.setIsFav(isFav);
                    boolean isIconLoaded = currencyType.isIconLoaded();

                    if (isFav == 0) {
                        holder.chk_toggle.setImageResource(R.drawable.unfavorite_hash);
                    } else {
                        holder.chk_toggle.setImageResource(R.drawable.favorite_hash);
                    }
                    holder.tv_currency_name.setText(name);
                    // The icon URL is this stored prefix plus cLogo, for example prefix
                    // ".../coins/" and cLogo "btc.svg" give ".../coins/btc.svg".
                    String icon_paths = Util.getValuePreferences(mContext, "coin_image_path");

                    if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                        holder.iv_currency_logo.setVisibility(View.VISIBLE);
                        // Once an item's icon is marked loaded, the next rebind leaves the image
                        // view as it is and clears the mark.
                        if (isIconLoaded) {
                            currencyType.setIconLoaded(false);
                        }
                        if (!isIconLoaded) {
                            String imagePath = icon_paths + cLogo;
                            // The memory cache is skipped, so each load that runs here fetches the
                            // image again.
                            GlideApp.with(mContext)
                                    .load(imagePath)
                                    .skipMemoryCache(true)
                                    .into(holder.iv_currency_logo);
                        }
                    }

                    // The item is captured at bind time, but the position is read when tapped, so
                    // it matches the row's current place in the adapter.
                    holder.ll_main.setOnClickListener(v -> {
                        try {
                            int ad_pos = holder.getAdapterPosition();
                            sendFavReq(currencyType, ad_pos, holder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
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
     * Inner (not static) so it can use the activity's mRegular font.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_currency_name, tv_currency;
        private ImageView iv_currency_logo, chk_toggle;
        private LinearLayout ll_main;

        public ViewHolder(View view) {
            super(view);
            tv_currency_name = view.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            tv_currency = view.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            iv_currency_logo = view.findViewById(R.id.iv_currency_logo);
            ll_main = view.findViewById(R.id.ll_main);
            chk_toggle = view.findViewById(R.id.chk_toggle);
        }
    }

    /**
     * Called only from a successful server reply. It flips the database value, the model, the
     * toggle icon and the list row together, then tells listeners.
     */
    private void updateFavStatus(CurrencyType currencyType, int ad_pos, final ViewHolder viewHolder) {
        try {
            int isFav = currencyType.getIsFav();
            String wId = currencyType.getWalletId();
            // Only 1 counts as favorite; any other value is treated as not favorite and becomes 1.
            if (isFav == 1) {
                dbHelper.updateCurrency("isFav", "0", wId);
                currencyType.setIsFav(0);
                viewHolder.chk_toggle.setImageResource(R.drawable.unfavorite_hash);
                // Set just before notifyItemChanged so the rebind it triggers skips reloading the
                // logo; onBindViewHolder then clears the flag.
                currencyType.setIconLoaded(true);
                if (adapter != null) {
                    // Passes currencyType as the payload; this adapter has no payload-aware bind,
                    // so the full onBindViewHolder runs.
                    adapter.notifyItemChanged(ad_pos, currencyType);
                }
                // Local broadcast of a removed favorite, carrying the updated item under
                // "favRtype"; receivers must be registered for this action.
                Intent fal = new Intent("com.mellevik.org.fragment.fav");
                fal.putExtra("favRtype", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(fal);
            } else {
                dbHelper.updateCurrency("isFav", "1", wId);
                currencyType.setIsFav(1);
                viewHolder.chk_toggle.setImageResource(R.drawable.favorite_hash);
                currencyType.setIconLoaded(true);
                if (adapter != null) {
                    adapter.notifyItemChanged(ad_pos, currencyType);
                }
                Intent fal = new Intent("com.mellevik.org.fragment.fav");
                // An added favorite uses the "favAtype" extra instead, so receivers can tell the
                // two cases apart by key.
                fal.putExtra("favAtype", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(fal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* favorite section */
    private void sendFavReq(final CurrencyType currencyType, final int ad_pos, final ViewHolder viewHolder) {
        // Sends the toggle request for one item. Its callbacks either update the row or recover
        // the session. It is also called again by getNodeAPIAuth with the same arguments.
        try {
            // With no network, nothing is sent and the user gets an alert; dismissProgress covers
            // a dialog left over from a retry.
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }

            int isFav = currencyType.getIsFav();
            String wId = currencyType.getWalletId();
            String walletSymbol = currencyType.getType();
            // A missing wallet id stops the request, since both the server call and the database
            // update are keyed by it.
            if (wId == null || TextUtils.isEmpty(wId)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }

            // This dialog stays up until a callback dismisses it. The session-expired path keeps
            // it open while getNodeAPIAuth runs.
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            final Map<String, String> jsonParams = new HashMap<>();
            jsonParams.put("platform", "1");
            // A wallet id of "0" is sent as "32"; every other id is sent unchanged.
            if (wId.equalsIgnoreCase("0")) {
                jsonParams.put("wallet_id", "32");
            } else {
                jsonParams.put("wallet_id", wId);
            }
            // favorite_status is the state being requested, the opposite of the current isFav, for
            // example isFav 1 sends "0".
            if (isFav == 1) {
                jsonParams.put("favorite_status", "0");
            } else {
                jsonParams.put("favorite_status", "1");
            }
            jsonParams.put("wallet_symbol", walletSymbol);

            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // Built as tokenType, one space, then the stored token.
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("addWalletToFavoritesList " + jsonParams);

            // The callback's showProgress hook is left empty because this activity shows its own
            // dialog.
            BrexilyCallRequest brexilylistCallRequest = new BrexilyCallRequest(mContext, "addWalletToFavoritesList", headers, jsonParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("addWalletToFavoritesList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            // getString throws when "status" or "Result" is missing. That
                            // exception is caught below, which shows the generic alert.
                            String status = jsonObject.getString("status");
                            String result = jsonObject.getString("Result");

                            // Only status "Success" with a non-blank Result changes anything
                            // locally; a blank Result counts as failure.
                            if (status != null && !TextUtils.isEmpty(status) && status.equalsIgnoreCase("Success")) {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    dismissProgress();
                                    updateFavStatus(currencyType, ad_pos, viewHolder);
                                } else {
                                    dismissProgress();
                                    appAlertDialog.show(mContext.getString(R.string.somethingwent));
                                }
                            } else if (status != null && !TextUtils.isEmpty(status) && result != null && !TextUtils.isEmpty(result)) {
                                // Other statuses are handled by the Result text:
                                // "Unauthenticated." leads to login, "Session Expired" refreshes
                                // auth and retries, and any other text is shown to the user as is.
                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                    dismissProgress();
                                    showTokenExpireDialog();
                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                    // The progress dialog is left showing here; the retried
                                    // sendFavReq replaces it through showProgress.
                                    getNodeAPIAuth(currencyType, ad_pos, viewHolder);
                                } else {
                                    dismissProgress();
                                    appAlertDialog.show(result);
                                }
                            } else {
                                dismissProgress();
                                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                            }
                        } else {
                            dismissProgress();
                            appAlertDialog.show(mContext.getString(R.string.somethingwent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // The dialog is dismissed up front, so during an auth refresh started here no
                    // progress is shown until the retry opens a new one.
                    try {
                        dismissProgress();
                        Util.showLog("addWalletToFavoritesList eror " + error.toString());
                        // The raw error body is decoded with the platform default charset and
                        // parsed as JSON; without a body, the generic alert at the end is shown.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                            if (errorObj.getMessage() != null) {
                                // A body that is not JSON makes this throw. The catch below then
                                // shows the generic alert.
                                JSONObject jsonObject = new JSONObject(errorObj.getMessage());
                                Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                                // These keys are checked in order as if/else: when "status" is
                                // present, "error" and "message" are never read, even if its value
                                // matches none of the three.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(currencyType, ad_pos, viewHolder);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(currencyType, ad_pos, viewHolder);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(currencyType, ad_pos, viewHolder);
                                        return;
                                    }
                                } else if (jsonObject.has("error")) {
                                    // Only the exact text "Unauthenticated." (any case) under
                                    // "error" or "message" opens the login dialog; other messages
                                    // fall through to the generic alert.
                                    String error_msg = jsonObject.getString("error");
                                    if (error_msg != null && !TextUtils.isEmpty(error_msg)) {
                                        if (error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                } else if (jsonObject.has("message")) {
                                    String error_msg = jsonObject.getString("message");
                                    if (error_msg != null && !TextUtils.isEmpty(error_msg)) {
                                        if (error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached for every failure not handled above, including a JSON body with
                        // none of the recognised values.
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    }
                }

                @Override
                public void showProgress() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a new nodeApiAuth value for the stored user and, on success, repeats sendFavReq.
     */
    private void getNodeAPIAuth(final CurrencyType currencyType, final int ad_pos, final ViewHolder viewHolder) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            final Map<String, String> jsonParams = new HashMap<>();
            jsonParams.put("user_id", userId);
            jsonParams.put("app_name", "MELLEVIK");
            final Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + jsonParams.toString());

            // The same header scheme as the favorite request is used, so the existing token must
            // still be valid for this call.
            CallRequest share = new CallRequest(mContext, "requestForNodeApiAuth", headers, jsonParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // the response carries the auth token, so it is not logged
                        Util.showLog("rNodeApi suce");
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            // Because isFav has not changed yet, the repeated sendFavReq asks for
                            // the same target state as the first attempt.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                // The retry starts a new round trip; if the server again reports
                                // an expired session, the refresh runs again.
                                sendFavReq(currencyType, ad_pos, viewHolder);
                            } else {
                                // A non-success reply only closes the progress dialog; the user
                                // sees no alert and the favorite stays unchanged.
                                dismissProgress();
                            }
                        } else {
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // A failed refresh is only logged after the dialog is dismissed; the user gets
                    // no message.
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                            if (errorObj.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorObj.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most one expiry dialog at a time by dismissing any previous one first.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(ActiveListActivity.this, "", new DialogCallback() {
            @Override
            public void onSuccess(String succMsg) {
                // Resets the stored profile and verification flags and reapplies the language
                // before going to login.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent logoutIntent = new Intent(mContext, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so back cannot
                // return here after logout.
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logoutIntent);
                finish();
            }

            // Dismissing the dialog this way takes no action and leaves the user on this screen.
            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Same pattern as dismissProgress: dismiss if showing, then clear the field.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Closes both dialogs so neither stays attached to a destroyed window; network callbacks
     * already started are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
