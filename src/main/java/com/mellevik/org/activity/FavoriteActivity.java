/*
 * Shows the user's pinned currency rows in a swipeable list, loaded on a background thread from
 * the local CurrencyType table: rows with isFav "1" and isInActive "0". While parsing,
 * parseCurrency also fills six gain/loss lists for the 1-hour, 24-hour and 7-day periods. The sort
 * dialog either re-sorts dbCurrencies with a comparator or picks one of those lists by timePos,
 * then rebuilds the adapter through updateAdapter. Row actions lead to send (gated by stored KYC
 * state and freeze status), receive, history, rewards or marking a wallet inactive over the
 * network, which also updates the database and drops the row from every list. A local broadcast on
 * the "fav" action clears isLoaded so the next onResume reloads; onDestroy sends on that same
 * action once at least one wallet was made inactive.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.NonNull;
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
 * Serves as the Context for every adapter, dialog and Glide call below. Fields are shared between
 * the background load, the UI thread callbacks and the nested adapters, which read them directly
 * rather than through parameters.
 */
public class FavoriteActivity extends AppCompatActivity implements ExtrasKey, View.OnClickListener {

    /**
     * Set to this in onCreate; the many casts of mContext to Activity rely on that.
     */
    private Context mContext;
    private RecyclerView rv;
    private CurrencyAdapter currencyAdapter;
    private LinearLayout ll_holding, ll_download;
    private ProgressBar progressBar1;
    private TextView tv_no_data, tv_change, tv_price, tv_fav_no_data;
    /**
     * Sort labels shown by the filter dialog. Their order is a contract: FilterTypeAdapter maps
     * the tapped index 0 to 6 to a fixed comparator or list, so reordering or inserting a label
     * changes which sort runs.
     */
    private ArrayList<String> strings;
    /**
     * When true, rows show "#" plus the rank instead of the ticker type. Only sort option 4 sets
     * it; every other option and the price popup clear it.
     */
    private boolean isRank;
    private Dialog filterdialog;
    private PopupWindow popupWindow1;
    /**
     * Rows from the last background load. The sort options reorder this list in place, and
     * sendInactiveReq removes rows from it.
     */
    private List<CurrencyType> dbCurrencies;
    private MellevikDbHelper dbHelper;
    /**
     * Background loader. The UI-thread part of the load only applies its result while this is
     * non-null, and onDestroy sets it to null.
     */
    private Thread thread;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Read once in init. A value of 1 makes send and exchange show an error dialog that closes the
     * activity instead of navigating.
     */
    private int freezeStatus;
    /**
     * Filled by parseCurrency during a load with the same CurrencyType objects that go into
     * dbCurrencies, then sorted on the loader thread. Each gain/loss pair holds identical members
     * in opposite order.
     */
    private List<CurrencyType> gain1hrList, loss1hrList, gain24hrList;
    private List<CurrencyType> loss24hrList, gain7dList, loss7dList;
    /**
     * Label of the active sort, compared case-insensitively with each label to mark its radio
     * button. Reset to the first label on each load and set to "" by the price popup, so that no
     * option shows as selected.
     */
    private String fromFilterType;
    private InactiveDialog inactiveDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppSucessDialog appSucessDialog;
    private TransparentProgressDialog dialog;
    private String currencyLogo;
    private String currencyName;
    /**
     * Raw text kept for the "minimum reward" messages, so the user sees the value as stored, minus
     * any commas.
     */
    private String exchangeAmout,redemAmount;
    /**
     * Parsed forms of the two minimums. They stay 0.0 if the preference is empty or its parse
     * fails.
     */
    private double minExchangeAmout,minRedemAmount;
    /**
     * timePos picks the period for the badge, graph and change sorts: 0 is 24 hours (default), 1
     * is 1 hour, 2 is 7 days. refDBTime counts wallets made inactive here; a non-zero count makes
     * onDestroy broadcast.
     */
    private int timePos,refDBTime;
    private ImageView iv_download;
    /**
     * Set after a completed load so onResume skips reloading. The broadcast receiver clears it.
     */
    private boolean isLoaded;
    /**
     * Screen height in pixels, read once in init. The sort dialog uses half of it.
     */
    private int height;
    private KYCDialogCallback kycDialogCallback;
    /**
     * Cash wallet balance parsed from preferences. It is compared with minRedemAmount and
     * minExchangeAmout before the redeem and exchange screens open.
     */
    private double rewardAmt;
    private Typeface msemibold,mRegular,mmedium,mBold;

    /**
     * Util.setLocale runs before init, which fills titles and labels from string resources.
     * Everything is inside one try, so a failure in init still leaves the receiver unregistered
     * and logs only a stack trace.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            mContext = this;
            Util.setLocale(mContext);
            init();
            // Registers on the same action string that onDestroy broadcasts on. The receiver only
            // clears isLoaded; that broadcast carries only "refList", so this activity's own
            // message does not change its state.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.fav"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every preference the screen needs, binds the header views and parses the amount
     * strings. Steps run in one try, so an exception stops all later steps while earlier ones stay
     * applied.
     */
    private void init() {
        try {
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            gain1hrList = new ArrayList<>();
            loss1hrList = new ArrayList<>();
            gain24hrList = new ArrayList<>();
            loss24hrList = new ArrayList<>();
            gain7dList = new ArrayList<>();
            loss7dList = new ArrayList<>();
            strings = new ArrayList<>();
            msemibold= Util.getSemiBold(mContext);
            mRegular=Util.getRegular(mContext);
            mmedium=Util.getMedium(mContext);
            mBold=Util.getRegularBold(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");
            // The logo becomes CURRENCY_URL plus the stored symbol only when the preference is
            // non-empty. Otherwise it stays null or empty, and the adapter never shows the
            // currency symbol image.
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                currencyLogo = CURRENCY_URL + currencyLogo;
            }
            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            String cashWallet = Util.getValuePreferences(mContext, "cashWallet");
            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");
            // Display.getSize fills size with the usable display in pixels. Only the height is
            // kept, for sizing the bottom sort dialog.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height= size.y;
            swipeRefreshLayout=findViewById(R.id.ll_swipe);
            // The refresh layout exists in the shared layout but is disabled, so a pull gesture
            // starts no refresh here.
            swipeRefreshLayout.setEnabled(false);
            tv_price = (TextView) findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_price.setText(currencyName + " " + mContext.getString(R.string.price));
            TextView tv_holdings = (TextView) findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mmedium);
            findViewById(R.id.ll_holdings).setOnClickListener(this);
            rv = (RecyclerView) findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(manager);
            // Nested scrolling is off so the list scrolls as a single unit inside its parent in
            // activity_main.
            rv.setNestedScrollingEnabled(false);
            manager.setSmoothScrollbarEnabled(true);
            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            tv_no_data = (TextView) findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(msemibold);
            ll_holding = (LinearLayout) findViewById(R.id.ll_holding);
            // The shared main layout is adapted for this screen: the main area is shown, the
            // "pinned" title is set, other header items are hidden, and the download button gets
            // the add icon.
            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_home).setOnClickListener(this);
            ll_download = (LinearLayout) findViewById(R.id.ll_download);
            ll_download.setVisibility(View.VISIBLE);
            // The ll_download button opens ActiveListActivity, where currencies are picked.
            ll_download.setOnClickListener(this);
            TextView tv_title=(TextView)findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(mContext.getString(R.string.pinned));
            findViewById(R.id.tv_active).setVisibility(View.GONE);
            iv_download=(ImageView)findViewById(R.id.iv_download);
            iv_download.setImageResource(R.drawable.fab_add);
            findViewById(R.id.iv_holdingslist).setVisibility(View.GONE);
            findViewById(R.id.ll_price).setOnClickListener(this);
            tv_change = (TextView) findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);
            tv_fav_no_data = (TextView) findViewById(R.id.tv_fav_no_data);
            tv_fav_no_data.setTypeface(mRegular);
            tv_fav_no_data.setText("");
            // The database helper is a single instance taken from the application, used both by
            // the loader thread and by the inactive-request callback.
            dbHelper = MellevikApplication.getDBInstance();
            // Must equal strings.get(0) so that the A–Z option shows as selected after a load,
            // which sorts with nameAscComparator.
            fromFilterType = "Cryptocurrency Type (A-Z)";
            strings.add("Cryptocurrency Type (A-Z)");
            strings.add("Cryptocurrency Balance (High-Low)");
            strings.add("Fiat currency Balance (High-Low)");
            strings.add("Market Price (High to Low)");
            strings.add("Market Capitalization Rank");
            strings.add("Price Change % (High - Low)");
            strings.add("Price Change % (Low - High)");
            // Each amount loses its commas before parsing, so "1,250.50" becomes 1250.50. A value
            // that still fails to parse throws, and because all three parses share the outer try,
            // a bad cashWallet also leaves both minimums at 0.0.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads only while isLoaded is false: on the first resume, or after the receiver cleared the
     * flag. Coming back from a child screen otherwise keeps the current list and sort.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(!isLoaded)
                displayAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, resets the sort label to A–Z and clears the six change lists before
     * starting the thread. The clearing is needed because parseCurrency only appends to those
     * lists, so a reload would otherwise duplicate every row.
     */
    private void displayAdapter() {
        try {
            showProgress("");
            fromFilterType = "Cryptocurrency Type (A-Z)";
            gain1hrList.clear();
            loss1hrList.clear();
            gain24hrList.clear();
            loss24hrList.clear();
            gain7dList.clear();
            loss7dList.clear();
            thread = new Thread(() -> {
                try {
                    // isBal true makes parseCurrency compute the numeric fields and fill the
                    // change lists; "1" selects rows whose isFav column is 1.
                    dbCurrencies = getFavCurencyList(true, "1");
                    // The change lists are sorted here, on the loader thread, so the sort dialog
                    // can show them later without sorting on the UI thread.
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
                        try {
                            // View updates run on the UI thread. If onDestroy already set thread
                            // to null, the result is dropped and the progress dialog is left to
                            // onDestroy.
                            if (thread != null) {
                                dismissProgress();
                                tv_fav_no_data.setVisibility(View.GONE);
                                if (dbCurrencies != null && dbCurrencies.size() > 0) {
                                    // Sorted A–Z to match the label reset above. Cash wallet rows
                                    // come first, as nameAscComparator places them before all
                                    // others.
                                    Collections.sort(dbCurrencies, nameAscComparator);
                                    Util.showLog("getBalance " + dbCurrencies.size());
                                    rv.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                    progressBar1.setVisibility(View.GONE);
                                    ll_holding.setVisibility(View.VISIBLE);
                                    // A new adapter is built on every load, so it reads the cash
                                    // wallet preferences afresh and starts with no open swipe
                                    // rows.
                                    currencyAdapter = new CurrencyAdapter(mContext);
                                    rv.setAdapter(currencyAdapter);
                                    currencyAdapter.addAll(dbCurrencies);
                                    // A cache as large as the list keeps every bound row view
                                    // instead of re-binding it on scroll, so each row's graph
                                    // WebView is not loaded again.
                                    rv.setItemViewCacheSize(dbCurrencies.size());
                                } else {
                                    rv.setVisibility(View.GONE);
                                    progressBar1.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                    ll_holding.setVisibility(View.GONE);
                                }

                                // Only reached when the UI-thread update runs. A failed or dropped
                                // load leaves isLoaded false so the next resume tries again.
                                isLoaded = true;
                            }
                        } catch (Exception e) {
                            // A view error still closes the progress dialog; isLoaded stays false.
                            e.printStackTrace();
                            dismissProgress();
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
     * Routes the header clicks: ll_download and tv_fav_no_data open the currency picker, ll_home
     * closes with a slide-out animation, ll_holdings opens the sort dialog, and ll_price toggles
     * the period popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_download:
            case R.id.tv_fav_no_data:
                startActivity(new Intent(mContext, ActiveListActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_holdings:
                showFilterPopup(R.style.DialogAnimation_2);
                break;
            case R.id.ll_price:
                // A second tap on the price header closes the open popup instead of building a new
                // one.
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    dismissPopup(popupWindow1);
                } else {
                    showPriceList();
                }
                break;

        }
    }

    /**
     * Closes every dialog and popup this screen may own, so no window outlives the activity.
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
            // A non-zero count means at least one wallet was made inactive here, so listeners on
            // the "fav" action get a broadcast with "refList" 0.
            if (refDBTime > 0) {
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("refList", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            // Interrupting does not stop a query that ignores interrupts. Setting the field to
            // null is what stops the UI callback from using the result.
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
                thread = null;
            }
            // Unregistered after the broadcast above, since this activity does not need its own
            // message.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides between KYC prompts and sending, from the kycVerif preference. "1" asks to verify;
     * "2" and "4" show a status; any other value or an empty one goes straight to startSend.
     * kycMandatory "0" uses the alert forms that still let the user send; any other value, null
     * included, uses the dialog forms that stop there. Example: kycVerif "2" with kycMandatory "0"
     * leads to showKYCVerAlert, where both buttons call startSend.
     */
    private void showKYC(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder holder) {
        try {
            String isVerified = Util.getValuePreferences(mContext, "kycVerif");
            String isMandatory=Util.getValuePreferences(mContext,"kycMandatory");
            if (isVerified != null && !TextUtils.isEmpty(isVerified)) {
                if (isVerified.equalsIgnoreCase("1")) {
                    String kycMesg = Util.getValuePreferences(mContext, "kycText");
                    // The literal text "null" counts as no message, as do null and "".
                    if (kycMesg == null || TextUtils.isEmpty(kycMesg) || kycMesg.equalsIgnoreCase("null")) {
                        kycMesg = "Please verify KYC";
                    }
                    if(isMandatory!=null&&isMandatory.equalsIgnoreCase("0")){
                        showKYCAlert(kycMesg,currencyType,holder);
                    }else {
                        showKYCDialog(kycMesg);
                    }
                } else if (isVerified.equalsIgnoreCase("2")) {
                    String kycMesg = Util.getValuePreferences(mContext, "kycText");
                    if (kycMesg == null || TextUtils.isEmpty(kycMesg) || kycMesg.equalsIgnoreCase("null")) {
                        // With no stored text, the kyc_status template is filled with
                        // "processing".
                        kycMesg = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    }
                    if(isMandatory!=null&&isMandatory.equalsIgnoreCase("0")){
                        showKYCVerAlert(kycMesg,currencyType,holder);
                    }else {
                        showKYCVerDialog(kycMesg);
                    }
                } else if (isVerified.equalsIgnoreCase("4")) {
                    String kycMesg = Util.getValuePreferences(mContext, "kycText");
                    if (kycMesg == null || TextUtils.isEmpty(kycMesg) || kycMesg.equalsIgnoreCase("null")) {
                        // With no stored text, the kyc_sdecline resource is the message.
                        kycMesg = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }
                    if(isMandatory!=null&&isMandatory.equalsIgnoreCase("0")){
                        showKYCVerAlert(kycMesg,currencyType,holder);
                    }else {
                        showKYCVerDialog(kycMesg);
                    }
                } else {
                    startSend(currencyType,holder);
                }
            } else {
                startSend(currencyType,holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A freeze status of 1 shows the freeze message, and closing it ends the activity. Otherwise
     * the row's CurrencyType goes to SendCoinsActivity as the "ctype" extra and the row's swipe
     * menu is closed.
     */
    private void startSend(CurrencyType currencyType, CurrencyAdapter.CurrencyHolder holder) {
        try {
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
            } else {
                Intent intent = new Intent(mContext, SendCoinsActivity.class);
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                holder.swipeRevealLayout.close(true);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required-KYC dialog. The previous KYC dialog is closed first, and the field is reassigned so
     * the callbacks close this new one. The positive button opens KYCStartActivity; the other only
     * closes, so no send follows.
     */
    private void showKYCDialog(String error) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), error,"","", null, getString(R.string.continue_finger).toUpperCase(),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String otpFrom) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);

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
     * Required-KYC status dialog showing the stored kycMobile and kycEmail. Both buttons only
     * close it, so the send does not go ahead.
     */
    private void showKYCVerDialog(String error) {
        try {
            String mobile=Util.getValuePreferences(mContext,"kycMobile");
            String email=Util.getValuePreferences(mContext,"kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), error,mobile,email, null, getString(R.string.ok),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String otpFrom) {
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
     * The parameter shadows the field of the same name. A null or hidden dialog is ignored, and
     * the field is not cleared, so later calls can reuse it.
     */
    private void dismissKYCDialog(KYCDialogCallback kycDialogCallback) {
        try {
            if(kycDialogCallback!=null){
                if(kycDialogCallback.isShowing())
                    kycDialogCallback.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Optional-KYC prompt. The positive button opens KYCStartActivity without sending; the "Later"
     * button (onFailure) closes it and continues with startSend.
     */
    private void showKYCAlert(String error, CurrencyType currencyType, CurrencyAdapter.CurrencyHolder holder) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), error,"", null, getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String otpFrom) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType,holder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Optional-KYC status prompt. Either button closes it and continues with startSend, so the
     * message is only informational.
     */
    private void showKYCVerAlert(String error, CurrencyType currencyType,CurrencyAdapter.CurrencyHolder holder) {
        try {
            String mobile=Util.getValuePreferences(mContext,"kycMobile");
            String email=Util.getValuePreferences(mContext,"kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), error,mobile,email, null, getString(R.string.ok),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String otpFrom) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType,holder);
                }
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend(currencyType,holder);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A null row is ignored. Otherwise the history screen receives "wallet" true, the ticker type
     * as "crypto" and the whole row as "ctype".
     */
    private void startWalletHistory(CurrencyType currencyType) {
        try {
            if (currencyType != null) {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", currencyType.getType());
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds CurrencyType rows. A null entry stands for a loading row and gets the progress layout.
     * Cash wallet preferences are read once in the constructor, so a new adapter is needed to show
     * changed values; displayAdapter and updateAdapter both build one.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        /**
         * Open-state helper for the swipe rows. Only one row may be open at a time, so opening one
         * closes the others.
         */
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private Context mContext;
        private List<CurrencyType> currencyList;
        private String walletDesc, walletCurrency, walletCurencyValue, fiatCurrencySymbol;
        /**
         * Guards showLoading: once a loading row was added, further calls add nothing until
         * setMore(true).
         */
        private boolean isMoreLoading = true;

        public CurrencyAdapter(Context mContext) {
            this.mContext = mContext;
            currencyList = new ArrayList<>();
            walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
            walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");
            walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
            // Commas are stripped so the fiat row can parse the value, for example "3,000" to
            // 3000.
            if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(",")) {
                walletCurencyValue = walletCurencyValue.replaceAll(",", "");
            }

            // The cash wallet currency becomes a full URL only when the preference is non-empty.
            if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency)) {
                walletCurrency = CURRENCY_URL + walletCurrency;
            }
            fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");
            viewBinderHelper.setOpenOnlyOne(true);
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are the loading placeholder added by showLoading.
            return currencyList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            if (i == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_currencylist, parent, false);
                return new CurrencyHolder(view);
            }else {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
                return new ProgressViewHolder(v2);
            }
        }

        /**
         * If any null is present, removes the last element, which assumes showLoading put the
         * placeholder at the end. Example: five rows plus a placeholder gives size 6; index 5 is
         * removed and notifyItemRemoved(5) matches it.
         */
        public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty()) {
                    if (currencyList.contains(null)) {
                        currencyList.remove(currencyList.size() - 1);
                        notifyItemRemoved(currencyList.size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the row by equals and refreshes the whole list, so later positions shift without
         * per-item animation.
         */
        public void deleteItem(CurrencyType currencyType, int position) {
            try {
                currencyList.remove(currencyType);
                if (currencyList == null)
                    currencyList = new ArrayList<>();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the given rows into the adapter's own list, so later in-place sorting of the
         * source list does not reorder what is shown.
         */
        public void addAll(List<CurrencyType> currencyTypeList) {
            try {
                currencyList.clear();
                currencyList.addAll(currencyTypeList);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Incoming rows already present are removed and re-appended. Example: [A, B, C] with [B,
         * D] becomes [A, C, B, D].
         */
        public void addItemMore(List<CurrencyType> currencyTypeList) {
            try {
                int pos = currencyList.size();
                currencyList.removeAll(currencyTypeList);
                currencyList.addAll(currencyTypeList);
                notifyItemRangeChanged(pos, currencyList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends a null placeholder once until setMore(true). The insert is posted to a Handler
         * on the calling thread's looper, so it runs after the current callback; the call
         * therefore has to come from a looper thread such as the UI thread.
         */
        public void showLoading() {
            if (isMoreLoading) {
                if (currencyList != null) {
                    isMoreLoading = false;
                    Handler handler = new Handler();
                    handler.post(() -> {
                        currencyList.add(null);
                        notifyItemInserted(currencyList.size() - 1);
                    });
                }

            }
        }

        public void setMore(boolean more) {
            isMoreLoading = more;
        }

        /**
         * Holders are recycled, so each bind first hides every optional view and then turns on
         * only what this row needs. Exceptions end the bind quietly, leaving the row partly
         * filled.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            try {
                if (viewHolder instanceof CurrencyHolder) {
                    CurrencyHolder holder = (CurrencyHolder) viewHolder;
                    final CurrencyType currencyType = currencyList.get(position);
                    // The swipe state is keyed by position, so an open row stays open at that
                    // position after a rebind.
                    viewBinderHelper.bind(holder.swipeRevealLayout, "" + position);
                    // The divider is hidden above the first row only.
                    if (position == 0) {
                        holder.view_line.setVisibility(View.GONE);
                    } else {
                        holder.view_line.setVisibility(View.VISIBLE);
                    }
                    holder.iv_currencysymbol.setVisibility(View.GONE);
                    holder.iv_currency_symbol.setVisibility(View.GONE);
                    holder.tv_inactive.setVisibility(View.GONE);
                    holder.tv_coin_graph.setVisibility(View.GONE);
                    holder.view_walletcolor.setVisibility(View.INVISIBLE);
                    holder.webView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    if (currencyType != null) {
                        int isDefault = currencyType.getIsDefault();
                        String currencyName = currencyType.getName();
                        String cryptoCurrencyType = currencyType.getType();
                        String cryptoBalance = currencyType.getBalance();
                        String marketPrice = currencyType.getUsdTokenRate();
                        String marketValue = currencyType.getUsdTotalCoins();
                        int isFiat = currencyType.getIsWallet();
                        String gainLossValue = currencyType.getChange24hr();
                        String gainlostGraph = currencyType.getGraph24hr();
                        String change1hour = currencyType.getChange1hr();
                        String change7days = currencyType.getChange7d();
                        // The badge and graph follow the period in timePos. Example: timePos 2
                        // shows change7d and graph7d; 0 keeps the 24-hour values read above.
                        if (timePos == 1) {
                            gainLossValue = currencyType.getChange1hr();
                            gainlostGraph = currencyType.getGraph1hr();
                        } else if (timePos == 2) {
                            gainLossValue = currencyType.getChange7d();
                            gainlostGraph = currencyType.getGraph7d();
                        }
                        String rankValue = currencyType.getRankValue();

                        // Three row kinds. A cash wallet (isWallet 1) hides the actions and locks
                        // the swipe. A row with a ticker type shows send and receive, unlocks the
                        // swipe and, when isDefault is 0, shows the inactive button. A row without
                        // a type only locks the swipe.
                        if (currencyType.getIsWallet() == 1) {
                            holder.tv_send.setVisibility(View.GONE);
                            holder.tv_receive.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.INVISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.swipeRevealLayout.setLockDrag(true);
                            holder.tv_exchange.setVisibility(View.GONE);
                        } else if (cryptoCurrencyType != null && !TextUtils.isEmpty(cryptoCurrencyType)) {
                            holder.tv_send.setVisibility(View.VISIBLE);
                            holder.tv_receive.setVisibility(View.VISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.GONE);
                            holder.swipeRevealLayout.setLockDrag(false);
                            holder.tv_exchange.setVisibility(View.GONE);
                            if (isDefault == 0) {
                                holder.tv_inactive.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.swipeRevealLayout.setLockDrag(true);
                        }
                        //cryptocurrency name
                        holder.tv_currency_name.setText("");
                        // The cash wallet row keeps its name in the hidden name view and shows
                        // walletDesc, rendered from HTML to plain text, as its balance line.
                        if (isFiat == 1) {
                            if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                                holder.tv_currency_name.setVisibility(View.GONE);
                                holder.tv_currency_name.setText(currencyName.toUpperCase());
                            }
                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                holder.tv_balance.setText(Html.fromHtml(walletDesc).toString());
                            }
                        } else {
                            // price change badge
                            if (gainLossValue != null && !TextUtils.isEmpty(gainLossValue)) {
                                holder.tv_coin_graph.setVisibility(View.VISIBLE);
                                // A "-" anywhere in the text chooses the maroon badge. For example
                                // "-2.31%" is maroon and "2.31%" uses the other background.
                                if (gainLossValue.contains("-")) {
                                    holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                } else {
                                    holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                }
                                holder.tv_coin_graph.setText(gainLossValue);
                            }
                            // Rank mode shows, for example, "#12" in bold. With an empty rank the
                            // name view keeps the "" set above.
                            if (isRank) {
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                                    holder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                                    holder.tv_currency_name.setText("#" + rankValue);
                                    holder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                holder.tv_currency_name.setVisibility(View.VISIBLE);
                                holder.tv_currency_name.setText(cryptoCurrencyType);
                            }
                            // Commas are stripped before parsing, and the balance is shown
                            // followed by the ticker type. A parse failure ends the bind through
                            // the outer catch.
                            if (cryptoBalance != null && !TextUtils.isEmpty(cryptoBalance)) {
                                if (cryptoBalance.contains(",")) {
                                    cryptoBalance = cryptoBalance.replaceAll(",", "");
                                }
                                double balance = Double.parseDouble(cryptoBalance);
                                holder.tv_balance.setText(Util.formatDecimalValue(balance) + " " + cryptoCurrencyType);
                            }
                        }
                        // The total value is shown with the fiat symbol for crypto rows and
                        // without it for the cash wallet. For the cash wallet the rate line gets
                        // the 1-hour text plus the wallet value, unless the market price block
                        // below overwrites it.
                        if (marketValue != null && !TextUtils.isEmpty(marketValue)) {
                            if (marketValue.contains(",")) {
                                marketValue = marketValue.replaceAll(",", "");
                            }
                            double holdings = Double.parseDouble(marketValue);
                            if (isFiat == 1) {
                                holder.tv_total_coins.setText(Util.formatTwoDecimalValue(holdings));
                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    holder.tv_currentrate.setText(change1hour + " " + Util.formatTwoDecimalValue(Double.parseDouble(walletCurencyValue)));
                                }
                            } else {
                                holder.tv_total_coins.setText(Util.formatTwoDecimalValue(holdings) + " " + fiatCurrencySymbol);
                            }
                        }
                        // The rate line shows the formatted price, prefixed by the 1-hour text
                        // when present. Example: change1hour "+1.2%" and price "2,500" gives
                        // "+1.2% " followed by 2500 formatted. Without that text, the currency
                        // symbol image is shown instead.
                        if (marketPrice != null && !TextUtils.isEmpty(marketPrice)) {
                            if (marketPrice.contains(",")) {
                                marketPrice = marketPrice.replaceAll(",", "");
                            }
                            double rate = Double.parseDouble(marketPrice);
                            holder.tv_currentrate.setText(Util.formatTwoDecimalValue(rate));
                            if (change1hour != null && !TextUtils.isEmpty(change1hour)) {
                                holder.tv_currentrate.setText(change1hour + " " + Util.formatTwoDecimalValue(rate));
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
                        // The logo URL is the coin_image_path preference followed by the row's
                        // cLogo. Rows without cLogo keep whatever image the recycled holder had.
                        String imageUrl = currencyType.getcLogo();
                        String imagePath = Util.getValuePreferences(mContext, "coin_image_path");
                        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                            imagePath = imagePath + imageUrl;
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(imagePath)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(holder.iv_logo);
                        }
                        // The WebView is INVISIBLE rather than GONE while loading, so it keeps its
                        // space while the spinner shows. It is revealed after onPageFinished.
                        if (gainlostGraph != null && !TextUtils.isEmpty(gainlostGraph)) {
                            holder.webView.setVisibility(View.INVISIBLE);
                            holder.webView.setBackgroundColor(Color.TRANSPARENT);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.webView.clearCache(true);
                            holder.webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onLoadResource(WebView view, String url) {

                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    try {
                                        // The 100 ms delay gives the page a moment to draw before
                                        // the spinner is swapped for the WebView.
                                        holder.webView.postDelayed(() -> {
                                            try {
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.webView.setVisibility(View.VISIBLE);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }, 100);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Returning false keeps any navigation inside the row's
                                    // WebView.
                                    return false;
                                }

                            });
                            holder.webView.getSettings().setJavaScriptEnabled(true);
                            holder.webView.loadUrl(gainlostGraph);
                        }
                        //ll_sub
                        holder.ll_sub.setOnClickListener(v -> {
                            // Tapping the row body opens wallet history for crypto rows (isFiat
                            // 0), or the rewards screen for any other value, and then closes the
                            // swipe menu.
                            try {
                                if (isFiat == 0)
                                    startWalletHistory(currencyType);
                                else {
                                    Intent intent = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                                holder.swipeRevealLayout.close(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // tv_send
                        holder.tv_send.setOnClickListener(v -> {
                            // Send goes through the KYC checks and the freeze check before
                            // SendCoinsActivity opens. The swipe menu is closed right away, while
                            // dialogs may still be showing.
                            try {
                                showKYC(currencyType,holder);
                                holder.swipeRevealLayout.close(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        //tv_receive
                        holder.tv_receive.setOnClickListener(v -> {
                            // Passes the ticker type as "currencyType" and the whole row as
                            // "cType" to RequestActivity.
                            try {
                                Intent intent = new Intent(mContext, RequestActivity.class);
                                intent.putExtra("currencyType", currencyType.getType());
                                intent.putExtra("cType", currencyType);
                                startActivity(intent);
                                holder.swipeRevealLayout.close(true);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        //tv_invite
                        holder.tv_invite.setOnClickListener(v -> {

                        });
                        // Redeem requires the reward strictly above the minimum; example: reward
                        // 50 with a minimum of 50 shows the message. With a stored six-digit PIN
                        // the utility payment screen opens, otherwise the transaction setup screen
                        // opens with the recharge flags.
                        holder.tv_view.setOnClickListener(v -> {
                            try {
                                if (rewardAmt > minRedemAmount) {
                                    String pin = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (pin != null && !TextUtils.isEmpty(pin)) {
                                        Intent intent = new Intent(mContext, com.mellevik.org.recharge.PayUtilityNewActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                        intent.putExtra("isSettings", true);
                                        intent.putExtra("isForSend", true);
                                        intent.putExtra("isRecharge", true);
                                        mContext.startActivity(intent);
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
                        // Exchange checks the freeze status first, then requires the reward
                        // strictly above the exchange minimum, otherwise showing the minimum in
                        // the message.
                        holder.tv_exchange.setOnClickListener(v -> {
                            try {
                                if (freezeStatus == 1) {
                                    showErrorDialog(getString(R.string.freeze_mesg));
                                } else {
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent intent = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(intent);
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
                        //inactive
                        holder.tv_inactive.setOnClickListener(v -> {
                            // The position is read when tapped, not captured at bind time, so it
                            // reflects rows removed since.
                            try {
                                int pos = holder.getAdapterPosition();
                                holder.swipeRevealLayout.close(true);
                                showInactiveAlert(currencyType, pos, mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return currencyList == null ? 0 : currencyList.size();
        }

        /**
         * Looks up each row view once and sets its typeface at creation, so binds only change
         * content and visibility.
         */
        private class CurrencyHolder extends RecyclerView.ViewHolder {
            private ImageView iv_logo, iv_currencysymbol, iv_currency_symbol;
            private TextView tv_currency_name, tv_currency, tv_send, tv_receive, tv_view, tv_invite, tv_exchange, tv_inactive;
            private TickerView tv_total_coins, tv_balance, tv_coin_graph, tv_currentrate;
            private LinearLayout ll_coins, ll_sub, ll_coingraph;
            private SwipeRevealLayout swipeRevealLayout;
            private View view_line, view_walletcolor;
            private WebView webView;
            private ProgressBar progressBar;

            private CurrencyHolder(@NonNull View itemView) {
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
                swipeRevealLayout = (SwipeRevealLayout) itemView.findViewById(R.id.ll_swipe);
                tv_view = (TextView) itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);
                tv_invite = (TextView) itemView.findViewById(R.id.tv_invite);
                tv_invite.setTypeface(mRegular);
                view_line = itemView.findViewById(R.id.view_line);
                tv_exchange = (TextView) itemView.findViewById(R.id.tv_exchange);
                tv_exchange.setTypeface(mRegular);
                tv_inactive = (TextView) itemView.findViewById(R.id.tv_inactive);
                tv_inactive.setTypeface(mRegular);
                tv_coin_graph = (TickerView) itemView.findViewById(R.id.tv_coin_graph);
                tv_coin_graph.setTypeface(mRegular);
                view_walletcolor = itemView.findViewById(R.id.view_walletcolor);
                webView = (WebView) itemView.findViewById(R.id.webView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                ll_coingraph = (LinearLayout) itemView.findViewById(R.id.ll_coingraph);
            }
        }
    }

    /**
     * Holder for the loading placeholder row; it only keeps the progress bar reference.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        private ProgressViewHolder(View v) {
            super(v);
            pBar = (ProgressBar) v.findViewById(R.id.pBar);
        }
    }

    /**
     * Replaces the adapter with one built from the given list. An empty or null list hides the
     * list and shows tv_fav_no_data. Example: choosing the 24-hour gain sort when no row had
     * change24hr passes the empty gain24hrList and shows the empty message.
     */
    private void updateAdapter(List<CurrencyType> currencyTypeList) {
        try {
            if (currencyTypeList != null && currencyTypeList.size() > 0) {
                Util.showLog("getBalance " + currencyTypeList.size());
                tv_fav_no_data.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                currencyAdapter = new CurrencyAdapter(mContext);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(currencyTypeList);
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
     * Clears the reference as well, so a later call does nothing and the next popup starts fresh.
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
     * Builds a new bottom sheet dialog each time, closing any open one first. Its height is half
     * the screen, for example 960 px on a 1920 px tall screen. Touching outside does not close it;
     * the close icon or choosing a sort does.
     */
    private void showFilterPopup(int anim) {
        try {
            dismissFilterDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int heightPx = height / 2;
            lp.height = heightPx;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            filterdialog.getWindow().getAttributes().windowAnimations = anim;
            filterdialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_flitrOption = (TextView) filterdialog.findViewById(R.id.tv_flitr_option);
            tv_flitrOption.setText(Util.getStringResourceByName(mContext, R.string.sort_by));
            tv_flitrOption.setTypeface(mRegular);
            filterdialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            View iv_close = filterdialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view -> {
                dismissFilterDialog();
            });
            RecyclerView rv_options = (RecyclerView) filterdialog.findViewById(R.id.rv_options);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            rv_options.setLayoutManager(manager);
            rv_options.setHasFixedSize(true);
            // The option list only gets an adapter when labels exist.
            if (strings != null && !strings.isEmpty()) {
                rv_options.setAdapter(new FilterTypeAdapter(mContext, strings));
            }
            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Untracked dialog that cannot be cancelled by back or an outside touch; only the
     * tv_plz_tryagain button closes it. The message is rendered as HTML.
     */
    private void showRequiredamtDialog(String mesg) {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.referal_dialog);
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tv_earnpoints = (TextView) dialog.findViewById(R.id.tv_earnpoints);
            tv_earnpoints.setTypeface(mRegular);
            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(Html.fromHtml(mesg));
            TextView tv_plz_tryagain = (TextView) dialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(v -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the given dialog when shown and keeps the field, so it may still refer to a closed
     * dialog.
     */
    private void dismissInactiveDialog(InactiveDialog inactiveDialog) {
        if (inactiveDialog != null && inactiveDialog.isShowing()) {
            inactiveDialog.dismiss();
        }

    }

    /**
     * Asks whether to make the row's wallet inactive, with its name in the message. "Yes"
     * (onSuccess) closes the prompt and sends the request for that row and position; "No" only
     * closes it.
     */
    private void showInactiveAlert(CurrencyType currencyType, int position, Context context) {
        try {
            String msg = String.format(getString(R.string.inactive_mesg), currencyType.getName());
            inactiveDialog = new InactiveDialog(context, getString(R.string.alert), msg, getString(R.string.no),getString(R.string.yes),
                    new DialogCallback() {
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

    /**
     * Closes any previous progress dialog first, so only one is ever shown.
     */
    private void showProgress(String string) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, string, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Makes one wallet inactive on the server. wallet_ids is a JSON object as text that maps the
     * wallet id to 0, so walletId "17" becomes {"17":0}, sent with wallet_status "1" and the
     * stored token type and token as the Authorization header.
     */
    private void sendInactiveReq(CurrencyType currencyType, int pos) {
        try {
            String wallet_id = currencyType.getWalletId();
            String data = "\"" + wallet_id + "\":0";
            showProgress(getString(R.string.pleasewait));
            data = "{" + data + "}";
            String token = Util.getValuePreferences(mContext, "token");
            String tokentype = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> jsonparams = new HashMap<>();
            jsonparams.put("wallet_ids", data);
            jsonparams.put("wallet_status", "1");
            jsonparams.put("app_name", "MELLEVIK");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokentype + " " + token);
            Util.showLog("req " + jsonparams.toString());
            new CallRequest(mContext, "getUserWalletsList", headers, jsonparams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("suce " + response.toString());
                        // A non-empty response must have "status" and "Result". Only "success"
                        // changes local state; any other status shows the server message, or a
                        // fallback when it is empty.
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            String msg = response.getString("Result");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {
                                    dismissProgress();
                                    // The database update clears the price alert and pin and sets
                                    // isInActive, so the row is not returned by the next load's
                                    // query.
                                    dbHelper.updateWalletPriceAlert("0", wallet_id);
                                    dbHelper.updateCurrency("isFav", "0", wallet_id);
                                    boolean isInactive = dbHelper.updateCurrency("isInActive", "1", wallet_id);
                                    // The row is removed from the adapter, dbCurrencies and all
                                    // six change lists, so a later sort or period choice cannot
                                    // bring it back.
                                    currencyAdapter.deleteItem(currencyType, pos);
                                    if (dbCurrencies != null)
                                        dbCurrencies.remove(currencyType);
                                    gain1hrList.remove(currencyType);
                                    loss1hrList.remove(currencyType);
                                    gain24hrList.remove(currencyType);
                                    loss24hrList.remove(currencyType);
                                    gain7dList.remove(currencyType);
                                    loss7dList.remove(currencyType);
                                    // The count only grows when the database update reported
                                    // success, and it decides whether onDestroy broadcasts.
                                    if (isInactive) {
                                        refDBTime = refDBTime + 1;
                                    }
                                    dbHelper.updateCurrency("isFav", "0", wallet_id);

                                } else {
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        dismissProgress();
                                        appAlertDialog.show(msg);
                                    } else {
                                        appAlertDialog.show(getString(R.string.unable_to_inactive));
                                        dismissProgress();
                                    }
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    dismissProgress();
                                    appAlertDialog.show(msg);
                                } else {
                                    appAlertDialog.show(getString(R.string.unable_to_inactive));
                                    dismissProgress();
                                }
                            }
                        } else {
                            appAlertDialog.show(getString(R.string.unable_to_inactive));
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String jsonError = new String(error.networkResponse.data);
                            VolleyError errorNew = new VolleyError(jsonError);
                            if (errorNew.getMessage() != null) {
                                JSONObject jobj = new JSONObject(errorNew.getMessage());
                                if (jobj.length() > 0) {
                                    Util.showLog("eror " + jobj.toString());
                                    if (jobj.has("error")) {
                                        String msg = jobj.getString("error");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jobj.has("message")) {
                                        String msg = jobj.getString("message");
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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirmation the profile flag and verify_email preferences are reset, the language is
     * applied, and LoginActivity starts in a cleared task, so back cannot return to this screen.
     * Cancelling does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String s) {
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
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the home button.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Lists the sort labels, marking the one equal to fromFilterType, ignoring case, with the blue
     * radio.
     */
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<String> stringList;

        private FilterTypeAdapter(Context mContext, ArrayList<String> stringList) {
            this.mContext = mContext;
            this.stringList = stringList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View v) {
                super(v);
                mTextView = (TextView) v.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = (LinearLayout) v.findViewById(R.id.ll_rmain);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            try {
                String type = stringList.get(i);
                if (type != null && !TextUtils.isEmpty(type)) {
                    holder.mTextView.setText(type.trim());
                }
                if (type != null && type.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }
                // Tapping the selected option just closes the dialog. Otherwise rank mode is
                // cleared, the label stored and the dialog closed before re-sorting. Indexes 0 to
                // 4 sort dbCurrencies in place, 5 shows a gain list and 6 a loss list for the
                // current timePos. Example: timePos 2 and index 6 show loss7dList.
                holder.ll_rmain.setOnClickListener(view -> {
                    try {
                        int pos = holder.getAdapterPosition();
                        if (type != null && type.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                        } else {
                            isRank = false;
                            fromFilterType = type;
                            dismissFilterDialog();
                            if (pos == 0) {
                                Collections.sort(dbCurrencies, nameAscComparator);
                                updateAdapter(dbCurrencies);
                            } else if (pos == 1) {
                                Collections.sort(dbCurrencies, cryptoAscComparator);
                                updateAdapter(dbCurrencies);
                            } else if (pos == 2) {
                                Collections.sort(dbCurrencies, fiatAscComparator);
                                updateAdapter(dbCurrencies);
                            } else if (pos == 3) {
                                Collections.sort(dbCurrencies, marketValueAscComparator);
                                updateAdapter(dbCurrencies);
                            } else if (pos == 4) {
                                // Rank sort is the only option that turns rank display on.
                                isRank = true;
                                Collections.sort(dbCurrencies, rankAscComparator);
                                updateAdapter(dbCurrencies);
                            } else if (pos == 5) {
                                if (timePos == 1) {
                                    //change in 1 hr
                                    updateAdapter(gain1hrList);
                                } else if (timePos == 2) {
                                    //change in 7 days
                                    updateAdapter(gain7dList);
                                } else {
                                    //change in 24 hr
                                    updateAdapter(gain24hrList);
                                }
                            } else if (pos == 6) {
                                if (timePos == 1) {
                                    //change in 1 hr
                                    updateAdapter(loss1hrList);
                                } else if (timePos == 2) {
                                    //change in 7 days
                                    updateAdapter(loss7dList);
                                } else {
                                    //change in 24 hr
                                    updateAdapter(loss24hrList);
                                }
                            } else {
                                updateAdapter(dbCurrencies);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Assumes a non-null list, which showFilterPopup ensures by only attaching the adapter
            // to a non-empty list.
            return stringList.size();
        }

    }

    /**
     * Ascending by numeric rank. Rows without a stored rank get 10000000 in parseCurrency and so
     * sort last. When either row is a cash wallet, Boolean.compare puts the wallet first: a1 not a
     * wallet and a2 a wallet gives compare(true, false) = 1, so a1 goes after a2. Null rows
     * compare as equal.
     */
    public Comparator<CurrencyType> rankAscComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    int name1 = a1.getRank();
                    int name2 = a2.getRank();
                    if (name1 > name2) {
                        r = 1;
                    } else if (name1 < name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Orders rows by ticker type, ignoring case. A cash wallet (isWallet 1) sorts before every
     * other row, and two cash wallets compare as equal. A null row on either side
     * gives 0. A null type throws inside the try, and that comparison also gives 0.
     */
    public static Comparator<CurrencyType> nameAscComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    String name1 = a1.getType().toLowerCase();
                    String name2 = a2.getType().toLowerCase();
                    r = name1.compareTo(name2);
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Despite the name, this puts the largest crypto balance first: Double.compare(name2, name1)
     * with balances 0.5 and 2.0 orders 2.0 before 0.5. Cash wallets still come before every other
     * row.
     */
    public static Comparator<CurrencyType> cryptoAscComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    double name1 = a1.getCryptoBal();
                    double name2 = a2.getCryptoBal();
                    r = Double.compare(name2, name1);
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Largest fiat balance first, from the parsed "total" column. Cash wallets lead, and null rows
     * compare as equal.
     */
    public static Comparator<CurrencyType> fiatAscComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    double name1 = a1.getFiatBal();
                    double name2 = a2.getFiatBal();
                    r = Double.compare(name2, name1);
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Largest market value first, from the parsed "rate" column. Cash wallets lead.
     */
    public static Comparator<CurrencyType> marketValueAscComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    double name1 = a1.getMarketValue();
                    double name2 = a2.getMarketValue();
                    r = Double.compare(name2, name1);
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Ascending by the stored 24-hour value, so the biggest loss comes first. Example: -5, -1, 3.
     * Cash wallets still lead.
     */
    public Comparator<CurrencyType> loss24hrComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    double name1 = a1.getGainLossValue();
                    double name2 = a2.getGainLossValue();
                    if (name1 > name2) {
                        r = 1;
                    } else if (name1 < name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Descending by the stored 24-hour value, so the biggest gain comes first. Example: 3, -1, -5.
     */
    public Comparator<CurrencyType> gain24hrComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    double name1 = a1.getGainLossValue();
                    double name2 = a2.getGainLossValue();
                    if (name1 < name2) {
                        r = 1;
                    } else if (name1 > name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Parses the 1-hour text on each comparison, dropping commas and "%", so "12.5%" becomes 12.5;
     * missing text counts as 0.0. Orders ascending, the biggest loss first. Text that still fails
     * to parse makes the pair compare as equal.
     */
    public Comparator<CurrencyType> loss1hrComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    String name11 = a1.getChange1hr();
                    double name1 = 0.0, name2 = 0.0;
                    String name22 = a2.getChange1hr();
                    if (name11 != null && !TextUtils.isEmpty(name11)) {
                        if (name11.contains(",")) {
                            name11 = name11.replaceAll(",", "");
                        }
                        if (name11.contains("%")) {
                            name11 = name11.replaceAll("%", "");
                        }
                        name1 = Double.parseDouble(name11);
                    }
                    if (name22 != null && !TextUtils.isEmpty(name22)) {
                        if (name22.contains(",")) {
                            name22 = name22.replaceAll(",", "");
                        }
                        if (name22.contains("%")) {
                            name22 = name22.replaceAll("%", "");
                        }
                        name2 = Double.parseDouble(name22);
                    }
                    if (name1 > name2) {
                        r = 1;
                    } else if (name1 < name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Same parsing as the 1-hour loss order, but descending, so the biggest 1-hour gain comes
     * first.
     */
    public Comparator<CurrencyType> gain1hrComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    String name11 = a1.getChange1hr();
                    double name1 = 0.0, name2 = 0.0;
                    String name22 = a2.getChange1hr();
                    if (name11 != null && !TextUtils.isEmpty(name11)) {
                        if (name11.contains(",")) {
                            name11 = name11.replaceAll(",", "");
                        }
                        if (name11.contains("%")) {
                            name11 = name11.replaceAll("%", "");
                        }
                        name1 = Double.parseDouble(name11);
                    }
                    if (name22 != null && !TextUtils.isEmpty(name22)) {
                        if (name22.contains(",")) {
                            name22 = name22.replaceAll(",", "");
                        }
                        if (name22.contains("%")) {
                            name22 = name22.replaceAll("%", "");
                        }
                        name2 = Double.parseDouble(name22);
                    }
                    if (name1 < name2) {
                        r = 1;
                    } else if (name1 > name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Parses the 7-day text the same way, commas and "%" removed and missing as 0.0, and orders
     * ascending, the biggest loss first.
     */
    public Comparator<CurrencyType> loss7dComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    String name11 = a1.getChange7d();
                    double name1 = 0.0, name2 = 0.0;
                    String name22 = a2.getChange7d();
                    if (name11 != null && !TextUtils.isEmpty(name11)) {
                        if (name11.contains(",")) {
                            name11 = name11.replaceAll(",", "");
                        }
                        if (name11.contains("%")) {
                            name11 = name11.replaceAll("%", "");
                        }
                        name1 = Double.parseDouble(name11);
                    }
                    if (name22 != null && !TextUtils.isEmpty(name22)) {
                        if (name22.contains(",")) {
                            name22 = name22.replaceAll(",", "");
                        }
                        if (name22.contains("%")) {
                            name22 = name22.replaceAll("%", "");
                        }
                        name2 = Double.parseDouble(name22);
                    }
                    if (name1 > name2) {
                        r = 1;
                    } else if (name1 < name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Descending on the parsed 7-day text, the biggest gain first; cash wallets still lead.
     */
    public Comparator<CurrencyType> gain7dComparator = (a1, a2) -> {
        int r = 0;
        try {
            if (a1 != null && a2 != null) {
                if (a1.getIsWallet() != 1 && a2.getIsWallet() != 1) {
                    String name11 = a1.getChange7d();
                    double name1 = 0.0, name2 = 0.0;
                    String name22 = a2.getChange7d();
                    if (name11 != null && !TextUtils.isEmpty(name11)) {
                        if (name11.contains(",")) {
                            name11 = name11.replaceAll(",", "");
                        }
                        if (name11.contains("%")) {
                            name11 = name11.replaceAll("%", "");
                        }
                        name1 = Double.parseDouble(name11);
                    }
                    if (name22 != null && !TextUtils.isEmpty(name22)) {
                        if (name22.contains(",")) {
                            name22 = name22.replaceAll(",", "");
                        }
                        if (name22.contains("%")) {
                            name22 = name22.replaceAll("%", "");
                        }
                        name2 = Double.parseDouble(name22);
                    }
                    if (name1 < name2) {
                        r = 1;
                    } else if (name1 > name2) {
                        r = -1;
                    } else {
                        r = 0;
                    }
                } else {
                    r = Boolean.compare(a2.getIsWallet() == 1, a1.getIsWallet() == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    };
    /**
     * Queries every column of rows where isFav equals the argument and isInActive is "0", in _id
     * order. An empty cursor is closed here and an empty list returned; otherwise parseCurrency
     * consumes and closes it. Any exception returns an empty list.
     */
    public List<CurrencyType> getFavCurencyList(boolean isBal,String isFav) {
        List<CurrencyType> currencyTypeList = new ArrayList<>();
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String orderBy = "_id ASC";
            String[] columns = null;
            String[] selectionArgs2 = {isFav, "0"};
            Cursor cursor = database.query("CurrencyType", columns, "isFav =? AND isInActive =?", selectionArgs2, null, null, orderBy);
            if (cursor != null && cursor.getCount() != 0) {
                currencyTypeList = parseCurrency(cursor, isBal);
            } else {
                closeCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currencyTypeList;
    }
    /**
     * Builds one CurrencyType per row. Column indexes are looked up once, before the loop. A
     * failure while reading ends the loop; rows built so far are returned and the cursor is always
     * closed in finally. With isBal true it also fills the numeric fields and appends rows to the
     * six change lists shared with the activity.
     */
    private List<CurrencyType> parseCurrency(Cursor cursor, boolean isBal) {
        List<CurrencyType> currencyTypes = new ArrayList<>();
        try {
            if (cursor != null) {

                double cryptoBal, fiatBal, marketValue;
                long id = 0;
                String name, ctype, balance, cLogo, change1hr, change24hr, change7d, colorCode, transFee;
                String walletAddress, usdTotalCoins, usdTokenRate, qrCode, tokenRate, totalCoins;
                String walletId, gainValue, lossValue, walletColor, rankValue;
                String gainlostGraph1hr, gainlostGraph24hr, gainlostGraph7d;
                int cashWallet, isERC20, isDefault, isFav;
                int is_widget=0;
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("ctype");
                int balanceIndex = cursor.getColumnIndex("balance");
                int usdRateIndex = cursor.getColumnIndex("usdRate");
                int usdTotalIndex = cursor.getColumnIndex("usdTotal");
                int tokenRateIndex = cursor.getColumnIndex("rate");
                int totalCoinsIndex = cursor.getColumnIndex("total");
                int logoIndex = cursor.getColumnIndex("cLogo");
                int colorIndex = cursor.getColumnIndex("colorCode");
                int transferIndex = cursor.getColumnIndex("transFee");
                int cashWalletIndex = cursor.getColumnIndex("cashWallet");
                int walletAddressIndex = cursor.getColumnIndex("walletAddress");
                int qrCodeIndex = cursor.getColumnIndex("qrCode");
                int isERC20Index = cursor.getColumnIndex("isERC20");
                int walletIdIndex = cursor.getColumnIndex("walletId");
                int isDefaultIndex = cursor.getColumnIndex("isDefault");
                int change1hrIndex = cursor.getColumnIndex("change1hr");
                int change24hrIndex = cursor.getColumnIndex("change24hr");
                int change7dIndex = cursor.getColumnIndex("change7d");
                int walletColorIndex = cursor.getColumnIndex("walletColor");
                int isFavIndex = cursor.getColumnIndex("isFav");
                int rankIndex = cursor.getColumnIndex("rank");
                int gainValueIndex = cursor.getColumnIndex("gain");
                int lossValueIndex = cursor.getColumnIndex("loss");
                int graph1hrIndex = cursor.getColumnIndex("graph1hr");
                int graph24hrIndex = cursor.getColumnIndex("graph24hr");
                int graph7dIndex = cursor.getColumnIndex("graph7d");
                int widgetIndex=cursor.getColumnIndex("isWidget");
                int idIndex = cursor.getColumnIndex("_id");

                cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        name = cursor.getString(nameIndex);
                        ctype = cursor.getString(typeIndex);
                        balance = cursor.getString(balanceIndex);
                        usdTokenRate = cursor.getString(usdRateIndex);
                        usdTotalCoins = cursor.getString(usdTotalIndex);
                        tokenRate = cursor.getString(tokenRateIndex);
                        totalCoins = cursor.getString(totalCoinsIndex);
                        cLogo = cursor.getString(logoIndex);
                        colorCode = cursor.getString(colorIndex);
                        transFee = cursor.getString(transferIndex);
                        cashWallet = cursor.getInt(cashWalletIndex);
                        walletAddress = cursor.getString(walletAddressIndex);
                        qrCode = cursor.getString(qrCodeIndex);
                        isERC20 = cursor.getInt(isERC20Index);
                        walletId = cursor.getString(walletIdIndex);
                        isDefault = cursor.getInt(isDefaultIndex);
                        change1hr = cursor.getString(change1hrIndex);
                        change24hr = cursor.getString(change24hrIndex);
                        change7d = cursor.getString(change7dIndex);
                        walletColor = cursor.getString(walletColorIndex);
                        isFav = cursor.getInt(isFavIndex);
                        rankValue = cursor.getString(rankIndex);
                        gainValue = cursor.getString(gainValueIndex);
                        lossValue = cursor.getString(lossValueIndex);
                        is_widget=cursor.getInt(widgetIndex);
                        id = cursor.getLong(idIndex);
                        gainlostGraph1hr = cursor.getString(graph1hrIndex);
                        gainlostGraph24hr = cursor.getString(graph24hrIndex);
                        gainlostGraph7d = cursor.getString(graph7dIndex);
                        CurrencyType currencyType = new CurrencyType();
                        currencyType.setName(name);
                        currencyType.setType(ctype);
                        currencyType.setBalance(balance);
                        currencyType.setUsdTokenRate(usdTokenRate);
                        currencyType.setUsdTotalCoins(usdTotalCoins);
                        currencyType.setTokenRate(tokenRate);
                        currencyType.setTotalCoins(totalCoins);
                        currencyType.setcLogo(cLogo);
                        currencyType.setColorCode(colorCode);
                        currencyType.setTransFee(transFee);
                        currencyType.setIsWallet(cashWallet);
                        currencyType.setWalletAddress(walletAddress);
                        currencyType.setQrCode(qrCode);
                        currencyType.setIsERC20(isERC20);
                        currencyType.setWalletId(walletId);
                        currencyType.setIsDefault(isDefault);
                        currencyType.setChange1hr(change1hr);
                        currencyType.setChange24hr(change24hr);
                        currencyType.setChange7d(change7d);
                        currencyType.setWalletColor(walletColor);
                        currencyType.setIsFav(isFav);
                        currencyType.setRankValue(rankValue);
                        currencyType.setGraph1hr(gainlostGraph1hr);
                        currencyType.setGraph24hr(gainlostGraph24hr);
                        currencyType.setGraph7d(gainlostGraph7d);
                        currencyType.setIsWidget(is_widget);
                        currencyType.setId(id);
                        // The row id prefers the wallet id without commas, so "1,024" becomes
                        // 1024. An empty or unparsable wallet id falls back to the table's _id.
                        try {
                            long rowId = id;
                            if (walletId != null && !TextUtils.isEmpty(walletId)) {
                                if (walletId.contains(",")) {
                                    walletId = walletId.replaceAll(",", "");
                                }
                                rowId = Long.parseLong(walletId);
                            }
                            currencyType.setRowId(rowId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            currencyType.setRowId(id);
                        }
                        // Numeric fields default to 0 when their text is empty, with commas
                        // stripped before parsing. A failure here leaves the later fields unset
                        // but the row is still added below.
                        if (isBal) {
                            try {
                                cryptoBal = 0;
                                if (balance != null) {
                                    if (!TextUtils.isEmpty(balance)) {
                                        if (balance.contains(",")) {
                                            balance = balance.replaceAll(",", "");
                                        }
                                        cryptoBal = Double.parseDouble(balance);
                                    }
                                }
                                currencyType.setCryptoBal(cryptoBal);
                                fiatBal = 0;
                                if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                                    if (totalCoins.contains(",")) {
                                        totalCoins = totalCoins.replaceAll(",", "");
                                    }
                                    fiatBal = Double.parseDouble(totalCoins);
                                }
                                currencyType.setFiatBal(fiatBal);

                                marketValue = 0;
                                if (tokenRate != null && !TextUtils.isEmpty(tokenRate)) {
                                    if (tokenRate.contains(",")) {
                                        tokenRate = tokenRate.replaceAll(",", "");
                                    }
                                    marketValue = Double.parseDouble(tokenRate);
                                }
                                currencyType.setMarketValue(marketValue);
                                // A missing rank becomes 10000000, so unranked rows sort after
                                // ranked ones.
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                                    if (rankValue.contains(",")) {
                                        rankValue = rankValue.replaceAll(",", "");
                                    }
                                    currencyType.setRank(Integer.parseInt(rankValue));
                                } else {
                                    currencyType.setRank(10000000);
                                }
                                // change , gain or lost
                                if (!walletId.equalsIgnoreCase("43")) {
                                    // Rows whose walletId is "43" are kept out of all change
                                    // lists. A null walletId throws here and is caught, so that
                                    // row is also left out of them. Only rows with non-empty
                                    // change text join the matching period's lists.
                                    if (change24hr != null && !TextUtils.isEmpty(change24hr)) {
                                        double gainValue11 = 0;
                                        // The gain column is parsed as is, while the loss column
                                        // gets a "-" in front. A change24hr starting with "-"
                                        // picks the loss value: change24hr "-3.2%" with loss "3.2"
                                        // stores -3.2.
                                        if (gainValue != null && !TextUtils.isEmpty(gainValue)) {
                                            gainValue11 = Double.parseDouble(gainValue);
                                        }
                                        double lossValue11 =0;
                                        if (lossValue != null && !TextUtils.isEmpty(lossValue)) {
                                            lossValue11 = Double.parseDouble("-"+lossValue);
                                        }
                                        if (change24hr.startsWith("-")) {
                                            currencyType.setGainLossValue(lossValue11);
                                        } else {
                                            currencyType.setGainLossValue(gainValue11);
                                        }
                                        // The same CurrencyType object goes into both lists and
                                        // into the returned list. These lists are only appended to
                                        // here and are cleared before each load in displayAdapter.
                                        gain24hrList.add(currencyType);
                                        loss24hrList.add(currencyType);
                                    }
                                    // 1-hour and 7-day lists store no parsed value; their
                                    // comparators parse the change text each time.
                                    if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
                                        loss1hrList.add(currencyType);
                                        gain1hrList.add(currencyType);
                                    }
                                    if (change7d != null && !TextUtils.isEmpty(change7d)) {
                                        loss7dList.add(currencyType);
                                        gain7dList.add(currencyType);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Every row is added whether or not its numeric parsing succeeded.
                        currencyTypes.add(currencyType);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return currencyTypes;
    }
    /**
     * Null-safe close; errors while closing are only logged.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the given dialog when shown; the field keeps its reference.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }
    /**
     * Used for the freeze message. Either button closes the dialog and also finishes the activity.
     */
    private void showErrorDialog(String string) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, string, new DialogCallback() {
                @Override
                public void onSuccess(String s) {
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
     * Opens the period popup below the price header, 15 px down. Clearing the rank mode and sort
     * label here means no sort option appears selected, but the list is not re-sorted. Each option
     * only rebinds the rows when the period actually changes.
     */
    private void showPriceList() {
        try {
            isRank = false;
            fromFilterType = "";
            dismissPopup(popupWindow1);
            LayoutInflater layoutInflater
                    = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.view_list, null);
            popupWindow1 = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow1.setContentView(popupView);
            popupWindow1.setAnimationStyle(R.style.Animation);
            popupWindow1.setTouchable(true);
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.showAsDropDown(tv_price, 0, 15);
            TextView tv_list = popupView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            String onehr = mContext.getString(R.string.lst_onehour);
            tv_list.setText(onehr);
            TextView tv_fav = popupView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            String lst_twentyfour = mContext.getString(R.string.lst_twentyfour);
            tv_fav.setText(lst_twentyfour);
            TextView tv_days = popupView.findViewById(R.id.tv_days);
            tv_days.setVisibility(View.VISIBLE);
            tv_days.setTypeface(mRegular);
            String lst_days = mContext.getString(R.string.lst_days);
            tv_days.setText(lst_days);
            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // Selecting 1 hour sets timePos 1 and the header text; rebinding then shows
                    // the 1-hour badge and graph for every row.
                    if (timePos != 1) {
                        timePos = 1;
                        tv_change.setText(mContext.getString(R.string.price_1hr));
                        if (currencyAdapter != null)
                            currencyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // Selecting 24 hours restores the default period 0.
                    if (timePos != 0) {
                        timePos = 0;
                        tv_change.setText(mContext.getString(R.string.change_hr));
                        if (currencyAdapter != null)
                            currencyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // Selecting 7 days sets timePos 2, which also makes sort options 5 and 6 use
                    // the 7-day lists.
                    if (timePos != 2) {
                        timePos = 2;
                        tv_change.setText(mContext.getString(R.string.price_7d));
                        if (currencyAdapter != null)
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
     * Null-safe and only closes a showing popup; the reference is kept.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A "fav" broadcast carrying favRtype or favAtype clears isLoaded. Nothing reloads now; the
     * list is rebuilt on the next onResume.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent!=null){
                    if(intent.hasExtra("favRtype")){
                        isLoaded=false;

                    }else if(intent.hasExtra("favAtype")){
                        isLoaded=false;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
