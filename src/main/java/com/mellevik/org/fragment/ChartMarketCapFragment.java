/*
 * Shows a market-capitalisation chart for one currency in a WebView, with three tabs that pick a
 * 1-hour, 24-hour or 7-day chart link from a CurrencyType. onCreateView inflates the layout,
 * initView binds the tabs and sets the default period, and a local broadcast receiver waits for a
 * CurrencyType under the "charts" extra. The receiver and each tab click both lead into
 * startWebView, which reads the shared timeInt and currencyType fields, restyles the tabs and
 * loads the matching URL. No chart loads until a broadcast has supplied currencyType.
 */
package com.mellevik.org.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class ChartMarketCapFragment extends Fragment implements ExtrasKey, View.OnClickListener {

    private View rootview;
    private Context mContext;
    private WebView web_chart;
    private ProgressBar progressBar;
    private TextView tv_price1hr, tv_price24hr, tv_price7d;
    private Typeface mRegular, msemibold;
    /**
     * Selected period, set to 1, 24 or 7; startWebView treats any value other than 1 or 7 as the
     * 24-hour tab.
     */
    private int timeInt;
    /**
     * Holds the chart links and is null until the first matching broadcast arrives, so a tab click
     * before then ends in startWebView's catch block without loading anything.
     */
    private CurrencyType currencyType;

    /**
     * Listens for the local action "com.mellevik.org.fragment.fav"; an intent without the "charts"
     * extra is ignored. A new currency reloads the chart for whatever period timeInt already
     * holds, so the selected tab is kept across currency changes.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers");
                if (intent != null && intent.hasExtra("charts")) {
                    currencyType = intent.getParcelableExtra("charts");
                    startWebView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, the exception is printed and the method returns null as the
            // view.
            rootview = inflater.inflate(R.layout.marketchart_fragment, container, false);
            mContext = getActivity();
            initView();
            // Registered after initView so that the tabs, WebView and progress bar that
            // startWebView touches exist before any broadcast can reach it.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    private void initView() {
        try {
            // 24 matches the else branch of startWebView, so the 24-hour tab is the one
            // highlighted on the first load.
            timeInt = 24;
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getMedium(mContext);

            web_chart = rootview.findViewById(R.id.web_chart);
            progressBar = rootview.findViewById(R.id.progressBar);
            // Passing true also removes disk-cached files, so pages from an earlier chart are not
            // reused.
            web_chart.clearCache(true);

            tv_price1hr = rootview.findViewById(R.id.tv_price1hr);
            tv_price1hr.setTypeface(mRegular);
            tv_price1hr.setOnClickListener(this);
            tv_price7d = rootview.findViewById(R.id.tv_price7d);
            tv_price7d.setTypeface(mRegular);
            tv_price7d.setOnClickListener(this);
            tv_price24hr = rootview.findViewById(R.id.tv_price24hr);
            tv_price24hr.setTypeface(mRegular);
            tv_price24hr.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void startWebView() {
        try {
            // The 24-hour link is the fallback: timeInt 7 or 1 replaces it, while 24 or any other
            // value keeps it.
            String strUrl = currencyType.getMarketCap24hLink();
            // The chosen tab gets mellevik_start_color with the medium typeface, and the other two
            // go back to dark_gray with the regular one.
            if (timeInt == 7) {
                strUrl = currencyType.getMarketCap7dLink();
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price7d.setTypeface(msemibold);
            } else if (timeInt == 1) {
                strUrl = currencyType.getMarketCap_1hLink();
                tv_price1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price1hr.setTypeface(msemibold);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);
            } else {
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price24hr.setTypeface(msemibold);
                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);
            }

            // The chart stays hidden behind the progress bar until onPageFinished reveals it, so
            // the page is not shown while it is still loading.
            web_chart.setVisibility(View.INVISIBLE);
            web_chart.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setVisibility(View.VISIBLE);

            // Settings are reapplied on every call; with LOAD_NO_CACHE each tab switch or new
            // currency fetches the page from the network instead of the cache.
            WebSettings mWebSettings = web_chart.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // A hardware layer is used from API 19 on and a software layer below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_chart.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                web_chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            web_chart.setVerticalScrollBarEnabled(false);
            web_chart.setHorizontalScrollBarEnabled(false);
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // A new client is attached on each call and replaces the one from the previous load.
            web_chart.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Keeps the spinner up for one more second after the page reports it has
                        // finished, then swaps it for the chart.
                        web_chart.postDelayed(() -> {
                            progressBar.setVisibility(View.GONE);
                            web_chart.setVisibility(View.VISIBLE);
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                // Returning false lets the WebView load any followed link itself instead of
                // passing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            web_chart.loadUrl(strUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removing the receiver here stops later broadcasts from calling startWebView on views
            // that belong to a destroyed layout.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each tab stores its period in timeInt before reloading, so later broadcasts reuse
            // that period; clicks on any other view id do nothing.
            switch (v.getId()) {
                case R.id.tv_price1hr:
                    timeInt = 1;
                    startWebView();
                    break;

                case R.id.tv_price24hr:
                    timeInt = 24;
                    startWebView();
                    break;

                case R.id.tv_price7d:
                    timeInt = 7;
                    startWebView();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
