package com.mellevik.org.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.WalletTypes;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.google.android.gms.vision.barcode.Barcode;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener
{
    public static final String BARCODE_KEY = "BARCODE";
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public boolean isWalletRunning;
    private Context mContext;
    private Barcode barcodeResult;
    private boolean isVisible;
    private Profile profile;
    private boolean isLoaded;
    private boolean isChartLoaded;
    private MellevikDbHelper dbHelper;
    private int totalSize;
    private File file, refFile;
    private String pathName, pathRefName,currencyName, currencyLogo;
    private CurrencyAdapter currencyAdapter, sortAdapter;
    private List<CurrencyType> dbCurrencies;
    private int freezeStatus;
    private List<WalletTypes> totalWalletTypes;
    private int pageNo = 0;
    private List<CurrencyType> totalCurrencies, activeCurrencies, gain1hrList, loss1hrList, gain24hrList, loss24hrList, gain7dList, loss7dList, favCurrencies;
    private Dialog referdialog, filterdialog;
    private AppSucessDialog appSucessDialog;
    private TransparentProgressDialog dialog;
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;
    private OrangeDialog orangeDialog;
    private InactiveDialog inactiveDialog;
    private String exchangeAmout, redemAmount, sixPin, refShareImg, refImg, refDesc;
    private double minExchangeAmout, mEVRBalance,  rewardAmt;
    private double minRedemAmount, minAmount;
    private String minRAmount;
    private EditText et_referal_code;
    private int filterPos, timePos, subIndex;
    private List<CurrencyType> sortCurrencies;
    private PopupWindow popupWindow, popupWindow1;
    private boolean scrollUp;
    private RecyclerView rv, rv_sort;
    private int y;
    private long refreshMillisec;
    private boolean isRank;
    private int height;
    private boolean isRDialog = true;
    private Typeface mRegular, mBold, msemibold, mmedium;
    private LinearLayout ll_wmain, ll_loss, ll_gain, ll_holdingsList, ll_wallets, ll_gain1, ll_gain2, ll_gain3, ll_loss1, ll_loss2, ll_loss3,
            ll_invite, ll_discovery;
    private String fromFilterType;
    private View rootview;
    private ProgressBar progressBar1;
    private Thread thread, thread1, thread2;
    private TickerView tv_totalCoins, tv_loss_value, tv_top_value, tv_top_value1, tv_top_value2, tv_loss_value1, tv_loss_value2;
    private TextView tv_active, tv_loss, tv_price, tv_change, tv_gain, tv_holdings, tv_no_data, tv_loss_no, tv_top_type, tv_top_type1,
            tv_top_type2, tv_loss1, tv_loss2, tv_gain_no, tv_fav_no_data, tv_biggestloss;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView iv_profilepic, iv_top1, iv_top2, iv_top3, iv_loss, iv_loss1, iv_loss2, img_move;
    /**
     * Case-insensitive order on getType, so "btc" and "BTC" compare equal. Only entries whose
     * isWallet is not 1 are compared by value.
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
     * Descending despite the name: s2 is compared against s1, so the largest crypto balance comes
     * first.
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
     * Descending on fiat balance: the largest comes first.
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
     * Descending on market value: the largest comes first.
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
     * Ascending on getGainLossValue, so the most negative value comes first. Equal values fall
     * through to 0.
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
     * Descending on getGainLossValue, the reverse of loss24hrComparator.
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
     * Parses the 1-hour change text, dropping every comma and percent sign first, so "1,234.5%"
     * becomes 1234.5. A null or empty value counts as 0. Only entries whose isWallet is not 1 are
     * compared by value. Ascending, so the biggest 1-hour loss comes first. If either string fails
     * to parse, the exception is caught and the pair compares as equal.
     */
    public Comparator<CurrencyType> loss1hrComparator = (s1, s2) -> {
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
     * Same parsing as loss1hrComparator ("-2.5%" becomes -2.5, and empty counts as 0), but
     * descending, so the biggest 1-hour gain comes first.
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
     * Same comma and percent stripping as the 1-hour comparators, applied to the 7-day change; the
     * variable keeps the change1hr name. Ascending, so the biggest 7-day loss comes first.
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
     * Descending on the parsed 7-day change, so the biggest 7-day gain comes first. A parse
     * failure makes the pair compare as equal.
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
     * Ascending by rank, so rank 1 comes before rank 2. Equal ranks return 0.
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
    private ArrayList<String> strings;
    private AlertDialogCallback alertDialogCallback;

    private KYCDialogCallback kycDialogCallback;
    /**
     * One receiver serves all four actions registered in onCreateView. The extras are tested in a
     * fixed order and only the first match is handled, so an intent holding both "profile" and
     * "tokens" uses the parcelled profile and skips the database read.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                Util.showLog("notifyTransfers wallet......");
                if(intent != null)
                {
                    if(intent.hasExtra("profile"))
                    {
                        profile = intent.getParcelableExtra("profile");
                        displayProfile(profile);
                    }
                    else if(intent.hasExtra("tokens"))
                    {
                        // "tokens" carries no profile, so the master profile is reloaded from the
                        // database.
                        profile = dbHelper.getMasterProfile();
                        displayProfile(profile);
                    }
                    else if(intent.hasExtra("isFav"))
                    {
                        // Favourite changes need no refresh here
                    }
                    else if(intent.hasExtra("isMarket"))
                    {
                        refreshTopList();
                    }
                    else if(intent.hasExtra("favAtype"))
                    {
                        // Adding a favourite passes 1 to refreshTotalList, removing one passes 0.
                        // A null parcel is ignored.
                        CurrencyType currencyType = intent.getParcelableExtra("favAtype");
                        if (currencyType != null)
                          refreshTotalList(currencyType, 1, false);
                    }else if(intent.hasExtra("favRtype"))
                    {
                        CurrencyType currencyType = intent.getParcelableExtra("favRtype");
                        if (currencyType != null) {
                            refreshTotalList(currencyType, 0, false);
                        }
                    }
                    else if(intent.hasExtra("refList"))
                    {
                        // The progress dialog is shown and the main layout hidden before the
                        // reload starts, so the old list is not visible while it is rebuilt.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        refreshTotalList(null, 0,  true);
                    }
                    else if(intent.hasExtra("refTime"))
                    {
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        onRefresh();
                    }
                    else if(intent.hasExtra("refreshWallets"))
                    {
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        onRefresh();
                    }
                    else if(intent.hasExtra("historyRef"))
                    {
                        // Unlike refTime and refreshWallets, this refresh shows no progress and
                        // keeps the layout visible.
                        onRefresh();
                    }

                }
            }
            catch (Exception e)
            {
                // Any failure in a branch is swallowed, so one bad broadcast does not stop later
                // ones from being handled.
                e.printStackTrace();
            }
        }
    };

    public static WalletsFragment newInstance()
    {
        WalletsFragment fragment = new WalletsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            Util.showLog("onCreateView");
            rootview = inflater.inflate(R.layout.activity_main, container, false);
            // mContext must be set before getExtras, init and the receiver registration, all of
            // which follow and may use it.
            mContext = getActivity();
            isLoaded = true;
            getExtras();
            Util.setLocale(mContext);
            init();
           // The referral dialog is shown here only when requestGallery returns false.
           if(!requestGallery()){
                showRefferalDialog();
            }

            // A restored barcode replaces the field only when present, so a null entry in the
            // saved state leaves barcodeResult as it was.
            if(savedInstanceState != null) {
                Barcode restoredBarcode = savedInstanceState.getParcelable(BARCODE_KEY);
                if(restoredBarcode != null) {
                    barcodeResult = restoredBarcode;
                }
            }

            // The same receiver instance is registered for every action.
            // LocalBroadcastManager.unregisterReceiver removes all of its filters in one call.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Transfer"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));

            // Runs before displayAdapter, so the list is built after the cash wallet rows are
            // deleted.
            dbHelper.deleteCashWallet();
            displayAdapter(true);
        }
        catch (Exception e)
        {
            // Any exception here still returns rootview, which is null if inflation itself failed.
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Copies the profile from the fragment arguments. With no arguments or no "profile" key, the
     * field keeps its current value.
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
}
