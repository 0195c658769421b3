/*
 * Shows the user's wallet balances as a paged list with a pinned section and a section for the
 * remaining wallets, next to a panel of the three biggest gainers and losers for a chosen 1h, 24h
 * or 7d window. When the view is created it reads cached rows from the local database on a worker
 * thread. getAllBalance later fetches fresh balances from the server, writes each row to the
 * database and preferences on a second worker, rebuilds totalCurrencies and the six sorted gain
 * and loss lists, and then updates the views on the UI thread. The list fields are shared between
 * these workers and the UI thread, and each UI step checks that its thread field is still
 * non-null, so work finishing after onDestroyView is dropped. Popups and a sort dialog switch
 * between the paged, pinned, active and sorted views, local broadcasts trigger profile updates and
 * reloads, and an expired session is renewed through getNodeAPIAuth, which then calls back into
 * the method whose request failed.
 */
package com.mellevik.org.fragment;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActiveListActivity;
import com.mellevik.org.activity.ExchangeNewActivity;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.recharge.PayUtilityNewActivity;
import com.mellevik.org.activity.RewardsNewActivity;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.RefrralDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.swipeviews.ViewBinderHelper;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.widget.NewAppWidget;
import com.google.android.gms.vision.barcode.Barcode;
import com.robinhood.ticker.TickerView;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 *
 * Wallet screen: loads wallet currencies from the local database off the main thread, shows the
 * top 24h gainers and losers, and opens a referral code dialog. It listens for clicks and
 * pull-to-refresh.
 *
 * Wallet screen. Currency lists are rebuilt from the local database on a worker thread and applied
 * on the UI thread. mContext is cast to Activity, so it must be one.
 *
 * Wallet screen that loads the user's wallet balances, stores them in the local database and
 * preferences, and shows them as a list with a favourites section and a section for all other
 * wallets.
 */
public class MyWalletFragment extends Fragment implements View.OnClickListener,
        ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the last scanned barcode: onSaveInstanceState writes it and onCreateView
     * reads it back, so both sides must use this same constant.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it to
     * start the referral image downloads once access is granted.
     */
    private final static int REQUEST_GALLERY_PERMISSION = 5;
    /**
     * Both storage permissions are requested together, and requestGallery treats access as granted
     * only when both are held.
     */
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Wallets whose is_favourite flag is not 1, filled row by row in getAllBalance and reloaded
     * from the database in refreshTotalList; they follow the second section header in
     * totalCurrencies.
     */
    private List<CurrencyType> dbCurrencies;
    /**
     * Working list for the sort dialog: FilterTypeAdapter sorts it in place for choices 0 to 4 and
     * hands it to updateAdapter, which copies it into the sort adapter.
     */
    private List<CurrencyType> sortCurrencies;
    /**
     * Host activity, set in onCreateView; many steps cast it to Activity for runOnUiThread,
     * transitions and finish, so it must be an Activity whenever those run.
     */
    private Context mContext;
    /**
     * Sort dialog labels in a fixed order; the index of the tapped label becomes filterPos, and
     * FilterTypeAdapter maps index 0 to 4 to a comparator and 5 and 6 to the gain and loss lists.
     */
    private ArrayList<String> strings;
    private MellevikDbHelper dbHelper;
    private View rootview;
    /**
     * Label of the active sort choice, compared case-insensitively with the dialog labels to mark
     * the selected row and to make a tap on it only close the dialog; an empty string means no
     * sort is selected.
     */
    private String fromFilterType;
    /**
     * Chooses what a granted storage permission starts: when true both the referral image and the
     * share image are downloaded for the dialog, otherwise only the share image for the share
     * intent.
     */
    private boolean isRDialog = true;
    /**
     * Adapter shown in rv_sort; updateAdapter replaces it on every sort choice and
     * removeFromAdapter updates it when a wallet is set inactive.
     */
    private CurrencyAdapter sortAdapter;
    /**
     * Input of the referral dialog; exists only after showReferalDialog has built the dialog, and
     * refPopupReq clears it when its request returns.
     */
    private EditText et_referal_code;
    private AlertDialogCallback alertDialogCallback;

    /**
     * Wallets shown by showActiveList, read from the database with getCurencyInfo after each load
     * or fetch.
     */
    private List<CurrencyType> activeCurrencies;
    /**
     * Last barcode from the scanner, kept across recreation through the instance state bundle.
     */
    private Barcode barcodeResult;
    /**
     * Full logo URL made by prefixing CURRENCY_URL to the stored currency symbol; a row shows it
     * beside its fiat value only when no fiat currency symbol is stored.
     */
    private String currencyLogo;
    /**
     * User currency code appended to each row's total coins and to the price header; getAllBalance
     * replaces it with the value from the server.
     */
    private String currencyName;
    /**
     * The single progress dialog; showProgress dismisses any previous one before creating a new
     * one, so at most one is held.
     */
    private TransparentProgressDialog dialog;
    /**
     * Minimum exchange amount as text with commas removed in init, inserted into the minimum
     * reward alert for the exchange action.
     */
    private String exchangeAmout;
    /**
     * Wallets whose is_favourite flag is 1; they are placed right after the pinned header at the
     * top of totalCurrencies.
     */
    private List<CurrencyType> favCurrencies;
    /**
     * Local copy of the referral image; showRefferalDialog builds its path from pathName and
     * DownloadImage replaces it after downloading.
     */
    private File file;
    /**
     * Index of the chosen sort label; 5 and 6 mean the gain and loss lists, and only in those two
     * cases does a change of time window reload rv_sort with the list for the new window; -1 means
     * no sort.
     */
    private int filterPos;
    private Dialog filterdialog;
    /**
     * Read once in init; when it is 1, send and exchange show the freeze message instead of
     * opening their screens.
     */
    private int freezeStatus;
    /**
     * The six gain and loss lists hold the same CurrencyType objects, so a change made through one
     * list, such as a favourite flag, shows in all of them.
     */
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> gain7dList;
    /**
     * Screen height in pixels; the sort dialog is sized to a third of it.
     */
    private int height;
    private ImageView img_move;
    private boolean isChartLoaded;
    /**
     * True only after a sort by rank (choice 4); rows then show "#" plus the rank instead of the
     * coin type. displayAdapter and every other sort choice set it back to false.
     */
    private boolean isRank;
    /**
     * Last value passed to setUserVisibleHint; onResume starts a balance fetch only when it is
     * true.
     */
    private boolean isVisible;
    private ImageView iv_loss;
    private ImageView iv_loss1;
    private ImageView iv_loss2;
    private ImageView iv_profilepic;
    private ImageView iv_top1;
    private ImageView iv_top2;
    private ImageView iv_top3;
    /**
     * Panel of top gainers and losers, shown only while the "marketChecked" preference is true and
     * hidden by its close icon.
     */
    private LinearLayout ll_discovery;
    private LinearLayout ll_gain;
    private LinearLayout ll_gain1;
    private LinearLayout ll_gain2;
    private LinearLayout ll_gain3;
    /**
     * Anchor view for the List / Pinned / Both popup and the target of taps that open or close it.
     */
    private LinearLayout ll_holdingsList;
    private LinearLayout ll_invite;
    private LinearLayout ll_loss;
    private LinearLayout ll_loss1;
    private LinearLayout ll_loss2;
    private LinearLayout ll_loss3;
    /**
     * Container of the main list; it is hidden while rv_sort shows a sorted list and shown again
     * by displayAdapter, showBoth and the list popups.
     */
    private LinearLayout ll_wallets;
    /**
     * Root content, kept INVISIBLE until the first database read or fetch result has been applied
     * and hidden again while a broadcast triggers a reload.
     */
    private LinearLayout ll_wmain;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> loss7dList;
    /**
     * Token balance minus blocked tokens, never below 0, computed in displayProfile; for tokens
     * "1,200.5" and blocked "200" it is 1000.5. sendReferral compares it with minAmount.
     */
    private double mEVRBalance;
    /**
     * Minimum token balance for sharing a referral, parsed from the "minRwLink" preference; 0
     * means any balance may share.
     */
    private double minAmount;
    /**
     * The doubles are the thresholds that get compared. The strings redemAmount and
     * exchangeAmout are what the alert messages display.
     */
    private double minExchangeAmout;
    /**
     * Raw text of the minimum balance for referrals, inserted into the alert sendReferral shows
     * when the balance is too low.
     */
    private String minRAmount;
    /**
     * Reward balance must be strictly above this for the redeem action; equal amounts get the
     * alert.
     */
    private double minRedemAmount;
    /**
     * Bare file name of the referral image, kept before refImg is turned into a URL so it can name
     * the local copy.
     */
    private String pathName;
    /**
     * Bare file name of the share image, kept the same way to name its local copy.
     */
    private String pathRefName;
    /**
     * Popups for the list choice and for the time window; opening either one first dismisses both,
     * so only one is open at a time.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindow1;
    private Profile profile;
    private ProgressBar progressBar1;
    private String redemAmount;
    /**
     * Text placed in the share intent; init falls back to PIC_URL plus "ref_" plus the referral
     * code when the preference is empty.
     */
    private String refDesc;
    /**
     * Local copy of the share image; sendReferral attaches it in preference to file when it
     * exists.
     */
    private File refFile;
    private String refImg;
    private String refShareImg;
    private Dialog referdialog;
    /**
     * Time in milliseconds of the last accepted balance fetch; 0 lets the next getAllBalance call
     * run at once, and onRefresh and every failure path reset it to 0.
     */
    private long refreshMillisec;
    /**
     * Cash wallet amount parsed from preferences in init; the redeem and exchange actions compare
     * it strictly with their minimums.
     */
    private double rewardAmt;
    private RecyclerView rv;
    private RecyclerView rv_sort;
    /**
     * PIN read and decrypted on every onResume; when it is empty a scanned code opens the
     * transaction setup screen instead of being broadcast.
     */
    private String sixPin;
    /**
     * Next index of totalCurrencies to page in. It stays between 0 and totalSize.
     *
     * Counts rows added live to the adapter. It is reset to 0 whenever the adapter is rebuilt from
     * scratch.
     */
    private int subIndex;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Number of entries in totalCurrencies, headers included; loadMoreItems pages up to it and the
     * scroll listener only toggles the host tabs when it is above 10.
     */
    private int totalSize;
    private TextView tv_active;
    private TextView tv_biggestloss;
    private TextView tv_change;
    private TextView tv_fav_no_data;
    private TextView tv_gain;
    private TextView tv_gain_no;
    private TextView tv_holdings;
    private TextView tv_loss;
    private TextView tv_loss1;
    private TextView tv_loss2;
    private TextView tv_loss_no;
    private TickerView tv_loss_value;
    private TickerView tv_loss_value1;
    private TickerView tv_loss_value2;
    private TextView tv_no_data;
    private TextView tv_price;
    private TextView tv_top_type;
    private TextView tv_top_type1;
    private TextView tv_top_type2;
    private TickerView tv_top_value;
    private TickerView tv_top_value1;
    private TickerView tv_top_value2;
    private TickerView tv_totalCoins;
    private int y;

    /**
     * Creates the fragment without arguments, so getExtras finds no bundle and profile stays null
     * until a broadcast or a fetch supplies one.
     */
    public static MyWalletFragment newInstance() {
        return new MyWalletFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            Util.showLog("onCreateView");
            // The order that follows matters: mContext must be set before getExtras and init read
            // preferences, and init must create the lists, dbHelper and views before
            // displayAdapter uses them.
            rootview = inflater.inflate(R.layout.activity_main, container, false);
            mContext = getActivity();
            // Marks the first load; while it stays true a fetch updates rows already in the
            // adapter one by one instead of rebuilding the list.
            isLoaded = true;
            getExtras();
            Util.setLocale(mContext);
            init();
            // requestGallery returns true when it had to ask for permission; the referral dialog
            // then waits for onRequestPermissionsResult, which downloads the images first.
            if (!requestGallery()) {
                showRefferalDialog();
            }
            // After recreation the scanner result is restored from the bundle so it survives a
            // configuration change.
            if (savedInstanceState != null) {
                Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);
                if (barcode != null) {
                    barcodeResult = barcode;
                }
            }
            // One receiver is registered for four actions; the single unregisterReceiver call in
            // onDestroyView removes all of its filters.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Transfer"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
            dbHelper.deleteCashWallet();
            // Starts the worker that reads cached rows from the database; the server fetch itself
            // is started from onResume when the fragment is visible.
            displayAdapter(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Reads the optional "profile" Parcelable from the arguments; with no bundle or no key,
     * profile keeps its current value.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("profile")) {
                    profile = bundle.getParcelable("profile");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private AppAlertDialog appAlertDialog;
    private InactiveDialog inactiveDialog;
    private AppSucessDialog appSucessDialog;
    private OrangeDialog orangeDialog;
    private TokenExpireDialog tokenExpireDialog;
    private KYCDialogCallback kycDialogCallback;
    /**
     * Guards against overlapping balance requests: set before the request is sent and cleared when
     * its success or failure callback returns.
     */
    public boolean isWalletRunning;
    /**
     * Direction last reported to the host, so a tabs broadcast is sent only when the scroll
     * direction changes rather than on every scroll event.
     */
    private boolean scrollUp = false;
    /**
     * Workers for the database read, the favourite reload and the response parsing; each posted UI
     * step checks its field, and onDestroyView nulls them so late results are skipped.
     */
    private Thread thread;
    private Thread thread1;
    private Thread thread2;
    /**
     * Adapter currently set on rv; displayAdapter pages into a mode 0 adapter, while showBoth,
     * showFavList and showActiveList replace it with adapters filled all at once.
     */
    private CurrencyAdapter currencyAdapter;
    /**
     * Combined list for the main view: an optional pinned header, the favourites, a list header
     * and the other wallets, rebuilt at the end of each successful fetch.
     */
    private List<CurrencyType> totalCurrencies;
    /**
     * See also getAllBalance, whose final UI step clears this flag when it keeps the existing
     * adapter, or rebuilds the list otherwise.
     */
    private boolean isLoaded;

    private Typeface mRegular;
    private Typeface mBold;
    private Typeface mmedium;
    private Typeface msemibold;

    /**
     * Counts responses that carried rows since the last reset; only while it is 0 does a fetch
     * call updateCurrencyColumn before writing rows. The request itself always sends page "0".
     */
    private int pageNo = 0;
    /**
     * Selected time window: 0 is 24h (the default), 1 is 1h and 2 is 7d; rows, the top panel and
     * the gain and loss lists all read it when they draw.
     */
    private int timePos;
    /**
     * Extras are checked in a fixed order and the first match wins, so an intent carrying both
     * "profile" and "isMarket" only updates the profile.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers wallet......");
                if (intent != null) {
                    if (intent.hasExtra("profile")) {
                        profile = intent.getParcelableExtra("profile");
                        displayProfile(profile);
                    } else if (intent.hasExtra("tokens")) {
                        // With only "tokens" present, the profile is reloaded from the database
                        // instead of being taken from the intent.
                        profile = dbHelper.getMasterProfile();
                        displayProfile(profile);
                    } else if (intent.hasExtra("isFav")) {
                        // favourite broadcasts are ignored here
                    } else if (intent.hasExtra("isMarket")) {
                        // A market change only redraws the top panel from the lists already held
                        // for the current time window.
                        refreshTopList();
                    } else if (intent.hasExtra("favAtype")) {
                        // "favAtype" marks a newly pinned wallet (flag 1) and "favRtype" an
                        // unpinned one (flag 0); refreshTotalList reloads the lists without
                        // touching the progress dialog.
                        CurrencyType currencyType = intent.getParcelableExtra("favAtype");
                        if (currencyType != null) {
                            refreshTotalList(currencyType, 1, false);
                        }
                    } else if (intent.hasExtra("favRtype")) {
                        CurrencyType currencyType = intent.getParcelableExtra("favRtype");
                        if (currencyType != null) {
                            refreshTotalList(currencyType, 0, false);
                        }
                    } else if (intent.hasExtra("refList")) {
                        // The content is hidden and the progress dialog shown; refreshTotalList
                        // with refreshTopList true dismisses the dialog and shows the content
                        // again when its reload finishes.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        refreshTotalList(null, 0, true);
                    } else if (intent.hasExtra("refTime")) {
                        // onRefresh clears the throttle time, so this fetch runs even if the last
                        // one was under two minutes ago.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        MyWalletFragment.this.onRefresh();
                    } else if (intent.hasExtra("refreshWallets")) {
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        MyWalletFragment.this.onRefresh();
                    } else if (intent.hasExtra("historyRef")) {
                        // Unlike the two branches above, this one fetches without hiding the
                        // content or showing the progress dialog.
                        MyWalletFragment.this.onRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * For any pair where either item has isWallet == 1, this comparator and the ones below put
     * the wallet item first, and two wallet items tie. For other pairs the types are compared in lower
     * case, so "btc" and "BTC" tie. A null type throws, is caught, and the pair compares as equal
     * (0).
     */
    public Comparator<CurrencyType> nameAscComparator = (o1, o2) -> {
        // Used by the sort dialog for choice 0; it sorts names A to Z, so "eth" and "BTC" give
        // "BTC" first because "btc" comes before "eth".
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = o1.getType().toLowerCase().compareTo(o2.getType().toLowerCase());
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Larger crypto balances come first: with o1 at 5.0 and o2 at 2.0, Double.compare(2.0, 5.0) is
     * -1, so o1 is placed first. Mixed pairs use the isWallet rule.
     */
    public Comparator<CurrencyType> cryptoAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getCryptoBal(), o1.getCryptoBal());
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Larger fiat balances come first, by the same reversed Double.compare as the crypto balance
     * sort.
     */
    public Comparator<CurrencyType> fiatAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getFiatBal(), o1.getFiatBal());
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Larger market values come first, again by comparing o2 with o1.
     */
    public Comparator<CurrencyType> marketValueAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getMarketValue(), o1.getMarketValue());
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Ascending gainLossValue, so the steepest fall comes first: values -8, 3 and -2 sort as -8,
     * -2, 3. getAllBalance sets the value from the 24h change, and only rows with a 24h change are
     * added to this list.
     */
    public Comparator<CurrencyType> loss24hrComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n1 = o1.getGainLossValue();
                double n2 = o2.getGainLossValue();
                if (n1 > n2) {
                    result = 1;
                } else if (n1 < n2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Descending gainLossValue, so the largest rise comes first: -8, 3 and -2 sort as 3, -2, -8.
     */
    public Comparator<CurrencyType> gain24hrComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n1 = o1.getGainLossValue();
                double n2 = o2.getGainLossValue();
                if (n1 < n2) {
                    result = 1;
                } else if (n1 > n2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * The 1h change strings are parsed on every comparison: commas and percent signs are removed,
     * so "-1,234.5%" becomes -1234.5. A null or empty string counts as 0, and text that still
     * fails to parse throws, is caught, and the pair compares as 0.
     */
    public Comparator<CurrencyType> loss1hrComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n3 = 0;
                double n4 = 0;
                String d3 = o1.getChange1hr();
                if (d3 != null && !TextUtils.isEmpty(d3)) {
                    if (d3.contains(","))
                        d3 = d3.replaceAll(",", "");
                    String s = d3;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n3 = Double.parseDouble(s);
                }

                String d4 = o2.getChange1hr();
                if (d4 != null && !TextUtils.isEmpty(d4)) {
                    if (d4.contains(","))
                        d4 = d4.replaceAll(",", "");
                    String s = d4;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n4 = Double.parseDouble(s);
                }
                // Ascending, so the biggest 1h fall comes first.
                if (n3 > n4) {
                    result = 1;
                } else if (n3 < n4) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Same parsing as the 1h loss comparator, but descending, so the biggest 1h rise comes first.
     */
    public Comparator<CurrencyType> gain1hrComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n3 = 0;
                double n4 = 0;
                String d3 = o1.getChange1hr();
                if (d3 != null && !TextUtils.isEmpty(d3)) {
                    if (d3.contains(","))
                        d3 = d3.replaceAll(",", "");
                    String s = d3;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n3 = Double.parseDouble(s);
                }
                String d4 = o2.getChange1hr();
                if (d4 != null && !TextUtils.isEmpty(d4)) {
                    if (d4.contains(","))
                        d4 = d4.replaceAll(",", "");
                    String s = d4;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n4 = Double.parseDouble(s);
                }
                if (n3 < n4) {
                    result = 1;
                } else if (n3 > n4) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Parses the 7d change the same way as the 1h comparators and sorts ascending, biggest 7d fall
     * first.
     */
    public Comparator<CurrencyType> loss7dComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n3 = 0;
                double n4 = 0;
                String d3 = o1.getChange7d();
                if (d3 != null && !TextUtils.isEmpty(d3)) {
                    if (d3.contains(","))
                        d3 = d3.replaceAll(",", "");
                    String s = d3;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n3 = Double.parseDouble(s);
                }
                String d4 = o2.getChange7d();
                if (d4 != null && !TextUtils.isEmpty(d4)) {
                    if (d4.contains(","))
                        d4 = d4.replaceAll(",", "");
                    String s = d4;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n4 = Double.parseDouble(s);
                }
                if (n3 > n4) {
                    result = 1;
                } else if (n3 < n4) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Parses the 7d change and sorts descending, biggest 7d rise first.
     */
    public Comparator<CurrencyType> gain7dComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                double n3 = 0;
                double n4 = 0;
                String d3 = o1.getChange7d();
                if (d3 != null && !TextUtils.isEmpty(d3)) {
                    if (d3.contains(","))
                        d3 = d3.replaceAll(",", "");
                    String s = d3;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n3 = Double.parseDouble(s);
                }

                String d4 = o2.getChange7d();
                if (d4 != null && !TextUtils.isEmpty(d4)) {
                    if (d4.contains(","))
                        d4 = d4.replaceAll(",", "");

                    String s = d4;
                    if (s.contains("%")) {
                        s = s.replaceAll("%", "");
                    }
                    n4 = Double.parseDouble(s);
                }
                if (n3 < n4) {
                    result = 1;
                } else if (n3 > n4) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Lower rank numbers come first, so rank 1 precedes rank 2. Wallet items are placed last, as
     * in the other comparators.
     */
    public Comparator<CurrencyType> rankAscComparator = (o1, o2) -> {
        // Mixed pairs go through the same Boolean.compare as the other comparators, which returns
        // compare(false, true) = -1 when only o1 has isWallet == 1, so the wallet item sorts ahead
        // of the ranked items.
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                int n1 = o1.getRank();
                int n2 = o2.getRank();
                if (n1 > n2) {
                    result = 1;
                } else if (n1 < n2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = Boolean.compare(o2.getIsWallet() == 1, o1.getIsWallet() == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };

    /**
     * Reads preferences, creates every list, binds the views and sets typefaces; the lists must
     * exist before any worker thread or broadcast uses them.
     */
    private void init() {
        try {
            // Read once per view; a freeze set later takes effect only when the view is created
            // again.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            refreshMillisec = 0;
            activeCurrencies = new ArrayList<>();
            dbCurrencies = new ArrayList<>();
            favCurrencies = new ArrayList<>();
            totalCurrencies = new ArrayList<>();
            sortCurrencies = new ArrayList<>();
            gain1hrList = new ArrayList<>();
            loss1hrList = new ArrayList<>();
            gain24hrList = new ArrayList<>();
            loss24hrList = new ArrayList<>();
            gain7dList = new ArrayList<>();
            loss7dList = new ArrayList<>();
            strings = new ArrayList<>();
            isWalletRunning = false;

            appAlertDialog = new AppAlertDialog(mContext);
            Util.getIntValuePreferences(mContext, "refCodeStatus");
            String cashWallet = Util.getValuePreferences(mContext, "cashWallet");
            minRAmount = Util.getValuePreferences(mContext, "minRwLink");
            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");
            String refCode = Util.getValuePreferences(mContext, "refCode");
            refDesc = Util.getValuePreferences(mContext, "refDesc");
            refImg = Util.getValuePreferences(mContext, "refImg");
            refShareImg = Util.getValuePreferences(mContext, "refShareImg");

            // getActivity is non-null here because init runs from onCreateView.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;

            if (refDesc == null || TextUtils.isEmpty(refDesc))
                refDesc = PIC_URL + "ref_" + refCode;

            // The bare name is kept in pathName for the local file and refImg becomes the full
            // download URL.
            if (refImg != null && !TextUtils.isEmpty(refImg)) {
                pathName = refImg;
                refImg = REFERRAL_URL + refImg;
            }

            // Same split for the share image: pathRefName for the local file and refShareImg for
            // the URL.
            if (refShareImg != null && !TextUtils.isEmpty(refShareImg)) {
                pathRefName = refShareImg;
                refShareImg = REFERRAL_SHARE_URL + refShareImg;
            }

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            mBold = Util.getRegularBold(mContext);

            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");

            // The stored value is only a symbol; it is turned into a full image URL here.
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo))
                currencyLogo = CURRENCY_URL + currencyLogo;

            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            ll_wmain = rootview.findViewById(R.id.drawer);
            // Stays hidden until loadDBItems or a fetch result makes it visible.
            ll_wmain.setVisibility(View.INVISIBLE);
            swipeRefreshLayout = rootview.findViewById(R.id.ll_swipe);
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_price = rootview.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_holdings = rootview.findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mmedium);
            rootview.findViewById(R.id.ll_holdings).setOnClickListener(this);

            rv = rootview.findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(layoutmanager);
            layoutmanager.setSmoothScrollbarEnabled(true);
            layoutmanager.setSmoothScrollbarEnabled(true);

            progressBar1 = rootview.findViewById(R.id.progressBar1);
            rootview.findViewById(R.id.ll_price).setOnClickListener(this);

            // Shared database helper from the application; it must be set before displayAdapter
            // starts loadDBItems.
            dbHelper = MellevikApplication.getDBInstance();

            ll_invite = rootview.findViewById(R.id.ll_invite);
            ll_invite.setOnClickListener(this);
            ImageView iv_close = rootview.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            iv_profilepic = rootview.findViewById(R.id.iv_profilepic);
            img_move = rootview.findViewById(R.id.img_move);
            ll_discovery = rootview.findViewById(R.id.ll_discovery);
            ll_gain = rootview.findViewById(R.id.ll_gain);
            ll_gain1 = rootview.findViewById(R.id.ll_gain1);
            ll_gain2 = rootview.findViewById(R.id.ll_gain2);
            ll_gain3 = rootview.findViewById(R.id.ll_gain3);
            tv_gain = rootview.findViewById(R.id.tv_gain);
            tv_gain.setTypeface(mRegular);
            tv_gain_no = rootview.findViewById(R.id.tv_gain_no);
            tv_gain_no.setTypeface(msemibold);
            iv_top1 = rootview.findViewById(R.id.iv_top1);
            iv_top2 = rootview.findViewById(R.id.iv_top2);
            iv_top3 = rootview.findViewById(R.id.iv_top3);
            tv_top_type = rootview.findViewById(R.id.tv_top_type);
            tv_top_type.setTypeface(mRegular);
            tv_top_value = rootview.findViewById(R.id.tv_top_value);
            tv_top_value.setTypeface(mRegular);
            tv_top_type1 = rootview.findViewById(R.id.tv_top_type1);
            tv_top_type1.setTypeface(mRegular);
            tv_top_value1 = rootview.findViewById(R.id.tv_top_value1);
            tv_top_value1.setTypeface(mRegular);
            tv_top_type2 = rootview.findViewById(R.id.tv_top_type2);
            tv_top_type2.setTypeface(mRegular);
            tv_top_value2 = rootview.findViewById(R.id.tv_top_value2);
            tv_top_value2.setTypeface(mRegular);

            ll_loss = rootview.findViewById(R.id.ll_loss);
            ll_loss1 = rootview.findViewById(R.id.ll_loss1);
            ll_loss2 = rootview.findViewById(R.id.ll_loss2);
            ll_loss3 = rootview.findViewById(R.id.ll_loss3);
            tv_biggestloss = rootview.findViewById(R.id.tv_biggestloss);
            tv_biggestloss.setTypeface(mRegular);
            iv_loss = rootview.findViewById(R.id.iv_loss);
            iv_loss1 = rootview.findViewById(R.id.iv_loss1);
            iv_loss2 = rootview.findViewById(R.id.iv_loss2);
            tv_loss = rootview.findViewById(R.id.tv_loss);
            tv_loss.setTypeface(mRegular);
            tv_loss_no = rootview.findViewById(R.id.tv_loss_no);
            tv_loss_no.setTypeface(msemibold);
            tv_loss_value = rootview.findViewById(R.id.tv_loss_value);
            tv_loss_value.setTypeface(mRegular);
            tv_loss1 = rootview.findViewById(R.id.tv_loss1);
            tv_loss1.setTypeface(mRegular);
            tv_loss_value1 = rootview.findViewById(R.id.tv_loss_value1);
            tv_loss_value1.setTypeface(mRegular);
            tv_loss2 = rootview.findViewById(R.id.tv_loss2);
            tv_loss2.setTypeface(mRegular);
            tv_loss_value2 = rootview.findViewById(R.id.tv_loss_value2);
            tv_loss_value2.setTypeface(mRegular);
            tv_change = rootview.findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);
            tv_active = rootview.findViewById(R.id.tv_active);
            tv_active.setTypeface(mRegular);

            ImageView iv_close1 = rootview.findViewById(R.id.iv_close1);
            // Closing the gainers and losers panel only hides it for this view; showWalletDialog
            // shows it again while "marketChecked" is true.
            iv_close1.setOnClickListener(view -> ll_discovery.setVisibility(View.GONE));
            ll_wallets = rootview.findViewById(R.id.ll_wallets);

            rv_sort = rootview.findViewById(R.id.rv_sort);
            rv_sort.setHasFixedSize(true);

            LinearLayoutManager layoutmanager1 = new LinearLayoutManager(mContext);
            rv_sort.setLayoutManager(layoutmanager1);
            layoutmanager1.setSmoothScrollbarEnabled(true);
            tv_no_data = rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
            ll_holdingsList = rootview.findViewById(R.id.ll_holdingsList);
            ll_holdingsList.setOnClickListener(this);

            // The price header reads like "EUR Price", built from the saved currency code and a
            // string resource.
            if (currencyName != null && !TextUtils.isEmpty(currencyName))
                tv_price.setText(currencyName + " " + getString(R.string.price));

            tv_fav_no_data = rootview.findViewById(R.id.tv_fav_no_data);
            tv_fav_no_data.setTypeface(mRegular);
            tv_fav_no_data.setOnClickListener(this);
            tv_totalCoins = rootview.findViewById(R.id.tv_totalCoins);
            if (tv_totalCoins != null) tv_totalCoins.setTypeface(mRegular);

            tv_fav_no_data.setText(Html.fromHtml(getString(R.string.not_fav_found)));
            // profile is null unless an argument supplied it, and displayProfile then does
            // nothing.
            displayProfile(profile);

            // Strips thousands separators before parsing, so "1,250.75" gives 1250.75. Text that
            // does not parse throws out to the catch at the end of init, and the steps after it
            // are skipped.
            if (cashWallet != null && !TextUtils.isEmpty(cashWallet)) {
                if (cashWallet.contains(","))
                    cashWallet = cashWallet.replaceAll(",", "");
                rewardAmt = Double.parseDouble(cashWallet);
            }

            // The three thresholds are parsed the same way as the cash wallet amount; a missing
            // preference leaves the double at 0.
            if (minRAmount != null && !TextUtils.isEmpty(minRAmount)) {
                if (minRAmount.contains(","))
                    minRAmount = minRAmount.replaceAll(",", "");
                minAmount = Double.parseDouble(minRAmount);
            }

            if (redemAmount != null && !TextUtils.isEmpty(redemAmount)) {
                if (redemAmount.contains(","))
                    redemAmount = redemAmount.replaceAll(",", "");
                minRedemAmount = Double.parseDouble(redemAmount);
            }

            if (exchangeAmout != null && !TextUtils.isEmpty(exchangeAmout)) {
                if (exchangeAmout.contains(","))
                    exchangeAmout = exchangeAmout.replaceAll(",", "");
                minExchangeAmout = Double.parseDouble(exchangeAmout);
            }

            // The order of these labels is the contract with FilterTypeAdapter: index 0 sorts by
            // name, 1 by crypto balance, 2 by fiat balance, 3 by market value, 4 by rank, 5 shows
            // the gain list and 6 the loss list.
            fromFilterType = getResources().getString(R.string.crypto_currency);
            strings.add(getResources().getString(R.string.crypto_currency));
            strings.add(getResources().getString(R.string.crypto_balance));
            strings.add(getResources().getString(R.string.fiat_currency));
            strings.add(getResources().getString(R.string.marketprice));
            strings.add(getResources().getString(R.string.market_capitalization));
            strings.add(getResources().getString(R.string.price_change));
            strings.add(getResources().getString(R.string.price_changeltoh));

            // Tell the host to show or hide its tabs as a long list scrolls
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Short lists never hide the host tabs; with more than 10 entries a downward
                    // scroll sends tabs true and an upward scroll sends tabs false, once per
                    // change of direction.
                    if (totalSize > 10) {
                        if (dy < 0 && scrollUp) {
                            scrollUp = false;
                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                            intent.putExtra("tabs", false);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } else if (dy > 0 && !scrollUp) {
                            scrollUp = true;
                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                            intent.putExtra("tabs", true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                }
            });

            // This dialog is dismissed when the loadDBItems worker posts its result.
            showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom dialog for entering a referral code, replacing any referral dialog already
     * open; the argument is a style resource used as the window animation.
     */
    private void showReferalDialog(int slideFrombottom) {
        try {
            dismissDialog();
            referdialog = new Dialog(mContext);
            referdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referdialog.setContentView(R.layout.dialog_referal);
            Window window = referdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            referdialog.getWindow().getAttributes().windowAnimations = slideFrombottom;
            referdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Touching outside does not close it; the close icon does, and a successful code
            // update in refPopupReq dismisses it.
            referdialog.setCanceledOnTouchOutside(false);
            referdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            referdialog.findViewById(R.id.iv_close).setOnClickListener(view -> dismissDialog());
            final Button btn_ok = referdialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(mRegular);
            et_referal_code = referdialog.findViewById(R.id.et_referal_code);
            et_referal_code.setTypeface(mRegular);
            TextView tv_refcode = referdialog.findViewById(R.id.tv_refcode);
            tv_refcode.setTypeface(mRegular);
            et_referal_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Trimmed length, so a code made only of spaces keeps the button hidden.
                        int len = et_referal_code.getText().toString().trim().length();
                        if (len > 0) {
                            btn_ok.setVisibility(View.VISIBLE);
                        } else {
                            btn_ok.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            btn_ok.setOnClickListener(v -> {
                // Sends the trimmed code; refPopupReq ignores an empty one.
                refPopupReq(et_referal_code.getText().toString().trim());
            });

            referdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the referral dialog if showing and drops the reference, so showReferalDialog
     * always builds a fresh one.
     */
    private void dismissDialog() {
        try {
            if (referdialog != null) {
                if (referdialog.isShowing()) {
                    referdialog.dismiss();
                }
                referdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets paging and sort state and shows the main list. With isFirstTime it starts the
     * database read; otherwise it pages in from the totalCurrencies the last fetch built.
     */
    private void displayAdapter(boolean isFirstTime) {
        try {
            subIndex = 0;
            isRank = false;
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            ll_wallets.setVisibility(View.VISIBLE);
            rv_sort.setVisibility(View.GONE);
            // The sort dialog marks a label only when its text equals this literal, ignoring case.
            fromFilterType = "Cryptocurrency Type (A-Z)";

            // "dashboardFav" 2 labels the list as pinned, 1 as the full list, and any other value
            // hides the label and clears the sort selection to -1.
            int fav = Util.getIntValuePreferences(mContext, "dashboardFav");
            if (fav == 2) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.pinned));
            } else if (fav == 1) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.list));
            } else {
                tv_active.setVisibility(View.GONE);
                fromFilterType = "";
                filterPos = -1;
            }
            if (isFirstTime)
                loadDBItems();
            else {
                isChartLoaded = true;
                loadMoreItems();
            }
            // With the pinned preference the spinner is hidden here, even if the list is still
            // empty.
            if (fav == 2)
                progressBar1.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads cached rows on a worker thread, builds and sorts the gain and loss lists, then posts
     * the first page and the top panel to the UI thread.
     */
    private void loadDBItems() {
        thread = new Thread(() -> {
            try {
                // The flags passed to the helper decide which rows are returned; this call builds
                // the combined list used for paging.
                totalCurrencies = dbHelper.getTotalCurrencyInfo(true, false);
                sortCurrencies = dbHelper.getCurencyInfo(true);
                activeCurrencies = dbHelper.getCurencyInfo(true);
                gain24hrList = dbHelper.getWalletCurrencyList(true);
                // The other five lists append the same objects as gain24hrList; on the first run
                // they are empty from init, so each starts as a copy of the wallet list.
                loss24hrList.addAll(gain24hrList);
                loss1hrList.addAll(gain24hrList);
                gain1hrList.addAll(gain24hrList);
                loss7dList.addAll(gain24hrList);
                gain7dList.addAll(gain24hrList);

                // An empty cache clears isLoaded, so the first fetch rebuilds the adapter instead
                // of trying to update rows that do not exist.
                if (totalCurrencies == null || totalCurrencies.isEmpty())
                    isLoaded = false;
                else
                    totalSize = totalCurrencies.size();

                if (gain24hrList != null && !gain24hrList.isEmpty())
                    Collections.sort(gain24hrList, gain24hrComparator);
                if (loss24hrList != null && !loss24hrList.isEmpty())
                    Collections.sort(loss24hrList, loss24hrComparator);
                if (gain1hrList != null && !gain1hrList.isEmpty())
                    Collections.sort(gain1hrList, gain1hrComparator);
                if (loss1hrList != null && !loss1hrList.isEmpty())
                    Collections.sort(loss1hrList, loss1hrComparator);
                if (gain7dList != null && !gain7dList.isEmpty())
                    Collections.sort(gain7dList, gain7dComparator);
                if (loss7dList != null && !loss7dList.isEmpty())
                    Collections.sort(loss7dList, loss7dComparator);

                ((Activity) mContext).runOnUiThread(() -> {
                    if (thread != null) {
                        try {
                            ll_wmain.setVisibility(View.VISIBLE);
                            // subIndex is reset again here because a live fetch update may have
                            // moved it while the worker ran.
                            subIndex = 0;
                            dismissProgress();
                            loadMoreItems();
                            // The top panel starts with the 24h lists.
                            showWalletDialog(gain24hrList, loss24hrList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Adds the next page of up to 10 rows from totalCurrencies. With totalSize 23, successive
     * calls add entries 0 to 9, 10 to 19 and 20 to 22, moving subIndex to 10, 20 and 23; the next
     * call only removes the loading row.
     */
    private void loadMoreItems() {
        try {
            if (subIndex >= totalSize) {
                if (currencyAdapter != null) {
                   currencyAdapter.dismissLoading();
                }
                return;
            }

            // An empty list hides the recycler and shows the spinner until a fetch supplies rows.
            if (totalCurrencies == null || totalCurrencies.isEmpty()) {
                rv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
                return;
            }

            List<CurrencyType> subList = new ArrayList<>();
            int diff = totalSize - subIndex;
            try {
                // diff is how many entries remain; a full page is taken only when more than 10
                // remain, otherwise the rest are taken at once.
                if (diff > 10) {
                    subList = totalCurrencies.subList(subIndex, subIndex + 10);
                    subIndex += 10;
                } else {
                    subList = totalCurrencies.subList(subIndex, subIndex + diff);
                    subIndex = subIndex + diff;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            rv.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);
            if (!subList.isEmpty()) {
                // Later pages are appended to the existing adapter after its loading row is
                // removed.
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                    currencyAdapter.addMore(subList);
                } else {
                    // The first page creates a mode 0 adapter, the only mode whose binding
                    // triggers the next page.
                    currencyAdapter = new CurrencyAdapter(mContext, 0);
                    currencyAdapter.addAll(subList);
                    rv.setAdapter(currencyAdapter);
                    // The view cache is sized to the whole list, so every row keeps its views,
                    // chart WebView included, once created.
                    rv.setItemViewCacheSize(totalSize);
                }
            } else {
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches taps on the views registered in init; the holdings and price headers toggle their
     * popups, closing one that is already showing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_fav_no_data:
                    startActivity(new Intent(mContext, ActiveListActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_holdings:
                    showFilterPopup(R.style.DialogAnimation_2);
                    break;
                case R.id.ll_holdingsList:
                    if(popupWindow != null && popupWindow.isShowing()){
                       dismissPopup(popupWindow);
                    } else {
                        showListholdings();
                    }
                    break;
                case R.id.ll_price:
                    if(popupWindow1 != null && popupWindow1.isShowing()){
                        dismissPopup(popupWindow1);
                    }else {
                        showPriceList();
                    }
                    break;


                case R.id.iv_close:
                    ll_invite.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a popup only if it exists and is showing; a null or closed popup is left alone.
     */
    private void dismissPopup(PopupWindow popup) {
        try{
            if(popup != null && popup.isShowing()){
                popup.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the List / Pinned / Both popup under the holdings header, closing the time window
     * popup first so the two never overlap.
     */
    private void showListholdings() {
        try {
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.view_list, null);
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Set content view
            popupWindow.setContentView(popupView);
            // Animation style
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Show the popup window below the holdings list
            popupWindow.showAsDropDown(ll_holdingsList, 0, 15);

            TextView tv_list = (TextView) popupView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = (TextView) popupView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            // The third entry of the shared popup layout is reused as the "Both" choice and made
            // visible here.
            TextView tv_both = (TextView) popupView.findViewById(R.id.tv_days);
            tv_both.setTypeface(mRegular);
            tv_both.setText(getString(R.string.both));
            tv_both.setVisibility(View.VISIBLE);

            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showActiveList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showFavList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_both.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showBoth();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows all wallets with their section headers at once: the sort choice is cleared and a mode
     * 5 adapter is filled with the whole totalCurrencies, so no paging takes place.
     */
    private void showBoth() {
        try {
            fromFilterType = "";
            filterPos = -1;
            rv_sort.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            tv_active.setVisibility(View.GONE);
            tv_fav_no_data.setVisibility(View.GONE);
            ll_wallets.setVisibility(View.VISIBLE);

            if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                currencyAdapter = new CurrencyAdapter(mContext, 5);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(totalCurrencies);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                // With no wallets both the no-data text and the spinner are shown.
                progressBar1.setVisibility(View.VISIBLE);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows only pinned wallets in a mode 1 adapter; with none, the whole list is hidden and the
     * no-favourite text is shown, which opens ActiveListActivity when tapped.
     */
    private void showFavList() {
        try {
            rv_sort.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            tv_active.setText(getString(R.string.pinned));
            tv_active.setVisibility(View.VISIBLE);
            ll_wallets.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);

            if (favCurrencies != null && !favCurrencies.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                currencyAdapter = new CurrencyAdapter(mContext, 1);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(favCurrencies);
            } else {
                tv_fav_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the active wallets in a mode 2 adapter; with none, the no-data text is shown and the
     * list container hidden.
     */
    private void showActiveList() {
       try {
           tv_fav_no_data.setVisibility(View.GONE);
           ll_wallets.setVisibility(View.VISIBLE);
           tv_no_data.setVisibility(View.GONE);
           rv_sort.setVisibility(View.GONE);
           tv_active.setText(getString(R.string.list));
           if (activeCurrencies != null && !activeCurrencies.isEmpty()) {
               tv_active.setVisibility(View.VISIBLE);
               rv.setVisibility(View.VISIBLE);
               progressBar1.setVisibility(View.GONE);
               currencyAdapter = new CurrencyAdapter(mContext, 2);
               rv.setAdapter(currencyAdapter);
               currencyAdapter.addAll(activeCurrencies);
           } else {
               tv_active.setVisibility(View.VISIBLE);
               rv.setVisibility(View.GONE);
               ll_wallets.setVisibility(View.GONE);
               tv_no_data.setVisibility(View.VISIBLE);
           }
       } catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Shows the time window popup under the price header, closing the list popup first. Its three
     * entries map to timePos 1 (1h), 0 (24h) and 2 (7d).
     */
    private void showPriceList() {
       try {
           dismissPopup(popupWindow1);
           dismissPopup(popupWindow);
           LayoutInflater inflater1 = (LayoutInflater) mContext.getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
           View popupView1 = inflater1.inflate(R.layout.view_list, null);
           popupWindow1 = new PopupWindow(popupView1, WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT);

           // Set content view
           popupWindow1.setContentView(popupView1);
           // Animation style
           popupWindow1.setAnimationStyle(R.style.Animation);
           popupWindow1.setTouchable(true);
           popupWindow1.setOutsideTouchable(true);
           // Show the popup window below the price header
           popupWindow1.showAsDropDown(tv_price, 0, 15);


           TextView tv_list24 = (TextView) popupView1.findViewById(R.id.tv_list);
           tv_list24.setTypeface(mRegular);
           tv_list24.setText(getString(R.string.lst_onehour));

           TextView tv_fav24 = (TextView) popupView1.findViewById(R.id.tv_fav);
           tv_fav24.setTypeface(mRegular);
           tv_fav24.setText(getString(R.string.lst_twentyfour));


           TextView tv_both24 = (TextView) popupView1.findViewById(R.id.tv_days);
           tv_both24.setVisibility(View.VISIBLE);
           tv_both24.setTypeface(mRegular);
           tv_both24.setText(getString(R.string.lst_days));

           tv_list24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   // A second tap on the window already selected only closes the popup.
                   if (timePos == 1)
                       return;
                   timePos = 1;
                   tv_change.setText(getString(R.string.price_1hr));
                   // The top panel is redrawn with the lists for the new window before any list
                   // view is refreshed.
                   showWalletDialog(gain1hrList, loss1hrList);
                   // A gain or loss view in rv_sort is reloaded with the list for the new window;
                   // any other view only rebinds its rows, which read timePos when they draw.
                   if (filterPos == 5) {
                       updateAdapter(gain1hrList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss1hrList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });
           tv_fav24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   if (timePos == 0)
                       return;

                   timePos = 0;
                   tv_change.setText(getString(R.string.change_hr));
                   showWalletDialog(gain24hrList, loss24hrList);
                   if (filterPos == 5) {
                       updateAdapter(gain24hrList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss24hrList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });
           tv_both24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   if (timePos == 2)
                       return;
                   timePos = 2;
                   tv_change.setText(getString(R.string.price_7d));
                   showWalletDialog(gain7dList, loss7dList);
                   if (filterPos == 5) {
                       updateAdapter(gain7dList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss7dList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });


       } catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Starts the referral image downloads only when storage access is already held; otherwise
     * requestGallery asks, and onRequestPermissionsResult starts them using isRDialog instead of
     * this argument.
     */
    private void sendReferal(boolean isRefDialog) {
        if(!requestGallery()){
            if (isRefDialog)  {
                // For the dialog both images are fetched; DownloadImage shows the dialog when
                // done, while DownloadSImage only records refFile for a later share.
                new DownloadImage(refImg, file, mContext, isRefDialog).execute();
                new DownloadSImage(refShareImg, refFile, mContext).execute();
            } else {
                new DownloadShareImage(refShareImg, refFile, mContext, isRefDialog).execute();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 111 is handled; a null intent here throws and is
        // caught.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                String barcode = data.getStringExtra("barcode");
                // Without a PIN the code goes to the transaction setup screen for sending; with
                // one it is broadcast for a listener already set up to send.
                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                    intent.putExtra("isSettings", true);
                    intent.putExtra("isForSend", true);
                    intent.putExtra("barcode", barcode);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                    intent.putExtra("barcode", barcode);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the camera scanner with autofocus, a beep and the back camera; the result is routed
     * like onActivityResult, with the Parcelable barcode added to the extras.
     */
    private void startScan() {
        try {
            new MaterialBarcodeScannerBuilder()
                    .withActivity(getActivity())
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText(Util.getStringResourceByName(mContext, R.string.scanning))
                    .withResultListener(barcode1 -> {
                        try {
                            barcodeResult = barcode1;
                            String rawValue = barcodeResult.rawValue;
                            // A scan with an empty raw value is stored but starts nothing.
                            if (rawValue != null && !TextUtils.isEmpty(rawValue)) {
                                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                    intent.putExtra("isSettings", true);
                                    intent.putExtra("isForSend", true);
                                    intent.putExtra("barcode", rawValue);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                                    intent.putExtra("barcode", rawValue);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).build().startScan();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restoring code must read the scan back under the same BARCODE_KEY.
        outState.putParcelable(BARCODE_KEY, barcodeResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles three cases: storage permission starts the referral downloads, request code 2 starts
     * the scanner, and anything else goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == REQUEST_GALLERY_PERMISSION) {
                // When the grant results pass Util.verifyPermissions, the downloads chosen by
                // isRDialog start; otherwise the result goes to the superclass and no download
                // starts.
                if (Util.verifyPermissions(grantResults)) {
                    if (isRDialog) {
                        new DownloadImage(refImg, file, mContext, isRDialog).execute();
                        new DownloadSImage(refShareImg, refFile, mContext).execute();


                    } else {
                        new DownloadShareImage(refShareImg, refFile, mContext, isRDialog).execute();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (requestCode == 2) {
                // Received permission result for camera permission.
                // Check if the only required permission has been granted
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    // A denied camera permission shows an alert whose button only cancels it.
                    DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the spendable token balance, redraws the price header and loads the profile
     * picture; a null profile changes nothing.
     */
    public void displayProfile(Profile profile) {
        if(profile != null) {
            try {
                String balToken = profile.getTokens();
                String blockToken = profile.getTotalBlockedTokens();
                // A null token string leaves mEVRBalance at its previous value. Blocked tokens are
                // subtracted and the result floored at 0: tokens "1,500" with blocked "2,000" give
                // 0.
                try {
                    if (balToken != null && balToken.contains(",")) {
                        balToken = balToken.replaceAll(",", "");
                    }
                    if(balToken != null) {
                        mEVRBalance = Double.parseDouble(balToken);
                    }
                    if (blockToken != null && !TextUtils.isEmpty(blockToken)) {
                        if (blockToken.contains(",")) {
                            blockToken = blockToken.replaceAll(",", "");
                        }
                        double mBlockedBal = Double.parseDouble(blockToken);
                        if(mBlockedBal > 0)
                            mEVRBalance = mEVRBalance > mBlockedBal ? mEVRBalance - mBlockedBal :  0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                    String sPrice = currencyName + " " + getString(R.string.price);
                    tv_price.setText(sPrice);
                }
                String profilePic = profile.getProfilePic();
                if (profilePic != null && !TextUtils.isEmpty(profilePic)) {
                    if (iv_profilepic != null) {
                        File file = new File(profilePic);
                        // The picture field may be a local path or a URL: an existing file is
                        // loaded from disk, anything else is handed to Glide as a URL.
                        if (file.exists()) {
                            // Skipping the memory cache makes a replaced picture at the same path
                            // load again instead of showing the cached bitmap.
                            GlideApp.with(mContext).asBitmap().load(file).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(iv_profilepic);
                        } else {
                            GlideApp.with(mContext).asBitmap().load(profilePic).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(iv_profilepic);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the list data from the database on a worker thread and shows the combined list. For
     * the 1h and 7d lists it sets the favourite flag of the matching entry to type instead of
     * reloading them; refreshTopList also redraws the top panel and ends the progress state.
     */
    private void refreshTotalList(CurrencyType currencyType, int type, boolean refreshTopList) {
        try {
            thread1 = new Thread(() -> {
                try {

                    // "1" selects the pinned wallets and "0" the others, from the same helper
                    // call.
                    favCurrencies = dbHelper.getFavCurencyList(true, "1");
                    dbCurrencies = dbHelper.getFavCurencyList(true, "0");
                    totalCurrencies = dbHelper.getTotalCurrencyInfo(true, true);
                    sortCurrencies = dbHelper.getCurencyInfo(true);
                    activeCurrencies = dbHelper.getCurencyInfo(true);
                    // gain24hrList now points to a new list from the database, and loss24hrList is
                    // cleared and refilled with the same objects.
                    List list = gain24hrList = dbHelper.getWalletCurrencyList(true);
                    loss24hrList.clear();
                    loss24hrList.addAll(list);

                    // totalSize is only updated when rows exist, so an empty reload keeps the
                    // previous value.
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
                        // Matching uses CurrencyType.equals; when found, the entry's flag is set
                        // to type (1 pinned, 0 not) and the same object is written back.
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
                        // thread1 is nulled in onDestroyView, so a reload finishing after the view
                        // is gone is not applied.
                        if (thread1 != null) {
                            try {
                                // Rebuilds the main view from the reloaded totalCurrencies, which
                                // also clears any sort selection.
                                showBoth();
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

    /**
     * Dismisses every dialog, stops the workers and unregisters the receiver. interrupt only sets
     * each thread's flag; the nulled fields are what keep their UI steps from running.
     */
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

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any progress dialog with a new one showing msg.
     */
    private void showProgress(String msg) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, msg, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the progress dialog if showing and drops it, so repeated calls do nothing.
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
     * The PIN is read on every resume, so one set up in another screen is seen here. A fetch
     * starts only while the fragment is visible, and the two-minute throttle in getAllBalance
     * still applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Util.showLog("setUserVisibleHint wallet onResume " + isVisible);
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            if (isVisible) {
                pageNo = 0;
                getAllBalance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing refreshMillisec lets this fetch bypass the throttle, and clearing isLoaded makes
     * its result rebuild the list instead of updating rows in place.
     */
    @Override
    public void onRefresh() {
        try {
            isLoaded = false;
            pageNo = 0;
            refreshMillisec = 0;
            getAllBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main thread so the loading row is added after the current bind pass rather than
     * during it; setMore re-arms showLoading, which adds the loading row and calls loadMoreItems.
     */
    private void loadMore() {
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

    /**
     * Loads a chart URL into the row's WebView with JavaScript on and caching off, showing the row
     * spinner until the page has finished.
     */
    private void startWebView(String url, CurrencyAdapter.CurrencyHolder holder) {
        try {
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layers from KitKat on, software layers on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            holder.webView.setVerticalScrollBarEnabled(false);

            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            holder.webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every navigation inside the row's WebView.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The WebView is revealed 100 ms after the page finishes, with the spinner
                        // hidden at the same time.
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

    /**
     * Opens the transaction history for one wallet, passing both its type and the whole
     * CurrencyType; a null wallet is ignored.
     */
    private void startWalletHistory(CurrencyType currencyType) {
        if (currencyType != null) {

            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", currencyType.getType());
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                Activity activity = (Activity) mContext;
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches all wallet balances from the server at most once every two minutes and only one
     * request at a time. The response is parsed on thread2, which writes rows to the database and
     * preferences and rebuilds the lists before updating the views on the UI thread.
     */
    private void getAllBalance() {
        try {
            long millisec = System.currentTimeMillis();
            // skip the refresh if the last one was less than two minutes ago
            if (refreshMillisec == 0) {
                // With refreshMillisec at 0 the call always runs. Otherwise, with a last fetch at
                // 1,000,000 ms, a call at 1,100,000 is within 1,120,000 and is skipped, while one
                // at 1,130,000 runs and records 1,130,000.
                refreshMillisec = millisec;
            } else {
                if (millisec <= (refreshMillisec + 120000L)) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                refreshMillisec = millisec;
            }
            // The throttle time was already moved above, so a call dropped here because a request
            // is running still starts a new two-minute window.
            if (isWalletRunning) {
                return;
            }
            isWalletRunning = true;
            String user_id = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

            String token = Util.getValuePreferences(mContext, "token");
            String token_type = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> map = new HashMap<>();
            // The session id comes from the "nodeApiAuth" preference, which getNodeAPIAuth
            // refreshes when the server reports an expired session.
            map.put("uUid", user_id);
            map.put("sessionId", nodeApiAuth);
            map.put("platform", "1");
            map.put("app_name", "WALLETAPP");

            map.put("page", "0");

            // Whether widget wallets were ever chosen; when false and no ids are saved, the parse
            // below picks the evr, btc, eth and ltc wallets for the widget.
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");

            Util.showLog("getBalance");


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", token_type + " " + token);


            new CallRequest(mContext, "getUserWalletBalance_new", headers, map, null, new NetworkCallback() {


                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("getBalance suce.... " + jsonObject.toString());
                        // An empty response object only ends the progress state.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status == null || TextUtils.isEmpty(status)) {
                                dismissProgress();
                            } else {
                                if (status.equalsIgnoreCase("success")) {

                                    // Fresh lists are created before the worker fills them;
                                    // adapters keep their own copies from addAll, so their
                                    // contents stay unchanged until the next rebuild.
                                    activeCurrencies = new ArrayList<>();
                                    gain1hrList = new ArrayList<>();
                                    loss1hrList = new ArrayList<>();
                                    gain24hrList = new ArrayList<>();
                                    loss24hrList = new ArrayList<>();
                                    gain7dList = new ArrayList<>();
                                    loss7dList = new ArrayList<>();
                                    favCurrencies = new ArrayList<>();
                                    dbCurrencies = new ArrayList<>();

                                    thread2 = new Thread(() -> {
                                        try {
                                            boolean isFound = false;

                                            // Saved widget wallet ids; when present they decide
                                            // which rows get the widget flag and no new choice is
                                            // made.
                                            String tempIds = Util.getValuePreferences(mContext, "widgetIds");
                                            ArrayList<String> widgetIds = new ArrayList<>();
                                            if (tempIds != null && !TextUtils.isEmpty(tempIds)) {
                                                isFound = true;
                                                if (tempIds.contains(",")) {
                                                    widgetIds = Util.convertStringToList(tempIds);
                                                } else {
                                                    widgetIds.add(tempIds);
                                                }
                                            }

                                            // "Result" holds the wallet rows as JSON array text.
                                            // getString throws when a key is missing, which ends
                                            // the parse in the catch at the end of this worker,
                                            // ending the progress state and clearing the throttle.
                                            final String jsonArr = jsonObject.getString("Result");
                                            // Runs only before the first response with rows since
                                            // pageNo was last reset in onResume or onRefresh.
                                            if (pageNo == 0) {
                                                dbHelper.updateCurrencyColumn();
                                            }
                                            String user_country = jsonObject.getString("user_country");
                                            Util.saveValueInPrefrences(mContext, "userCountry", user_country);
                                            currencyName = jsonObject.getString("user_currency");
                                            Util.saveValueInPrefrences(mContext, "userCurrency", currencyName);
                                            String currency_symbol = jsonObject.getString("user_currency_symbol");
                                            Util.saveValueInPrefrences(mContext, "userCurrencySymbol", currency_symbol);
                                            String user_country_logo = jsonObject.getString("user_country_logo");
                                            Util.saveValueInPrefrences(mContext, "userCountryLogo", user_country_logo);
                                            // The logo URL is rebuilt from the new symbol so rows
                                            // drawn after this fetch use it.
                                            if (currency_symbol != null && !TextUtils.isEmpty(currency_symbol)) {
                                                currencyLogo = CURRENCY_URL + currency_symbol;
                                            }

                                            // When a fiat symbol is sent, its country logo
                                            // overwrites the "userCountryLogo" saved just above.
                                            if (jsonObject.has("user_fiat_currency_symbol")) {
                                                String fiatCurrencySymbol = jsonObject.getString("user_fiat_currency_symbol");
                                                String fiatCountryLogo = jsonObject.getString("user_fiat_country_logo");
                                                Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", fiatCurrencySymbol);
                                                Util.saveValueInPrefrences(mContext, "userCountryLogo", fiatCountryLogo);
                                            }

                                            // cash wallet
                                            if (jsonObject.has("wallet_name")) {
                                                String wallet_name = jsonObject.getString("wallet_name");
                                                String cash_wallet_currency = jsonObject.getString("cashwallet_currency");
                                                String cash_wallet_amt = jsonObject.getString("cashwallet_amt");
                                                String cash_wallet_logo = jsonObject.getString("cashwallet_logo");
                                                String cash_wallet_currency_symbol = jsonObject.getString("cashwallet_currency_symbol");
                                                Util.saveValueInPrefrences(mContext, "cashWalletCurrency", cash_wallet_currency_symbol);
                                                String cash_wallet_desc = jsonObject.getString("cashwallet_desc");
                                                Util.saveValueInPrefrences(mContext, "cashWalletDesc", cash_wallet_desc);
                                                String cash_wallet_bg_colorcode = jsonObject.getString("cashwallet_bg_colorcode");
                                                String cash_wallet_local_values = jsonObject.getString("current_crypto_local_value");
                                                Util.saveValueInPrefrences(mContext, "cashWalletCurrencyValue", cash_wallet_local_values);
                                                String rewards_wallet_color = jsonObject.getString("rewards_wallet_color");
                                                int is_favourite = jsonObject.getInt("is_favourite_rewards");
                                                Util.saveValueInPrefrences(mContext, "cashWallet", cash_wallet_amt);
                                            }
                                            // end cash wallet

                                            String total_amount = jsonObject.getString("total_coins_amt_sum");
                                            Util.saveValueInPrefrences(mContext, "totalAmt", total_amount);
                                            long length = 0;
                                            if (jsonArr != null && !TextUtils.isEmpty(jsonArr)) {
                                                JSONArray jsonArray = new JSONArray(jsonArr);
                                                length = jsonArray.length();
                                                if (length > 0) {

                                                    // Incremented once per response that carried rows,
                                                    // not once per row.
                                                    ++pageNo;

                                                    // Comma-separated ids of wallets chosen for the
                                                    // widget during this parse.
                                                    String widgetId = null;

                                                    for (int i = 0; i < length; i++) {
                                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                                        String wallet_id = jObject.getString("wallet_id");
                                                        String walletName = jObject.getString("name");
                                                        String type = jObject.getString("type");
                                                        String current_crypto_value = jObject.getString("balance");
                                                        String current_crypto_usd_value = jObject.getString("current_crypto_usd_value");
                                                        String total_coins_usd_amt = jObject.getString("total_coins_usd_amt");
                                                        String current_crypto_local_value = jObject.getString("current_crypto_local_value");
                                                        String total_coins_amt_local = jObject.getString("total_coins_amt_local");

                                                        String currency_logo = jObject.getString("currency_logo");
                                                        String color_code = jObject.getString("color_code");
                                                        String transaction_fee = jObject.getString("transaction_fee");

                                                        // Commas are removed so the saved transaction fee
                                                        // parses as a number.
                                                        if (transaction_fee != null && !TextUtils.isEmpty(transaction_fee)) {
                                                            if (transaction_fee.contains(",")) {
                                                                transaction_fee = transaction_fee.replaceAll(",", "");
                                                            }
                                                        }

                                                        String wallet_address = "";
                                                        String qr_code = "";
                                                        int erc20_token = 0;
                                                        // Address, QR code and ERC20 flag are read only when
                                                        // "wallet_address" is present; otherwise they stay
                                                        // empty and 0.
                                                        if (jObject.has("wallet_address")) {
                                                            wallet_address = jObject.getString("wallet_address");
                                                            qr_code = jObject.getString("qrcode");
                                                            erc20_token = jObject.getInt("erc20_token");
                                                        }
                                                        int default_status = jObject.getInt("default_status");

                                                        String percent_change_1h = "";
                                                        String percent_change_24h = "";
                                                        String percent_change_7d = "";

                                                        String wallet_color = "";
                                                        String rank_value = "";
                                                        String graph7d_link = "";
                                                        String graph24hr_link = "";
                                                        String graph1hr_link = "";

                                                        // Market fields are read only when the 1h change is
                                                        // present; without them the change strings stay
                                                        // empty and the row enters none of the six gain and
                                                        // loss lists.
                                                        if (jObject.has("percent_change_1h")) {
                                                            percent_change_1h = jObject.getString("percent_change_1h");
                                                            percent_change_24h = jObject.getString("percent_change_24h");
                                                            percent_change_7d = jObject.getString("percent_change_7d");
                                                            wallet_color = jObject.getString("wallet_color");
                                                            rank_value = jObject.getString("rank");
                                                            graph7d_link = jObject.getString("linechart_7d_link");
                                                            graph24hr_link = jObject.getString("linechart_24h_link");
                                                            graph1hr_link = jObject.getString("linechart_1h_link");
                                                        }

                                                        int is_favourite = jObject.getInt("is_favourite");

                                                        CurrencyType currencyType = new CurrencyType(walletName, type, current_crypto_value, current_crypto_local_value,
                                                                total_coins_amt_local, currency_logo, color_code, transaction_fee, 0, current_crypto_usd_value, total_coins_usd_amt);

                                                        currencyType.setWalletId(wallet_id);

                                                        currencyType.setWalletAddress(wallet_address);
                                                        currencyType.setQrCode(qr_code);
                                                        currencyType.setIsERC20(erc20_token);
                                                        currencyType.setIsDefault(default_status);
                                                        currencyType.setCoinWithdrawStatus(jObject.getInt("coin_withdraw_status"));

                                                        currencyType.setChange1hr(percent_change_1h);
                                                        currencyType.setChange24hr(percent_change_24h);
                                                        currencyType.setChange7d(percent_change_7d);
                                                        currencyType.setWalletColor(wallet_color);
                                                        currencyType.setRankValue(rank_value);

                                                        currencyType.setGraph1hr(graph1hr_link);
                                                        currencyType.setGraph24hr(graph24hr_link);
                                                        currencyType.setGraph7d(graph7d_link);

                                                        currencyType.setIsFav(is_favourite);
                                                        currencyType.setChartAnim(true);
                                                        currencyType.setTextAnim(true);

                                                        // The row id is the numeric wallet_id; a non-numeric
                                                        // id throws and falls back to the 1-based position,
                                                        // so the third row gets 3.
                                                        try {
                                                            currencyType.setRowId(jObject.getLong("wallet_id"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            currencyType.setRowId(i + 1);
                                                        }


                                                        // Each row goes into exactly one of the two
                                                        // sections.
                                                        if (is_favourite == 1) {
                                                            favCurrencies.add(currencyType);
                                                        } else {
                                                            dbCurrencies.add(currencyType);
                                                        }

                                                        // A wallet already saved for the widget gets the
                                                        // flag again on every fetch.
                                                        if (isFound && widgetIds.contains(wallet_id)) {
                                                            currencyType.setIsWidget(1);
                                                        }

                                                        // wallet 43 is left out of the gain/loss lists
                                                        if (!wallet_id.equalsIgnoreCase("43")) {

                                                            // The 1h and 7d lists only take rows with a
                                                            // non-empty change for that window.
                                                            if (percent_change_1h != null && !TextUtils.isEmpty(percent_change_1h)) {
                                                                loss1hrList.add(currencyType);
                                                                gain1hrList.add(currencyType);
                                                            }

                                                            if (percent_change_7d != null && !TextUtils.isEmpty(percent_change_7d)) {
                                                                loss7dList.add(currencyType);
                                                                gain7dList.add(currencyType);
                                                            }

                                                            if (percent_change_24h != null && !TextUtils.isEmpty(percent_change_24h)) {

                                                                // With "-1,234.50%", removing commas and the percent
                                                                // sign gives "-1234.50", stored as gainLossValue
                                                                // -1234.5; removing the minus sign then gives
                                                                // 1234.5, stored as the loss value.
                                                                String rate24h = percent_change_24h;
                                                                if (rate24h.contains(",")) {
                                                                    rate24h = rate24h.replaceAll(",", "");
                                                                }
                                                                if (rate24h.contains("%")) {
                                                                    rate24h = rate24h.replaceAll("%", "");
                                                                }

                                                                currencyType.setGainLossValue(Double.parseDouble(rate24h));
                                                                if (rate24h.contains("-")) {
                                                                    rate24h = rate24h.replaceAll("-", "");
                                                                }
                                                                if (rate24h.contains("/+")) {
                                                                    rate24h = rate24h.replaceAll("/+", "");
                                                                }

                                                                double rate24hrnew = Double.parseDouble(rate24h);
                                                                // The sign of the original text decides whether the
                                                                // absolute value is stored as a loss or as a gain.
                                                                if (percent_change_24h.contains("-")) {
                                                                    currencyType.setLossValue("" + rate24hrnew);
                                                                } else {
                                                                    currencyType.setGainValue("" + rate24hrnew);
                                                                }
                                                                loss24hrList.add(currencyType);
                                                                gain24hrList.add(currencyType);

                                                            }
                                                        }

                                                        // The evr wallet also updates the profile currency
                                                        // in the database and saves the transaction fee.
                                                        if (type != null && type.equalsIgnoreCase("evr")) {
                                                            // Only on a first run, with no saved ids and
                                                            // isWidget false, is the wallet marked and its id
                                                            // added to the widget list.
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            dbHelper.updateProfileCurrency(current_crypto_usd_value, current_crypto_value, total_coins_amt_local);

                                                            if (transaction_fee != null && !TextUtils.isEmpty(transaction_fee)) {
                                                                Util.saveValueInPrefrences(mContext, "transFee", transaction_fee);
                                                            }
                                                        } else if (type != null && type.equalsIgnoreCase("btc")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            // The btc, eth and ltc branches save each coin's USD
                                                            // rate under its own preference key.
                                                            Util.saveValueInPrefrences(mContext, "btcRate", current_crypto_usd_value);
                                                        } else if (type != null && type.equalsIgnoreCase("eth")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            Util.saveValueInPrefrences(mContext, "ethRate", current_crypto_usd_value);
                                                        } else if (type != null && type.equalsIgnoreCase("ltc")) {
                                                            if (!isFound && !isWidget) {
                                                                currencyType.setIsWidget(1);
                                                                if (widgetId == null) {
                                                                    widgetId = wallet_id;
                                                                } else {
                                                                    widgetId = widgetId + "," + wallet_id;
                                                                }
                                                            }
                                                            Util.saveValueInPrefrences(mContext, "ltcRate", current_crypto_usd_value);
                                                        }

                                                        // Saved after every row, so the id list grows as the
                                                        // loop runs; the local isWidget copy stays false
                                                        // during the loop, so later rows can still be added.
                                                        if (widgetId != null && !TextUtils.isEmpty(widgetId)) {
                                                            Util.saveValueInPrefrences(mContext, "widgetIds", widgetId);
                                                            Util.saveBooleanValueInPrefrences(mContext, "isWidget", true);
                                                        }


                                                        // Each parsed row is written to the database before
                                                        // the in-memory lists are rebuilt.
                                                        dbHelper.insertorUpdateCurrency(currencyType);

                                                        try {
                                                            // During the first load with an adapter on screen,
                                                            // rows already shown are updated in place and new
                                                            // wallets are appended. The lookup uses the
                                                            // totalCurrencies that existed before this fetch and
                                                            // relies on CurrencyType.equals.
                                                            if (isLoaded && mContext != null && currencyAdapter != null) {
                                                                if (totalCurrencies.contains(currencyType)) {
                                                                    int pos = totalCurrencies.indexOf(currencyType);

                                                                    // An entry found at index 0 is not updated; in a
                                                                    // list with sections that index holds the pinned
                                                                    // header.
                                                                    if (pos > 0) {
                                                                        ((Activity) mContext).runOnUiThread(() -> {
                                                                            try {
                                                                                if (currencyAdapter != null) {
                                                                                    currencyAdapter.updateItem(currencyType, pos);
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        });
                                                                    }
                                                                } else {
                                                                    ((Activity) mContext).runOnUiThread(() -> {
                                                                        try {
                                                                            if (currencyAdapter != null) {
                                                                                currencyAdapter.addItem(currencyType);
                                                                                // subIndex moves with each appended row so paging
                                                                                // does not add it a second time.
                                                                                totalSize = totalCurrencies.size();
                                                                                ++subIndex;
                                                                                Util.showLog("totalSize... " + totalSize);
                                                                            }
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
                                            }

                                            // All six lists are sorted after the loop, so the top
                                            // panel shows the new order.
                                            if (gain24hrList != null && !gain24hrList.isEmpty()) {
                                                Collections.sort(gain24hrList, gain24hrComparator);
                                            }
                                            if (loss24hrList != null && !loss24hrList.isEmpty()) {
                                                Collections.sort(loss24hrList, loss24hrComparator);
                                            }
                                            if (gain1hrList != null && !gain1hrList.isEmpty()) {
                                                Collections.sort(gain1hrList, gain1hrComparator);
                                            }
                                            if (loss1hrList != null && !loss1hrList.isEmpty()) {
                                                Collections.sort(loss1hrList, loss1hrComparator);
                                            }
                                            if (gain7dList != null && !gain7dList.isEmpty()) {
                                                Collections.sort(gain7dList, gain7dComparator);
                                            }
                                            if (loss7dList != null && !loss7dList.isEmpty()) {
                                                Collections.sort(loss7dList, loss7dComparator);
                                            }

                                            // Rebuilt as pinned header, favourites, list header,
                                            // others. With 2 favourites, 3 others and 5 rows:
                                            // [pinned (row 6), f1, f2, list (row 7), o1, o2, o3],
                                            // size 7. With no favourites the pinned header is
                                            // flagged noFav and the list header follows at index
                                            // 1; with no others no headers are added.
                                            totalCurrencies = new ArrayList<>();
                                            boolean isFavFound = false;
                                            int favSize = 0;
                                            if (favCurrencies != null && !favCurrencies.isEmpty()) {
                                                isFavFound = true;
                                                favSize = favCurrencies.size();
                                                totalCurrencies.addAll(favCurrencies);
                                            }
                                            if (dbCurrencies != null && !dbCurrencies.isEmpty()) {
                                                if (isFavFound) {
                                                    CurrencyType currencyType2 = new CurrencyType();
                                                    currencyType2.setFavHeader(true);
                                                    currencyType2.setHeader(true);
                                                    // length + 1 and length + 2 give the two headers
                                                    // their own row ids for getItemId.
                                                    currencyType2.setRowId(length + 1);
                                                    totalCurrencies.add(0, currencyType2);

                                                    CurrencyType currencyType3 = new CurrencyType();
                                                    currencyType3.setFavHeader(false);
                                                    currencyType3.setHeader(true);
                                                    currencyType3.setRowId(length + 2);
                                                    totalCurrencies.add((favSize + 1), currencyType3);
                                                } else {
                                                    CurrencyType currencyType2 = new CurrencyType();
                                                    currencyType2.setFavHeader(true);
                                                    currencyType2.setHeader(true);
                                                    currencyType2.setNoFav(true);
                                                    currencyType2.setRowId(length + 1);
                                                    totalCurrencies.add(0, currencyType2);

                                                    CurrencyType currencyType3 = new CurrencyType();
                                                    currencyType3.setFavHeader(false);
                                                    currencyType3.setHeader(true);
                                                    currencyType3.setRowId(length + 2);
                                                    totalCurrencies.add(1, currencyType3);
                                                }
                                                totalCurrencies.addAll(dbCurrencies);
                                            }
                                            totalSize = totalCurrencies.size();

                                            // Both lists are read back from the database after all
                                            // rows have been written.
                                            sortCurrencies = dbHelper.getCurencyInfo(true);

                                            activeCurrencies = dbHelper.getCurencyInfo(true);

                                            try {
                                                Date dNow = new Date();
                                                // The widget shows the time of this fetch as text
                                                // such as "09:05 PM", fixed to English.
                                                SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                                String res = ft.format(dNow);
                                                Util.saveValueInPrefrences(mContext, "widgetTime", res);
                                                NewAppWidget.sendRefreshBroadcast(mContext);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            ((Activity) mContext).runOnUiThread(() -> {
                                                // Skipped when onDestroyView has nulled thread2
                                                // before this step runs.
                                                if (thread2 != null) {
                                                    try {
                                                        ll_wmain.setVisibility(View.VISIBLE);
                                                        // On the first load the rows were already updated in
                                                        // place, so the adapter is kept and the flag
                                                        // cleared; otherwise the adapter is dropped and the
                                                        // list is paged in again from the new
                                                        // totalCurrencies.
                                                        if (isLoaded && currencyAdapter != null) {
                                                            isLoaded = false;
                                                            pageNo = 0;
                                                        } else {
                                                            currencyAdapter = null;
                                                            subIndex = 0;
                                                            displayAdapter(false);

                                                        }
                                                        Util.saveBooleanValueInPrefrences(mContext, "isServiceHistory", false);
                                                        refreshTopList();

                                                        // The profile is re-read after the evr row updated
                                                        // it; this fragment also listens on the same action,
                                                        // so its receiver takes the "profile" branch and
                                                        // redraws the balance.
                                                        profile = dbHelper.getMasterProfile();
                                                        Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                                        intent.putExtra("profile", profile);
                                                        intent.putExtra("wallet", true);
                                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                                        dismissProgress();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dismissProgress();
                                            refreshMillisec = 0;
                                        }
                                    });
                                    thread2.start();
                                } else {
                                    dismissProgress();
                                    refreshMillisec = 0;
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (jsonObject.has("Result")) {
                                        String result = jsonObject.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            }
                                        }
                                    } else if(jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            dismissProgress();
                        }
                        // Cleared when this callback returns, which can be before the worker
                        // started above has finished.
                        isWalletRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        refreshMillisec = 0;
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        refreshMillisec = 0;

                        Util.showLog("getBalance eror " + error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The body bytes are wrapped in a VolleyError only to read them back
                            // as the message string.
                            VolleyError err = new VolleyError(new String(error.networkResponse.data));
                            if (err.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(err.getMessage());
                                Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    // A "Token Expired" status takes no action here; the two
                                    // session statuses renew the session and fetch again.
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        // an expired token needs no action here
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, false);
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, false);
                                    }
                                } else if(jsonObject.has("error")){
                                    String error_status = jsonObject.getString("error");
                                    if(error_status != null && !TextUtils.isEmpty(error_status) && error_status.equalsIgnoreCase("Unauthenticated.")){
                                        showTokenExpireDialog();
                                    }
                                } else if(jsonObject.has("message")){
                                    String error_status = jsonObject.getString("message");
                                    if(error_status != null && !TextUtils.isEmpty(error_status) && error_status.equalsIgnoreCase("Unauthenticated.")){
                                        showTokenExpireDialog();
                                    }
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

    /**
     * Shows a dialog asking the user to log in again; confirming clears the saved profile flag,
     * resets the language, opens the login screen in a new task and finishes the host.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();

        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);

                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);

                Intent mIntent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities, so Back does not
                // return to the wallet.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);

                ((Activity) mContext).finish();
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

    // Refreshes the node API session, then retries the request that failed with an expired session
    private void getNodeAPIAuth(boolean isRefferal, boolean isPopupRef) {
        // The two flags choose what runs after a new session is saved: isRefferal resends the
        // referral popup status, isPopupRef resubmits the text in the referral field, and neither
        // fetches balances again.
        try {
            String tUserId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> mFParams = new HashMap<String, String>();
            mFParams.put("user_id", tUserId);
            mFParams.put("app_name", "MELLEVIK");

            Map<String, String> mFHParams = new HashMap<String, String>();
            mFHParams.put("Accept", "application/json");
            mFHParams.put("Authorization", tokenType + " " + token);

            Util.showLog("rNodeApi req " + mFParams.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", mFHParams, mFParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("rNodeApi suce " + result.optString("status"));
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = result.getString("nodeApiAuth");
                                // The new session id is stored where getAllBalance reads it for
                                // its next request.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);

                                if (isRefferal) {
                                    sendRefPopupReq();
                                } else if (isPopupRef) {
                                    // et_referal_code exists on this path because isPopupRef is
                                    // only passed from refPopupReq's callbacks, and that request
                                    // is sent from the referral dialog.
                                    String referal_code = et_referal_code.getText().toString().trim();
                                    refPopupReq(referal_code);
                                } else {
                                    getAllBalance();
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
                        Util.showLog("rNodeApi eror "+error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror "+jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        // A renewal rejected as "Unauthenticated." means the login
                                        // token itself is no longer accepted, so the user is asked
                                        // to log in again.
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else {
                                        if (jsonObject.has("message")) {
                                            String errorMsg = jsonObject.getString("message");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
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
     * Redraws the top panel from the gain and loss lists of the selected window, 24h for any value
     * other than 1 or 2.
     */
    private void refreshTopList() {
        try {
            if (timePos == 1) {
                showWalletDialog(gain1hrList, loss1hrList);
            } else if (timePos == 2) {
                showWalletDialog(gain7dList, loss7dList);
            } else {
                showWalletDialog(gain24hrList, loss24hrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the referral text, with an image attached when one has been downloaded. Sharing needs
     * minAmount at 0 or a balance strictly above it: with minAmount 100 and a balance of exactly
     * 100 the alert is shown instead.
     */
    public void sendReferral() {
        try {
            if (minAmount == 0 || mEVRBalance > minAmount) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
                    intent.putExtra(Intent.EXTRA_TEXT, refDesc);
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, "Invite");
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                // The share image is preferred; the referral image is used only when no share
                // image file exists, and plain text is sent when neither does.
                if (refFile != null && refFile.exists()) {
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            refFile));
                    intent.setType("image/*");
                } else if (file != null && file.exists()) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            file));
                    intent.setType("image/*");
                } else {
                    intent.setType("text/*");
                }
                // Grants the receiving app read access to the content URI of the attached image.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Invite"));
            } else {
                showSetupTransDialog(String.format(Util.getStringResourceByName(mContext, R.string.min_evr_alert), minRAmount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or starting the chooser ends in a toast instead of the
            // share sheet.
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
        }
    }

    /**
     * Shows the referral dialog once the image file exists, unless the "refDialog" preference is
     * already true; its confirm action reports the popup status to the server.
     */
    private void showRefDialog() {
        try {
            boolean isCheck = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!isCheck) {
                if (file != null && file.exists()) {
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the referral image path if needed and shows the dialog when the file is there,
     * otherwise downloads it first; nothing happens once the "refDialog" preference is true.
     */
    private void showRefferalDialog() {
        try {
            isRDialog = true;
            boolean isCheck = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!isCheck) {
                if (file == null) {
                    String everusdirectorypath = Util.getValuePreferences(mContext, "everusdirectorypath");
                    // The app directory is created and its path saved on first use, before the
                    // path is read back.
                    if (everusdirectorypath == null || TextUtils.isEmpty(everusdirectorypath)) {
                        Util.setupMellevikDirectory(mContext);
                    }

                    String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                    // Local path is "<app directory>/Profile/.nomedia/" plus the bare image name.
                    file = new File(path + "/Profile/.nomedia/" + pathName);
                }

                if (file.exists()) {
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                } else {
                    // A missing file starts the download, which asks for storage access first if
                    // it is not yet held.
                    sendReferal(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports to the server that the referral popup was shown. Only failures are acted on:
     * "Unauthenticated." asks for a new login and an expired session is renewed with isRefferal
     * set, which sends this request again.
     */
    private void sendRefPopupReq() {
        try {
            String uToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> mFParams = new HashMap<String, String>();
            mFParams.put("app_name", "MELLEVIK");

            Map<String, String> mFHParams = new HashMap<String, String>();
            mFHParams.put("Accept", "application/json");
            mFHParams.put("Authorization", tokenType + " " + uToken);

            Util.showLog("referral req " + mFParams.toString());

            new CallRequest(mContext, "referralPopupStatus", mFHParams, mFParams, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("referral suce " + result.toString());

                        if (result.length() > 0) {
                            String status = result.getString("status");
                            String message = result.getString("Result");

                            // Status is checked case-insensitively against "Success"; a missing
                            // status throws and is caught.
                            if (status == null || !status.equalsIgnoreCase("Success")) {
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true, false);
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
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
                                // Error bodies are checked for "status" first, then "error", then
                                // "message", and only the first key present is used.
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                        showTokenExpireDialog();
                                    } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(true, false);
                                    } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(true, false);
                                    }
                                } else if (jsonObject.has("error")) {
                                    String errorMsg = jsonObject.getString("error");
                                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }
                                } else {
                                    if (jsonObject.has("message")) {
                                        String errorMsg = jsonObject.getString("message");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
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
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a referral code for the user's upliner; a null or empty code sends nothing.
     */
    private void refPopupReq(String referral_code) {
        try {
            if (referral_code != null && !TextUtils.isEmpty(referral_code)) {
                String uToken = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> mFParams = new HashMap<String, String>();
                mFParams.put("app_name", "MELLEVIK");
                mFParams.put("referral_code", referral_code);

                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                Util.showLog("referral req " + mFParams.toString());

                Map<String, String> mFHParams = new HashMap<String, String>();
                mFHParams.put("Accept", "application/json");
                mFHParams.put("Authorization", tokenType + " " + uToken);

                new CallRequest(mContext, "updateUplinerReferralCode", mFHParams, mFParams, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // The field is cleared and the progress dialog ended before the
                            // response is examined.
                            et_referal_code.setText("");
                            dismissProgress();

                            Util.showLog("referral suce " + result.toString());

                            if (result.length() > 0) {
                                String status = result.getString("status");
                                String message;
                                // The reply text is read from "message" when present, otherwise
                                // from "Result".
                                if (result.has("message")) {
                                    message = result.getString("message");
                                } else {
                                    message = result.getString("Result");
                                }

                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        // On "Updated Successfully" the code status is saved as 2,
                                        // the message shown, the dialog closed and the upliner
                                        // name saved when the server sends it.
                                        if (message.equalsIgnoreCase("Updated Successfully")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);

                                            appAlertDialog.show(message);

                                            referdialog.dismiss();

                                            if (result.has("upliner_name_refcode")) {
                                                String referral = result.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", referral);
                                            }
                                        } else {
                                            appAlertDialog.show(message);
                                        }
                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                                    }
                                } else {
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (message.equalsIgnoreCase("You have already updated upliner referral code.")) {
                                            // A code already set is also recorded as status 2,
                                            // without any alert.
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                        } else {
                                            appAlertDialog.show(message);
                                        }
                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            et_referal_code.setText("");
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
                                    if (jsonObject.has("status")) {
                                        String status = jsonObject.getString("status");
                                        if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                            showTokenExpireDialog();
                                        } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(false, true);
                                        }
                                    } else if (jsonObject.has("error")) {
                                        String errorMsg = jsonObject.getString("error");
                                        if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else {
                                        if (jsonObject.has("message")) {
                                            String errorMsg = jsonObject.getString("message");
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg) && errorMsg.equalsIgnoreCase("Unauthenticated.")) {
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
                    public void showProgress() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the orange dialog if it is showing and drops the reference.
     */
    private void dismissOrangeDialog() {
        try {
            if (orangeDialog != null) {
                if (orangeDialog.isShowing()) {
                    orangeDialog.dismiss();
                }
                orangeDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-width message that only its "try again" text can close; back and outside
     * touches are disabled, and msg is rendered as HTML.
     */
    private void showSetupTransDialog(String msg) {
        try {
            Dialog mSetupDialog = new Dialog(mContext);
            mSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetupDialog.setContentView(R.layout.referal_dialog);
            mSetupDialog.getWindow().getAttributes().width = ActionBar.LayoutParams.MATCH_PARENT;
            mSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSetupDialog.show();
            mSetupDialog.setCanceledOnTouchOutside(false);
            mSetupDialog.setCancelable(false);

            TextView tv_earnpoints = mSetupDialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);

            TextView tv_msg = mSetupDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));

            TextView tv_plz_tryagain = mSetupDialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(view -> mSetupDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the minimum reward alert in the same layout and with the same closing rules as
     * showSetupTransDialog.
     */
    private void showRequiredamtDialog(String msg) {
        try {
            Dialog mSetupDialog = new Dialog(mContext);
            mSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetupDialog.setContentView(R.layout.referal_dialog);
            mSetupDialog.getWindow().getAttributes().width = ActionBar.LayoutParams.MATCH_PARENT;
            mSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSetupDialog.show();
            mSetupDialog.setCanceledOnTouchOutside(false);
            mSetupDialog.setCancelable(false);

            TextView tv_earnpoints = mSetupDialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);

            TextView tv_msg = mSetupDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));

            TextView tv_plz_tryagain = mSetupDialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(view -> mSetupDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records visibility for onResume; becoming visible does not start a fetch by itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Util.showLog("setUserVisibleHint wallet "+isVisibleToUser);
            isVisible = isVisibleToUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when both storage permissions are held. Otherwise it requests both and returns
     * true, and the outcome arrives in onRequestPermissionsResult.
     */
    private boolean requestGallery() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        }
    }

    /**
     * Decides from the saved KYC state whether sending is allowed. "1" (not verified) offers
     * verification, "2" (processing) and "4" (declined) show the status, and any other or empty
     * value sends at once; a "kycMandatory" of "0" lets the user send anyway.
     */
    private void showKYC(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            String value = Util.getValuePreferences(mContext, "kycVerif");
            String mandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (value != null && !TextUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("1")) {
                    String text = Util.getValuePreferences(mContext, "kycText");
                    // A missing text, or the literal string "null" saved from the server, falls
                    // back to a default message.
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = "Please verify KYC";
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(text, currencyType, item);
                    } else {
                        showKYCDialog(text);
                    }
                } else if (value.equalsIgnoreCase("2")) {

                    String text = Util.getValuePreferences(mContext, "kycText");
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(text, currencyType, item);
                    } else {
                        showKYCVerDialog(text);
                    }
                } else if (value.equalsIgnoreCase("4")) {

                    String text = Util.getValuePreferences(mContext, "kycText");
                    if (text == null || TextUtils.isEmpty(text) || text.equalsIgnoreCase("null"))
                        text = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    if (mandatory != null && mandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(text, currencyType, item);
                    } else {
                        showKYCVerDialog(text);
                    }
                } else {
                    startSend(currencyType, item);
                }
            } else {
                startSend(currencyType, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the send screen for the wallet unless the account is frozen, in which case an error
     * dialog that finishes the host is shown.
     */
    private void startSend(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
                return;
            }

            Intent intent = new Intent(mContext, SendCoinsActivity.class);
            intent.putExtra("ctype", currencyType);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking dialog for a required KYC: confirming opens KYC start and cancelling only closes
     * it, so sending does not continue.
     */
    private void showKYCDialog(String text) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, "", "", null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status dialog with the saved KYC contact details; either button only closes it.
     */
    private void showKYCVerDialog(String text) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field and only dismisses the dialog; the field keeps its reference
     * until the next dialog replaces it.
     */
    private void dismissKYCDialog(KYCDialogCallback kycDialogCallback) {
        try {
            if (kycDialogCallback != null && kycDialogCallback.isShowing()) {
                kycDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional KYC prompt: "Later" goes on to send and confirming opens KYC start instead.
     */
    private void showKYCAlert(String text, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, "", null, getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional status alert: both buttons close it and go on to send.
     */
    private void showKYCVerAlert(String text, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder item) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), text, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, item);
                }
            });

            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the given alert if it is showing; the field holding it is not cleared.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing()) {
                alertDialogCallback.dismiss();
            }
        }
    }

    private void dismissInactiveDialog(InactiveDialog inactiveDialog) {
        if (inactiveDialog != null) {
            if (inactiveDialog.isShowing()) {
                inactiveDialog.dismiss();
            }
        }
    }

    /**
     * Asks whether to set the wallet inactive; "yes" sends the request and "no" only closes the
     * alert.
     */
    private void showInactiveAlert(CurrencyType currencyType, int pos, Context mContext) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), currencyType.getName());
            inactiveDialog = new InactiveDialog(mContext, getString(R.string.alert), msg, getString(R.string.no), getString(R.string.yes), new DialogCallback() {
                @Override
                public void onSuccess(String successMsg) {
                    try {
                        dismissInactiveDialog(inactiveDialog);
                        sendInactiveReq(currencyType, pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissInactiveDialog(inactiveDialog);

                }
            });

            inactiveDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to set one wallet inactive. For wallet id 12 the "wallet_ids" value is
     * {"12":0}. On success the wallet's price alert flag is cleared in the database and the row is
     * removed from both adapters.
     */
    private void sendInactiveReq(CurrencyType currencyType, int pos) {
        try {
            final String walletId = currencyType.getWalletId();
            // Request body: {"<walletId>":0}
            String strs = "\"" + walletId + "\"" + ":" + "0";
            showProgress(getString(R.string.pleasewait));
            String sray = "{" + strs + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap();
            params.put("wallet_ids", sray);
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");
            Map<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", tokenType + " " + token);
            Util.showLog("req " + params.toString());
            new CallRequest(mContext, "getUserWalletsList", header, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("Result");
                            // A non-empty "Result" is shown as an alert when the status is missing
                            // or not "success".
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    // On success, the local price-alert flag for this wallet is
                                    // cleared before the row is removed from the lists showing it.
                                    dbHelper.updateWalletPriceAlert("0", walletId);
                                    dismissProgress();
                                    removeFromAdapter(currencyAdapter, currencyType);
                                    removeFromAdapter(sortAdapter, currencyType);
                                    return;
                                }
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }
                            }
                        }
                        // Reached when the response is empty or neither a success nor a message
                        // came back, so the generic failure text is shown.
                        appAlertDialog.show(getString(R.string.unable_to_inactive));
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + volleyError.toString());
                        // Only the login check is made on failure; the progress dialog was already
                        // dismissed above.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            try {
                                if (volleyError.getMessage() != null) {
                                    JSONObject errorObj = new JSONObject(volleyError.getMessage());
                                    if (errorObj.length() > 0) {
                                        Util.showLog("eror " + errorObj.toString());
                                        if (errorObj.has("error")) {
                                            String str = errorObj.getString("error");
                                            if (str != null && !TextUtils.isEmpty(str) && str.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        } else if (errorObj.has("message")) {
                                            String str = errorObj.getString("message");
                                            if (str != null && !TextUtils.isEmpty(str) && str.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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
     * Looks the wallet up with CurrencyType.equals, so a row that no longer holds it leaves the
     * adapter unchanged.
     */
    private void removeFromAdapter(CurrencyAdapter adapter, CurrencyType currencyType) {
        if (adapter != null) {
            int index = adapter.currencyList.indexOf(currencyType);
            if (index >= 0) {
                adapter.deleteItem(currencyType, index);
            }
        }
    }

    private void showAnimation() {
        try {
            img_move.setVisibility(View.VISIBLE);
            // Slides the image from x offset 700 to 160 pixels over 2 seconds and runs the same
            // animation again after 3 seconds.
            TranslateAnimation animation = new TranslateAnimation(700, 160, 0, 0);
            animation.setDuration(2000);
            img_move.startAnimation(animation);
            new Handler().postDelayed(() ->
                    img_move.startAnimation(animation), 3000);
            img_move.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the sort dialog if showing and drops it, so showFilterPopup always builds a new
     * one.
     */
    private void dismissFilterDialog() {
        try {
            if (filterdialog != null) {
                if (filterdialog.isShowing()) {
                    filterdialog.dismiss();
                }
                filterdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sort choices as a full-width dialog at the bottom, a third of the screen high,
     * listing the strings labels in order.
     */
    private void showFilterPopup(int animation) {
        try {
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.height = height / 3;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = animation;
            filterdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView tv_flitr_option = filterdialog.findViewById(R.id.tv_flitr_option);
            tv_flitr_option.setText(Util.getStringResourceByName(mContext, R.string.sort_by));
            tv_flitr_option.setTypeface(mRegular);
            filterdialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            filterdialog.findViewById(R.id.ll_close).setOnClickListener(view -> dismissFilterDialog());

            RecyclerView rv_options = filterdialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            rv_options.setHasFixedSize(true);
            if (strings != null && !strings.isEmpty()) {
                FilterTypeAdapter filterTypeAdapter = new FilterTypeAdapter(mContext, strings);
                rv_options.setAdapter(filterTypeAdapter);
            }

            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows list in rv_sort and hides the main list. The adapter is rebuilt in mode 4 with its own
     * copy, and an empty list leaves both hidden.
     */
    private void updateAdapter(List<CurrencyType> list) {
        try {
            ll_wallets.setVisibility(View.GONE);
            rv_sort.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (list != null && !list.isEmpty()) {
                Util.showLog("update getBalance " + list.size());
                rv_sort.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                sortAdapter = new CurrencyAdapter(mContext, 4);
                rv_sort.setAdapter(sortAdapter);
                sortAdapter.addAll(list);
            } else {
                rv_sort.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the top panel with the first three entries of each list, or shows the no-data text for
     * an empty list. Everything is hidden first, and the tickers are reset to "0.00" without
     * animation so the values posted 100 ms later roll up from zero.
     */
    private void showWalletDialog(List<CurrencyType> gainList, List<CurrencyType> lossList) {
        try {
            if (!Util.getBooleanValuePreferences(mContext, "marketChecked")) {
                ll_discovery.setVisibility(View.GONE);
            } else {
                ll_discovery.setVisibility(View.VISIBLE);

                ll_gain.setVisibility(View.GONE);
                ll_gain1.setVisibility(View.GONE);
                ll_gain2.setVisibility(View.GONE);
                ll_gain3.setVisibility(View.GONE);

                ll_loss.setVisibility(View.GONE);
                ll_loss1.setVisibility(View.GONE);
                ll_loss2.setVisibility(View.GONE);
                ll_loss3.setVisibility(View.GONE);

                tv_gain_no.setVisibility(View.GONE);
                tv_loss_no.setVisibility(View.GONE);

                // The headings name the window the lists were built for: 1h, 7d, or 24h by
                // default.
                if (timePos == 1) {
                    tv_gain.setText(getString(R.string.top_gains) + " (1h)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (1h)");
                } else if (timePos == 2) {
                    tv_gain.setText(getString(R.string.top_gains) + " (7d)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (7d)");
                } else {
                    tv_gain.setText(getString(R.string.top_gains) + " (24h)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (24h)");
                }

                tv_top_value.setText("0.00", false);
                tv_top_value1.setText("0.00", false);
                tv_top_value2.setText("0.00", false);

                tv_loss_value.setText("0.00", false);
                tv_loss_value1.setText("0.00", false);
                tv_loss_value2.setText("0.00", false);

                if (gainList == null || gainList.isEmpty()) {
                    tv_gain_no.setVisibility(View.VISIBLE);
                } else {
                    ll_gain.setVisibility(View.VISIBLE);
                    int size = gainList.size();
                    // Only indexes 0, 1 and 2 are drawn; the loop breaks after the third entry.
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType type = gainList.get(i);
                            ll_gain1.setVisibility(View.VISIBLE);
                            tv_top_type.setText(type.getType());
                            // The posted step reads timePos when it runs, 100 ms later, to pick
                            // the change text.
                            tv_top_value.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top1);
                            }

                            // Tapping an entry opens that wallet's transaction history.
                            ll_gain1.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 1) {
                            CurrencyType type = gainList.get(i);
                            ll_gain2.setVisibility(View.VISIBLE);
                            tv_top_type1.setText(type.getType());
                            tv_top_value1.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value1.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top2);
                            }

                            ll_gain2.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 2) {
                            CurrencyType type = gainList.get(i);
                            ll_gain3.setVisibility(View.VISIBLE);
                            tv_top_type2.setText(type.getType());
                            tv_top_value2.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value2.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            // The third gainer's logo is built from the "coin_image_path"
                            // preference rather than CURRENCY_URL.
                            String path = Util.getValuePreferences(mContext, "coin_image_path");
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = path + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top3);
                            }

                            ll_gain3.setOnClickListener(v -> startWalletHistory(type));
                            break;
                        } else {
                            break;
                        }
                    }
                }

                if (lossList == null || lossList.isEmpty()) {
                    tv_loss_no.setVisibility(View.VISIBLE);
                } else {
                    ll_loss.setVisibility(View.VISIBLE);

                    int size = lossList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType type = lossList.get(i);
                            ll_loss1.setVisibility(View.VISIBLE);
                            tv_loss.setText(type.getType());
                            tv_loss_value.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss);
                            }

                            ll_loss1.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 1) {
                            CurrencyType type = lossList.get(i);
                            ll_loss2.setVisibility(View.VISIBLE);
                            tv_loss1.setText(type.getType());
                            tv_loss_value1.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value1.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss1);
                            }

                            ll_loss2.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 2) {
                            CurrencyType type = lossList.get(i);
                            ll_loss3.setVisibility(View.VISIBLE);
                            tv_loss2.setText(type.getType());
                            tv_loss_value2.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value2.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss2);
                            }

                            ll_loss3.setOnClickListener(v -> startWalletHistory(type));
                            break;

                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the given dialog if it is showing; the field is not cleared.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucesscdialog) {
        if (appSucesscdialog != null && appSucesscdialog.isShowing()) {
            appSucesscdialog.dismiss();
        }
    }

    /**
     * Shows message in a dialog whose buttons both finish the host activity; it is used for the
     * freeze message.
     */
    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onSuccess(String status) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the share image into the app directory when it is not already there, then records
     * the file as refFile; it shows no progress and opens nothing.
     */
    private class DownloadSImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;

        private DownloadSImage(String imageURL, File file, Context mContext) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // The file passed to the constructor is replaced here by the path built from
                // pathRefName.
                mFile = new File(path + "/Profile/.nomedia/" + pathRefName);
                if (!mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // refFile is set even when the download failed or returned nothing, so sendReferral
            // checks that the file exists before attaching it.
            try {
                refFile = mFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the share image like DownloadSImage, with a progress dialog when not for the
     * dialog, then either shows the referral dialog or goes straight on to sharing.
     */
    private class DownloadShareImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;
        private boolean isDialog;

        private DownloadShareImage(String imageURL, File file, Context mContext, boolean isDialog) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
            this.isDialog = isDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isDialog) {
                showProgress(getString(R.string.pleasewait));
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                mFile = new File(path + "/Profile/.nomedia/" + pathRefName);
                if (!mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dismissProgress();
                refFile = mFile;
                if (isDialog) {
                    showRefDialog();
                } else {
                    sendReferral();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the referral image into the app directory when missing and records it in file.
     * Afterwards it shows the referral dialog or goes on to sharing, depending on isDialog.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;
        private boolean isDialog;

        private DownloadImage(String imageURL, File file, Context mContext, boolean isDialog) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
            this.isDialog = isDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isDialog) {
                showProgress(getString(R.string.pleasewait));
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // The path is built from pathName, so the constructor's file argument is not what
                // ends up in file.
                mFile = new File(path + "/Profile/.nomedia/" + pathName);
                if (mFile != null && !mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dismissProgress();
                file = mFile;
                if (isDialog) {
                    showRefDialog();
                } else {
                    sendReferral();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the sort choices with a radio icon. A tap on a new choice records it, closes the
     * dialog and shows the sorted or gain/loss list in rv_sort.
     */
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {

        private List<String> stringList;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = (LinearLayout) itemView.findViewById(R.id.ll_rmain);
            }
        }

        private FilterTypeAdapter(Context context, ArrayList<String> arrayList) {
            mContext = context;
            stringList = arrayList;
        }

        @Override
        public FilterTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new FilterTypeAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterTypeAdapter.ViewHolder holder, int position) {
            try {
                String str = stringList.get(position);
                if (str != null && !TextUtils.isEmpty(str)) {
                    holder.mTextView.setText(str.trim());
                }

                // The selected label is found by text, ignoring case, against fromFilterType.
                if (str != null && str.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }

                holder.ll_rmain.setOnClickListener(v -> {
                    try {
                        // The position is read at tap time so a rebound holder reports its current
                        // row.
                        int position1 = holder.getAdapterPosition();
                        if (str != null && str.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                            return;
                        }
                        // isRank is reset for every choice and set again only by the rank sort.
                        isRank = false;
                        filterPos = position1;
                        fromFilterType = str;
                        dismissFilterDialog();
                        if (position1 == 0) {
                            // Sorts the shared sortCurrencies in place; updateAdapter then copies
                            // it into a new adapter.
                            Collections.sort(sortCurrencies, nameAscComparator);
                        } else if (position1 == 1) {
                            Collections.sort(sortCurrencies, cryptoAscComparator);
                        } else if (position1 == 2) {
                            Collections.sort(sortCurrencies, fiatAscComparator);
                        } else if (position1 == 3) {
                            Collections.sort(sortCurrencies, marketValueAscComparator);
                        } else if (position1 == 4) {
                            isRank = true;
                            Collections.sort(sortCurrencies, rankAscComparator);
                        } else if (position1 == 5) {
                            // Choices 5 and 6 show the gain or loss list of the selected window
                            // and return without touching sortCurrencies.
                            if (timePos == 1) {
                                updateAdapter(gain1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(gain7dList);
                            } else {
                                updateAdapter(gain24hrList);
                            }
                            return;
                        } else if (position1 == 6) {
                            if (timePos == 1) {
                                updateAdapter(loss1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(loss7dList);
                            } else {
                                updateAdapter(loss24hrList);
                            }
                            return;
                        }
                        updateAdapter(sortCurrencies);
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
            return stringList.size();
        }
    }

    /**
     * Holder for the progress row shown while the next page is loading.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;
        private ProgressViewHolder(View view) {
            super(view);
            pBar = (ProgressBar) view.findViewById(R.id.pBar);
        }
    }

    /**
     * Holder for the pinned and list section headers.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_fav, tv_fav_notfound;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            tv_fav = (TextView) itemView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);

            tv_fav_notfound = itemView.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }

    /**
     * Recyclerview adapter for wallet currency list
     *
     * Rows come from currencyList, where a null entry is the progress row and entries with
     * isHeader() set are section headers.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types returned by getItemViewType: a CurrencyType with isHeader() set is a header,
         * any other entry a wallet row, and a null entry the progress row.
         */
        private final int VIEW_HEADER = 2,VIEW_ITEM = 1, VIEW_PROG = 0;
        private List<CurrencyType> currencyList;
        private Context mContext;
        /**
         * size mirrors the list size and is updated by each mutating method; mForTotal is the
         * mode, where 0 is the paged main list, 1 pinned, 2 active, 4 sorted and 5 both, and only
         * 0 pages.
         */
        private int size,mForTotal;
        /**
         * Lets only one swipe row stay open at a time.
         */
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private String walletCurrency, walletDesc, walletCurencyValue, fiatCurrencySymbol;
         /**
          * Lets showLoading add one progress row; it stays false until loadMore re-arms it with
          * setMore(true).
          */
         private boolean isMoreLoading = true;

        /**
         * Cash wallet preferences are read once here, so values saved by a later fetch appear only
         * in adapters created after it.
         */
        public CurrencyAdapter(Context mContext ,int mForTotal) {
            try {
                this.mContext =mContext;
                this.currencyList = new ArrayList<>();
                this.mForTotal = mForTotal;
                Util.setLocale(mContext);
                walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
                walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");
                walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
                if(walletCurencyValue !=  null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(","))
                 walletCurencyValue = walletCurencyValue.replaceAll(",","");
                if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency)) {
                    walletCurrency = ExtrasKey.CURRENCY_URL + walletCurrency;
                }
                fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");
                viewBinderHelper.setOpenOnlyOne(true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than a wallet row or a header gets the progress layout.
            View mView;
            switch (viewType) {
                case VIEW_ITEM:
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_list, parent, false);
                    return new CurrencyHolder(mView);
                case VIEW_HEADER:
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header, parent, false);
                    return new HeaderViewHolder(mView);
            }
            return new ProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false));
        }

        /**
         * Uses the wallet's row id so items keep their ids; the null progress row falls back to
         * its position.
         */
        @Override
        public long getItemId(int position) {
            try{
                CurrencyType currencyType =currencyList.get(position);
                if(currencyType!=null)return currencyType.getRowId();
            }catch (Exception e){
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if(currencyList==null || currencyList.isEmpty())
                return VIEW_PROG;
            else {
                CurrencyType imageItem = currencyList.get(position);
                if(imageItem != null) {
                    if(imageItem.isHeader())
                        return VIEW_HEADER;
                    else return VIEW_ITEM;
                }
            }
            return VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            try{

                // In mode 0, binding the last row of a list longer than one asks for the next
                // page: with size 10, binding position 9 posts loadMore.
                if (mForTotal == 0) {
                    if (size > 1) {
                        if (position == size - 1) {
                            loadMore();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (holder instanceof HeaderViewHolder) {

                    CurrencyType type = currencyList.get(position);

                    // The pinned header shows the "pinned" title, plus the no-favourite text when
                    // its noFav flag is set; the other header shows the list title.
                    boolean isFav = type.isFavHeader();
                    boolean isValues = type.isNoFav();

                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

                    viewHolder.tv_fav_notfound.setVisibility(View.GONE);

                    if (isFav) {
                        viewHolder.tv_fav.setText(getString(R.string.pinned));

                        if (isValues) {
                            viewHolder.tv_fav_notfound.setVisibility(View.VISIBLE);
                            viewHolder.tv_fav_notfound.setText(Html.fromHtml(getString(R.string.not_fav_found)));
                        }

                    } else {
                        viewHolder.tv_fav.setText(getString(R.string.list));
                    }

                    // The no-favourite text opens the active wallet list only on the header
                    // flagged noFav.
                    viewHolder.tv_fav_notfound.setOnClickListener(v -> {
                        if (isValues) {
                            Intent star = new Intent(mContext, ActiveListActivity.class);
                            startActivity(star);
                        }
                    });

                } else if (holder instanceof CurrencyHolder) {

                    CurrencyHolder viewHolder = (CurrencyHolder) holder;
                    CurrencyType type = currencyList.get(position);

                    // The first row has no divider above it.
                    if (position == 0) {
                        viewHolder.view_line.setVisibility(View.GONE);
                    } else {
                        viewHolder.view_line.setVisibility(View.VISIBLE);
                    }

                    // Every optional view is reset because holders are recycled between rows of
                    // different kinds.
                    viewHolder.iv_currencysymbol.setVisibility(View.GONE);
                    viewHolder.iv_currency_symbol.setVisibility(View.GONE);
                    viewHolder.tv_inactive.setVisibility(View.GONE);
                    viewHolder.tv_coin_graph.setVisibility(View.GONE);
                    viewHolder.iv_star.setVisibility(View.GONE);
                    viewHolder.view_walletcolor.setVisibility(View.INVISIBLE);
                    viewHolder.tv_fav.setVisibility(View.VISIBLE);
                    viewHolder.tv_fav.setText(getString(R.string.star));
                    viewHolder.webView.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tv_currency_name.setTypeface(mRegular);
                    viewHolder.ll_coingraph.setVisibility(View.VISIBLE);

                    if (type != null) {

                        boolean isAnim = type.isChartAnim();
                        boolean isAnimAlone = type.isTextAnim();
                        int isDefault = type.getIsDefault();

                        int isFav = type.getIsFav();

                        if (isFav == 1) {
                            viewHolder.tv_fav.setText(getString(R.string.unstar));
                        }

                        String walletId = type.getWalletId();

                        String type1 = type.getType();

                        String balanceCrypto = type.getBalance();
                        String balanceFiat = type.getTokenRate();

                        String cTotalCoins = type.getTotalCoins();

                        int isWallet = type.getIsWallet();

                        String priceChange = type.getChange24hr();
                        String chartData = type.getGraph24hr();

                        // The change text and chart URL follow the selected window, 24h by
                        // default.
                        if (timePos == 1) {
                            priceChange = type.getChange1hr();
                            chartData = type.getGraph1hr();
                        } else if (timePos == 2) {
                            priceChange = type.getChange7d();
                            chartData = type.getGraph7d();
                        }

                        String walletColor = type.getWalletColor();

                        // The wallet colour strip appears only for rows with a colour; text
                        // Color.parseColor cannot read throws and the rest of the binding is
                        // skipped by the outer catch.
                        if (walletColor != null && !TextUtils.isEmpty(walletColor)) {
                            viewHolder.view_walletcolor.setBackgroundColor(Color.parseColor(walletColor));
                            viewHolder.view_walletcolor.setVisibility(View.VISIBLE);
                        }

                        // Cash wallet rows hide all actions; the invite action is made INVISIBLE
                        // so it still takes up its space.
                        if (type.getIsWallet() == 1) {
                            viewHolder.tv_send.setVisibility(View.GONE);
                            viewHolder.tv_receive.setVisibility(View.GONE);
                            viewHolder.tv_invite.setVisibility(View.INVISIBLE);
                            viewHolder.tv_view.setVisibility(View.GONE);
                            viewHolder.tv_exchange.setVisibility(View.GONE);
                        } else {
                            if (type1 != null && !TextUtils.isEmpty(type1)) {
                                viewHolder.tv_send.setVisibility(View.VISIBLE);
                                viewHolder.tv_receive.setVisibility(View.VISIBLE);
                                viewHolder.tv_view.setVisibility(View.GONE);
                                viewHolder.tv_invite.setVisibility(View.GONE);
                                viewHolder.tv_exchange.setVisibility(View.GONE);

                                // A wallet with default status 0 shows the inactive action and a
                                // star background shaped to sit next to it.
                                if (isDefault == 0) {
                                    viewHolder.tv_inactive.setVisibility(View.VISIBLE);
                                    viewHolder.tv_fav.setBackgroundResource(R.drawable.btn_star_withoutcorners);
                                } else {
                                    viewHolder.tv_fav.setBackgroundResource(R.drawable.btn_star_corners);
                                }
                            }
                        }

                        viewHolder.tv_currency_name.setVisibility(View.GONE);
                        viewHolder.tv_currency_name.setText("");

                        String rankValue = type.getRankValue();

                        // Cash wallet rows show no chart and use the saved description, stripped
                        // of HTML, as their balance text.
                        if (isWallet == 1) {
                            viewHolder.ll_coingraph.setVisibility(View.INVISIBLE);

                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                String forCryptoValue = Html.fromHtml(walletDesc).toString();
                                viewHolder.tv_balance.setText(forCryptoValue);
                            }
                        } else {
                            if (priceChange != null && !TextUtils.isEmpty(priceChange)) {

                                viewHolder.tv_coin_graph.setVisibility(View.VISIBLE);

                                // This wallet id hides the chart area, matching its exclusion from
                                // the gain and loss lists.
                                if (walletId.equalsIgnoreCase("43")) {
                                    viewHolder.ll_coingraph.setVisibility(View.INVISIBLE);
                                } else if (priceChange.contains("-")) {
                                    viewHolder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                } else {
                                    viewHolder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                }

                                // Both branches set the final text; with text animation on, it is
                                // reset to "0.00" after 400 ms without animation and rolled back
                                // to the value after 500 ms.
                                if (!isAnimAlone) {
                                    viewHolder.tv_coin_graph.setText(priceChange);
                                } else {
                                    viewHolder.tv_coin_graph.setText(priceChange);

                                    String changeText = priceChange;
                                    viewHolder.tv_coin_graph.postDelayed(() -> viewHolder.tv_coin_graph.setText("0.00", false), 400);
                                    viewHolder.tv_coin_graph.postDelayed(() -> viewHolder.tv_coin_graph.setText(changeText, true), 500);
                                }

                            }

                            // Under the rank sort the name slot shows the rank, as in "#5", and a
                            // row without a rank leaves it hidden.
                            if (isRank) {
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {

                                    viewHolder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    viewHolder.tv_currency_name.setVisibility(View.VISIBLE);
                                    viewHolder.tv_currency_name.setText(String.format("%s", "#" + rankValue));
                                    viewHolder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                viewHolder.tv_currency_name.setVisibility(View.VISIBLE);
                                viewHolder.tv_currency_name.setText(type1);
                            }

                            if (balanceCrypto != null && !TextUtils.isEmpty(balanceCrypto)) {

                                if (balanceCrypto.contains(",")) {
                                    balanceCrypto = balanceCrypto.replaceAll(",", "");
                                }

                                // Commas are removed before parsing, and the formatted value is
                                // followed by the coin type, as in "0.5 BTC".
                                double convertedCryptoValue = Double.parseDouble(balanceCrypto);
                                String forCryptoValue = Util.formatDecimalValue(convertedCryptoValue) + (" " + type1);

                                if (!isAnimAlone) {
                                    viewHolder.tv_balance.setText(forCryptoValue);
                                } else {
                                    viewHolder.tv_balance.setText(forCryptoValue);

                                    viewHolder.tv_balance.postDelayed(() -> viewHolder.tv_balance.setText("0.00 " + type1, false), 400);
                                    viewHolder.tv_balance.postDelayed(() -> viewHolder.tv_balance.setText(forCryptoValue, true), 500);
                                }
                            }
                        }

                        if (cTotalCoins != null && !TextUtils.isEmpty(cTotalCoins)) {
                            if (cTotalCoins.contains(",")) {
                                cTotalCoins = cTotalCoins.replaceAll(",", "");
                            }
                            double convertedTotalCoins = Double.parseDouble(cTotalCoins);

                            // Total coins are shown in the user's currency, formatted to two
                            // decimals.
                            if (isWallet == 1) {
                                String coinValue = Util.formatTwoDecimalValue(convertedTotalCoins) + " " + currencyName;

                                if (!isAnimAlone) {
                                    viewHolder.tv_total_coins.setText(coinValue);
                                } else {
                                    viewHolder.tv_total_coins.setText(coinValue);

                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText("0.00 " + currencyName, false), 400);
                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText(coinValue, true), 500);
                                }

                                // Cash wallet rows take their rate from the saved cash wallet
                                // value instead of the row's own fiat value.
                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    String currentCurrencyAmt = walletCurencyValue;

                                    double currentCurrencyAmtValue = Double.parseDouble(currentCurrencyAmt);
                                    String currencyString = Util.formatTwoDecimalValue(currentCurrencyAmtValue);

                                    if (!isAnimAlone) {
                                        viewHolder.tv_currentrate.setText(currencyString);
                                    } else {
                                        viewHolder.tv_currentrate.setText(currencyString);

                                        viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText("0.00", false), 400);
                                        viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(currencyString, true), 500);
                                    }
                                }
                            } else {
                                String coinValue = Util.formatTwoDecimalValue(convertedTotalCoins) + " " + currencyName;

                                if (!isAnimAlone) {
                                    viewHolder.tv_total_coins.setText(coinValue);
                                } else {
                                    viewHolder.tv_total_coins.setText(coinValue);

                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText("0.00 " + currencyName, false), 400);
                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText(coinValue, true), 500);
                                }
                            }
                        }

                        if (balanceFiat != null && !TextUtils.isEmpty(balanceFiat)) {
                            if (balanceFiat.contains(",")) {
                                balanceFiat = balanceFiat.replaceAll(",", "");
                            }
                            double convertedfiatValue = Double.parseDouble(balanceFiat);
                            String currencyString = Util.formatTwoDecimalValue(convertedfiatValue);

                            // With a fiat symbol the value reads like "$12.50"; without one the
                            // number stands alone and the currency logo image is shown beside it.
                            if (fiatCurrencySymbol != null && !TextUtils.isEmpty(fiatCurrencySymbol)) {
                                String symbolString = (fiatCurrencySymbol + currencyString);

                                if (!isAnimAlone) {
                                    viewHolder.tv_currentrate.setText(symbolString);
                                } else {
                                    viewHolder.tv_currentrate.setText(symbolString);

                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(fiatCurrencySymbol + "0.00", false), 400);
                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(symbolString, true), 500);
                                }
                            } else {
                                if (!isAnimAlone) {
                                    viewHolder.tv_currentrate.setText(currencyString);
                                } else {
                                    viewHolder.tv_currentrate.setText(currencyString);

                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText("0.00", false), 400);
                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(currencyString, true), 500);
                                }

                                if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                                    viewHolder.iv_currencysymbol.setVisibility(View.VISIBLE);
                                    GlideApp.with(mContext)
                                            .asBitmap()
                                            .load(currencyLogo)
                                            .override(200, 200)
                                            .error(R.drawable.image_error)
                                            .into(viewHolder.iv_currencysymbol);
                                }
                            }
                        }

                        String cLogo = type.getcLogo();
                        if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                            // Coin logos come from CURRENCY_URL plus the row's logo name.
                            String coin_url = CURRENCY_URL + cLogo;
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(coin_url)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(viewHolder.iv_logo);
                        }

                        // The chart loads only while the row's chart animation flag is set and a
                        // URL exists; other wallet rows just show the spinner.
                        if (isAnim && chartData != null && !TextUtils.isEmpty(chartData)) {
                            startWebView(chartData, viewHolder);
                        } else {
                            if (isWallet == 0) {
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        // Tapping a wallet row opens its history; tapping the cash wallet row
                        // opens the rewards screen.
                        viewHolder.ll_sub.setOnClickListener(v -> {
                            try {
                                if (isWallet == 0) {
                                    startWalletHistory(type);
                                } else {
                                    Intent rewards = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(rewards);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_send.setOnClickListener(v -> {
                            try {
                                // Send passes through the KYC check before the send screen can
                                // open.
                                showKYC(type,viewHolder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_receive.setOnClickListener(v -> {
                            try {
                                Intent receive = new Intent(mContext, RequestActivity.class);
                                receive.putExtra("currencyType", type.getType());
                                receive.putExtra("cType", type);
                                startActivity(receive);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_invite.setOnClickListener(v -> {
                        });

                        viewHolder.tv_view.setOnClickListener(v -> {
                            try {
                                // Redeeming needs a reward strictly above the minimum; with a PIN
                                // it opens the utility payment screen, and without one the setup
                                // screen with the recharge flag.
                                if (rewardAmt > minRedemAmount) {
                                    String pin = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (pin != null && !TextUtils.isEmpty(pin)) {
                                        Intent toIntent = new Intent(mContext, PayUtilityNewActivity.class);
                                        mContext.startActivity(toIntent);
                                    } else {
                                        Intent toIntent = new Intent(mContext, TransactionSetupActivity.class);
                                        toIntent.putExtra("isSettings", true);
                                        toIntent.putExtra("isForSend", true);
                                        toIntent.putExtra("isRecharge", true);
                                        mContext.startActivity(toIntent);
                                    }

                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    String message = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                    String finalMsg =  String.format(message, redemAmount);
                                    showRequiredamtDialog(finalMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_exchange.setOnClickListener(v -> {
                            try {

                                if (freezeStatus == 1) {
                                    String qrFreeze = getString(R.string.freeze_mesg);
                                    showErrorDialog(qrFreeze);
                                } else {

                                    // Exchange needs a reward strictly above the minimum exchange
                                    // amount, and the freeze check comes first.
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent exchange_next = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(exchange_next);

                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        String mesg = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                        String finalMsg =  String.format(mesg, exchangeAmout);
                                        showRequiredamtDialog(finalMsg);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_inactive.setOnClickListener(v->{
                            try{
                                // The adapter position is read at tap time so the alert gets the
                                // row's current index.
                                int pos = viewHolder.getAdapterPosition();
                                showInactiveAlert(type, pos, mContext);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return null == currencyList ? 0 : currencyList.size();
        }

         /**
          * Removes the first null entry, which is the progress row, and notifies its removal; a
          * list without one is left as it is.
          */
         public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty() && currencyList.contains(null)) {
                    int position = currencyList.indexOf(null);
                    size = currencyList.size();
                    currencyList.remove(position);
                    notifyItemRemoved(position);
                    size--;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

         /**
          * Removes the wallet by equality, then notifies the removal at position and rebinds the
          * rows after it.
          */
         public void deleteItem(CurrencyType currencyType, int position) {
            try {
                currencyList.remove(currencyType);
                size = currencyList.size();
                if (currencyList == null) {
                    currencyList = new ArrayList<>();
                }
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, size);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Copies mcList into the adapter's own list, so later changes to the source list are not
         * shown until the next addAll.
         */
        public void addAll(final List<CurrencyType> mcList) {
            try {
                currencyList.clear();
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyDataSetChanged();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Entries equal to ones in mcList are removed first and then all of mcList is appended, so
         * updated entries move to the end.
         */
        public void addItemMore(final List<CurrencyType> mcList) {
            try {
                int pos = currencyList.size();
                // Replace entries already present, then append the new ones
                currencyList.removeAll(mcList);
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyItemRangeChanged(pos, size);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Appends a page and notifies only the inserted range, starting at the old end of the
         * list.
         */
        public void addMore(final List<CurrencyType> mcList) {
            try {
                int pos = currencyList.size();
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyItemRangeInserted(pos, mcList.size());
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        public void addItem(CurrencyType chatModel, int pos) {
            try {
                size = currencyList.size() +1;
                currencyList.add(chatModel);
                notifyItemInserted(pos);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Appends the wallet to the adapter and inserts it into the fragment's totalCurrencies at
         * the same index, which getAllBalance uses when a fetch brings a new wallet.
         */
        public void addItem(CurrencyType chatModel) {
            try {
                int pos = currencyList.size();
                size = pos+1;
                currencyList.add(pos,chatModel);
                notifyItemInserted(pos);
                totalCurrencies.add(pos,chatModel);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Replaces a row only when position is below size, and passes the wallet as the change
         * payload.
         */
        public void updateItem(CurrencyType chatModel, int position) {
            try {
                if (position < size){
                 currencyList.set(position, chatModel);
                notifyItemChanged(position,chatModel);}
            }catch(Exception e){
                e.printStackTrace();
            }
        }

         /**
          * Adds a null progress row and calls loadMoreItems right away, which removes that row
          * through dismissLoading and appends the next page.
          */
         public void showLoading() {
            if (isMoreLoading && currencyList != null) {
                isMoreLoading = false;
                // A null entry stands for the progress row
                currencyList.add(null);
                notifyItemInserted(currencyList.size() - 1);
                loadMoreItems();
            }
        }

        /**
         * Re-arms showLoading; loadMore calls it before each request for another page.
         */
        public void setMore(boolean isMoreLoading) {
            this.isMoreLoading = isMoreLoading;
        }

        private class CurrencyHolder extends RecyclerView.ViewHolder {

            private ImageView iv_logo, iv_currency_symbol, iv_currencysymbol;
            private TextView tv_fav, tv_currency, tv_receive, tv_send, tv_invite, tv_view, tv_exchange, tv_inactive, tv_currency_name;
            private TickerView tv_coin_graph, tv_currentrate;
            private TickerView tv_total_coins, tv_balance;
            private LinearLayout ll_sub, ll_coins, ll_coingraph;
            private View view_line, view_walletcolor;
            private ImageView iv_star;
            private WebView webView;
            private ProgressBar progressBar;

            /**
             * Looks up every view once per holder and sets its typeface, so binding only changes
             * text, visibility and listeners.
             */
            private CurrencyHolder(View itemView) {
                super(itemView);

                iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
                iv_currency_symbol = (ImageView) itemView.findViewById(R.id.iv_currency_symbol);
                iv_currencysymbol = (ImageView) itemView.findViewById(R.id.iv_currencysymbol);

                tv_currency_name = (TextView) itemView.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                tv_currency_name.setSingleLine(true);

                tv_total_coins = (TickerView) itemView.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);

                tv_balance = (TickerView) itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);

                tv_currentrate = (TickerView) itemView.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);

                tv_currency = (TextView) itemView.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);

                ll_coins = (LinearLayout) itemView.findViewById(R.id.ll_coins);

                tv_send = (TextView) itemView.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);

                tv_receive = (TextView) itemView.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);

                ll_sub = (LinearLayout) itemView.findViewById(R.id.ll_sub);
                tv_view = (TextView) itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);

                tv_invite = (TextView) itemView.findViewById(R.id.tv_invite);
                tv_invite.setTypeface(mRegular);

                view_line = itemView.findViewById(R.id.view_line);

                tv_exchange = itemView.findViewById(R.id.tv_exchange);
                tv_exchange.setTypeface(mRegular);

                tv_inactive = itemView.findViewById(R.id.tv_inactive);
                tv_inactive.setTypeface(mRegular);

                tv_coin_graph = itemView.findViewById(R.id.tv_coin_graph);
                tv_coin_graph.setTypeface(mRegular);

                view_walletcolor = itemView.findViewById(R.id.view_walletcolor);

                tv_fav = itemView.findViewById(R.id.tv_fav);
                tv_fav.setTypeface(mRegular);

                iv_star = itemView.findViewById(R.id.iv_star);

                webView = itemView.findViewById(R.id.webView);

                progressBar = itemView.findViewById(R.id.progressBar);

                ll_coingraph = itemView.findViewById(R.id.ll_coingraph);
            }
        }

    }
}
