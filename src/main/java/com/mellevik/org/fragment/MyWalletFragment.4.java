package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import java.util.Collections;
import java.util.List;

/**
 * Wallet screen. Currency lists are rebuilt from the local database on a worker thread and applied
 * on the UI thread. mContext is cast to Activity, so it must be one.
 */
public class MyWalletFragment extends Fragment implements
        View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout ll_wmain;
    private Thread thread;
    private Thread thread1;
    private Thread thread2;
    private int pageNo = 0;

    private List<CurrencyType> totalCurrencies;
    private List<CurrencyType> dbCurrencies;
    private List<CurrencyType> favCurrencies;
    private List<CurrencyType> sortCurrencies;
    private List<CurrencyType> activeCurrencies;
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> gain7dList;
    private List<CurrencyType> loss7dList;


    private Context mContext;
    private boolean isLoaded;
    private CurrencyAdapter currencyAdapter;


    private long refreshMillisec;

    private InactiveDialog inactiveDialog;
    private AppSucessDialog appSucessDialog;


    private int totalSize;

    private MellevikDbHelper dbHelper;


    private TransparentProgressDialog dialog;



    /**
     * Reloads every currency list from the database off the main thread, then sets the favourite
     * flag to type on currencyType wherever it appears in the 1h and 7d lists. The screen is
     * redrawn only when refreshTopList is true.
     */
    private void refreshTotalList(CurrencyType currencyType, int type, boolean refreshTopList) {
        try {
            thread1 = new Thread(() -> {
                try {

                    favCurrencies = dbHelper.getFavCurencyList(true, "1");
                    dbCurrencies = dbHelper.getFavCurencyList(true, "0");
                    totalCurrencies = dbHelper.getTotalCurrencyInfo(true, true);
                    sortCurrencies = dbHelper.getCurencyInfo(true);
                    activeCurrencies = dbHelper.getCurencyInfo(true);
                    // Both 24h lists get the same wallet entries, and each is sorted by its own
                    // comparator. loss24hrList must already be non-null. Otherwise the outer catch
                    // ends the run before the UI update.
                    List list = gain24hrList = dbHelper.getWalletCurrencyList(true);
                    loss24hrList.addAll(list);

                    // An empty or null result leaves totalSize at its previous value.
                    if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                        totalSize = totalCurrencies.size();
                    }

                    if (gain24hrList != null && !gain24hrList.isEmpty()) {
                        Collections.sort(gain24hrList, gain24hrComparator);
                    }

                    if (loss24hrList != null && !loss24hrList.isEmpty()) {
                        Collections.sort(loss24hrList, loss24hrComparator);
                    }

                    // Update the favourite flag of the changed currency in the other lists
                    if (gain1hrList != null && !gain1hrList.isEmpty() && currencyType != null) {
                        // The lookup depends on CurrencyType equality. setIsFav changes the stored
                        // element itself, and set() writes the same object back at its index.
                        if (gain1hrList.contains(currencyType)) {
                            int index = gain1hrList.indexOf(currencyType);
                            if (index >= 0) {
                                CurrencyType c = gain1hrList.get(index);
                                c.setIsFav(type);
                                gain1hrList.set(index, c);
                            }
                        }
                    }

                    if (loss1hrList != null && !loss1hrList.isEmpty() && currencyType != null) {
                        if (loss1hrList.contains(currencyType)) {
                            int index = loss1hrList.indexOf(currencyType);
                            if (index >= 0) {
                                CurrencyType c = loss1hrList.get(index);
                                c.setIsFav(type);
                                loss1hrList.set(index, c);
                            }
                        }
                    }

                    if (gain7dList != null && !gain7dList.isEmpty() && currencyType != null) {
                        if (gain7dList.contains(currencyType)) {
                            int index = gain7dList.indexOf(currencyType);
                            if (index >= 0) {
                                CurrencyType c = gain7dList.get(index);
                                c.setIsFav(type);
                                gain7dList.set(index, c);
                            }
                        }
                    }

                    if (loss7dList != null && !loss7dList.isEmpty() && currencyType != null) {
                        if (loss7dList.contains(currencyType)) {
                            int index = loss7dList.indexOf(currencyType);
                            if (index >= 0) {
                                CurrencyType c = loss7dList.get(index);
                                c.setIsFav(type);
                                loss7dList.set(index, c);
                            }
                        }
                    }

                    Activity activity = (Activity) mContext;
                    activity.runOnUiThread(() -> {
                        // onDestroyView nulls thread1. This check stops a late callback from
                        // touching views after they are gone.
                        if (thread1 != null) {
                            try {
                                showBoth();
                                // Without refreshTopList the progress dialog stays up and ll_wmain
                                // keeps its visibility.
                                if (refreshTopList) {
                                    refreshTopList();
                                    dismissProgress();
                                    ll_wmain.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread1.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dismissDialog();
            dismissProgress();
            dismissOrangeDialog();
            dismissInactiveDialog(inactiveDialog);
            dismissFilterDialog();
            dismissAppSucessDialog(appSucessDialog);

            // An interrupt does not cancel database calls already running. Nulling the fields is
            // what makes the pending UI callbacks skip their work.
            if (thread != null) {
                if (thread.isAlive())
                    thread.interrupt();
                thread = null;
            }

            if (thread1 != null) {
                if (thread1.isAlive())
                    thread1.interrupt();
                thread1 = null;
            }
            if (thread2 != null) {
                if (thread2.isAlive())
                    thread2.interrupt();
                thread2 = null;
            }

            // The receiver must have been registered with this same context. The catch covers the
            // case where it was not.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isVisible;


    private String sixPin;

    private void showProgress(String msg) {
        try {
            // Closing the old dialog first keeps only one progress dialog on screen and
            // referenced.
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, msg, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // After this, repeated calls do nothing.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Util.showLog("setUserVisibleHint wallet onResume " + isVisible);
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            // Balances reload on resume only when the page is visible, always starting again from
            // page 0.
            if (isVisible) {
                pageNo = 0;
                getAllBalance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        try {
            // Clears the paging, loaded state and refresh time so the pull-to-refresh reload
            // starts from scratch.
            isLoaded = false;
            pageNo = 0;
            refreshMillisec = 0;
            getAllBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        // Posting to this thread's message queue runs the adapter change after the current
        // callback finishes, not inside it.
        new Handler().post(() -> {
            try {
                if (currencyAdapter != null) {
                    currencyAdapter.setMore(true);
                    currencyAdapter.showLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    private void startWebView(String url, CurrencyAdapter.CurrencyHolder holder) {
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Every load fetches fresh content, not cached content.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layers are used from API 19 on and software layers below it.
            if (Build.VERSION.SDK_INT >= 19)
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.webView.setVerticalScrollBarEnabled(false);

            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            holder.webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps link navigation inside this WebView.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The progress bar hides and the page shows 100 ms after loading finishes.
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

                @Override
                public void onLoadResource(WebView view, String url) {

                }
            });
            holder.webView.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWalletHistory(CurrencyType currencyType) {
        // A null currency opens nothing.
        if (currencyType != null) {

            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", currencyType.getType());
                // The whole CurrencyType goes as an extra, next to its type under "crypto".
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                Activity activity = (Activity) mContext;
                // The transition must follow startActivity to apply to this launch.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
