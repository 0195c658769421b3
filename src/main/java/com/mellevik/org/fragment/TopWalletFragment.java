/*
 * Shows a list of currencies that arrives by local broadcast, lets the user switch each row's
 * change figure and chart between 1-hour, 24-hour and 7-day periods, and toggles a currency's
 * favorite state on the server. The notifyTransfers receiver stores the list and passes it to
 * displayAdapter, which builds a CurrencyAdapter; each bind reads the shared timePos and
 * currencySymbol fields. Tapping a star calls sendFavReq, which may first refresh the session
 * through getNodeAPIAuth and then retry. On success, updateFavStatus writes the local database,
 * refreshes the row and broadcasts the change. An "Unauthenticated." reply opens a dialog that
 * sends the user back to login.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * Fragment that is also the click listener for the price header; CURRENCY_URL, which each logo
 * path is appended to, comes in through ExtrasKey.
 */
public class TopWalletFragment extends Fragment implements ExtrasKey, View.OnClickListener {
    private View rootview;
    private Context mContext;
    private RecyclerView rv;
    private TextView tv_change;
    private PopupWindow popupWindow1;
    private Typeface mmedium, mRegular, mSemiBold;
    private ProgressBar progressBar1;
    /**
     * Selected period for the change column and chart: 0 means 24 hours (the default value of a
     * new int field), 1 means 1 hour and 2 means 7 days. onBindViewHolder reads it for every row.
     */
    private int timePos;
    private TextView tv_no_data;
    /**
     * Latest list from the broadcast; each broadcast replaces it rather than merging into it, and
     * the list is handed to a new adapter as it is.
     */
    private List<CurrencyType> totalCurrencies;
    /**
     * Null until the first non-empty list is shown, so the code that refreshes rows checks it
     * first.
     */
    private CurrencyAdapter currencyAdapter;
    private MellevikDbHelper dbHelper;
    /**
     * Prefix for every price, cap and volume figure. It is read in init and read again on each
     * broadcast, so a changed preference applies to the next list shown.
     */
    private String currencySymbol;
    private TransparentProgressDialog dialog;
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;
    public TopWalletFragment() {
    }

    /**
     * Factory with no arguments; the fragment takes all its data from preferences and broadcasts,
     * not from a Bundle.
     */
    public static TopWalletFragment newInstance() {
        return new TopWalletFragment();
    }


    /**
     * Inflates the layout, applies the saved locale before init reads any strings, and registers
     * the list receiver; onDestroyView holds the matching unregister. Any exception is printed,
     * and the root view is still returned, which is null if inflation threw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.activity_top_wallets, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            init();
            // Register the receiver for currency list updates.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers,
                    new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    /**
     * Looks up the views and fonts that the adapter and popup use later, and sets the price header
     * to the user's currency. For example, a stored userCurrency of EUR gives "EUR " followed by
     * the price string. The list itself stays empty until a broadcast arrives.
     */
    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            dbHelper = MellevikApplication.getDBInstance();
            totalCurrencies = new ArrayList<>();
            currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
            String userCuntry = Util.getValuePreferences(mContext, "userCurrency");
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            mSemiBold = Util.getSemiBold(mContext);
            TextView tv_price = (TextView) rootview.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            TextView tv_holdings = (TextView) rootview.findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mmedium);

            rv = (RecyclerView) rootview.findViewById(R.id.rv);
            // The RecyclerView's own size does not depend on its content, so item changes do not
            // force it to remeasure itself.
            rv.setHasFixedSize(true);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(mLayoutManager);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            // Stays visible until displayAdapter handles the first broadcast list.
            progressBar1 = (ProgressBar) rootview.findViewById(R.id.progressBar1);

            View ll_price = rootview.findViewById(R.id.ll_price);
            ll_price.setOnClickListener(this);

            tv_change = (TextView) rootview.findViewById(R.id.tv_change);
            tv_change.setTypeface(mmedium);
            tv_no_data = (TextView) rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
            // Without a stored currency, the layout's default label is kept.
            if (userCuntry != null && !TextUtils.isEmpty(userCuntry)) {
                tv_price.setText(userCuntry + " " + getString(R.string.price));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe and repeatable: does nothing when the popup was never created or is already
     * closed.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh drop-down with three period options under the change header. Each option
     * closes the popup and returns early if its period is already selected. Otherwise it stores
     * the new timePos, relabels the header and rebinds every row, so the change values and charts
     * switch to that period.
     */
    private void showPriceList() {
        try {
            // Closes any earlier popup before popupWindow1 is replaced, so only one instance is on
            // screen.
            dismissPopup(popupWindow1);
            // Values written to timePos. They must match the checks in onBindViewHolder, where 1
            // selects the 1-hour fields, 2 the 7-day fields and any other value keeps the 24-hour
            // ones.
            final int one = 1, tfour = 0, sevenday = 2;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.view_list, null);

            popupWindow1 = new PopupWindow(
                    popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow1.setContentView(popupView);
            popupWindow1.setAnimationStyle(R.style.Animation);
            popupWindow1.setTouchable(true);
            // Touches outside the popup close it.
            popupWindow1.setOutsideTouchable(true);
            int xOffset = 0;
            int yOffset = 15;
            // Shown below tv_change, shifted 15 pixels down.
            popupWindow1.showAsDropDown(tv_change, xOffset, yOffset);

            TextView tv_lst = (TextView) popupView.findViewById(R.id.tv_list);
            tv_lst.setTypeface(mRegular);
            tv_lst.setText(getString(R.string.lst_onehour));
            TextView tv_fav = (TextView) popupView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            tv_fav.setText(getString(R.string.lst_twentyfour));
            TextView tv_days = (TextView) popupView.findViewById(R.id.tv_days);
            tv_days.setVisibility(View.VISIBLE);
            tv_days.setTypeface(mRegular);
            tv_days.setText(getString(R.string.lst_days));

            // Hour option. The early return avoids rebinding all rows, and so reloading every
            // chart, when the period has not changed.
            tv_lst.setOnClickListener(v -> {
                try {
                    dismissPopup(popupWindow1);
                    if (timePos == one) {
                        return;
                    }
                    timePos = one;
                    tv_change.setText(getString(R.string.price_1hr));
                    if (currencyAdapter != null) {
                        // A full rebind is needed because every row's change value and chart URL
                        // depend on timePos.
                        currencyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // 24-hour option, stored as 0, the same value timePos holds before any choice is made.
            tv_fav.setOnClickListener(v -> {
                try {
                    dismissPopup(popupWindow1);
                    if (timePos == tfour) {
                        return;
                    }
                    timePos = tfour;
                    tv_change.setText(getString(R.string.change_hr));
                    if (currencyAdapter != null) {
                        currencyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // 7-day option, stored as 2.
            tv_days.setOnClickListener(v -> {
                try {
                    dismissPopup(popupWindow1);
                    if (timePos == sevenday) {
                        return;
                    }
                    timePos = sevenday;
                    tv_change.setText(getString(R.string.price_7d));
                    if (currencyAdapter != null) {
                        currencyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ll_price is wired to this listener. A tap closes the popup if it is open; otherwise it
     * builds and shows a new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_price:
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    dismissPopup(popupWindow1);
                } else {
                    showPriceList();
                }
                break;
        }
    }

    /**
     * Receives the currency list on the fav action. Broadcasts without a totalCurrencies extra are
     * ignored; these include the favRtype and favAtype broadcasts that updateFavStatus sends on
     * the same action.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.hasExtra("totalCurrencies")) {
                    // The symbol is read again before the list is shown, so new rows pick up any
                    // change to it.
                    currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
                    totalCurrencies = intent.getParcelableArrayListExtra("totalCurrencies");
                    displayAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the loading bar in both outcomes. A non-empty list gets a new adapter on each call, so
     * all rows are bound from scratch. A null or empty list hides the list and shows the no-data
     * text.
     */
    private void displayAdapter() {
        try {
            progressBar1.setVisibility(View.GONE);
            if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                int size = totalCurrencies.size();
                tv_no_data.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                currencyAdapter = new CurrencyAdapter(mContext, totalCurrencies);
                rv.setAdapter(currencyAdapter);
                // With a cache as large as the list, rows scrolled off screen can be kept and
                // reattached without being rebound, so their charts and logos are not requested
                // again.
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
     * Binds each CurrencyType to a row. It reads the fragment's timePos and currencySymbol at bind
     * time, so changes to those take effect on the next rebind.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<CurrencyType> currencyList;
        private Context mContext;

        public CurrencyAdapter(Context mContext, List<CurrencyType> currencyList) {
            // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
            this.currencyList = currencyList == null ? new ArrayList<>() : currencyList;
            this.mContext = mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topwallets, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public int getItemCount() {
            return currencyList.size();
        }

        /**
         * Fills the row from the model. Name, cap, volume, price and change are set only when
         * their value is non-empty. The logo and chart load only when the model's iconLoaded flag
         * is false; when the flag is true it is cleared instead, so the skip applies to a single
         * bind. Any exception stops the rest of this row's binding and is printed.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                final CurrencyType currencyType = currencyList.get(position);
                if (currencyType != null) {
                    int isFav = currencyType.getIsFav();
                    String currency = currencyType.getName();
                    String marketCap = currencyType.getMarketCap();
                    String volume24h = currencyType.getVolume24h();
                    String cryptoRate = currencyType.getCryptoRate();
                    String cChange = currencyType.getChange24hr();
                    String cGraph = currencyType.getLinechart24hLink();
                    String rankVal = currencyType.getRankValue();
                    String type = currencyType.getType();
                    // Rank is hidden by default and shown only for a non-empty value other than
                    // "0".
                    holder.tv_rank.setVisibility(View.GONE);
                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                    if (rankVal != null && !TextUtils.isEmpty(rankVal) && !rankVal.equalsIgnoreCase("0")) {
                        holder.tv_rank.setText(rankVal);
                        holder.tv_rank.setVisibility(View.VISIBLE);
                    }
                    holder.tv_currency_name.setText(type);
                    // Overrides the 24-hour change and chart read above: timePos 1 takes the
                    // 1-hour values and 2 the 7-day ones.
                    if (timePos == 1) {
                        cChange = currencyType.getChange1hr();
                        cGraph = currencyType.getLinechart1hLink();

                    } else if (timePos == 2) {
                        cChange = currencyType.getChange7d();
                        cGraph = currencyType.getLinechart7dLink();
                    }
                    if (currency != null && !TextUtils.isEmpty(currency)) {
                        holder.tv_name.setText(currency);
                    }
                    if (marketCap != null && !TextUtils.isEmpty(marketCap)) {
                        // For example, a symbol "$" and a cap of "1.2B" give "Cap $1.2B".
                        marketCap = "Cap " + currencySymbol + marketCap;
                        holder.tv_marketcap.setText(marketCap);
                    }
                    if (volume24h != null && !TextUtils.isEmpty(volume24h)) {
                        volume24h = "Vol " + currencySymbol + volume24h;
                        holder.tv_volume.setText(volume24h);
                    }
                    if (cryptoRate != null && !TextUtils.isEmpty(cryptoRate)) {
                        // Thousands separators are stripped before parsing, so "1,234.5" becomes
                        // 1234.5. A value that is still not numeric throws, and the rest of the
                        // row is not bound.
                        if (cryptoRate.contains(",")) {
                            cryptoRate = cryptoRate.replaceAll(",", "");
                        }
                        double fPrice = Double.parseDouble(cryptoRate);
                        cryptoRate = currencySymbol + Util.formatTwoDecimalValue(fPrice);
                        holder.tv_price.setText(cryptoRate);
                    }

                    // Only 1 counts as a favorite; any other value shows the empty star.
                    if (isFav == 1) {
                        holder.iv_fav.setImageResource(R.drawable.star_active);
                    } else {
                        holder.iv_fav.setImageResource(R.drawable.star_hash);
                    }

                    // The sign decides the styling. Any "-" in the text, such as "-2.5%", gives
                    // the loss background and red text; otherwise the row gets the gain background
                    // and blue text. The same text goes into both the label and the ticker.
                    if (cChange != null && !TextUtils.isEmpty(cChange)) {
                        if (cChange.contains("-")) {
                            holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                            holder.tv_graph_value.setTextColor(getResources().getColor(R.color.loss_red));
                        } else {
                            holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                            holder.tv_graph_value.setTextColor(getResources().getColor(R.color.gain_blue));
                        }
                        holder.tv_coin_graph.setText(cChange);
                        holder.tv_graph_value.setText(cChange);
                    }

                    // updateFavStatus sets this flag before asking for a rebind of the toggled
                    // row. That rebind therefore keeps the logo and chart already loaded and only
                    // clears the flag.
                    if (!(currencyType.isIconLoaded())) {
                        String curLogo = currencyType.getcLogo();
                        if (curLogo != null && !TextUtils.isEmpty(curLogo)) {
                            // The stored logo value is a path appended to CURRENCY_URL. Glide
                            // loads it at 200 by 200 and shows the error drawable if loading
                            // fails.
                            curLogo = CURRENCY_URL + curLogo;
                            GlideApp.with(mContext).asBitmap().load(curLogo)
                                    .override(200, 200).error(R.drawable.image_error).
                                    into(holder.iv_logo);
                        }

                        if (cGraph != null && !TextUtils.isEmpty(cGraph)) {
                            startWebView(cGraph, holder);
                        }
                    } else {
                        currencyType.setIconLoaded(false);
                    }

                    // The adapter position is read at click time rather than taken from the bind,
                    // because rows can move after binding. It is passed along so the row can be
                    // refreshed once the server confirms.
                    holder.iv_fav.setOnClickListener(v -> {
                        try {
                            int position1 = holder.getAdapterPosition();
                            sendFavReq(currencyType, holder, position1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Opens the detail screen with the row's model as an extra, then applies a
                    // slide-left transition.
                    holder.ll_sub.setOnClickListener(v -> {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a chart URL into the row's WebView. The row's progress bar stays visible until the
     * page has finished and a further 200 ms have passed, then the WebView is revealed. JavaScript
     * is enabled and caching is off, so each call fetches the chart again.
     */
    private void startWebView(String url, ViewHolder holder) {
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Javascript inabled on webview
            holder.webView.getSettings().setJavaScriptEnabled(true);
            holder.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Hardware layers are used from KitKat on, software layers below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);

            holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Webview to open the links clicked in the webview itself instead
            // of a browser
            holder.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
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

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }
            });
            // Loading url in webview
            holder.webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds a row's views and applies the fragment's fonts once per holder. init must therefore
     * load the typefaces before the adapter creates holders; this holds because the adapter is set
     * only by a broadcast received after init.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo;
        private LinearLayout ll_sub;
        private TextView tv_name;
        private TextView tv_marketcap;
        private TextView tv_volume;
        private TickerView tv_price;
        private TextView tv_coin_graph;
        private ImageView iv_fav;
        private WebView webView;
        private ProgressBar progressBar;
        private TextView tv_rank;
        private TextView tv_currency_name;
        private LinearLayout ll_coingraph;
        private TickerView tv_graph_value;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            ll_sub = (LinearLayout) itemView.findViewById(R.id.ll_sub);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_name.setTypeface(mmedium);
            tv_marketcap = (TextView) itemView.findViewById(R.id.tv_marketcap);
            tv_marketcap.setTypeface(mRegular);
            tv_volume = (TextView) itemView.findViewById(R.id.tv_volume);
            tv_volume.setTypeface(mRegular);
            tv_price = (TickerView) itemView.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_coin_graph = (TextView) itemView.findViewById(R.id.tv_coin_graph);
            tv_coin_graph.setTypeface(mmedium);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            webView = (WebView) itemView.findViewById(R.id.webView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_rank);
            tv_rank.setTypeface(mSemiBold);
            tv_currency_name = (TextView) itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            ll_coingraph = (LinearLayout) itemView.findViewById(R.id.ll_coingraph);
            tv_graph_value = (TickerView) itemView.findViewById(R.id.tv_graph_value);
            tv_graph_value.setTypeface(mmedium);
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView, so no list arrives for views that no
     * longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a toggle the server has confirmed. The local database row for the wallet id, the
     * model's isFav flag and the star image all flip; the row is rebound with the model as
     * payload, and the change is broadcast on the fav action. A null model is ignored.
     */
    private void updateFavStatus(CurrencyType currencyType, ViewHolder holder, int position) {
        if (currencyType == null) {
            return;
        }
        try {
            int isFav = currencyType.getIsFav();
            String walletId = currencyType.getWalletId();
            if (isFav == 1) {
                // Removing: the database stores the flag as the string "0".
                dbHelper.updateCurrency("isFav", "0", walletId);
                currencyType.setIsFav(0);
                // Marks the model so the rebind triggered below skips reloading the logo and
                // chart.
                currencyType.setIconLoaded(true);
                holder.iv_fav.setImageResource(R.drawable.star_hash);
                if (currencyAdapter != null) {
                    // A payload bind still runs the two-argument onBindViewHolder, because the
                    // adapter does not override the payload version.
                    currencyAdapter.notifyItemChanged(position, currencyType);
                }
                // favRtype carries a removed favorite. The fragment's own receiver ignores it
                // because it has no totalCurrencies extra.
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("favRtype", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {
                dbHelper.updateCurrency("isFav", "1", walletId);
                currencyType.setIsFav(1);
                currencyType.setIconLoaded(true);
                if (currencyAdapter != null) {
                    currencyAdapter.notifyItemChanged(position, currencyType);
                }
                holder.iv_fav.setImageResource(R.drawable.star_active);
                // favAtype carries an added favorite, on the same action as the removal broadcast.
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("favAtype", currencyType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any dialog already showing with a new one, so repeated calls on the retry path
     * leave a single dialog on screen.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * Null-safe; it also clears the field so a later showProgress starts fresh.
     */
    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the session-ended dialog, replacing any dialog already open. Confirming resets the
     * profile flag, stores "twofa" under verify_email, reapplies the language, then starts login
     * in a new, cleared task and finishes this activity. Cancelling does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent it = new Intent(mContext, LoginActivity.class);
                    // The two flags are distinct bits, so adding them equals combining them with a
                    // bitwise or. Clearing the task removes this activity's back stack.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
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

    /**
     * Null-safe; it also clears the field so the next dialog is created fresh.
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
     * Requests a new node API session for the stored user, using the saved credentials. On a
     * Success status, the returned nodeApiAuth is saved to preferences before sendFavReq is called
     * again, because sendFavReq reads the session from there. Any other response closes the
     * progress dialog, and an error body saying "Unauthenticated." also opens the session-ended
     * dialog.
     */
    private void getNodeAPIAuth(CurrencyType currencyType, ViewHolder holder, int position) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> postParam = new HashMap<>();
            postParam.put("user_id", userId);
            postParam.put("app_name", "MELLEVIK");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The header value is the stored token type and token joined by a space; for example,
            // type Bearer and token abc give "Bearer abc".
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + postParam.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, postParam, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The response carries the session token, so only its status is logged.
                        Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                        // An empty object, or a status other than Success, falls through to
                        // closing the progress dialog without retrying.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                sendFavReq(currencyType, holder, position);
                                // Returning leaves the progress dialog open; the retried
                                // sendFavReq replaces it with its own.
                                return;
                            }
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Only a response with a body is inspected. The body is wrapped in a
                        // VolleyError just to carry it as the message string parsed below.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String responseBody = new String(error.networkResponse.data);
                            VolleyError errorObj = new VolleyError(responseBody);
                            if (errorObj.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorObj.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String error_msg = jsonObject.getString("error");
                                        if (error_msg != null && !TextUtils.isEmpty(error_msg)
                                                && error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_msg = jsonObject.getString("message");
                                        if (error_msg != null && !TextUtils.isEmpty(error_msg)
                                                && error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every failure path that does not throw, including after the
                        // session-ended dialog opens.
                        dismissProgress();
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
     * Asks the server to flip the favorite state of one wallet. With no network or no wallet id,
     * an alert is shown and nothing is sent. The request uses the saved nodeApiAuth as sessionId.
     * Session problems reported by the server lead to getNodeAPIAuth, which refreshes the session
     * and calls this method again; an "Unauthenticated." reply opens the session-ended dialog.
     */
    private void sendFavReq(CurrencyType currencyType, ViewHolder holder, int position) {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }
            String wId = currencyType.getWalletId();
            // A missing wallet id cannot be sent, and updateFavStatus would also need it for the
            // database update.
            if (wId == null || TextUtils.isEmpty(wId)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }
            int isFav = currencyType.getIsFav();
            String loadingMsg = Util.getStringResourceByName(mContext, R.string.pleasewait);
            // Shown before the request and closed by the outcomes below. On the session retry
            // paths it is left open or reopened by the next call.
            showProgress(loadingMsg);
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> postParam = new HashMap<>();
            postParam.put("sessionId", nodeApiAuth);
            postParam.put("platform", "1");
            postParam.put("app_name", "MELLEVIK");
            // A wallet id of "0" is sent as "32"; any other id is sent unchanged.
            if (wId.equalsIgnoreCase("0")) {
                postParam.put("wallet_id", "32");
            } else {
                postParam.put("wallet_id", wId);
            }

            // 0. Remove, 1- Add
            if (isFav == 1) {
                // The request asks for the opposite of the current state: a favorite (1) sends 0,
                // and anything else sends 1.
                postParam.put("favorite_status", "0");
            } else {
                postParam.put("favorite_status", "1");
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            // The session id is left out of the log.
            Util.showLog("addWalletToFavoritesList wallet_id " + postParam.get("wallet_id")
                    + " favorite_status " + postParam.get("favorite_status"));
            // Local state changes only for a Success status with a non-empty Result.
            new CallRequest(mContext, "addWalletToFavoritesList", headers, postParam, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("addWalletToFavoritesList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.optString("status");
                            String result = jsonObject.optString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // A Success status with an empty Result falls through to the
                                // generic error alert.
                                if (status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        dismissProgress();
                                        updateFavStatus(currencyType, holder, position);
                                        return;
                                    }
                                } else if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(currencyType, holder, position);
                                        return;
                                    }
                                    dismissProgress();
                                    appAlertDialog.show(result);
                                    return;
                                }
                            }
                        }
                        // Reached for an empty object, an empty status, or a status with an empty
                        // Result.
                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError eror) {
                    try {
                        // The dialog is closed first, so on the retry paths below it is reopened
                        // through sendFavReq.
                        dismissProgress();
                        Util.showLog("addWalletToFavoritesList eror " + eror.toString());
                        if (eror.networkResponse != null && eror.networkResponse.data != null) {
                            String responseBody = new String(eror.networkResponse.data);
                            VolleyError errorObj = new VolleyError(responseBody);
                            if (errorObj.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorObj.getMessage());
                                Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                                // Three status texts are treated as a stale session and retried
                                // through getNodeAPIAuth; any other status falls to the generic
                                // alert. The error and message keys are checked only when there is
                                // no status key.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(currencyType, holder, position);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(currencyType, holder, position);
                                        return;
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(currencyType, holder, position);
                                        return;
                                    }
                                } else if (jsonObject.has("error")) {
                                    String error = jsonObject.getString("error");
                                    if (error != null && !TextUtils.isEmpty(error)
                                            && error.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                } else if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message)
                                            && message.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when there is no response body or it matched none of the cases
                        // above.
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
