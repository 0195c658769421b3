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
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.google.android.gms.vision.barcode.Barcode;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyWalletFragment extends Fragment implements View.OnClickListener,
        ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    /**
     * This key is used to read the saved barcode back out of savedInstanceState in onCreateView.
     */
    public static final String BARCODE_KEY = "BARCODE";
    private final static int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private List<CurrencyType> dbCurrencies;
    private List<CurrencyType> sortCurrencies;
    private Context mContext;
    private ArrayList<String> strings;
    private MellevikDbHelper dbHelper;
    private View rootview;
    private String fromFilterType;
    private boolean isRDialog = true;
    private CurrencyAdapter sortAdapter;
    private EditText et_referal_code;
    private AlertDialogCallback alertDialogCallback;

    private List<CurrencyType> activeCurrencies;
    private Barcode barcodeResult;
    private String currencyLogo;
    private String currencyName;
    private TransparentProgressDialog dialog;
    private String exchangeAmout;
    private List<CurrencyType> favCurrencies;
    private File file;
    private int filterPos;
    private Dialog filterdialog;
    private int freezeStatus;
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> gain7dList;
    private int height;
    private ImageView img_move;
    private boolean isChartLoaded;
    private boolean isRank;
    private boolean isVisible;
    private ImageView iv_loss;
    private ImageView iv_loss1;
    private ImageView iv_loss2;
    private ImageView iv_profilepic;
    private ImageView iv_top1;
    private ImageView iv_top2;
    private ImageView iv_top3;
    private LinearLayout ll_discovery;
    private LinearLayout ll_gain;
    private LinearLayout ll_gain1;
    private LinearLayout ll_gain2;
    private LinearLayout ll_gain3;
    private LinearLayout ll_holdingsList;
    private LinearLayout ll_invite;
    private LinearLayout ll_loss;
    private LinearLayout ll_loss1;
    private LinearLayout ll_loss2;
    private LinearLayout ll_loss3;
    private LinearLayout ll_wallets;
    private LinearLayout ll_wmain;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> loss7dList;
    private double mEVRBalance;
    private double minAmount;
    private double minExchangeAmout;
    private String minRAmount;
    private double minRedemAmount;
    private String pathName;
    private String pathRefName;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow1;
    private Profile profile;
    private ProgressBar progressBar1;
    private String redemAmount;
    private String refDesc;
    private File refFile;
    private String refImg;
    private String refShareImg;
    private Dialog referdialog;
    private long refreshMillisec;
    private double rewardAmt;
    private RecyclerView rv;
    private RecyclerView rv_sort;
    private String sixPin;
    private int subIndex;
    private SwipeRefreshLayout swipeRefreshLayout;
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

    public static MyWalletFragment newInstance() {
        MyWalletFragment fragment = new MyWalletFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is only logged, and whatever rootview holds is still
        // returned.
        try {
            Util.showLog("onCreateView");
            rootview = inflater.inflate(R.layout.activity_main, container, false);
            mContext = getActivity();
            isLoaded = true;
            getExtras();
            Util.setLocale(mContext);
            init();
            // The referral dialog is shown right away only when requestGallery returns false.
            if (!requestGallery()) {
                showRefferalDialog();
            }
            // A barcode saved under BARCODE_KEY is restored only when one was stored. Otherwise
            // barcodeResult keeps its current value.
            if (savedInstanceState != null) {
                Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);
                if (barcode != null) {
                    barcodeResult = barcode;
                }
            }
            // The same receiver is registered once per action, so all four broadcasts land in
            // notifyTransfers.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Transfer"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));
            // The cash wallet row is deleted before displayAdapter runs, so the list that
            // displayAdapter builds is read after the deletion.
            dbHelper.deleteCashWallet();
            displayAdapter(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * The profile is taken from the arguments only when the "profile" key is present. newInstance
     * sets no arguments, so the field stays as it was unless the caller adds them.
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
    public boolean isWalletRunning;
    private boolean scrollUp = false;
    private Thread thread;
    private Thread thread1;
    private Thread thread2;
    private CurrencyAdapter currencyAdapter;
    private List<CurrencyType> totalCurrencies;
    private boolean isLoaded;

    private Typeface mRegular;
    private Typeface mBold;
    private Typeface mmedium;
    private Typeface msemibold;

    private int pageNo = 0;
    private int timePos;
    /**
     * One receiver serves all four actions registered in onCreateView. It branches on which extra
     * the intent carries, not on its action, so the same extras sent under any of those actions
     * are handled the same way.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("notifyTransfers wallet......");
                if (intent != null) {
                    // The checks run in order and only the first matching extra is acted on. An
                    // intent carrying "isFav" stops here and does nothing, even if it also carries
                    // a later key such as "isMarket".
                    if (intent.hasExtra("profile")) {
                        profile = intent.getParcelableExtra("profile");
                        displayProfile(profile);
                    } else if (intent.hasExtra("tokens")) {
                        // A "tokens" broadcast carries no profile, so the profile is reloaded from
                        // the database instead.
                        profile = dbHelper.getMasterProfile();
                        displayProfile(profile);
                    } else if (intent.hasExtra("isFav")) {
                        // favourite broadcasts are ignored here
                    } else if (intent.hasExtra("isMarket")) {
                        refreshTopList();
                    } else if (intent.hasExtra("favAtype")) {
                        // A null favourite type is skipped. The second argument to
                        // refreshTotalList is 1 when adding a favourite and 0 when removing one.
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
                        // The progress dialog is shown and the main layout hidden before the full
                        // refresh starts, so the list is not visible while it is rebuilt.
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        refreshTotalList(null, 0, true);
                    } else if (intent.hasExtra("refTime")) {
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        MyWalletFragment.this.onRefresh();
                    } else if (intent.hasExtra("refreshWallets")) {
                        showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
                        ll_wmain.setVisibility(View.INVISIBLE);
                        MyWalletFragment.this.onRefresh();
                    } else if (intent.hasExtra("historyRef")) {
                        // A history refresh reloads without the progress dialog and without hiding
                        // the main layout.
                        MyWalletFragment.this.onRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * For any pair where either item has isWallet == 1, this comparator and the ones below return
     * 2 whichever side the wallet item is on. For other pairs the types are compared in lower
     * case, so "btc" and "BTC" tie. A null type throws, is caught, and the pair compares as equal
     * (0).
     */
    public Comparator<CurrencyType> nameAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = o1.getType().toLowerCase().compareTo(o2.getType().toLowerCase());
            } else {
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * o2 is compared to o1, so larger crypto balances sort first.
     */
    public Comparator<CurrencyType> cryptoAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getCryptoBal(), o1.getCryptoBal());
            } else {
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Larger fiat balances sort first because o2 is compared to o1.
     */
    public Comparator<CurrencyType> fiatAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getFiatBal(), o1.getFiatBal());
            } else {
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Larger market values sort first because o2 is compared to o1.
     */
    public Comparator<CurrencyType> marketValueAscComparator = (o1, o2) -> {
        int result = 0;
        try {
            if (o1.getIsWallet() != 1 && o2.getIsWallet() != 1) {
                result = Double.compare(o2.getMarketValue(), o1.getMarketValue());
            } else {
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Sorts by gain/loss value in ascending order, so the most negative value (the biggest loss)
     * comes first. Example: -5.2, -1.0, 3.4.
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * This is the reverse of loss24hrComparator: the highest gain/loss value comes first. Example:
     * 3.4, -1.0, -5.2.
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * The 1-hour change is held as text. Commas and percent signs are stripped before parsing, so
     * "1,234.5%" becomes 1234.5. A null or empty value counts as 0. Text that still fails to parse
     * throws, is caught, and the pair compares as equal. The result is ascending, so the largest
     * drop comes first.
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
                if (n3 > n4) {
                    result = 1;
                } else if (n3 < n4) {
                    result = -1;
                } else {
                    result = 0;
                }
            } else {
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Parses the 1-hour change the same way as loss1hrComparator but sorts in descending order.
     * Example: "2.5%", "0.3%", "-1,100%".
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Parses the 7-day change the same way as the 1-hour comparators and sorts in ascending order,
     * so the largest 7-day drop comes first. Null or empty text counts as 0.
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * This is the descending counterpart of loss7dComparator: the largest 7-day rise comes first.
     * Example: "12%" sorts before "4%", which sorts before "-3%".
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
    /**
     * Lower rank numbers come first, so rank 1 precedes rank 2. Wallet items get the same fixed
     * result of 2 as in the other comparators.
     */
    public Comparator<CurrencyType> rankAscComparator = (o1, o2) -> {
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
                result = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    };
}
