/*
 * Shows a list of rows received by local broadcast, grouped under gainers and losers headers, and
 * lets the user toggle each row's favorite flag on the server. onCreateView inflates the layout
 * and runs init, which wires the RecyclerView and loads the typefaces; it then registers
 * notifyTransfers, which stores the broadcast list in currencyTypes and calls displayAdapter to
 * build a fresh CurrencyAdapter. Tapping a star calls sendFavReq. On success, updateFavStatus
 * writes the new flag to the local database, updates the shared CurrencyType, refreshes the row
 * and broadcasts the change. When the session has expired, getNodeAPIAuth fetches a new session id
 * and calls sendFavReq again.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.CryptoInfoActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoversFragment extends Fragment implements ExtrasKey {
    private View rootview;
    private Context mContext;
    private RecyclerView rv;
    private CurrencyAdapter currencyAdapter;
    private ProgressBar progressBar1;
    private TextView tv_no_data;
    /**
     * Holds the list from the most recent broadcast. The adapter keeps this same list reference,
     * so when updateFavStatus calls set on it, the adapter's data changes as well.
     */
    private List<CurrencyType> currencyTypes;
    private Typeface mmedium;
    private Typeface mRegular, msemibold;
    /**
     * Holds at most one progress dialog at a time, because showProgress dismisses the previous one
     * before creating another.
     */
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    private MellevikDbHelper dbHelper;
    /**
     * Prefix placed before cap, volume and price values. It is reread from preferences in init and
     * again on every broadcast, so a changed currency shows up when the next list arrives.
     */
    private String currencySymbol;

    public MoversFragment() {
        // Required empty public constructor
    }

    public static MoversFragment newInstance() {
        return new MoversFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle setInitialSavedState) {
        try {
            Util.showLog("onCreateView");
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootview = inflater.inflate(R.layout.fragment_movers, container, false);
            // The host activity serves as the context. The later casts to Activity for transitions
            // and finish() depend on this.
            mContext = getActivity();
            Util.setLocale(mContext);
            init();
            // Registered after init so the views already exist when a list arrives, and
            // unregistered in onDestroyView. updateFavStatus sends intents with this same action,
            // but they carry favRtype or favAtype rather than moversList, so this receiver ignores
            // them.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers");
                // Only intents that carry a moversList extra are handled. Any other intent on this
                // action is dropped.
                if (intent != null && intent.hasExtra("moversList")) {
                    currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
                    // Replaces the whole list. displayAdapter then builds a new adapter instead of
                    // notifying the old one.
                    currencyTypes = intent.getParcelableArrayListExtra("moversList");
                    displayAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            // Uses the database helper shared through the application object. updateFavStatus
            // later writes favorite flags through it.
            dbHelper = MellevikApplication.getDBInstance();

            currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");

            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            msemibold = Util.getSemiBold(mContext);

            rv = rootview.findViewById(R.id.rv);
            // Tells RecyclerView that changes to its items never change the RecyclerView's own
            // size, so adapter updates skip a full re-layout of the list.
            rv.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(layoutManager);
            layoutManager.setSmoothScrollbarEnabled(true);

            progressBar1 = rootview.findViewById(R.id.progressBar1);
            tv_no_data = rootview.findViewById(R.id.tv_no_data);

            tv_no_data.setTypeface(mRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayAdapter() {
        try {
            // The progress bar is hidden on both paths, so a null or empty list ends with the
            // no-data text showing.
            progressBar1.setVisibility(View.GONE);
            if (currencyTypes != null && !currencyTypes.isEmpty()) {
                int size = currencyTypes.size();
                tv_no_data.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                currencyAdapter = new CurrencyAdapter(mContext, currencyTypes);
                rv.setAdapter(currencyAdapter);
                // Sets the cache size to the row count, so every row that scrolls off can be kept
                // bound. For example, 20 rows allows up to 20 detached views, each with its loaded
                // chart WebView, to come back without rebinding or reloading.
                rv.setItemViewCacheSize(size);
            } else {
                tv_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the row's WebView and loads the chart URL into it. The row's progress bar stays
     * visible until the page finishes loading.
     */
    private void startWebView(String url, ViewHolder holder) {
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes every bind fetch the chart fresh from the network instead of
            // reusing a cached copy.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layers are used from KitKat onward and software layers below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Returning false from shouldOverrideUrlLoading keeps any navigation inside the row's
            // WebView instead of handing it to another app.
            holder.webView.setWebViewClient(new WebViewClient() {
                public void onLoadResource(WebView view, String url) {
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                // Waits 200 ms after the page finishes, then hides the progress bar and makes the
                // WebView visible. This method only ever makes the WebView visible and never hides
                // it.
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Show the chart shortly after it has rendered
                        holder.webView.postDelayed(() -> {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.webView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two row types come from the same list: header entries, picked by isHeader, and currency
     * entries.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_HEADER = 0;
        private final int VIEW_ITEM = 1;
        private List<CurrencyType> cuurencyList;
        private Context mContext;

        public CurrencyAdapter(Context context, List<CurrencyType> currencyList) {
            // A null list becomes an empty one, so getItemCount and the get calls never run on
            // null.
            if (currencyList == null) cuurencyList = new ArrayList<CurrencyType>();
            else cuurencyList = currencyList;
            this.mContext = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows inflate view_header_market. Every other view type inflates
            // view_topwallets.
            if (viewType == VIEW_HEADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.view_header_market, parent, false);
                return new HeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topwallets, parent, false);
                return new ViewHolder(v);
            }
        }

        @Override
        public int getItemCount() {
            return cuurencyList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry or a non-header entry is treated as an ordinary item row.
            if (cuurencyList != null && !cuurencyList.isEmpty()) {
                CurrencyType currencyType = cuurencyList.get(position);
                if (currencyType != null && currencyType.isHeader()) {
                    return VIEW_HEADER;
                }
            }
            return VIEW_ITEM;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    CurrencyType currencyType = cuurencyList.get(position);
                    if (currencyType != null) {
                        // headerPos 2 shows the green arrow with the gainers text, and 3 shows the
                        // red arrow with the losers text. Any other value only makes the arrow
                        // visible and keeps whatever image and text the layout or a previous bind
                        // left.
                        int headerPos = currencyType.getHeaderPos();
                        headerViewHolder.iv_arrow.setVisibility(View.VISIBLE);
                        if (headerPos == 2) {
                            headerViewHolder.iv_arrow.setImageResource(R.drawable.down_arrow_green);
                            headerViewHolder.tv_fav.setText(getString(R.string.gainers));
                        } else if (headerPos == 3) {
                            headerViewHolder.iv_arrow.setImageResource(R.drawable.down_arrow_red);
                            headerViewHolder.tv_fav.setText(getString(R.string.losers));
                        }
                    }
                } else {
                    ViewHolder vh = (ViewHolder) holder;
                    CurrencyType currencyType = cuurencyList.get(position);

                    if (currencyType != null) {
                        int isFav = currencyType.getIsFav();
                        String name = currencyType.getName();
                        String marketCap = currencyType.getMarketCap();
                        String volume24h = currencyType.getVolume24h();
                        String cryptoRate = currencyType.getCryptoRate();
                        String change24hr = currencyType.getChange24hr();
                        String linechart24hLink = currencyType.getLinechart24hLink();
                        String rankValue = currencyType.getRankValue();

                        // The rank is hidden first and shown only when a value exists, so a
                        // recycled holder never keeps a previous row's rank. Empty name, cap,
                        // volume or price fields are simply not set, so they keep their earlier
                        // text.
                        vh.tv_rank.setVisibility(View.GONE);
                        vh.tv_currency_name.setVisibility(View.VISIBLE);
                        if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                            vh.tv_rank.setText(rankValue);
                            vh.tv_rank.setVisibility(View.VISIBLE);
                        }

                        if (name != null && !TextUtils.isEmpty(name)) {
                            vh.tv_name.setText(name);
                        }
                        if (marketCap != null && !TextUtils.isEmpty(marketCap)) {
                            vh.tv_marketcap.setText("Cap " + currencySymbol + marketCap);
                        }
                        if (volume24h != null && !TextUtils.isEmpty(volume24h)) {
                            vh.tv_volume.setText("Vol " + currencySymbol + volume24h);
                        }
                        if (cryptoRate != null && !TextUtils.isEmpty(cryptoRate)) {
                            // Commas are removed before parsing. For example, "1,234.5" becomes
                            // "1234.5", which parses to 1234.5 and is then formatted to two
                            // decimals. A rate that is not numeric throws, and the outer catch
                            // then skips the rest of this row's bind.
                            if (cryptoRate.contains(",")){
                                cryptoRate = cryptoRate.replaceAll(",", "");
                            }
                            vh.tv_price.setText(currencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(cryptoRate)));
                        }

                        if (isFav == 1) {
                            vh.iv_fav.setImageResource(R.drawable.star_active);
                        } else {
                            vh.iv_fav.setImageResource(R.drawable.star_hash);
                        }

                        if (change24hr != null && !TextUtils.isEmpty(change24hr)) {
                            // Direction is decided by a '-' anywhere in the text. "-2.31%" gets
                            // the maroon background and the loss color; anything else gets the
                            // gain styling. The same text goes into both ticker fields.
                            if (change24hr.contains("-")) {
                                vh.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                vh.tv_graph_value.setTextColor(getResources().getColor(R.color.loss_red));
                            } else {
                                vh.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                vh.tv_graph_value.setTextColor(getResources().getColor(R.color.gain_blue));
                            }
                            vh.tv_coin_graph.setText(change24hr);
                            vh.tv_graph_value.setText(change24hr);
                        }

                        // The logo and chart load only while isIconLoaded is false.
                        // updateFavStatus sets it to true before notifying, so a favorite toggle
                        // rebinds the row without reloading the logo or restarting the chart.
                        if (!currencyType.isIconLoaded()) {
                            String cLogo = currencyType.getcLogo();
                            if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                                // The stored logo value is a relative path that becomes a full
                                // address when CURRENCY_URL is put in front of it. Glide then
                                // decodes it as a 200x200 bitmap and shows the error drawable if
                                // the load fails.
                                cLogo = CURRENCY_URL + cLogo;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(cLogo)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(vh.iv_logo);
                            }
                            if (linechart24hLink != null && !TextUtils.isEmpty(linechart24hLink)) {
                                startWebView(linechart24hLink, vh);
                            }
                        }

                        // The position is read when the star is clicked, not at bind time, so the
                        // current adapter index is used. The CurrencyType is the one captured
                        // during this bind.
                        vh.iv_fav.setOnClickListener(v -> {
                            try {
                                int pos = vh.getAdapterPosition();
                                sendFavReq(currencyType, vh, pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Opens CryptoInfoActivity, passing the row's CurrencyType under
                        // "cryptoType", and plays a slide-left transition on the host activity.
                        vh.ll_sub.setOnClickListener(v -> {
                            try {
                                Intent intent = new Intent(mContext, CryptoInfoActivity.class);
                                intent.putExtra("cryptoType", currencyType);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up each row's views once and applies the fragment's typeface fields. This means
     * holders are only styled as intended if init ran first.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo, iv_fav;
        private LinearLayout ll_sub,ll_coingraph;
        private TextView tv_name, tv_marketcap, tv_volume, tv_coin_graph,tv_rank,tv_currency_name;
        private TickerView tv_price,tv_graph_value;
        private WebView webView;
        private ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            ll_sub = itemView.findViewById(R.id.ll_sub);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_name.setTypeface(mmedium);
            tv_marketcap = itemView.findViewById(R.id.tv_marketcap);
            tv_marketcap.setTypeface(mRegular);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_volume.setTypeface(mRegular);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_coin_graph = itemView.findViewById(R.id.tv_coin_graph);
            tv_coin_graph.setTypeface(mmedium);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            webView = itemView.findViewById(R.id.webView);
            progressBar = itemView.findViewById(R.id.progressBar);
            tv_rank = itemView.findViewById(R.id.tv_rank);
            tv_rank.setTypeface(msemibold);
            tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            ll_coingraph = itemView.findViewById(R.id.ll_coingraph);
            tv_graph_value = itemView.findViewById(R.id.tv_graph_value);
            tv_graph_value.setTypeface(mmedium);
        }
    }

    /**
     * tv_fav_notfound is looked up and given a typeface here, but the adapter never sets its text.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_fav, tv_fav_notfound;
        public ImageView iv_arrow;

        private HeaderViewHolder(View view) {
            super(view);
            tv_fav = view.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = view.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
            iv_arrow = view.findViewById(R.id.iv_arrow);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any open dialogs and unregisters the receiver that onCreateView registered, so no
        // broadcast reaches this fragment after its views are gone.
        super.onDestroyView();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the server confirms the change. A flag of 1 becomes 0 in the database, the
     * object and the star; any other value becomes 1. The list entry is replaced and the row is
     * notified. The broadcast carries favRtype on removal and favAtype on addition.
     */
    private void updateFavStatus(CurrencyType currencyType, ViewHolder myHolder, int position) {
        if (currencyType != null) {
            try {
                int isFav = currencyType.getIsFav();
                String wallId = currencyType.getWalletId();
                if (isFav == 1) {
                    dbHelper.updateCurrency("isFav", "0", wallId);
                    currencyType.setIsFav(0);
                    // Marking the icon as loaded stops the rebind triggered by notifyItemChanged
                    // from reloading the logo and restarting the chart WebView.
                    currencyType.setIconLoaded(true);
                    myHolder.iv_fav.setImageResource(R.drawable.star_hash);
                    currencyTypes.set(position, currencyType);
                    if (currencyAdapter != null)
                        currencyAdapter.notifyItemChanged(position, currencyType);
                    Intent intent = new Intent("com.mellevik.org.fragment.fav");
                    intent.putExtra("favRtype", currencyType);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    dbHelper.updateCurrency("isFav", "1", wallId);
                    currencyType.setIsFav(1);
                    currencyType.setIconLoaded(true);
                    currencyTypes.set(position, currencyType);
                    if (currencyAdapter != null)
                        currencyAdapter.notifyItemChanged(position, currencyType);
                    myHolder.iv_fav.setImageResource(R.drawable.star_active);
                    Intent intent = new Intent("com.mellevik.org.fragment.fav");
                    intent.putExtra("favAtype", currencyType);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress(String msg) {
        // Any dialog that is already showing is closed first, so only one progress dialog is ever
        // open from this fragment.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) dialog.dismiss();
                // The field is cleared after dismissal, so repeated calls do nothing.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        // Confirming the dialog resets two profile preferences and reapplies the language. It then
        // starts LoginActivity with NEW_TASK and CLEAR_TASK, which removes the existing back
        // stack, and finishes the host. onFailure does nothing.
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String flag) {
                try {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) mContext).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        tokenExpireDialog.show();
    }

    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /*RequestToken*/
    private void getNodeAPIAuth(CurrencyType currencyType, ViewHolder myHolder, int position) {
        // Requests a new session id for the stored user. The Authorization header joins tokenType
        // and token with a space; for example "Bearer" and "abc" give "Bearer abc".
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce");
                        // On a "Success" status the new nodeApiAuth is saved before sendFavReq is
                        // called again, because sendFavReq reads the session id from preferences.
                        // Every other outcome only dismisses the progress dialog.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                sendFavReq(currencyType, myHolder, position);
                            } else dismissProgress();
                        } else dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // Wrapping the raw response bytes in a VolleyError turns them into a
                            // string message, which is then parsed as JSON.
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            String response = error.getMessage();
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // "error" is checked before "message". When "error" is
                                    // present, "message" is never looked at. Either one equal to
                                    // "Unauthenticated." opens the token-expired dialog.
                                    if (jsonObject.has("error")) {
                                        String error1 = jsonObject.getString("error");
                                        if (error1 != null && !TextUtils.isEmpty(error1) && error1.equalsIgnoreCase("Unauthenticated."))
                                            showTokenExpireDialog();
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated."))
                                            showTokenExpireDialog();
                                    }
                                }
                            }
                        }
                        // Reached on every failure path that does not throw, so the progress
                        // dialog from sendFavReq is closed.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Left empty because progress is shown by the fragment's own dialog, which
                // sendFavReq opens before the request.
                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*addWalletToFavoritesList*/
    private void sendFavReq(CurrencyType currencyType, ViewHolder myHolder, int position) {
        try {
            // With no network, no request is sent. The user gets the no-internet alert and any
            // open progress dialog is closed.
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }
            String wallId = currencyType.getWalletId();
            // A missing or empty wallet id stops the request before the progress dialog appears.
            if (wallId == null || TextUtils.isEmpty(wallId)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }
            int isFav = currencyType.getIsFav();

            // The progress dialog stays open through a session refresh. It is closed only in the
            // result branches, or in getNodeAPIAuth when the refresh itself fails.
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            // The session id comes from the value getNodeAPIAuth last saved, which is how a retry
            // picks up a refreshed session.
            params.put("sessionId", nodeApiAuth);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            // A wallet id of "0" is sent as the fixed id "32". Any other id is sent unchanged.
            if (wallId.equalsIgnoreCase("0")) params.put("wallet_id", "32");
            else params.put("wallet_id", wallId);
            // The requested status is the opposite of the current flag: 1 asks for "0", and any
            // other value asks for "1". The local flag only changes later, in updateFavStatus.
            if (isFav == 1) params.put("favorite_status", "0");
            else params.put("favorite_status", "1");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("addWalletToFavoritesList wallet_id " + params.get("wallet_id"));

            new CallRequest(mContext, "addWalletToFavoritesList", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("addWalletToFavoritesList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.optString("status");
                            String result = jsonObject.optString("Result");
                            // Success requires both a "Success" status and a non-empty Result.
                            // optString returns an empty string for a missing key, so a missing
                            // key fails these checks.
                            if (status != null && !TextUtils.isEmpty(status) && status.equalsIgnoreCase("Success") && result != null && !TextUtils.isEmpty(result)) {
                                dismissProgress();
                                updateFavStatus(currencyType, myHolder, position);
                            } else if (status != null && !TextUtils.isEmpty(status) && !status.equalsIgnoreCase("Success") && result != null && !TextUtils.isEmpty(result)) {
                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                    dismissProgress();
                                    showTokenExpireDialog();
                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(currencyType, myHolder, position);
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
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        // Dismissed before the body is inspected. A later retry through
                        // getNodeAPIAuth reopens the dialog when it calls sendFavReq again.
                        dismissProgress();
                        Util.showLog("addWalletToFavoritesList eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            String res = error.getMessage();
                            if (res != null) {
                                JSONObject jsonObject = new JSONObject(res);
                                Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                                // Only one key is examined, checked in the order status, error,
                                // message. Three status texts trigger a session refresh and retry,
                                // while "Unauthenticated." under error or message opens the token
                                // dialog.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(currencyType, myHolder, position);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(currencyType, myHolder, position);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(currencyType, myHolder, position);
                                        return;
                                    }
                                } else if (jsonObject.has("error")) {
                                    String error1 = jsonObject.getString("error");
                                    if (error1 != null && !TextUtils.isEmpty(error1) && error1.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                } else if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        // Every failure that did not return early ends with the generic error
                        // alert.
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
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

}
