/*
 * Shows the locally stored wallets that are not marked inactive as a swipeable list. From a row
 * the user can start send, receive, history, reward or deactivate flows, and the screen also
 * offers re-sorting and a choice of price-change period. Each onResume runs displayAdapter, which
 * reads the CurrencyType table on a background thread through getCurencyInfo and parseCurrency.
 * Parsing also fills six gain and loss lists, which are sorted before a fresh CurrencyAdapter is
 * built on the UI thread. The sort dialog and period popup change shared fields that
 * onBindViewHolder reads on the next bind. Deactivating a wallet calls the server, updates the
 * database and removes the row from every list.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.RequestActivity;
import com.mellevik.org.fragment.SendCoinsActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.swipeviews.SwipeRevealLayout;
import com.mellevik.org.swipeviews.ViewBinderHelper;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the click listener for the holdings header, the price header and the back arrow in
 * init. The class also reads CURRENCY_URL without qualification and puts it in front of stored
 * currency symbols to form image addresses.
 */
public class ActiveWalletsActivity extends AppCompatActivity implements ExtrasKey, View.OnClickListener {

    private Context mContext;
    private Typeface msemibold;
    private Typeface mRegular;
    private Typeface mBold;


    private RecyclerView rv;
    private ProgressBar progressBar1;
    /**
     * Labels of the sort dialog, in the order FilterTypeAdapter maps taps to sort actions: 0 name,
     * 1 crypto balance, 2 fiat balance, 3 market value, 4 rank, 5 gainers, 6 losers. Reordering
     * these entries changes which sort each label triggers.
     */
    private ArrayList<String> strings;

    private TextView tv_no_data;
    /**
     * Period selector from showPriceList. It is kept in a field so that a second tap on the price
     * header, or onDestroy, can dismiss it.
     */
    private PopupWindow popupWindow1;

    /**
     * Sort dialog. dismissFilterDialog sets it back to null, so each opening builds a fresh dialog
     * rather than reusing an old window.
     */
    private Dialog filterdialog;

    /**
     * The single progress dialog. showProgress dismisses any existing one before creating another,
     * so at most one shows at a time.
     */
    private TransparentProgressDialog dialog;

    /**
     * Image address of the user's currency symbol, formed from CURRENCY_URL plus the stored
     * symbol. It keeps the raw preference value when that value is null or empty.
     */
    private String currencyLogo;
    private TextView tv_price;
    private LinearLayout ll_holding;
    private TextView tv_change;
    private String currencyName;
    /**
     * The six period lists hold the same CurrencyType objects as dbCurrencies. Only parseCurrency
     * fills them, and displayAdapter sorts them. Gain lists run from the largest change first and
     * loss lists from the smallest first.
     */
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> loss1hrList;

    /**
     * Label of the sort option currently applied. Each option is compared against it, ignoring
     * case, to choose its radio drawable. showPriceList empties it, so afterwards no option
     * appears selected.
     */
    private String fromFilterType;
    private TextView tv_fav_no_data;
    /**
     * A new instance is created each time the list is rebuilt, in displayAdapter and in
     * updateAdapter, so any state it holds lasts only until the next rebuild.
     */
    private CurrencyAdapter currencyAdapter;
    /**
     * Full list from the last database load. Sort options 0 to 4 reorder it in place, and
     * deactivation removes rows from it.
     */
    private List<CurrencyType> dbCurrencies;
    private MellevikDbHelper dbHelper;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> loss24hrList;

    private List<CurrencyType> gain7dList;
    private List<CurrencyType> loss7dList;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cash wallet balance and the two minimums, parsed in init. Each stays 0.0 when its preference
     * is empty. The redeem and exchange buttons need the balance to be strictly greater than the
     * matching minimum.
     */
    private double rewardAmt;
    private double minRedemAmount;
    private double minExchangeAmout;

    /**
     * Comma-stripped text of the minimum. It is kept as text so the minimum-amount message can
     * show it as entered.
     */
    private String redemAmount;

    private String exchangeAmout;

    /**
     * Only one KYC dialog is tracked at a time. Each show method dismisses the previous one before
     * building a new one.
     */
    private KYCDialogCallback kycDialogCallback;

    /**
     * Read once in init. A value of 1 blocks send and exchange with an error dialog that closes
     * this screen.
     */
    private int freezeStatus;

    private AppSucessDialog appSucessDialog;


    private TokenExpireDialog tokenExpireDialog;

    /**
     * Selected change period: 0 is 24 hours (the default), 1 is one hour and 2 is seven days.
     * onBindViewHolder reads it to choose values, and the gain and loss sort options read it to
     * choose a list.
     */
    private int timePos;
    private InactiveDialog inactiveDialog;

    private AppAlertDialog appAlertDialog;
    /**
     * Number of wallets whose inactive flag was successfully written to the database on this
     * screen. Any non-zero count makes onDestroy send the refresh broadcast.
     */
    private int refDBTime;

    /**
     * Screen height in pixels, measured once in init and used to make the sort dialog half the
     * screen tall.
     */
    private int height;

    /**
     * True only after the rank sort is picked. While it is set, rows with a rank show "#" plus
     * their rank in place of the currency code.
     */
    private boolean isRank;
    /**
     * Loader thread from displayAdapter. onDestroy interrupts it and sets the field to null. The
     * UI callback checks for null, so a load that finishes after destroy leaves the views
     * untouched.
     */
    private Thread thread;
    /**
     * Any exception while setting the layout or running init is printed, and the screen stays open
     * with whatever was set up. Data loading is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            mContext = this;
            Util.setLocale(mContext);
            init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads preferences and binds the header views. The three numeric preferences are parsed last,
     * so a badly formatted value, which throws and jumps to the catch, cannot prevent view setup.
     */
    private void init() {
        try {
            // Read only here, so a change to the freeze preference takes effect only after the
            // activity is created again.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");

            gain1hrList = new ArrayList<>();
            loss1hrList = new ArrayList<>();

            gain24hrList = new ArrayList<>();
            loss24hrList = new ArrayList<>();

            gain7dList = new ArrayList<>();
            loss7dList = new ArrayList<>();

            strings = new ArrayList<>();

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            Typeface mMedium = Util.getMedium(mContext);
            mBold = Util.getRegularBold(mContext);

            appAlertDialog = new AppAlertDialog(mContext);

            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");
            // Only a non-null, non-empty symbol gets the CURRENCY_URL prefix. Otherwise
            // currencyLogo keeps its null or empty value, and onBindViewHolder then skips the
            // symbol image.
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                currencyLogo = CURRENCY_URL + currencyLogo;
            }

            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            String cashWallet = Util.getValuePreferences(mContext, "cashWallet");

            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");

            WindowManager wm = getWindowManager();

            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            // Example: a display 1920 pixels high gives height 1920, and showFilterPopup then
            // makes the sort dialog 960 pixels tall.
            height = size.y;


            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ll_swipe);
            // Pull to refresh is switched off, so the list reloads only when onResume runs
            // displayAdapter.
            swipeRefreshLayout.setEnabled(false);

            tv_price = (TextView) findViewById(R.id.tv_price);
            tv_price.setTypeface(mMedium);
            // The price header shows the stored currency name followed by the price label, for
            // example the name, a space, then the localized word.
            tv_price.setText(currencyName + " " + getString(R.string.price));


            TextView tv_holdings = (TextView) findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mMedium);
            // Tapping the holdings header opens the sort dialog through onClick, with the bottom
            // slide animation style.
            findViewById(R.id.ll_holdings).setOnClickListener(ActiveWalletsActivity.this);


            rv = (RecyclerView) findViewById(R.id.rv);
            rv.setHasFixedSize(true);

            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(horizontalLayoutManager);
            // With nested scrolling off, the list does not take part in a parent's nested scroll
            // handling, so an enclosing scroll container moves it as one block.
            rv.setNestedScrollingEnabled(false);
            horizontalLayoutManager.setSmoothScrollbarEnabled(true);

            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);


            tv_no_data = (TextView) findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(msemibold);


            ll_holding = (LinearLayout) findViewById(R.id.ll_holding);

            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_home).setOnClickListener(this);

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.list));

            findViewById(R.id.tv_active).setVisibility(View.GONE);
            findViewById(R.id.iv_holdingslist).setVisibility(View.GONE);


            findViewById(R.id.ll_price).setOnClickListener(this);

            tv_change = (TextView) findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);


            tv_fav_no_data = (TextView) findViewById(R.id.tv_fav_no_data);

            tv_fav_no_data.setTypeface(mRegular);
            tv_fav_no_data.setText("");

            // Shared database helper. It serves the load in getCurencyInfo and the flag updates
            // after a successful deactivation.
            dbHelper = MellevikApplication.getDBInstance();

            // This initial value is overwritten by displayAdapter on every resume.
            fromFilterType = getResources().getString(R.string.crypto_currency);

            // Order matters here: FilterTypeAdapter maps the tapped position, not the label text,
            // to a sort action.
            strings.add(getResources().getString(R.string.crypto_currency));
            strings.add(getResources().getString(R.string.crypto_balance));
            strings.add(getResources().getString(R.string.fiat_currency));
            strings.add(getResources().getString(R.string.marketprice));
            strings.add(getResources().getString(R.string.market_capitalization));
            strings.add(getResources().getString(R.string.price_change));
            strings.add(getResources().getString(R.string.price_changeltoh));

            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. A non-numeric
            // value throws and skips the remaining parses, which then stay at 0.0.
            if (cashWallet != null && !TextUtils.isEmpty(cashWallet)) {
                if (cashWallet.contains(",")) {
                    cashWallet = cashWallet.replaceAll(",", "");
                }
                rewardAmt = Double.parseDouble(cashWallet);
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from the database on every resume, so rows changed or deactivated on other screens
     * appear correctly on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            displayAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the wallets off the UI thread and shows them sorted by name. fromFilterType and the
     * adapter are reset, so any sort chosen earlier is dropped; timePos and isRank are kept.
     */
    private void displayAdapter() {
        try {
            showProgress("");
            // FilterTypeAdapter compares this literal with the option labels. The first option is
            // marked as selected only when its resource text equals it, ignoring case.
            fromFilterType = "Cryptocurrency Type (A-Z)";
            thread = new Thread(() -> {
                try {
                    // The period lists are cleared first because parseCurrency only appends to
                    // them. Without this, each resume would add every qualifying row again.
                    gain1hrList.clear();
                    loss1hrList.clear();
                    gain24hrList.clear();
                    loss24hrList.clear();
                    gain7dList.clear();
                    loss7dList.clear();
                    // Passing true makes parseCurrency compute balances, rank and gain/loss
                    // values, and fill the six period lists as a side effect.
                    dbCurrencies = getCurencyInfo(true);

                    // Each period list is sorted once per load, so picking gainers or losers later
                    // only swaps the displayed list.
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

                    // View changes are posted to the main thread, because this block runs on the
                    // loader thread.
                    runOnUiThread(() -> {
                        try {
                            // A null thread means onDestroy has run, so the whole view update is
                            // skipped.
                            if (thread != null) {
                                dismissProgress();
                                tv_fav_no_data.setVisibility(View.GONE);
                                if (dbCurrencies != null && dbCurrencies.size() > 0) {
                                    // The full list is sorted by currency code, with the cash
                                    // wallet first (see nameAscComparator), before a new adapter
                                    // is attached.
                                    Collections.sort(dbCurrencies, nameAscComparator);
                                    Util.showLog("getBalance " + dbCurrencies.size());
                                    rv.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                    progressBar1.setVisibility(View.GONE);
                                    ll_holding.setVisibility(View.VISIBLE);
                                    // A new adapter is created on each load, so values it reads
                                    // from preferences in its constructor are current.
                                    currencyAdapter = new CurrencyAdapter(mContext);
                                    rv.setAdapter(currencyAdapter);
                                    currencyAdapter.addAll(dbCurrencies);
                                    int count = dbCurrencies.size();
                                    // The item view cache is sized to the list, so rows that
                                    // scroll off screen are kept rather than recycled. This spares
                                    // their graph WebViews a reload.
                                    rv.setItemViewCacheSize(count);
                                } else {
                                    // No active wallets: the empty message replaces the list, and
                                    // the holdings header used for sorting is hidden.
                                    rv.setVisibility(View.GONE);
                                    progressBar1.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                    ll_holding.setVisibility(View.GONE);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the header controls. Only the back arrow, the holdings header and the price header
     * are registered in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_download:
                Intent intent_down = new Intent(mContext, ActiveListActivity.class);
                startActivity(intent_down);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The back arrow finishes the screen with the same slide-out animation that
            // onBackPressed uses.
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_holdings:
                // Opens the sort dialog as a bottom sheet using the DialogAnimation_2 style.
                showFilterPopup(R.style.DialogAnimation_2);
                break;
            case R.id.ll_price:
                // A second tap on the price header while the popup is open closes it instead of
                // opening another one.
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    dismissPopup(popupWindow1);
                    return;
                }
                showPriceList();
                break;
        }
    }

    /**
     * Dismisses every dialog and popup this screen may own, so none outlives the window. It then
     * tells other screens about deactivations and detaches the loader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissPopup(popupWindow1);
            dismissFilterDialog();

            dismissInactiveDialog(inactiveDialog);

            dismissKYCDialog(kycDialogCallback);

            dismissProgress();
            dismissTokenExpireDialog();

            dismissAppSucessDialog(appSucessDialog);

            // Non-zero only after at least one successful deactivation. The local broadcast
            // carries refList 0, so a receiver registered for this action can reload its own list.
            if (refDBTime > 0) {
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("refList", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            // Clearing the field makes the pending UI callback in displayAdapter skip its work,
            // whether or not the interrupt ends the thread early.
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides what tapping Send does from the stored kycVerif value. "1" asks for verification,
     * "2" and "4" show a status message, and any other or missing value goes straight to
     * startSend. When kycMandatory is "0" each dialog still lets the user continue to sending;
     * otherwise no dialog leads there.
     */
    private void showKYC(CurrencyType item, CurrencyAdapter.CurrencyHolder holder) {
        try {
            String kycVerif = Util.getValuePreferences(mContext, "kycVerif");
            String kycMandatory = Util.getValuePreferences(mContext, "kycMandatory");

            if (kycVerif != null && !TextUtils.isEmpty(kycVerif)) {
                if (kycVerif.equalsIgnoreCase("1")) {
                    String msg = Util.getValuePreferences(mContext, "kycText");
                    // A stored text of "null", like a missing or empty one, falls back to the
                    // default message.
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        msg = "Please verify KYC";
                    }
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(msg, item, holder);
                    } else {
                        showKYCDialog(msg);
                    }
                } else if (kycVerif.equalsIgnoreCase("2")) {
                    String msg = Util.getValuePreferences(mContext, "kycText");
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        // The default message fills the format slot of the kyc_status resource
                        // with "processing".
                        msg = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    }

                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(msg, item, holder);
                    } else {
                        showKYCVerDialog(msg);
                    }
                } else if (kycVerif.equalsIgnoreCase("4")) {
                    String msg = Util.getValuePreferences(mContext, "kycText");
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        msg = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }

                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(msg, item, holder);
                    } else {
                        showKYCVerDialog(msg);
                    }
                } else {
                    startSend(item, holder);
                }
            } else {
                startSend(item, holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the send screen with the row's CurrencyType under the "ctype" extra and closes the
     * row's swipe menu. A frozen account (freezeStatus 1) gets an error dialog instead, and
     * closing that dialog finishes this screen.
     */
    private void startSend(CurrencyType item, CurrencyAdapter.CurrencyHolder holder) {
        try {
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
            } else {
                Intent sendIntent = new Intent(mContext, SendCoinsActivity.class);
                sendIntent.putExtra("ctype", item);
                startActivity(sendIntent);
                holder.swipeRevealLayout.close(true);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Verification dialog with only a continue button, which opens KYC start. Closing it in any
     * other way does nothing further, so sending is never reached from here.
     */
    private void showKYCDialog(String msg) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    msg, "",
                    "",
                    null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String text) {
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
     * Status dialog that shows the stored KYC mobile number and email with a single OK button.
     * Both outcomes only close it, so sending stays blocked.
     */
    private void showKYCVerDialog(String msg) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String emailId = Util.getValuePreferences(mContext, "kycEmail");

            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    msg, mobile,
                    emailId,
                    null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String text) {
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The parameter shadows the field, so the field keeps pointing at the old instance. Every show
     * method replaces the field right after calling this.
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
     * Non-mandatory verification prompt. Later continues to startSend for the same row, and
     * continue opens KYC start without sending.
     */
    private void showKYCAlert(String msg, CurrencyType item, CurrencyAdapter.CurrencyHolder holder) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    msg, "",
                    null,
                    getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(item, holder);
                }

                @Override
                public void onSuccess(String text) {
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
     * Non-mandatory status prompt. Either button closes it and continues to startSend, so the
     * message is informational only.
     */
    private void showKYCVerAlert(String msg, CurrencyType item, CurrencyAdapter.CurrencyHolder holder) {
        try {
            String mobile = Util.getValuePreferences(mContext, "kycMobile");
            String emailId = Util.getValuePreferences(mContext, "kycEmail");

            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    msg, mobile,
                    emailId,
                    null, getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(item, holder);
                }

                @Override
                public void onSuccess(String text) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(item, holder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the transaction history for one wallet: "wallet" is true, the currency code goes under
     * "crypto" and the object under "ctype". A null item does nothing.
     */
    private void startWalletHistory(CurrencyType item) {
        if (item != null) {
            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", item.getType());
                intent.putExtra("ctype", item);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds each CurrencyType to a swipeable row, and a null entry is drawn as a loading footer.
     * Cash wallet values and the fiat symbol are read from preferences once per adapter instance.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A real row is VIEW_ITEM and a null placeholder is VIEW_PROG; getItemViewType decides
         * between them by nullness.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        private List<CurrencyType> currencyList;
        private Context mContext;
        /**
         * Keeps the open or closed swipe state for each row key, so state survives holder reuse.
         */
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private String walletDesc;
        private String walletCurrency;
        private String walletCurencyValue;
        private String fiatCurrencySymbol;

        /**
         * Guards showLoading so the footer is added only once until setMore(true) allows another.
         */
        private boolean isMoreLoading = true;

        public CurrencyAdapter(Context mContext) {
            this.mContext = mContext;
            currencyList = new ArrayList<>();
            walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
            walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");

            walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
            // Commas are removed once here, so the value parses when the cash wallet row is bound;
            // for example "3,000.75" becomes 3000.75.
            if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(",")) {
                walletCurencyValue = walletCurencyValue.replaceAll(",", "");

            }

            if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency)) {
                walletCurrency = CURRENCY_URL + walletCurrency;
            }
            fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");
            // Opening one row's swipe menu closes any other open menu.
            viewBinderHelper.setOpenOnlyOne(true);


        }

        // Provide a reference to the views for each data item
        private class CurrencyHolder extends RecyclerView.ViewHolder {
            private ImageView iv_logo;
            private TextView tv_currency_name;
            private TickerView tv_total_coins;
            private TickerView tv_balance;
            private TickerView tv_currentrate;
            private TextView tv_currency;
            private LinearLayout ll_coins;
            private TextView tv_send;
            private TextView tv_receive;
            private LinearLayout ll_sub;
            private SwipeRevealLayout swipeRevealLayout;
            private TextView tv_view;
            private TextView tv_invite;
            private View view_line;
            private TextView tv_exchange;
            private ImageView iv_currencysymbol;
            private TextView tv_inactive;
            private TickerView tv_coin_graph;
            private View view_walletcolor;
            private ImageView iv_currency_symbol;
            private WebView webView;
            private ProgressBar progressBar;
            private LinearLayout ll_coingraph;

            /**
             * Looks up every sub-view once and applies the shared typefaces, so binding only sets
             * content, visibility and listeners.
             */
            private CurrencyHolder(View view) {
                super(view);
                iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
                iv_currency_symbol = (ImageView) view.findViewById(R.id.iv_currency_symbol);
                iv_currencysymbol = (ImageView) view.findViewById(R.id.iv_currencysymbol);
                tv_currency_name = (TextView) view.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                tv_currency_name.setSingleLine(true);
                tv_total_coins = (TickerView) view.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);
                tv_balance = (TickerView) view.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);
                tv_currentrate = (TickerView) view.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);
                tv_currency = (TextView) view.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);
                ll_coins = (LinearLayout) view.findViewById(R.id.ll_coins);
                tv_send = (TextView) view.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);
                tv_receive = (TextView) view.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);
                ll_sub = (LinearLayout) view.findViewById(R.id.ll_sub);
                swipeRevealLayout = (SwipeRevealLayout) view.findViewById(R.id.ll_swipe);
                tv_view = (TextView) view.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);
                tv_invite = (TextView) view.findViewById(R.id.tv_invite);
                tv_invite.setTypeface(mRegular);
                view_line = view.findViewById(R.id.view_line);
                tv_exchange = (TextView) view.findViewById(R.id.tv_exchange);
                tv_exchange.setTypeface(mRegular);
                tv_inactive = (TextView) view.findViewById(R.id.tv_inactive);
                tv_inactive.setTypeface(mRegular);
                tv_coin_graph = (TickerView) view.findViewById(R.id.tv_coin_graph);
                tv_coin_graph.setTypeface(mRegular);
                view_walletcolor = view.findViewById(R.id.view_walletcolor);
                webView = (WebView) view.findViewById(R.id.webView);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                ll_coingraph = (LinearLayout) view.findViewById(R.id.ll_coingraph);
            }

        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            if (viewType == VIEW_ITEM) {
                // Real rows inflate the currency row layout, and every other view type gets the
                // progress footer layout.
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.view_currencylist, viewGroup, false);

                return new CurrencyHolder(view);
            } else {
                return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_progress, viewGroup, false));

            }
        }

        /**
         * Null entries mark the loading footer added by showLoading; every other entry is a
         * currency row.
         */
        @Override
        public int getItemViewType(int position) {
            return currencyList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Removes the last entry when the list holds any null, assuming the footer sits at the
         * end. After removal, the new size equals the removed item's old index, which is the
         * position notified.
         */
        public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty() && currencyList.contains(null)) {
                    currencyList.remove(currencyList.size() - 1);
                    notifyItemRemoved(currencyList.size());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Removes the matching object from the adapter's own list and redraws every row. The
         * activity's lists are updated separately by the caller.
         */
        public void deleteItem(CurrencyType item, int p) {
            try {
                currencyList.remove(item);
                if (currencyList == null) {
                    currencyList = new ArrayList<>();
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Replaces the contents by copying the given elements into the adapter's own list. Later
         * changes to the caller's list are not seen until addAll runs again.
         */
        public void addAll(List<CurrencyType> list) {
            try {
                currencyList.clear();
                currencyList.addAll(list);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Entries equal to the incoming ones are removed before appending, so a repeated page does
         * not duplicate rows. Notification starts at the size measured before the removal.
         */
        public void addItemMore(List<CurrencyType> results) {
            try {
                int positionStart = currencyList.size();
                currencyList.removeAll(results);
                currencyList.addAll(results);
                notifyItemRangeChanged(positionStart, currencyList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Appends the null footer through a Handler post on the calling thread's looper.
         * isMoreLoading is cleared first, so repeated calls before setMore(true) add only one
         * footer.
         */
        public void showLoading() {
            if (isMoreLoading && currencyList != null) {
                isMoreLoading = false;
                new Handler().post(() -> {
                    currencyList.add(null);
                    notifyItemInserted(currencyList.size() - 1);
                });
            }
        }


        public void setMore(boolean isMoreLoading) {
            this.isMoreLoading = isMoreLoading;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Binds one row. Every optional view is reset first, because holders are reused. The
            // row's flags then choose which actions show, timePos chooses the change and graph,
            // and click handlers capture this item and holder.
            try {
                if (viewHolder instanceof CurrencyHolder) {

                    CurrencyHolder holder = (CurrencyHolder) viewHolder;

                    CurrencyType item = currencyList.get(position);

                    // Swipe state is keyed by position text, so a row's open state follows its
                    // position rather than its wallet.
                    viewBinderHelper.bind(holder.swipeRevealLayout, position + "");
                    // The divider line is hidden only above the first row.
                    if (position == 0) {
                        holder.view_line.setVisibility(View.GONE);
                    } else {
                        holder.view_line.setVisibility(View.VISIBLE);
                    }

                    // Resets every optional view. Without it, a reused holder would keep the
                    // graph, badge or symbol of the row it showed before.
                    holder.ll_coingraph.setVisibility(View.GONE);
                    holder.iv_currencysymbol.setVisibility(View.GONE);
                    holder.iv_currency_symbol.setVisibility(View.GONE);
                    holder.tv_inactive.setVisibility(View.GONE);
                    holder.tv_coin_graph.setVisibility(View.GONE);
                    holder.view_walletcolor.setVisibility(View.INVISIBLE);
                    holder.webView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);


                    if (item != null) {
                        int isDefault = item.getIsDefault();
                        String name = item.getName();
                        String ctype = item.getType();
                        String balance = item.getBalance();
                        String usdTokenRate = item.getUsdTokenRate();
                        String usdTotalCoins = item.getUsdTotalCoins();
                        int isCashWallet = item.getIsWallet();
                        String change24hr = item.getChange24hr();
                        String graph24hr = item.getGraph24hr();
                        String change1hr = item.getChange1hr();
                        String change7d = item.getChange7d();


                        // timePos swaps in the matching values: 1 uses the one-hour change and
                        // graph, 2 the seven-day ones, and any other value keeps the 24-hour ones.
                        // The local names stay 24hr in every case.
                        if (timePos == 1) {
                            change24hr = item.getChange1hr();
                            graph24hr = item.getGraph1hr();
                        } else if (timePos == 2) {
                            change24hr = item.getChange7d();
                            graph24hr = item.getGraph7d();
                        }


                        String rank = item.getRankValue();

                        // Cash wallet rows (isWallet 1) hide the swipe actions and lock dragging,
                        // so they cannot be swiped open.
                        if (item.getIsWallet() == 1) {
                            holder.tv_send.setVisibility(View.GONE);
                            holder.tv_receive.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.INVISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.swipeRevealLayout.setLockDrag(true);
                            holder.tv_exchange.setVisibility(View.GONE);
                        } else if (ctype != null && !TextUtils.isEmpty(ctype)) {
                            // Rows with a currency code get send and receive, and can be swiped
                            // open. Exchange and view stay hidden.
                            holder.tv_send.setVisibility(View.VISIBLE);
                            holder.tv_receive.setVisibility(View.VISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.GONE);
                            holder.swipeRevealLayout.setLockDrag(false);
                            holder.tv_exchange.setVisibility(View.GONE);

                            // isDefault 0 shows the inactive badge, and tapping it leads to the
                            // deactivate confirmation.
                            if (isDefault == 0) {
                                holder.tv_inactive.setVisibility(View.VISIBLE);
                            }


                        } else {
                            // Rows with neither the wallet flag nor a code are locked closed.
                            holder.swipeRevealLayout.setLockDrag(true);
                        }
                        // The name is cleared first, so a reused holder never shows an earlier
                        // row's name when this row has none.
                        holder.tv_currency_name.setText("");
                        // The cash wallet row uses the stored wallet description as its balance
                        // line. Html.fromHtml turns the HTML into plain text.
                        if (isCashWallet == 1) {
                            if (name != null && !TextUtils.isEmpty(name)) {
                                holder.tv_currency_name.setVisibility(View.GONE);
                                holder.tv_currency_name.setText(name.toUpperCase());
                            }
                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                holder.tv_balance.setText(Html.fromHtml(walletDesc).toString());
                            }
                        } else {
                            // A change value containing "-" gets the falling background, and any
                            // other value the rising one; for example "-2.4%" falls and "1.1%"
                            // rises.
                            if (change24hr != null && !TextUtils.isEmpty(change24hr)) {
                                holder.ll_coingraph.setVisibility(View.VISIBLE);
                                holder.tv_coin_graph.setVisibility(View.VISIBLE);
                                if (change24hr.contains("-")) {
                                    holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                } else {
                                    holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                }
                                holder.tv_coin_graph.setText(change24hr);
                            }

                            // While the rank sort is active, an empty rank leaves the name line
                            // blank. Otherwise the currency code is shown.
                            if (isRank) {
                                if (rank != null && !TextUtils.isEmpty(rank)) {
                                    holder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                                    holder.tv_currency_name.setText("#" + rank);
                                    holder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                holder.tv_currency_name.setVisibility(View.VISIBLE);
                                holder.tv_currency_name.setText(ctype);

                            }

                            // Balance text is comma-stripped, parsed, formatted with
                            // Util.formatDecimalValue and followed by the code; "1,200.5" becomes
                            // the formatted 1200.5 and the code. A value that fails to parse
                            // throws to the outer catch, leaving the rest of the row unbound.
                            if (balance != null && !TextUtils.isEmpty(balance)) {
                                if (balance.contains(",")) {
                                    balance = balance.replaceAll(",", "");
                                }
                                holder.tv_balance.setText(Util.formatDecimalValue(Double.parseDouble(balance)) + " " + ctype);
                            }
                        }

                        // Fiat value of the holding, to two decimals with the user's fiat symbol,
                        // formatted the same way for both row kinds. The cash wallet also shows
                        // the stored wallet currency value as its rate.
                        if (usdTotalCoins != null && !TextUtils.isEmpty(usdTotalCoins)) {
                            if (usdTotalCoins.contains(",")) {
                                usdTotalCoins = usdTotalCoins.replaceAll(",", "");
                            }
                            double fiatbal = Double.parseDouble(usdTotalCoins);
                            if (isCashWallet == 1) {
                                holder.tv_total_coins.setText(Util.formatTwoDecimalValue(fiatbal) + " " + fiatCurrencySymbol);
                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    holder.tv_currentrate.setText(Util.formatTwoDecimalValue(Double.parseDouble(walletCurencyValue)));
                                }

                            } else {
                                holder.tv_total_coins.setText(Util.formatTwoDecimalValue(fiatbal) + " " + fiatCurrencySymbol);
                            }

                        }
                        // The token rate, to two decimals, is prefixed by the one-hour change when
                        // there is one, whatever the selected period. Without that change, the
                        // user's currency symbol image shows beside the rate instead.
                        if (usdTokenRate != null && !TextUtils.isEmpty(usdTokenRate)) {
                            if (usdTokenRate.contains(",")) {
                                usdTokenRate = usdTokenRate.replaceAll(",", "");
                            }
                            holder.tv_currentrate.setText(Util.formatTwoDecimalValue(Double.parseDouble(usdTokenRate)));

                            if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                                holder.tv_currentrate.setText(change1hr + " " + Util.formatTwoDecimalValue(Double.parseDouble(usdTokenRate)));
                            } else {
                                if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                                    holder.iv_currencysymbol.setVisibility(View.VISIBLE);
                                    GlideApp.with(mContext)
                                            .asBitmap()
                                            .load(currencyLogo)
                                            .override(200, 200)
                                            .error(R.drawable.image_error)
                                            .into(holder.iv_currencysymbol);
                                }
                            }
                        }

                        // The logo address is the stored coin image path plus the row's logo name.
                        // It loads as a bitmap scaled to 200 by 200, with an error drawable on
                        // failure; an empty logo name keeps whatever image the holder had.
                        String cLogo = item.getcLogo();

                        String coinImagePath = Util.getValuePreferences(mContext, "coin_image_path");

                        if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                            String logoURL = coinImagePath + cLogo;
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(logoURL)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(holder.iv_logo);
                        }


                        // The graph page loads into the row's WebView with JavaScript on. The
                        // WebView stays invisible and a spinner shows until the page finishes,
                        // then 100 ms more.
                        if (graph24hr != null && !TextUtils.isEmpty(graph24hr)) {
                            holder.webView.setVisibility(View.INVISIBLE);
                            holder.webView.setBackgroundColor(Color.TRANSPARENT);
                            holder.progressBar.setVisibility(View.VISIBLE);

                            // The cache is cleared before each load, so the graph is fetched again
                            // rather than served from an earlier copy.
                            holder.webView.clearCache(true);
                            holder.webView.getSettings().setJavaScriptEnabled(true);
                            WebViewClient client = new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    // Returning false lets the WebView follow links and redirects
                                    // itself instead of passing them to another app.
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    try {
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

                            };
                            holder.webView.setWebViewClient(client);

                            holder.webView.loadUrl(graph24hr);
                        }


                        // Tapping the row body opens this wallet's history when it is not the cash
                        // wallet, and the rewards screen otherwise. The swipe menu is closed in
                        // both cases.
                        holder.ll_sub.setOnClickListener(view -> {
                            try {
                                if (isCashWallet == 0) {
                                    startWalletHistory(item);
                                } else {
                                    Intent intent = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                                holder.swipeRevealLayout.close(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Send goes through the checks in showKYC, which end in startSend when
                        // allowed.
                        holder.tv_send.setOnClickListener(view -> {
                            try {
                                showKYC(item, holder);
                                holder.swipeRevealLayout.close(true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                        // Receive opens the request screen with the code under "currencyType" and
                        // the object under "cType".
                        holder.tv_receive.setOnClickListener(view -> {
                            try {
                                Intent registerIntent = new Intent(mContext, RequestActivity.class);
                                registerIntent.putExtra("currencyType", item.getType());
                                registerIntent.putExtra("cType", item);
                                startActivity(registerIntent);
                                holder.swipeRevealLayout.close(true);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        holder.tv_invite.setOnClickListener(view -> {
                        });

                        // Redeem needs the cash balance strictly above minRedemAmount; for
                        // example, balance 50 and minimum 50 shows the minimum message. With a
                        // non-empty stored "sixPin" value the payment screen opens; otherwise
                        // setup opens with the settings, send and recharge flags.
                        holder.tv_view.setOnClickListener(view -> {
                            try {
                                if (rewardAmt > minRedemAmount) {
                                    String six_pin = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (six_pin != null && !TextUtils.isEmpty(six_pin)) {
                                        Intent loginIntent = new Intent(mContext, com.mellevik.org.recharge.PayUtilityNewActivity.class);
                                        mContext.startActivity(loginIntent);
                                    } else {
                                        Intent loginIntent = new Intent(mContext, TransactionSetupActivity.class);
                                        loginIntent.putExtra("isSettings", true);
                                        loginIntent.putExtra("isForSend", true);
                                        loginIntent.putExtra("isRecharge", true);
                                        mContext.startActivity(loginIntent);
                                    }
                                    holder.swipeRevealLayout.close(true);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    String msg = String.format(Util.getStringResourceByName(mContext, R.string.min_reward_alert), redemAmount);
                                    showRequiredamtDialog(msg);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Exchange first applies the frozen-account check. Then the cash balance
                        // must be strictly above minExchangeAmout; otherwise the minimum message
                        // shows exchangeAmout.
                        holder.tv_exchange.setOnClickListener(view -> {
                            try {
                                if (freezeStatus == 1) {
                                    showErrorDialog(getString(R.string.freeze_mesg));
                                } else {
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent sendIntent = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(sendIntent);
                                        holder.swipeRevealLayout.close(true);
                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                                    } else {
                                        String msg = String.format(Util.getStringResourceByName(mContext, R.string.min_reward_alert), exchangeAmout);
                                        showRequiredamtDialog(msg);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // The position is read at tap time rather than captured at bind, so it
                        // reflects rows removed since. The swipe menu closes before the
                        // confirmation appears.
                        holder.tv_inactive.setOnClickListener(view -> {
                            try {
                                int pos = holder.getAdapterPosition();
                                holder.swipeRevealLayout.close(true);
                                showInactiveAlert(item, pos, mContext);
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

        /**
         * Holder for the loading footer row.
         */
        private class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar pBar;

            private ProgressViewHolder(View v) {
                super(v);
                pBar = (ProgressBar) v.findViewById(R.id.pBar);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return currencyList == null ? 0 : currencyList.size();
        }

    }


    /**
     * Builds the sort dialog as a full-width bottom sheet, half the screen tall, with a
     * transparent window background. Touches outside it do not close it; the close icon or an
     * option does.
     */
    private void showFilterPopup(int dialogAnimation) {
        try {
            // Any earlier sort dialog is closed and cleared first, so only one exists.
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);

            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Example: with height 1600 the dialog window is 800 pixels tall and anchored to the
            // bottom edge.
            wlp.height = height / 2;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);

            filterdialog.getWindow().getAttributes().windowAnimations = dialogAnimation;
            filterdialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_flitr_option = (TextView) filterdialog.findViewById(R.id.tv_flitr_option);
            tv_flitr_option.setText(Util.getStringResourceByName(mContext, R.string.sort_by));

            tv_flitr_option.setTypeface(mRegular);

            filterdialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);

            filterdialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissFilterDialog());

            RecyclerView rv_options = (RecyclerView) filterdialog.findViewById(R.id.rv_options);

            LinearLayoutManager linearlayoutManager = new LinearLayoutManager(mContext);
            rv_options.setLayoutManager(linearlayoutManager);

            rv_options.setHasFixedSize(true);

            // With an empty label list, no adapter is set and the dialog shows no options.
            if (strings != null && !strings.isEmpty()) {
                FilterTypeAdapter mcurrencyAdapter = new FilterTypeAdapter(mContext, strings);
                rv_options.setAdapter(mcurrencyAdapter);
            }

            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field even when the dialog was not showing, so the next open always builds a new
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

    // Adapter for the sort options list
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {


        private Context mContext;
        private List<String> stringList;

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            // each data item is just a string in this case
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View v) {
                super(v);
                mTextView = (TextView) v.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = (LinearLayout) v.findViewById(R.id.ll_rmain);
            }
        }

        /**
         * Keeps the caller's list reference, so it shows the labels from init in their stored
         * order.
         */
        private FilterTypeAdapter(Context context, ArrayList<String> strings) {
            mContext = context;
            stringList = strings;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public FilterTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(view);

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Shows the trimmed label with a blue radio when it equals fromFilterType, ignoring
            // case, and a grey one otherwise.
            try {
                String mRequetType = stringList.get(position);

                if (mRequetType != null && !TextUtils.isEmpty(mRequetType)) {
                    holder.mTextView.setText(mRequetType.trim());
                }

                if (mRequetType != null && mRequetType.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }

                holder.ll_rmain.setOnClickListener(v -> {
                    try {
                        // Picking the option that is already applied just closes the dialog
                        // without re-sorting.
                        if (mRequetType != null && mRequetType.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                            return;
                        }

                        // The sort is chosen by adapter position, matching the order in which init
                        // added the labels.
                        int pos = holder.getAdapterPosition();


                        // isRank is reset here and set again only for the rank option. For any
                        // other sort, rows therefore show their codes again on the next bind.
                        isRank = false;
                        fromFilterType = mRequetType;
                        dismissFilterDialog();

                        // Options 0 to 4 sort dbCurrencies in place and fall through to
                        // updateAdapter. Options 5 and 6 show the already sorted gain or loss list
                        // for the current period and return; for example, with timePos 2, option 5
                        // shows gain7dList.
                        if (pos == 0) {
                            Collections.sort(dbCurrencies, nameAscComparator);
                        } else if (pos == 1) {
                            Collections.sort(dbCurrencies, cryptoAscComparator);
                        } else if (pos == 2) {
                            Collections.sort(dbCurrencies, fiatAscComparator);
                        } else if (pos == 3) {
                            Collections.sort(dbCurrencies, marketValueAscComparator);
                        } else if (pos == 4) {
                            // Set before sorting, so the rebuilt rows show "#" and the rank.
                            isRank = true;
                            Collections.sort(dbCurrencies, rankAscComparator);
                        } else if (pos == 5) {
                            if (timePos == 1) {
                                updateAdapter(gain1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(gain7dList);
                            } else {
                                updateAdapter(gain24hrList);
                            }
                            return;
                        } else if (pos == 6) {
                            if (timePos == 1) {
                                updateAdapter(loss1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(loss7dList);
                            } else {
                                updateAdapter(loss24hrList);
                            }
                            return;
                        }
                        updateAdapter(dbCurrencies);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return stringList.size();
        }
    }


    /**
     * Shows the given list in a new CurrencyAdapter. The parameter shadows the field. An empty
     * list hides the list and shows tv_fav_no_data rather than tv_no_data, and the holdings header
     * stays as it was.
     */
    private void updateAdapter(List<CurrencyType> dbCurrencies) {
        try {


            if (dbCurrencies != null && dbCurrencies.size() > 0) {
                Util.showLog("getBalance " + dbCurrencies.size());
                tv_fav_no_data.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                currencyAdapter = new CurrencyAdapter(mContext);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(dbCurrencies);
            } else {
                rv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                tv_fav_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dialog that cannot be cancelled. The message is parsed as HTML and only the try-again button
     * closes it. Each call builds a new dialog that no field holds.
     */
    private void showRequiredamtDialog(String msg) {
        try {
            Dialog mdialog = new Dialog(mContext);
            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mdialog.setContentView(R.layout.referal_dialog);

            mdialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mdialog.show();
            mdialog.setCanceledOnTouchOutside(false);
            mdialog.setCancelable(false);

            TextView tv_earnpoints = (TextView) mdialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);

            TextView tv_msg = (TextView) mdialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(msg));

            TextView tv_plz_tryagain = (TextView) mdialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);

            tv_plz_tryagain.setOnClickListener(view -> mdialog.dismiss());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, so this only closes whichever instance it is given.
     */
    private void dismissInactiveDialog(InactiveDialog inactiveDialog) {
        if (inactiveDialog != null && inactiveDialog.isShowing()) {
            inactiveDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation, naming the wallet through inactive_mesg. Yes closes the dialog and
     * sends the request with the tapped position, and no only closes it.
     */
    private void showInactiveAlert(CurrencyType item, int pos, Context context) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), item.getName());

            inactiveDialog = new InactiveDialog(context,
                    getString(R.string.alert),
                    msg, getString(R.string.no), getString(R.string.yes), new DialogCallback() {
                @Override
                public void onSuccess(String text) {
                    try {
                        dismissInactiveDialog(inactiveDialog);
                        sendInactiveReq(item, pos);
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
     * Replaces any showing progress dialog with a new one that shows the given message.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Clears the field, so a second call finds null and does nothing.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Asks the server to deactivate one wallet and mirrors the change locally. On success the
     * wallet's price alert and favourite flags are cleared, it is marked inactive, and it leaves
     * the adapter, dbCurrencies and all six period lists.
     */
    private void sendInactiveReq(CurrencyType item, int pos) {
        try {

            String walletId = item.getWalletId();

            // Builds one-entry JSON object text by hand: wallet id "17" gives {"17":0}.
            String ssdf = "\"" + walletId + "\":" + 0;

            showProgress(getString(R.string.pleasewait));

            String walletIds = "{" + ssdf + "}";

            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");


            Map<String, String> params = new HashMap<>();
            params.put("wallet_ids", walletIds);
            params.put("wallet_status", "1");
            // The request also carries wallet_status "1" and a fixed application name.
            params.put("app_name", "MELLEVIK");

            Util.showLog("req " + params.toString());

            HashMap<String, String> headers = new HashMap<>();

            headers.put("Accept", "application/json");
            // Authorization is the stored token type, a space and the stored token.
            headers.put("Authorization", tokenType + " " + token);

            // The "getUserWalletsList" name and both maps go to CallRequest, whose callbacks
            // handle the reply. The empty showProgress callback leaves progress display to this
            // method's own dialog.
            new CallRequest(mContext, "getUserWalletsList", headers, params, null, new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    try {

                        Util.showLog("suce " + result.toString());
                        // A non-empty reply must carry both "status" and "Result". getString
                        // throws on a missing key, which lands in the catch below.
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            String Result = result.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                // Only a status of "success", ignoring case, applies the local
                                // changes.
                                if (status.equalsIgnoreCase("success")) {
                                    dismissProgress();
                                    dbHelper.updateWalletPriceAlert("0", walletId);
                                    dbHelper.updateCurrency("isFav", "0", walletId);
                                    // The return value of this update decides whether refDBTime
                                    // counts the wallet.
                                    boolean isInactive = dbHelper.updateCurrency("isInActive", "1", walletId);
                                    // The adapter's copy and the activity's lists are separate, so
                                    // the item is removed from each one.
                                    currencyAdapter.deleteItem(item, pos);
                                    if (dbCurrencies != null) {
                                        dbCurrencies.remove(item);
                                    }
                                    gain1hrList.remove(item);
                                    loss1hrList.remove(item);
                                    gain24hrList.remove(item);
                                    loss24hrList.remove(item);
                                    gain7dList.remove(item);
                                    loss7dList.remove(item);
                                    // Counting the wallet here makes onDestroy send the refresh
                                    // broadcast.
                                    if (isInactive) {
                                        refDBTime = refDBTime + 1;
                                        dbHelper.updateCurrency("isFav", "0", walletId);
                                    }

                                    return;
                                } else {
                                    // A failure status that comes with a Result message shows that
                                    // message. Without a message it falls through to the generic
                                    // unable_to_inactive alert.
                                    if (Result != null && !TextUtils.isEmpty(Result)) {
                                        dismissProgress();
                                        appAlertDialog.show(Result);
                                        return;
                                    }
                                }
                            } else {
                                if (Result != null && !TextUtils.isEmpty(Result)) {
                                    dismissProgress();
                                    appAlertDialog.show(Result);
                                    return;
                                }
                            }
                        }
                        // Reached when the reply is empty or carries no usable message.
                        appAlertDialog.show(getString(R.string.unable_to_inactive));
                        dismissProgress();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();

                        Util.showLog("eror " + error.toString());
                        // The error body is parsed as JSON. An "error" value, or failing that a
                        // "message" value, equal to "Unauthenticated." opens the session-expired
                        // dialog; any other failure only hides the progress dialog.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                            if (error1.getMessage() != null) {
                                JSONObject result = new JSONObject(error1.getMessage());
                                if (result.length() > 0) {
                                    Util.showLog("eror " + result.toString());
                                    if (result.has("error")) {
                                        String message = result.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (result.has("message")) {
                                        String message = result.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Unauthenticated.")) {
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
     * On confirm it clears isProfile, sets verify_email to "twofa" and reapplies the language
     * setting. It then opens login in a new, cleared task and finishes, so back cannot return
     * here.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String text) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                ((Activity) mContext).finish();

            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Clears the field even when the dialog is not showing, so showTokenExpireDialog always builds
     * a fresh one.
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
     * Uses the same exit animation as the back arrow in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Dismiss helper that accepts null, used for the period popup.
     */
    private void dismissPopup(PopupWindow popupWindow2) {
        try {
            if (popupWindow2 != null && popupWindow2.isShowing()) {
                popupWindow2.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the period popup 15 pixels below the price header. Choosing a period sets timePos,
     * updates the change header and rebinds rows. It also clears isRank and fromFilterType, so
     * rows show codes again and no sort option is marked, though the current order is kept.
     */
    private void showPriceList() {
        try {
            isRank = false;
            fromFilterType = "";
            dismissPopup(popupWindow1);
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.view_list, null);
            popupWindow1 = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow1.setContentView(popupView);
            popupWindow1.setAnimationStyle(R.style.Animation);
            popupWindow1.setTouchable(true);
            // A touch outside the popup closes it.
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.showAsDropDown(tv_price, 0, 15);

            TextView tv_dlist = (TextView) popupView.findViewById(R.id.tv_list);
            tv_dlist.setTypeface(mRegular);
            tv_dlist.setText(getString(R.string.lst_onehour));

            TextView tv_fav_view = (TextView) popupView.findViewById(R.id.tv_fav);
            tv_fav_view.setTypeface(mRegular);
            tv_fav_view.setText(getString(R.string.lst_twentyfour));


            TextView tv_days = (TextView) popupView.findViewById(R.id.tv_days);
            tv_days.setVisibility(View.VISIBLE);
            tv_days.setTypeface(mRegular);
            tv_days.setText(getString(R.string.lst_days));

            tv_dlist.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);

                    // Choosing the period already shown only closes the popup.
                    if (timePos == 1) {
                        return;
                    }
                    timePos = 1;
                    tv_change.setText(getString(R.string.price_1hr));
                    // notifyDataSetChanged rebinds every row, so onBindViewHolder picks up the new
                    // period's change and graph without reloading data.
                    if (currencyAdapter != null) {
                        currencyAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            tv_fav_view.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);

                    if (timePos == 0) {
                        return;
                    }
                    timePos = 0;
                    tv_change.setText(getString(R.string.change_hr));
                    if (currencyAdapter != null) {
                        currencyAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);

                    if (timePos == 2) {
                        return;
                    }
                    timePos = 2;
                    tv_change.setText(getString(R.string.price_7d));
                    if (currencyAdapter != null) {
                        currencyAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts the cash wallet first, then sorts by rank ascending, so rank 1 precedes rank 2. Rows
     * with no rank, set to 10000000 in parseCurrency, follow any smaller rank. An exception makes
     * the pair compare equal.
     */
    public Comparator<CurrencyType> rankAscComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                // When either side is the cash wallet, that side wins; for example, lhs wallet and
                // rhs not gives compare(false, true), which is -1, so lhs sorts first. Two wallets
                // compare equal.
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;
            int leftValue = (lhs).getRank();
            int rightValue = (rhs).getRank();
            if (leftValue > rightValue) {
                flag = 1;

            } else if (leftValue < rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Puts the cash wallet first, then sorts by currency code ignoring case, so "btc" precedes
     * "eth". A null code throws, is printed, and the pair counts as equal.
     */
    public static Comparator<CurrencyType> nameAscComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            String leftValue = lhs.getType().toLowerCase();
            String rightValue = rhs.getType().toLowerCase();

            return leftValue.compareTo(rightValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    /**
     * Puts the cash wallet first, then sorts by crypto balance with the largest first, because the
     * arguments to Double.compare are swapped; 5.0 sorts before 2.0.
     */
    public static Comparator<CurrencyType> cryptoAscComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            double leftValue = lhs.getCryptoBal();
            double rightValue = rhs.getCryptoBal();
            return Double.compare(rightValue, leftValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    };

    /**
     * Puts the cash wallet first, then sorts by fiat value with the largest first, using the same
     * argument swap as cryptoAscComparator.
     */
    public static Comparator<CurrencyType> fiatAscComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            double leftValue = lhs.getFiatBal();
            double rightValue = rhs.getFiatBal();
            return Double.compare(rightValue, leftValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Puts the cash wallet first, then sorts by the rate stored as market value, with the largest
     * first.
     */
    public static Comparator<CurrencyType> marketValueAscComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            double leftValue = lhs.getMarketValue();
            double rightValue = rhs.getMarketValue();
            return Double.compare(rightValue, leftValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    };


    /**
     * Puts the cash wallet first, then sorts gainLossValue ascending, so the biggest 24-hour drop
     * leads; for example -3.0, then -1.0, then 2.0.
     */
    public Comparator<CurrencyType> loss24hrComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;
            double leftValue = (lhs).getGainLossValue();
            double rightValue = (rhs).getGainLossValue();
            if (leftValue > rightValue) {
                flag = 1;

            } else if (leftValue < rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Mirror of loss24hrComparator: gainLossValue descending, so 2.0 comes before -1.0 and the
     * biggest 24-hour rise leads.
     */
    public Comparator<CurrencyType> gain24hrComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;
            double leftValue = (lhs).getGainLossValue();
            double rightValue = (rhs).getGainLossValue();
            if (leftValue < rightValue) {
                flag = 1;

            } else if (leftValue > rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Parses the one-hour change text on every comparison, removing commas and "%", so "-1,234.5%"
     * becomes -1234.5; missing text counts as 0.0. Values then sort ascending. Text that will not
     * parse makes the pair compare equal.
     */
    public Comparator<CurrencyType> loss1hrComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;

            String leftChange = lhs.getChange1hr();
            double leftValue = 0.0;
            if (leftChange != null && !TextUtils.isEmpty(leftChange)) {
                if (leftChange.contains(",")) {
                    leftChange = leftChange.replaceAll(",", "");
                }
                if (leftChange.contains("%")) {
                    leftChange = leftChange.replaceAll("%", "");
                }
                leftValue = Double.parseDouble(leftChange);
            }
            String rightChange = rhs.getChange1hr();
            double rightValue = 0.0;
            if (rightChange != null && !TextUtils.isEmpty(rightChange)) {
                if (rightChange.contains(",")) {
                    rightChange = rightChange.replaceAll(",", "");
                }
                if (rightChange.contains("%")) {
                    rightChange = rightChange.replaceAll("%", "");
                }
                rightValue = Double.parseDouble(rightChange);
            }
            if (leftValue > rightValue) {
                flag = 1;

            } else if (leftValue < rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Same parsing as loss1hrComparator but descending, so the largest one-hour rise comes first.
     */
    public Comparator<CurrencyType> gain1hrComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;

            String leftChange = lhs.getChange1hr();
            double leftValue = 0.0;
            if (leftChange != null && !TextUtils.isEmpty(leftChange)) {
                if (leftChange.contains(",")) {
                    leftChange = leftChange.replaceAll(",", "");
                }
                if (leftChange.contains("%")) {
                    leftChange = leftChange.replaceAll("%", "");
                }
                leftValue = Double.parseDouble(leftChange);
            }
            String rightChange = rhs.getChange1hr();
            double rightValue = 0.0;
            if (rightChange != null && !TextUtils.isEmpty(rightChange)) {
                if (rightChange.contains(",")) {
                    rightChange = rightChange.replaceAll(",", "");
                }
                if (rightChange.contains("%")) {
                    rightChange = rightChange.replaceAll("%", "");
                }
                rightValue = Double.parseDouble(rightChange);
            }
            if (leftValue < rightValue) {
                flag = 1;

            } else if (leftValue > rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Seven-day counterpart of loss1hrComparator: change7d is parsed the same way and sorted
     * ascending.
     */
    public Comparator<CurrencyType> loss7dComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;

            String leftChange = lhs.getChange7d();
            double leftValue = 0.0;
            if (leftChange != null && !TextUtils.isEmpty(leftChange)) {
                if (leftChange.contains(",")) {
                    leftChange = leftChange.replaceAll(",", "");
                }
                if (leftChange.contains("%")) {
                    leftChange = leftChange.replaceAll("%", "");
                }
                leftValue = Double.parseDouble(leftChange);
            }
            String rightChange = rhs.getChange7d();
            double rightValue = 0.0;
            if (rightChange != null && !TextUtils.isEmpty(rightChange)) {
                if (rightChange.contains(",")) {
                    rightChange = rightChange.replaceAll(",", "");
                }
                if (rightChange.contains("%")) {
                    rightChange = rightChange.replaceAll("%", "");
                }
                rightValue = Double.parseDouble(rightChange);
            }
            if (leftValue > rightValue) {
                flag = 1;

            } else if (leftValue < rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Seven-day counterpart of gain1hrComparator: change7d is parsed the same way and sorted
     * descending.
     */
    public Comparator<CurrencyType> gain7dComparator = (lhs, rhs) -> {
        try {
            if (lhs.getIsWallet() == 1 || rhs.getIsWallet() == 1) {
                return Boolean.compare(rhs.getIsWallet() == 1, lhs.getIsWallet() == 1);
            }

            int flag = 0;

            String leftChange = lhs.getChange7d();
            double leftValue = 0.0;
            if (leftChange != null && !TextUtils.isEmpty(leftChange)) {
                if (leftChange.contains(",")) {
                    leftChange = leftChange.replaceAll(",", "");
                }
                if (leftChange.contains("%")) {
                    leftChange = leftChange.replaceAll("%", "");
                }
                leftValue = Double.parseDouble(leftChange);
            }
            String rightChange = rhs.getChange7d();
            double rightValue = 0.0;
            if (rightChange != null && !TextUtils.isEmpty(rightChange)) {
                if (rightChange.contains(",")) {
                    rightChange = rightChange.replaceAll(",", "");
                }
                if (rightChange.contains("%")) {
                    rightChange = rightChange.replaceAll("%", "");
                }
                rightValue = Double.parseDouble(rightChange);
            }
            if (leftValue < rightValue) {
                flag = 1;

            } else if (leftValue > rightValue) {
                flag = -1;
            }

            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Returns every CurrencyType row whose isInActive value is 0, in _id order, as new objects. A
     * null or empty cursor, or a failure before parsing, yields an empty list. isCalRate is passed
     * on to parseCurrency.
     */
    public List<CurrencyType> getCurencyInfo(boolean isCalRate) {
        List<CurrencyType> currencyList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The selection argument is the string "0", bound to the single placeholder in the
            // where clause.
            Cursor cursor = db.query("CurrencyType", null, "isInActive =?", new String[]{0 + ""},
                    null, null, "_id ASC");
            // The cursor is closed here on the empty path; parseCurrency closes it in every other
            // case.
            if (cursor == null || cursor.getCount() == 0) {
                closeCursor(cursor);
                return currencyList;
            }
            currencyList = parseCurrency(cursor, isCalRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currencyList;

    }

    /**
     * Turns each cursor row into a CurrencyType and always closes the cursor in finally. Columns
     * are read by name, so their order in the table does not matter. With isCalRate true it also
     * derives numbers for the comparators and appends qualifying rows to the six period lists,
     * which the caller must clear first.
     */
    private List<CurrencyType> parseCurrency(Cursor cursor, boolean isCalRate) {
        List<CurrencyType> currencyList = new ArrayList<>();
        try {
            int nameIndex, totalIndex, cTypeIndex, balanceIndex, usdCoinIndex, usdTokenIndex,
                    rateIndex, logoIndex, colorIndex, transFeeIndex, isCashIndex,
                    walletAddressIndex, qrCodeIndex, isERC20Index, walletIdIndex, isDefaultIndex,
                    change1HrIndex, change24HrIndex, change7dIndex, walletColorIndex, isFavIndex, rankIndex,
                    gainIndex, lossIndex, graph1HrIndex, graph24HrIndex, graph7dIndex, isWidgetIndex, rowIdIndex;

            // The cursor is positioned before the column lookups and is moved to the first row
            // again before the loop.
            cursor.moveToFirst();

            nameIndex = cursor.getColumnIndex("name");
            cTypeIndex = cursor.getColumnIndex("ctype");
            balanceIndex = cursor.getColumnIndex("balance");
            usdTokenIndex = cursor.getColumnIndex("usdRate");
            usdCoinIndex = cursor.getColumnIndex("usdTotal");
            rateIndex = cursor.getColumnIndex("rate");
            totalIndex = cursor.getColumnIndex("total");
            logoIndex = cursor.getColumnIndex("cLogo");
            colorIndex = cursor.getColumnIndex("colorCode");
            transFeeIndex = cursor.getColumnIndex("transFee");
            isCashIndex = cursor.getColumnIndex("cashWallet");
            walletAddressIndex = cursor.getColumnIndex("walletAddress");
            qrCodeIndex = cursor.getColumnIndex("qrCode");
            isERC20Index = cursor.getColumnIndex("isERC20");
            walletIdIndex = cursor.getColumnIndex("walletId");
            isDefaultIndex = cursor.getColumnIndex("isDefault");
            change1HrIndex = cursor.getColumnIndex("change1hr");
            change24HrIndex = cursor.getColumnIndex("change24hr");
            change7dIndex = cursor.getColumnIndex("change7d");
            walletColorIndex = cursor.getColumnIndex("walletColor");
            isFavIndex = cursor.getColumnIndex("isFav");
            rankIndex = cursor.getColumnIndex("rank");
            gainIndex = cursor.getColumnIndex("gain");
            lossIndex = cursor.getColumnIndex("loss");
            graph1HrIndex = cursor.getColumnIndex("graph1hr");
            graph24HrIndex = cursor.getColumnIndex("graph24hr");
            graph7dIndex = cursor.getColumnIndex("graph7d");
            isWidgetIndex = cursor.getColumnIndex("isWidget");
            rowIdIndex = cursor.getColumnIndex("_id");

            cursor.getCount();

            String name, balance, totalCoins, logo, usdtokenRate, tokenRate, usdtotalCoins,
                    colorCode, ctype, transFee, walletAddress, qrCode, walletID, change1hr,
                    change7d, walletColor, graph1Hr, graph24Hr, graph7d, rank, gain, loss, change24hr;
            int fav, cashWallet, isERC20, isDefault, isWidget;
            double cryptoBal, fiatBal, rateValue;
            long id, rowId;

            // Reads one row, builds its object, then advances; the loop ends when moveToNext
            // returns false after the last row.
            if (cursor.moveToFirst()) {
                while (true) {
                    name = cursor.getString(nameIndex);
                    ctype = cursor.getString(cTypeIndex);
                    balance = cursor.getString(balanceIndex);
                    usdtokenRate = cursor.getString(usdTokenIndex);
                    usdtotalCoins = cursor.getString(usdCoinIndex);
                    tokenRate = cursor.getString(rateIndex);
                    totalCoins = cursor.getString(totalIndex);
                    logo = cursor.getString(logoIndex);
                    colorCode = cursor.getString(colorIndex);
                    transFee = cursor.getString(transFeeIndex);
                    cashWallet = cursor.getInt(isCashIndex);
                    walletAddress = cursor.getString(walletAddressIndex);
                    qrCode = cursor.getString(qrCodeIndex);
                    isERC20 = cursor.getInt(isERC20Index);
                    walletID = cursor.getString(walletIdIndex);
                    isDefault = cursor.getInt(isDefaultIndex);
                    change1hr = cursor.getString(change1HrIndex);
                    change24hr = cursor.getString(change24HrIndex);
                    change7d = cursor.getString(change7dIndex);
                    walletColor = cursor.getString(walletColorIndex);
                    fav = cursor.getInt(isFavIndex);
                    rank = cursor.getString(rankIndex);
                    gain = cursor.getString(gainIndex);
                    loss = cursor.getString(lossIndex);
                    graph1Hr = cursor.getString(graph1HrIndex);
                    graph24Hr = cursor.getString(graph24HrIndex);
                    graph7d = cursor.getString(graph7dIndex);
                    isWidget = cursor.getInt(isWidgetIndex);
                    id = cursor.getLong(rowIdIndex);

                    CurrencyType currencyType = new CurrencyType();
                    currencyType.setName(name);
                    currencyType.setType(ctype);
                    currencyType.setBalance(balance);
                    currencyType.setUsdTokenRate(usdtokenRate);
                    currencyType.setUsdTotalCoins(usdtotalCoins);
                    currencyType.setTokenRate(tokenRate);
                    currencyType.setTotalCoins(totalCoins);
                    currencyType.setcLogo(logo);
                    currencyType.setColorCode(colorCode);
                    currencyType.setTransFee(transFee);
                    currencyType.setIsWallet(cashWallet);
                    currencyType.setWalletAddress(walletAddress);
                    currencyType.setQrCode(qrCode);
                    currencyType.setIsERC20(isERC20);
                    currencyType.setWalletId(walletID);
                    currencyType.setIsDefault(isDefault);
                    currencyType.setChange1hr(change1hr);
                    currencyType.setChange24hr(change24hr);
                    currencyType.setChange7d(change7d);
                    currencyType.setWalletColor(walletColor);
                    currencyType.setIsFav(fav);
                    currencyType.setRankValue(rank);
                    currencyType.setGraph1hr(graph1Hr);
                    currencyType.setGraph24hr(graph24Hr);
                    currencyType.setGraph7d(graph7d);
                    currencyType.setIsWidget(isWidget);
                    currencyType.setId(id);

                    // rowId is the wallet id as a number when it parses, so "1,024" gives 1024. An
                    // empty id, or one that fails to parse, uses the row's _id instead.
                    try {
                        if (walletID != null && !TextUtils.isEmpty(walletID)) {
                            if (walletID.contains(",")) {
                                walletID = walletID.replaceAll(",", "");
                            }
                            rowId = Long.parseLong(walletID);
                        } else {
                            rowId = id;
                        }
                        currencyType.setRowId(rowId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currencyType.setRowId(id);
                    }
                    try {
                        // Derived values: missing balance, fiat total or rate text counts as 0.0,
                        // and commas are stripped before parsing.
                        if (isCalRate) {


                            if (balance != null && !TextUtils.isEmpty(balance)) {
                                if (balance.contains(",")) {
                                    balance = balance.replaceAll(",", "");
                                }
                                cryptoBal = Double.parseDouble(balance);
                            } else {
                                cryptoBal = 0.0;
                            }

                            currencyType.setCryptoBal(cryptoBal);


                            if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                                if (totalCoins.contains(",")) {
                                    totalCoins = totalCoins.replaceAll(",", "");
                                }
                                fiatBal = Double.parseDouble(totalCoins);
                            } else {
                                fiatBal = 0.0;
                            }

                            currencyType.setFiatBal(fiatBal);


                            if (tokenRate != null && !TextUtils.isEmpty(tokenRate)) {
                                if (tokenRate.contains(",")) {
                                    tokenRate = tokenRate.replaceAll(",", "");
                                }
                                rateValue = Double.parseDouble(tokenRate);
                            } else {
                                rateValue = 0.0;
                            }
                            currencyType.setMarketValue(rateValue);

                            if (rank != null && !TextUtils.isEmpty(rank)) {
                                if (rank.contains(",")) {
                                    rank = rank.replaceAll(",", "");
                                }

                                // Rank text is comma-stripped before Integer.parseInt. An empty
                                // rank becomes 10000000, which places it after any smaller rank in
                                // rankAscComparator.
                                currencyType.setRank(Integer.parseInt(rank));

                            } else {
                                currencyType.setRank(10000000);
                            }


                            // The wallet whose id is "43" is kept out of all six period lists but
                            // is still added to the returned list.
                            if (!"43".equalsIgnoreCase(walletID)) {
                                // gainLossValue takes the stored gain, or the negated loss,
                                // according to the sign of the 24-hour change. With gain "4.1",
                                // loss "2.3" and change "-2.3%" the value is -2.3; with change
                                // "1.0%" it is 4.1. The same object enters both 24-hour lists.
                                if (change24hr != null && !TextUtils.isEmpty(change24hr)) {

                                    double gainhrvalue = 0.0;
                                    double losshrvalue = 0.0;

                                    if (gain != null && !TextUtils.isEmpty(gain)) {
                                        gainhrvalue = Double.parseDouble(gain);
                                    }

                                    if (loss != null && !TextUtils.isEmpty(loss)) {
                                        // The loss is negated by putting a minus sign in front of
                                        // its text before parsing.
                                        losshrvalue = Double.parseDouble("-" + loss);
                                    }

                                    if (change24hr.startsWith("-")) {
                                        currencyType.setGainLossValue(losshrvalue);
                                    } else {
                                        currencyType.setGainLossValue(gainhrvalue);
                                    }

                                    gain24hrList.add(currencyType);
                                    loss24hrList.add(currencyType);
                                }
                                // The one-hour and seven-day lists take any row with non-empty
                                // change text; their comparators parse that text later.
                                if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                                    loss1hrList.add(currencyType);
                                    gain1hrList.add(currencyType);
                                }
                                if (change7d != null && !TextUtils.isEmpty(change7d)) {
                                    loss7dList.add(currencyType);
                                    gain7dList.add(currencyType);
                                }
                            }


                        }
                    } catch (Exception e) {
                        // A parse failure here stops deriving values for this row only. Fields set
                        // before the failure stay set, and the row is still added below.
                        e.printStackTrace();
                    }

                    currencyList.add(currencyType);
                    if (!cursor.moveToNext()) {
                        break;
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return currencyList;
    }

    /**
     * Does nothing for null and prints any failure to close.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The parameter shadows the field, and the field keeps its reference after the dismiss.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }

    /**
     * Shows the frozen-account message. Both outcomes close the dialog and finish this screen, so
     * the user returns to the previous one.
     */
    private void showErrorDialog(String msg) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, msg, new DialogCallback() {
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
}
