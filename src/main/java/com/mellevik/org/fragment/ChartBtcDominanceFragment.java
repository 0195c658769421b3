/*
 * Loads a chart page into a WebView for one of three periods. Nothing loads until a local
 * broadcast on "com.mellevik.org.fragment.fav" delivers a CurrencyType under "charts"; the
 * receiver stores it in currencyType and calls startWebView. The 1h, 24h and 7d labels set timeInt
 * and call startWebView again. That method picks the matching link from currencyType, highlights
 * the chosen label and keeps the WebView hidden behind a progress bar until the page finishes. The
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.mellevik.org.fragment;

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

public class ChartBtcDominanceFragment extends Fragment implements ExtrasKey, View.OnClickListener {

    private Context mContext;
    private View rootview;
    private ProgressBar progressBar;
    /**
     * msemibold actually holds the typeface from Util.getMedium and marks the selected period
     * label, while mRegular styles the other two.
     */
    private Typeface msemibold, mRegular;
    private WebView web_chart;
    private CurrencyType currencyType;
    /**
     * timeInt holds the selected period as 1, 24 or 7; any value other than 1 or 7 selects the 24h
     * link.
     */
    private int timeInt;
    private TextView tv_price1hr, tv_price24hr, tv_price7d;

    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers");
                // Broadcasts without a "charts" extra are ignored, keeping whatever chart is
                // already shown.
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.marketchart_fragment, container, false);
            mContext = getActivity();
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getMedium(mContext);
            initView();
            // Each view creation registers once, and the unregister in onDestroyView pairs with
            // it, so a recreated view does not leave an extra receiver registered.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers,
                    new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rootview;
    }


    private void initView() {
        try {
            // 24h is the default, so the first broadcast loads the 24h link.
            timeInt = 24;
            web_chart = rootview.findViewById(R.id.web_chart);
            progressBar = rootview.findViewById(R.id.progressBar);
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

    private void startWebView() {
        try {
            // Only the broadcast sets currencyType. If a period label is tapped before one
            // arrives, this call throws and the catch below leaves the chart empty.
            String url = currencyType.getBtcDominance24hLink();
            // For example, tapping 7d sets timeInt to 7, so the 7d link replaces the 24h default,
            // and only the 7d label gets the accent colour and medium typeface.
            if (timeInt == 7) {
                url = currencyType.getBtcDominance7dLink();
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price7d.setTypeface(msemibold);
            } else if (timeInt == 1) {
                url = currencyType.getBtcDominance1hLink();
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
            // The WebView stays INVISIBLE, which keeps its layout size, until onPageFinished
            // reveals it.
            web_chart.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = web_chart.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Together with clearCache(true) before every load, this makes each period's page come
            // from the network rather than from cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // enable hardware acceleration
                web_chart.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                web_chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            web_chart.setVerticalScrollBarEnabled(false);
            web_chart.setHorizontalScrollBarEnabled(false);
            web_chart.clearCache(true);
            web_chart.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    try {
                        // The reveal is posted to the view's queue 200 ms after the page finishes,
                        // and only then does the progress bar give way to the chart.
                        web_chart.postDelayed(() -> {
                            try {
                                progressBar.setVisibility(View.GONE);
                                web_chart.setVisibility(View.VISIBLE);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }, 200);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView itself load any link followed inside the
                    // chart page.
                    return false;
                }
            });

            web_chart.loadUrl(url);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Uses the same context captured in onCreateView, so the receiver registered there is
            // the one removed.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            default:
                break;
        }
    }


}
