/*
 * Shows a trading-volume chart for one currency in a WebView, with 1-hour, 24-hour and 7-day tabs
 * that choose among the volume links of a CurrencyType. onCreateView inflates the layout and calls
 * initView, which binds the tabs and defaults the period to 24, then registers a local broadcast
 * receiver for a CurrencyType under the "charts" extra. Broadcasts and tab clicks both call
 * startWebView, which reads the shared timeInt and currencyType fields, highlights the chosen tab
 * and loads its URL. The receiver lives from onCreateView to onDestroyView, and nothing loads
 * before the first broadcast.
 */
package com.mellevik.org.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ChartVolumeFragment extends Fragment implements ExtrasKey, View.OnClickListener {

    private View rootview;
    private Context mContext;
    private WebView web_chart;
    private ProgressBar progressBar;
    private TextView tv_price1hr, tv_price24hr, tv_price7d;
    private Typeface mRegular, msemibold;
    /**
     * Period of the highlighted tab: 1, 24 or 7; startWebView handles every value other than 1 and
     * 7 as 24.
     */
    private int timeInt;
    /**
     * Source of the volume links; it stays null until a broadcast delivers it, and until then
     * startWebView fails inside its try block and shows no chart.
     */
    private CurrencyType currencyType;

    /**
     * Only intents carrying the "charts" extra are acted on; each one replaces currencyType and
     * reloads using the current timeInt, so switching currency keeps the chosen tab.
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
            // On an inflation error the exception is printed and null is returned as the view.
            rootview = inflater.inflate(R.layout.marketchart_fragment, container, false);
            mContext = getActivity();
            initView();
            // Registration comes after initView, so every view startWebView uses is bound before a
            // broadcast can trigger it; onDestroyView removes it.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    private void initView() {
        try {
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getMedium(mContext);
            // The default of 24 falls into startWebView's else branch, highlighting the 24-hour
            // tab first.
            timeInt = 24;
            web_chart = rootview.findViewById(R.id.web_chart);
            progressBar = rootview.findViewById(R.id.progressBar);
            // True also clears files cached on disk, so an earlier chart page is not served again.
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
            // Starts from the 24-hour link; for example timeInt 1 swaps in the 1-hour link, while
            // 24 keeps this one.
            String strUrl = currencyType.getVolume24h24hLink();
            if (timeInt == 7) {
                strUrl = currencyType.getVolume24h7dLink();
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price7d.setTypeface(msemibold);
            } else if (timeInt == 1) {
                strUrl = currencyType.getVolume24h1hLink();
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

            // The WebView is hidden and the spinner shown until onPageFinished reverses both.
            web_chart.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // JavaScript is enabled and caching is disabled again on every load.
            WebSettings mWebSettings = web_chart.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_chart.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                web_chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            web_chart.setVerticalScrollBarEnabled(false);
            web_chart.setHorizontalScrollBarEnabled(false);
            // Clearing the cache on each load, together with LOAD_NO_CACHE, makes every tab or
            // currency change fetch the page afresh.
            web_chart.clearCache(true);

            // Each call installs a fresh client that replaces the previous one.
            web_chart.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The inner try is needed because the runnable runs 200 ms later, after
                        // the outer try has already returned, so the outer try cannot catch its
                        // errors.
                        web_chart.postDelayed(() -> {
                            try {
                                progressBar.setVisibility(View.GONE);
                                web_chart.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                // Returning false keeps followed links inside this WebView instead of handing them
                // to another app.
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
            // Without this, broadcasts after the view is destroyed would still reach startWebView
            // and act on views of a destroyed layout.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tab's period is saved in timeInt before reloading, so a later broadcast keeps
            // it; unknown view ids fall through without action.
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
