package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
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
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.AllWallets;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.NetworkStringCallback;
import com.mellevik.org.utils.StringCallRequest;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.AnchorSheetBehavior;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCryptoCurrencyActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Rebuilt as a fresh list by each successful crypto-data reply in getCurrencyList;
     * displayAllWallets uses a local list with the same name, which does not touch this field.
     */
    private ArrayList<AllWallets> currencyList;
    /**
     * Master list behind the main list, the strip and the search filter, holding active, then
     * maintenance, then coming-soon wallets. getWalletsList appends to it with addAll rather than
     * replacing it, so a second successful load adds its entries after those already held.
     */
    private ArrayList<AllWallets> allWalletTypes;
    private Context mContext;
    /**
     * Set once a sendReq request succeeds and not reset afterwards; while it is true, every onStop
     * starts another address-book fetch.
     */
    private boolean isCalled;
    /**
     * Database helper shared through the application object; read for chart links and written by
     * the favourite and selection callbacks.
     */
    private MellevikDbHelper dbHelper;
    private CurrencyListAdapter adapter;
    private WalletAdapter walletadapter;
    /**
     * Stored chart record for the wallet on the sheet, looked up by coin symbol in startWebView.
     * It keeps its previous value when walletType is null, and the list adapter compares its items
     * against it to decide whether a toggle is mirrored onto the sheet icons.
     */
    private CurrencyType currencyType;
    /**
     * True while the description is expanded to all its lines; the more button flips it.
     */
    private boolean isClick;
    private LinearLayout bottom_sheet, ll_home;
    private WebView webView;
    private ImageView bottom_toggle, bottom_logo, bottom_fav;
    /**
     * timeInt picks the chart range in startWebView: 1, 7 and 30 choose the hour, week and month
     * links, and any other value, including the initial 0 and the 24 set by its label, falls
     * through to the 24-hour link. totalSize mirrors the wallet count used to size the view
     * caches.
     */
    private int timeInt, totalSize;
    private TextView tv_currency_desc, tv_price1hr, tv_price24hr, tv_price7d, tv_price1m, tv_select_currency,
            tv_marketcap, tv_vol24H, tv_circulating, tv_maxsupply, tv_crypto_name, tv_totoalsupply,
            tv_pricehr, tv_pricetwentyfourhr, tv_pricesevendays, tv_pricetwentyfourhrValue, tv_volume24Value,
            tv_marketCapValue, tv_pricehrValue, tv_pricesevendaysValue, tv_rankValue, tv_circulating_value,
            tv_total_supply, tv_rate, tv_max_value, tv_desc, tv_description, tv_rankdata, tv_norecords_found;
    private Typeface mRegular, msemibold, mmedium;
    private AnchorSheetBehavior<View> anchorBehavior;
    private RecyclerView rv_list, rv_autoscroll;
    private LinearLayout ll_main, ll_sub, ll_tot;
    private ImageView iv_close, iv_arrow;
    private ProgressBar progressBar_chart;
    /**
     * Prefix for every price shown; it starts from the stored preference and is overwritten when
     * getCurrencyList receives a new symbol.
     */
    private String mCurrencySymbol;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Selection flag of the last item sendReq serialised; its success callback reads it to choose
     * which database updates to run.
     */
    private int isSelected;
    /**
     * Id of the last item sendReq serialised; overwritten on each pass of its loop.
     */
    private String mWalletId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pixels per dp, used by onGlobalLayout to turn the hidden height into dp so the keyboard test
     * gives the same answer on screens of different density.
     */
    private float mScreenDensity;
    private EditText et_search_currency;
    private CurrencyAdapter currencyAdapter;
    /**
     * Set once wallets are loaded; the sheet callback shows the strip on state 3 only when it is
     * true.
     */
    private boolean isShowList;
    private AppAlertDialog appAlertDialog;
    private LinearLayout ll_header, ll_more, ll_desc;
    /**
     * Single progress dialog; showProgress dismisses any open one before creating another, so at
     * most one is on screen.
     */
    private TransparentProgressDialog dialog;
    private LinearLayout ll_market;
    /**
     * Whether onGlobalLayout last judged the soft keyboard open. The open-sheet helpers clear it
     * themselves after dismissing the keyboard, so the layout listener's closed-keyboard branch
     * then returns early and the padding reset happens in their delayed block instead.
     */
    private boolean isKeyboard;
    /**
     * Change counters read by onDestroy. A non-zero refTime sends a broadcast with a refTime
     * extra; otherwise a non-zero refDBTime sends one with a refList extra; with both at zero
     * nothing is sent.
     */
    private int refTime, refDBTime;
    /**
     * Wallet shown in the bottom sheet. The chart loader, the description toggle, the favourite
     * button and sendFavReq all act on it, so any code that replaces it moves all of them to the
     * new wallet.
     */
    private AllWallets walletType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots are blocked before any content is set, so the first frame drawn is already
        // covered.
        Util.disableScreenshot(SelectCryptoCurrencyActivity.this);
        setContentView(R.layout.activity_select_crypto);
        try {
            mContext = SelectCryptoCurrencyActivity.this;
            // init runs first because the wallet request's callbacks write to views and lists that
            // init creates; init catches its own errors, so a failure part-way still lets the
            // fetch start with some fields left null.
            init();
            getWalletsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, applies the three typefaces, and sets up the list layout, the search
     * watcher, the sheet behaviour, the strip scroller and the keyboard listener. The fields it
     * fills, such as allWalletTypes, selectedList and the views, are read by the later callbacks.
     */
    private void init() {
        try {
            // Symbol saved by an earlier price fetch; it prefixes prices until a newer one
            // arrives.
            mCurrencySymbol = Util.getValuePreferences(mContext, "currencySymbol");
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            allWalletTypes = new ArrayList<>();
            dbHelper = MellevikApplication.getDBInstance();
            // selectedList, declared further down, starts empty here; the adapters still recreate
            // it if it is ever null.
            selectedList = new ArrayList<>();
            currencyList = new ArrayList<>();
            ll_main = findViewById(R.id.ll_main);
            ll_sub = findViewById(R.id.ll_sub);
            et_search_currency = findViewById(R.id.et_search_currency);
            et_search_currency.setTypeface(mRegular);
            rv_list = findViewById(R.id.rv_list);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(mLayoutManager);
            rv_list.setHasFixedSize(true);
            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            // The watcher is a field initialised when the activity object is constructed, before
            // onCreate runs, so it is already non-null when attached here.
            et_search_currency.addTextChangedListener(watcher);
            tv_select_currency = findViewById(R.id.tv_select_currency);
            tv_select_currency.setTypeface(msemibold);
            tv_currency_desc = findViewById(R.id.tv_currency_desc);
            tv_currency_desc.setTypeface(mRegular);
            ll_header = findViewById(R.id.ll_header);
            bottom_sheet = findViewById(R.id.bottom_sheet);
            iv_close = findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);
            tv_crypto_name = findViewById(R.id.tv_crypto_name);
            tv_crypto_name.setTypeface(msemibold);
            progressBar_chart = findViewById(R.id.progressBar_chart);
            webView = findViewById(R.id.webView);
            tv_price1hr = findViewById(R.id.tv_price1hr);
            tv_price1hr.setOnClickListener(this);
            tv_price1hr.setTypeface(mRegular);
            tv_price24hr = findViewById(R.id.tv_price24hr);
            tv_price24hr.setOnClickListener(this);
            tv_price24hr.setTypeface(msemibold);
            tv_price7d = findViewById(R.id.tv_price7d);
            tv_price7d.setOnClickListener(this);
            tv_price7d.setTypeface(mRegular);
            tv_price1m = findViewById(R.id.tv_price1m);
            tv_price1m.setTypeface(mRegular);
            tv_price1m.setOnClickListener(this);
            tv_rankValue = findViewById(R.id.tv_rankValue);
            tv_rankValue.setTypeface(mRegular);
            tv_marketCapValue = findViewById(R.id.tv_marketCapValue);
            tv_marketCapValue.setTypeface(mRegular);
            tv_volume24Value = findViewById(R.id.tv_volume24Value);
            tv_volume24Value.setTypeface(mRegular);
            tv_circulating_value = findViewById(R.id.tv_circulating_value);
            tv_circulating_value.setTypeface(mRegular);
            tv_total_supply = findViewById(R.id.tv_total_supply);
            tv_total_supply.setTypeface(mRegular);
            tv_vol24H = findViewById(R.id.tv_vol24H);
            tv_vol24H.setTypeface(mRegular);
            tv_marketcap = findViewById(R.id.tv_marketcap);
            tv_marketcap.setTypeface(mRegular);
            tv_circulating = findViewById(R.id.tv_circulating);
            tv_circulating.setTypeface(mRegular);
            tv_maxsupply = findViewById(R.id.tv_maxsupply);
            tv_maxsupply.setTypeface(mRegular);
            tv_totoalsupply = findViewById(R.id.tv_totoalsupply);
            tv_totoalsupply.setTypeface(mRegular);
            tv_pricehr = findViewById(R.id.tv_pricehr);
            tv_pricehr.setTypeface(mRegular);
            tv_pricetwentyfourhr = findViewById(R.id.tv_pricetwentyfourhr);
            tv_pricetwentyfourhr.setTypeface(mRegular);
            tv_pricesevendays = findViewById(R.id.tv_pricesevendays);
            tv_pricesevendays.setTypeface(mRegular);
            tv_pricehrValue = findViewById(R.id.tv_pricehrValue);
            tv_pricehrValue.setTypeface(mRegular);
            tv_pricetwentyfourhrValue = findViewById(R.id.tv_pricetwentyfourhrValue);
            tv_pricetwentyfourhrValue.setTypeface(mRegular);
            tv_pricesevendaysValue = findViewById(R.id.tv_pricesevendaysValue);
            tv_pricesevendaysValue.setTypeface(mRegular);
            bottom_logo = findViewById(R.id.bottom_logo);
            bottom_logo.setOnClickListener(this);
            bottom_toggle = findViewById(R.id.bottom_toggle);
            bottom_toggle.setOnClickListener(this);
            bottom_fav = findViewById(R.id.bottom_fav);
            bottom_fav.setOnClickListener(this);
            tv_rate = findViewById(R.id.tv_rate);
            tv_rate.setTypeface(mRegular);
            tv_max_value = findViewById(R.id.tv_max_value);
            tv_max_value.setTypeface(mRegular);
            ll_market = findViewById(R.id.ll_market);
            ll_market.setOnClickListener(this);
            ll_market = findViewById(R.id.ll_market);
            ll_market.setOnClickListener(this);
            tv_desc = findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);
            tv_description = findViewById(R.id.tv_description);
            tv_description.setTypeface(mRegular);
            ll_more = findViewById(R.id.ll_more);
            ll_more.setOnClickListener(this);
            iv_arrow = findViewById(R.id.iv_arrow);
            ll_desc = findViewById(R.id.ll_desc);
            tv_rankdata = findViewById(R.id.tv_rankdata);
            tv_rankdata.setTypeface(mRegular);
            tv_norecords_found = findViewById(R.id.tv_norecords_found);
            tv_norecords_found.setTypeface(mRegular);
            // rv_autoscroll is assigned a few statements below; the callback dereferences it only
            // when a state change arrives.
            anchorBehavior = AnchorSheetBehavior.from(bottom_sheet);
            ll_tot = findViewById(R.id.ll_tot);
            anchorBehavior.setAnchorSheetCallback(new AnchorSheetBehavior.AnchorSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    try {
                        // State 3 shows the strip, but only once wallets are loaded; states 2 and
                        // 4 hide it; any other state leaves it as it is.
                        if (newState == 3) {
                            if (isShowList) {
                                rv_autoscroll.setVisibility(View.VISIBLE);
                            }
                        } else if (newState == 2) {
                            rv_autoscroll.setVisibility(View.GONE);
                        } else if (newState == 4) {
                            rv_autoscroll.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            rv_autoscroll = findViewById(R.id.rv_autoscroll);
            // One span with horizontal orientation gives a single scrolling row.
            // smoothScrollToPosition is overridden so programmatic smooth scrolls use a slower
            // scroller; finger flings keep RecyclerView's own physics.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                    try {
                        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
                            private static final float SPEED = 2000f;

                            @Override
                            protected float calculateSpeedPerPixel
                                    (DisplayMetrics displayMetrics) {
                                // calculateSpeedPerPixel returns milliseconds per pixel, so a
                                // larger value is slower: at 480 dpi this gives 2000 / 480, about
                                // 4.2 ms per pixel, or roughly 4.2 s to cover 1000 px, about 80
                                // times slower than the scroller's default of 25 / densityDpi.
                                return SPEED / displayMetrics.densityDpi;
                            }
                        };
                        // The scroller aims at the requested position and runs through
                        // startSmoothScroll, which stops any smooth scroll already in progress.
                        smoothScroller.setTargetPosition(position);
                        startSmoothScroll(smoothScroller);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rv_autoscroll.setLayoutManager(layoutManager);
            rv_autoscroll.setHasFixedSize(true);
            mScreenDensity = getResources().getDisplayMetrics().density;
            // Registered on ll_main so every layout pass repeats the keyboard check in
            // onGlobalLayout; onDestroy removes it again.
            ll_main.getViewTreeObserver().addOnGlobalLayoutListener(SelectCryptoCurrencyActivity.this);
            rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Starting a finger drag on the main list moves the sheet to state 4, which
                    // the sheet callback answers by hiding the strip.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && anchorBehavior != null) {
                        try {
                            anchorBehavior.setState(4);
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayAdapter() {
        try {
            // A missing or empty list leaves the strip's current adapter in place.
            if (allWalletTypes != null && !allWalletTypes.isEmpty()) {
                totalSize = allWalletTypes.size();
                // The adapter keeps a reference to allWalletTypes itself, so later changes to that
                // list appear once the adapter is notified.
                currencyAdapter = new CurrencyAdapter(mContext, allWalletTypes);
                rv_autoscroll.setAdapter(currencyAdapter);
                // A view cache as large as the list can keep every scrolled-off item bound;
                // RecyclerView reuses cached items without rebinding, so their mini charts are not
                // loaded again.
                rv_autoscroll.setItemViewCacheSize(totalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTokenExpireDialog() {
        try {
            // Any earlier dialog is closed first so repeated failures show one dialog rather than
            // a stack.
            dismissTokenExpireDialog();
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String onSuccess) {
                    // On confirmation the stored profile flag and email-verify mode are reset and
                    // the language reapplied before leaving for login.
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile",
                            false);
                    Util.saveValueInPrefrences(mContext, "verify_email",
                            "twofa");
                    Util.setLang(mContext);
                    Intent logoutIntent = new Intent(mContext,
                            LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                    // pressing back on the login screen cannot return here.
                    logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(logoutIntent);
                    ((Activity) mContext).finish();
                }

                @Override
                public void onFailure() {
                }
            });
            tokenExpireDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissTokenExpireDialog() {
        try {
            if (tokenExpireDialog != null) {
                if (tokenExpireDialog.isShowing())
                    tokenExpireDialog.dismiss();

                // Dropping the reference lets the next show build a new dialog and stops a
                // dismissed one from being held.
                tokenExpireDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dialogs are closed before the context reference is cleared, since they are attached
            // to this window.
            dismissProgress();
            dismissTokenExpireDialog();
            // refTime takes precedence: when both counters are non-zero only the refTime broadcast
            // goes out.
            if (refTime > 0) {
                Intent refreshIntent = new Intent("com.mellevik.org.fragment.fav");
                refreshIntent.putExtra("refTime", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
            } else if (refDBTime > 0) {
                Intent refreshIntent = new Intent("com.mellevik.org.fragment.fav");
                refreshIntent.putExtra("refList", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
            }
            // The layout listener is removed so it cannot run against a view tree that is being
            // torn down.
            ll_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // A null mContext is what the delayed strip task in updateWalletData checks before
            // touching any view.
            mContext = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh session id for the user and stores it as nodeApiAuth, then repeats the
     * caller's work: getAddressBookWallets when isAddressbook is true, otherwise getWalletsList.
     */
    private void getNodeAPIAuth(final boolean isShowSpin, final boolean isAddressbook) {
        try {
            String mUserId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", mUserId);
            params.put("app_name", "NORTHWIND");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization header is tokenType, a space and token, the same form every
            // request in this activity sends.
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Volley reports HTTP errors through networkResponse; its raw body is
                        // wrapped as the message of a new VolleyError and then parsed as JSON, and
                        // a body that is not JSON throws into the catch below.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // The server may name the field error or message; either one
                                    // holding 'Unauthenticated.', in any letter case, sends the
                                    // user to the expiry dialog.
                                    if (jsonObject.has("error")) {
                                        String errrorMag = jsonObject.getString("error");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errrorMag = jsonObject.getString("message");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String mNodeAPIAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", mNodeAPIAuth);
                                // Returning here skips the dismissProgress below; getWalletsList's
                                // own showProgress replaces the dialog that is still open.
                                if (isAddressbook)
                                    getAddressBookWallets();
                                else
                                    getWalletsList();

                                return;
                            }
                        }
                        // A reply without a Success status only closes the progress dialog;
                        // nothing is retried.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String mMsg) {
        // Closing the previous dialog first keeps at most one progress dialog open.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, mMsg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Each range label stores its range code and reloads the chart; startWebView maps
                // 1, 7 and 30 to their own links and highlights the tapped label.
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
                case R.id.tv_price1m:
                    timeInt = 30;
                    startWebView();
                    break;
                case R.id.ll_more:
                    // The description always comes from walletType; with no wallet chosen this
                    // call throws and the catch below ignores the tap.
                    String mContent = walletType.getCoin_description();
                    if (!isClick) {
                        isClick = true;
                        // Expanding lifts the line limit and collapsing sets exactly two lines;
                        // the text is set again in both branches after the limit changes.
                        tv_description.setMaxLines(Integer.MAX_VALUE);
                        iv_arrow.setImageResource(R.drawable.down_arrow_up);
                        tv_description.setText(mContent);
                    } else {
                        isClick = false;
                        iv_arrow.setImageResource(R.drawable.down_arrownew);
                        tv_description.setLines(2);
                        tv_description.setText(mContent);
                    }
                    break;
                // ll_home closes the screen with the same slide-out animation as back.
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.ll_market:
                    Intent mObj = new Intent(mContext, MarketDashBoardActivity.class);
                    mObj.putExtra("isCrypto", true);
                    startActivity(mObj);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.bottom_fav:
                    if (walletType == null) return;
                    // The request type follows the current state: a favourite (isFav 1) sends type
                    // 0 to remove it; otherwise an unselected wallet sends 1, which on success
                    // also selects it, and a selected one sends 2. For example isFav 0 with
                    // isSelected 1 gives type 2.
                    int isFav = walletType.getIsFav();
                    if (isFav == 1) {
                        sendFavReq(0, isFav);
                    } else if (walletType.getIsSelected() == 0) {
                        sendFavReq(1, isFav);
                    } else {
                        sendFavReq(2, isFav);
                    }
                    // The row is rebound at once with the values held now, before the request
                    // returns. indexOf searches the adapter's own list, which is the filtered list
                    // while a search is active, and a result of -1 skips the update.
                    int mIndex = walletadapter.cuurencyList.indexOf(walletType);
                    if (mIndex >= 0) walletadapter.notifyItemChanged(mIndex, walletType);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the bottom sheet from a wallet: name, enable toggle, favourite icon, price, 24h
     * change, logo and collapsed description.
     */
    private void displayBottomData(AllWallets mCurrencyType) {
        if (mCurrencyType == null) return;
        try {
            tv_crypto_name.setText(mCurrencyType.getCoin_name());
            int isSelected = mCurrencyType.getIsSelected();
            int isDefault = mCurrencyType.getIsDefault();
            bottom_toggle.setVisibility(View.VISIBLE);
            // A default wallet (isDefault 1) has its toggle hidden and disabled; any other wallet
            // gets it shown and enabled, with the image following isSelected.
            if (isDefault == 1) {
                bottom_toggle.setImageResource(R.drawable.enable);
                bottom_toggle.setVisibility(View.GONE);
            } else if (isSelected == 0) {
                bottom_toggle.setImageResource(R.drawable.disable);
            } else {
                bottom_toggle.setImageResource(R.drawable.enable);
            }
            if (isDefault == 1) {
                bottom_toggle.setEnabled(false);
            } else {
                bottom_toggle.setEnabled(true);
            }
            int mIsFav = mCurrencyType.getIsFav();
            if (mIsFav == 1) {
                bottom_fav.setImageResource(R.drawable.favorite_hash);
            } else {
                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
            }

            String mPrice = mCurrencyType.getUsd_price();
            if (mPrice != null && !TextUtils.isEmpty(mPrice)) {
                // Thousands separators are stripped before parsing: '1,234.5' becomes 1234.5 and
                // is shown with two decimals after the symbol. A value that still fails to parse
                // throws, and the fields after this one keep their old contents.
                if (mPrice.contains(",")) {
                    mPrice = mPrice.replaceAll(",", "");
                }
                tv_rate.setText(mCurrencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(mPrice)));
            } else {
                tv_rate.setText("-");
            }
            String pvtVal = mCurrencyType.getPrice_change_percentage_24h();
            if (pvtVal != null && !TextUtils.isEmpty(pvtVal)) {
                // The 24h change string is shown as received, after the currency symbol, in the
                // volume field.
                tv_volume24Value.setText(mCurrencySymbol + pvtVal);
            } else {
                tv_volume24Value.setText("-");
            }
            String mImage = mCurrencyType.getCoin_image();
            if (mImage != null && !TextUtils.isEmpty(mImage)) {
                // CURRENCY_URL comes from the ExtrasKey interface; skipMemoryCache makes Glide
                // bypass its in-memory copy of the image, while its disk cache still applies.
                String strNetworkURL = CURRENCY_URL + mImage;
                GlideApp.with(mContext)
                        .load(strNetworkURL)
                        .skipMemoryCache(true)
                        .into(bottom_logo);
            }
            String mDesc = mCurrencyType.getCoin_description();
            // An empty description hides the whole block; a present one starts collapsed at two
            // lines.
            if (mDesc != null && !TextUtils.isEmpty(mDesc)) {
                ll_desc.setVisibility(View.VISIBLE);
                tv_description.setLines(2);
                tv_description.setText(mDesc);
            } else {
                ll_desc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWebView() {
        try {
            // The chart links are the shown wallet's, from the stored wallets. Nothing happens for
            // a wallet that is not stored.
            if (walletType != null) currencyType = dbHelper.getCurencyTrans(walletType.getCoin_symbol());
            // Without a stored record there are no links, so nothing loads and the label
            // highlights stay as they were.
            if (currencyType == null) return;
            // The 24-hour link is the default, kept whenever timeInt is anything other than 1, 7
            // or 30.
            String mUrlData = currencyType.getGraph24hr();
            if (timeInt == 7) {
                mUrlData = currencyType.getGraph7d();
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price7d.setTypeface(msemibold);
                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);
            } else if (timeInt == 1) {
                mUrlData = currencyType.getGraph1hr();
                tv_price1hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price1hr.setTypeface(msemibold);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);
                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);
            } else if (timeInt == 30) {
                mUrlData = currencyType.getGraph30d();
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price24hr.setTypeface(mRegular);
                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);
                tv_price1m.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price1m.setTypeface(msemibold);
            } else {
                tv_price1hr.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1hr.setTypeface(mRegular);
                tv_price24hr.setTextColor(getResources().getColor(R.color.mellevik_start_color));
                tv_price24hr.setTypeface(msemibold);
                tv_price7d.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price7d.setTypeface(mRegular);
                tv_price1m.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_price1m.setTypeface(mRegular);
            }
            // The WebView stays hidden with the spinner shown until the page finishes, so a blank
            // or half-drawn page is never on screen.
            webView.setVisibility(View.INVISIBLE);
            webView.setBackgroundColor(Color.TRANSPARENT);
            progressBar_chart.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled and the cache bypassed, so each range change fetches the chart
            // page again rather than reusing a stored copy.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // A new client is installed on every call and replaces the one set for the previous
            // range.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView follow links itself instead of handing them
                    // to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The swap from spinner to chart waits 100 ms after onPageFinished, giving
                        // the page a moment to draw first.
                        webView.postDelayed(() -> {
                            try {
                                progressBar_chart.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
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

            webView.loadUrl(mUrlData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBottomView(AllWallets currencyType, boolean isExpand) {
        try {
            // A wallet with id '43' is ignored and leaves the sheet and walletType unchanged.
            if (currencyType.getId().equalsIgnoreCase("43")) return;

            // walletType is set before any display work so the chart loader and the favourite
            // button already see the new wallet during the delayed branch.
            walletType = currencyType;
            // With the keyboard open it is dismissed first and the sheet work waits 100 ms.
            // isKeyboard is cleared here, so onGlobalLayout's closed-keyboard branch returns early
            // and this block restores the 150 px bottom padding itself.
            if (isKeyboard) {
                isKeyboard = false;
                Util.dismissKeyboard(mContext);
                et_search_currency.postDelayed(() -> {
                    ll_sub.setPadding(7, 0, 7, 150);
                    bottom_sheet.setVisibility(View.GONE);
                    displayBottomData(currencyType);
                    startWebView();
                    if (isExpand && anchorBehavior != null)
                        anchorBehavior.setState(6);
                }, 100);
            } else {
                displayBottomData(currencyType);
                startWebView();
                // isExpand false, as the strip passes it, leaves the sheet state unchanged.
                if (isExpand && anchorBehavior != null) anchorBehavior.setState(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the home button.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Sends the pending selection changes in selectedList in one request, then on success updates
     * the database rows for walletId. With selectedList empty nothing is sent and no progress
     * dialog appears.
     */
    private void sendReq(final boolean isFav, final String walletId) {
        try {
            mWalletId = null;
            String value = null;
            isSelected = 2;
            for (AllWallets mModel : selectedList) {
                mWalletId = mModel.getId();
                isSelected = mModel.getIsSelected();
                // Each entry becomes "id":flag, comma-joined and then wrapped in braces: ids 5
                // (selected) and 7 (not selected) give {"5":1,"7":0}.
                String key = "\"" + mWalletId + "\"" + ":" + isSelected;
                if (value == null) {
                    value = key;
                } else {
                    value = value + "," + key;
                }
            }
            if (value == null) return;
            showProgress(getString(R.string.pleasewait));
            value = "{" + value + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("wallet_ids", value);
            params.put("wallet_status", "1");
            params.put("app_name", "NORTHWIND");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("req " + params.toString());

            new CallRequest(mContext, "getUserWalletsList", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errrorMag = jsonObject.getString("error");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errrorMag = jsonObject.getString("message");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && !TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                                // The batch was accepted, so pending changes are dropped and
                                // isCalled makes onStop re-sync the address-book wallets.
                                selectedList = new ArrayList<>();
                                isCalled = true;
                                dismissProgress();
                                // isSelected is the flag of the last entry in the batch. For 1 the
                                // price-alert flag and active state are set, and a false result
                                // from updateCurrency bumps refTime while a true one bumps
                                // refDBTime; for any other flag the wallet is marked inactive and
                                // refDBTime bumped.
                                if (isSelected == 1) {
                                    dbHelper.updateWalletPriceAlert("1", walletId);
                                    boolean isValue = dbHelper.updateCurrency("isInActive", "0", walletId);
                                    if (!isValue)
                                        refTime++;
                                    else
                                        refDBTime++;
                                } else {
                                    dbHelper.updateWalletPriceAlert("0", walletId);
                                    dbHelper.updateCurrency("isInActive", "1", walletId);
                                    refDBTime++;
                                }
                                // The favourite column follows the isFav argument whatever the
                                // batch contained.
                                if (isFav) {
                                    dbHelper.updateCurrency("isFav", "1", walletId);
                                } else {
                                    dbHelper.updateCurrency("isFav", "0", walletId);
                                }
                                return;
                            }
                        }
                        // A reply without a success status closes the screen.
                        dismissProgress();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the user's selected wallets and replaces the stored address-book wallet table with
     * them, then notifies the address book through a local broadcast.
     */
    private void getAddressBookWallets() {
        try {
            String mUserId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String mNodeAPIAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "NORTHWIND");
            params.put("uUid", mUserId);
            // The stored session id travels with the user id; a stale one produces the session
            // errors handled below.
            params.put("sessionId", mNodeAPIAuth);
            params.put("platform", "1");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("getAddressBook " + params.toString());

            new CallRequest(mContext, "userSelectedWalletsForAddressBookAPI", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("getAddressBook eror " + jsonObject.toString());
                                    // This failure body uses a capitalised Message field; both
                                    // session errors refresh the session with isAddressbook true,
                                    // which calls this method again once the refresh succeeds.
                                    if (jsonObject.has("Message")) {
                                        String errrorMag = jsonObject.getString("Message");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag)) {
                                            if (errrorMag.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, true);
                                            } else if (errrorMag.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(false, true);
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
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("getAddressBook suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String mMessage = response.getString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
                                    if (mMessage != null && !TextUtils.isEmpty(mMessage)) {
                                        JSONArray mActiveList = new JSONArray(mMessage);
                                        // Only a non-empty array clears and reloads the table; an
                                        // empty one keeps the stored rows and sends no broadcast.
                                        if (mActiveList.length() > 0) {
                                            dbHelper.deleteWalletTypes();
                                            for (int w = 0; w < mActiveList.length(); w++) {
                                                JSONObject mCurrencyData = mActiveList.getJSONObject(w);
                                                String mWalletId = mCurrencyData.getString("wallet_id");
                                                String mCurrencyTType = mCurrencyData.getString("wallet_type");
                                                String mCurrencyTName = mCurrencyData.getString("wallet_name");
                                                // getInt and getString throw on a missing key, which
                                                // ends the loop after the table has been cleared,
                                                // leaving only the rows inserted so far.
                                                int mCurrencyErc = mCurrencyData.getInt("is_erc20");
                                                String mImage = mCurrencyData.getString("logo");
                                                int mBlock = mCurrencyData.getInt("is_admin_Blocked_status");
                                                AddresBook mModel = new AddresBook(mWalletId, mCurrencyTType, mCurrencyTName, mCurrencyErc);
                                                mModel.setLogo(mImage);
                                                mModel.setIsAdminBlocked(mBlock);
                                                dbHelper.insertorUpdateWalletTypes(mModel);
                                            }
                                            // Sent only after the table has been rebuilt, with a
                                            // wallets extra of true.
                                            Intent addressIntent = new Intent("com.mellevik.org.fragment.addressbook");
                                            addressIntent.putExtra("wallets", true);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(addressIntent);
                                        }
                                    }
                                } else if (mMessage != null && !TextUtils.isEmpty(mMessage)
                                        && !mMessage.equalsIgnoreCase("Unauthenticated.")
                                        && mMessage.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(false, true);
                                }
                            } else if (response.has("Result")) {
                                String mMessage = response.getString("Result");
                                if (mMessage != null && !TextUtils.isEmpty(mMessage)
                                        && !mMessage.equalsIgnoreCase("Unauthenticated.")
                                        && mMessage.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(false, true);
                                }
                            } else if (response.has("Message")) {
                                String mMessage = response.getString("Message");
                                if (mMessage != null && !TextUtils.isEmpty(mMessage)
                                        && !mMessage.equalsIgnoreCase("Unauthenticated.")
                                        && mMessage.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(false, true);
                                }
                            } else if (response.has("message")) {
                                String mMessage = response.getString("message");
                                if (mMessage != null && !TextUtils.isEmpty(mMessage)
                                        && !mMessage.equalsIgnoreCase("Unauthenticated.")
                                        && mMessage.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(false, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // isCalled is never cleared, so every stop after a successful sendReq repeats the
            // fetch; the request is started from a separate thread.
            if (isCalled) {
                Thread thread = new Thread(() -> getAddressBookWallets());
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the main list after each edit, filtering allWalletTypes by name or symbol.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Util.showLog("beforeTextChanged");

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Util.showLog("onTextChanged");

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                Util.showLog("afterTextChanged");
                ArrayList<AllWallets> searchList = new ArrayList<>();
                if (et_search_currency != null && allWalletTypes != null
                        && !allWalletTypes.isEmpty()) {
                    // A query of only spaces trims to nothing and counts as empty, which restores
                    // the full list.
                    if (et_search_currency.getText().toString().trim()
                            .length() > 0) {
                        int mWallets = allWalletTypes.size();
                        for (int w = 0; w < mWallets; w++) {
                            AllWallets mAddress = allWalletTypes.get(w);
                            if (mAddress == null) continue;
                            String mCurrencyTType = mAddress.getCoin_symbol();
                            String mCurrencyName = mAddress.getCoin_name();
                            String mSearchString = et_search_currency.getText().toString();
                            // Matching is a case-insensitive substring test with English locale
                            // rules on both sides, so 'tc' matches symbol 'BTC'. A wallet with a
                            // null name or symbol throws here, and the catch abandons the filter,
                            // leaving the previous adapter in place.
                            if (mCurrencyName.toLowerCase(Locale.ENGLISH).contains(mSearchString.toLowerCase(Locale.ENGLISH).trim())
                                    || mCurrencyTType.toLowerCase(Locale.ENGLISH).contains(mSearchString.toLowerCase(Locale.ENGLISH).trim())) {
                                searchList.add(allWalletTypes.get(w));
                            }
                        }
                        // Matches get a new adapter over a filtered list of the same objects, the
                        // sheet is shown again, and return skips the full-list reset below.
                        if (searchList.size() > 0) {
                            tv_norecords_found.setVisibility(View.GONE);
                            rv_list.setVisibility(View.VISIBLE);
                            walletadapter = new WalletAdapter(mContext, searchList);
                            rv_list.setAdapter(walletadapter);
                            bottom_sheet.setVisibility(View.VISIBLE);
                            return;
                        }
                        // No matches show the empty message and hide the list, the sheet and
                        // ll_tot; the full-list adapter set afterwards sits behind the hidden list
                        // until the next edit.
                        tv_norecords_found.setVisibility(View.VISIBLE);
                        rv_list.setVisibility(View.GONE);
                        bottom_sheet.setVisibility(View.GONE);
                        ll_tot.setVisibility(View.GONE);
                    }
                }
                // Reached for an empty query and after a search with no matches; wallets are shown
                // unfiltered again.
                walletadapter = new WalletAdapter(mContext, allWalletTypes);
                rv_list.setAdapter(walletadapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads a URL into any given WebView with the same settings as the sheet chart, showing the
     * spinner until the page finishes. Unlike the sheet version it neither hides the WebView first
     * nor delays the swap.
     */
    private void startWebView(String strNetworkURL, WebView webView, ProgressBar progressBar) {
        try {
            webView.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // post queues the swap on the view's UI thread to run after the current
                        // callback returns.
                        webView.post(() -> {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Destroy the WebView whose renderer went away and report the event as handled
                    try {
                        webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false instead would let the platform end the app process after the
                    // renderer is lost.
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }
            });
            webView.loadUrl(strNetworkURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches market-wide figures and per-coin data for the session, saves the summary values to
     * preferences and builds a CurrencyType for each coin; on session expiry it refreshes the
     * session and stops.
     */
    private void getCurrencyList() {
        try {
            showProgress(getString(R.string.pleasewait));
            String mNodeAPIAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            // The session id goes in the body; an expired one comes back as a non-success reply
            // whose Result reads 'Session Expired'.
            params.put("sessionId", mNodeAPIAuth);
            params.put("app_name", "NORTHWIND");
            Util.showLog("getBalance " + params.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("params" + params.toString());

            new CallRequest(mContext, "allCryptosData", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // The connection error alert is shown for every failure, before the body
                        // is checked for an expired login.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errrorMag = jsonObject.getString("error");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errrorMag = jsonObject.getString("message");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
                public void onSuccess(JSONObject response) {
                    if (response != null && response.length() > 0) {
                        try {
                            Util.showLog("crypto" + response.toString());
                            String status = response.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // getString throws when Result is missing, so such a reply lands
                                // in the catch, which closes the progress dialog.
                                String mMessage = response.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    if (mMessage != null && !TextUtils.isEmpty(mMessage)) {
                                        JSONObject jObject = new JSONObject(mMessage);
                                        if (jObject.length() > 0) {
                                            String mCurrencySymbol = jObject.getString("currency_symbol");
                                            // The local variable shadows the field, so the field
                                            // is set through the outer this.
                                            SelectCryptoCurrencyActivity.this.mCurrencySymbol = mCurrencySymbol;
                                            String mCryptoCurrency = jObject.getString("cryptocurrencies");
                                            String btcDominance = jObject.getString("btc_dominance");
                                            String totalMarketcap = jObject.getString("total_market_cap");
                                            String totalVolume24h = jObject.getString("total_volume_24h");
                                            // These summary figures go to preferences as received;
                                            // only the symbol also updates the field used on this
                                            // screen.
                                            Util.saveValueInPrefrences(mContext, "currencySymbol", mCurrencySymbol);
                                            Util.saveValueInPrefrences(mContext, "cryptoCurrencies", mCryptoCurrency);
                                            Util.saveValueInPrefrences(mContext, "btcDominance", btcDominance);
                                            Util.saveValueInPrefrences(mContext, "totalMarketCap", totalMarketcap);
                                            Util.saveValueInPrefrences(mContext, "totalVolume24h", totalVolume24h);
                                            String data = jObject.getString("crypto_data");
                                            if (data != null && !TextUtils.isEmpty(data)) {
                                                JSONArray dataArray = new JSONArray(data);
                                                long totalLength = dataArray.length();
                                                // An empty crypto_data array leaves currencyList as
                                                // it was.
                                                if (totalLength > 0) {
                                                    currencyList = new ArrayList<>();
                                                    for (int i = 0; i < totalLength; i++) {
                                                        JSONObject mChatData = dataArray.getJSONObject(i);
                                                        String mCurrencyId = mChatData.getString("wallet_id");
                                                        String mCurrencyType = mChatData.getString("crypto_wallet");
                                                        String mCName = mChatData.getString("wallet_full_name");
                                                        String mCLogo = mChatData.getString("wallet_logo");
                                                        int mSelected = mChatData.getInt("selected");
                                                        int mIsDefault = mChatData.getInt("default_status");
                                                        String mCryptoRate = mChatData.getString("crypto_rate");
                                                        String mHour1Change = mChatData.getString("percent_change_1h");
                                                        String mHour24Change = mChatData.getString("percent_change_24h");
                                                        String mHour7dChange = mChatData.getString("percent_change_7d");
                                                        String mRankValue = mChatData.getString("rank");
                                                        String mVolume24 = mChatData.getString("volume_24h");
                                                        String mMarketCap = mChatData.getString("market_cap");
                                                        String mCirculating = mChatData.getString("circulating_supply");
                                                        String mTotalSupply = mChatData.getString("total_supply");
                                                        String mMaxSupply = mChatData.getString("max_supply");
                                                        String mD7Filter = mChatData.getString("linechart_7d_link");
                                                        String mD24Filter = mChatData.getString("linechart_24h_link");
                                                        String mD1Filter = mChatData.getString("linechart_1h_link");
                                                        String mGraph7d = mChatData.getString("chart_7d_link");
                                                        String mGraph24h = mChatData.getString("chart_24h_link");
                                                        String mGraph1h = mChatData.getString("chart_1h_link");
                                                        String mGraph30d = mChatData.getString("chart_30d_link");
                                                        String mDescription = mChatData.getString("description");
                                                        int mIsAdded = mChatData.getInt("is_favourite");

                                                        // The server's text 'null' and empty strings both
                                                        // count as missing and are stored as '0'; the rank
                                                        // gets the same treatment below.
                                                        if (mHour1Change != null && (mHour1Change.equalsIgnoreCase("null") || mHour1Change.isEmpty())) {
                                                            mHour1Change = "0";
                                                        }
                                                        if (mHour24Change != null && (mHour24Change.equalsIgnoreCase("null") || mHour24Change.isEmpty())) {
                                                            mHour24Change = "0";
                                                        }
                                                        if (mHour7dChange != null && (mHour7dChange.equalsIgnoreCase("null") || mHour7dChange.isEmpty())) {
                                                            mHour7dChange = "0";
                                                        }
                                                        if (mRankValue != null && (mRankValue.equalsIgnoreCase("null") || mRankValue.isEmpty())) {
                                                            mRankValue = "0";
                                                        }
                                                        // Each coin's fields are copied into a CurrencyType,
                                                        // with chart links for four ranges and line-chart
                                                        // links for three.
                                                        CurrencyType mCTypeObject = new CurrencyType();
                                                        mCTypeObject.setWalletId(mCurrencyId);
                                                        mCTypeObject.setType(mCurrencyType);
                                                        mCTypeObject.setName(mCName);
                                                        mCTypeObject.setcLogo(mCLogo);
                                                        mCTypeObject.setIsSelected(mSelected);
                                                        mCTypeObject.setIsDefault(mIsDefault);
                                                        mCTypeObject.setCryptoRate(mCryptoRate);
                                                        mCTypeObject.setChange1hr(mHour1Change);
                                                        mCTypeObject.setChange7d(mHour7dChange);
                                                        mCTypeObject.setChange24hr(mHour24Change);
                                                        mCTypeObject.setRankValue(mRankValue);
                                                        int mLRank = 0;
                                                        // Thousands separators are removed before parsing,
                                                        // so '1,024' gives 1024; any other non-numeric rank
                                                        // throws and abandons the remaining coins.
                                                        if (mRankValue != null && !TextUtils.isEmpty(mRankValue)) {
                                                            if (mRankValue.contains(",")) {
                                                                mRankValue = mRankValue.replaceAll(",", "");
                                                            }
                                                            mLRank = Integer.parseInt(mRankValue);
                                                        }
                                                        // entries without a rank are sorted last
                                                        if (mLRank == 0)
                                                            mLRank = 9999999;
                                                        // For example a missing rank, already turned into
                                                        // '0' above, parses to 0 and is stored as 9999999.
                                                        mCTypeObject.setRank(mLRank);
                                                        mCTypeObject.setVolume24h(mVolume24);
                                                        mCTypeObject.setMarketCap(mMarketCap);
                                                        mCTypeObject.setCirculatingSupply(mCirculating);
                                                        mCTypeObject.setTotalSupply(mTotalSupply);
                                                        mCTypeObject.setMaxSupply(mMaxSupply);
                                                        mCTypeObject.setLinechart7dLink(mD7Filter);
                                                        mCTypeObject.setLinechart1hLink(mD1Filter);
                                                        mCTypeObject.setLinechart24hLink(mD24Filter);
                                                        mCTypeObject.setGraph7d(mGraph7d);
                                                        mCTypeObject.setGraph24hr(mGraph24h);
                                                        mCTypeObject.setGraph1hr(mGraph1h);
                                                        mCTypeObject.setIsFav(mIsAdded);
                                                        mCTypeObject.setGraph30d(mGraph30d);
                                                        mCTypeObject.setDescription(mDescription);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                    }
                                } else {
                                    if (mMessage != null && !TextUtils.isEmpty(mMessage)) {
                                        if (mMessage.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (mMessage.equalsIgnoreCase("Session Expired")) {
                                            // Session expiry refreshes the session and returns
                                            // before updateData; the boolean refresh with false
                                            // then continues with getWalletsList.
                                            getNodeAPIAuth(false, false);
                                            return;
                                        } else {
                                            appAlertDialog.show(mMessage);
                                        }
                                    } else {
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                    }
                                }
                            }
                            // updateData runs after every reply parsed without an exception,
                            // including failures that already showed an alert, but not after a
                            // session refresh.
                            updateData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strip version of the chart loader: it loads into the item's own WebView and progress bar,
     * and hides the WebView when the URL is empty.
     */
    private void startWebView(String strNetworkURL, ViewHolder viewHolder) {
        try {
            viewHolder.webView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = viewHolder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                viewHolder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                viewHolder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            viewHolder.webView.setVerticalScrollBarEnabled(false);
            viewHolder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            viewHolder.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Waits 200 ms after the page finishes before swapping the spinner for the
                        // chart, twice the sheet chart's delay.
                        viewHolder.webView.postDelayed(() -> {
                            try {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.webView.setVisibility(View.VISIBLE);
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
            });
            if (strNetworkURL != null && !TextUtils.isEmpty(strNetworkURL)) {
                viewHolder.webView.loadUrl(strNetworkURL);
            } else {
                viewHolder.webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders wallets (isWallet 1) before everything else, and the rest by lowercased name. Two
     * wallets compare equal, so their names are not compared; any exception, such as a null name,
     * also returns 0.
     */
    public Comparator<CurrencyType> nameAscComparator = (object1,
                                                         object2) -> {
        try {
            int mValue = 0;
            if (object1.getIsWallet() == 1 || object2.getIsWallet() == 1) {
                // Boolean.compare with its arguments reversed puts true first: object1 a wallet
                // and object2 not gives compare(false, true) = -1, so object1 sorts ahead.
                mValue = Boolean.compare(object2.getIsWallet() == 1, object1.getIsWallet() == 1);
            } else {
                // toLowerCase here uses the device's default locale, unlike the English rules of
                // the search filter.
                mValue = object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
            return mValue;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    };
    /**
     * Items whose selection changed and still await sendReq. The list adapter removes an item when
     * it is toggled, sendFavReq removes currencyType, and a successful sendReq replaces the list
     * with an empty one.
     */
    private ArrayList<AllWallets> selectedList;

    @Override
    public void onGlobalLayout() {
        try {
            Rect r = new Rect();
            // The visible frame shrinks when the soft keyboard opens, while the root view keeps
            // its full height.
            ll_main.getWindowVisibleDisplayFrame(r);
            int screenHeight = ll_main.getRootView().getHeight();
            int heightDiff = screenHeight - (r.bottom - r.top);
            // Example: a 2400 px root with a 1500 px visible frame at density 3 gives 900 / 3 =
            // 300 dp, above 200, so the keyboard counts as open; a gap of a few dozen dp stays
            // well below the limit.
            float dp = heightDiff / mScreenDensity;
            // a large height difference means the soft keyboard is shown
            if (dp > 200) {
                // isKeyboard makes each branch act only on a change, since this listener fires on
                // every layout pass.
                if (isKeyboard) return;
                isKeyboard = true;
                // Bottom padding drops to 0 while the keyboard is open and returns to 150 px when
                // it closes; the sheet is hidden in both cases.
                ll_sub.setPadding(7, 0, 7, 0);
                bottom_sheet.setVisibility(View.GONE);
            } else {
                if (!isKeyboard) return;
                isKeyboard = false;
                ll_sub.setPadding(7, 0, 7, 150);
                bottom_sheet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row views for the main wallet list, including the status badge used for maintenance and
     * coming-soon wallets.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView tv_currency_name, tv_currency;
        private ImageView iv_currency_logo, iv_symbol;
        private LinearLayout ll_sub;
        private ImageView chk_toggle, chk_fav, iv_status;

        public ViewHolder1(View itemView) {
            super(itemView);
            tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            tv_currency = itemView.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            iv_currency_logo = itemView.findViewById(R.id.iv_currency_logo);
            iv_symbol = itemView.findViewById(R.id.iv_symbol);
            ll_sub = itemView.findViewById(R.id.ll_sub);
            chk_toggle = itemView.findViewById(R.id.chk_toggle);
            chk_fav = itemView.findViewById(R.id.chk_fav);
            iv_status = itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * Binds AllWallets rows into the main list; a null list becomes an empty one. onClick reads
     * cuurencyList directly to find the row of the current wallet.
     */
    public class WalletAdapter extends RecyclerView.Adapter<ViewHolder1> {
        private List<AllWallets> cuurencyList;
        private Context mContext;

        public WalletAdapter(Context mContext, List<AllWallets> cuurencyList) {
            this.cuurencyList = cuurencyList == null ? new ArrayList<AllWallets>() : cuurencyList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public ViewHolder1 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false);
            return new ViewHolder1(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder1 holder, final int position) {
            try {
                final AllWallets mCurrencyType = cuurencyList.get(position);
                String mWalletId = mCurrencyType.getId();
                String mName = mCurrencyType.getCoin_name();
                String mCType = mCurrencyType.getCoin_image();
                holder.tv_currency.setVisibility(View.GONE);
                String mLogo = mCurrencyType.getCoin_symbol();
                // The symbol goes into the name line, for example 'Bitcoin ( BTC )'; the separate
                // symbol field is filled too but stays hidden.
                holder.tv_currency_name.setText(mName + " ( " + mLogo + " )");
                holder.tv_currency.setText(" ( " + mLogo + " )");
                holder.chk_fav.setVisibility(View.VISIBLE);
                holder.chk_toggle.setVisibility(View.VISIBLE);
                int mSelected = mCurrencyType.getIsSelected();
                int mIsDefault = mCurrencyType.getIsDefault();
                int mIsFav = mCurrencyType.getIsFav();
                // chk_fav is made visible above and hidden here, so on every row it ends up hidden
                // whichever image it gets below.
                holder.chk_fav.setVisibility(View.GONE);
                if (mIsFav == 1) {
                    holder.chk_fav.setImageResource(R.drawable.favorite_hash);
                } else {
                    holder.chk_fav.setImageResource(R.drawable.unfavorite_hash);
                }
                // Status 1 puts the active image on the toggle; 2 shows the coming-soon badge; any
                // other value shows the maintenance badge. In both badge cases the toggle is
                // hidden.
                if (mCurrencyType.getStatus() == 1) {
                    holder.iv_status.setVisibility(View.GONE);
                    holder.chk_toggle.setImageResource(R.drawable.currency_active);
                } else if (mCurrencyType.getStatus() == 2) {
                    holder.iv_status.setVisibility(View.VISIBLE);
                    holder.iv_status.setImageResource(R.drawable.comingsoon);
                    holder.chk_toggle.setVisibility(View.GONE);
                    holder.chk_toggle.setImageResource(R.drawable.disable);
                } else {
                    holder.iv_status.setVisibility(View.VISIBLE);
                    holder.iv_status.setImageResource(R.drawable.maintenance);
                    holder.chk_toggle.setVisibility(View.GONE);
                    holder.chk_toggle.setImageResource(R.drawable.disable);
                }
                String mPath = mCurrencyType.getCoin_image_path();
                if (mCType != null && !TextUtils.isEmpty(mCType)) {
                    // Each wallet carries its own image path, so the URL is that path followed by
                    // the file name.
                    String strNetworkURL = mPath + mCType;
                    GlideApp.with(mContext)
                            .load(strNetworkURL)
                            .skipMemoryCache(true)
                            .into(holder.iv_currency_logo);
                }
                holder.ll_sub.setOnClickListener(v -> {
                    try {
                        // Row taps open the sheet without expanding it and without reloading the
                        // chart.
                        openBottomWalletView(mCurrencyType, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return cuurencyList.size();
        }
    }

    /**
     * Strip item views. tv_name is found in a field initialiser, which Java runs right after
     * super(itemView), so itemView is already set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name = itemView.findViewById(R.id.tv_name);
        private TickerView tv_price, tv_coin_graph;
        private WebView webView;
        private ProgressBar progressBar;
        private LinearLayout ll_main_scroll;
        private ImageView iv_logo;
        private LinearLayout ll_sub;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name.setTypeface(msemibold);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price.setTypeface(mRegular);
            tv_coin_graph = itemView.findViewById(R.id.tv_coin_graph);
            tv_coin_graph.setTypeface(mRegular);
            webView = itemView.findViewById(R.id.webView);
            progressBar = itemView.findViewById(R.id.progressBar);
            ll_main_scroll = itemView.findViewById(R.id.ll_main_scroll);
        }
    }

    /**
     * Binds the horizontal strip: name, price, 24h change and a mini line chart for each wallet.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<AllWallets> cuurencyList;
        private Context mContext;

        public CurrencyAdapter(Context mContext, List<AllWallets> cuurencyList) {
            this.cuurencyList = cuurencyList == null ? new ArrayList<AllWallets>() : cuurencyList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wallets_horizontal, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return cuurencyList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            try {
                final AllWallets mCurrencyType = cuurencyList.get(position);
                String mName = mCurrencyType.getCoin_name();
                String mPrice = mCurrencyType.getUsd_price();
                String mChange = mCurrencyType.getPrice_change_percentage_24h();
                String mLineChart = mCurrencyType.getLinechart_24h_link();
                if (mName != null && !TextUtils.isEmpty(mName)) {
                    holder.tv_name.setText(mName);
                }
                if (mPrice != null && !TextUtils.isEmpty(mPrice)) {
                    if (mPrice.contains(",")) {
                        mPrice = mPrice.replaceAll(",", "");
                    }
                    // Commas are stripped before parsing, as on the sheet; an unparseable price
                    // throws and leaves the rest of the item unbound.
                    holder.tv_price.setText(mCurrencySymbol + Util.formatTwoDecimalValue(Double.parseDouble(mPrice)));
                }
                if (mChange != null && !TextUtils.isEmpty(mChange)) {
                    // Any minus sign in the text picks the loss colour: '-2.5' is red and '3.1'
                    // blue.
                    if (mChange.contains("-")) {
                        holder.tv_coin_graph.setTextColor(getResources().getColor(R.color.loss_red));
                    } else {
                        holder.tv_coin_graph.setTextColor(getResources().getColor(R.color.gain_blue));
                    }
                    holder.tv_coin_graph.setText(mChange);
                }
                if (mLineChart != null && !TextUtils.isEmpty(mLineChart)) {
                    startWebView(mLineChart, holder);
                }
                holder.ll_main_scroll.setOnClickListener(v -> {
                    try {
                        // Strip taps go through openBottomView, which also reloads the sheet
                        // chart.
                        openBottomView(mCurrencyType, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds stored CurrencyType records, with a selection toggle and a favourite icon per row.
     * Clicks change the item in memory, mirror the change onto the sheet icons when the item
     * equals currencyType, and rebind the row.
     */
    public class CurrencyListAdapter extends RecyclerView.Adapter<ListViewHolder> {
        private List<CurrencyType> currencyList;
        private Context mContext;

        public CurrencyListAdapter(Context mContext, ArrayList<CurrencyType> cuurencyList) {
            this.mContext = mContext;
            this.currencyList = cuurencyList == null ? new ArrayList<CurrencyType>() : cuurencyList;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
            try {
                final CurrencyType mCurrencyType = currencyList.get(position);
                String mWalletId = mCurrencyType.getWalletId();
                String mName = mCurrencyType.getName();
                String mCType = mCurrencyType.getType();
                String mCLogo = mCurrencyType.getcLogo();
                holder.tv_currency.setVisibility(View.GONE);
                holder.tv_currency_name.setText(mName);
                holder.tv_currency.setText(" ( " + mCType + " )");
                holder.chk_fav.setVisibility(View.VISIBLE);
                holder.chk_toggle.setVisibility(View.VISIBLE);
                int mSelected = mCurrencyType.getIsSelected();
                int mIsDefault = mCurrencyType.getIsDefault();
                int mIsFav = mCurrencyType.getIsFav();
                boolean islLoaded = mCurrencyType.isIconLoaded();
                holder.chk_fav.setVisibility(View.GONE);
                if (mIsFav == 1) {
                    holder.chk_fav.setImageResource(R.drawable.favorite_hash);
                } else {
                    holder.chk_fav.setImageResource(R.drawable.unfavorite_hash);
                }
                // Same rule as the sheet: a default coin's toggle is hidden and disabled, any
                // other follows isSelected.
                if (mIsDefault == 1) {
                    holder.chk_toggle.setImageResource(R.drawable.enable);
                    holder.chk_toggle.setVisibility(View.GONE);
                } else if (mSelected == 0) {
                    holder.chk_toggle.setImageResource(R.drawable.disable);
                } else {
                    holder.chk_toggle.setImageResource(R.drawable.enable);
                }
                if (mIsDefault == 1) {
                    holder.chk_toggle.setEnabled(false);
                } else {
                    holder.chk_toggle.setEnabled(true);
                }
                // The click handlers mark the icon loaded before rebinding, so a rebind after a
                // click keeps the current logo instead of loading it through Glide again.
                if (!islLoaded) {
                    if (mCLogo != null && !TextUtils.isEmpty(mCLogo)) {
                        String strNetworkURL = CURRENCY_URL + mCLogo;
                        GlideApp.with(mContext)
                                .load(strNetworkURL)
                                .skipMemoryCache(true)
                                .into(holder.iv_currency_logo);
                    }
                }
                holder.chk_toggle.setOnClickListener(v -> {
                    try {
                        // The position is read from the holder at click time, because the position
                        // passed to bind can be out of date after other changes.
                        int mAdapterPosition = holder.getAdapterPosition();
                        if (mCurrencyType.getIsSelected() == 0) {
                            mCurrencyType.setIsSelected(1);
                            holder.chk_toggle.setImageResource(R.drawable.enable);
                            if (mCurrencyType.equals(currencyType)) {
                                bottom_toggle.setImageResource(R.drawable.enable);
                            }
                        } else {
                            // Deselecting also clears the favourite, both in memory and on the row
                            // and sheet icons.
                            mCurrencyType.setIsSelected(0);
                            mCurrencyType.setIsFav(0);
                            holder.chk_toggle.setImageResource(R.drawable.disable);
                            holder.chk_fav.setImageResource(R.drawable.unfavorite_hash);
                            if (mCurrencyType.equals(currencyType)) {
                                bottom_toggle.setImageResource(R.drawable.disable);
                                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
                            }
                        }
                        // A toggled item is taken out of selectedList if present; toggling does
                        // not add it.
                        if (selectedList == null) selectedList = new ArrayList<>();
                        if (selectedList.contains(mCurrencyType)) {
                            selectedList.remove(mCurrencyType);
                        }
                        mCurrencyType.setIconLoaded(true);
                        notifyItemChanged(mAdapterPosition, mCurrencyType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                holder.chk_fav.setOnClickListener(v -> {
                    try {
                        // mIsFav is the value captured at bind time; each click rebinds the row,
                        // which captures the new value for the next click.
                        if (mIsFav == 1) {
                            mCurrencyType.setIsFav(0);
                            holder.chk_fav.setImageResource(R.drawable.unfavorite_hash);
                            if (mCurrencyType.equals(currencyType)) {
                                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
                            }
                            refDBTime++;
                            // sendFavReq works on walletType, the wallet on the sheet, not on this
                            // row's item. Type 3 removes a favourite, type 5 is sent for an
                            // unselected coin and type 4 for a selected one; refDBTime is bumped
                            // before the request for 3 and 4, and refTime after success for 5.
                            sendFavReq(3, mIsFav);
                        } else if (mCurrencyType.getIsSelected() == 0) {
                            mCurrencyType.setIsSelected(1);
                            mCurrencyType.setIsFav(1);
                            holder.chk_toggle.setImageResource(R.drawable.enable);
                            holder.chk_fav.setImageResource(R.drawable.favorite_hash);
                            if (mCurrencyType.equals(currencyType)) {
                                bottom_toggle.setImageResource(R.drawable.enable);
                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                            }
                            if (selectedList == null) selectedList = new ArrayList<>();
                            if (selectedList.contains(mCurrencyType)) {
                                selectedList.remove(mCurrencyType);
                            }
                            // The row already shows the coin as on and favourited before the
                            // server answers.
                            sendFavReq(5, mIsFav);
                        } else {
                            mCurrencyType.setIsFav(1);
                            holder.chk_fav.setImageResource(R.drawable.favorite_hash);
                            if (mCurrencyType.equals(currencyType)) {
                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                            }
                            refDBTime++;
                            sendFavReq(4, mIsFav);
                        }
                        mCurrencyType.setIconLoaded(true);
                        notifyItemChanged(holder.getAdapterPosition(), mCurrencyType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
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
     * Row views for CurrencyListAdapter; the same as ViewHolder1 without the status badge.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_currency_name, tv_currency;
        private ImageView iv_currency_logo, iv_symbol;
        private LinearLayout ll_sub;
        private ImageView chk_toggle, chk_fav;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            tv_currency = itemView.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            iv_currency_logo = itemView.findViewById(R.id.iv_currency_logo);
            iv_symbol = itemView.findViewById(R.id.iv_symbol);
            ll_sub = itemView.findViewById(R.id.ll_sub);
            chk_toggle = itemView.findViewById(R.id.chk_toggle);
            chk_fav = itemView.findViewById(R.id.chk_fav);
        }
    }

    private void updateData() {
    }

    /**
     * Flips the favourite state of walletType on the server. reqType selects the local follow-up
     * on success, and both arguments are passed on unchanged so a session refresh can repeat the
     * same call.
     */
    private void sendFavReq(final int reqType, final int isFavID) {
        try {
            // Without a network the request is not attempted and the no-internet alert is shown.
            if (!Util.isNetworkAvailable(mContext)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.nointernet));
                return;
            }
            if (walletType == null) {
                dismissProgress();
                return;
            }
            final String mWalletId = walletType.getId();
            if (mWalletId == null || TextUtils.isEmpty(mWalletId)) {
                dismissProgress();
                appAlertDialog.show(mContext.getString(R.string.somethingwent));
                return;
            }
            final int mIsFav = walletType.getIsFav();
            final String mName = walletType.getCoin_name();
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String mNodeAPIAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("platform", "1");
            if (mWalletId.equalsIgnoreCase("0")) {
                params.put("wallet_id", "32");
            } else {
                params.put("wallet_id", mWalletId);
            }
            // favorite_status asks for the opposite of the current state: isFav 1 sends '0',
            // anything else sends '1'.
            if (mIsFav == 1) {
                params.put("favorite_status", "0");
            } else {
                params.put("favorite_status", "1");
            }
            params.put("wallet_symbol", mName);
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("addWalletToFavoritesList " + params);
            new BrexilyCallRequest(mContext, "addWalletToFavoritesList", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("addWalletToFavoritesList eror " + error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                                // Session problems in the failure body are spelled three ways
                                // under status; each refreshes the session and repeats this
                                // request with the same arguments. The progress dialog is already
                                // closed here, and the retry opens a new one.
                                if (jsonObject.has("status")) {
                                    String mTokenExpire = jsonObject.getString("status");
                                    if (mTokenExpire != null && mTokenExpire.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(reqType, isFavID);
                                        return;
                                    } else if (mTokenExpire != null && mTokenExpire.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(reqType, isFavID);
                                        return;
                                    } else if (mTokenExpire != null && mTokenExpire.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(reqType, isFavID);
                                        return;
                                    }

                                } else if (jsonObject.has("error")) {
                                    String errrorMag = jsonObject.getString("error");
                                    if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                } else if (jsonObject.has("message")) {
                                    String errrorMag = jsonObject.getString("message");
                                    if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        // Any other parsed failure ends with the generic alert; a body that fails
                        // to parse is only printed by the catch.
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("addWalletToFavoritesList suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            String message = response.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        dismissProgress();
                                        // Types 3 and 4 come from list clicks, which already
                                        // changed the item and icons, so only the database is
                                        // written; type 5 only bumps refTime.
                                        if (reqType == 3) {
                                            dbHelper.updateCurrency("isFav", "0", mWalletId);
                                        } else if (reqType == 4) {
                                            dbHelper.updateCurrency("isFav", "1", mWalletId);
                                        } else if (reqType == 5) {
                                            refTime++;
                                        } else {
                                            // Types 0, 1 and 2 come from the sheet button. They
                                            // update walletType and the sheet icons as they stand
                                            // now, while the database write uses mWalletId and
                                            // mIsFav captured before the request and stores the
                                            // opposite value: a captured 0 stores '1'.
                                            if (reqType == 0) {
                                                walletType.setIsFav(0);
                                                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
                                                refDBTime++;
                                            } else if (reqType == 1) {
                                                // Type 1 also marks the wallet selected and turns
                                                // the sheet toggle image on.
                                                walletType.setIsSelected(1);
                                                walletType.setIsFav(1);
                                                bottom_toggle.setImageResource(R.drawable.enable);
                                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                                                if (selectedList == null) selectedList = new ArrayList<>();
                                                if (selectedList.contains(currencyType)) {
                                                    selectedList.remove(currencyType);
                                                }
                                                // The row index comes from allWalletTypes and is
                                                // passed with walletType as the payload to rebind
                                                // that row.
                                                int mIndex = allWalletTypes.indexOf(walletType);
                                                walletadapter.notifyItemChanged(mIndex, walletType);
                                                refTime++;
                                            } else if (reqType == 2) {
                                                walletType.setIsFav(1);
                                                bottom_fav.setImageResource(R.drawable.favorite_hash);
                                                refDBTime++;
                                            }
                                            if (mIsFav == 1) {
                                                dbHelper.updateCurrency("isFav", "0", mWalletId);
                                            } else {
                                                dbHelper.updateCurrency("isFav", "1", mWalletId);
                                            }
                                        }
                                        return;
                                    }
                                } else {
                                    // A non-success 'Session Expired' refreshes and retries while
                                    // the progress dialog stays open; any other non-empty message
                                    // is shown to the user.
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissProgress();
                                            showTokenExpireDialog();
                                            return;
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(reqType, isFavID);
                                            return;
                                        } else {
                                            dismissProgress();
                                            appAlertDialog.show(message);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Success with an empty Result, or an empty reply, falls through to the
                        // generic error.
                        dismissProgress();
                        appAlertDialog.show(mContext.getString(R.string.somethingwent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Session refresh for the favourite flow: it stores the new nodeApiAuth and calls sendFavReq
     * again with the same arguments. A failed refresh is only logged, and a reply without Success
     * does nothing.
     */
    private void getNodeAPIAuth(final int reqType, final int isFavID) {
        try {
            String mUserId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", mUserId);
            params.put("app_name", "NORTHWIND");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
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
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.toString());
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String mNodeAPIAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", mNodeAPIAuth);
                                sendFavReq(reqType, isFavID);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread handler that runs the delayed strip fill after the wallet list loads.
     */
    private final Handler mHandler1 = new Handler(Looper.getMainLooper());

    /**
     * Loads the full wallet catalogue as a string response, parses its three status lists into
     * allWalletTypes and hands off to updateWalletData.
     */
    private void getWalletsList() {
        try {
            showProgress(getString(R.string.pleasewait));
            String url = APP_URL + "allWalletsList";
            String mNodeAPIAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            // The request carries only headers; the params map stays empty.
            HashMap<String, String> params = new HashMap<>();
            Util.showLog("getAllWallets " + params.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            new StringCallRequest(mContext, url, headers, params, null, new NetworkStringCallback() {
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
                            if (errorNew.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorNew.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errrorMag = jsonObject.getString("error");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String errrorMag = jsonObject.getString("message");
                                        if (errrorMag != null && !TextUtils.isEmpty(errrorMag) && errrorMag.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
                public void onSuccess(String response) {
                    if (response != null && response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Util.showLog("ActiveWallets Success " + response);
                            // A false Success skips parsing but still reaches dismissProgress and
                            // updateWalletData below.
                            if (jsonObject.getBoolean("Success")) {
                                JSONObject jObject = jsonObject.getJSONObject("Result");
                                String imagePath = jsonObject.getString("coin_image_path");
                                // This top-level image path is saved for displayBottomWalletData;
                                // list rows use each wallet's own path instead.
                                Util.saveValueInPrefrences(mContext, "coin_image_path", imagePath);
                                String activelist = jObject.getString("activelist");
                                String maintanancelist = jObject.getString("maintanancelist");
                                String comingsoonlist = jObject.getString("comingsoonlist");

                                // The order of these calls sets the list order: active wallets
                                // first, then maintenance, then coming soon, and updateWalletData
                                // puts the first entry on the sheet.
                                allWalletTypes.addAll(displayAllWallets(activelist));
                                allWalletTypes.addAll(displayAllWallets(maintanancelist));
                                allWalletTypes.addAll(displayAllWallets(comingsoonlist));

                            }
                            dismissProgress();
                            // Also reached when Success is false, in which case the screen shows
                            // whatever allWalletTypes already holds or the no-records message.
                            updateWalletData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a JSON array string into AllWallets objects. Input that does not parse gives an empty
     * list, and an entry with a missing field stops the loop and returns the wallets parsed before
     * it.
     */
    private ArrayList<AllWallets> displayAllWallets(String activeList) {
        ArrayList<AllWallets> currencyList = new ArrayList<>();
        try {
            JSONArray dataArray = new JSONArray(activeList);
            for (int w = 0; w < dataArray.length(); w++) {
                JSONObject mModel = dataArray.getJSONObject(w);
                String id = mModel.getString("id");
                String coin_name = mModel.getString("coin_name");
                String coin_symbol = mModel.getString("coin_symbol");
                String coin_image = mModel.getString("coin_image");
                String coin_image_path = mModel.getString("coin_image_path");
                String coin_description = mModel.getString("coin_description");
                String usd_price = mModel.getString("usd_price");
                String price_change_percentage_24h = mModel.getString("price_change_percentage_24h");
                String fiat_symbol = mModel.getString("fiat_symbol");
                String fiat_currency = mModel.getString("fiat_currency");
                String coin_withdraw_status = mModel.getString("coin_withdraw_status");
                String coin_deposit_status = mModel.getString("coin_deposit_status");
                String linechart_24h_link = mModel.getString("linechart_24h_link");
                // status is read as an int and drives the active, maintenance and coming-soon
                // images in the list and on the sheet.
                int status = mModel.getInt("status");

                AllWallets mAddress = new AllWallets();
                mAddress.setId(id);
                mAddress.setCoin_name(coin_name);
                mAddress.setCoin_symbol(coin_symbol);
                mAddress.setCoin_image_path(coin_image_path);
                mAddress.setUsd_price(usd_price);
                mAddress.setFiat_symbol(fiat_symbol);
                mAddress.setFiat_currency(fiat_currency);
                mAddress.setCoin_withdraw_status(coin_withdraw_status);
                mAddress.setCoin_deposit_status(coin_deposit_status);
                mAddress.setLinechart_24h_link(linechart_24h_link);
                mAddress.setStatus(status);
                mAddress.setCoin_description(coin_description);
                mAddress.setCoin_image(coin_image);
                mAddress.setPrice_change_percentage_24h(price_change_percentage_24h);
                currencyList.add(mAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currencyList;
    }

    private void updateWalletData() {
        try {
            // With wallets, shows the list, puts the first wallet on the sheet, loads its chart
            // and fills the strip 200 ms later; without any, shows the no-records message.
            if (allWalletTypes != null && allWalletTypes.size() > 0) {
                isShowList = true;
                totalSize = allWalletTypes.size();
                rv_list.setVisibility(View.VISIBLE);
                tv_norecords_found.setVisibility(View.GONE);
                walletadapter = new WalletAdapter(mContext, allWalletTypes);
                rv_list.setAdapter(walletadapter);
                // A view cache as large as the list can keep every row bound after it scrolls off.
                rv_list.setItemViewCacheSize(allWalletTypes.size());
                walletType = allWalletTypes.get(0);
                displayBottomWalletData(walletType);
                // Chart links come from the database record matching the first wallet's symbol;
                // without such a record nothing loads.
                startWebView();
                mHandler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mContext is null after onDestroy, so a task that fires once the screen
                        // is gone skips all view work.
                        if (mContext == null) {
                            mHandler.removeCallbacks(this);
                        } else {
                            dismissProgress();
                            displayAdapter();
                        }
                    }
                }, 200);

            } else {
                tv_norecords_found.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Sheet filler for catalogue wallets. Here the toggle shows the wallet's status image (1
     * active, 2 coming soon, any other maintenance) rather than an on/off switch, and the logo URL
     * uses the image path saved by getWalletsList.
     */
    private void displayBottomWalletData(AllWallets allWallets) {
        if (allWallets == null) return;
        try {
            tv_crypto_name.setText(allWallets.getCoin_name());
            int isSelected = allWallets.getIsSelected();
            int isDefault = allWallets.getIsDefault();
            bottom_toggle.setVisibility(View.VISIBLE);
            if (allWallets.getStatus() == 1) {
                bottom_toggle.setImageResource(R.drawable.currency_active);
            } else if (allWallets.getStatus() == 2) {
                bottom_toggle.setImageResource(R.drawable.comingsoon);
            } else {
                bottom_toggle.setImageResource(R.drawable.maintenance);
            }

            int mIsFav = allWallets.getIsFav();
            if (mIsFav == 1) {
                bottom_fav.setImageResource(R.drawable.favorite_hash);
            } else {
                bottom_fav.setImageResource(R.drawable.unfavorite_hash);
            }

            String mImage = allWallets.getCoin_image();
            String mPath = Util.getValuePreferences(mContext, "coin_image_path");
            if (mImage != null && !TextUtils.isEmpty(mImage)) {
                mPath = mPath + mImage;
                GlideApp.with(mContext)
                        .load(mPath)
                        .skipMemoryCache(true)
                        .into(bottom_logo);
            }
            String mDesc = allWallets.getCoin_description();
            if (mDesc != null && !TextUtils.isEmpty(mDesc)) {
                ll_desc.setVisibility(View.VISIBLE);
                tv_description.setLines(2);
                tv_description.setText(mDesc);
            } else {
                ll_desc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the main-list row adapter on the strip, wrapping allWalletTypes, and stores it as
     * walletadapter, so later row updates from onClick go to the strip; a missing or empty list
     * leaves the strip as it is.
     */
    private void displayWalletAdapter() {
        try {
            if (allWalletTypes != null && !allWalletTypes.isEmpty()) {
                totalSize = allWalletTypes.size();
                walletadapter = new WalletAdapter(mContext, allWalletTypes);
                rv_autoscroll.setAdapter(walletadapter);
                rv_autoscroll.setItemViewCacheSize(totalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-list counterpart of openBottomView, with the same id '43' exclusion and keyboard
     * handling, but it fills the sheet through displayBottomWalletData and does not call
     * startWebView, so the chart stays as last loaded.
     */
    private void openBottomWalletView(AllWallets allWallets, boolean isExpand) {
        try {
            if (allWallets.getId().equalsIgnoreCase("43")) return;
            walletType = allWallets;
            if (isKeyboard) {
                isKeyboard = false;
                Util.dismissKeyboard(mContext);
                // The 100 ms wait lets the keyboard close before the sheet is hidden and refilled;
                // the 150 px bottom padding is restored here because isKeyboard was already
                // cleared.
                et_search_currency.postDelayed(() -> {
                    ll_sub.setPadding(7, 0, 7, 150);
                    bottom_sheet.setVisibility(View.GONE);
                    displayBottomWalletData(allWallets);
                    if (isExpand && anchorBehavior != null)
                        anchorBehavior.setState(6);
                }, 100);
            } else {
                displayBottomWalletData(allWallets);
                if (isExpand && anchorBehavior != null) anchorBehavior.setState(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
