package com.mellevik.org.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.mellevik.org.model.WalletTypes;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.swipeviews.ViewBinderHelper;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.NetworkStringCallback;
import com.mellevik.org.utils.StringCallRequest;
import com.mellevik.org.utils.Util;
import com.google.android.gms.vision.barcode.Barcode;
import com.robinhood.ticker.TickerView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallets screen: binds the wallet and favourites views, the gain and loss panels and the referral
 * dialog, and reloads on pull-to-refresh. PIC_URL, REFERRAL_URL, REFERRAL_SHARE_URL and
 * CURRENCY_URL are used unqualified and come from ExtrasKey.
 *
 * Wallet screen that lists currencies ten at a time, switches between all, pinned and active
 * lists, and changes the price-change period (timePos 0 = 24 hours, 1 = 1 hour, 2 = 7 days). It
 * also downloads or shares referral images and sends scanned QR codes on for a transaction.
 *
 * Shows the user's active wallets. It supports pull-to-refresh and stops the app for re-login when
 * the server reports an authentication error.
 *
 * Wallet screen: shares the referral invite, submits upline codes, and checks KYC and freeze state
 * before opening the send screen.
 *
 * Wallet list screen with a market discovery block that shows the top three gainers and top three
 * losers for the selected period. mContext is cast to Activity for dialogs and screen transitions.
 *
 * Lists the user's currencies and the reward wallet, with pull-to-refresh. Period, rank mode and
 * reward thresholds come from the fields below.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Bundle key for the last scanned Barcode. onSaveInstanceState writes barcodeResult under it,
     * and onCreateView reads it back only when a saved state exists and the stored value is
     * non-null.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * Request code passed by requestGallery and matched in onRequestPermissionsResult, where a
     * grant resumes the referral image downloads chosen by isRDialog.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    /**
     * Both storage permissions are requested together. requestGallery treats the pair as granted
     * only when neither check returns PERMISSION_DENIED.
     */
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Guard against overlapping active-wallet requests. getAllBalance sets it just before sending,
     * and both network callbacks clear it; init starts it at false.
     */
    public boolean isWalletRunning;
    /**
     * Host activity captured in onCreateView before anything else runs. Many paths cast it to
     * Activity for runOnUiThread, finish and transitions, so it must be an Activity instance.
     */
    private Context mContext;
    /**
     * Most recent scan result. The scanner listener stores it, it is passed on to the send flow,
     * and it survives recreation through BARCODE_KEY.
     */
    private Barcode barcodeResult;
    /**
     * Mirrors the last value given to setUserVisibleHint. onResume reloads balances only while
     * this is true.
     */
    private boolean isVisible;
    /**
     * Profile shown in the header. It comes from the "profile" argument, from a broadcast extra,
     * or from the database's master profile when a "tokens" broadcast arrives.
     */
    private Profile profile;
    private boolean isLoaded;
    private boolean isChartLoaded;
    /**
     * Database helper shared through the application. init assigns it, and it is used from the
     * background loader threads as well as from the UI thread.
     */
    private MellevikDbHelper dbHelper;
    /**
     * Row count of totalCurrencies after the last database load. loadMoreItems pages against it,
     * the scroll listener uses it as a threshold, and it sets the item view cache size.
     */
    private int totalSize;
    /**
     * Local copies of the referral images. DownloadImage fills file, and the share-image tasks
     * fill refFile; sendReferral attaches refFile first, falls back to file, and uses plain text
     * when neither exists on disk.
     */
    private File file, refFile;
    /**
     * pathName and pathRefName keep the bare image names from preferences before init prefixes the
     * URLs, because the local file paths are built from the bare names. currencyLogo ends up as a
     * full URL built with CURRENCY_URL.
     */
    private String pathName, pathRefName,currencyName, currencyLogo;
    /**
     * currencyAdapter drives rv and is replaced whenever the list mode changes; sortAdapter drives
     * rv_sort for sort results. A period change notifies both when no gainer or loser sort is
     * active.
     */
    private CurrencyAdapter currencyAdapter, sortAdapter;
    /**
     * Non-pinned currencies reloaded by refreshTotalList with the "0" selector; favCurrencies
     * comes from the same query with "1".
     */
    private List<CurrencyType> dbCurrencies;
    /**
     * Read once from preferences in init. A value of 1 blocks both sending and exchanging with an
     * error dialog that finishes the host activity.
     */
    private int freezeStatus;
    /**
     * Rebuilt on every parsed server response in getAllBalance, so a response without wallets
     * leaves it empty and updateData shows the no-data text.
     */
    private List<WalletTypes> totalWalletTypes;
    /**
     * Reset to 0 in onResume and onRefresh before a reload.
     */
    private int pageNo = 0;
    /**
     * totalCurrencies feeds the paged main list, activeCurrencies and favCurrencies feed the
     * list-mode views, and the six gain and loss lists hold the same currencies in different sort
     * orders per period. showWalletDialog shows the first three of the pair that matches timePos.
     */
    private List<CurrencyType> totalCurrencies, activeCurrencies, gain1hrList, loss1hrList, gain24hrList, loss24hrList, gain7dList, loss7dList, favCurrencies;
    /**
     * referdialog holds the upline-code dialog and filterdialog the sort dialog. Their dismiss
     * helpers null the fields, so a null field means no dialog of that kind is open.
     */
    private Dialog referdialog, filterdialog;
    private AppSucessDialog appSucessDialog;
    /**
     * The single progress dialog. showProgress dismisses the previous one first, so this field
     * tracks at most one open progress dialog.
     */
    private TransparentProgressDialog dialog;
    /**
     * Session-expired dialog. showTokenExpireDialog replaces any open one, so repeated auth errors
     * do not stack dialogs.
     */
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;
    private OrangeDialog orangeDialog;
    /**
     * Confirmation dialog for deactivating a wallet row. onDestroyView dismisses it if it is still
     * showing.
     */
    private InactiveDialog inactiveDialog;
    /**
     * exchangeAmout:
     * Display text of the exchange minimum, inserted into the alert. minExchangeAmout is the
     * numeric value actually compared.
     */
    private String exchangeAmout, redemAmount, sixPin, refShareImg, refImg, refDesc;
    /**
     * rewardAmt:
     * Compared against minRedemAmount and minExchangeAmout before redeem or exchange screens are
     * opened.
     */
    private double minExchangeAmout, mEVRBalance,  rewardAmt;
    /**
     * Parsed in init from the "minRedeem" and "minRwLink" preferences after commas are removed, so
     * "1,500" becomes 1500.0. When a preference is empty the value stays 0, and sendReferral then
     * skips its balance check.
     */
    private double minRedemAmount, minAmount;
    /**
     * The "minRwLink" preference text with commas stripped. It is inserted into the
     * minimum-balance alert that sendReferral shows.
     */
    private String minRAmount;
    /**
     * Input field of the most recent upline-code dialog. getNodeAPIAuth reads it again when it
     * retries a code submission after a session refresh, and both callbacks of refPopupReq clear
     * it.
     */
    private EditText et_referal_code;
    /**
     * filterPos:
     * Index of the chosen filter row, following the mapping noted at the click handler.
     *
     * timePos:
     * Period selector: 1 is 1h, 2 is 7d, anything else is 24h.
     * Selects which change and graph period rows display. See the branch in onBindViewHolder.
     */
    private int filterPos, timePos, subIndex;
    /**
     * Reloaded from the database and sorted in place by FilterTypeAdapter. updateAdapter then
     * shows it in rv_sort.
     */
    private List<CurrencyType> sortCurrencies;
    /**
     * popupWindow is the list-mode menu and popupWindow1 the period menu. Each menu dismisses both
     * before it opens, so only one is shown at a time.
     */
    private PopupWindow popupWindow, popupWindow1;
    /**
     * Last direction reported to the host by the scroll listener. The listener sends a broadcast
     * only when the direction changes, not on every scroll event.
     */
    private boolean scrollUp;
    /**
     * rv shows the main, pinned, active or server wallet list; rv_sort shows sorted results.
     * updateAdapter and the list-mode methods switch which one is visible.
     */
    private RecyclerView rv, rv_sort;
    private int y;
    /**
     * Time in milliseconds of the last reload that passed the throttle in getAllBalance. A value
     * of 0 lets the next call through at once; onRefresh and failed requests reset it to 0.
     */
    private long refreshMillisec;
    /**
     * True only while the rank ordering is selected.
     * When true, currency rows show "#" plus the rank instead of the currency type.
     */
    private boolean isRank;
    /**
     * Screen height in pixels read in init. The sort dialog takes a third of it, so a 1920-pixel
     * screen gives a 640-pixel dialog.
     */
    private int height;
    /**
     * Chooses which referral download runs after storage permission is granted: true downloads the
     * invite image and then shows the referral dialog, false downloads the share image and then
     * shares it.
     */
    private boolean isRDialog = true;
    /**
     * Typefaces loaded once in init and applied to every view and view holder this class creates.
     */
    private Typeface mRegular, mBold, msemibold, mmedium;
    /**
     * ll_wmain is the main container, kept invisible until a database load finishes. The gain and
     * loss rows form the market block that showWalletDialog fills.
     */
    private LinearLayout ll_wmain, ll_loss, ll_gain, ll_holdingsList, ll_wallets, ll_gain1, ll_gain2, ll_gain3, ll_loss1, ll_loss2, ll_loss3,
            ll_invite, ll_discovery;
    /**
     * Label of the currently chosen sort option. FilterTypeAdapter compares it with each option,
     * ignoring case, to mark the radio button and to ignore a tap on the option that is already
     * selected.
     */
    private String fromFilterType;
    private View rootview;
    private ProgressBar progressBar1;
    /**
     * Background loader threads. onDestroyView interrupts and nulls them, and the UI callbacks
     * they post check the field for null before touching views.
     */
    private Thread thread, thread1, thread2;
    /**
     * TickerView counters. Text set with the animate flag false appears at once; with true it
     * rolls to the new value.
     */
    private TickerView tv_totalCoins, tv_loss_value, tv_top_value, tv_top_value1, tv_top_value2, tv_loss_value1, tv_loss_value2;
    private TextView tv_active, tv_loss, tv_price, tv_change, tv_gain, tv_holdings, tv_no_data, tv_loss_no, tv_top_type, tv_top_type1,
            tv_top_type2, tv_loss1, tv_loss2, tv_gain_no, tv_fav_no_data, tv_biggestloss;
    /**
     * Pull-to-refresh container. Its refreshing spinner is cleared on every path that finishes or
     * rejects a reload.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView iv_profilepic, iv_top1, iv_top2, iv_top3, iv_loss, iv_loss1, iv_loss2, img_move;
    /**
     * Sorts by currency type, case-insensitive, A to Z. If either item is a wallet row
     * (getIsWallet() == 1), it returns 2, as if the first item were greater; any exception, such
     * as a null type, yields 0.
     */
    public Comparator<CurrencyType> nameAscComparator = (s1, s2) -> {
        try {
            return s1.getIsWallet() != 1 && s2.getIsWallet() != 1 ?
                    s1.getType().toLowerCase().compareTo(s2.getType().toLowerCase()) : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Sorts by crypto balance with the largest first, because the arguments are swapped: balances
     * 5.0 and 2.0 give Double.compare(2.0, 5.0) = -1, so 5.0 comes first. Wallet rows follow the
     * same rule of returning 2.
     */
    public Comparator<CurrencyType> cryptoAscComparator = (s1, s2) -> {
        try {
            return s1.getIsWallet() != 1 && s2.getIsWallet() != 1 ?
                    Double.compare(s2.getCryptoBal(), s1.getCryptoBal()) : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Same shape as the crypto ordering but on fiat balance, largest first. Wallet rows return 2,
     * and exceptions give 0.
     */
    public Comparator<CurrencyType> fiatAscComparator = (s1, s2) -> {
        try {
            return s1.getIsWallet() != 1 && s2.getIsWallet() != 1 ?
                    Double.compare(s2.getFiatBal(), s1.getFiatBal()) : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Sorts by market value with the largest first, through the same swapped Double.compare used
     * by the balance orderings.
     */
    public Comparator<CurrencyType> marketValueAscComparator = (s1, s2) -> {
        try {
            return s1.getIsWallet() != 1 && s2.getIsWallet() != 1 ?
                    Double.compare(s2.getMarketValue(), s1.getMarketValue()) : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Sorts by getGainLossValue in ascending order, so the biggest loss comes first: -8.0 against
     * -2.0 returns -1, so -8.0 leads. Equal values fall through to 0, and wallet rows return 2.
     */
    public Comparator<CurrencyType> loss24hrComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = s1.getGainLossValue();
                double d2 = s2.getGainLossValue();
                if (d1 > d2)
                    return 1;
                else if (d1 < d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Mirror of the loss ordering, with the largest gain first: 6.0 against 1.5 returns -1, so 6.0
     * leads.
     */
    public Comparator<CurrencyType> gain24hrComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = s1.getGainLossValue();
                double d2 = s2.getGainLossValue();
                if (d1 < d2)
                    return 1;
                else if (d1 > d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Sorts by the one-hour change text, converted to a number, with the biggest loss first. A
     * null or empty change counts as 0.
     */
    public Comparator<CurrencyType> loss1hrComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = 0, d2 = 0;
                String change1hr = s1.getChange1hr();
                // Thousands separators and percent signs are removed before parsing, so
                // "-1,234.5%" becomes -1234.5. Any text that still fails to parse throws, and the
                // catch returns 0 for that pair.
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    // Only the first item's value is parsed here. The same variable is reused for
                    // the second item below, so d1 is fixed before it changes.
                    d1 = Double.parseDouble(change1hr);
                }
                change1hr = s2.getChange1hr();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d2 = Double.parseDouble(change1hr);
                }
                if (d1 > d2)
                    return 1;
                else if (d1 < d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * One-hour gains, largest first; parsing is the same as in the one-hour loss ordering, and
     * only the comparison direction differs.
     */
    public Comparator<CurrencyType> gain1hrComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = 0, d2 = 0;
                String change1hr = s1.getChange1hr();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d1 = Double.parseDouble(change1hr);
                }
                change1hr = s2.getChange1hr();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d2 = Double.parseDouble(change1hr);
                }
                if (d1 < d2)
                    return 1;
                else if (d1 > d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Seven-day losses, biggest loss first. It reads getChange7d and strips the text the same way
     * as the one-hour versions.
     */
    public Comparator<CurrencyType> loss7dComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = 0, d2 = 0;
                String change1hr = s1.getChange7d();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d1 = Double.parseDouble(change1hr);
                }
                change1hr = s2.getChange7d();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d2 = Double.parseDouble(change1hr);
                }
                if (d1 > d2)
                    return 1;
                else if (d1 < d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Seven-day gains, largest first, with the same text cleanup and the same zero default for
     * empty values.
     */
    public Comparator<CurrencyType> gain7dComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                double d1 = 0, d2 = 0;
                String change1hr = s1.getChange7d();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d1 = Double.parseDouble(change1hr);
                }
                change1hr = s2.getChange7d();
                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                    if(change1hr.contains(","))
                        change1hr = change1hr.replaceAll(",", "");
                    if(change1hr.contains("%"))
                        change1hr = change1hr.replaceAll("%", "");
                    d2 = Double.parseDouble(change1hr);
                }
                if (d1 < d2)
                    return 1;
                else if (d1 > d2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * Sorts by numeric rank in ascending order, so rank 1 leads. Only the rank sort option selects
     * it, and that option also sets isRank so rows show "#" and the rank.
     */
    public Comparator<CurrencyType> rankAscComparator = (s1, s2) -> {
        try {
            if(s1.getIsWallet() != 1 && s2.getIsWallet() != 1) {
                int r1 = s1.getRank();
                int r2 = s2.getRank();
                if (r1 > r2)
                    return 1;
                else if (r1 < r2)
                    return -1;
            } else return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };
    /**
     * The seven sort labels in a fixed order. FilterTypeAdapter maps each position to an ordering,
     * so adding or moving a label changes which sort a tap runs.
     */
    private ArrayList<String> strings;
    /**
     * Declared alongside the other dialog fields; the overload dismissDialog(AlertDialogCallback)
     * accepts this type.
     */
    private AlertDialogCallback alertDialogCallback;

    /**
     * The KYC prompt currently shown. Each show method dismisses the previous one before it builds
     * a new one.
     */
    private KYCDialogCallback kycDialogCallback;
    /**
     * Handles the four local actions registered in onCreateView. The extras are tested as an
     * else-if chain, so when an intent carries several of them only the first match in this order
     * is handled.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                Util.showLog("notifyTransfers wallet......");
                // A null intent is ignored.
                if(intent != null)
                {
                    if(intent.hasExtra("profile"))
                    {
                        // A profile extra is shown directly, without a database read.
                        profile = intent.getParcelableExtra("profile");
                        displayProfile(profile);
                    }
                    else if(intent.hasExtra("tokens"))
                    {
                        // A "tokens" extra reloads the master profile from the database instead of
                        // reading it from the intent.
                        profile = dbHelper.getMasterProfile();
                        displayProfile(profile);
                    }
                    else if(intent.hasExtra("isFav"))
                    {
                        // Favourite changes need no refresh here
                    }
                    else if(intent.hasExtra("isMarket"))
                    {
                        // Market changes only redraw the top-three block, using the lists for the
                        // current timePos.
                        refreshTopList();
                    }
                    else if(intent.hasExtra("favAtype"))
                    {
                        // favAtype marks the currency as pinned (flag 1) in the cached lists and
                        // reloads the main lists; the false argument leaves any progress dialog
                        // and the hidden main view as they are.
                        CurrencyType currencyType = intent.getParcelableExtra("favAtype");
                        if (currencyType != null)
                          refreshTotalList(currencyType, 1, false);
                    }else if(intent.hasExtra("favRtype"))
                    {
                        // favRtype unpins the currency (flag 0) the same way.
                        CurrencyType currencyType = intent.getParcelableExtra("favRtype");
                        if (currencyType != null) {
                            refreshTotalList(currencyType, 0, false);
                        }
                    }
                    else if(intent.hasExtra("refList"))
                    {
                        // refList hides the main view behind a progress dialog. refreshTotalList,
                        // called with isFav true, redraws the top lists, dismisses the dialog and
                        // shows the view again.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        refreshTotalList(null, 0,  true);
                    }
                    else if(intent.hasExtra("refTime"))
                    {
                        // refTime goes through onRefresh, which resets the throttle, so the reload
                        // runs unless a request is already in flight.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        onRefresh();
                    }
                    else if(intent.hasExtra("refreshWallets"))
                    {
                        // refreshWallets behaves the same as refTime: progress dialog, main view
                        // hidden, throttle reset.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        onRefresh();
                    }
                    else if(intent.hasExtra("historyRef"))
                    {
                        // historyRef reloads without a progress dialog and without hiding the main
                        // view.
                        onRefresh();
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the fragment with no arguments, so profile stays null until a broadcast supplies
     * one.
     */
    public static WalletsFragment newInstance()
    {
        return new WalletsFragment();
    }

    /**
     * The order matters: mContext must be set before getExtras and init, which read preferences
     * through it, and init must run before the referral dialog because it fills pathName.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            Util.showLog("onCreateView");
            // Inflated without attaching, as onCreateView requires. init then looks up every view
            // in this root.
            rootview = inflater.inflate(R.layout.activity_main, container, false);
            mContext = getActivity();
            // Marks a load as started; loadDBItems sets it to false when the database has no
            // currencies, and onRefresh clears it.
            isLoaded = true;
            getExtras();
            Util.setLocale(mContext);
            init();
           // requestGallery returns true when it had to ask for storage permission. The referral
           // dialog is then shown only after a grant, through the download path in
           // onRequestPermissionsResult.
           if(!requestGallery()){
                showRefferalDialog();
            }

            // Restores the last scan only when the saved value is non-null, so a previous scan is
            // not cleared by an empty entry.
            if(savedInstanceState != null) {
                Barcode restoredBarcode = savedInstanceState.getParcelable(BARCODE_KEY);
                if(restoredBarcode != null) {
                    barcodeResult = restoredBarcode;
                }
            }

            // One receiver serves all four actions, so the single unregisterReceiver call in
            // onDestroyView removes every registration.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Transfer"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));

            // Removes the cash wallet rows from the database before the first load reads
            // currencies.
            dbHelper.deleteCashWallet();
            // true routes to loadDBItems, which loads on a background thread and shows the first
            // page when it finishes.
            displayAdapter(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Reads the optional "profile" argument; without arguments the profile stays as it was.
     */
    private void getExtras()
    {
        try
        {
            Bundle extras = getArguments();
            if(extras != null)
            {
                if(extras.containsKey("profile"))
                {
                    profile = extras.getParcelable("profile");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads preferences, parses the stored thresholds, looks up views and sets the initial list
     * state. Every step shares one try block, so an exception stops all the remaining steps,
     * including the sort labels and the scroll listener.
     */
    private void init() {
        try {
            // freezeStatus is read once here and not refreshed later, so a change in the
            // preference takes effect when the view is recreated.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            // A zero timestamp lets the first getAllBalance call through the two-minute throttle.
            refreshMillisec = 0;
            // Every list starts empty, so the loaders and the click handlers never see a null list
            // before the first load.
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
            totalWalletTypes = new ArrayList<>();
            isWalletRunning = false;
            appAlertDialog = new AppAlertDialog(mContext);

            Util.getIntValuePreferences(mContext, "refCodeStatus");

            // Cash wallet balance from preferences. It is parsed into rewardAmt further down,
            // after commas are removed.
            String caskWallet = Util.getValuePreferences(mContext, "cashWallet");
            minRAmount = Util.getValuePreferences(mContext, "minRwLink");
            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");

            String refCode = Util.getValuePreferences(mContext, "refCode");
            refDesc = Util.getValuePreferences(mContext, "refDesc");
            refImg = Util.getValuePreferences(mContext, "refImg");
            refShareImg = Util.getValuePreferences(mContext, "refShareImg");
            // The display height is kept so the sort dialog can size itself to a third of the
            // screen.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;

            // Without a stored description, the share text falls back to PIC_URL followed by
            // "ref_" and the stored referral code.
            if (refDesc == null || TextUtils.isEmpty(refDesc)) {
                refDesc = PIC_URL + "ref_" + refCode;
            }

            // The bare name is saved in pathName before the URL prefix is added, because the local
            // file is named after the bare name while the download uses the full URL.
            if (refImg != null && !TextUtils.isEmpty(refImg)) {
                pathName = refImg;
                refImg = REFERRAL_URL + refImg;
            }
            // Same split for the share image: the bare name goes to pathRefName and the full URL
            // stays in refShareImg.
            if (refShareImg != null && !TextUtils.isEmpty(refShareImg)) {
                pathRefName = refShareImg;
                refShareImg = REFERRAL_SHARE_URL + refShareImg;
            }

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            mBold = Util.getRegularBold(mContext);
            // The stored symbol name becomes a full URL with CURRENCY_URL. CurrencyAdapter loads
            // it next to rates when no fiat symbol text is stored.
            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                currencyLogo = CURRENCY_URL + currencyLogo;
            }

            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            // The main container stays invisible until the database load finishes in loadDBItems
            // or refreshTotalList.
            ll_wmain = rootview.findViewById(R.id.drawer);
            ll_wmain.setVisibility(View.INVISIBLE);
            swipeRefreshLayout = rootview.findViewById(R.id.ll_swipe);
            // Pull-to-refresh calls onRefresh on this fragment.
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_price = rootview.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_holdings = rootview.findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mmedium);
            // Tapping the holdings header opens the sort dialog.
            rootview.findViewById(R.id.ll_holdings).setOnClickListener(this);

            // Fixed size and a linear layout; the adapter is attached later by the list-mode
            // methods.
            rv = rootview.findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            rv.setLayoutManager(llm);
            llm.setSmoothScrollbarEnabled(true);
            llm.setSmoothScrollbarEnabled(true);


            // Spinner shown while the list has no data; loadMoreItems hides it once rows exist.
            progressBar1 = rootview.findViewById(R.id.progressBar1);


            // The price header opens the period menu.
            rootview.findViewById(R.id.ll_price).setOnClickListener(this);
            // The database helper is assigned here. Nothing in init before this line uses it, and
            // the background loaders run only after init returns.
            dbHelper = MellevikApplication.getDBInstance();
            ll_invite = rootview.findViewById(R.id.ll_invite);
            ll_invite.setOnClickListener(this);

            // The close icon hides the invite banner through onClick.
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

            // Closing the market block hides it for now; showWalletDialog shows it again the next
            // time it runs with the preference on.
            ImageView iv = rootview.findViewById(R.id.iv_close1);
            iv.setOnClickListener(v -> ll_discovery.setVisibility(View.GONE));

            ll_wallets = rootview.findViewById(R.id.ll_wallets);

            // Second list used only for sort results; updateAdapter makes it visible and hides the
            // wallet list.
            rv_sort = rootview.findViewById(R.id.rv_sort);
            rv_sort.setHasFixedSize(true);

            LinearLayoutManager llm1 = new LinearLayoutManager(mContext);
            rv_sort.setLayoutManager(llm1);
            llm1.setSmoothScrollbarEnabled(true);

            tv_no_data = rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);

            // Tapping the list-mode header toggles the list-mode dropdown.
            ll_holdingsList = rootview.findViewById(R.id.ll_holdingsList);
            ll_holdingsList.setOnClickListener(this);

            // Header text is the currency name, a space and the localized price label. It is left
            // unchanged when no currency name is stored.
            if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                String str = currencyName + " " + getString(R.string.price);
                tv_price.setText(str);
            }

            tv_fav_no_data = rootview.findViewById(R.id.tv_fav_no_data);
            tv_fav_no_data.setTypeface(mRegular);
            // The empty-pinned message is clickable and opens the active list screen.
            tv_fav_no_data.setOnClickListener(this);


            tv_totalCoins = rootview.findViewById(R.id.tv_totalCoins);
            // Checked for null because the layout may not contain this counter.
            if (tv_totalCoins != null){
                tv_totalCoins.setTypeface(mRegular);
            }

            // The empty-pinned text is an HTML string resource, rendered with Html.fromHtml.
            tv_fav_no_data.setText(Html.fromHtml(getString(R.string.not_fav_found)));
            // Shows the profile from the arguments; displayProfile returns at once when it is
            // null.
            displayProfile(profile);

            // Threshold strings are stored with thousands separators, so "1,250.50" becomes
            // 1250.5. An unparsable value throws into the outer catch and skips the rest of init.
            if (caskWallet != null && !TextUtils.isEmpty(caskWallet)) {
                if (caskWallet.contains(",")) {
                    caskWallet = caskWallet.replaceAll(",", "");
                }
                rewardAmt = Double.parseDouble(caskWallet);
            }
            if (minRAmount != null && !TextUtils.isEmpty(minRAmount)) {
                if (minRAmount.contains(",")) {
                    minRAmount = minRAmount.replaceAll(",", "");
                }
                minAmount = Double.parseDouble(minRAmount);
            }
            if (redemAmount != null && !TextUtils.isEmpty(redemAmount)) {
                if (redemAmount.contains(",")) {
                    redemAmount = redemAmount.replaceAll(",", "");
                }
                minRedemAmount = Double.parseDouble(redemAmount);
            }
            if (exchangeAmout != null && !TextUtils.isEmpty(exchangeAmout)) {
                if (exchangeAmout.contains(",")) {
                    exchangeAmout = exchangeAmout.replaceAll(",", "");
                }
                minExchangeAmout = Double.parseDouble(exchangeAmout);
            }
            // The crypto-currency label starts as the selected sort, so its radio button is marked
            // the first time the dialog opens.
            fromFilterType = getResources().getString(R.string.crypto_currency);
            // Positions 0 to 6 must keep this order; FilterTypeAdapter maps them to name, crypto,
            // fiat, market value, rank, gainers and losers.
            strings.add(getResources().getString(R.string.crypto_currency));
            strings.add(getResources().getString(R.string.crypto_balance));
            strings.add(getResources().getString(R.string.fiat_currency));
            strings.add(getResources().getString(R.string.marketprice));
            strings.add(getResources().getString(R.string.market_capitalization));
            strings.add(getResources().getString(R.string.price_change));
            strings.add(getResources().getString(R.string.price_changeltoh));

            // Tell the host to show or hide its tabs depending on scroll direction
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The show and hide tab broadcasts are sent only when there are more than ten
                    // currencies.
                    if (totalSize > 10) {
                        // Scrolling up with dy < 0 after a downward scroll sends tabs=false; the
                        // flag flips so the same direction is not reported twice.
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

            // The progress dialog stays up until loadDBItems or refreshTotalList dismisses it.
            showProgress(Util.getStringResourceByName(mContext, R.string.verifying));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bottom upline-code dialog with the given window animation. Any earlier instance
     * is closed first so referdialog holds only one.
     */
    private void showReferalDialog(int animation) {
        try {
            dismissDialog();
            referdialog = new Dialog(mContext);
            referdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referdialog.setContentView(R.layout.dialog_referal);
            Window window = referdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            // The animation and width are written into the window attributes object that was
            // already applied above.
            referdialog.getWindow().getAttributes().windowAnimations = animation;
            referdialog.getWindow().getAttributes().width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Outside taps do not close the dialog; only the close icon or a successful code
            // update does.
            referdialog.setCanceledOnTouchOutside(false);
            referdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            referdialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());
            Button btn_ok = referdialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(mRegular);
            et_referal_code = referdialog.findViewById(R.id.et_referal_code);
            et_referal_code.setTypeface(mRegular);
            TextView tv_refcode = referdialog.findViewById(R.id.tv_refcode);
            tv_refcode.setTypeface(mRegular);
            // The OK button is shown only while the trimmed input is non-empty, so "   " keeps it
            // hidden.
            et_referal_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (et_referal_code.getText().toString().trim().length() > 0) {
                            btn_ok.setVisibility(View.VISIBLE);
                        } else {
                            btn_ok.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The trimmed code is sent; refPopupReq also ignores an empty string.
            btn_ok.setOnClickListener(v -> refPopupReq(et_referal_code.getText().toString().trim()));
            referdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the referral dialog if showing and nulls the field, so later calls do nothing.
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
     * Resets paging and the rank flag, then reads the "dashboardFav" preference: 2 labels the list
     * as pinned and hides the spinner, 1 labels it as a list, and any other value hides the label
     * and clears the sort selection. true loads from the database; false only pages the cached
     * list.
     */
    private void displayAdapter(boolean isFromDb) {
        try {
            subIndex = 0;
            isRank = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            ll_wallets.setVisibility(View.VISIBLE);
            rv_sort.setVisibility(View.GONE);
            // A fixed label is stored here. The dialog marks an option only when its text equals
            // this label ignoring case.
            fromFilterType = "Cryptocurrency Type (A-Z)";
            int value = Util.getIntValuePreferences(mContext, "dashboardFav");
            if (value == 2) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.pinned));
            } else if (value == 1) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.list));
            } else {
                tv_active.setVisibility(View.GONE);
                fromFilterType = "";
                // filterPos -1 means no gainer or loser sort is active, so period changes just
                // rebind the existing adapters.
                filterPos = -1;
            }
            if (isFromDb) {
                loadDBItems();
            } else {
                // The paging path sets isChartLoaded and shows the next page from totalCurrencies
                // without touching the database.
                isChartLoaded = true;
                loadMoreItems();
            }

            if (value == 2) {
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the currency lists from the database on a background thread,
     * sorts the gain/loss lists and then shows the first page of items.
     */
    private void loadDBItems() {
        thread = new Thread(() -> {
            try {
                // The main list is read first; its size sets totalSize, which limits paging.
                totalCurrencies = dbHelper.getTotalCurrencyInfo(true,
                        false);
                // The sort list and the active list come from two separate calls, so sorting one
                // does not reorder the other through a shared reference.
                sortCurrencies = dbHelper.getCurencyInfo(true);
                activeCurrencies = dbHelper.getCurencyInfo(true);
                gain24hrList = dbHelper.getWalletCurrencyList(true);
                // The other five period lists get the same element objects appended, and each list
                // is then sorted with its own comparator. Because the objects are shared, a flag
                // changed on one entry shows up in every list that holds it.
                loss24hrList.addAll(gain24hrList);
                loss1hrList.addAll(gain24hrList);
                gain1hrList.addAll(gain24hrList);
                loss7dList.addAll(gain24hrList);
                gain7dList.addAll(gain24hrList);

                // With no rows, totalSize keeps its previous value and isLoaded becomes false.
                if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                    totalSize = totalCurrencies.size();
                } else {
                    isLoaded = false;
                }

                // Each list is sorted only when non-empty; the sort order puts gains or losses
                // first for the chosen period.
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

                ((Activity) mContext).runOnUiThread(() -> {
                    // The thread field is null after onDestroyView, so a load that finishes after
                    // the view is gone does not touch it.
                    if (thread != null) {
                        try {
                            // The container becomes visible only after the lists are sorted, so
                            // the user never sees a half-filled list.
                            ll_wmain.setVisibility(View.VISIBLE);
                            // Paging restarts at the first row before the first page is added.
                            subIndex = 0;
                            dismissProgress();
                            loadMoreItems();
                            // The market block is drawn with the 24-hour lists here, whatever
                            // timePos holds.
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
     * function to load incremental items
     */
    private void loadMoreItems() {
        try {
            List<CurrencyType> currencyList;
            // Once every row has been paged in, only the loading placeholder is removed.
            if (subIndex >= totalSize) {
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
                return;
            }

            // Pages ten rows at a time: with 23 rows, the calls add rows 0 to 9, then 10 to 19,
            // then the 3 rows left (20 to 22); the fourth call stops at the check above.
            if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                currencyList = new ArrayList<>();
                int itemsLeft = totalSize - subIndex;
                try {
                    if (itemsLeft > 10) {
                        // subList is a view of totalCurrencies; addMore and addAll copy its
                        // elements into the adapter's own list.
                        currencyList = totalCurrencies.subList(subIndex, subIndex + 10);
                        subIndex = subIndex + 10;
                    } else {
                        currencyList = totalCurrencies.subList(subIndex, subIndex + itemsLeft);
                        subIndex = subIndex + itemsLeft;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Any page, even an empty one, switches the list on and the spinner off.
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);

                if (!currencyList.isEmpty()) {
                    // Later pages remove the placeholder and append; the first page builds the
                    // adapter in mode 0, the only mode whose binding of the last row asks for the
                    // next page.
                    if (currencyAdapter != null) {
                        currencyAdapter.dismissLoading();
                        currencyAdapter.addMore(currencyList);
                    } else {
                        currencyAdapter = new CurrencyAdapter(mContext, 0);
                        currencyAdapter.addAll(currencyList);
                        rv.setAdapter(currencyAdapter);
                        // keep every row cached so view holder data is not recycled
                        rv.setItemViewCacheSize(totalSize);
                    }
                } else {
                    if (currencyAdapter != null) {
                        currencyAdapter.dismissLoading();
                    }
                }

            } else {
                // With no cached currencies, the list is hidden and the spinner keeps showing.
                rv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Dispatches the header taps registered in init; unknown ids do nothing.
            switch (v.getId()) {
            case R.id.ll_holdings:
                showFilterPopup(R.style.DialogAnimation_2);
                break;

            case R.id.ll_holdingsList:
                // The list-mode header toggles its dropdown: a tap while it is open closes it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopup(popupWindow);
                } else {
                    showListholdings();
                }
                break;

            case R.id.ll_price:
                // The price header toggles the period dropdown the same way.
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    dismissPopup(popupWindow1);
                } else {
                    showPriceList();
                }
                break;

            case R.id.tv_fav_no_data:
                // The empty-pinned message leads to the active list screen with a slide
                // transition.
                startActivity(new Intent(mContext, ActiveListActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.iv_close:
                // The close icon only hides the invite banner; nothing is stored, so it returns
                // when the view is recreated.
                ll_invite.setVisibility(View.GONE);
                break;

            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to dismiss popup
     *
     * @see WalletsFragment#onClick(View)
     */
    private void dismissPopup(PopupWindow popupWindow) {
        // Accepts a null or closed popup, so callers can pass either popup without checking it
        // first.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list fav/active holdings
     *
     * @see WalletsFragment#onClick(View)
     */
    @SuppressLint("SetTextI18n")
    private void showListholdings() {
        try {
            // Both popups are closed first, so the period menu never stays open under this one.
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because a PopupWindow supplies its own container.
            @SuppressLint("InflateParams") View inflatedView = layoutInflater
                    .inflate(R.layout.view_list, null, false);
            // Creating a PopupWindow
            popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(inflatedView);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            // Touches outside the popup close it.
            popupWindow.setOutsideTouchable(true);
            // Anchored just below the list-mode header, 15 pixels down.
            popupWindow.showAsDropDown(ll_holdingsList, 0, 15);
            TextView tv_list = inflatedView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = inflatedView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            TextView tv_days = inflatedView.findViewById(R.id.tv_days);
            tv_days.setTypeface(mRegular);
            // The third option, normally a period label, is reused here as the "both" choice.
            tv_days.setText(getString(R.string.both));
            tv_days.setVisibility(View.VISIBLE);

            // List shows the active currencies, and each option closes the popup before it
            // switches the list.
            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showActiveList();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            // Pinned shows the pinned currencies only.
            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showFavList();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            // Both shows every currency without paging.
            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showBoth();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the whole main list at once in mode 5. The sort selection is cleared so period changes
     * only rebind rows.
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
                // A new adapter replaces the paging one; mode 5 never triggers loadMore, so every
                // row is added in one call.
                currencyAdapter = new CurrencyAdapter(mContext, 5);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(totalCurrencies);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                // With no data, the no-data text and the spinner are shown together.
                progressBar1.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list fav holdings
     *
     * @see WalletsFragment#showListholdings()
     */
    private void showFavList() {
        // Shows the pinned currencies in mode 1, or the empty-pinned message when there are none.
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
                // Mode 1 adapter with every pinned row added at once.
                currencyAdapter = new CurrencyAdapter(mContext, 1);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(favCurrencies);
            } else {
                // With nothing pinned, the wallet section is hidden and only the clickable empty
                // message is left.
                tv_fav_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list active holdings
     *
     * @see WalletsFragment#showListholdings()
     */
    @SuppressLint("SetTextI18n")
    private void showActiveList() {
        // Shows the active currencies in mode 2, or the no-data text when there are none; the
        // label is shown either way.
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
                // Mode 2 adapter with every active row added at once.
                currencyAdapter = new CurrencyAdapter(mContext, 2);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(activeCurrencies);
            } else {
                tv_active.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to filter price
     *
     * @see WalletsFragment#onClick(View)
     */
    @SuppressLint("SetTextI18n")
    private void showPriceList() {
        // Builds the period dropdown, reusing the three-option layout: first option one hour,
        // second 24 hours, third seven days.
        try {
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View inflatedView = layoutInflater
                    .inflate(R.layout.view_list, null, false);

            // Creating a PopupWindow
            popupWindow1 = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow1.setContentView(inflatedView);
            popupWindow1.setAnimationStyle(R.style.Animation);
            popupWindow1.setTouchable(true);
            popupWindow1.setOutsideTouchable(true);
            // Anchored below the price header, 15 pixels down.
            popupWindow1.showAsDropDown(tv_price, 0, 15);

            TextView tv_list = inflatedView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            tv_list.setText(getString(R.string.lst_onehour));
            TextView tv_fav = inflatedView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            tv_fav.setText(getString(R.string.lst_twentyfour));
            TextView tv_days = inflatedView.findViewById(R.id.tv_days);
            tv_days.setVisibility(View.VISIBLE);
            tv_days.setTypeface(mRegular);
            tv_days.setText(getString(R.string.lst_days));

            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // Choosing the period that is already active just closes the menu.
                    if (timePos == 1) {
                        return;
                    }
                    timePos = 1;
                    // The column header changes before the data, so the header matches the rows
                    // being redrawn.
                    tv_change.setText(getString(R.string.price_1hr));
                    // The market block switches to the one-hour gain and loss lists.
                    showWalletDialog(gain1hrList, loss1hrList);
                    // If the gainer (5) or loser (6) sort is active, rv_sort is rebuilt from the
                    // one-hour list; otherwise the adapters rebind, and each row reads the new
                    // timePos.
                    if (filterPos == 5) {
                        updateAdapter(gain1hrList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss1hrList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // timePos 0 is the 24-hour period, which is also the initial value.
                    if (timePos == 0) {
                        return;
                    }
                    timePos = 0;
                    tv_change.setText(getString(R.string.change_hr));
                    // Same refresh steps as the one-hour option, with the 24-hour lists.
                    showWalletDialog(gain24hrList, loss24hrList);
                    if (filterPos == 5) {
                        updateAdapter(gain24hrList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss24hrList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // timePos 2 is the seven-day period.
                    if (timePos == 2) {
                        return;
                    }
                    timePos = 2;
                    tv_change.setText(getString(R.string.price_7d));
                    // Same refresh steps, with the seven-day lists.
                    showWalletDialog(gain7dList, loss7dList);
                    if (filterPos == 5) {
                        updateAdapter(gain7dList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss7dList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to download or share referrals
     *
     * @param isForRef true - to download referral invite code image.
     *                 false - to share referral invite code image.
     */
    private void sendReferal(boolean isForRef) {
        // Downloads only when storage permission is already granted. Otherwise requestGallery asks
        // for it, and onRequestPermissionsResult runs the matching download, chosen by isRDialog
        // rather than by this argument.
        if (!requestGallery()) {
            // The dialog path starts two tasks: DownloadImage fetches the invite image and then
            // shows the referral dialog, while DownloadSImage fetches the share image in parallel
            // without any follow-up.
            if (isForRef) {
                new DownloadImage(WalletsFragment.this.refImg, file,
                        mContext, isForRef).execute();
                new DownloadSImage(WalletsFragment.this.refShareImg, refFile, mContext)
                        .execute();

            } else {
                // The share path fetches only the share image and then calls sendReferral.
                new DownloadShareImage(WalletsFragment.this.refShareImg, refFile,
                        mContext, isForRef).execute();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only a successful result for request code 111; every other result is left to the
        // base class call above.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                // A result without the "barcode" extra passes null on to the send screen or the
                // broadcast.
                String savedBarcode = intent.getStringExtra("barcode");
                // With no six-digit PIN set, the code goes to TransactionSetupActivity in
                // settings/send mode. Otherwise it is sent as an in-process local broadcast under
                // the "com.mellevik.org.fragment.Barcode" action, which only receivers in this app
                // get.
                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                    Intent send = new Intent(mContext, TransactionSetupActivity.class);
                    send.putExtra("isSettings", true);
                    send.putExtra("isForSend", true);
                    send.putExtra("barcode", savedBarcode);
                    startActivity(send);
                } else {
                    Intent intent1 = new Intent("com.mellevik.org.fragment.Barcode");
                    intent1.putExtra("barcode", savedBarcode);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * function to start the barcode scanner
     */
    private void startScan() {
        try {
            // Starts the camera scanner with autofocus, a beep and the back camera. The listener
            // runs once per decoded code.
            new MaterialBarcodeScannerBuilder()
                    .withActivity(getActivity())
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText(Util.getStringResourceByName(mContext, R.string.scanning))
                    .withResultListener(barcodeResult -> {
                        try {
                            // Kept in the field so onSaveInstanceState can store it under
                            // BARCODE_KEY.
                            this.barcodeResult = barcodeResult;
                            // rawValue is the decoded text; an empty scan is dropped without
                            // opening anything.
                            String qrCode = barcodeResult.rawValue;
                            if (qrCode == null || TextUtils.isEmpty(qrCode)) {
                                return;
                            }
                            // Same routing as onActivityResult, except that the full Barcode
                            // parcelable also travels under "barcodeResult".
                            if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                                Intent send = new Intent(mContext, TransactionSetupActivity.class);
                                send.putExtra("isSettings", true);
                                send.putExtra("isForSend", true);
                                send.putExtra("barcode", qrCode);
                                send.putExtra("barcodeResult", this.barcodeResult);
                                startActivity(send);
                            } else {
                                Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                                intent.putExtra("barcode", qrCode);
                                intent.putExtra("barcodeResult", this.barcodeResult);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    })
                    .build()
                    .startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // barcodeResult may be null here; the restore in onCreateView ignores a null value.
        outState.putParcelable(BARCODE_KEY, barcodeResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
            // Request code 2 is the camera request. An empty result array, as happens when the
            // request is cancelled, counts as denied and shows the error dialog.
            case 2: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.cancel())
                            .show();
                } else {
                    // With the camera granted, scanning starts at once.
                    startScan();
                }
                break;
            }
            case REQUEST_GALLERY_PERMISSION: {
                // This request gates the referral downloads. If it is denied, nothing is downloaded
                // and the base class handles the result.
                if (Util.verifyPermissions(grantResults)) {
                    // isRDialog is true after showRefferalDialog. The true branch repeats the
                    // dialog download pair of sendReferal, and the false branch repeats its share
                    // download.
                    if (isRDialog) {
                        new DownloadImage(WalletsFragment.this.refImg, file,
                                mContext, isRDialog).execute();
                        new DownloadSImage(WalletsFragment.this.refShareImg, refFile, mContext)
                                .execute();
                    } else {
                        new DownloadShareImage(WalletsFragment.this.refShareImg, refFile,
                                mContext, isRDialog).execute();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the token balance, the price label and the profile picture.
     */
    public void displayProfile(Profile mProfileObj) {
        // A null profile leaves the current balance and views unchanged.
        if (mProfileObj == null) {
            return;
        }
        try {
            // Token balances may contain thousands separators, so "12,500.75" is parsed as
            // 12500.75.
            String mEVRBalanceDupli = mProfileObj.getTokens();
            String blockedBalance = mProfileObj.getTotalBlockedTokens();
            try {
                if (mEVRBalanceDupli != null && mEVRBalanceDupli.contains(",")) {
                    mEVRBalanceDupli = mEVRBalanceDupli.replaceAll(",", "");
                }
                // A null token string keeps the previous mEVRBalance instead of resetting it to 0.
                if (mEVRBalanceDupli != null) {
                    mEVRBalance = Double.parseDouble(mEVRBalanceDupli);
                }
                // An empty or missing blocked amount skips the subtraction.
                if (blockedBalance != null && !TextUtils.isEmpty(blockedBalance)) {
                    double mBlockedBalance;

                    if (blockedBalance.contains(",")) {
                        mBlockedBalance = Double
                                .parseDouble(blockedBalance.replaceAll(",", ""));
                    } else {
                        mBlockedBalance = Double.parseDouble(blockedBalance);
                    }

                    // The blocked amount is removed, and the result never goes below zero.
                    // Tokens 1000 and blocked 250 give 750. Tokens 100 and blocked 250 give 0,
                    // and equal amounts give 0 through the else branch.
                    if (mBlockedBalance > 0) {
                        if (mEVRBalance > mBlockedBalance) {
                            mEVRBalance -= mBlockedBalance;
                        } else {
                            mEVRBalance = 0;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The price header is rebuilt each time, in the same format as in init.
                if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                    String price = currencyName + " " + getString(R.string.price);
                    tv_price.setText(price);
                }
                // To show profile image
                String imagePath = mProfileObj.getProfilePic();
                // A path that exists on disk is loaded as a File; any other text is handed to
                // Glide as a string source.
                if (imagePath != null && !TextUtils.isEmpty(imagePath) && iv_profilepic != null) {
                    File profileImg = new File(imagePath);
                    if (profileImg.exists()) {
                        // Decoded at 200 by 200 pixels, skipping Glide's memory cache while using
                        // the automatic disk strategy; the error drawable replaces a failed load.
                        GlideApp.with(mContext)
                                .asBitmap().load(profileImg).override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    } else {
                        GlideApp.with(mContext)
                                .asBitmap().load(imagePath).override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the lists after a pin change. addCurrencyType is the changed currency, isHideFav the
     * flag written into its cached copies (1 pinned, 0 unpinned), and isFav true also redraws the
     * market block and ends the progress dialog.
     */
    private void refreshTotalList(final CurrencyType addCurrencyType, final int isHideFav, boolean isFav) {
        try {
            thread1 = new Thread(() -> {
                try {
                    // The "1" selector returns pinned rows and "0" the rest.
                    favCurrencies = dbHelper.getFavCurencyList(true, "1");
                    dbCurrencies = dbHelper.getFavCurencyList(true, "0");
                    // The main list is re-read with the second flag true, where the first database
                    // load passed false.
                    totalCurrencies = dbHelper.getTotalCurrencyInfo(true, true);
                    sortCurrencies = dbHelper.getCurencyInfo(true);
                    activeCurrencies = dbHelper.getCurencyInfo(true);
                    gain24hrList = dbHelper.getWalletCurrencyList(true);
                    // The loss list is a fresh copy of the gain list, so the two are sorted
                    // independently over the same element objects.
                    loss24hrList = new ArrayList<>(gain24hrList);

                    // totalSize changes only when rows exist, so an empty read keeps the old
                    // paging limit.
                    if (totalCurrencies != null && !totalCurrencies.isEmpty())
                        totalSize = totalCurrencies.size();
                    if (gain24hrList != null && !gain24hrList.isEmpty()) {
                        Collections.sort(gain24hrList, gain24hrComparator);
                    }
                    if (loss24hrList != null && !loss24hrList.isEmpty()) {
                        Collections.sort(loss24hrList, loss24hrComparator);
                    }

                    // The one-hour and seven-day lists are not re-read here. Only the changed
                    // currency's flag is updated, found through contains and indexOf, so the match
                    // depends on CurrencyType.equals.
                    if (gain1hrList != null && !gain1hrList.isEmpty() && addCurrencyType != null && (gain1hrList.contains(addCurrencyType))) {
                        int index = gain1hrList.indexOf(addCurrencyType);
                        if (index >= 0) {
                            CurrencyType gainHr = gain1hrList.get(index);
                            gainHr.setIsFav(isHideFav);
                            // The same object is written back; setIsFav has already changed it in
                            // place.
                            gain1hrList.set(index, gainHr);
                        }
                    }
                    if (loss1hrList != null && !loss1hrList.isEmpty() && addCurrencyType != null && (loss1hrList.contains(addCurrencyType))) {
                        int index2 = loss1hrList.indexOf(addCurrencyType);
                        if (index2 >= 0) {
                            CurrencyType lossHr = loss1hrList.get(index2);
                            lossHr.setIsFav(isHideFav);
                            loss1hrList.set(index2, lossHr);
                        }
                    }

                    if (gain7dList != null && !gain7dList.isEmpty() && addCurrencyType != null && (gain7dList.contains(addCurrencyType))) {
                        int index3 = gain7dList.indexOf(addCurrencyType);
                        if (index3 >= 0) {
                            CurrencyType gain7d = gain7dList.get(index3);
                            gain7d.setIsFav(isHideFav);
                            gain7dList.set(index3, gain7d);
                        }
                    }

                    if (loss7dList != null && !loss7dList.isEmpty() && addCurrencyType != null && (loss7dList.contains(addCurrencyType))) {
                        int index4 = loss7dList.indexOf(addCurrencyType);
                        if (index4 >= 0) {
                            CurrencyType loss7d = loss7dList.get(index4);
                            loss7d.setIsFav(isHideFav);
                            loss7dList.set(index4, loss7d);
                        }
                    }

                    ((Activity) mContext).runOnUiThread(() -> {
                        // Skips the UI work when onDestroyView has already nulled thread1.
                        if (thread1 != null) {
                            try {
                                // showBoth replaces the main list with the full list in mode 5, so
                                // after a pin change the list is no longer paged.
                                showBoth();
                                // Only the refList broadcast passes true; the pin broadcasts leave
                                // the market block and the progress dialog untouched.
                                if (isFav) {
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
        // Dialogs are closed first, then each loader thread is interrupted and nulled. The null
        // field is what stops their posted UI work, since an interrupt alone does not end a
        // database call.
        super.onDestroyView();
        try {
            dismissDialog();
            dismissProgress();
            dismissOrangeDialog();
            dismissInactiveDialog(inactiveDialog);
            dismissFilterDialog();
            dismissAppSucessDialog(appSucessDialog);
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
                thread = null;
            }
            if (thread1 != null) {
                if (thread1.isAlive()) {
                    thread1.interrupt();
                }
                thread1 = null;
            }
            if (thread2 != null) {
                if (thread2.isAlive()) {
                    thread2.interrupt();
                }
                thread2 = null;
            }
            // One call removes the receiver from all four actions it was registered for.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog with the given message, closing any earlier one so the dialog field
     * never loses track of an open dialog.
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
     * Dismisses and nulls the progress dialog; calling it again does nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            Util.showLog("setUserVisibleHint wallet onResume " + isVisible);
            // The PIN is re-read on every resume, so scan routing follows a PIN that was set on
            // another screen.
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            // Reloads only while the tab is marked visible, and getAllBalance still applies its
            // throttle.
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
            // Clearing refreshMillisec lets this reload past the two-minute throttle, but an
            // in-flight request still blocks it.
            isLoaded = false;
            pageNo = 0;
            refreshMillisec = 0;
            getAllBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onBindViewHolder. Posting defers the placeholder insertion until after the
     * current bind pass instead of changing the list while rows are being bound.
     */
    private void loadMore() {
        new Handler().post(() -> {
            try {
                if (currencyAdapter != null) {
                    // setMore(true) re-arms showLoading, which is one-shot; showLoading then adds
                    // the placeholder and pages in the next rows straight away.
                    currencyAdapter.setMore(true);
                    currencyAdapter.showLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads a chart URL into the row's WebView with a transparent background, JavaScript on and no
     * cache, and keeps the row spinner visible until the page finishes.
     */
    private void startWebView(String url, final CurrencyAdapter.CurrencyHolder holder) {
        try {
            holder.webView.setBackgroundColor(0x00000000);
            holder.progressBar.setVisibility(View.VISIBLE);
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Returning false from shouldOverrideUrlLoading keeps navigation inside the row's
            // WebView.
            holder.webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The WebView is made visible 100 ms after the page finishes, and the
                        // spinner is hidden at the same moment.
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
            // The load starts after the client is set, so the finish callback covers this URL.
            holder.webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllBalance() {
        try {
            long mills = System.currentTimeMillis();
            // The first call after a reset stores the current time and goes ahead.
            if (refreshMillisec == 0) {
                refreshMillisec = mills;
            } else {
                // throttle reloads to once every two minutes
                if (mills > refreshMillisec + 120000L) {
                    // With the last accepted reload at T, a call at T+60,000 ms is rejected and
                    // one at T+120,001 ms goes ahead and becomes the new T.
                    refreshMillisec = mills;
                } else {
                    // A rejected call only stops the pull-to-refresh spinner; it shows nothing
                    // else.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
            }
            // A request that is still in flight blocks every new call, even one that passed the
            // throttle. onSuccess and onFailure clear this flag.
            if (isWalletRunning) {
                return;
            }
            isWalletRunning = true;
            // The wallet list is fetched from the APP_URL endpoint with an empty parameter map.
            String apiUrl = APP_URL + "activeWalletsList";
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "nodeApiAuth");
            String customToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");
            Util.showLog("ActiveWallets " + params.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization header joins the stored token type and token with a single space.
            headers.put("Authorization", tokenType + " " + customToken);

            new StringCallRequest(mContext, apiUrl, headers, params, null, new NetworkStringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The guard is cleared first, so a parse error later in this callback does
                        // not block future reloads.
                        isWalletRunning = false;
                        JSONObject jsonObject = new JSONObject(result);
                        Util.showLog("ActiveWallets Success " + result);
                        // getBoolean throws when "Success" is missing; the catch below then only
                        // stops the spinner, skipping updateData.
                        boolean success = jsonObject.getBoolean("Success");
                        // The list is replaced for every parsed response, so an error response
                        // ends with an empty list and the no-data text.
                        totalWalletTypes = new ArrayList<>();
                        if (success) {
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            String Result = jsonObject.getString("Result");
                            // "Result" is read as text and parsed as a JSON array; getString
                            // returns an array value as its JSON text.
                            if (Result != null && !TextUtils.isEmpty(Result)) {
                                JSONArray jsonArray = new JSONArray(Result);
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Every field is required; a missing key throws, which
                                        // ends the loop, keeps the wallets already read, and skips
                                        // the rest of this callback.
                                        JSONObject ParentObj = jsonArray.getJSONObject(i);
                                        String coinName = ParentObj.getString("coin_symbol");
                                        String coinImgPath = ParentObj.getString("coin_image_path");
                                        String coinImg = ParentObj.getString("coin_image");
                                        String cryptoBalance = ParentObj.getString("crypto_balance");
                                        String usdBalance = ParentObj.getString("usd_balance");
                                        String usdPrice = ParentObj.getString("usd_price");
                                        String priceChangePer = ParentObj.getString("price_change_percentage_24h");
                                        String fiatSymbol = ParentObj.getString("fiat_symbol");
                                        String fiatCurrency = ParentObj.getString("fiat_currency");
                                        String withdrawFee = ParentObj.getString("withdraw_fee");
                                        String wallet_id = ParentObj.getString("wallet_id");
                                        // The image path preference is written for every wallet,
                                        // so the last wallet's path is the one kept.
                                        Util.saveValueInPrefrences(mContext, "coin_image_path", coinImgPath);

                                        WalletTypes type = new WalletTypes();
                                        type.setCoinName(coinName);
                                        type.setCoinImagePath(coinImgPath);
                                        type.setCoinImage(coinImg);
                                        type.setCryptoBalance(cryptoBalance);
                                        type.setUsdBalance(usdBalance);
                                        type.setUsd_price(usdPrice);
                                        type.setPrice_change_percentage_24h(priceChangePer);
                                        type.setFiatSymbol(fiatSymbol);
                                        type.setFiatCurrency(fiatCurrency);
                                        type.setWithdraw_fee(withdrawFee);
                                        type.setWallet_id(wallet_id);
                                        totalWalletTypes.add(type);
                                        // Each wallet is also written to the local database, so
                                        // later database loads include it.
                                        updateCurrencyinDb(type);
                                    }
                                }
                            }
                        } else {
                            // Error texts are matched ignoring case: "Node token expired" asks for
                            // a new API session, "Unauthenticated" shows the session-expired
                            // dialog, and "Session Expired" fetches a new node token and then
                            // calls getAllBalance again.
                            if (!success) {
                                String message = jsonObject.getString("Result");
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    if (message.equalsIgnoreCase("Node token expired")) {
                                        getExpiryToken();
                                    } else if (message.equalsIgnoreCase("Unauthenticated")) {
                                        showTokenExpireDialog();
                                    } else if (message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false,false);
                                    }
                                }
                            }
                        }
                        // Reached for both success and error responses: the spinner is hidden and
                        // the wallet adapter takes over rv.
                        progressBar1.setVisibility(View.GONE);
                        updateData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response only stops the spinner; the previous adapter stays
                        // in rv.
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // A failure also clears refreshMillisec, so the next attempt skips the
                        // throttle.
                        dismissProgress();
                        isWalletRunning = false;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        refreshMillisec = 0;
                        Util.showLog("getBalance eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The raw body bytes are decoded with the platform charset and wrapped
                            // in a VolleyError only to carry them as the message text.
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1 != null && error1.getMessage() != null) {
                                // A body that is not JSON throws here and ends up in the catch
                                // below with no dialog.
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                if (jsonObject != null) {
                                    // Three body shapes are handled: a Success flag with a Result
                                    // text, an "error" field, or a "message" field. Only the exact
                                    // texts listed lead to an action.
                                    if (jsonObject.has("Success")) {
                                        boolean success = jsonObject.getBoolean("Success");
                                        if (!success) {
                                            String result = jsonObject.getString("Result");
                                            if (result.equalsIgnoreCase("Node token expired")) {
                                                getExpiryToken();
                                            } else if (result.equalsIgnoreCase("Unauthenticated")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false,false);
                                            }
                                        }
                                    } else {
                                        if (jsonObject.has("error")) {
                                            String result = jsonObject.getString("error");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String result = jsonObject.getString("message");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated")) {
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
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExpiryToken() {
        try {
            // Asks the server for a new API session with the stored token. The response is only
            // logged, and a failure is ignored.
            String apiUrl = APP_URL + "create_api_session";
            String customToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            boolean isWidget = Util.getBooleanValuePreferences(mContext, "isWidget");
            Util.showLog("NodeTokenExpiry " + params.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + customToken);

            new StringCallRequest(mContext, apiUrl, headers, params, null, new NetworkStringCallback() {
                @Override
                public void onSuccess(String result) {
                    Util.showLog("NodeTokenExpiry " + result.toString());
                }

                @Override
                public void onFailure(VolleyError error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server wallets. A non-empty list gets a fresh WalletAdapter in rv, replacing
     * whatever CurrencyAdapter was there; an empty one hides rv and shows the no-data text.
     */
    private void updateData() {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (totalWalletTypes != null && !totalWalletTypes.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.GONE);
                // A new adapter is built on each call; the list object is the one getAllBalance
                // rebuilt.
                WalletAdapter adapter = new WalletAdapter(mContext, totalWalletTypes);
                rv.setAdapter(adapter);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTokenExpireDialog() {
        // Any earlier session dialog is closed first, so only one is shown.
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String result) {
                // Confirming clears the profile flag, sets the verification mode, reapplies the
                // language, and restarts at login with the task cleared before finishing the host
                // activity.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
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

    /**
     * Fetches a new node token and then retries the call that hit the expired session: is_referral
     * retries the popup status report, is_popup_ref resubmits the code in the referral field, and
     * neither flag reloads the wallets.
     */
    private void getNodeAPIAuth(boolean is_referral,boolean is_popup_ref) {
        try {
            String user_id = Util.getValuePreferences(mContext, "userId");
            String accessToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");


            Map<String, String> params = new HashMap();
            // The user id from preferences and a fixed app name are sent, with the stored token in
            // the Authorization header.
            params.put("user_id", user_id);
            params.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");

            headers.put("Authorization", tokenType + " " + accessToken);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("rNodeApi suce " + result.toString());
                        if (result != null && result.length() > 0) {
                            String status = result.getString("status");
                            // The new token is saved only when status is "Success", ignoring case;
                            // any other status stops here with no retry.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = result.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                if (is_referral) {
                                    sendRefPopupReq();
                                }else if (is_popup_ref) {
                                    // The code is read again from the field, which the earlier
                                    // refPopupReq callback has already cleared, so that callback's
                                    // guard applies.
                                    String code = et_referal_code.getText().toString().trim();
                                    refPopupReq(code);
                                }else {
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
                        Util.showLog("rNodeApi eror " + error.toString());
                        // Failure bodies are parsed the same way as in getAllBalance, but here the
                        // match is on "Unauthenticated." with a trailing period.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1 != null && error1.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error1.getMessage());
                                if (jsonObject != null) {
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        String message = "";
                                        if (jsonObject.has("error")) {
                                            message = jsonObject.getString("error");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }

                                        } else if (jsonObject.has("message")) {
                                            message = jsonObject.getString("message");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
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
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the market block from the gain and loss pair for the current timePos; used by the
     * market broadcast and after a referral list refresh.
     */
    private void refreshTopList() {
        try {
            // timePos: 1 = one hour, 2 = seven days, otherwise 24 hours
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

    private boolean requestGallery() {
        // -1 is PackageManager.PERMISSION_DENIED. The method returns false, with no request, only
        // when both storage permissions are held.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != -1
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1) {
            return false;
        }
        // Both branches send the same request, so the rationale check does not change what
        // happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
        } else {
            requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
        }
        // true tells the caller to wait for onRequestPermissionsResult.
        return true;
    }

    public void sendReferral() {
        try {
            // Sharing is allowed when no minimum is stored (minAmount 0) or the spendable balance
            // is strictly above it: with a minimum of 500, a balance of 500 shows the alert and
            // 500.01 opens the chooser.
            if (minAmount == 0 || mEVRBalance > minAmount) {


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Uses the referral description as the share text, or a fixed word when it is
                // empty.
                if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, refDesc);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Invite");
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");

                // The share image is attached first, then the invite image; with neither file on
                // disk the share is text only.
                if (refFile != null && refFile.exists()) {

                    // The file is exposed through the app's FileProvider authority, the package
                    // name plus ".provider". A file outside the provider's configured paths makes
                    // getUriForFile throw, which ends in the toast below.
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", refFile);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                } else if (file != null && file.exists()) {

                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                } else {
                    sendIntent.setType("text/*");
                }
                // The read grant lets the chosen app open the content URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Invite"));
            } else {
                // Below the minimum, a dialog shows the stored minimum text.
                showSetupTransDialog(String.format(Util.getStringResourceByName(mContext, R.string.min_evr_alert), minRAmount));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or starting the share shows a short toast.
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));

        }
    }

    /**
     * Shows the referral dialog once the invite image is on disk, unless the "refDialog"
     * preference is already true; confirming reports the popup status to the server.
     */
    private void showRefDialog() {

        try {
            boolean refDailogValue = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!refDailogValue && file != null && file.exists()) {
                new RefrralDialog(mContext, file, new DialogCallback() {
                    @Override
                    public void onSuccess(String s) {
                        sendRefPopupReq();
                    }

                    @Override
                    public void onFailure() {

                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRefferalDialog() {
        try {
            // Marks the dialog path, so a permission grant triggered from here downloads the
            // invite image and then shows this dialog.
            isRDialog = true;

            boolean refDailogValue = Util.getBooleanValuePreferences(mContext, "refDialog");
            if (!refDailogValue) {
                // The local path is built only once. The app directory is set up first when its
                // preference is empty, giving <directory>/Profile/.nomedia/<pathName>.
                if (file == null) {
                    String directoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");
                    if (directoryPath == null || TextUtils.isEmpty(directoryPath)) {
                        Util.setupMellevikDirectory(mContext);
                    }
                    String mdirectoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");

                    file = new File(mdirectoryPath + "/Profile/" + ".nomedia" + "/" + pathName);

                }
                // A cached image shows the dialog at once; otherwise sendReferal downloads it and
                // DownloadImage shows the dialog when it finishes.
                if (file.exists()) {
                    new RefrralDialog(mContext, file, new DialogCallback() {
                        @Override
                        public void onSuccess(String s) {
                            sendRefPopupReq();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }).show();
                } else {
                    sendReferal(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the referral popup status to the server. Success responses are ignored; only the
     * auth error texts lead to a dialog or to a token refresh and retry.
     */
    private void sendRefPopupReq() {
        try {
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            // Only the app name is sent; the user comes from the Authorization header.
            params.put("app_name", "MELLEVIK");


            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", tokenType + " " + token);

            Util.showLog("referral req " + params.toString());


            new CallRequest(mContext, "referralPopupStatus", header, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("referral suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String result = jsonObject.getString("Result");
                            // A status other than "Success" is inspected for "Unauthenticated." or
                            // "Session Expired"; any other text is ignored.
                            if (status == null || !status.equalsIgnoreCase("Success")) {
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        // true selects the referral retry in getNodeAPIAuth, which
                                        // calls this method again after the new token is saved.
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
                public void onFailure(VolleyError volleyError) {
                    try {
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
                                // Failure statuses "Session Expired" and "Invalid Session ID or
                                // UserID" both trigger the same token refresh and retry; "Token
                                // Expired" shows the session dialog.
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
                                    String err = jsonObject.getString("error");
                                    if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    }
                                } else if (jsonObject.has("message")) {
                                    String err = jsonObject.getString("message");
                                    if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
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

       private void refPopupReq(String codeText) {
        try {

            // An empty code sends nothing and shows nothing.
            if (codeText != null && !TextUtils.isEmpty(codeText)) {
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                // The typed code is sent as "referral_code" together with the app name.
                params.put("referral_code", codeText);
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                Util.showLog("referral req " + params.toString());

                HashMap<String, String> header = new HashMap<>();
                header.put("Accept", "application/json");
                header.put("Authorization", tokenType + " " + token);

                new CallRequest(mContext, "updateUplinerReferralCode", header, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // Every response clears the field, whatever the outcome.
                            et_referal_code.setText("");
                            dismissProgress();
                            Util.showLog("referral suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                String result = "";
                                // The reply text comes from "message" when present, otherwise from
                                // "Result"; a missing "Result" throws into the catch, which shows
                                // the retry alert.
                                if (jsonObject.has("message")) {
                                    result = jsonObject.getString("message");
                                } else {
                                    result = jsonObject.getString("Result");
                                }

                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // Only the exact text "Updated Successfully", ignoring
                                        // case, stores status 2, closes the code dialog and saves
                                        // the upline name when the reply includes it; other
                                        // success texts are just shown.
                                        if (result.equalsIgnoreCase("Updated Successfully")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                            appAlertDialog.show(result);
                                            referdialog.dismiss();
                                            if(jsonObject.has("upliner_name_refcode")) {
                                                String uplinerrname = jsonObject.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", uplinerrname);
                                            }

                                        } else {
                                            appAlertDialog.show(result);
                                        }


                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                                    }
                                } else {
                                    // For a failed status, the auth texts trigger the session
                                    // dialog or a token refresh followed by a resubmission, and
                                    // "already updated" silently stores status 2; any other text
                                    // is shown.
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true);
                                        }else if (result.equalsIgnoreCase("You have already updated upliner referral code.")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);

                                        } else {
                                            appAlertDialog.show(result);
                                        }

                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            // A parse error dismisses the progress dialog and shows the generic
                            // retry message.
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            et_referal_code.setText("");
                            dismissProgress();
                            // A network failure always shows the retry message first, and only
                            // then checks the body for auth errors.
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));

                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                                if (error.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error.getMessage());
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
                                        String err = jsonObject.getString("error");
                                        if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String err = jsonObject.getString("message");
                                        if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
     * Dismisses and nulls the orange dialog; called from onDestroyView.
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
     * Shows an HTML message in a dialog that neither the back key nor an outside tap closes; only
     * the try-again text dismisses it.
     */
    private void showSetupTransDialog(String msg) {
        try {
            Dialog errorDialog = new Dialog(mContext);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.referal_dialog);
            errorDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown before its views are filled, and the text appears on the visible
            // dialog.
            errorDialog.show();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            TextView tv_earn_point = (TextView) errorDialog.findViewById(R.id.tv_earnpoints);
            tv_earn_point.setTypeface(mRegular);

            TextView tv_msg = (TextView) errorDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            // The message is rendered as HTML, so markup in the formatted resource is applied.
            tv_msg.setText(Html.fromHtml(msg));


            TextView tv_try_again = (TextView) errorDialog.findViewById(R.id.tv_plz_tryagain);
            tv_try_again.setTypeface(mRegular);
            tv_try_again.setOnClickListener(view -> {
                errorDialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and behaviour as showSetupTransDialog; used for the redeem and exchange minimum
     * alerts.
     */
    private void showRequiredamtDialog(String msg) {
        try {
            Dialog errorDialog = new Dialog(mContext);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.referal_dialog);
            errorDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.show();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            TextView tv_earn_point = (TextView) errorDialog.findViewById(R.id.tv_earnpoints);
            tv_earn_point.setTypeface(mRegular);

            TextView tv_msg = (TextView) errorDialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));


            TextView tv_try_again = (TextView) errorDialog.findViewById(R.id.tv_plz_tryagain);
            tv_try_again.setTypeface(mRegular);
            tv_try_again.setOnClickListener(view -> {
                errorDialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Util.showLog("setUserVisibleHint wallet "+isVisibleToUser);
            // Only records visibility; the reload on becoming visible happens in onResume.
            isVisible = isVisibleToUser;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the KYC step before sending, from the "kycVerif" status: "1" means verification is
     * needed, "2" is in progress and "4" is declined. "kycMandatory" equal to "0" makes each
     * prompt optional with a way to continue; any other value blocks the send. Any other or empty
     * status sends at once.
     */
    private void showKYC(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            String verifyStatus = Util.getValuePreferences(mContext, "kycVerif");
            String isMandatory = Util.getValuePreferences(mContext, "kycMandatory");

            if (verifyStatus != null && !TextUtils.isEmpty(verifyStatus)) {

                if (verifyStatus.equalsIgnoreCase("1")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    // A stored literal "null" is treated like no text and replaced by a default.
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        kycResult = "Please verify KYC";
                    }
                    // Optional KYC offers Later, which continues to the send screen; mandatory KYC
                    // offers only the start of verification.
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(kycResult, currencyType, currencyHolder);

                    } else {
                        showKYCDialog(kycResult);

                    }
                } else if (verifyStatus.equalsIgnoreCase("2")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        // The status resource is formatted with the word "processing".
                        kycResult = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");

                    }
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycResult, currencyType, currencyHolder);

                    } else {
                        showKYCVerDialog(kycResult);

                    }
                } else if (verifyStatus.equalsIgnoreCase("4")) {
                    String kycResult = Util.getValuePreferences(mContext, "kycText");
                    if (kycResult == null || TextUtils.isEmpty(kycResult) || kycResult.equalsIgnoreCase("null")) {
                        kycResult = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }

                    // Declined KYC follows the in-progress pattern: optional lets the user
                    // continue after the notice, mandatory only informs.
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycResult, currencyType, currencyHolder);
                    } else {
                        showKYCVerDialog(kycResult);

                    }
                } else {
                    startSend(currencyType, currencyHolder);

                }
            } else {
                startSend(currencyType, currencyHolder);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSend(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            // A frozen account gets the freeze message; closing that dialog finishes the host
            // activity.
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));

            } else {

                // The currency travels under "ctype" to the send screen, opened with a slide
                // transition.
                Intent intent = new Intent(mContext, SendCoinsActivity.class);
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCDialog(String kycResult) {
        try {
            // Mandatory prompt: the positive button opens KYC verification, and the other callback
            // only closes the prompt, so sending does not go ahead.
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), kycResult, "", "", null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String s) {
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

     //**************** Filter Popup ****************

    private void showFilterPopup(int anim) {
        try {
            // Opens the sort options as a bottom dialog one third of the screen high. The list
            // adapter is set only when the labels exist, so an init that failed early leaves an
            // empty dialog.
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.height = height / 3;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = anim;
            filterdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Outside taps do not close it; the close row or choosing an option does.
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = (TextView) filterdialog.findViewById(R.id.tv_flitr_option);
            textView.setText(Util.getStringResourceByName(mContext, R.string.sort_by));
            textView.setTypeface(mRegular);
            View dialogBorder = filterdialog.findViewById(R.id.view_line);
            dialogBorder.setVisibility(View.VISIBLE);
            filterdialog.findViewById(R.id.ll_close).setOnClickListener(v -> dismissFilterDialog());
            RecyclerView rv_options = (RecyclerView) filterdialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            rv_options.setHasFixedSize(true);
            if (strings != null && !strings.isEmpty())
                rv_options.setAdapter(new FilterTypeAdapter(mContext, strings));
            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and nulls the sort dialog, so later calls do nothing.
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

    private void showKYCVerDialog(String message) {
        try {
            // The stored KYC mobile and email are passed to the prompt; both buttons only close
            // it.
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field passed in is not nulled, so callers keep their reference to a dismissed prompt.
     */
    private void dismissKYCDialog(KYCDialogCallback alertDialogCallback) {
        try {
            if (alertDialogCallback != null) {
                if (alertDialogCallback.isShowing())
                    alertDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCAlert(String message, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            dismissKYCDialog(kycDialogCallback);
            // Optional prompt: the positive button starts KYC verification, and Later (the failure
            // callback) continues to startSend.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, "", null, getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKYCVerAlert(String message, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder currencyHolder) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            // Information-only prompt where either button closes it and continues to startSend.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobile, email, null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType, currencyHolder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a sorted or period list in rv_sort and hides the wallet section. An empty list hides
     * rv_sort too, leaving neither list visible.
     */
    private void updateAdapter(List<CurrencyType> priceList) {
        try {
            ll_wallets.setVisibility(View.GONE);
            rv_sort.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            if (priceList != null && !priceList.isEmpty()) {
                Util.showLog("update getBalance " + priceList.size());
                rv_sort.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                // Mode 4 adapter, rebuilt on every call with the whole list added at once.
                sortAdapter = new CurrencyAdapter(mContext, 4);
                rv_sort.setAdapter(sortAdapter);
                sortAdapter.addAll(priceList);

            } else {
                rv_sort.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for the alert dialog type; it only dismisses a dialog that is showing.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing())
                alertDialogCallback.dismiss();
        }
    }

    /**
     * Dismisses a showing deactivation dialog; the field keeps its reference.
     */
    private void dismissInactiveDialog(InactiveDialog alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing())
                alertDialogCallback.dismiss();
        }
    }

    /**
     * Asks for confirmation with the currency name in the message; Yes sends the deactivation for
     * the row position captured when the button was tapped.
     */
    private void showInactiveAlert(CurrencyType currencyType, int position, Context context) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), currencyType.getName());
            inactiveDialog = new InactiveDialog(context, getString(R.string.alert), msg, getString(R.string.no), getString(R.string.yes), new DialogCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        dismissInactiveDialog(inactiveDialog);
                        sendInactiveReq(currencyType, position);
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

    private void sendInactiveReq(CurrencyType currencyType, int position) {
        try {
            String wallet_ids = currencyType.getWalletId();
            // The wallet id is wrapped into a one-entry JSON object as text, so id 12 gives
            // {"12":0}.
            String walletId = "\"" + wallet_ids + "\":0";
            showProgress(getString(R.string.pleasewait));
            String walletDetails = "{" + walletId + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<String, String>();
            params.put("wallet_ids", walletDetails);
            // Sent with wallet status "1" and the app name, together with the object above.
            params.put("wallet_status", "1");
            params.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("req " + params.toString());
            new CallRequest(mContext, "getUserWalletsList", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // On "success", ignoring case, the wallet's price alert flag is
                                // cleared in the database and the row is removed from the current
                                // main adapter.
                                if (status.equalsIgnoreCase("success")) {
                                    dbHelper.updateWalletPriceAlert("0", wallet_ids);
                                    dismissProgress();
                                    currencyAdapter.deleteItem(currencyType, position);
                                    return;
                                } else {
                                    // Any other status, or none, shows the server text; a reply
                                    // with no usable text falls through to the generic failure
                                    // message.
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        dismissProgress();
                                        appAlertDialog.show(msg);
                                        return;
                                    }
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                    return;
                                }

                            }
                        }
                        // Reached when the reply is empty or has no status text to show.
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
                        // Failure bodies with "error" or "message" equal to "Unauthenticated."
                        // show the session dialog; anything else only dismisses progress.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String msg = jsonObject.getString("error");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                              showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String msg = jsonObject.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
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

    private void showAnimation() {
        try {
            img_move.setVisibility(View.VISIBLE);
            // Slides the image horizontally from an offset of 700 to 160 pixels over two seconds,
            // then runs the same animation again after three seconds.
            TranslateAnimation animation = new TranslateAnimation(700f, 160f, 0f, 0f);
            animation.setDuration(2000);
            img_move.startAnimation(animation);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                img_move.startAnimation(animation);
            }, 3000);
            img_move.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWalletDialog(List<CurrencyType> maxList, List<CurrencyType> minList) {
        try {
            // With the "marketChecked" preference off, the block is hidden and nothing else is
            // drawn.
            if (!Util.getBooleanValuePreferences(mContext, "marketChecked")) {
                ll_discovery.setVisibility(View.GONE);
            } else {
                ll_discovery.setVisibility(View.VISIBLE);
                // Every row is hidden before filling, so a shorter list than last time leaves no
                // stale rows.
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
                // The headers show the same period as timePos: (1h), (7d), or (24h) for any other
                // value.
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
                // Counters reset to "0.00" without animation, so a missing entry shows zero
                // instead of an old value.
                tv_top_value.setText("0.00", false);
                tv_top_value1.setText("0.00", false);
                tv_top_value2.setText("0.00", false);
                tv_loss_value.setText("0.00", false);
                tv_loss_value1.setText("0.00", false);
                tv_loss_value2.setText("0.00", false);
                if (maxList != null && !maxList.isEmpty()) {
                    ll_gain.setVisibility(View.VISIBLE);
                    // The loop visits the whole list but acts only on positions 0 to 2; a list of
                    // two leaves the third row hidden.
                    int size = maxList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain1.setVisibility(View.VISIBLE);
                            tv_top_type.setText(gainerCurrency.getType());
                            // The percentage is read 100 ms later using the timePos at that
                            // moment, so a quick period switch shows the newer period's value.
                            tv_top_value.postDelayed(() -> {
                                String percentage = gainerCurrency.getChange24hr();
                                if (timePos == 1) {
                                    percentage = gainerCurrency.getChange1hr();
                                } else if (timePos == 2) {
                                    percentage = gainerCurrency.getChange7d();
                                }
                                tv_top_value.setText(percentage);
                            }, 100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                // The logo URL is CURRENCY_URL followed by the currency's logo
                                // name.
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top1);
                            }
                            // Tapping a top row opens that currency's transaction history.
                            ll_gain1.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 1) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain2.setVisibility(View.VISIBLE);
                            tv_top_type1.setText(gainerCurrency.getType());
                            // Second gainer row, filled the same way as the first, with its own
                            // views.
                            tv_top_value1.postDelayed(() -> {
                                String percentage = gainerCurrency.getChange24hr();
                                if (timePos == 1) {
                                    percentage = gainerCurrency.getChange1hr();
                                } else if (timePos == 2) {
                                    percentage = gainerCurrency.getChange7d();
                                }
                                tv_top_value1.setText(percentage);
                            }, 100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top2);
                            }
                            ll_gain2.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 2) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain3.setVisibility(View.VISIBLE);
                            tv_top_type2.setText(gainerCurrency.getType());
                            // Third gainer row, filled the same way.
                            tv_top_value2.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_top_value2.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top3);
                            }
                            ll_gain3.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        }
                    }
                } else {
                    // An empty gainer list shows the "no gainers" text instead of rows.
                    tv_gain_no.setVisibility(View.VISIBLE);
                }
                if (minList != null && !minList.isEmpty()) {
                    ll_loss.setVisibility(View.VISIBLE);
                    int size = minList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss1.setVisibility(View.VISIBLE);
                            tv_loss.setText(gainerCurrency.getType());
                            // First loser row: the percentage for the current period is set 100 ms
                            // later, as for the gainers.
                            tv_loss_value.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss);
                            }
                            ll_loss1.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 1) {
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss2.setVisibility(View.VISIBLE);
                            tv_loss1.setText(gainerCurrency.getType());
                            // Second loser row, filled the same way.
                            tv_loss_value1.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value1.setText(percentage);
                                    },
                                    100);

                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss1);
                            }
                            ll_loss2.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 2) {
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss3.setVisibility(View.VISIBLE);
                            tv_loss2.setText(gainerCurrency.getType());
                            // Third loser row, filled the same way.
                            tv_loss_value2.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value2.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss2);
                            }
                            ll_loss3.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        }
                    }
                } else {
                    // An empty loser list shows the "no losers" text.
                    tv_loss_no.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing; the field is not cleared.
     */
    private void dismissAppSucessDialog(AppSucessDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showErrorDialog(String errorText) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            // Either button closes the dialog and finishes the host activity, so this error ends
            // the screen.
            appSucessDialog = new AppSucessDialog(mContext, errorText, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String text) {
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

    private void startWalletHistory(CurrencyType currencyType) {
        // A null currency does nothing; otherwise the history screen opens in wallet mode with the
        // currency type and the object under "ctype".
        if (currencyType != null)
            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", currencyType.getType());
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Opens the history screen for a server wallet row, passing the WalletTypes object and its
     * list position.
     */
    private void startTransactionHistory(WalletTypes currencyType, int position) {
        if (currencyType != null)
            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("wallet", currencyType);
                intent.putExtra("position", position);
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void updateCurrencyinDb(WalletTypes walletTypes) {
        // Maps a server wallet into a database currency row: the coin symbol fills both name
        // fields, the price and balance are each passed twice, and address and QR are left empty;
        // the helper inserts or updates it.
        CurrencyType currencyType = new CurrencyType(walletTypes.getCoinName(), walletTypes.getCoinName(),
                walletTypes.getCryptoBalance(), walletTypes.getUsd_price(), walletTypes.getUsdBalance(), walletTypes.getCoinImage(), walletTypes.getCoinImagePath(),
                walletTypes.getWithdraw_fee(), 0, walletTypes.getUsd_price(), walletTypes.getUsdBalance());
        currencyType.setWalletId(walletTypes.getWallet_id());
        currencyType.setWalletAddress("");
        currencyType.setQrCode("");
        currencyType.setIsERC20(0);
        currencyType.setIsDefault(0);
        // Both animation flags are set, so rows built from these records run the chart load and
        // the counter roll on their next bind.
        currencyType.setChartAnim(true);
        currencyType.setTextAnim(true);
        dbHelper.insertorUpdateCurrency(currencyType);
    }

    private CurrencyType getselectedCurrency(WalletTypes walletTypes) {
        // Builds the same kind of record as updateCurrencyinDb, but with the fiat symbol in the
        // image-path position and as the address, and returns it without storing it.
        CurrencyType currencyType = new CurrencyType(walletTypes.getCoinName(), walletTypes.getCoinName(),
                walletTypes.getCryptoBalance(), walletTypes.getUsd_price(), walletTypes.getUsdBalance(), walletTypes.getCoinImage(), walletTypes.getFiatSymbol(),
                walletTypes.getWithdraw_fee(), 0, walletTypes.getUsd_price(), walletTypes.getUsdBalance());
        currencyType.setWalletId(walletTypes.getWallet_id());
        currencyType.setWalletAddress(walletTypes.getFiatSymbol());
        currencyType.setQrCode("");
        currencyType.setIsERC20(0);
        currencyType.setIsDefault(0);
        currencyType.setChartAnim(true);
        currencyType.setTextAnim(true);
        return currencyType;
    }

    /**
     * Shows the server wallets from getAllBalance: name, fiat price, fiat balance, crypto balance
     * and logo per row; tapping a row opens its history.
     */
    private class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
        private Context mContext;
        private List<WalletTypes> referallist;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv_currency_name, tv_send, tv_receive, tv_view, tv_currency, tv_fav;
            private ImageView iv_logo, iv_currency_symbol, iv_star, iv_currencysymbol;
            private TickerView tv_total_coins, tv_balance, tv_currentrate, tv_coin_graph;
            private LinearLayout ll_coins, ll_sub, ll_swipe, ll_coingraph;
            private TextView tv_invite, tv_exchange, tv_inactive;
            private View view_line, view_walletcolor;
            private WebView webView;
            private ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_logo = itemView.findViewById(R.id.iv_logo);
                iv_currency_symbol = itemView.findViewById(R.id.iv_currency_symbol);
                iv_currencysymbol = itemView.findViewById(R.id.iv_currencysymbol);
                tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                tv_currency_name.setSingleLine(true);
                tv_total_coins = itemView.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);
                tv_balance = itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);
                tv_currentrate = itemView.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);
                tv_currency = itemView.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);
                ll_coins = itemView.findViewById(R.id.ll_coins);
                tv_send = itemView.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);
                tv_receive = itemView.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);
                ll_sub = itemView.findViewById(R.id.ll_sub);
                tv_view = itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);
                tv_invite = itemView.findViewById(R.id.tv_invite);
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
                ll_swipe = itemView.findViewById(R.id.ll_swipe);
            }

            @Override
            public void onClick(View v) {
            }
        }

        private WalletAdapter(Context mContext, List<WalletTypes> referallist) {
            this.mContext = mContext;
            // A null list becomes empty, so getItemCount never sees null.
            this.referallist = referallist == null ? new ArrayList<WalletTypes>() : referallist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wallets, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Several getters are called without using their results; only the fields shown
                // below feed the row.
                WalletTypes walletTypes = referallist.get(position);
                String coinName = walletTypes.getCoinName();
                String coinImage = walletTypes.getCoinImage();
                String coinImagePath = walletTypes.getCoinImagePath();
                String cryptoBalance = walletTypes.getCryptoBalance();
                String usdBalance = walletTypes.getUsdBalance();
                String usdPrice = walletTypes.getUsd_price();
                walletTypes.getPrice_change_percentage_24h();
                String fiatSymbol = walletTypes.getFiatSymbol();
                String fiatCurrency = walletTypes.getFiatCurrency();
                walletTypes.getWithdraw_fee();
                walletTypes.getQr_code();
                // An empty coin name leaves the name view as the layout or the reused holder had
                // it.
                if (coinName != null && !TextUtils.isEmpty(coinName)) {
                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                    holder.tv_currency_name.setText(coinName);
                }
                if (usdPrice != null && !TextUtils.isEmpty(usdPrice)) {
                    // The price shows the fiat symbol directly before the number, for example a
                    // symbol "$" and price "1.25" give "$1.25".
                    holder.tv_currentrate.setText(fiatSymbol + usdPrice);
                    holder.tv_currentrate.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_currentrate.setVisibility(View.GONE);
                }
                if (usdBalance != null && !TextUtils.isEmpty(usdBalance)) {
                    // The fiat balance is followed by the currency code, separated by a space.
                    holder.tv_total_coins.setText(usdBalance + " " + fiatCurrency);
                    holder.tv_total_coins.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_total_coins.setVisibility(View.GONE);
                }
                if (cryptoBalance != null && !TextUtils.isEmpty(cryptoBalance)) {
                    // The crypto balance is followed by the coin symbol.
                    holder.tv_balance.setText(cryptoBalance + " " + coinName);
                    holder.tv_balance.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_balance.setVisibility(View.GONE);
                }
                if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                    // The logo URL is the server's image path joined to the image name, with a
                    // placeholder while loading.
                    String url = coinImagePath + coinImage;
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(url)
                            .placeholder(R.drawable.circle_drawable)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .into(holder.iv_logo);
                    holder.iv_logo.setVisibility(View.VISIBLE);
                }
                // The row tap passes the position bound at this time.
                holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startTransactionHistory(walletTypes, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return referallist.size();
        }
    }

    /*Filter adapter*/
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<String> stringList;

        /**
         * Keeps the given label list as is; the labels' order decides which sort each row runs.
         */
        private FilterTypeAdapter(Context mContext, ArrayList<String> stringList) {
            this.mContext = mContext;
            this.stringList = stringList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                String filterName = stringList.get(position);
                if (filterName != null && !TextUtils.isEmpty(filterName))
                    holder.mTextView.setText(filterName.trim());
                // The option whose text matches fromFilterType, ignoring case, gets the blue
                // radio; all others get grey.
                if (filterName != null && filterName.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }
                holder.ll_rmain.setOnClickListener(view -> {
                    try {
                        // The position is read at tap time from the holder, not from the bind
                        // argument.
                        int adapterPosition = holder.getAdapterPosition();
                        // Tapping the option that is already selected only closes the dialog.
                        if (filterName != null && filterName.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                            return;
                        }
                        // The rank display is switched off before the choice and back on only for
                        // the rank option.
                        isRank = false;
                        // filterPos is stored so a later period change can rebuild the gainer or
                        // loser view.
                        filterPos = adapterPosition;
                        fromFilterType = filterName;
                        dismissFilterDialog();
                        // 0 name, 1 crypto, 2 fiat, 3 market value, 4 rank, 5 gainers, 6 losers
                        if (adapterPosition == 0) {
                            // Positions 0 to 4 sort sortCurrencies in place and then fall through
                            // to the shared updateAdapter call at the end.
                            Collections.sort(sortCurrencies, nameAscComparator);
                        } else if (adapterPosition == 1) {
                            Collections.sort(sortCurrencies, cryptoAscComparator);
                        } else if (adapterPosition == 2) {
                            Collections.sort(sortCurrencies, fiatAscComparator);
                        } else if (adapterPosition == 3) {
                            Collections.sort(sortCurrencies, marketValueAscComparator);
                        } else if (adapterPosition == 4) {
                            isRank = true;
                            Collections.sort(sortCurrencies, rankAscComparator);
                        } else if (adapterPosition == 5) {
                            // The gainer option picks the list for the current period and returns
                            // early, leaving sortCurrencies untouched.
                            if (timePos == 1) {
                                updateAdapter(gain1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(gain7dList);
                            } else {
                                updateAdapter(gain24hrList);
                            }
                            return;
                        } else if (adapterPosition == 6) {
                            // The loser option does the same with the loss lists.
                            if (timePos == 1) {
                                updateAdapter(loss1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(loss7dList);
                            } else {
                                updateAdapter(loss24hrList);
                            }
                            return;
                        }
                        // Shows the list just sorted by one of the first five options.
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

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View view) {
                super(view);
                mTextView = view.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = view.findViewById(R.id.ll_rmain);
            }
        }
    }

    /*AsyncTask*/
    private class DownloadSImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;

        /**
         * The file argument is replaced in doInBackground, which always builds the path from
         * pathRefName.
         */
        private DownloadSImage(String imageURL, File mFile, Context mContext) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The app directory is set up when its preference is empty, and the path is read
                // again afterwards.
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                mFile = new File(path + "/Profile/.nomedia/" + pathRefName);
                // An existing file is not downloaded again.
                if (!mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pass) {
            try {
                // refFile is set even when the download returned nothing; sendReferral checks that
                // the file exists before attaching it.
                refFile = mFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DownloadShareImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;
        private boolean isDialog;

        private DownloadShareImage(String imageURL, File mFile, Context mContext, boolean isShow) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
            this.isDialog = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog is shown only on the share path; the dialog path downloads
            // quietly.
            if (!isDialog)
                showProgress(getString(R.string.pleasewait));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // Same target file as DownloadSImage, built from pathRefName.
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
        protected void onPostExecute(String pass) {
            try {
                dismissProgress();
                // After the share image is stored, the dialog path shows the referral dialog and
                // the share path opens the chooser.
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

    private class DownloadImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;
        private boolean isDialog;

        private DownloadImage(String imageURL, File mFile, Context mContext, boolean isShow) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
            this.isDialog = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown only on the share path, as in DownloadShareImage.
            if (!isDialog)
                showProgress(getString(R.string.pleasewait));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // The invite image is stored under pathName, the name that showRefferalDialog also
                // uses to look for a cached copy.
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
        protected void onPostExecute(String pass) {
            try {
                dismissProgress();
                // file is updated before the follow-up, so showRefDialog and sendReferral see the
                // new path.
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
     * Holder for the null placeholder row that showLoading adds while the next page is loading.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        private ProgressViewHolder(View view) {
            super(view);
            pBar = view.findViewById(R.id.pBar);
        }
    }

    /**
     * Holder for section headers: a title, plus a link shown when nothing is pinned.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {


        public TextView tv_fav, tv_fav_notfound;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            tv_fav = itemView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = itemView.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }

    /*Adapter*/
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A null list entry maps to VIEW_PROG, a header entry to VIEW_HEADER, and any other entry
         * to VIEW_ITEM.
         */
        private final int VIEW_HEADER = 2;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        /**
         * Set in the constructor so at most one swipe row is open at a time.
         */
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private Context mContext;
        private List<CurrencyType> currencyList;
        /**
         * Count used to spot the last row while binding; updated by every add, remove and
         * placeholder change.
         */
        private int size;
        /**
         * Mode passed by the creator: 0 is the paged main list, 1 pinned, 2 active, 4 sort results
         * and 5 the full list. Only mode 0 triggers loading more rows.
         */
        private int mForTotal;

        private String walletDesc;
        private String walletCurrency;
        private String walletCurencyValue;
        private String fiatCurrencySymbol;

        /**
         * One-shot flag for showLoading; setMore(true) re-arms it.
         */
        private boolean isMoreLoading;

        /**
         * Reads the cash wallet description, currency image and value and the fiat symbol from
         * preferences once, so rows bound later use the values present when this adapter was
         * created.
         */
        public CurrencyAdapter(Context mContext, int mForTotal) {
            try {
                isMoreLoading = true;
                this.mContext = mContext;
                this.currencyList = new ArrayList<>();
                this.mForTotal = mForTotal;

                Util.setLocale(mContext);
                walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
                walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");
                walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
                // Commas are removed so the value parses later, for example "2,000.00" becomes
                // "2000.00".
                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(","))
                    walletCurencyValue = walletCurencyValue.replaceAll(",", "");
                if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency))
                    walletCurrency = CURRENCY_URL + walletCurrency;
                fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");

                viewBinderHelper.setOpenOnlyOne(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                CurrencyType conversionObj = currencyList.get(position);
                if (conversionObj != null)
                    return conversionObj.getRowId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (currencyList != null && !currencyList.isEmpty()) {
                CurrencyType listObj = currencyList.get(position);
                if (listObj != null) {
                    if (listObj.isHeader()) {
                        return VIEW_HEADER;
                    } else {
                        return VIEW_ITEM;
                    }
                }
            }
            return VIEW_PROG;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_HEADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.view_textview, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.view_wallets, parent, false);
                return new CurrencyHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false);
                return new ProgressViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

            try {
                // In paging mode, binding the last row asks for more: with size 10, binding
                // position 9 calls loadMore, and a list of one row never does.
                if (mForTotal == 0) {
                    if (size > 1 && position == size - 1) {


                        loadMore();
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }


            try {

                // Headers show the pinned or list title; the not-found link appears only on a
                // pinned header that is marked empty.
                if (vh instanceof HeaderViewHolder) {
                    HeaderViewHolder holder = (HeaderViewHolder) vh;
                    CurrencyType currencyType = currencyList.get(position);
                    boolean isFav = currencyType.isFavHeader();
                    boolean isNoFav = currencyType.isNoFav();
                    holder.tv_fav_notfound.setVisibility(View.GONE);
                    if (isFav) {
                        holder.tv_fav.setText(getString(R.string.pinned));
                        if (isNoFav) {
                            holder.tv_fav_notfound.setVisibility(View.VISIBLE);
                            holder.tv_fav_notfound.setText(Html.fromHtml(getString(R.string.not_fav_found)));
                        }
                    } else {
                        holder.tv_fav.setText(getString(R.string.list));
                    }
                    holder.tv_fav_notfound.setOnClickListener(v -> {
                        if (isNoFav) {
                            Intent intent = new Intent(mContext, ActiveListActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (vh instanceof CurrencyHolder) {
                    CurrencyHolder holder = (CurrencyHolder) vh;
                    CurrencyType currencyType = currencyList.get(position);
                    // The first row hides its top divider line.
                    if (position == 0) {
                        holder.view_line.setVisibility(View.GONE);
                    } else {
                        holder.view_line.setVisibility(View.VISIBLE);
                    }
                    // Every optional view is reset first, because holders are reused and may keep
                    // state from another row.
                    holder.iv_currencysymbol.setVisibility(View.GONE);
                    holder.iv_currency_symbol.setVisibility(View.GONE);
                    holder.tv_inactive.setVisibility(View.GONE);
                    holder.tv_coin_graph.setVisibility(View.GONE);
                    holder.iv_star.setVisibility(View.GONE);
                    holder.view_walletcolor.setVisibility(View.INVISIBLE);
                    holder.tv_fav.setVisibility(View.VISIBLE);
                    holder.tv_fav.setText(getString(R.string.star));
                    holder.webView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.tv_currency_name.setTypeface(mRegular);
                    holder.ll_coingraph.setVisibility(View.VISIBLE);

                    if (currencyType != null) {
                        boolean isAnim = currencyType.isChartAnim();
                        boolean isAmountAnim = currencyType.isTextAnim();
                        int isFav = currencyType.getIsDefault();
                        // A pinned currency shows the unstar text instead of star.
                        if (currencyType.getIsFav() == 1) {
                            holder.tv_fav.setText(getString(R.string.unstar));
                        }
                        String currencyid = currencyType.getWalletId();
                        String fiatSymbol = currencyType.getType();
                        String currencyBalance = currencyType.getBalance();
                        String currentrate = currencyType.getTokenRate();
                        String totalCoins = currencyType.getTotalCoins();
                        int isWallet = currencyType.getIsWallet();

                        String change24h = currencyType.getChange24hr();
                        String graphURl = currencyType.getGraph24hr();

                        // timePos picks the period shown: 1 = 1 hour, 2 = 7 days, otherwise 24 hours
                        if (timePos == 1) {
                            // The change text and the chart URL follow the same period choice, so
                            // both match the header.
                            change24h = currencyType.getChange1hr();
                            graphURl = currencyType.getGraph1hr();
                        } else if (timePos == 2) {
                            change24h = currencyType.getChange7d();
                            graphURl = currencyType.getGraph7d();
                        }
                        String changeValue = change24h;

                        // Wallet rows hide every action button.
                        if (currencyType.getIsWallet() == 1) {
                            holder.tv_send.setVisibility(View.GONE);
                            holder.tv_receive.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.INVISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.tv_exchange.setVisibility(View.GONE);

                        } else {
                            // Currency rows with a type show send and receive; an isDefault of 0
                            // also shows the deactivate button and switches the star background.
                            if (fiatSymbol != null && !TextUtils.isEmpty(fiatSymbol)) {

                                holder.tv_send.setVisibility(View.VISIBLE);
                                holder.tv_receive.setVisibility(View.VISIBLE);
                                holder.tv_view.setVisibility(View.GONE);
                                holder.tv_invite.setVisibility(View.GONE);
                                holder.tv_exchange.setVisibility(View.GONE);
                                if (isFav == 0) {
                                    holder.tv_inactive.setVisibility(View.VISIBLE);
                                    holder.tv_fav.setBackgroundResource(R.drawable.btn_star_withoutcorners);
                                } else {
                                    holder.tv_fav.setBackgroundResource(R.drawable.btn_star_corners);
                                }

                            }

                        }

                        // The name is cleared here and filled again below, depending on the row
                        // kind and the rank mode.
                        holder.tv_currency_name.setVisibility(View.GONE);
                        holder.tv_currency_name.setText("");
                        String rankValue = currencyType.getRankValue();
                        // Wallet rows hide the chart box and show the description, with its HTML
                        // converted to plain text.
                        if (isWallet == 1) {
                            holder.ll_coingraph.setVisibility(View.INVISIBLE);
                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                String totalDesc = Html.fromHtml(walletDesc).toString();
                                holder.tv_balance.setText(totalDesc);
                            }
                        } else {
                            if (change24h != null && !TextUtils.isEmpty(change24h)) {
                                holder.tv_coin_graph.setVisibility(View.VISIBLE);

                                // One specific wallet id keeps the change box invisible; for the
                                // others a "-" anywhere in the text picks the maroon background,
                                // so "-2.5%" is maroon and "3.1%" uses the normal one.
                                if (currencyid.equalsIgnoreCase("43")) {
                                    holder.ll_coingraph.setVisibility(View.INVISIBLE);
                                } else {
                                    if (change24h.contains("-")) {
                                        holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                    } else {
                                        holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                    }
                                }

                                // With the text animation flag, the final value is set, replaced
                                // by "0.00" without animation after 400 ms, and then rolled back
                                // up to the final value at 500 ms.
                                if (!isAmountAnim) {
                                    holder.tv_coin_graph.setText(change24h);
                                } else {
                                    holder.tv_coin_graph.setText(change24h);
                                    holder.tv_coin_graph.postDelayed(() -> holder.tv_coin_graph.setText("0.00", false), 400);
                                    holder.tv_coin_graph.postDelayed(() -> holder.tv_coin_graph.setText(changeValue, true), 500);
                                }
                            }
                            // In rank mode the name reads "#" followed by the rank, so rank 3
                            // shows "#3"; with no rank text the name stays hidden.
                            if (isRank) {
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                                    holder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                                    holder.tv_currency_name.setText("#" + rankValue);
                                    holder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                holder.tv_currency_name.setVisibility(View.VISIBLE);
                                holder.tv_currency_name.setText(fiatSymbol);
                            }
                            // The balance is parsed after commas are removed, formatted with
                            // Util.formatDecimalValue and followed by the currency type, for
                            // example "1,234.5" becomes the formatted 1234.5 plus a space and the
                            // type.
                            if (currencyBalance != null && !TextUtils.isEmpty(currencyBalance)) {
                                if (currencyBalance.contains(",")) {
                                    currencyBalance = currencyBalance.replaceAll(",", "");
                                }
                                double balanceadd = Double.parseDouble(currencyBalance);
                                String balance = Util.formatDecimalValue(balanceadd) + " " + fiatSymbol;

                                if (!isAmountAnim) {
                                    holder.tv_balance.setText(balance);
                                } else {
                                    holder.tv_balance.setText(balance);
                                    holder.tv_balance.postDelayed(() -> holder.tv_balance.setText("0.00" + " " + fiatSymbol, false), 400);
                                    holder.tv_balance.postDelayed(() -> holder.tv_balance.setText(balance, true), 500);
                                }
                            }
                        }
                        if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                            if (totalCoins.contains(",")) {
                                totalCoins = totalCoins.replaceAll(",", "");
                            }
                            // Both row kinds format the total to two decimals with the user's
                            // currency name; only wallet rows also fill the rate from the cash
                            // wallet value.
                            double totalbalanceadd = Double.parseDouble(totalCoins);
                            if (isWallet == 1) {
                                String totalBalance = Util.formatTwoDecimalValue(totalbalanceadd) + " " + currencyName;
                                if (!isAmountAnim) {
                                    holder.tv_total_coins.setText(totalBalance);
                                } else {
                                    holder.tv_total_coins.setText(totalBalance);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText("0.00" + " " + currencyName, false), 400);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText(totalBalance, true), 500);
                                }

                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    double currentrateadd = Double.parseDouble(walletCurencyValue);
                                    String ratesvalue = Util.formatTwoDecimalValue(currentrateadd);
                                    if (!isAmountAnim) {
                                        holder.tv_currentrate.setText(ratesvalue);

                                    } else {
                                        holder.tv_currentrate.setText(ratesvalue);
                                        holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText("0.00", false), 400);
                                        holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesvalue, true), 500);
                                    }
                                }
                            } else {
                                String totalBalance = Util.formatTwoDecimalValue(totalbalanceadd) + " " + currencyName;
                                if (!isAmountAnim) {
                                    holder.tv_total_coins.setText(totalBalance);

                                } else {
                                    holder.tv_total_coins.setText(totalBalance);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText("0.00" + " " + currencyName, false), 400);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText(totalBalance, true), 500);
                                }

                            }
                        }
                        // Runs for every row after the wallet branch, so a non-empty token rate
                        // replaces the cash wallet value set just above.
                        if (currentrate != null && !TextUtils.isEmpty(currentrate)) {
                            if (currentrate.contains(",")) {
                                currentrate = currentrate.replaceAll(",", "");
                            }
                            double currentrate1 = Double.parseDouble(currentrate);
                            String ratesvalue = Util.formatTwoDecimalValue(currentrate1);
                            // With a stored fiat symbol, the symbol is placed before the rate;
                            // otherwise the plain number is shown next to the currency logo image.
                            if (fiatCurrencySymbol != null && !TextUtils.isEmpty(fiatCurrencySymbol)) {
                                String ratesValue = fiatCurrencySymbol + ratesvalue;
                                if (!isAmountAnim) {
                                    holder.tv_currentrate.setText(ratesValue);

                                } else {
                                    holder.tv_currentrate.setText(ratesValue);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(fiatCurrencySymbol + "0.00", false), 400);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesValue, true), 500);
                                }
                            } else {
                                if (!isAmountAnim) {
                                    holder.tv_currentrate.setText(ratesvalue);

                                } else {
                                    holder.tv_currentrate.setText(ratesvalue);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText("0.00", false), 400);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesvalue, true), 500);
                                }
                                if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                                    holder.iv_currencysymbol.setVisibility(View.VISIBLE);
                                    GlideApp.with(mContext).asBitmap().load(currencyLogo).override(200, 200)
                                            .error(R.drawable.image_error).into(holder.iv_currencysymbol);
                                }
                            }
                        }

                        String logo = currencyType.getcLogo();
                        if (logo != null && !TextUtils.isEmpty(logo)) {
                            // The logo URL is the value of getColorCode() followed by the logo
                            // name.
                            String logo1 = currencyType.getColorCode() + logo;
                            GlideApp.with(mContext).asBitmap().load(logo1).override(200, 200)
                                    .error(R.drawable.image_error).into(holder.iv_logo);

                        }
                        // The chart loads only when the chart flag and a URL are both present;
                        // otherwise non-wallet rows keep the spinner showing.
                        if (isAnim && graphURl != null && !TextUtils.isEmpty(graphURl)) {
                            startWebView(graphURl, holder);
                        } else {
                            if (isWallet == 0) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                        }


                        // Currency rows open their history; wallet rows open the rewards screen.
                        holder.ll_sub.setOnClickListener(v -> {
                            try {
                                if (isWallet == 0) {
                                    startWalletHistory(currencyType);
                                } else {
                                    Intent intent = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Send goes through the KYC check, which may end in startSend.
                        holder.tv_send.setOnClickListener(v -> {
                            try {
                                showKYC(currencyType, holder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        holder.tv_receive.setOnClickListener(v -> {
                            try {
                                // Receive passes the currency type text and the currency object.
                                Intent intent = new Intent(mContext, RequestActivity.class);
                                intent.putExtra("currencyType", currencyType.getType());
                                intent.putExtra("cType", currencyType);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        holder.tv_invite.setOnClickListener(v -> {
                        });

                        holder.tv_view.setOnClickListener(v -> {
                            try {
                                // Redeem needs the reward balance strictly above the minimum. It
                                // opens the pay screen when a six-digit PIN is stored, or the PIN
                                // setup screen in recharge mode when it is not.
                                if (rewardAmt > minRedemAmount) {
                                    String value = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (value != null && !TextUtils.isEmpty(value)) {
                                        Intent intent = new Intent(mContext, PayUtilityNewActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                        intent.putExtra("isSettings", true);
                                        intent.putExtra("isForSend", true);
                                        intent.putExtra("isRecharge", true);
                                        mContext.startActivity(intent);
                                    }

                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                } else {
                                    // Below the minimum, the alert shows the stored minimum text.
                                    String rewardAlert = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                    String message = String.format(rewardAlert, redemAmount);
                                    showRequiredamtDialog(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        holder.tv_exchange.setOnClickListener(v -> {
                            try {
                                // Exchange checks the freeze first, then the minimum, with the
                                // same strict comparison as redeem.
                                if (freezeStatus == 1) {
                                    showErrorDialog(getString(R.string.freeze_mesg));
                                } else {
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent intent = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(intent);

                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    } else {
                                        String rewardAlert = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                        String message = String.format(rewardAlert, exchangeAmout);
                                        showRequiredamtDialog(message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        holder.tv_inactive.setOnClickListener(v -> {
                            try {
                                // The position is read when the button is tapped, so it reflects
                                // rows removed since binding.
                                int pos = holder.getAdapterPosition();
                                showInactiveAlert(currencyType, pos, mContext);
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

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return currencyList == null ? 0 : currencyList.size();
        }

        /**
         * Removes the first null placeholder, if any; for example 11 entries including the
         * placeholder leave size at 10.
         */
        public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty()) {
                    if (currencyList.contains(null)) {
                        int loadingPosition = currencyList.indexOf(null);
                        size = currencyList.size();
                        currencyList.remove(loadingPosition);
                        notifyItemRemoved(loadingPosition);
                        size--;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the entry by equality, updates the count and notifies the removal at the given
         * position along with the range after it.
         */
        public void deleteItem(CurrencyType conversionObj, int position) {
            try {
                currencyList.remove(conversionObj);
                size = currencyList.size();
                if (currencyList == null)
                    currencyList = new ArrayList<>();

                notifyItemRemoved(position);
                notifyItemRangeChanged(position, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the entire contents and redraws every row.
         */
        public void addAll(List<CurrencyType> mCurrencyList) {
            try {
                currencyList.clear();
                currencyList.addAll(mCurrencyList);
                size = currencyList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Entries equal to those in the update list are removed and the update list is appended,
         * so matching entries move to the end.
         */
        public void addItemMore(List<CurrencyType> mUpdateList) {
            try {
                int lastPos = currencyList.size();

                currencyList.removeAll(mUpdateList);
                currencyList.addAll(mUpdateList);
                notifyItemRangeChanged(lastPos, currencyList.size());
                size = currencyList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends a page and reports only the new range: with 10 rows, adding 10 inserts positions
         * 10 to 19 and sets size to 20.
         */
        public void addMore(List<CurrencyType> mCurrencyList) {
            try {
                int lastPosition = currencyList.size();
                currencyList.addAll(mCurrencyList);
                notifyItemRangeInserted(lastPosition, mCurrencyList.size());
                size = currencyList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends at the end of this list and inserts the same entry at the same index in
         * totalCurrencies; if that list is shorter, add throws and the catch skips the insert.
         */
        public void addItem(CurrencyType conversionObj) {
            try {
                final int size = currencyList.size();
                final int size2 = size + 1;
                this.size = size2;
                currencyList.add(size, conversionObj);
                notifyItemInserted(size);
                totalCurrencies.add(size, conversionObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends the entry to the end and reports an insertion at the given position.
         */
        public void addItem(CurrencyType currencyObj, int position) {
            try {
                size = currencyList.size() + 1;
                currencyList.add(currencyObj);
                notifyItemInserted(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Positions at or beyond the tracked size are ignored.
         */
        public void updateItem(CurrencyType conversionObj, int position) {
            try {
                if (position < size) {
                    currencyList.set(position, conversionObj);
                    notifyItemChanged(position, conversionObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds the null placeholder once and pages in the next rows immediately; loadMoreItems
         * removes the placeholder again through dismissLoading.
         */
        public void showLoading() {
            if (isMoreLoading) {
                if (currencyList != null) {
                    isMoreLoading = false;
                    currencyList.add(null);
                    notifyItemInserted(currencyList.size() - 1);

                    loadMoreItems();
                }
            }
        }

        /**
         * Only the paging flow sets this to true, just before showLoading.
         */
        public void setMore(boolean isMore) {
            isMoreLoading = isMore;
        }


        /**
         * Row views for currency entries; the constructor applies the shared typefaces once per
         * holder.
         */
        private class CurrencyHolder extends RecyclerView.ViewHolder {

            private ImageView iv_logo;
            private TextView tv_currency_name;
            private TickerView tv_total_coins;
            private TickerView tv_balance;
            private TickerView tv_currentrate;
            private TextView tv_currency;
            private LinearLayout ll_coins, ll_sub, ll_coingraph;
            private TextView tv_send, tv_receive, tv_view, tv_invite, tv_exchange, tv_inactive, tv_fav;
            private View view_line, view_walletcolor;
            private ImageView iv_currency_symbol, iv_currencysymbol, iv_star;
            private TickerView tv_coin_graph;
            private WebView webView;
            private ProgressBar progressBar;


            private CurrencyHolder(View itemView) {
                super(itemView);

                iv_logo = itemView.findViewById(R.id.iv_logo);
                iv_currency_symbol = itemView.findViewById(R.id.iv_currency_symbol);

                iv_currencysymbol = itemView.findViewById(R.id.iv_currencysymbol);
                tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                tv_currency_name.setSingleLine(true);

                tv_total_coins = itemView.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);

                tv_balance = itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);
                tv_currentrate = itemView.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);
                tv_currency = itemView.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);
                ll_coins = itemView.findViewById(R.id.ll_coins);

                tv_send = itemView.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);
                tv_receive = itemView.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);
                ll_sub = itemView.findViewById(R.id.ll_sub);
                tv_view = itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);
                tv_invite = itemView.findViewById(R.id.tv_invite);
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
