/*
 * Shows a wallet's transaction history screen: a header fragment above a swipeable pager with one
 * history fragment per active currency from the local database. The activity does not draw the
 * lists itself; it fetches history over the network and pushes results, progress signals and chart
 * or price-alert mode switches to its fragments as local broadcasts on fixed action strings.
 * Paging state is split between fields and shared preferences. The page counters and the noCrypto
 * and noTrans end-of-data flags live in preferences and are reset on every page change or external
 * refresh. An expired session triggers a session renewal that replays the original call, while an
 * unauthenticated reply offers a dialog that leads back to login.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.fragment.TransHistoryFragmentNew;
import com.mellevik.org.fragment.TransactionFragment;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.RefreshListener;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.recharge.Recharge;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.Result;
import com.mellevik.org.views.TransactionModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides click handling, it implements RefreshListener so a caller can ask for the next page
 * through onRefresh. Results leave through LocalBroadcastManager on
 * "com.mellevik.org.fragment.HISTORY", "com.mellevik.org.fragment.chart",
 * "com.mellevik.org.fragment.Header" and "com.transaction_list". The only incoming broadcast is
 * the "com.mellevik.org.fragment.fav" action registered in onCreate.
 */
public class TransHistoryActivityNew extends AppCompatActivity implements View.OnClickListener, ExtrasKey, RefreshListener {
    private Context mContext;
    private ImageView iv_edit, iv_download, iv_qrcode, iv_history;
    private LinearLayout ll_download, ll_history;
    private Typeface mmedium, msemibold, mRegular;
    /**
     * Set by displayAdapter when it is given a non-null currency.
     */
    private boolean isTruillion;
    /**
     * Guards the "com.mellevik.org.fragment.Header" broadcast so the header is pushed once per
     * load. Both history parsers set it when they first send, getpaymentHistoryMobile sets it
     * after a successful reply, and only the historyRef receiver clears it again.
     */
    private boolean isHeaderRefresh;
    /**
     * Current chart mode, switched by showChart and showHistory and echoed in refresh, so a
     * fragment that resets keeps the same mode.
     */
    private boolean isShowChart;
    /**
     * 1 when the current wallet is a favourite. It is read from the database in displayAdapter,
     * overwritten by each history reply's is_favourite, and flipped by a successful sendFavReq,
     * which sends the opposite state to the server.
     */
    private int isFav;
    /**
     * Lets the ll_edit button toggle between price alerts and history.
     */
    private boolean isShowPriceAlerts;
    /**
     * Transaction hash from the "transNo" extra; the matching row in either history list is marked
     * selected so the fragment can highlight it.
     */
    private String transNo;
    /**
     * The launch extras, reused as the header fragment's arguments once init adds "transt". init
     * creates an empty one when the activity was started without extras.
     */
    private Bundle bundle;
    /**
     * Currency whose history is shown. It comes from the "ctype" extra, is replaced on each pager
     * swipe, and is rebuilt from every history reply that carries a balance. callAPI, sendFavReq
     * and getpaymentHistoryMobile dereference it, so they need it non-null.
     */
    public CurrencyType currencyType;
    private TransparentProgressDialog dialog;
    /**
     * Passed to getCryptoHistory by cryptoClick and onRefresh; onRefresh skips the crypto path
     * while it is null.
     */
    private String type;
    private TextView tv_title;
    /**
     * Currency code from the "crypto", "type" or "ctype" extra, with the later key winning when
     * several are present. getCryptoHistory compares it with its own parameter before marking a
     * row selected, and getEvrHistroy stores it as each row's wallet name.
     */
    private String cryptoType;
    /**
     * Mirror of the "cryptoPageNo" preference, which holds the value actually sent;
     * getCryptoHistory reloads it from preferences before every request.
     */
    private int cryptoPageNo;
    private MellevikDbHelper dbHelper;
    /**
     * Mirror of the "evrPageNo" preference; getEvrHistroy reloads it before each request and
     * stores the server's next page back into it.
     */
    private int evrPageNo;
    /**
     * Picks which path onRefresh continues: getEvrHistroy sets it true and cryptoClick sets it
     * false. refresh also sends it, so the fragment knows which list it holds.
     */
    private boolean isEVR;
    /**
     * Rows gathered so far for the current currency. Each page is appended and the whole list is
     * rebroadcast, so the fragment receives every loaded page each time. Both lists are replaced
     * with empty ones on page zero, on a swipe and on a historyRef refresh.
     */
    private ArrayList<Transaction> cryptoTransactions, evrTransactions;
    /**
     * First and last name from preferences joined by a space, used in the incoming-transfer
     * message that getEvrHistroy builds.
     */
    private String username;
    private AppAlertDialog appAlertDialog;
    /**
     * Active currencies from the database, one pager page per entry in list order. Lookups use
     * contains and indexOf, so matching relies on CurrencyType.equals; history replies replace the
     * matching entry with the rebuilt object.
     */
    private List<CurrencyType> currencyList;
    /**
     * Day label of the last row that was given a header in each list. A row gets a header only
     * when its label differs. Because these fields outlive single requests, a new page that
     * continues the same day adds no repeated header.
     */
    private String cryptoPrevDate = null, evrPrevDate = null;
    private String coinName;
    /**
     * Set by callAPI, so onResume fetches only on the first resume and not each time the screen
     * returns to the front.
     */
    private boolean isLoaded;
    /**
     * True when the "isWidget" key is present at all, whatever its value; init then hides
     * ll_download and shows ll_history.
     */
    private boolean isWidget;
    private VersionUpgradeDialog versionDialogCallback;
    private TokenExpireDialog tokenExpireDialog;
    private String manufacturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_trans_history);
            mContext = this;
            // getExtras must run before init, because init reads isWidget, bundle and
            // currencyType.
            getExtras();
            init();
            // Registered last and removed in onDestroy. The receiver reacts only to intents that
            // carry "historyRef"; the favourite broadcasts this activity sends on the same action
            // carry favAtype or favRtype instead and pass through it without effect.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies launch extras into fields, and keys that are absent leave their field untouched. The
     * three currency keys are read in the order "crypto", "type", "ctype". For example, extras
     * with crypto "a" and a ctype whose getType() is "b" end with cryptoType "b".
     */
    private void getExtras() {
        try {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("transNo")) {
                    transNo = bundle.getString("transNo");
                }
                if (bundle.containsKey("crypto")) {
                    cryptoType = bundle.getString("crypto");
                }
                if (bundle.containsKey("type")) {
                    cryptoType = bundle.getString("type");
                }
                if (bundle.containsKey("position")) {
                    position = bundle.getInt("position");
                }
                if (bundle.containsKey("ctype")) {
                    // getParcelable can return null even when the key exists; cryptoType then
                    // keeps whatever the earlier keys set.
                    currencyType = bundle.getParcelable("ctype");
                    if (currencyType != null) {
                        cryptoType = currencyType.getType();
                    }
                }
                if (bundle.containsKey("isWidget")) {
                    isWidget = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            manufacturer = Build.MANUFACTURER;
            // Cancels requests queued under the "history" tag, the tag that both history calls
            // pass to CallRequest.
            MellevikApplication.getInstance().cancelPendingRequests("history");
            cryptoTransactions = new ArrayList<>();
            evrTransactions = new ArrayList<>();
            dbHelper = MellevikApplication.getDBInstance();
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            username = Util.getValuePreferences(mContext, "userName") + " " + Util.getValuePreferences(mContext, "lastName");
            // Resets the shared paging state before any fetch: both page counters to 0 and both
            // end-of-data flags to false. getCryptoHistory and getEvrHistroy read these
            // preferences, not the fields, so without this a new screen would carry on from the
            // pages a previous screen left behind.
            Util.saveIntValueInPrefrences(mContext, "cryptoPageNo", 0);
            Util.saveIntValueInPrefrences(mContext, "evrPageNo", 0);
            Util.saveBooleanValueInPrefrences(mContext, "noCrypto", false);
            Util.saveBooleanValueInPrefrences(mContext, "noTrans", false);
            // ll_home acts as a back button; onClick finishes the activity with a slide-out
            // animation.
            LinearLayout linearLayout = findViewById(R.id.ll_home);
            linearLayout.setOnClickListener(this);

            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getString(R.string.transaction_history));

            ll_download = findViewById(R.id.ll_download);
            ll_download.setVisibility(View.VISIBLE);
            ll_download.setOnClickListener(this);

            LinearLayout ll_edit = findViewById(R.id.ll_edit);
            // Hidden at start, but onClick still handles it and swaps its icon between price
            // alerts and history.
            ll_edit.setVisibility(View.GONE);
            ll_edit.setOnClickListener(this);
            iv_edit = findViewById(R.id.iv_edit);
            iv_edit.setImageResource(R.drawable.price_alertad);

            iv_download = findViewById(R.id.iv_download);
            // The ll_download slot serves as the chart button; onClick sends its taps to
            // showChart.
            iv_download.setImageResource(R.drawable.market_analysis);

            LinearLayout ll_qrcode = findViewById(R.id.ll_qrcode);
            ll_qrcode.setVisibility(View.VISIBLE);
            ll_qrcode.setOnClickListener(this);
            iv_qrcode = findViewById(R.id.iv_qrcode);
            // The ll_qrcode slot is the favourite toggle; displayAdapter and sendFavReq set its
            // icon again to match isFav.
            iv_qrcode.setImageResource(R.drawable.favorite);

            ll_history = findViewById(R.id.ll_history);
            ll_history.setOnClickListener(this);
            iv_history = findViewById(R.id.iv_history);
            iv_history.setImageResource(R.drawable.trans_history);

            ViewPager pager = findViewById(R.id.viewpager);

            // A widget launch starts with the history button showing instead of the chart button.
            if (isWidget) {
                ll_download.setVisibility(View.GONE);
                ll_history.setVisibility(View.VISIBLE);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            // Despite the names, pixels divided by dots per inch give inches. For example, 1080 by
            // 2340 pixels at 420 dpi on both axes gives about 2.57 by 5.57 inches, a diagonal near
            // 6.14. That is under 7, so the tablet check below decides the spacing.
            float dpWidth = widthPixels / metrics.xdpi;
            float dpHeight = heightPixels / metrics.ydpi;
            double screenInches = Math.sqrt((dpWidth * dpWidth) + (dpHeight * dpHeight));
            // Seven inches and up get a -30 margin and smaller tablets get -40. Phones also get 40
            // px of side padding with clipToPadding off, so the neighbouring pages stay partly
            // visible at the edges while the negative margin overlaps them.
            if (screenInches >= 7) {
                pager.setPageMargin(-30);
            } else {
                boolean isTablet = Util.isTablet(mContext);
                if (isTablet) {
                    pager.setPageMargin(-40);
                } else {
                    pager.setClipToPadding(false);
                    pager.setPadding(40, 0, 40, 0);
                    pager.setPageMargin(-40);
                }
            }

            // The header fragment gets the launch extras plus "transt" set to true as its
            // arguments.
            Fragment fragment = TransactionFragment.newInstance(0, "");
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("transt", true);
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment is added only when the frame is empty, so after a recreation the
            // restored fragment is kept instead of a second one being stacked on it. commit still
            // runs, even on an empty transaction.
            if (fragmentManager.findFragmentById(R.id.fragment_frame) == null)
                fragmentTransaction.add(R.id.fragment_frame, fragment);
            fragmentTransaction.commit();

            // Fills the title and favourite icon for a currency passed in the extras before the
            // pager exists.
            if (currencyType != null) {
                displayAdapter(currencyType);
            }

            // With no active currencies, the pager gets no adapter and no page listener, so there
            // is nothing to swipe.
            currencyList = dbHelper.getActiveCurrencyList(false);
            if (currencyList != null && !currencyList.isEmpty()) {
                MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(myPagerAdapter);
                // Keeps one page on each side of the current one alive.
                pager.setOffscreenPageLimit(1);
                // The start page is selected before the listener is added, so this jump does not
                // run onPageSelected and the first fetch comes from onResume instead. A currency
                // missing from the list leaves the pager on page 0.
                if (currencyType != null) {
                    if (currencyList.contains(currencyType)) {
                        pager.setCurrentItem(currencyList.indexOf(currencyType));
                    }
                }
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    // Each swipe switches currency and restarts from scratch. It cancels tagged
                    // requests, shows the list spinner, resets the shared page counters and end
                    // flags, empties both lists, tells the fragments to refresh and then fetches.
                    // The preferences must be reset before the fetch, or later getCryptoHistory
                    // and getEvrHistroy calls would continue the previous currency's pages. The
                    // position parameter shadows the field of the same name.
                    @Override
                    public void onPageSelected(int position) {
                        try {
                            MellevikApplication.getInstance().cancelPendingRequests("history");
                            // position indexes currencyList directly because the adapter built one
                            // page per entry in the same order.
                            currencyType = currencyList.get(position);
                            visibleProgress();
                            Util.saveIntValueInPrefrences(mContext, "cryptoPageNo", 0);
                            Util.saveIntValueInPrefrences(mContext, "evrPageNo", 0);
                            Util.saveBooleanValueInPrefrences(mContext, "noCrypto", false);
                            Util.saveBooleanValueInPrefrences(mContext, "noTrans", false);
                            evrTransactions = new ArrayList<>();
                            cryptoTransactions = new ArrayList<>();
                            refresh();
                            callAPI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isLoaded is set inside callAPI, so only the first resume fetches; swipes and historyRef
     * broadcasts start their own fetches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isLoaded) {
                callAPI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the history fragments to reset, passing the current currency, list type and chart
     * mode. isShowPriceAlerts always goes out as false, whatever the field holds.
     */
    private void refresh() {
        try {
            Intent intent = new Intent("com.mellevik.org.fragment.HISTORY");
            intent.putExtra("misRefresh", true);
            intent.putExtra("isEVR", isEVR);
            intent.putExtra("isShowChart", isShowChart);
            intent.putExtra("currencyType", currencyType);
            intent.putExtra("isShowPriceAlerts", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches onRefresh to the crypto path and fetches with the type field.
     */
    private void cryptoClick() {
        try {
            isEVR = false;
            getCryptoHistory(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a load of the current currency. isLoaded is set before anything can throw, so with a
     * null currencyType the getName call fails, the catch ends the method with no request, and
     * onResume does not try again.
     */
    private void callAPI() {
        try {
            // Only the fields are zeroed here. The page numbers actually sent come from
            // preferences, which the callers reset themselves.
            cryptoPageNo = 0;
            evrPageNo = 0;
            isLoaded = true;
            tv_title.setText(currencyType.getName());
            getpaymentHistoryMobile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a currency's name in the title and its stored favourite state in the star icon, keyed
     * by wallet id. With a non-null currency the first branch runs: it switches to history mode
     * and leaves the chart button hidden.
     */
    private void displayAdapter(CurrencyType currencyType) {
        if (currencyType == null) {
            return;
        }
        try {
            currencyType.getWalletId();
            if (currencyType != null) {
                isTruillion = true;
                // showHistory makes ll_download visible and broadcasts history mode, and the next
                // line hides it again; the order of these two lines sets what the user ends up
                // seeing.
                showHistory();
                ll_download.setVisibility(View.GONE);
            } else {
                if (isTruillion) {
                    isTruillion = false;
                    if (ll_download.getVisibility() == View.GONE) {
                        ll_download.setVisibility(View.VISIBLE);
                    }
                }
            }
            String walletName = currencyType.getName();
            tv_title.setText(walletName);
            // isFav is read from the stored currency row for this wallet id. A value of 1 shows
            // the filled icon, and anything else shows the outline.
            isFav = dbHelper.getCurrencyType("isFav", currencyType.getWalletId());
            if (isFav == 1) {
                iv_qrcode.setImageResource(R.drawable.favorite_white);
            } else {
                iv_qrcode.setImageResource(R.drawable.favorite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Toggles between price alerts and history, tracked by isShowPriceAlerts.
                case R.id.ll_edit:
                    if (isShowPriceAlerts) {
                        showHistory();
                    } else {
                        showPriceAlerts();
                    }
                    break;

                // ll_download is the chart button; showChart hides it and shows ll_history so the
                // user can switch back.
                case R.id.ll_download:
                    showChart();
                    break;

                case R.id.ll_history:
                    showHistory();
                    break;

                // Closes the screen with the same slide-out animation that onBackPressed uses.
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;

                // Toggles the current currency's favourite state on the server, then locally once
                // the server confirms.
                case R.id.ll_qrcode:
                    sendFavReq();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves chart and price-alert mode. It clears both flags, restores the edit icon, shows the
     * chart button and hides the history button, then broadcasts isShowChart false with the
     * currency on the chart action.
     */
    private void showHistory() {
        try {
            isShowPriceAlerts = false;
            iv_edit.setImageResource(R.drawable.price_alertad);
            isShowChart = false;
            ll_download.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.GONE);
            Intent intent = new Intent("com.mellevik.org.fragment.chart");
            intent.putExtra("isShowChart", isShowChart);
            intent.putExtra("currencyType", currencyType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters chart mode and leaves price-alert mode. It hides the chart button, shows the history
     * button so the user can return, and broadcasts isShowChart true with the currency on the
     * chart action.
     */
    private void showChart() {
        try {
            isShowChart = true;
            isShowPriceAlerts = false;
            iv_edit.setImageResource(R.drawable.price_alertad);
            ll_download.setVisibility(View.GONE);
            ll_history.setVisibility(View.VISIBLE);
            Intent intent = new Intent("com.mellevik.org.fragment.chart");
            intent.putExtra("isShowChart", isShowChart);
            intent.putExtra("currencyType", currencyType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters price-alert mode. Unlike the other two mode methods, it leaves isShowChart unchanged
     * and puts no isShowChart extra on the broadcast, only isShowPriceAlerts and the currency.
     */
    private void showPriceAlerts() {
        try {
            // The edit icon becomes the history icon, so the next ll_edit tap reads as going back
            // to history.
            iv_edit.setImageResource(R.drawable.trans_history);
            ll_download.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.GONE);
            isShowPriceAlerts = true;
            Intent intent = new Intent("com.mellevik.org.fragment.chart");
            intent.putExtra("isShowPriceAlerts", isShowPriceAlerts);
            intent.putExtra("currencyType", currencyType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of whichever list was fetched last. Page numbers live in preferences and
     * are advanced by successful replies, so repeated calls walk forward. Once noCrypto or noTrans
     * is set, a call only rebroadcasts an empty result.
     */
    @Override
    public void onRefresh() {
        if (isEVR) {
            getEvrHistroy();
        } else if (type != null) {
            getCryptoHistory(type);
        }
    }

    /**
     * Sends history results to the fragments on the HISTORY action. With isShowProgress the intent
     * carries only that flag and the lists are ignored. Otherwise it carries both lists, the EVR
     * flag and the current currency. Callers fill one list and send the other empty; for example,
     * the crypto path sends its accumulated rows as ctransfer with an empty etransfer.
     */
    private void click(ArrayList<Transaction> ctransfer, ArrayList<Transaction> etransfer, boolean isEVR, boolean isShowProgress) {
        try {
            Intent intent = new Intent("com.mellevik.org.fragment.HISTORY");
            if (isShowProgress) {
                intent.putExtra("isShowProgress", true);
            } else {
                intent.putExtra("isEVR", isEVR);
                intent.putExtra("currencyType", currencyType);
                intent.putParcelableArrayListExtra("ctransfer", ctransfer);
                intent.putParcelableArrayListExtra("etransfer", etransfer);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of crypto history for cryptoType and rebroadcasts every row gathered so
     * far. The request page comes from the "cryptoPageNo" preference: page 0 clears both lists and
     * sends a progress signal first, and each successful page stores its number plus one, so calls
     * ask for 0, 1, 2 in turn. A "No Records Found" result sets "noCrypto", after which calls
     * return an empty result without touching the network. The parameter shadows the field of the
     * same name.
     */
    private void getCryptoHistory(final String cryptoType) {
        try {
            boolean noCrypto = Util.getBooleanValuePreferences(mContext, "noCrypto");
            // Still answers with an empty broadcast, so the fragment gets a reply even though
            // nothing is requested.
            if (noCrypto) {
                click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, false);
                return;
            }
            // Read twice, here and below; nothing in between changes the stored value.
            cryptoPageNo = Util.getIntValuePreferences(mContext, "cryptoPageNo");
            if (cryptoPageNo == 0) {
                cryptoTransactions = new ArrayList<>();
                evrTransactions = new ArrayList<>();
                click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, true);
            }

            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            cryptoPageNo = Util.getIntValuePreferences(mContext, "cryptoPageNo");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uUid", userId);
            params.put("sessionId", nodeAuth);
            // cryptoType must be non-null: toLowerCase throws otherwise, and the outer catch ends
            // the call with no request and no broadcast.
            params.put("crypto_type", cryptoType.toLowerCase());
            params.put("page", cryptoPageNo + "");
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("getcryptoHistroy " + params.toString());
            // Tagged "history", so init, a swipe and onDestroy can cancel it through
            // cancelPendingRequests.
            new CallRequest(mContext, "cryptoTransactionHistory", headers, params, "history", new NetworkCallback() {
                // A missing key or a malformed value throws JSONException, and the catch then
                // sends an empty result. The Unauthenticated and Session Expired returns send
                // nothing; every other path broadcasts exactly once.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("getcryptoHistroy suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // Result is read with getString, so a reply without it fails here
                                // even when the status is a failure.
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // The reply carries the wallet summary alongside the rows.
                                        // When balance is present, the current currency is rebuilt
                                        // from it, so header figures, chart links and favourite
                                        // state follow the server.
                                        if (jsonObject.has("balance")) {
                                            String totalCryptoAmount = jsonObject.getString("balance");
                                            String currentCryptoUsdValue = jsonObject.getString("current_crypto_usd_value");
                                            String totalCoinsUsdAmt = jsonObject.getString("total_coins_usd_amt");

                                            String currentCryptoLocalValue = jsonObject.getString("current_crypto_local_value");
                                            String transactionFee = jsonObject.getString("transaction_fee");
                                            String total_coins_amt_local = jsonObject.getString("total_coins_amt_local");
                                            String walletName = jsonObject.getString("wallet_name");
                                            String walletType = jsonObject.getString("wallet_type");
                                            String walletId = jsonObject.getString("wallet_id");
                                            String currencyLogo = jsonObject.getString("currency_logo");
                                            int erc20_token = jsonObject.getInt("erc20_token");
                                            String qrcode = jsonObject.getString("qrcode");
                                            String crypto_address = jsonObject.getString("crypto_address");
                                            String percent_change_1h = jsonObject.getString("percent_change_1h");
                                            String percent_change_24h = jsonObject.getString("percent_change_24h");
                                            String percent_change_7d = jsonObject.getString("percent_change_7d");

                                            String rank = jsonObject.getString("rank");
                                            String volume_24h = jsonObject.getString("volume_24h");
                                            String market_cap = jsonObject.getString("market_cap");
                                            String circulating_supply = jsonObject.getString("circulating_supply");
                                            String total_supply = jsonObject.getString("total_supply");
                                            String chart_7d_link = jsonObject.getString("chart_7d_link");
                                            String chart_24h_link = jsonObject.getString("chart_24h_link");
                                            String chart_1h_link = jsonObject.getString("chart_1h_link");

                                            String chart_30d_link = jsonObject.getString("chart_30d_link");
                                            String description = jsonObject.getString("description");

                                            // isFav follows the server here, so a later favourite
                                            // toggle sends the opposite of what the server last
                                            // reported.
                                            isFav = jsonObject.getInt("is_favourite");

                                            // transactionFee goes into the constructor here,
                                            // whereas the EVR path passes an empty string in that
                                            // slot.
                                            currencyType = new CurrencyType(walletName, walletType, totalCryptoAmount, currentCryptoLocalValue, total_coins_amt_local, currencyLogo, "", transactionFee, 0, currentCryptoUsdValue, totalCoinsUsdAmt);
                                            currencyType.setWalletId(walletId);
                                            currencyType.setWalletAddress(crypto_address);
                                            currencyType.setQrCode(qrcode);
                                            currencyType.setIsERC20(erc20_token);
                                            currencyType.setChange1hr(percent_change_1h);
                                            currencyType.setChange24hr(percent_change_24h);
                                            currencyType.setChange7d(percent_change_7d);
                                            currencyType.setRankValue(rank);
                                            currencyType.setVolume24h(volume_24h);
                                            currencyType.setMarketCap(market_cap);
                                            currencyType.setCirculatingSupply(circulating_supply);
                                            currencyType.setTotalSupply(total_supply);
                                            currencyType.setGraph7d(chart_7d_link);
                                            currencyType.setGraph24hr(chart_24h_link);
                                            currencyType.setGraph1hr(chart_1h_link);
                                            currencyType.setGraph30d(chart_30d_link);
                                            currencyType.setDescription(description);
                                            currencyType.setIsFav(isFav);
                                            try {
                                                // Only the first reply after a reset pushes the
                                                // header. Later pages skip it until the historyRef
                                                // receiver clears the flag.
                                                if (!isHeaderRefresh) {
                                                    isHeaderRefresh = true;
                                                    Intent intent = new Intent("com.mellevik.org.fragment.Header");
                                                    intent.putExtra("refHeader", currencyType);
                                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                                }
                                                // Keeps the pager's list current: an entry equal to
                                                // the rebuilt object is replaced in place, and
                                                // nothing is added when no entry matches.
                                                if (currencyList.contains(currencyType)) {
                                                    int position = currencyList.indexOf(currencyType);
                                                    currencyList.set(position, currencyType);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // This text marks the end of the history. The page counter
                                        // stays where it is, and the accumulated rows are still
                                        // rebroadcast below.
                                        if (result.equalsIgnoreCase("No Records Found")) {
                                            Util.showLog("btc No Records Found");
                                            Util.saveBooleanValueInPrefrences(mContext, "noCrypto", true);
                                        } else {
                                            // The counter is saved before the rows are parsed, so
                                            // a page that then fails to parse is not requested
                                            // again; the next call asks for the page after it.
                                            cryptoPageNo = cryptoPageNo + 1;
                                            Util.saveIntValueInPrefrences(mContext, "cryptoPageNo", cryptoPageNo);
                                            JSONArray jsonArray = new JSONArray(result);
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                                    String senderAddress = jsonObject1.getString("sender_address");
                                                    String receiverAddress = jsonObject1.getString("receiver_address");
                                                    String transactionDate = jsonObject1.getString("transaction_date");
                                                    String transactionHash = jsonObject1.getString("transaction_hash");
                                                    String amount = jsonObject1.getString("amount");
                                                    String status1 = jsonObject1.getString("status");
                                                    String type = jsonObject1.getString("type");
                                                    String reason = jsonObject1.getString("reason");
                                                    String transactionFee = jsonObject1.getString("transaction_fee");
                                                    String valAtTransaction = jsonObject1.getString("val_at_transaction");
                                                    String totalDebitOrCreditAmt = jsonObject1.getString("totalDebitOrCreditAmt");
                                                    String currentCurrencyValue = jsonObject1.getString("current_currency_value");
                                                    String walletType = jsonObject1.getString("wallet_type");
                                                    String transactionNote = jsonObject1.getString("transaction_note");
                                                    String transactionInitialId = jsonObject1.getString("transaction_initial_id");
                                                    String resendText = jsonObject1.getString("resendText");
                                                    String sender_name = jsonObject1.getString("sender_name");
                                                    String receiver_name = jsonObject1.getString("receiver_name");
                                                    int is_sender_addressbook = jsonObject1.getInt("is_sender_addressbook");
                                                    int is_receiver_addressBook = jsonObject1.getInt("is_receiver_addressBook");
                                                    String currency_symbol = jsonObject1.getString("currency_symbol");
                                                    String paymentType = jsonObject1.getString("paymentType");
                                                    String trans_purpose = jsonObject1.getString("trans_purpose");
                                                    String from_fait_currency_amt = jsonObject1.getString("from_fait_currency_amt");
                                                    String from_fait_currency = jsonObject1.getString("from_fait_currency");
                                                    String recipientName = jsonObject1.getString("recipientName");
                                                    String recipientAddress = jsonObject1.getString("recipientAddress");
                                                    String recipientInvoice = jsonObject1.getString("recipientInvoice");
                                                    String completed_date = jsonObject1.getString("completed_date");
                                                    String pending_text = jsonObject1.getString("pending_text");
                                                    String completed_text = jsonObject1.getString("completed_text");
                                                    String pending_date = jsonObject1.getString("pending_date");
                                                    String created_text = jsonObject1.getString("created_text");
                                                    String pdf_sender_name = jsonObject1.getString("pdf_sender_name");
                                                    String invoice_number = jsonObject1.getString("invoice_number");
                                                    String invoice_date = jsonObject1.getString("invoice_date");
                                                    String invoice_due_date = jsonObject1.getString("invoice_due_date");
                                                    String remittance_id = jsonObject1.getString("remittance_id");
                                                    String country_name = jsonObject1.getString("country_name");
                                                    int is_fee = 0;
                                                    if (jsonObject1.has("is_fee")) {
                                                        is_fee = jsonObject1.getInt("is_fee");
                                                    }
                                                    // Each row shows the other party: the receiver's
                                                    // address for debits and the sender's for credits.
                                                    // For example, a Credit row from address S to R
                                                    // shows S and looks up the saved name for S.
                                                    String address = receiverAddress;
                                                    if (type != null && type.equalsIgnoreCase("Credit")) {
                                                        address = senderAddress;
                                                    }

                                                    // Looks up a saved wallet name for the counterparty
                                                    // address and this wallet type in the local
                                                    // database.
                                                    String name = dbHelper.getAddressColumn("userwalletname", address, walletType);

                                                    Transaction transaction = new Transaction(transactionDate, transactionHash, amount, status1, type, reason);
                                                    transaction.setEvrAddress(address);
                                                    transaction.setTransFee(transactionFee);
                                                    transaction.setEvrValue(currentCurrencyValue);
                                                    transaction.setCurrentCurrencyValue(currentCurrencyValue);
                                                    transaction.setTotalTransAmount(totalDebitOrCreditAmt);
                                                    transaction.setCreditAmount(totalDebitOrCreditAmt);
                                                    transaction.setmTotalTransAmount(valAtTransaction);
                                                    transaction.setEVRCompare(true);
                                                    transaction.setWalletType(walletType);
                                                    transaction.setName(name);
                                                    transaction.setTransactionNote(transactionNote);
                                                    transaction.setTransInitId(transactionInitialId);
                                                    transaction.setResendText(resendText);
                                                    transaction.setSenderName(sender_name);
                                                    transaction.setReceiverName(receiver_name);
                                                    transaction.setIs_receiver(is_receiver_addressBook);
                                                    transaction.setIs_sender(is_sender_addressbook);
                                                    transaction.setCurencySymbol(currency_symbol);
                                                    transaction.setPaymentType(paymentType);
                                                    transaction.setTrans_purpose(trans_purpose);
                                                    transaction.setFaitCurrencyAmount(from_fait_currency_amt);
                                                    transaction.setFromFaitCurrency(from_fait_currency);
                                                    transaction.setRecipientName(recipientName);
                                                    transaction.setRecipientAddress(recipientAddress);
                                                    transaction.setRecipientInvoice(recipientInvoice);
                                                    transaction.setCompletedDate(completed_date);
                                                    transaction.setPendingText(pending_text);
                                                    transaction.setCompletedText(completed_text);
                                                    transaction.setPendingDate(pending_date);
                                                    transaction.setReceiverEVRAddress(receiverAddress);
                                                    transaction.setSenderEVRAddress(senderAddress);
                                                    transaction.setCreatedText(created_text);
                                                    transaction.setPdfSenderName(pdf_sender_name);
                                                    transaction.setInvoiceNo(invoice_number);
                                                    transaction.setInvoiceDate(invoice_date);
                                                    transaction.setInvoiceDueDate(invoice_due_date);
                                                    transaction.setRemittanceId(remittance_id);
                                                    transaction.setCountryName(country_name);
                                                    transaction.setIs_fee(is_fee);

                                                    // currencyType here is the object rebuilt above when
                                                    // the reply had a balance, otherwise the one the
                                                    // screen was already showing.
                                                    if (currencyType != null) {
                                                        transaction.setWalletName(currencyType.getName());
                                                        transaction.setIsERC20(currencyType.getIsERC20());
                                                    }

                                                    // Day headers: DateUtil.getTTransDate turns the date
                                                    // into a label, and only the first row with a new
                                                    // label gets it. For example, rows dated Mon, Mon,
                                                    // Tue get headers on the first and third.
                                                    // cryptoPrevDate persists, so a next page starting
                                                    // on Tue gets none.
                                                    if (transactionDate != null && !TextUtils.isEmpty(transactionDate)) {
                                                        String tHeader = DateUtil.getTTransDate(transactionDate);
                                                        if (cryptoPrevDate == null || !cryptoPrevDate.equalsIgnoreCase(tHeader)) {
                                                            transaction.setHeaderDate(tHeader);
                                                            cryptoPrevDate = tHeader;
                                                        }
                                                    }

                                                    try {
                                                        // The field is qualified because the parameter
                                                        // shadows it. A row is preselected only when the
                                                        // screen was opened for this same currency and the
                                                        // hash equals transNo.
                                                        if (TransHistoryActivityNew.this.cryptoType != null && TransHistoryActivityNew.this.cryptoType.equalsIgnoreCase(cryptoType) && transNo != null && transNo.equals(transactionHash)) {
                                                            transaction.setSelected(true);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    cryptoTransactions.add(transaction);
                                                }
                                            }
                                        }
                                        // Sends the whole accumulated list, not just this page.
                                        click(cryptoTransactions, new ArrayList<Transaction>(), false, false);
                                        return;
                                    }
                                } else if (!status.equalsIgnoreCase("No transaction history") && status.equalsIgnoreCase("Failure")) {
                                    // Failure replies: Unauthenticated asks the user to log in
                                    // again, and Session Expired renews the session and replays
                                    // this call through getNodeAPIAuth; neither of them
                                    // broadcasts. No Records Found sets the end flag and falls
                                    // through to the empty broadcast.
                                    if (result != null && result.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                    if (result != null && result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(cryptoType.toLowerCase(), null, false);
                                        return;
                                    }
                                    if (result != null && result.equalsIgnoreCase("No Records Found")) {
                                        Util.showLog("btc No Records Found");
                                        Util.saveBooleanValueInPrefrences(mContext, "noCrypto", true);
                                    }
                                }

                            }
                        }
                        // Reached for empty replies, unknown statuses, a Success with an empty
                        // Result and the failures that do not return above.
                        click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, false);
                    }
                }

                // The empty result goes out first, so the fragment gets a reply even if decoding
                // the error body fails; the body is parsed only for logging.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, false);
                        Util.showLog("getcryptoHistroy eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                // Wraps the raw body in a VolleyError only to read it back as a
                                // string through getMessage.
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("getcryptoHistroy error " + jsonObject.toString());
                                    }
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
     * Keeps at most one progress dialog: any open one is closed before the new one shows.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * Also clears the reference, so repeated calls do nothing until showProgress runs again.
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
     * Callers pass the versionDialogCallback field, which the show methods then replace with a new
     * dialog.
     */
    private void dismissVersionDialog(VersionUpgradeDialog versionDialogCallback) {
        try {
            if (versionDialogCallback != null && versionDialogCallback.isShowing()) {
                versionDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to resend a confirmation mail for transaction1, with Cancel and Resend buttons.
     * Resend calls resendMailReq with the transaction's initial id. When transaction1 is null, as
     * in resendMailReq's own error path, Resend only closes the dialog.
     */
    private void showAlertDialog(String msg, final Transaction transaction1) {
        try {
            // Closes any dialog still open from an earlier call, so only one is shown at a time.
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.resend_email), msg, null, null, getString(R.string.cancell), getString(R.string.resend).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String successMessage) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                        if (transaction1 != null) {
                            resendMailReq(transaction1.getTransInitId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg with a single OK button; both callbacks only close the dialog.
     */
    private void showSucessAlertDialog(String msg, TradingHistory history) {
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.app_name), msg, null, null, null, getString(R.string.ok).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String successMessage) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to resend a withdrawal confirmation mail for one transaction, with a
     * progress dialog up until the reply. Success shows Result, or "Email sent" when Result is
     * empty. Unauthenticated opens the login dialog, Session Expired renews the session and calls
     * this method again with the same id, and any other reply shows the unable-to-send message.
     */
    private void resendMailReq(String transInitId) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            Map<String, String> params = new HashMap<String, String>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", nodeAuth);
            params.put("transaction_id", transInitId);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("resendMailReq " + params.toString());
            // Passes null where the list requests pass the "history" tag.
            new CallRequest(mContext, "resendWithdrawConfirmationMail", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            // The same Unauthenticated and Session Expired checks appear for a
                            // non-success status and for an empty status, so both shapes of reply
                            // are handled alike.
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {
                                    String result = jsonObject.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        showSucessAlertDialog(result, null);
                                    } else {
                                        showSucessAlertDialog("Email sent", null);
                                    }
                                    return;
                                } else {
                                    if (jsonObject.has("Result")) {
                                        String result = jsonObject.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(null, transInitId, false);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (jsonObject.has("Result")) {
                                    String result = jsonObject.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(null, transInitId, false);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached when nothing above returned. The null transaction makes this
                        // dialog's Resend button only close it.
                        showAlertDialog(getString(R.string.sorry_unableto_send), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reads the error body. A Message of Session Expired or of Invalid Session ID or
                // UserID renews the session and retries. An error or message of Unauthenticated
                // opens the login dialog. Only the first of Message, error and message that is
                // present is examined.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("resendMailReq eror " + jsonObject.toString());
                                        if (jsonObject.has("Message")) {
                                            String msg = jsonObject.getString("Message");
                                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                                if (msg.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(null, transInitId, false);
                                                } else if (msg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                    getNodeAPIAuth(null, transInitId, false);
                                                }
                                            }
                                        } else if (jsonObject.has("error")) {
                                            String error1 = jsonObject.getString("error");
                                            if (error1 != null && !TextUtils.isEmpty(error1)) {
                                                if (error1.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String error1 = jsonObject.getString("message");
                                            if (error1 != null && !TextUtils.isEmpty(error1)) {
                                                if (error1.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        }
                                    }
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
     * Requests a fresh session value, saves it as "nodeApiAuth" and replays the call that failed.
     * The arguments pick the replay in priority order: isFromFav runs sendFavReq, a non-empty
     * transInitId runs resendMailReq, a cryptoType of "evr" runs getEvrHistroy, and anything else
     * runs getCryptoHistory with cryptoType. For example, getEvrHistroy passes ("evr", null,
     * false) and is resumed.
     */
    private void getNodeAPIAuth(final String cryptoType, final String transInitId, final boolean isFromFav) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            // Holds the "token" preference, which is sent as the Authorization credential; the
            // reply's nodeApiAuth becomes the sessionId of later calls.
            String sessionId = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + sessionId);

            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            // Only a Success reply saves the value and replays. Any other reply,
                            // or a failure, leaves the original call unanswered, so a waiting list
                            // gets no broadcast.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                if (isFromFav) {
                                    sendFavReq();
                                } else if (transInitId != null && !TextUtils.isEmpty(transInitId)) {
                                    resendMailReq(transInitId);
                                } else {
                                    if (cryptoType != null && cryptoType.equalsIgnoreCase("evr")) {
                                        getEvrHistroy();
                                    } else {
                                        getCryptoHistory(cryptoType);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                    }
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
     * Replaces any open expiry dialog with a new one. Confirming resets the "isProfile" and
     * "verify_email" preferences, reapplies the language, opens LoginActivity and finishes this
     * screen; dismissing does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "", new DialogCallback() {
            @Override
            public void onSuccess(String successMessage) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
                // pressing Back from login cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Also clears the field, so showTokenExpireDialog and onDestroy can call this at any time.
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
     * Fetches one page of history for the user's own wallet address, the "evrAddress" preference,
     * and rebroadcasts all rows gathered so far as etransfer. Paging mirrors getCryptoHistory with
     * the "evrPageNo" preference and the "noTrans" end flag, but the next page number comes from
     * the server's currentpage plus one. Before a row is added, its direction, counterparty,
     * amounts, message, top-up details and blocked-token list are all derived.
     */
    private void getEvrHistroy() {
        try {
            // Set before anything else, so onRefresh keeps following this path even when the call
            // returns early.
            isEVR = true;
            boolean noTrans = Util.getBooleanValuePreferences(mContext, "noTrans");
            if (noTrans) {
                click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), true, false);
                return;
            }
            String userId = Util.getValuePreferences(mContext, "userId");
            String evrAddress = Util.getValuePreferences(mContext, "evrAddress");

            evrPageNo = Util.getIntValuePreferences(mContext, "evrPageNo");
            if (evrPageNo == 0) {
                evrTransactions = new ArrayList<>();
                // The progress signal goes out with isEVR false, but click ignores that flag when
                // isShowProgress is true. Only the EVR list is cleared here, and the crypto list
                // is left as it is.
                click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), false, true);
            }
            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", nodeAuth);
            params.put("walletAddress", evrAddress);
            params.put("page", evrPageNo + "");
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");

            Util.showLog("getEvrHistroy " + params.toString());
            // Tagged "history" like the crypto call, so the same cancellations cover it.
            new CallRequest(mContext, "transactionHistory", headers, params, "history", new NetworkCallback() {
                // Unlike the crypto path, an exception here is only logged and no broadcast
                // follows, so the fragment keeps whatever it last received.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("getEvrHistroy suce " + jsonObject.toString());
                        if (jsonObject != null && jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // The wallet summary is applied before the status is checked, so
                                // even a Failure reply that carries a balance updates
                                // currencyType, the header and currencyList.
                                if (jsonObject.has("balance")) {
                                    String totalCryptoAmount = jsonObject.getString("balance");
                                    String currentCryptoUsdValue = jsonObject.getString("current_crypto_usd_value");
                                    String totalCoinsUsdAmt = jsonObject.getString("total_coins_usd_amt");
                                    String total_coins_amt_local = jsonObject.getString("total_coins_amt_local");
                                    String currentCryptoLocalValue = jsonObject.getString("current_crypto_local_value");
                                    String walletName = jsonObject.getString("wallet_name");
                                    String walletType = jsonObject.getString("wallet_type");
                                    String walletId = jsonObject.getString("wallet_id");
                                    String currencyLogo = jsonObject.getString("currency_logo");
                                    int erc20_token = jsonObject.getInt("erc20_token");
                                    String qrcode = jsonObject.getString("qrcode");
                                    String crypto_address = jsonObject.getString("crypto_address");
                                    String percent_change_1h = jsonObject.getString("percent_change_1h");
                                    String percent_change_24h = jsonObject.getString("percent_change_24h");
                                    String percent_change_7d = jsonObject.getString("percent_change_7d");

                                    String rank = jsonObject.getString("rank");
                                    String volume_24h = jsonObject.getString("volume_24h");
                                    String market_cap = jsonObject.getString("market_cap");
                                    String circulating_supply = jsonObject.getString("circulating_supply");
                                    String total_supply = jsonObject.getString("total_supply");
                                    String chart_7d_link = jsonObject.getString("chart_7d_link");
                                    String chart_24h_link = jsonObject.getString("chart_24h_link");
                                    String chart_1h_link = jsonObject.getString("chart_1h_link");

                                    String chart_30d_link = jsonObject.getString("chart_30d_link");
                                    String description = jsonObject.getString("description");

                                    isFav = jsonObject.getInt("is_favourite");

                                    // The transaction fee slot gets an empty string on this path.
                                    currencyType = new CurrencyType(walletName, walletType, totalCryptoAmount, currentCryptoLocalValue, total_coins_amt_local, currencyLogo, "", "", 0, currentCryptoUsdValue, totalCoinsUsdAmt);
                                    currencyType.setWalletId(walletId);
                                    currencyType.setWalletAddress(crypto_address);
                                    currencyType.setQrCode(qrcode);
                                    currencyType.setIsERC20(erc20_token);
                                    currencyType.setChange1hr(percent_change_1h);
                                    currencyType.setChange24hr(percent_change_24h);
                                    currencyType.setChange7d(percent_change_7d);
                                    currencyType.setRankValue(rank);
                                    currencyType.setVolume24h(volume_24h);
                                    currencyType.setMarketCap(market_cap);
                                    currencyType.setCirculatingSupply(circulating_supply);
                                    currencyType.setTotalSupply(total_supply);
                                    currencyType.setGraph7d(chart_7d_link);
                                    currencyType.setGraph24hr(chart_24h_link);
                                    currencyType.setGraph1hr(chart_1h_link);
                                    currencyType.setGraph30d(chart_30d_link);
                                    currencyType.setDescription(description);
                                    currencyType.setIsFav(isFav);

                                    // Also stores the balance and its local value in the profile
                                    // record of the local database, a step the crypto path does
                                    // not take.
                                    dbHelper.updateProfileCurrency(totalCryptoAmount, total_coins_amt_local);

                                    try {
                                        if (!isHeaderRefresh) {
                                            isHeaderRefresh = true;
                                            Intent intent = new Intent("com.mellevik.org.fragment.Header");
                                            intent.putExtra("refHeader", currencyType);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        }
                                        if (currencyList.contains(currencyType)) {
                                            int position = currencyList.indexOf(currencyType);
                                            currencyList.set(position, currencyType);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Result is required; a reply without it throws and ends the
                                // callback with no broadcast.
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("No Records Found")) {
                                            Util.showLog("evr No Records Found");
                                            Util.saveBooleanValueInPrefrences(mContext, "noTrans", true);
                                        } else {
                                            // Result is itself a JSON string holding currentpage
                                            // and data. For example, currentpage 2 stores 3, so
                                            // the next call asks for page 3; the counter follows
                                            // the server instead of counting locally.
                                            JSONObject jobject = new JSONObject(result);
                                            if (jobject.length() > 0) {
                                                evrPageNo = jobject.getInt("currentpage") + 1;
                                                Util.saveIntValueInPrefrences(mContext, "evrPageNo", evrPageNo);
                                                String data = jobject.getString("data");
                                                if (data != null && !TextUtils.isEmpty(data)) {
                                                    JSONArray jsonArray = new JSONArray(data);
                                                    if (jsonArray.length() > 0) {
                                                        // The same icon is used for every row, built from
                                                        // PIC_URL.
                                                        String icon = ExtrasKey.PIC_URL + "public/success.png";
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                                            if (jsonObject1 != null && jsonObject1.length() > 0) {
                                                                // Read and discarded, but getString still throws on
                                                                // a missing key, so user_id, total_coins and
                                                                // total_coins_amt_usd must be present on each row.
                                                                jsonObject1.getString("user_id");
                                                                String radd = jsonObject1.getString("receiver_address");
                                                                String sadd = jsonObject1.getString("sender_address");
                                                                String transno = jsonObject1.getString("transaction_hash");
                                                                String amount = jsonObject1.getString("amount");
                                                                String type = jsonObject1.getString("type");
                                                                String evrVal = jsonObject1.getString("current_evr_value");
                                                                String txfee = jsonObject1.getString("tx_fee");
                                                                String status1 = jsonObject1.getString("status");
                                                                String createdDt = jsonObject1.getString("created_date");
                                                                String invoice_number = jsonObject1.getString("invoice_number");
                                                                String invoice_date = jsonObject1.getString("invoice_date");
                                                                String invoice_due_date = jsonObject1.getString("invoice_due_date");
                                                                String remittance_id = jsonObject1.getString("remittance_id");
                                                                String country_name = jsonObject1.getString("country_name");
                                                                String name = jsonObject1.getString("email");
                                                                String totalVal = jsonObject1.getString("total_transfer_amount");
                                                                String currSymbol = jsonObject1.getString("currency_symbol");
                                                                jsonObject1.getString("total_coins");
                                                                jsonObject1.getString("total_coins_amt_usd");
                                                                String receiverUserName = jsonObject1.getString("receiver_name");
                                                                String paymentType = jsonObject1.getString("paymentType");
                                                                String transtype = jsonObject1.getString("transactionType");
                                                                String transaction_initial_id = jsonObject1.getString("transaction_initial_id");
                                                                String resendText = jsonObject1.getString("resendText");
                                                                int is_sender_addressbook = jsonObject1.getInt("is_sender_addressbook");
                                                                int is_receiver_addressBook = jsonObject1.getInt("is_receiver_addressBook");
                                                                String receiverEmail = jsonObject1.getString("receiverEmail");
                                                                String trans_type = "";
                                                                String mobile_number = "";
                                                                String currency = "";
                                                                String reload_amt = "";
                                                                String apiname = "";
                                                                String operator_logo = "";
                                                                String trans_status = "";
                                                                // Top-up fields exist only when trans_type is
                                                                // present. Otherwise they stay empty strings, which
                                                                // still flow into the Transaction and the Recharge.
                                                                if (jsonObject1.has("trans_type")) {
                                                                    trans_type = jsonObject1.getString("trans_type");
                                                                    mobile_number = jsonObject1.getString("mobile_number");
                                                                    currency = jsonObject1.getString("currency");
                                                                    reload_amt = jsonObject1.getString("reload_amt");
                                                                    apiname = jsonObject1.getString("apiname");
                                                                    operator_logo = jsonObject1.getString("operator_logo");
                                                                    trans_status = jsonObject1.getString("reload_status");
                                                                }

                                                                // displayAmount keeps the server's text while amount
                                                                // loses its thousands separators for parsing. For
                                                                // example, "1,250.5" is shown as "1,250.5" and
                                                                // parsed as 1250.5. A null or empty amount becomes
                                                                // "" in both.
                                                                String displayAmount = amount;
                                                                if (amount != null && !TextUtils.isEmpty(amount)) {
                                                                    if (amount.contains(",")) {
                                                                        amount = amount.replaceAll(",", "");
                                                                    }
                                                                } else {
                                                                    amount = displayAmount = "";
                                                                }

                                                                ArrayList<BlockedTokens> blockedTokenList;
                                                                // Start values: the whole amount on the sender side,
                                                                // "0" received, and the label "Receiver". A credit
                                                                // moves the amount to the receiver side and keeps
                                                                // the label, while a debit keeps the amounts and
                                                                // changes the label to "Sender".
                                                                String totalReceiverVal = "0";
                                                                String totalSenderVal = amount;
                                                                String address, name1 = "Receiver";
                                                                boolean isCredit = false;
                                                                // Credit is taken from transactionType, else from whether this wallet is the receiver
                                                                if (transtype != null && !TextUtils.isEmpty(transtype)) {
                                                                    if (transtype.equalsIgnoreCase("credit")) {
                                                                        isCredit = true;
                                                                        address = sadd;
                                                                        totalReceiverVal = amount;
                                                                        totalSenderVal = "0";
                                                                    } else {
                                                                        name1 = "Sender";
                                                                        address = radd;
                                                                    }
                                                                } else {
                                                                    // Without a transactionType, a row whose receiver
                                                                    // equals this wallet's own address counts as
                                                                    // incoming. For example, radd equal to evrAddress
                                                                    // shows sadd as the counterparty, with
                                                                    // totalReceiverVal set to the amount and
                                                                    // totalSenderVal set to "0".
                                                                    if (radd != null && radd.equals(evrAddress)) {
                                                                        isCredit = true;
                                                                        address = sadd;
                                                                        totalReceiverVal = amount;
                                                                        totalSenderVal = "0";
                                                                    } else {
                                                                        name1 = "Sender";
                                                                        address = radd;
                                                                    }
                                                                }
                                                                // Saved name for the counterparty address; it
                                                                // becomes blank when the lookup returns null.
                                                                String eName = dbHelper.getAddressColumn("userwalletname", address, "");
                                                                if (eName == null) {
                                                                    eName = "";
                                                                }

                                                                double tAmount = 0;
                                                                if (amount != null && !TextUtils.isEmpty(amount)) {
                                                                    // A non-numeric amount makes parseDouble throw,
                                                                    // which ends the whole page through the outer catch.
                                                                    tAmount = Double.parseDouble(amount);
                                                                }

                                                                String txMessage = Util.formatDecimalValue(tAmount) + "";
                                                                String htmlMessage = jsonObject1.getString("HtmlMessage");

                                                                // message1 describes a transfer sent to
                                                                // receiverUserName at the counterparty address;
                                                                // message2 describes one received, naming the
                                                                // current user and receiverUserName. The row uses
                                                                // message2 only when it was judged a credit.
                                                                String message1 = getString(R.string.hello) + " " + receiverUserName + getString(R.string.fingerpay_success) + txMessage + getString(R.string.trnsfred_succ) + address + "\\r\\n";
                                                                String message2 = getString(R.string.hello) + " " + username + getString(R.string.fingerpay_success) + txMessage + getString(R.string.recived_succ) + receiverUserName + "\\r\\n";
                                                                String message = message1;
                                                                if (isCredit) {
                                                                    message = message2;
                                                                }

                                                                String lockTokens = "";
                                                                // Blocked-token fields are optional and default to
                                                                // empty strings.
                                                                if (jsonObject1.has("blocked_tokens_total")) {
                                                                    lockTokens = jsonObject1.getString("blocked_tokens_total");
                                                                }

                                                                String blockTokensInfo = "";
                                                                if (jsonObject1.has("blocked_tokens_info")) {
                                                                    blockTokensInfo = jsonObject1.getString("blocked_tokens_info");
                                                                }

                                                                String operator = jsonObject1.getString("operator");
                                                                String reload_trans_id = jsonObject1.getString("reload_trans_id");
                                                                String operator_id = jsonObject1.getString("operator_id");
                                                                String account_number = jsonObject1.getString("account_number");
                                                                String sender_number = jsonObject1.getString("sender_number");
                                                                String sender_name = jsonObject1.getString("sender_name");
                                                                String senderEmail = jsonObject1.getString("senderEmail");
                                                                // getInt throws on a missing or non-numeric value,
                                                                // so is_admin and color_status must be present on
                                                                // every row.
                                                                int is_admin = jsonObject1.getInt("is_admin");
                                                                int color_status = jsonObject1.getInt("color_status");
                                                                String refund_status = jsonObject1.getString("refund_status");

                                                                Recharge recharge1 = null;
                                                                boolean isRecharge = false;
                                                                // Top-up rows: a Recharge record is built only when
                                                                // reload_trans_id is non-empty, but the row is
                                                                // flagged as a recharge either way. A non-empty
                                                                // topup_text replaces the HTML message.
                                                                if (paymentType != null && !TextUtils.isEmpty(paymentType)) {
                                                                    if (paymentType.equalsIgnoreCase("Topup")) {
                                                                        if (reload_trans_id != null && !TextUtils.isEmpty(reload_trans_id)) {
                                                                            // The created date is converted to milliseconds and
                                                                            // passed as text, and currency fills two adjacent
                                                                            // constructor arguments.
                                                                            recharge1 = new Recharge(reload_trans_id, DateUtil.convertDateToMillis(createdDt) + "", operator_id, operator, mobile_number, reload_amt, currency, currency, txfee, amount, evrVal, totalVal, account_number, trans_type, operator_logo);
                                                                            recharge1.setTransNo(transno);
                                                                            recharge1.setSenderNo(sender_number);
                                                                            recharge1.setSenderName(sender_name);
                                                                            recharge1.setSenderEmail(senderEmail);
                                                                            recharge1.setrAdmin(is_admin);
                                                                            recharge1.setApiName(apiname);
                                                                            recharge1.setStatus(trans_status);
                                                                            recharge1.setRechStatus(color_status);
                                                                            recharge1.setRefundStatus(refund_status);
                                                                        }
                                                                        isRecharge = true;
                                                                        String recharge_text = jsonObject1.getString("topup_text");
                                                                        if (recharge_text != null && !TextUtils.isEmpty(recharge_text)) {
                                                                            htmlMessage = recharge_text;
                                                                        }
                                                                    }
                                                                }
                                                                String valAtTransaction = jsonObject1.getString("val_at_transaction");
                                                                String transaction_note = jsonObject1.getString("transaction_note");

                                                                String from_fait_currency_amt = jsonObject1.getString("from_fait_currency_amt");
                                                                String from_fait_currency = jsonObject1.getString("from_fait_currency");

                                                                String recipientName = jsonObject1.getString("recipientName");
                                                                String recipientAddress = jsonObject1.getString("recipientAddress");
                                                                String recipientInvoice = jsonObject1.getString("recipientInvoice");
                                                                String completed_date = jsonObject1.getString("completed_date");
                                                                String current_currency_value = jsonObject1.getString("current_currency_value");
                                                                String trans_purpose1 = jsonObject1.getString("trans_purpose");
                                                                String pending_text = jsonObject1.getString("pending_text");
                                                                String completed_text = jsonObject1.getString("completed_text");
                                                                String pending_date = jsonObject1.getString("pending_date");
                                                                String created_text = jsonObject1.getString("created_text");
                                                                String pdf_sender_name = jsonObject1.getString("pdf_sender_name");

                                                                // The long constructor takes the derived values: the
                                                                // labels, the message, the date, both side amounts,
                                                                // the counterparty address and its saved name, and
                                                                // the created date in milliseconds.
                                                                Transaction transaction = new Transaction(htmlMessage, name1, paymentType, message, "MLM_MEMBER_TO_MEMBER", mobile_number, createdDt, "My Account", icon, "", transno, userId, totalSenderVal, totalReceiverVal, address, eName, evrVal, totalVal, currSymbol, txfee, false, receiverUserName, "", lockTokens, name, status1, DateUtil.convertDateToMillis(createdDt), trans_type);
                                                                transaction.setmTotalTransAmount(valAtTransaction);
                                                                transaction.setTransactionNote(transaction_note);
                                                                transaction.setTransInitId(transaction_initial_id);
                                                                transaction.setResendText(resendText);
                                                                transaction.setDisplayAmount(displayAmount);
                                                                // The wallet name comes from the launch extra, not
                                                                // from currencyType.
                                                                transaction.setWalletName(cryptoType);
                                                                // Filled from sender_name; receiver_name has already
                                                                // gone into the constructor.
                                                                transaction.setReceiverName(sender_name);
                                                                transaction.setIs_receiver(is_receiver_addressBook);
                                                                transaction.setIs_sender(is_sender_addressbook);
                                                                transaction.setSenderEmail(senderEmail);
                                                                transaction.setReceiverEmail(receiverEmail);
                                                                transaction.setFaitCurrencyAmount(from_fait_currency_amt);
                                                                transaction.setFromFaitCurrency(from_fait_currency);
                                                                transaction.setRecipientName(recipientName);
                                                                transaction.setRecipientAddress(recipientAddress);
                                                                transaction.setRecipientInvoice(recipientInvoice);
                                                                transaction.setCompletedDate(completed_date);
                                                                transaction.setCurrentCurrencyValue(current_currency_value);
                                                                transaction.setTrans_purpose(trans_purpose1);
                                                                transaction.setPendingText(pending_text);
                                                                transaction.setCompletedText(completed_text);
                                                                transaction.setPendingDate(pending_date);
                                                                transaction.setReceiverEVRAddress(radd);
                                                                transaction.setSenderEVRAddress(sadd);
                                                                transaction.setCreatedText(created_text);
                                                                transaction.setPdfSenderName(pdf_sender_name);
                                                                transaction.setInvoiceNo(invoice_number);
                                                                transaction.setInvoiceDate(invoice_date);
                                                                transaction.setInvoiceDueDate(invoice_due_date);
                                                                transaction.setRemittanceId(remittance_id);
                                                                transaction.setCountryName(country_name);

                                                                // Same day-header rule as the crypto path, tracked
                                                                // by evrPrevDate.
                                                                if (createdDt != null && !TextUtils.isEmpty(createdDt)) {
                                                                    String tHeader = DateUtil.getTTransDate(createdDt);
                                                                    if (evrPrevDate == null || !evrPrevDate.equalsIgnoreCase(tHeader)) {
                                                                        transaction.setHeaderDate(tHeader);
                                                                        evrPrevDate = tHeader;
                                                                    }
                                                                }
                                                                // A non-empty type becomes the upper-cased currency
                                                                // type and wallet type; otherwise the row's wallet
                                                                // type is "EVR".
                                                                if (type != null && !TextUtils.isEmpty(type)) {
                                                                    String ctype = type.toUpperCase();
                                                                    transaction.setCurrencyType(ctype);
                                                                    transaction.setWalletType(ctype);
                                                                    transaction.setrAdmin(is_admin);
                                                                } else {
                                                                    transaction.setWalletType("EVR");
                                                                }
                                                                if (isRecharge) {
                                                                    transaction.setRecharge(1);
                                                                    transaction.setReloadAmount(reload_amt);
                                                                    transaction.setRcType(currency);
                                                                    transaction.setOperatorName(operator);
                                                                    transaction.setOrderId(reload_trans_id);
                                                                    if (recharge1 != null) {
                                                                        transaction.setmRecharge(recharge1);
                                                                    }
                                                                }

                                                                // blocked_tokens_info is a JSON array in string
                                                                // form. A non-empty one marks the row as blocked and
                                                                // attaches one BlockedTokens per non-empty entry,
                                                                // each tied to the row's hash.
                                                                if (blockTokensInfo != null && !TextUtils.isEmpty(blockTokensInfo)) {
                                                                    JSONArray arrayTokens = new JSONArray(blockTokensInfo);
                                                                    if (arrayTokens.length() > 0) {
                                                                        transaction.setBlockedTrans(true);
                                                                        blockedTokenList = new ArrayList<>();
                                                                        for (int k = 0; k < arrayTokens.length(); k++) {
                                                                            JSONObject jsonObject2 = arrayTokens.getJSONObject(k);
                                                                            if (jsonObject2 != null && jsonObject2.length() > 0) {
                                                                                String blocked_tokens_id = jsonObject2.getString("id");
                                                                                String blocked_tokens = jsonObject2.getString("blocked_tokens");
                                                                                String token_rate = jsonObject2.getString("token_rate");
                                                                                String transfered_date = jsonObject2.getString("transfered_date");
                                                                                String fromBlockedDate = jsonObject2.getString("fromBlockedDate");
                                                                                String toBlockedDate = jsonObject2.getString("toBlockedDate");
                                                                                BlockedTokens blockedTokens = new BlockedTokens(transno, blocked_tokens_id, blocked_tokens, token_rate, transfered_date, fromBlockedDate, toBlockedDate);
                                                                                blockedTokenList.add(blockedTokens);
                                                                            }
                                                                        }
                                                                        transaction.setBlockedTokens(blockedTokenList);
                                                                    }
                                                                }
                                                                try {
                                                                    // Preselection here needs only a hash match, with no
                                                                    // currency check as in the crypto path.
                                                                    if (transNo != null && transNo.equals(transno)) {
                                                                        transaction.setSelected(true);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                evrTransactions.add(transaction);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Sends the accumulated list, including when this page was
                                        // empty or marked the end.
                                        click(new ArrayList<Transaction>(), evrTransactions, true, false);
                                        return;
                                    }
                                } else if (!status.equalsIgnoreCase("No transaction history") && status.equalsIgnoreCase("Failure")) {
                                    // Same failure handling as getCryptoHistory; the renewal
                                    // passes "evr", so getNodeAPIAuth routes the replay back here.
                                    if (result != null && result.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                    if (result != null && result.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth("evr", null, false);
                                        return;
                                    }
                                    if (result != null && result.equalsIgnoreCase("No Records Found")) {
                                        Util.showLog("evr No Records Found");
                                        Util.saveBooleanValueInPrefrences(mContext, "noTrans", true);
                                    }
                                }

                            }
                        }
                        // Reached for empty replies, unknown statuses and the failures that do not
                        // return above; it sends an empty EVR result.
                        click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The empty EVR result goes out before the error body is decoded for logging.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        click(new ArrayList<Transaction>(), new ArrayList<Transaction>(), true, false);
                        Util.showLog("getEvrHistroy eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("getEvrHistroy error " + jsonObject.toString());
                                    }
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
     * Handles the "com.mellevik.org.fragment.fav" action. An intent with historyRef forces a full
     * reload: the header flag, shared page counters, end flags and both lists are reset, the
     * fragments refresh, and callAPI fetches again. Intents without historyRef, such as this
     * activity's own favourite broadcasts, change nothing.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("historyRef")) {
                        isHeaderRefresh = false;
                        Util.saveIntValueInPrefrences(mContext, "cryptoPageNo", 0);
                        Util.saveIntValueInPrefrences(mContext, "evrPageNo", 0);
                        Util.saveBooleanValueInPrefrences(mContext, "noCrypto", false);
                        Util.saveBooleanValueInPrefrences(mContext, "noTrans", false);
                        evrTransactions = new ArrayList<>();
                        cryptoTransactions = new ArrayList<>();
                        refresh();
                        callAPI();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Closes all three dialogs, cancels the tagged history requests and unregisters the receiver
     * that onCreate added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissTokenExpireDialog();
            dismissProgress();
            dismissVersionDialog(versionDialogCallback);
            MellevikApplication.getInstance().cancelPendingRequests("history");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flips the favourite state of currencyType on the server by requesting the opposite of isFav.
     * Only a Success reply with a non-empty Result updates the database row, isFav and the icon,
     * then announces the change on the fav action with favAtype for an addition or favRtype for a
     * removal. Session problems renew the session and call this method again with isFromFav true.
     */
    private void sendFavReq() {
        try {
            // When offline it shows the no-internet alert and sends nothing.
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }
            // currencyType must be set; a null one throws here and the catch ends the call without
            // any alert.
            final String wallet_id = currencyType.getWalletId();

            if (wallet_id == null || TextUtils.isEmpty(wallet_id)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }

            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();

            params.put("sessionId", nodeApiAuth);
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            // A wallet_id of "0" is sent as "32", while the database update after success still
            // uses the original id.
            if (wallet_id.equalsIgnoreCase("0")) {
                params.put("wallet_id", "32");
            } else {
                params.put("wallet_id", wallet_id);
            }
            // favorite_status is the requested new state: "0" when the wallet is currently a
            // favourite, otherwise "1".
            if (isFav == 1) {
                params.put("favorite_status", "0");
            } else {
                params.put("favorite_status", "1");
            }

            params.put("wallet_symbol", currencyType.getType());

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            Util.showLog("addWalletToFavoritesList " + params);
            new CallRequest(mContext, "addWalletToFavoritesList", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("addWalletToFavoritesList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String result = jsonObject.optString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {

                                        dismissProgress();

                                        // isFav still holds the old state here, so this branch
                                        // removes the favourite. For example, isFav 1 sends "0",
                                        // then stores "0" and shows the outline icon.
                                        if (isFav == 1) {
                                            dbHelper.updateCurrency("isFav", "0", wallet_id);
                                            isFav = 0;
                                            iv_qrcode.setImageResource(R.drawable.favorite);
                                            // Also reaches this activity's own receiver, which
                                            // does nothing with it because it has no historyRef.
                                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                                            intent.putExtra("favRtype", currencyType);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        } else {
                                            dbHelper.updateCurrency("isFav", "1", wallet_id);
                                            isFav = 1;
                                            iv_qrcode.setImageResource(R.drawable.favorite_white);
                                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                                            intent.putExtra("favAtype", currencyType);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        }
                                        return;
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissProgress();
                                            showTokenExpireDialog();
                                            return;
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(null, null, true);
                                            return;
                                        } else {
                                            dismissProgress();
                                            appAlertDialog.show(result);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached when the reply has no usable status or a Success comes with an
                        // empty Result.
                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A status of Token Expired, Session Expired, or Invalid Session ID or UserID
                // renews the session and retries. An error or message of Unauthenticated opens the
                // login dialog. Anything else ends in the generic error alert.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("addWalletToFavoritesList eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());

                                    if (jsonObject.has("status")) {
                                        String status = jsonObject.getString("status");
                                        if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                            getNodeAPIAuth(null, null, true);
                                            return;
                                        } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(null, null, true);
                                            return;
                                        } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(null, null, true);
                                            return;
                                        }
                                    } else if (jsonObject.has("error")) {
                                        String error1 = jsonObject.getString("error");
                                        if (error1 != null && !TextUtils.isEmpty(error1)) {
                                            if (error1.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error1 = jsonObject.getString("message");
                                        if (error1 != null && !TextUtils.isEmpty(error1)) {
                                            if (error1.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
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

    /**
     * Loads the payment history for the current currency symbol through a different request class
     * than the history calls, and passes the raw reply to updateDateList. The progress dialog is
     * dismissed on both outcomes, and a failure is only logged, so the list receives nothing.
     * currencyType must be non-null.
     */
    private void getpaymentHistoryMobile() {
        String token = Util.getValuePreferences(mContext, "token");
        String tokenType = Util.getValuePreferences(mContext, "tokenType");

        Map<String, String> params = new HashMap<String, String>();
        // platform is "android" here, where the other calls send "1", and only the bearer token
        // identifies the user, with no user or session id.
        params.put("platform", "android");
        params.put("currency_symbol", currencyType.getType());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", tokenType + " " + token);
        headers.put("Accept", "application/json");
        Util.showLog("HistoryMobile " + params.toString());
        new BrexilyCallRequest(mContext, "paymentHistoryMobile", headers, params, null, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    dismissProgress();
                    Util.showLog("token suce " + jsonObject.toString());
                    if (jsonObject.length() > 0) {
                        updateDateList(jsonObject.toString());
                        // Marks the header as already pushed, so a history page fetched later in
                        // this load does not broadcast it again.
                        isHeaderRefresh = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                try {
                    dismissProgress();
                    Util.showLog("token eror " + error.toString());
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                        if (volleyError.getMessage() != null) {
                            JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                            if (jsonObject.length() > 0) {
                                Util.showLog("eror jsonObject " + error.toString());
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
    }

    /**
     * Delivers the grouped history JSON to listeners of "com.transaction_list" under the
     * "transaction" key.
     */
    private void updateList(String response) {
        Intent intent = new Intent("com.transaction_list");
        intent.putExtra("transaction", response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Asks the "com.transaction_list" listeners to show their progress state before a new
     * currency's data arrives through updateList.
     */
    private void visibleProgress() {
        Intent intent = new Intent("com.transaction_list");
        intent.putExtra("isShowProgress", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Parsing and grouping run on a background thread, and the result goes back as JSON on the UI
     * thread. The previous date starts as null, so the first dated result always gets a header. Grouping
     * compares DateUtil.getDate values, but the header stores the raw time. E.g. three results on
     * one day and one on the next put headers on the first and fourth.
     */
    private void updateDateList(final String response) {
        Thread thread = new Thread(() -> {

            TransactionModel model = new Gson().fromJson(response, TransactionModel.class);
            String prevDate = null;
            for (Result result : model.getResult()) {
                // A result with an empty time gets no header and leaves prevDate unchanged, so the
                // next dated result is compared with the last dated one.
                if (result != null && !TextUtils.isEmpty(result.getTime())) {
                    String tTransactionDate = DateUtil.getDate(result.getTime());
                    DateUtil.getNotifDateTime(result.getTime());
                    if (prevDate == null || !prevDate.equalsIgnoreCase(tTransactionDate)) {
                        result.setHeaderDate(result.getTime());
                        prevDate = tTransactionDate;
                    }
                }
            }
            runOnUiThread(() -> {
                updateList(new Gson().toJson(model));
            });
        });
        thread.start();
    }


    /**
     * Runs the default back handling, then the same slide-out animation that ll_home uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Set from the "position" extra; onPageSelected's parameter of the same name shadows it.
     */
    int position;

    /**
     * Builds one TransHistoryFragmentNew per entry of currencyList, passing its index and
     * currency. FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem
     * runs only when a page's fragment does not exist yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            try {
                // If the lookup throws, the page still gets a fragment, created with a null
                // currency.
                return TransHistoryFragmentNew.newInstance(i, currencyList.get(i));
            } catch (Exception e) {
                e.printStackTrace();
                return TransHistoryFragmentNew.newInstance(i, null);
            }
        }

        @Override
        public int getCount() {
            // Reads the live list size; the adapter is created only when the list is non-empty.
            return currencyList.size();
        }
    }

    /**
     * Not written by updateDateList, which keeps each parsed model local to its own thread.
     */
    TransactionModel model;
}
