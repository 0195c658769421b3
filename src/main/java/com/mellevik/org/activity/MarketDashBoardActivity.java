/*
 * Shows a market dashboard. It fetches all coin data in one authenticated request, splits it into
 * ranked, top-five and gainer/loser lists, and hands those lists to tab fragments through a local
 * broadcast on one shared action string. A worker thread parses the response and then posts to the
 * main thread, which reveals the layout; when the isCrypto extra is true, it switches to a chart
 * mode with three WebView charts and a horizontally auto-scrolling strip of coins. The shared
 * timeInt field picks the 1h, 24h or 7d link for whichever chart is loaded next, and three load
 * flags stop displayData from reloading charts already shown. A session-expired reply triggers a
 * re-auth request that stores a new session id and repeats the fetch, while an unauthenticated
 * reply offers a way back to login. A Timer flips the chart pager every five seconds, and
 * onDestroy tears down the handler posts, timer, worker thread and receiver.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.ChartBtcDominanceFragment;
import com.mellevik.org.fragment.ChartMarketCapFragment;
import com.mellevik.org.fragment.ChartVolumeFragment;
import com.mellevik.org.fragment.MoversFragment;
import com.mellevik.org.fragment.TopWalletFragment;
import com.mellevik.org.fragment.TwentyFourHrsFragment;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.google.android.material.tabs.TabLayout;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the home button, the chart toggle and all nine range labels, so
 * every one of them is dispatched by view id in onClick.
 */
public class MarketDashBoardActivity  extends AppCompatActivity implements ExtrasKey,View.OnClickListener{

    /**
     * Assigned to this activity before anything else in onCreate; the adapters, dialogs,
     * preference calls and the worker's runOnUiThread cast all rely on it.
     */
    private Context mContext;

    /**
     * Item count of the auto-scroll adapter, set in displayAdapter. autoScroll does nothing while
     * it is 0, and each scroll step stops once scrollMax reaches it.
     */
    private int totalSize;
    /**
     * Chart range shared by all three charts: 1 picks the 1h link, 7 the 7d link, and any other
     * value, including the initial 24, the 24h link. A range tap on one chart changes it for later
     * loads of the other two as well.
     */
    private int timeInt;
    /**
     * One past the highest position bound while isMax is true; the auto-scroll step smooth-scrolls
     * to it, so each bind farther right pushes the next target out.
     */
    private int scrollMax;

    private CoordinatorLayout main_content;
    private ImageView btn1,btn2,btn3;
    private String mCurrencySymbol;
    private Typeface mRegular,msemibold;
    private TextView tv_title;
    /**
     * isMarketLoaded, isWebLoaded and isWebVLoaded turn true once the market cap, BTC dominance
     * and volume charts finish, and displayData skips a chart whose flag is set. isCrypto comes
     * from the launch extra, and isMax lets row binding update scrollMax.
     */
    private boolean isMarketLoaded,isWebLoaded,isCrypto,isMax,isWebVLoaded;
    private LinearLayout ll_home,ll_webview,ll_scrollwebView,ll_download,ll_total_layout;
    private RecyclerView rv_autoscroll;
    /**
     * isWalletRunning makes a second getAllBalance call return early while a reply is pending;
     * isStopScroll is set by a user drag and cleared only when chart mode is opened again from the
     * toggle.
     */
    private boolean isWalletRunning,isStopScroll;
    private TokenExpireDialog tokenExpireDialog;
    private TransparentProgressDialog dialog;
    /**
     * Worker that parses a successful reply. onDestroy nulls it, and the block it posts to the
     * main thread checks for null, so nothing is shown after the activity is gone.
     */
    private Thread thread;
    private CurrencyAdapter adapter;
    /**
     * totalCurrencies holds every parsed coin except the excluded wallet id; mCurrencies is a
     * name-sorted copy that backs the strip. Both are replaced with new lists on each successful
     * load.
     */
    private ArrayList<CurrencyType> mCurrencies,totalCurrencies;

    private WebView web_chart_marketCap;
    private WebView web_chart_volume;
    private WebView web_chart_btcdominance;
    /**
     * Carries the nine global chart links from the last reply. The three chart loaders read it, so
     * a call before any reply throws inside their try and is only logged.
     */
    private CurrencyType charttype;
    private ImageView iv_download;
    private ProgressBar btc_progressBar,mktcap_progressBar,progressBarVolume;
    private TextView tv_pricevolume1hr, tv_pricevolume24hr,tv_pricevolume7d,tv_btcprice1hr,
            tv_pricebtc24hr,tv_pricebtc7d,tv_mktprice1hr, tv_pricemkt24hr,tv_pricemkt7d;

    /**
     * Current auto-scroll step posted on handler, kept so drags, the toggle, the end-of-list
     * rewind and onDestroy can cancel it.
     */
    private Runnable runnable;
    private MellevikDbHelper dbHelper;


    private ViewPager mPager;
    /**
     * Filled by the MyAdapter constructor, so it stays null until that adapter is built in init.
     */
    private String[] tabTitles;
    private TabLayout tabLayout;

    private ViewPager mViewPager;
    private ViewPagerAdapter chart_adapter;
    /**
     * Index the timer will show next on the chart pager, wrapping from 3 back to 0.
     */
    private int currentPage = 0;
    private Timer timer;
    /**
     * Both handlers use the no-argument constructor during activity construction, which happens on
     * the main thread, so their posts run on the main looper. handler drives strip scrolling;
     * mHandler receives the timer's page flips.
     */
    final Handler handler = new Handler();
    final Handler mHandler = new Handler();
    /**
     * Page-flip step the timer posts to mHandler on each tick.
     */
    private Runnable update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_dashboard);
        try {
            // Must come first, because init, the progress dialog and the network call all use
            // mContext.
            mContext = this;
            // Reads isCrypto before the load starts; the block run after parsing uses it to pick
            // the opening mode.
            getExtras();
            Util.setLocale(MarketDashBoardActivity.this);
            init();
            // The dialog stays up until the reply is handled, either by the block posted after
            // parsing or by one of the error paths.
            showProgress(Util.getStringResourceByName(mContext,R.string.verifying));
            getAllBalance();

            // Listens on the same action the loader broadcasts its results on; only an intent
            // carrying a refList or refTime extra triggers a reload, so the activity's own result
            // broadcasts do not restart the fetch.
            LocalBroadcastManager.getInstance(mContext).registerReceiver
                    (notifyProfile, new IntentFilter("com.mellevik.org.fragment.fav"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing extra leaves isCrypto false, so the screen opens in list mode with the strip
     * hidden.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("isCrypto")) {
                    isCrypto = extras.getBoolean("isCrypto");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() {
        try {

            // Starts from the stored symbol so prices have a prefix before the first reply
            // replaces it.
            mCurrencySymbol = Util.getValuePreferences(mContext,"currencySymbol");
            // Every chart loads its 24h link until a range label is tapped.
            timeInt = 24;
            dbHelper = MellevikApplication.getDBInstance();

            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);

            ll_total_layout = findViewById(R.id.ll_total_layout);

            mPager = (ViewPager) findViewById(R.id.pager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);

            // Creating MyAdapter also fills tabTitles, which the posted tab setup below reads.
            MyAdapter myFragmentPagerAdapter = new MyAdapter(getSupportFragmentManager());
            mPager.setAdapter(myFragmentPagerAdapter);
            // Keeps the fragments of all three list tabs alive, so switching tabs does not rebuild
            // the lists they were sent.
            mPager.setOffscreenPageLimit(2);

            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.marketers));
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            rv_autoscroll = (RecyclerView) findViewById(R.id.rv_autoscroll);
            // A one-span horizontal grid lays the coins out as a single row.
            // smoothScrollToPosition is overridden so each auto-scroll step moves at a fixed slow
            // speed.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    try {
                        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mContext) {
                            private static final float SPEED = 2000f;

                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // calculateSpeedPerPixel returns milliseconds per pixel, so 2000
                                // divided by the density sets the pace: at 480 dpi that is about
                                // 4.17 ms per pixel, and a 300-pixel move takes roughly 1.25
                                // seconds.
                                return SPEED / displayMetrics.densityDpi;
                            }
                        };
                        linearSmoothScroller.setTargetPosition(position);
                        startSmoothScroll(linearSmoothScroller);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rv_autoscroll.setLayoutManager(gridLayoutManager);
            // Declares that the strip's size does not depend on its contents, so adapter changes
            // do not force a relayout of the parent.
            rv_autoscroll.setHasFixedSize(true);

            btn1 = (ImageView)findViewById(R.id.btn1);
            // The first dot starts filled to match page 0 of the chart pager.
            btn1.setImageResource(R.drawable.fill_circle);

            btn2 = (ImageView)findViewById(R.id.btn2);

            btn3 = (ImageView)findViewById(R.id.btn3);

            ll_download = (LinearLayout)findViewById(R.id.ll_download);
            ll_download.setVisibility(View.VISIBLE);
            ll_download.setOnClickListener(this);
            ll_webview = findViewById(R.id.ll_webview);
            ll_scrollwebView= findViewById(R.id.ll_scrollwebView);

            web_chart_btcdominance = (WebView) findViewById(R.id.web_chart_btcdominance);
            web_chart_volume = (WebView) findViewById(R.id.web_chart_volume);
            web_chart_marketCap = (WebView) findViewById(R.id.web_chart_marketCap);
            btc_progressBar = (ProgressBar) findViewById(R.id.btc_progressBar);
            mktcap_progressBar = (ProgressBar) findViewById(R.id.mktcap_progressBar);
            progressBarVolume = (ProgressBar) findViewById(R.id.progressBarVolume);

            tv_pricevolume1hr = (TextView)findViewById(R.id.tv_pricevolume1hr);
            tv_pricevolume1hr.setTypeface(mRegular);
            tv_pricevolume1hr.setOnClickListener(this);

            tv_pricevolume24hr = (TextView)findViewById(R.id.tv_pricevolume24hr);
            tv_pricevolume24hr.setTypeface(mRegular);
            tv_pricevolume24hr.setOnClickListener(this);

            tv_pricevolume7d = (TextView)findViewById(R.id.tv_pricevolume7d);
            tv_pricevolume7d.setTypeface(mRegular);
            tv_pricevolume7d.setOnClickListener(this);

            tv_mktprice1hr= (TextView)findViewById(R.id.tv_mktprice1hr);
            tv_mktprice1hr.setTypeface(mRegular);
            tv_mktprice1hr.setOnClickListener(this);

            tv_pricemkt24hr= (TextView)findViewById(R.id.tv_pricemkt24hr);
            tv_pricemkt24hr.setTypeface(mRegular);
            tv_pricemkt24hr.setOnClickListener(this);

            tv_pricemkt7d = (TextView)findViewById(R.id.tv_pricemkt7d);
            tv_pricemkt7d.setTypeface(mRegular);
            tv_pricemkt7d.setOnClickListener(this);

            tv_btcprice1hr = (TextView)findViewById(R.id.tv_btcprice1hr);
            tv_btcprice1hr.setTypeface(mRegular);
            tv_btcprice1hr.setOnClickListener(this);

            tv_pricebtc24hr = (TextView)findViewById(R.id.tv_pricebtc24hr);
            tv_pricebtc24hr.setTypeface(mRegular);
            tv_pricebtc24hr.setOnClickListener(this);

            tv_pricebtc7d = (TextView)findViewById(R.id.tv_pricebtc7d);
            tv_pricebtc7d.setTypeface(mRegular);
            tv_pricebtc7d.setOnClickListener(this);

            iv_download = (ImageView) findViewById(R.id.iv_download);
            iv_download.setImageResource(R.drawable.market_chart);



            mViewPager = findViewById(R.id.chartview_pager);
            main_content = findViewById(R.id.main_content);

            chart_adapter = new ViewPagerAdapter(mContext, getSupportFragmentManager());
            mViewPager.setAdapter(chart_adapter);
            mViewPager.setCurrentItem(0);
            // A limit of 3 keeps all three chart fragments in memory while the timer cycles
            // through them.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Clears all three dots and fills the one for the new page, whether the change
                // came from a swipe or from the timer.
                @Override
                public void onPageSelected(int position) {
                    try {
                        btn1.setImageResource(R.drawable.holo_circle);
                        btn2.setImageResource(R.drawable.holo_circle);
                        btn3.setImageResource(R.drawable.holo_circle);

                        btnAction(position);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });

            // Posted so it runs after layout. setupWithViewPager rebuilds the tabs from the
            // adapter's page titles, so the custom tab views have to be applied after it, one per
            // title.
            tabLayout.post(() -> {
                try {
                    tabLayout.setupWithViewPager(mPager);
                    for(int i = 0; i < tabLayout.getTabCount(); i++) {
                        tabLayout.getTabAt(i).setCustomView(myFragmentPagerAdapter.getTabView(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
            // Trace: with currentPage 0 page 0 is shown and currentPage becomes 1, then pages 1
            // and 2 follow; at 3 it resets, so the pager shows 0, 1, 2, 0 and so on.
            update  =  () -> {
                try {
                    if (currentPage == 3) {
                        currentPage = 0;
                    }
                    mViewPager.setCurrentItem(currentPage++, true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            } ;

            // The Timer runs on its own thread, so it only posts update to mHandler; the first
            // flip comes after one second and then one every five seconds until onDestroy cancels
            // it.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        mHandler.post(update);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 1000, 5000);

            rv_autoscroll.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A user drag ends auto-scroll: isStopScroll stays true and the pending step
                    // is cancelled, so the strip moves only by hand until chart mode is reopened
                    // through the toggle.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        try {
                            isStopScroll = true;
                            handler.removeCallbacks(runnable);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    try {
                        // Reached the last item: restart auto scrolling from the beginning
                        if (gridLayoutManager.findLastCompletelyVisibleItemPosition() == gridLayoutManager.getItemCount() - 1) {
                            Util.showLog("end");
                            // Cancels the pending step first so it cannot fire while the list is
                            // rewound.
                            handler.removeCallbacks(runnable);
                            // Rewinds only while auto-scroll is active; after a drag the strip
                            // stays at its end.
                            if (!isStopScroll) {
                                try {
                                    // Pauses 100 ms before jumping back to the first item.
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rows bound after the jump set scrollMax from their own positions
                                // again, giving the restarted chain a target below totalSize.
                                gridLayoutManager.scrollToPosition(0);
                                rv_autoscroll.setLayoutManager(gridLayoutManager);
                                autoScroll();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Loads only charts that have not finished yet, each with the current timeInt; a chart whose
     * flag is set keeps the page it already shows.
     */
    private void displayData() {

            if(!isMarketLoaded)
                startWebMarket();

            if(!isWebVLoaded)
                startWebVolume();

            if(!isWebLoaded)
                startWebView();



    }

    /**
     * Fills the dot for position 0, 1 or 2; any other position leaves all three hollow, since
     * onPageSelected has just cleared them.
     */
    private void btnAction(int position) {
        try {
            switch (position) {
                // When swipe first page this button will be highlighted
                case 0:
                    btn1.setImageResource(R.drawable.fill_circle);
                break;
                case 1:
                    btn2.setImageResource(R.drawable.fill_circle);
                break;

                case 2:
                    btn3.setImageResource(R.drawable.fill_circle);
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs only when the strip has items and the user has not dragged it. Any earlier step is
     * cancelled before the new one is posted, so repeated calls do not stack chains.
     */
    public void autoScroll(){
        try {
            if(totalSize > 0 && !isStopScroll) {
                if(runnable != null)
                    handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isStopScroll) {
                            // Each step scrolls to scrollMax and reposts itself after 1200 ms.
                            // Example with totalSize 10: if rows up to position 3 are bound,
                            // scrollMax is 4 and the strip moves to item 4, binding more rows and
                            // raising scrollMax; once position 9 is bound scrollMax is 10, the
                            // check fails and the chain stops until onScrolled rewinds.
                            if (scrollMax < totalSize) {
                                rv_autoscroll.smoothScrollToPosition(scrollMax);
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, 1200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over the name-sorted list and sets totalSize to its size. Only in
     * crypto mode is the strip shown and started, with isMax on so binding advances scrollMax; an
     * empty or missing list hides the strip.
     */
    private void displayAdapter() {
        try {
            if (mCurrencies!= null && !mCurrencies.isEmpty()) {
                totalSize = mCurrencies.size();
                adapter = new CurrencyAdapter(mContext, mCurrencies);
                rv_autoscroll.setAdapter(adapter);
                if(isCrypto) {
                    rv_autoscroll.setVisibility(View.VISIBLE);
                    isMax = true;
                    autoScroll();
                }
                else
                    rv_autoscroll.setVisibility(View.GONE);

            }else{
                rv_autoscroll.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_download:
                // The toggle switches between chart mode, with the charts and strip shown, and
                // list mode, with the tabs and list pager shown; the icon changes with the mode.
                if(ll_webview.getVisibility() == View.VISIBLE) {
                    // Leaving chart mode: isMax off freezes scrollMax, and the pending scroll step
                    // is cancelled.
                    isMax = false;
                    iv_download.setImageResource(R.drawable.market_chart);
                    ll_webview.setVisibility(View.GONE);
                    rv_autoscroll.setVisibility(View.GONE);
                    ll_scrollwebView.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    mPager.setVisibility(View.VISIBLE);
                    main_content.setVisibility(View.VISIBLE);
                    if(runnable != null)
                        handler.removeCallbacks(runnable);
                }
                else {
                    iv_download.setImageResource(R.drawable.graph);
                    ll_webview.setVisibility(View.VISIBLE);
                    rv_autoscroll.setVisibility(View.VISIBLE);
                    ll_scrollwebView.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    mPager.setVisibility(View.GONE);
                    main_content.setVisibility(View.GONE);
                    // Entering chart mode re-arms auto-scroll, undoing any earlier drag.
                    isMax = true;
                    isStopScroll = false;
                    // If the last run reached the end, scrollMax equals totalSize and the first
                    // step would stop at once, so a new adapter is set to rebind from the start
                    // and compute scrollMax again.
                    if(scrollMax >= totalSize) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter = new CurrencyAdapter(mContext, mCurrencies);
                        rv_autoscroll.setAdapter(adapter);
                    }
                    autoScroll();
                    // Loads any chart that has not loaded yet; before the first reply charttype is
                    // null and the loaders only log the exception.
                    displayData();
                }
                break;
            case R.id.tv_pricevolume1hr:
                // Each range label sets the shared timeInt and reloads only its own chart; the
                // other charts keep what they show until their next load.
                timeInt = 1;
                startWebVolume();
                break;
            case R.id.tv_pricevolume24hr:
                timeInt = 24;
                startWebVolume();
                break;
            case R.id.tv_pricevolume7d:
                timeInt = 7;
                startWebVolume();
                break;
            case R.id.tv_mktprice1hr:
                timeInt = 1;
                startWebMarket();
                break;
            case R.id.tv_pricemkt24hr:
                timeInt = 24;
                startWebMarket();
                break;

            case R.id.tv_pricemkt7d:
                timeInt = 7;
                startWebMarket();
                break;
            case R.id.tv_btcprice1hr:
                timeInt = 1;
                startWebView();
                break;
            case R.id.tv_pricebtc24hr:
                timeInt = 24;
                startWebView();
                break;

            case R.id.tv_pricebtc7d:
                timeInt = 7;
                startWebView();
                break;

        }

    }
    /**
     * Any dialog already open is closed first, so one progress dialog at most is held in the
     * field.
     */
    private void showProgress(String message){
        try{
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, message, true);
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after dismissing, so later calls find nothing to do.
     */
    private void dismissProgress(){
        try{
            if(dialog!= null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                dialog = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the request named allCryptosData with the stored session id as a parameter and the
     * stored token type and token as the Authorization header, then routes the reply: success goes
     * to a worker thread, while known session errors trigger re-auth or the login dialog.
     */
    private void getAllBalance() {
        try {
            // A call while a reply is pending only closes the progress dialog and returns, leaving
            // the pending request's result as the one used.
            if(isWalletRunning) {
                dismissProgress();
                return;
            }
            isWalletRunning = true;
            String nodeApiAuth =  Util.getValuePreferences(mContext,"nodeApiAuth");
            String token =  Util.getValuePreferences(mContext,"token");
            String tokenType =  Util.getValuePreferences(mContext,"tokenType");


            Map<String, String> params = new HashMap<>();
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");

            Util.showLog( "getBalance app_name="+params.get("app_name"));

            final HashMap<String,String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The header value is the token type, a space, then the token; a type of Bearer and a
            // token abc give Bearer abc.
            headers.put("Authorization",tokenType+" "+token);
            new CallRequest(mContext, "allCryptosData", headers, params,
                    null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try{
                        Util.showLog( "getBalance suce.... "+jsonObject.toString());
                        // An empty object skips all parsing and only closes the dialog.
                        if(jsonObject.length()>0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // The status is compared ignoring case; any other non-empty status
                                // goes to the error branch below.
                                if (status.equalsIgnoreCase("success")) {
                                    // Parsing runs off the main thread and fills mCurrencies,
                                    // totalCurrencies, charttype and mCurrencySymbol; the main
                                    // thread reads them in the block posted at the end of this
                                    // worker.
                                    thread = new Thread(() -> {
                                            try {
                                                Util.showLog( "Thread start....");

                                                // Result holds a JSON object encoded as text and is
                                                // parsed again below; null, empty text or an empty
                                                // object ends the worker without touching the UI.
                                                String result = jsonObject.getString("Result");
                                                if(result == null)
                                                    return;

                                                if(TextUtils.isEmpty(result))
                                                    return;

                                                // New lists are assigned before filling, so an
                                                // adapter built on an earlier load keeps pointing at
                                                // its own list.
                                                totalCurrencies = new ArrayList<>();
                                                mCurrencies =  new ArrayList<>();

                                                // myList is sorted by rank and sent as
                                                // totalCurrencies; mktList and volList feed the top
                                                // market cap and volume sections; gainList and
                                                // lossList split coins by the sign of the 24h
                                                // change; totalList is sent as moversList and
                                                // total24hrList as total24hrList.
                                                ArrayList<CurrencyType> myList = new ArrayList<>();
                                                ArrayList<CurrencyType> totalList = new ArrayList<>();
                                                ArrayList<CurrencyType> mktList = new ArrayList<>();
                                                ArrayList<CurrencyType> volList = new ArrayList<>();
                                                ArrayList<CurrencyType> gainList = new ArrayList<>();
                                                ArrayList<CurrencyType> lossList = new ArrayList<>();
                                                ArrayList<CurrencyType> total24hrList = new ArrayList<>();
                                                JSONObject resultJs = new JSONObject(result);
                                                if(resultJs.length() <=0)
                                                    return;

                                                String currency_symbol = resultJs.getString("currency_symbol");
                                                // Replaces the symbol the strip puts in front of
                                                // prices, written from this worker thread.
                                                mCurrencySymbol = currency_symbol;
                                                String cryptocurrencies = resultJs.getString("cryptocurrencies");

                                                String btc_dominance = resultJs.getString("btc_dominance");
                                                String total_market_cap = resultJs.getString("total_market_cap");
                                                String total_volume_24h = resultJs.getString("total_volume_24h");
                                                String global_btc_dominance_7d_link = resultJs.getString("global_btc_dominance_7d_link");
                                                String global_btc_dominance_24h_link = resultJs.getString("global_btc_dominance_24h_link");
                                                String global_btc_dominance_1h_link = resultJs.getString("global_btc_dominance_1h_link");
                                                String global_market_cap_7d_link = resultJs.getString("global_market_cap_7d_link");
                                                String global_market_cap_24h_link = resultJs.getString("global_market_cap_24h_link");
                                                String global_market_cap_1h_link = resultJs.getString("global_market_cap_1h_link");
                                                String global_volume_24h_7d_link = resultJs.getString("global_volume_24h_7d_link");
                                                String global_volume_24h_24h_link = resultJs.getString("global_volume_24h_24h_link");
                                                String global_volume_24h_1h_link = resultJs.getString("global_volume_24h_1h_link");


                                                charttype  = new CurrencyType();
                                                charttype.setBtcDominance7dLink(global_btc_dominance_7d_link);
                                                charttype.setBtcDominance24hLink(global_btc_dominance_24h_link);
                                                charttype.setBtcDominance1hLink(global_btc_dominance_1h_link);

                                                charttype.setMarketCap7dLink(global_market_cap_7d_link);
                                                charttype.setMarketCap24hLink(global_market_cap_24h_link);
                                                charttype.setMarketCap_1hLink(global_market_cap_1h_link);

                                                charttype.setVolume24h7dLink(global_volume_24h_7d_link);
                                                charttype.setVolume24h24hLink(global_volume_24h_24h_link);
                                                charttype.setVolume24h1hLink(global_volume_24h_1h_link);

                                                // Chart links go out first on their own broadcast,
                                                // before the coin lists are built; CurrencyType is
                                                // Parcelable, as the list extras below also require.
                                                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                                                intent.putExtra("charts",charttype);
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                                // Global totals are only saved to preferences here;
                                                // this activity does not display them.
                                                Util.saveValueInPrefrences(mContext,"currencySymbol",currency_symbol);
                                                Util.saveValueInPrefrences(mContext,"cryptoCurrencies",cryptocurrencies);
                                                Util.saveValueInPrefrences(mContext,"btcDominance",btc_dominance);
                                                Util.saveValueInPrefrences(mContext,"totalMarketCap",total_market_cap);
                                                Util.saveValueInPrefrences(mContext,"totalVolume24h",total_volume_24h);
                                                // crypto_data is itself a JSON array encoded as
                                                // text.
                                                String crypto_data = resultJs.getString("crypto_data");
                                                if(crypto_data != null && !TextUtils.isEmpty(crypto_data)) {

                                                JSONArray cryptoDataArray = new JSONArray(crypto_data);
                                                long jsCount = cryptoDataArray.length();
                                                if (jsCount > 0 ) {
                                                    for (int i = 0; i < jsCount; i++) {
                                                            JSONObject cryptoDataJs = cryptoDataArray.getJSONObject(i);
                                                            // A missing key in any entry throws from getString
                                                            // or getInt and ends the whole parse in the outer
                                                            // catch, which clears the running flag and closes
                                                            // the dialog; no lists are broadcast in that case.
                                                            String wallet_id = cryptoDataJs.getString("wallet_id");
                                                            String crypto_wallet = cryptoDataJs.getString("crypto_wallet");
                                                            String wallet_full_name = cryptoDataJs.getString("wallet_full_name");
                                                            String wallet_logo = cryptoDataJs.getString("wallet_logo");
                                                            int selected = cryptoDataJs.getInt("selected");
                                                            int default_status = cryptoDataJs.getInt("default_status");
                                                            String crypto_rate = cryptoDataJs.getString("crypto_rate");
                                                            String percent_change_1h = cryptoDataJs.getString("percent_change_1h");
                                                            String percent_change_24h = cryptoDataJs.getString("percent_change_24h");
                                                            String percent_change_7d = cryptoDataJs.getString("percent_change_7d");
                                                            String rank = cryptoDataJs.getString("rank");

                                                            String volume_24h = cryptoDataJs.getString("volume_24h");
                                                            String market_cap = cryptoDataJs.getString("market_cap");


                                                            String circulating_supply = cryptoDataJs.getString("circulating_supply");
                                                            String total_supply = cryptoDataJs.getString("total_supply");
                                                            String max_supply = cryptoDataJs.getString("max_supply");

                                                            String linechart_7d_link = cryptoDataJs.getString("linechart_7d_link");
                                                            String linechart_24h_link = cryptoDataJs.getString("linechart_24h_link");
                                                            String linechart_1h_link = cryptoDataJs.getString("linechart_1h_link");


                                                            String chart_7d_link = cryptoDataJs.getString("chart_7d_link");
                                                            String chart_24h_link = cryptoDataJs.getString("chart_24h_link");
                                                            String chart_1h_link = cryptoDataJs.getString("chart_1h_link");
                                                            String chart_30d_link = cryptoDataJs.getString("chart_30d_link");
                                                            String description = cryptoDataJs.getString("description");
                                                            int isFav = cryptoDataJs.getInt("is_favourite");


                                                            // getString returns a JSON null as the text null, so
                                                            // a null or empty change becomes 0; a 0 then counts
                                                            // as a gain below because it has no leading minus.
                                                            if(percent_change_1h != null && (percent_change_1h.equalsIgnoreCase("null")||percent_change_1h.isEmpty()))
                                                                percent_change_1h = "0";

                                                            if(percent_change_24h != null && (percent_change_24h.equalsIgnoreCase("null")||percent_change_24h.isEmpty()))
                                                                percent_change_24h = "0";

                                                            if(percent_change_7d != null && (percent_change_7d.equalsIgnoreCase("null")||percent_change_7d.isEmpty()))
                                                                percent_change_7d = "0";

                                                            if(rank != null && (rank.equalsIgnoreCase("null")||rank.isEmpty()))
                                                                rank = "0";

                                                            CurrencyType currencyType = new CurrencyType();

                                                            currencyType.setWalletId(wallet_id);
                                                            currencyType.setType(crypto_wallet);
                                                            currencyType.setName(wallet_full_name);
                                                            currencyType.setcLogo(wallet_logo);
                                                            currencyType.setIsSelected(selected);
                                                            currencyType.setIsDefault(default_status);
                                                            currencyType.setCryptoRate(crypto_rate);
                                                            currencyType.setChange1hr(percent_change_1h);
                                                            currencyType.setChange7d(percent_change_7d);
                                                            currencyType.setChange24hr(percent_change_24h);
                                                            currencyType.setRankValue(rank);
                                                            currencyType.setIsFav(isFav);

                                                            // Numeric rank used for sorting: commas are
                                                            // stripped, so 1,234 becomes 1234. Text that fails
                                                            // to parse keeps 9999999 and a rank of 0 is mapped
                                                            // to it too, so such coins sort after every ranked
                                                            // coin in rankAscComparator.
                                                            int intRank = 9999999;
                                                            try {
                                                                if (rank != null && !TextUtils.isEmpty(rank)) {
                                                                    if (rank.contains(","))
                                                                        rank = rank.replaceAll(",", "");
                                                                    intRank = Integer.parseInt(rank);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (intRank == 0)
                                                                intRank = 9999999;

                                                            currencyType.setRank(intRank);

                                                            currencyType.setVolume24h(volume_24h);
                                                            currencyType.setMarketCap(market_cap);

                                                            currencyType.setCirculatingSupply(circulating_supply);
                                                            currencyType.setTotalSupply(total_supply);
                                                            currencyType.setMaxSupply(max_supply);
                                                            currencyType.setLinechart7dLink(linechart_7d_link);
                                                            currencyType.setLinechart1hLink(linechart_1h_link);
                                                            currencyType.setLinechart24hLink(linechart_24h_link);
                                                            currencyType.setGraph7d(chart_7d_link);
                                                            currencyType.setGraph24hr(chart_24h_link);
                                                            currencyType.setGraph1hr(chart_1h_link);
                                                            currencyType.setGraph30d(chart_30d_link);
                                                            currencyType.setDescription(description);
                                                            currencyType.setIsFav(isFav);


                                                            // The entry with wallet id 43 is kept out of every
                                                            // list; the comparison ignores case.
                                                            if (!wallet_id.equalsIgnoreCase("43")) {
                                                                totalCurrencies.add(currencyType);

                                                                myList.add(currencyType);
                                                                mktList.add(currencyType);
                                                                volList.add(currencyType);
                                                                // The sign is read from the text: a leading minus
                                                                // goes to losses, anything else, including 0, to
                                                                // gains.
                                                                if(percent_change_24h != null){
                                                                    if(percent_change_24h.startsWith("-"))
                                                                        lossList.add(currencyType);
                                                                    else
                                                                        gainList.add(currencyType);

                                                                }
                                                            }
                                                    }

                                                    // Lists are built and broadcast only when at least
                                                    // one coin passed the filter; otherwise nothing is
                                                    // sent, but the UI block after it still runs.
                                                    if (!totalCurrencies.isEmpty()) {

                                                    try {
                                                        // mCurrencies gets the same objects sorted by name,
                                                        // for the strip.
                                                        mCurrencies.addAll(totalCurrencies);
                                                        Collections.sort(mCurrencies, nameAscComparator);

                                                        // mktList and volList always hold the same coins, so
                                                        // mktSize decides how many of each go into the
                                                        // report.
                                                        int mktSize = mktList.size();
                                                        Collections.sort(myList, rankAscComparator);
                                                        Collections.sort(mktList, marketCapComparator);
                                                        Collections.sort(volList, volumnComparator);
                                                        Collections.sort(gainList, gain24hrComparator);
                                                        Collections.sort(lossList, loss24hrComparator);
                                                        int size = gainList.size();
                                                        int size2 = lossList.size();

                                                        // Header rows are CurrencyType objects with header
                                                        // set and a headerPos of 0, 1, 2 or 3, placed before
                                                        // the market cap, volume, gainer and loser slices in
                                                        // turn.
                                                        CurrencyType headerPos = new CurrencyType();
                                                        headerPos.setHeader(true);
                                                        headerPos.setHeaderPos(0);

                                                        List<CurrencyType> newlist = new ArrayList<>();

                                                        // Each report section takes the first five of its
                                                        // sorted list, or the whole list when it has five or
                                                        // fewer, and its header is added even when the list
                                                        // is empty. Example: 20 coins with 12 gainers and 8
                                                        // losers give 4 headers plus 5 + 5 + 5 + 5 rows, 24
                                                        // items.
                                                        if (mktSize > 5) {
                                                            newlist.add(headerPos);
                                                            newlist.addAll(mktList.subList(0, 5));

                                                            CurrencyType headerPos2 = new CurrencyType();
                                                            headerPos2.setHeader(true);
                                                            headerPos2.setHeaderPos(1);
                                                            newlist.add(headerPos2);
                                                            newlist.addAll(volList.subList(0, 5));
                                                        } else {
                                                            newlist.add(headerPos);
                                                            newlist.addAll(mktList);

                                                            CurrencyType headerPos2 = new CurrencyType();
                                                            headerPos2.setHeader(true);
                                                            headerPos2.setHeaderPos(1);
                                                            newlist.add(headerPos2);
                                                            newlist.addAll(volList);
                                                        }

                                                        if (size > 5) {
                                                            CurrencyType headerPos3 = new CurrencyType();
                                                            headerPos3.setHeader(true);
                                                            headerPos3.setHeaderPos(2);
                                                            newlist.add(headerPos3);
                                                            newlist.addAll(gainList.subList(0, 5));
                                                        } else {
                                                            CurrencyType headerPos3 = new CurrencyType();
                                                            headerPos3.setHeader(true);
                                                            headerPos3.setHeaderPos(2);
                                                            newlist.add(headerPos3);
                                                            newlist.addAll(gainList);
                                                        }

                                                        // The movers list gets the full gainer and loser
                                                        // sections, each only when non-empty; the same
                                                        // 20-coin example gives 2 headers plus 20 rows, 22
                                                        // items.
                                                        if (size > 0) {
                                                            CurrencyType headerPos3 = new CurrencyType();
                                                            headerPos3.setHeader(true);
                                                            headerPos3.setHeaderPos(2);
                                                            totalList.add(headerPos3);
                                                            totalList.addAll(gainList);

                                                        }

                                                        if (size2 > 5) {
                                                            CurrencyType headerPos4 = new CurrencyType();
                                                            headerPos4.setHeader(true);
                                                            headerPos4.setHeaderPos(3);
                                                            newlist.add(headerPos4);
                                                            newlist.addAll(lossList.subList(0, 5));
                                                        } else {
                                                            CurrencyType headerPos4 = new CurrencyType();
                                                            headerPos4.setHeader(true);
                                                            headerPos4.setHeaderPos(3);
                                                            newlist.add(headerPos4);
                                                            newlist.addAll(lossList);
                                                        }

                                                        if (size2 > 0) {
                                                            CurrencyType headerPos4 = new CurrencyType();
                                                            headerPos4.setHeader(true);
                                                            headerPos4.setHeaderPos(3);
                                                            totalList.add(headerPos4);
                                                            totalList.addAll(lossList);

                                                        }
                                                        // Copies the report rows into the list that is
                                                        // broadcast.
                                                        total24hrList.addAll(newlist);

                                                        if (!gainList.isEmpty())
                                                            Collections.sort(gainList, gain24hrComparator);

                                                        if (!lossList.isEmpty())
                                                            Collections.sort(lossList, gain24hrComparator);

                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                    // Sent on the action the activity itself listens on,
                                                    // but with none of the extras that trigger a reload,
                                                    // so its own receiver ignores it.
                                                    Intent intent1 = new Intent("com.mellevik.org.fragment.fav");
                                                    intent1.putParcelableArrayListExtra("totalCurrencies", myList);
                                                    intent1.putParcelableArrayListExtra("total24hrList", total24hrList);
                                                    intent1.putParcelableArrayListExtra("moversList", totalList);
                                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                                                    }
                                                }
                                                }

                                                ((Activity) mContext).runOnUiThread(() -> {

                                                    try {
                                                        // onDestroy nulls thread, so a worker finishing
                                                        // after the activity is gone changes nothing on
                                                        // screen.
                                                        if(thread == null)
                                                            return;

                                                        ll_total_layout.setVisibility(View.VISIBLE);
                                                        // Clears the running flag on the main thread now
                                                        // that the results are in place.
                                                        isWalletRunning = false;
                                                        dismissProgress();
                                                        // Crypto mode switches straight to the chart view
                                                        // and loads the charts; otherwise only the strip
                                                        // adapter is built, and it stays hidden.
                                                        if(isCrypto) {
                                                            iv_download.setImageResource(R.drawable.graph);
                                                            ll_webview.setVisibility(View.VISIBLE);
                                                            ll_scrollwebView.setVisibility(View.GONE);
                                                            tabLayout.setVisibility(View.GONE);
                                                            mPager.setVisibility(View.GONE);
                                                            main_content.setVisibility(View.GONE);
                                                            displayAdapter();
                                                            displayData();
                                                        }else
                                                            displayAdapter();

                                                    }catch (Exception e){
                                                        dismissProgress();
                                                        e.printStackTrace();

                                                    }

                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                isWalletRunning = false;
                                                ((Activity) mContext).runOnUiThread(() -> dismissProgress());
                                            }
                                    });
                                    thread.start();

                                } else {
                                    // A non-success status closes the dialog, then checks Result
                                    // first and message second for the known texts.
                                    dismissProgress();
                                    if(jsonObject.has("Result")) {
                                        String message = jsonObject.getString("Result");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            // Unauthenticated. opens the dialog that leads to
                                            // login; Session Expired fetches a new session id,
                                            // which repeats this call on success.
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth();
                                            }
                                        }
                                    }else if(jsonObject.has("message")) {
                                        String error = jsonObject.getString("message");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (error.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth();
                                            }

                                        }
                                    }
                                }
                            } else {
                                dismissProgress();
                            }
                        } else {

                            dismissProgress();

                        }
                        // Reached on every handled reply; on the success path it runs right after
                        // the worker starts, before parsing ends.
                        isWalletRunning = false;

                    }catch (Exception e){
                            e.printStackTrace();
                            dismissProgress();
                            isWalletRunning = false;
                        }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        isWalletRunning = false;
                        Util.showLog("getBalance eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {

                        // The body text is wrapped as the error's message only to be read back
                        // through getMessage.
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if(volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("getBalance jsonObject "+jsonObject.toString());
                                // A status field takes priority: Token Expired is left alone,
                                // while Session Expired or Invalid Session ID or UserID request a
                                // new session id and retry. Without status, an error or message of
                                // Unauthenticated. opens the login dialog.
                                if (jsonObject.has("status")) {
                                    String tokenMsg = jsonObject.getString("status");

                                    if (tokenMsg != null && tokenMsg.equalsIgnoreCase("Token Expired")) {
                                        // An expired token is ignored here
                                    } else if (tokenMsg != null && tokenMsg.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth();
                                    } else if (tokenMsg != null && tokenMsg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth();
                                    }

                                }else{

                                    if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                            if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (jsonObject.has("message")) {
                                        String errorMsg = jsonObject.getString("message");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                                            if (errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Does nothing; this screen shows its own dialog through showProgress(String).
                @Override
                public void showProgress() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Orders by market cap, largest first: a smaller o1 returns 1 and goes after o2. Commas and
     * percent signs are stripped before parsing, so 1,500 comes before 900; null or empty counts
     * as 0, and text that fails to parse makes the pair compare equal. When either coin has
     * isWallet 1 it returns 2, reporting o1 as larger whatever the values.
     */
    public Comparator<CurrencyType> marketCapComparator = (o1, o2) -> {
        try{
            if (o1.getIsWallet() == 1 || o2.getIsWallet() == 1)
                return 2;

            String val1 = o1.getMarketCap();
            double doubleValue1 = 0;
            if (val1 != null && !TextUtils.isEmpty(val1)) {
                if (val1.contains(","))
                    val1 = val1.replaceAll(",", "");
                if (val1.contains("%"))
                    val1 = val1.replaceAll("%", "");

                val1 = val1.replaceAll(",", "");
                doubleValue1 = Double.parseDouble(val1);

            }

            String val2 = o2.getMarketCap();
            double doubleValue2 = 0;
            if (val2 != null && !TextUtils.isEmpty(val2)) {

                if (val2.contains(","))
                    val2 = val2.replaceAll(",", "");
                if (val2.contains("%"))
                    val2 = val2.replaceAll("%", "");

                doubleValue2 = Double.parseDouble(val2);
            }

            if (doubleValue1 < doubleValue2)
                return 1;
            else if (doubleValue1 > doubleValue2)
                return -1;

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    };

    /**
     * Same rules as marketCapComparator, applied to the 24h volume, largest first.
     */
    public Comparator<CurrencyType> volumnComparator = (o1, o2) -> {
        try{
            if (o1.getIsWallet() == 1 || o2.getIsWallet() == 1)
                return 2;

            String val1 = o1.getVolume24h();
            double doubleValue1 = 0;
            if (val1 != null && !TextUtils.isEmpty(val1)) {
                if (val1.contains(","))
                    val1 = val1.replaceAll(",", "");
                if (val1.contains("%"))
                    val1 = val1.replaceAll("%", "");

                val1 = val1.replaceAll(",", "");
                doubleValue1 = Double.parseDouble(val1);

            }

            String val2 = o2.getVolume24h();
            double doubleValue2 = 0;
            if (val2 != null && !TextUtils.isEmpty(val2)) {

                if (val2.contains(","))
                    val2 = val2.replaceAll(",", "");
                if (val2.contains("%"))
                    val2 = val2.replaceAll("%", "");

                doubleValue2 = Double.parseDouble(val2);
            }

            if (doubleValue1 < doubleValue2)
                return 1;
            else if (doubleValue1 > doubleValue2)
                return -1;

        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    };

    /**
     * Case-insensitive name order, so bitcoin and Bitcoin tie; a null name throws inside and the
     * pair compares equal.
     */
    public Comparator<CurrencyType> nameAscComparator = (o1, o2) -> {
        try{
            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    };

    /**
     * Ascending rank, so rank 1 comes first and the 9999999 given to unranked coins puts them
     * last; the isWallet rule matches the other comparators.
     */
    public Comparator<CurrencyType> rankAscComparator = (o1, o2) -> {
        try{
            if (o1.getIsWallet() == 1 || o2.getIsWallet() == 1)
                return 2;

            int val1 = o1.getRank();
            int val2 = o2.getRank();

            if (val1 > val2)
                return 1;
            else if (val1 < val2)
                return -1;

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    };

    /**
     * Ascending 24h change, so the largest drop comes first: -8 sorts before -2. Parsing and
     * isWallet rules match marketCapComparator.
     */
    public Comparator<CurrencyType> loss24hrComparator = (o1, o2) -> {
        try{
            if (o1.getIsWallet() == 1 || o2.getIsWallet() == 1)
                return 2;

            String val1 = o1.getChange24hr();
            double doubleValue1 = 0;
            if (val1 != null && !TextUtils.isEmpty(val1)) {
                if (val1.contains(","))
                    val1 = val1.replaceAll(",", "");
                if (val1.contains("%"))
                    val1 = val1.replaceAll("%", "");

                val1 = val1.replaceAll(",", "");
                doubleValue1 = Double.parseDouble(val1);

            }

            String val2 = o2.getChange24hr();
            double doubleValue2 = 0;
            if (val2 != null && !TextUtils.isEmpty(val2)) {

                if (val2.contains(","))
                    val2 = val2.replaceAll(",", "");
                if (val2.contains("%"))
                    val2 = val2.replaceAll("%", "");

                doubleValue2 = Double.parseDouble(val2);
            }

            if (doubleValue1 < doubleValue2)
                return -1;
            else if (doubleValue1 > doubleValue2)
                return 1;

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    };

    /**
     * Descending 24h change, so 5 sorts before 2; same parsing and isWallet rules as the others.
     */
    public Comparator<CurrencyType> gain24hrComparator = (o1, o2) -> {
        try{
            if (o1.getIsWallet() == 1 || o2.getIsWallet() == 1)
                return 2;


            String val1 = o1.getChange24hr();
            double doubleValue1 = 0;
            if (val1 != null && !TextUtils.isEmpty(val1)) {
                if (val1.contains(","))
                    val1 = val1.replaceAll(",", "");
                if (val1.contains("%"))
                    val1 = val1.replaceAll("%", "");

                val1 = val1.replaceAll(",", "");
                doubleValue1 = Double.parseDouble(val1);

            }

            String val2 = o2.getChange24hr();
            double doubleValue2 = 0;
            if (val2 != null && !TextUtils.isEmpty(val2)) {

                if (val2.contains(","))
                    val2 = val2.replaceAll(",", "");
                if (val2.contains("%"))
                    val2 = val2.replaceAll("%", "");

                doubleValue2 = Double.parseDouble(val2);
            }

            if (doubleValue1 < doubleValue2)
                return 1;
            else if (doubleValue1 > doubleValue2)
                return -1;

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    };

    /**
     * Replaces any open dialog. Confirming stores false under isProfile and twofa under
     * verify_email, applies the language setting again and starts LoginActivity with new-task and
     * clear-task flags, so back cannot return here; declining does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String value) {

                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");

                Util.setLang(mContext);

                Intent i = new Intent(mContext, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }
    /**
     * Same dismiss-then-null pattern as dismissProgress, so calling it with no dialog open does
     * nothing.
     */
    private void dismissTokenExpireDialog() {
        if(tokenExpireDialog!= null){
            if(tokenExpireDialog.isShowing()){
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }
    /**
     * Requests a new session id for the stored user id with the same Authorization header as
     * getAllBalance, and shows no progress dialog of its own. A Success status, compared ignoring
     * case, saves the id and fetches the data again; a failure carrying Unauthenticated. opens the
     * login dialog.
     */
    private void getNodeAPIAuth() {
        try {

            String userId =  Util.getValuePreferences(mContext,"userId");
            String token =  Util.getValuePreferences(mContext,"token");
            String tokenType =  Util.getValuePreferences(mContext,"tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");


            final HashMap<String,String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization",tokenType+" "+token);

            Util.showLog( "rNodeApi req "+params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params,
                    null, new NetworkCallback()
            {

                @Override
                public void onSuccess(JSONObject jObject) {
                    try{

                        Util.showLog( "rNodeApi suce "+jObject.optString("status"));
                        if(jObject.length()>0) {
                            String status = jObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext,"nodeApiAuth",nodeApiAuth);
                                // getAllBalance reads the session id from preferences, so it has
                                // to be saved first.
                                getAllBalance();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Only a failure with a body is inspected, and Session Expired is not
                        // handled here, so a failed re-auth does not start another one.
                        if (error.networkResponse != null && error.networkResponse.data != null) {

                        VolleyError volleyError = new VolleyError( new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        if (jsonObject.has("error")) {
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
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {


                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reloads data when a refList or refTime extra arrives on the shared action; while a reply is
     * pending, getAllBalance's guard drops the reload and only closes the dialog.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            try {
                if(mIntent!= null){
                    if(mIntent.hasExtra("refList")){
                        getAllBalance();
                    }else if(mIntent.hasExtra("refTime")){
                        getAllBalance();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Closes both dialogs, cancels the pending scroll step and page flip, interrupts and drops the
     * worker, and cancels the timer so it posts no further page flips; the receiver is removed
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
            if(runnable != null)
                handler.removeCallbacks(runnable);
            if(update != null)
                mHandler.removeCallbacks(update);
            if(thread != null) {
                // The parse loop does not check for interruption; the nulled thread field is what
                // stops a late worker from updating the screen.
                if (thread.isAlive())
                    thread.interrupt();
                thread = null;
            }
            timer.cancel();

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the auto-scroll strip; a null list becomes empty. As an inner class it reads
     * isMax, scrollMax, mCurrencySymbol and the fonts straight from the activity.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<MarketDashBoardActivity.ViewHolder> {
        private List<CurrencyType> cuurencyList;
        private Context mContext;
        public CurrencyAdapter(Context mContext,List<CurrencyType> currencyList){
            this.cuurencyList = currencyList == null ? new ArrayList<>() : currencyList;
            this.mContext = mContext;
        }

        @Override
        public MarketDashBoardActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_market_horizontal, parent, false);
                    return new MarketDashBoardActivity.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return cuurencyList.size();
        }

        @Override
        public void onBindViewHolder(MarketDashBoardActivity.ViewHolder holder, int position) {
            try {
              // Binding is how auto-scroll learns its next target: with isMax on, binding position
              // 6 sets scrollMax to 7.
              if(isMax)
                  scrollMax = position + 1;

              Util.showLog( "onBindViewHolder  "+position +"  "+scrollMax);
                CurrencyType currencyType = cuurencyList.get(position);

                String name = currencyType.getName();
                String cryptoRate = currencyType.getCryptoRate();
                String change24hr = currencyType.getChange24hr();
                String linechart24h = currencyType.getLinechart24hLink();

                if (name != null && !TextUtils.isEmpty(name))
                    holder.tv_name.setText(name);

                // The price text is the symbol followed by the rate with commas removed, parsed
                // and formatted by Util.formatTwoDecimalValue; a 24h change is added in brackets
                // and picks the colour. Example: a rate of 1,234.5 with a change of -2.1 parses
                // 1234.5, and the text ends in (-2.1) in the loss colour.
                if (cryptoRate != null && !TextUtils.isEmpty(cryptoRate)) {
                    if (cryptoRate.contains(","))
                        cryptoRate = cryptoRate.replaceAll(",", "");

                    cryptoRate = mCurrencySymbol+Util.formatTwoDecimalValue(Double.parseDouble(cryptoRate));

                    if (change24hr != null && !TextUtils.isEmpty(change24hr)) {

                        // Any minus in the change, not only a leading one, selects the loss
                        // colour.
                        if (change24hr.contains("-"))
                            holder.tv_price.setTextColor(getResources().getColor(R.color.loss_red));
                        else
                            holder.tv_price.setTextColor(getResources().getColor(R.color.gain_blue));

                        cryptoRate = cryptoRate+" ("+ change24hr + ")";
                    }

                    holder.tv_price.setText(cryptoRate);
                }

                if (linechart24h != null && !TextUtils.isEmpty(linechart24h)) {

                    // Each bound row loads its own 24h line chart with caching off, so every bind
                    // fetches the page again.
                    startWebView(linechart24h,holder);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Inner class so it can apply the activity's fonts, which init sets before any holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TickerView tv_price;
        private WebView webView;
        private ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_name.setTypeface(msemibold);
            tv_price = (TickerView) itemView.findViewById(R.id.tv_price);
            tv_price.setTypeface(mRegular);
            webView = itemView.findViewById(R.id.webView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


    /**
     * Sets up the row's WebView with JavaScript on, no cache and a transparent background, shows
     * the row spinner, and reveals the chart 100 ms after the page finishes. A null or empty link
     * hides the WebView instead of loading it.
     */
    private void startWebView(String link, MarketDashBoardActivity.ViewHolder holder){
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);

            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Returning false from shouldOverrideUrlLoading keeps any navigation inside the
            // WebView.
            holder.webView.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String link) {
                    try {
                        holder.webView.postDelayed(() -> {
                            try{
                                holder.progressBar.setVisibility(View.GONE);
                                holder.webView.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }, 100);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onLoadResource(WebView view, String link) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request) {
                    return false;
                }
            });

            if (link != null && !TextUtils.isEmpty(link)) {
                holder.webView.loadUrl(link);
            }else
                holder.webView.setVisibility(View.GONE);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Loads the BTC dominance chart for the current timeInt and highlights the matching label.
     * Example: timeInt 7 picks the 7d link and makes the 7d label semibold in the accent colour; 1
     * picks 1h; any other value keeps the 24h link. isWebLoaded is set 700 ms after the page
     * finishes, when the chart is shown.
     */
    private void startWebView(){
        try {
            String link = charttype.getBtcDominance24hLink();
            if(timeInt == 7){
                link = charttype.getBtcDominance7dLink();

                tv_btcprice1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_btcprice1hr.setTypeface(mRegular);

                tv_pricebtc24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricebtc24hr.setTypeface(mRegular);

                tv_pricebtc7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricebtc7d.setTypeface(msemibold);

            }else if(timeInt == 1){

                link = charttype.getBtcDominance1hLink();

                tv_btcprice1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_btcprice1hr.setTypeface(msemibold);

                tv_pricebtc24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricebtc24hr.setTypeface(mRegular);

                tv_pricebtc7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricebtc7d.setTypeface(mRegular);

            }else{

                tv_btcprice1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_btcprice1hr.setTypeface(mRegular);

                tv_pricebtc24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricebtc24hr.setTypeface(msemibold);

                tv_pricebtc7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricebtc7d.setTypeface(mRegular);
            }


            // INVISIBLE rather than GONE keeps the chart's space in the layout while the spinner
            // shows.
            web_chart_btcdominance.setVisibility(View.INVISIBLE);
            btc_progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = web_chart_btcdominance.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web_chart_btcdominance.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else
                web_chart_btcdominance.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            web_chart_btcdominance.setVerticalScrollBarEnabled(false);
            web_chart_btcdominance.setHorizontalScrollBarEnabled(false);

            web_chart_btcdominance.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String link) {
                    try {
                        web_chart_btcdominance.postDelayed(() -> {
                            isWebLoaded = true;
                            btc_progressBar.setVisibility(View.GONE);
                            web_chart_btcdominance.setVisibility(View.VISIBLE);
                        }, 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onLoadResource(WebView view, String link) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request) {
                    return false;
                }
            });
            web_chart_btcdominance.loadUrl(link);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same steps as the dominance loader for the market cap chart: range from timeInt, label
     * highlight, spinner until 500 ms after the page finishes, then isMarketLoaded is set.
     */
    private void startWebMarket(){
        try {
            String link = charttype.getMarketCap24hLink();
            if(timeInt == 7){
                link = charttype.getMarketCap7dLink();

                tv_mktprice1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_mktprice1hr.setTypeface(mRegular);

                tv_pricemkt24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricemkt24hr.setTypeface(mRegular);

                tv_pricemkt7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricemkt7d.setTypeface(msemibold);


            }else if(timeInt == 1){

                link = charttype.getMarketCap_1hLink();

                tv_mktprice1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_mktprice1hr.setTypeface(msemibold);

                tv_pricemkt24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricemkt24hr.setTypeface(mRegular);

                tv_pricemkt7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricemkt7d.setTypeface(mRegular);
            }else{

                tv_mktprice1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_mktprice1hr.setTypeface(mRegular);

                tv_pricemkt24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricemkt24hr.setTypeface(msemibold);

                tv_pricemkt7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricemkt7d.setTypeface(mRegular);
            }

            web_chart_marketCap.setVisibility(View.INVISIBLE);
            mktcap_progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = web_chart_marketCap.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web_chart_marketCap.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else
                web_chart_marketCap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            web_chart_marketCap.setVerticalScrollBarEnabled(false);
            web_chart_marketCap.setHorizontalScrollBarEnabled(false);

            web_chart_marketCap.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String link) {
                    try {
                        web_chart_marketCap.postDelayed(() -> {
                            isMarketLoaded = true;
                            mktcap_progressBar.setVisibility(View.GONE);
                            web_chart_marketCap.setVisibility(View.VISIBLE);
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onLoadResource(WebView view, String link) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request) {
                    return false;
                }
            });
            web_chart_marketCap.loadUrl(link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same steps for the 24h volume chart, shown 600 ms after the page finishes, when isWebVLoaded
     * is set.
     */
    private void startWebVolume(){
        try {
            String link = charttype.getVolume24h24hLink();
            if(timeInt == 7){
                link = charttype.getVolume24h7dLink();

                tv_pricevolume1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume1hr.setTypeface(mRegular);

                tv_pricevolume24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume24hr.setTypeface(mRegular);

                tv_pricevolume7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricevolume7d.setTypeface(msemibold);
            }else if(timeInt == 1){

                link = charttype.getVolume24h1hLink();

                tv_pricevolume1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricevolume1hr.setTypeface(msemibold);

                tv_pricevolume24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume24hr.setTypeface(mRegular);

                tv_pricevolume7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume7d.setTypeface(mRegular);
            }else{

                tv_pricevolume1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume1hr.setTypeface(mRegular);

                tv_pricevolume24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_pricevolume24hr.setTypeface(msemibold);

                tv_pricevolume7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_pricevolume7d.setTypeface(mRegular);
            }
            web_chart_volume.setVisibility(View.INVISIBLE);
            progressBarVolume.setVisibility(View.VISIBLE);
            WebSettings webSettings = web_chart_volume.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web_chart_volume.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else
                web_chart_volume.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            web_chart_volume.setVerticalScrollBarEnabled(false);
            web_chart_volume.setHorizontalScrollBarEnabled(false);

            web_chart_volume.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String link) {
                    try {
                        web_chart_volume.postDelayed(() -> {
                            isWebVLoaded = true;
                            progressBarVolume.setVisibility(View.GONE);
                            web_chart_volume.setVisibility(View.VISIBLE);
                        }, 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onLoadResource(WebView view, String link) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request) {
                    return false;
                }
            });
            web_chart_volume.loadUrl(link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Pager adapter for the three list tabs; its constructor writes the activity's tabTitles, which
    * getCount, getPageTitle and getTabView all read.
    */
   class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = new String[] { "TOP", "24h REPORT", "MOVERS"};
        }

        @Override
        public Fragment getItem(int position) {

           // With a count of 3, position modulo 3 leaves 0 to 2 unchanged; 1 gives
           // TwentyFourHrsFragment, 2 gives MoversFragment, and anything else TopWalletFragment.
           int page = position % tabTitles.length;
           switch (page) {
                case 1:
                    return TwentyFourHrsFragment.newInstance();
                case 2:
                    return MoversFragment.newInstance();
                default:
                    return TopWalletFragment.newInstance();
            }
        }
        /**
         * Inflated without a parent because TabLayout attaches it as the tab's custom view.
         */
        private View getTabView(int position) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_tab_boarder_down, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(tabTitles[position]);
            tv.setTypeface(msemibold);
            return v;
        }
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }


    /**
     * Uses the same exit animation as the home button.
     */
    @Override
   public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Supplies the three chart fragments the timer cycles through; update wraps currentPage at 3,
     * matching totalPage here.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private int totalPage = 3;
        private Context _context;
        public ViewPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this._context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // A plain Fragment is returned for any position outside 0 to 2.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new ChartMarketCapFragment();
                    break;
                case 1:
                    fragment = new ChartVolumeFragment();
                    break;
                case 2:
                    fragment = new ChartBtcDominanceFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return totalPage;
        }
    }


}
