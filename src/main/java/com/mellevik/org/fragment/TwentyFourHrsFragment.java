/*
 * Shows a list of currencies grouped under section headers, filled only by a local broadcast
 * rather than by loading data itself. onCreateView inflates the layout, sets up the RecyclerView
 * through init and registers notifyTransfers for "com.mellevik.org.fragment.fav". When an intent
 * with "total24hrList" arrives, the receiver rereads the currency symbol, stores the parcelled
 * list and calls displayAdapter, which installs a new CurrencyAdapter or shows the empty-state
 * text. The adapter shares the headerPos field between bind calls: each bound header sets it, and
 * each item row picks its layout from the last value set. Item rows with a chart link load it into
 * a WebView through startWebView, and the receiver is unregistered in onDestroyView.
 */
package com.mellevik.org.fragment;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.CryptoInfoActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class TwentyFourHrsFragment extends Fragment implements ExtrasKey {
    private View rootview;
    private Context mContext;
    private ProgressBar progressBar1;
    private RecyclerView rv;
    private CurrencyAdapter currencyAdapter;
    /**
     * Null until the first broadcast arrives, and replaced as a whole by each later broadcast;
     * displayAdapter treats null and empty alike.
     */
    private List<CurrencyType> currencyTypes;
    private TextView tv_no_data;
    private Typeface mRegular, msemibold;
    /**
     * Prefix for every price, volume and cap text; read in init and again on each broadcast, so a
     * changed preference applies from the next list onward.
     */
    private String currencySymbol;
    /**
     * Set to -1 by each new CurrencyAdapter and then to the section number of each header as it is
     * bound; item rows compare it against 0 to 3, and any other value leaves their visibilities as
     * the layout or the recycled holder had them.
     */
    private int headerPos;

    public static TwentyFourHrsFragment newInstance() {
        return new TwentyFourHrsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure is printed and swallowed, so the returned view may be only partly set up, or
        // null if inflation itself failed.
        try {
            Util.showLog("onCreateView");
            rootview = inflater.inflate(R.layout.fragment_movers, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            // Must run after rootview is inflated, because init looks up its views in it.
            init();

            // Registered here and unregistered in onDestroyView, so the receiver lives exactly as
            // long as the view; nothing is listed until a broadcast arrives.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers,
                    new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    private void init() {
        try {
            currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);
            rv = rootview.findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(mLayoutManager);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            progressBar1 = rootview.findViewById(R.id.progressBar1);
            tv_no_data = rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter for every list instead of notifying the old one, which also resets
     * headerPos to -1. progressBar1 is hidden only here, so it stays in whatever state the layout
     * gives it until the first broadcast.
     */
    private void displayAdapter() {
        try {
            progressBar1.setVisibility(View.GONE);
            if (currencyTypes != null && !currencyTypes.isEmpty()) {
                int mSize = currencyTypes.size();
                tv_no_data.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                currencyAdapter = new CurrencyAdapter(mContext, currencyTypes);
                rv.setAdapter(currencyAdapter);
                // A view cache as large as the list lets rows that scroll off come back without
                // being bound again, so their loaded charts are kept.
                rv.setItemViewCacheSize(mSize);
            } else {
                tv_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the row's WebView on every bind, shows its spinner and loads the chart URL; the
     * spinner is hidden and the WebView shown once the page reports it has finished.
     */
    private void startWebView(String url, final ViewHolder holder) {
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webViewSettings = holder.webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            // Mode 2 is WebSettings.LOAD_NO_CACHE, so each load fetches the chart from the network
            // instead of the cache.
            webViewSettings.setCacheMode(2);
            // Hardware layers from KitKat onward, software layers on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            holder.webView.setWebViewClient(new WebViewClient() {
                // Returning false lets this WebView load any link followed inside the chart
                // itself.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                public void onLoadResource(WebView view, String url) {
                }

                public void onPageFinished(WebView view, String url) {
                    try {
                        // The 100 ms delay gives the finished page a moment to render before the
                        // spinner is removed.
                        holder.webView.postDelayed(() -> {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.webView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 100);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });


            // Called after the client is set, so onPageFinished is in place for this load.
            holder.webView.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header row; tv_fav_notfound only gets a typeface here and its text is never set in this
     * fragment.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_fav, tv_fav_notfound;
        public ImageView iv_arrow;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            tv_fav = itemView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = itemView.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Chooses between header and item rows from each entry's isHeader flag, and fills item rows
     * according to the headerPos left by the last bound header.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_HEADER = 0;
        private final int VIEW_ITEM = 1;
        private List<CurrencyType> cuurencyList;
        private Context mContext;

        public CurrencyAdapter(Context mContext, List<CurrencyType> cuurencyList) {
            // A null list is replaced with an empty one, so getItemCount returns 0 instead of
            // throwing.
            if (cuurencyList == null) {
                cuurencyList = new ArrayList<>();
            }
            // Reset so that items bound before any header match none of the 0 to 3 branches.
            headerPos = -1;
            this.cuurencyList = cuurencyList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Headers are inflated with the adapter's context, items with the parent's context.
            if (viewType == VIEW_HEADER) {
                View v1 = LayoutInflater.from(mContext).inflate(R.layout.view_header_market, parent, false);
                return new HeaderViewHolder(v1);
            } else {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_twentyfour_item, parent, false);
                return new ViewHolder(layoutView);
            }
        }

        @Override
        public int getItemCount() {
            return cuurencyList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = VIEW_ITEM;
            // An empty list or a null entry falls back to VIEW_ITEM; binding then skips the null
            // entry and leaves the holder's previous contents.
            if (cuurencyList != null && !cuurencyList.isEmpty()) {
                CurrencyType currencyType = cuurencyList.get(position);
                if (currencyType != null) {
                    if (currencyType.isHeader()) {
                        type = VIEW_HEADER;
                    }
                }
            }
            return type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, @SuppressLint("RecyclerView") int position) {
            try {
                // Branches on the holder's class rather than on the view type; both come from the
                // same isHeader test.
                if (holders instanceof HeaderViewHolder) {
                    HeaderViewHolder holder = (HeaderViewHolder) holders;
                    CurrencyType currencyType = cuurencyList.get(position);
                    if (currencyType != null) {
                        // Writing the header's section into the shared field is what steers every
                        // item row bound after it; a value outside 0 to 3 leaves the title and
                        // arrow as the recycled holder had them.
                        int pos = currencyType.getHeaderPos();
                        headerPos = pos;
                        if (headerPos == 0) {
                            holder.iv_arrow.setVisibility(View.GONE);
                            holder.tv_fav.setText(getString(R.string.market_overview));
                        } else if (headerPos == 1) {
                            holder.iv_arrow.setVisibility(View.GONE);
                            holder.tv_fav.setText(getString(R.string.top_volumn));
                        } else if (headerPos == 2) {
                            holder.iv_arrow.setVisibility(View.VISIBLE);
                            holder.iv_arrow.setImageResource(R.drawable.down_arrow_green);
                            holder.tv_fav.setText(getString(R.string.top_gains));
                        } else if (headerPos == 3) {
                            holder.iv_arrow.setVisibility(View.VISIBLE);
                            holder.iv_arrow.setImageResource(R.drawable.down_arrow_red);
                            holder.tv_fav.setText(getString(R.string.top_lossers));
                        }
                    }
                } else {
                    ViewHolder holder = (ViewHolder) holders;
                    CurrencyType currencyType = cuurencyList.get(position);
                    if (currencyType != null) {
                        int isFav = currencyType.getIsFav();
                        String name = currencyType.getName();
                        String marketCap = currencyType.getMarketCap();
                        String volume = currencyType.getVolume24h();
                        String rate = currencyType.getCryptoRate();
                        String change24 = currencyType.getChange24hr();
                        String linchartLink = currencyType.getLinechart24hLink();
                        // Section 0 hides price, graph, cap and volume and shows only
                        // tv_cryptorate.
                        if (headerPos == 0) {
                            holder.ll_price.setVisibility(View.GONE);
                            holder.fram_graph.setVisibility(View.GONE);
                            holder.tv_marketcap.setVisibility(View.GONE);
                            holder.tv_volume.setVisibility(View.GONE);
                            holder.tv_cryptorate.setVisibility(View.VISIBLE);
                            holder.tv_graph_value.setVisibility(View.GONE);

                            // Commas are stripped before parsing, so "1,234.5" becomes "1234.5"
                            // and is shown through formatTwoDecimalValue(1234.5). A value that
                            // still fails to parse throws NumberFormatException, which the outer
                            // catch swallows, leaving the rest of this row unbound.
                            if (rate != null && !TextUtils.isEmpty(rate)) {
                                if (rate.contains(",")) {
                                    rate = rate.replaceAll(",", "");
                                }
                                // A null change24 is shown in the gain colour, without the
                                // bracketed change. A "-" anywhere in the text counts as a loss.
                                if (change24 != null && change24.contains("-")) {
                                    holder.tv_cryptorate.setTextColor(getResources().getColor(R.color.loss_red));
                                } else {
                                    holder.tv_cryptorate.setTextColor(getResources().getColor(R.color.gain_blue));
                                }
                                // With symbol "$", rate "1,234.5" and change24 "-2.1%", the text
                                // is "$" plus formatTwoDecimalValue(1234.5) plus " (-2.1%)", shown
                                // in the loss colour.
                                holder.tv_cryptorate.setText(currencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(rate)) + (change24 != null ? " ("+change24+")" : ""));
                            }
                        } else if (headerPos == 1) {
                            holder.ll_price.setVisibility(View.GONE);
                            holder.fram_graph.setVisibility(View.GONE);
                            holder.tv_marketcap.setVisibility(View.GONE);
                            holder.tv_volume.setVisibility(View.GONE);

                            holder.tv_cryptorate.setVisibility(View.VISIBLE);
                            holder.tv_graph_value.setVisibility(View.GONE);

                            // The 24h volume is joined without a check, so a null value shows as
                            // the text "null" after the symbol.
                            holder.tv_cryptorate.setText(currencySymbol + volume);
                        } else if (headerPos == 2) {
                            // Sections 2 and 3 set identical visibilities; they differ only in the
                            // header's arrow and title.
                            holder.ll_price.setVisibility(View.VISIBLE);
                            holder.fram_graph.setVisibility(View.VISIBLE);
                            holder.tv_marketcap.setVisibility(View.VISIBLE);
                            holder.tv_volume.setVisibility(View.VISIBLE);
                            holder.tv_cryptorate.setVisibility(View.GONE);
                            holder.tv_graph_value.setVisibility(View.VISIBLE);
                        } else if (headerPos == 3) {
                            holder.ll_price.setVisibility(View.VISIBLE);
                            holder.fram_graph.setVisibility(View.VISIBLE);
                            holder.tv_marketcap.setVisibility(View.VISIBLE);
                            holder.tv_volume.setVisibility(View.VISIBLE);
                            holder.tv_cryptorate.setVisibility(View.GONE);
                            holder.tv_graph_value.setVisibility(View.VISIBLE);
                        }
                        // Each text is set only when its value is non-empty; otherwise a recycled
                        // holder keeps the text of the row it showed before.
                        if (name != null && !TextUtils.isEmpty(name))
                            holder.tv_name.setText(name);
                        if (marketCap != null && !TextUtils.isEmpty(marketCap))
                            holder.tv_marketcap.setText("Cap " + currencySymbol + marketCap);
                        if (volume != null && !TextUtils.isEmpty(volume))
                            holder.tv_volume.setText("Vol " + currencySymbol + volume);
                        // Fills the price view in every section, even where ll_price was just
                        // hidden, using the same comma stripping as section 0.
                        if (rate != null && !TextUtils.isEmpty(rate)) {
                            if (rate.contains(",")) {
                                rate = rate.replaceAll(",", "");
                            }
                            holder.tv_price.setText(currencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(rate)));
                        }

                        // Only the value 1 counts as a favourite; any other value shows the
                        // inactive star.
                        if (isFav == 1)
                            holder.iv_fav.setImageResource(R.drawable.star_active);
                        else
                            holder.iv_fav.setImageResource(R.drawable.star_hash);
                        // The sign test is a "-" anywhere in the text, and it colours both the
                        // graph label and the coin graph background.
                        if (change24 != null && !TextUtils.isEmpty(change24)) {
                            if (change24.contains("-")) {
                                holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                holder.tv_graph_value.setTextColor(getResources().getColor(R.color.loss_red));
                            } else {
                                holder.tv_graph_value.setTextColor(getResources().getColor(R.color.gain_blue));
                                holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                            }
                            holder.tv_graph_value.setText(change24);
                            holder.tv_coin_graph.setText(change24);
                        }
                        String image = currencyType.getcLogo();
                        // The stored path preference is prepended to the logo name, so a name
                        // "x.png" loads from that path followed by "x.png".
                        String imagePath = Util.getValuePreferences(mContext, "coin_image_path");
                        if (image != null && !TextUtils.isEmpty(image)) {
                            image = imagePath + image;
                            // Decodes the logo at 200 by 200 pixels and shows image_error if
                            // loading fails.
                            GlideApp.with(mContext).asBitmap().load(image).override(200,200).error(R.drawable.image_error).into(holder.iv_logo);
                        }
                        // The chart is loaded whenever a link exists, whatever the section,
                        // including sections 0 and 1 where fram_graph is hidden.
                        if (linchartLink != null && !TextUtils.isEmpty(linchartLink)) {
                            startWebView(linchartLink, holder);
                        }

                        // The listener is set again on every bind and captures this row's entry,
                        // which travels to CryptoInfoActivity as the "cryptoType" extra. The cast
                        // to Activity holds because the adapter's context comes from getActivity
                        // in displayAdapter.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads mRegular and msemibold when it is built, so init must have set them before the adapter
     * creates any holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_fav, iv_logo;
        private FrameLayout fram_graph;
        private TextView tv_name, tv_marketcap, tv_volume;
        private WebView webView;
        private ProgressBar progressBar;
        private TextView tv_price, tv_coin_graph, tv_graph_value, tv_cryptorate;
        private LinearLayout ll_coingraph, ll_sub, ll_price;
        private View view_line;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            ll_price = itemView.findViewById(R.id.ll_price);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_name.setTypeface(msemibold);
            tv_marketcap = itemView.findViewById(R.id.tv_marketcap);
            tv_marketcap.setTypeface(mRegular);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_volume.setTypeface(mRegular);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price.setTypeface(msemibold);
            tv_coin_graph = itemView.findViewById(R.id.tv_coin_graph);
            tv_coin_graph.setTypeface(msemibold);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            webView = itemView.findViewById(R.id.webView);
            progressBar = itemView.findViewById(R.id.progressBar);
            tv_cryptorate = itemView.findViewById(R.id.tv_cryptorate);
            tv_cryptorate.setTypeface(msemibold);
            fram_graph = itemView.findViewById(R.id.fram_graph);
            ll_sub = itemView.findViewById(R.id.ll_sub);
            view_line = itemView.findViewById(R.id.view_line);
            ll_coingraph = itemView.findViewById(R.id.ll_coingraph);
            tv_graph_value = itemView.findViewById(R.id.tv_graph_value);
            tv_graph_value.setTypeface(msemibold);
        }
    }

    /**
     * Receives the complete list for this screen; each broadcast replaces the previous list and
     * rebuilds the adapter.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers");
                // Intents without the "total24hrList" extra are ignored, leaving the current list
                // on screen.
                if (intent != null && intent.hasExtra("total24hrList")) {
                    currencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
                    currencyTypes = intent.getParcelableArrayListExtra("total24hrList");
                    displayAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Matches the registration in onCreateView, so no broadcast reaches displayAdapter
            // after the view is gone.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
