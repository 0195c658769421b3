/*
 * Runs the main dashboard screen. onCreate applies the saved language, loads the stored profile,
 * reads the launch extras and calls init. init binds the views, hosts a dashboard fragment and a
 * wallet fragment, builds the navigation drawer and sets the header layout through onTabChange.
 * setData then fills in the balances and registers one BroadcastReceiver for seven local actions,
 * which other screens use to push profile, wallet, barcode, inbox, language and logout updates.
 * Most values shown come from preferences read through Util, so the screen reflects what other
 * screens last saved. onResume re-checks the KYC and deactivation state, and onDestroy unregisters
 * the receiver and dismisses the dialogs it still holds.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.HelpActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.cryptopayment.CardPayment;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.KYCNewDialog;
import com.mellevik.org.dialog.MFADialogCallback;
import com.mellevik.org.dialog.PsigenAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.TrullionAlertDialog;
import com.mellevik.org.fragment.AddressBookActivity;
import com.mellevik.org.fragment.DashBoardFragment;
import com.mellevik.org.fragment.InviteActivity;
import com.mellevik.org.fragment.MyWalletFragmentNew;
import com.mellevik.org.fragment.SendCoinsActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.fragment.TopupOrders;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CustomModel;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.notifications.NotificationActivity;
import com.mellevik.org.psigen.EarningsActivity;
import com.mellevik.org.psigen.EarnCryptoEarningsActivity;
import com.mellevik.org.psigen.PsigenChooseType;
import com.mellevik.org.psigen.RedeemActivity;
import com.mellevik.org.recharge.DthFragment;
import com.mellevik.org.recharge.PayUtilityNewActivity;
import com.mellevik.org.recharge.UtilityFragment;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar, header and every drawer entry, and as its own
 * drawer listener. It also registers itself as the CustomModel state listener, so stateChanged can
 * be called from outside to close the wallet search overlay. The unqualified constant PIC_URL used
 * by showAlertDialog is reached through the implemented interfaces.
 */
public class DashboardActivity extends AppCompatActivity implements ExtrasKey, View.OnClickListener,
        DrawerLayout.DrawerListener, CustomModel.OnCustomStateListener {
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    /**
     * Holds this activity and is assigned in onCreate right after setContentView, so code that
     * runs earlier (applyLang) uses DashboardActivity.this instead. Many callers cast it back to
     * Activity to call overridePendingTransition or finish.
     */
    private Context mContext;
    /**
     * The shared database helper from the application object. It is fetched in onCreate before
     * init and setData, which both call it: init for the one-time address book steps, and setData
     * for the login transaction update. The broadcast receiver later re-reads the master profile
     * from it.
     */
    private MellevikDbHelper dbHelper;
    /**
     * The stored master profile, or null when the database holds none. Screens that receive it as
     * an extra (edit profile, address book, send coins) are only given it when it is non-null.
     */
    private Profile profile;
    /**
     * A parcelable taken from the launch extras. When present, onCreate forwards it to one of two
     * remittance screens, depending on isDecline and isFromPopup.
     */
    private Remittance remittance;
    private TelephonyManager mTelephonyManager;
    private AppAlertDialog appAlertDialog;
    private KYCDialogCallback kycDialogCallback;
    private KYCNewDialog kycDialog;
    private DrawerLayout drawerLayout;
    /**
     * Created in init on the thread running onCreate, which is the main thread, so the delayed
     * drawer close posted by closeDrawer runs on the UI thread.
     */
    private Handler handler;
    private Typeface msemibold, mRegular, mmedium;

    private TextView tv_type, tv_name, tv_mobile_number, tv_trading_bal, tv_total_trading, tv_total_earning, tv_trading_usd,
            tv_total_trading_usd, tv_direct_sponsor, tv_team_todaysales, tv_total_teamsales,
            tv_dashboardtype, tv_totalsales, tv_total_team, tv_kyc_details, tv_balnce, tv_crytobuy, tv_exchange,
            tv_total_earning_bal, tv_total_trading_bal, tv_inbox_count, tv_title;
    /**
     * Team and sales figures that displayProfile copies straight into their text views. A null
     * value leaves the view empty, because TextView shows nothing for null text.
     */
    public String myTotalSales, teamTodaySales, totalTeamSales, directSponsors, totalTeam;
    private ImageView ivProfilePic, iv_arrow;
    /**
     * deactivedialog is the blocking account-status dialog built by deactiveDialog. referdialog is
     * the referral-code sheet built by showReferalDialog. Each is dismissed before it is rebuilt,
     * so repeated calls never stack two copies on screen.
     */
    private Dialog deactivedialog, referdialog;
    private AppSucessDialog appSucessDialog;
    private EditText et_referal_code;
    private TickerView tv_Coins, tv_dashboardCoins;
    private LinearLayout ll_edit, ll_rewards, ll_dashboardwallet, ll_trading, ll_trading_points,
            ll_header, ll_market, ll_wallet_coins, ll_kyc_details, ll_search, ll_join,
            ll_dashboard, ly_cardpayment, ly_evr_buy;

    /**
     * The single progress dialog used while the referral request runs. showProgress replaces it
     * and dismissProgress clears it back to null.
     */
    private TransparentProgressDialog dialog;
    /**
     * Holds the country selection prompt. It is kept apart from mfaDialogCallback below, so the
     * two prompts can be dismissed separately.
     */
    private MFADialogCallback mfaDialCallback;
    /**
     * isFromWallet and isPayUtility are set by onTabChange and pick the balance branch in
     * displayProfile. isReferalPopup is raised by a profile broadcast and cleared when the
     * referral sheet opens. The other flags mirror launch extras read in getExtras.
     */
    private boolean isInvite, isTrade, isPopup, isPayUtility, isFromWallet, isEvrPlus,
            isReferalPopup, isDecline, isFromPopup, isFromInactiveWallet;
    /**
     * exchangeTab and indaCoinTab are read from preferences in init and reused by the dashboard
     * branch of onTabChange. freezeStatus set to 1 blocks exchange, utility payments and barcode
     * sends with an error dialog.
     */
    private int exchangeTab, indaCoinTab, freezeStatus;
    RelativeLayout layout_payment;
    private LinearLayout ll_earncryptostatistics, wallet_layout, ly_layout, ll_policies,
            ll_main;
    private PsigenAlertDialog psigenAlertDialog;

    private FrameLayout wallet_frameContent;
    private TrullionAlertDialog trullionDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * The profile picture path last handed to the image loader. updateProfile uses it to decide
     * whether the picture needs loading again.
     */
    private String picPath;

    /**
     * Set while a mandatory KYC dialog from showKYCAlert is on screen. This stops a second copy
     * from opening, and every button callback of those dialogs clears it.
     */
    private boolean isKYCShowing;
    /**
     * Holds the security prompt built by showMFADialog. onDestroy dismisses it.
     */
    private MFADialogCallback mfaDialogCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before setContentView so that strings inflated from the layout
            // already use the saved language.
            applyLang();
            Util.disableScreenshot(DashboardActivity.this);
            setContentView(R.layout.activity_dashboard);
            mContext = DashboardActivity.this;
            // Clears the verify_email marker and flags the home screen as reached.
            // showTokenExpireDialog later writes a different verify_email value before it sends
            // the user back to login.
            Util.saveValueInPrefrences(mContext, "verify_email", "");
            Util.saveBooleanValueInPrefrences(mContext, "is_home", true);

            dbHelper = MellevikApplication.getDBInstance();
            // Without a stored profile, profile stays null. displayProfile and updateProfile then
            // skip the parts that depend on it.
            if (dbHelper.isProfileExists()) {
                profile = dbHelper.getMasterProfile();
            }

            // The extras must be read before init, because init consumes isInvite, isTrade and
            // isPopup to decide whether to launch another screen right away.
            getExtras();
            init();
            // A remittance from the extras routes to the list screen when isDecline is set,
            // otherwise to the confirm screen when isFromPopup is set. With neither flag it is
            // ignored. The dashboard stays underneath either screen.
            if (remittance != null) {
                if (isDecline) {
                    Intent hm = new Intent(mContext, RemittanceListActivity.class);
                    hm.putExtra("remittance", remittance);
                    startActivity(hm);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if (isFromPopup) {
                    Intent hm = new Intent(mContext, RemitSendConfirmActivity.class);
                    hm.putExtra("remittance", remittance);
                    startActivity(hm);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }
            }

            // Opens the currency selection screen on top of the dashboard when the launch came
            // from an inactive wallet.
            if (isFromInactiveWallet) {
                startActivity(new Intent(mContext, SelectCryptoCurrencyActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }

            // setData needs the views that init has bound, and it registers the broadcast
            // receiver, so it must run after init and only once per creation.
            setData();

            // A missing shortcut preference reads as false here, so the home shortcut is created
            // on the first launch.
            if (Util.getBooleanValuePreferences(mContext, "shortcut") == false) {
                Util.createShorcut(DashboardActivity.this);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves all other
     * characters as they are. For example, "1abc def" gives "1Abc Def": the digit does not use up
     * the pending capital, so the first letter after it is raised. Null or empty input is returned
     * unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return super.showAssist(args);
    }


    /**
     * Copies each known flag only when its key is present, so absent keys keep the defaults of
     * false and null. The remittance is read as a Parcelable.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("isInvite"))
                    isInvite = extras.getBoolean("isInvite");
                if (extras.containsKey("isPopup"))
                    isPopup = extras.getBoolean("isPopup");
                if (extras.containsKey("isTrade"))
                    isTrade = extras.getBoolean("isTrade");

                if (extras.containsKey("remittance"))
                    remittance = extras.getParcelable("remittance");
                if (extras.containsKey("isDecline"))
                    isDecline = extras.getBoolean("isDecline");
                if (extras.containsKey("isFromPopup"))
                    isFromPopup = extras.getBoolean("isFromPopup");
                if (extras.containsKey("isFromInactiveWallet"))
                    isFromInactiveWallet = extras.getBoolean("isFromInactiveWallet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Called from onCreate and again from onConfigurationChanged. It does not call
        // setContentView again: it looks the views up, attaches listeners, replaces both hosted
        // fragments with new instances and re-reads the tab and freeze preferences. Every failure
        // is caught and printed, so a missing view stops the binding partway without crashing.
        try {

            Util.setLocale(DashboardActivity.this);
            handler = new Handler();
            appAlertDialog = new AppAlertDialog(this);
            String currency = Util.getValuePreferences(mContext, "fiat_currency");
            // Read once per init. A freeze set by another screen only takes effect here after the
            // next init run.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            msemibold = Util.getSemiBold(mContext);
            tv_inbox_count = findViewById(R.id.notificationsbadge_main);
            tv_inbox_count.setTypeface(mmedium);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            drawerLayout = findViewById(R.id.drawerLayout);

            NavigationView navigationView = findViewById(R.id.navigationDrawer);
            findViewById(R.id.ll_home).setOnClickListener(this);
            findViewById(R.id.ll_notif).setOnClickListener(this);
            ImageView iv_home = findViewById(R.id.iv_home);
            iv_home.setImageResource(R.drawable.slide_menu);
            // Must run before the drawer listener is added and before slidePanelData, which reads
            // views from the same navigation view's header.
            setUpNavigationView(navigationView);
            drawerLayout.addDrawerListener(this);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment frag = new DashBoardFragment();
            Bundle bundle = getIntent().getExtras();
            // The dashboard fragment receives the whole set of launch extras as its arguments,
            // including the flags this activity already consumed.
            if (bundle != null) {
                frag.setArguments(bundle);
            }

            fragmentManager.beginTransaction().replace(R.id.frameContent, frag).commit();

            // The wallet fragment sits in its own container, wallet_frameContent. The search
            // button shows that container and back hides it again.
            Fragment fragment = new MyWalletFragmentNew();
            fragmentManager.beginTransaction().replace(R.id.wallet_frameContent, fragment).commit();

            wallet_frameContent = findViewById(R.id.wallet_frameContent);

            ll_edit = findViewById(R.id.ll_edit);
            // The order-history button starts hidden. Only onTabChange(1) makes it visible.
            ll_edit.setVisibility(View.GONE);
            ll_edit.setOnClickListener(this);

            ImageView iv_edit = findViewById(R.id.iv_edit);
            iv_edit.setImageResource(R.drawable.order_history);
            ll_rewards = findViewById(R.id.ll_rewards);
            ll_rewards.setVisibility(View.GONE);
            ll_rewards.setOnClickListener(this);

            ll_trading_points = findViewById(R.id.ll_trading_points);
            ll_trading = findViewById(R.id.ll_trading);
            ll_trading.setVisibility(View.GONE);

            tv_trading_bal = findViewById(R.id.tv_trading_bal);
            tv_trading_bal.setTypeface(mRegular);

            tv_total_trading_bal = findViewById(R.id.tv_total_trading_bal);
            tv_total_trading_bal.setTypeface(mRegular);

            tv_total_earning_bal = findViewById(R.id.tv_total_earning_bal);
            tv_total_earning_bal.setTypeface(mRegular);

            tv_total_trading = findViewById(R.id.tv_total_trading);
            tv_total_trading.setTypeface(mRegular);

            tv_total_earning = findViewById(R.id.tv_total_earning);
            tv_total_earning.setTypeface(mRegular);

            tv_trading_usd = findViewById(R.id.tv_trading_usd);
            tv_trading_usd.setTypeface(mRegular);

            tv_total_trading_usd = findViewById(R.id.tv_total_trading_usd);
            tv_total_trading_usd.setTypeface(mRegular);

            ll_search = findViewById(R.id.ll_search);
            ll_search.setVisibility(View.VISIBLE);
            ll_search.setOnClickListener(this);

            ll_header = findViewById(R.id.ll_header);
            ll_market = findViewById(R.id.ll_market);
            ll_market.setOnClickListener(this);
            ll_market.setVisibility(View.GONE);

            ll_main = findViewById(R.id.ll_main);
            ll_dashboard = findViewById(R.id.ll_dashboard);
            ly_layout = findViewById(R.id.ly_layout);

            wallet_layout = findViewById(R.id.wallet_layout);
            layout_payment = findViewById(R.id.layout_payment);
            ly_cardpayment = findViewById(R.id.ly_cardpayment);
            ly_evr_buy = findViewById(R.id.ly_evr_buy);
            ll_wallet_coins = findViewById(R.id.ll_wallet_coins);

            tv_balnce = findViewById(R.id.tv_balnce);
            tv_Coins = findViewById(R.id.tv_Coins);
            tv_dashboardCoins = findViewById(R.id.tv_dashboardCoins);
            tv_dashboardtype = findViewById(R.id.tv_dashboardtype);
            tv_dashboardtype.setTypeface(mRegular);

            tv_type = findViewById(R.id.tv_type);
            tv_exchange = findViewById(R.id.tv_exchange);

            tv_crytobuy = findViewById(R.id.tv_crytobuy);
            tv_type.setTypeface(mRegular);
            tv_dashboardCoins.setTypeface(mRegular);
            tv_Coins.setTypeface(mRegular);

            ll_join = findViewById(R.id.ll_join);
            ll_join.setOnClickListener(this);

            ly_evr_buy.setOnClickListener(this);
            ly_cardpayment.setOnClickListener(this);

            ll_earncryptostatistics = findViewById(R.id.ll_earncryptostatistics);
            tv_totalsales = findViewById(R.id.tv_totalsales);
            tv_totalsales.setTypeface(mRegular, Typeface.BOLD);
            tv_direct_sponsor = findViewById(R.id.tv_direct_sponsor);
            tv_direct_sponsor.setTypeface(mRegular, Typeface.BOLD);
            tv_team_todaysales = findViewById(R.id.tv_team_todaysales);
            tv_team_todaysales.setTypeface(mRegular, Typeface.BOLD);
            tv_total_teamsales = findViewById(R.id.tv_total_teamsales);
            tv_total_teamsales.setTypeface(mRegular, Typeface.BOLD);
            tv_total_team = findViewById(R.id.tv_total_team);
            tv_total_team.setTypeface(mRegular, Typeface.BOLD);

            ll_dashboardwallet = findViewById(R.id.ll_dashboardwallet);

            // A preference value of exactly 1 turns on the payment strip and the matching buy
            // button. Any other value, including a missing key, leaves the layout defaults. Both
            // checks can pass at once and show both buttons.
            exchangeTab = Util.getIntValuePreferences(mContext, "exchangeTab");
            if (exchangeTab == 1) {
                layout_payment.setVisibility(View.VISIBLE);
                wallet_layout.setBackgroundResource(R.drawable.curve_edge);
                ly_evr_buy.setVisibility(View.VISIBLE);
            }
            indaCoinTab = Util.getIntValuePreferences(mContext, "indacoin_Tab");
            if (indaCoinTab == 1) {
                layout_payment.setVisibility(View.VISIBLE);
                wallet_layout.setBackgroundResource(R.drawable.curve_edge);
                ly_cardpayment.setVisibility(View.VISIBLE);
            }
            // Forces the dashboard layout first. It must come after every view used by onTabChange
            // has been found, or the branch fails partway and the exception is only printed.
            onTabChange(0);
            View headerVw = navigationView.getHeaderView(0);
            // Binds the drawer header and its menu entries, and ends by filling in the user's
            // name, number and picture.
            slidePanelData(headerVw);

            // Registers this activity on the shared CustomModel instance, so a state change
            // reported there calls stateChanged.
            CustomModel.getInstance().setListener(DashboardActivity.this);
            if (currency != null && !TextUtils.isEmpty(currency)) {
                tv_type.setText(currency);
                tv_dashboardtype.setText(currency);
            }
            // isInvite wins over isTrade, and isPopup is only considered when neither is set. The
            // used flag is cleared, so a configuration change handled by init does not launch the
            // same screen again.
            if (isInvite) {
                isInvite = false;
                startActivity(new Intent(mContext, InviteActivity.class));
            } else if (isTrade) {
                isTrade = false;
                startActivity(new Intent(mContext, EarningsActivity.class));
            } else {
                if (isPopup) {
                    int paybilltab = Util.getIntValuePreferences(mContext, "paybillTab");
                    if (paybilltab == 1) {
                        onTabChange(2);
                    }
                }
            }
            // Runs the address book deletion once: after it runs, the flag is saved as 1, so later
            // launches skip it. The column update below follows the same once-only pattern with
            // its own flag.
            if (Util.getIntValuePreferences(mContext, "isAddressDelete") == 0) {
                dbHelper.deleteAddressBook();
                Util.saveIntValueInPrefrences(mContext, "isAddressDelete", 1);
            }
            if (Util.getIntValuePreferences(mContext, "isDBUpdated") == 0) {
                dbHelper.updateAddressColumn();
                Util.saveIntValueInPrefrences(mContext, "isDBUpdated", 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Dispatches on the clicked view's id. Drawer entries open their screen and then call
            // closeDrawer, which closes the drawer half a second later. Toolbar and header actions
            // (edit, notifications, search, join, rewards, payments) leave the drawer alone.
            // Unknown ids fall through with no effect.
            switch (v.getId()) {
                case R.id.ll_home:
                    try {
                        // Gravity.LEFT opens the drawer attached to the left edge. The menu-button
                        // path through onOptionsItemSelected uses GravityCompat.START instead.
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case R.id.tv_profile:
                case R.id.iv_edit_profile:
                case R.id.ll_edit_profile:
                case R.id.fab:
                    // Four ids share this branch: the profile text, the edit icon, the edit row
                    // and the floating button in the drawer header all open the profile editor.
                    Intent intent = new Intent(mContext, EditProfileActivity.class);
                    if (profile != null) {
                        intent.putExtra("profile", profile);
                    }
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    closeDrawer();
                    break;

                case R.id.ll_invite:
                    startActivity(new Intent(mContext, InviteActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    closeDrawer();
                    break;

                case R.id.ll_edit:
                    startActivity(new Intent(mContext, TopupOrders.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.ll_talkto_us:
                    startActivity(new Intent(mContext, TalktoUs.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_exchange:
                    // A frozen account gets an error dialog instead of the exchange screen. That
                    // dialog's buttons finish this activity, and the drawer stays open because
                    // closeDrawer is not reached.
                    if (freezeStatus == 1) {
                        showErrorDialog(getString(R.string.freeze_mesg));
                    } else {
                        startActivity(new Intent(mContext, ExchangeNewActivity.class));
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        closeDrawer();
                    }

                    break;

                case R.id.ll_wallets:
                    startActivity(new Intent(mContext, ActiveWalletsActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;
                case R.id.ll_wallet_security:
                    startActivity(new Intent(mContext, WalletSecurityActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_address:
                    intent = new Intent(mContext, AddressBookActivity.class);
                    if (profile != null) {
                        intent.putExtra("profile", profile);
                    }
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    closeDrawer();
                    break;

                case R.id.ll_settings:
                    startActivity(new Intent(mContext, SettingsActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_help:
                    startActivity(new Intent(mContext, HelpActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_crypto:
                    startActivity(new Intent(mContext, SelectCryptoCurrencyActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_redeem:
                    // Both preference strings may hold thousands separators, which are removed
                    // before parsing. For example, cashWallet "1,250.50" and minRedeem "1,000"
                    // give 1250.5 and 1000.0, so the redeem screen opens. An empty value counts as
                    // 0.0. Non-numeric text throws and is caught by the outer handler, which skips
                    // closeDrawer.
                    String bal = Util.getValuePreferences(mContext, "minRedeem");
                    String cashBal = Util.getValuePreferences(mContext, "cashWallet");
                    double minRedeemVal = 0.0, walletBal = 0.0;
                    if (cashBal != null && !TextUtils.isEmpty(cashBal)) {
                        if (cashBal.contains(",")) {
                            cashBal = cashBal.replaceAll(",", "");
                        }
                        walletBal = Double.parseDouble(cashBal);
                    }
                    if (bal != null && !TextUtils.isEmpty(bal)) {
                        minRedeemVal = Double.parseDouble(bal.contains(",") ? bal.replaceAll(",", "") : bal);
                    }
                    // The comparison is strict: a balance equal to the minimum shows the alert
                    // instead. With both values missing, 0.0 is not greater than 0.0, so the alert
                    // appears.
                    if (walletBal > minRedeemVal) {
                        startActivity(new Intent(mContext, RedeemActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else {
                        // The raw minRedeem text, separators included, is put into the localized
                        // message. A missing value is passed as null to String.format.
                        String text = String.format(Util.getStringResourceByName(mContext, R.string.minimal_points_redeem), bal);
                        appAlertDialog.show(text);
                    }
                    closeDrawer();
                    break;

                case R.id.ll_more:
                    // Toggles the policy sub-list and flips the arrow icon to match.
                    // onDrawerClosed collapses it again, so the drawer always reopens with the
                    // list folded.
                    if (ll_policies.getVisibility() == View.VISIBLE) {
                        ll_policies.setVisibility(View.GONE);
                        iv_arrow.setImageResource(R.drawable.down_arrowwht);
                    } else {
                        ll_policies.setVisibility(View.VISIBLE);
                        iv_arrow.setImageResource(R.drawable.down_arrow_reverse);
                    }
                    break;

                case R.id.ll_trullion:
                    // Opens the terms dialog built by showTrullionDialog, with the page name
                    // terms.php.
                    showTrullionDialog("terms.php");
                    closeDrawer();
                    break;

                case R.id.ll_market:
                case R.id.ll_marketers:
                    startActivity(new Intent(mContext, MarketDashBoardActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_kyc_details:
                    // showKYC chooses among the start, status and details screens based on the
                    // saved verification state.
                    showKYC();
                    closeDrawer();
                    break;

                case R.id.ll_payReq:
                    startActivity(new Intent(mContext, RemittanceListActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_marketplaces:
                    // The marketplaces entry only shows a coming-soon dialog and does not close
                    // the drawer.
                    showcomingSoonDialog();
                    break;

                case R.id.ll_price:
                    startActivity(new Intent(mContext, PriceAlertsActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_fav:
                    startActivity(new Intent(mContext, FavoriteActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;

                case R.id.ll_utility:
                    // Same freeze guard as the exchange entry. Otherwise the route depends on
                    // whether a six-digit PIN is saved.
                    if (freezeStatus == 1) {
                        showErrorDialog(getString(R.string.freeze_mesg));
                    } else {
                        // A saved PIN leads straight to the utility payment screen. Without one,
                        // the user goes to transaction setup, with flags asking it to handle the
                        // send and recharge setup path.
                        String pin = Util.getDecryptValuePreferences(mContext, "sixPin");
                        if (pin != null && !TextUtils.isEmpty(pin)) {
                            intent = new Intent(mContext, PayUtilityNewActivity.class);
                            intent.putExtra("isSlide", true);
                            startActivity(intent);
                        } else {
                            intent = new Intent(mContext, TransactionSetupActivity.class);
                            intent.putExtra("isSettings", true);
                            intent.putExtra("isForSend", true);
                            intent.putExtra("isRecharge", true);
                            startActivity(intent);
                        }
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        closeDrawer();
                    }

                    break;

                case R.id.ll_earnings:
                    startActivity(new Intent(mContext, MyEarningsActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                    break;
                // The join and rewards buttons sit on the header rather than in the drawer, so
                // they open their screens without calling closeDrawer.
                case R.id.ll_join:
                    startActivity(new Intent(mContext, PsigenChooseType.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_rewards:
                    startActivity(new Intent(mContext, EarnCryptoEarningsActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.ll_terms:
                    // The three policy rows share one web dialog. The type string becomes the page
                    // suffix appended to PIC_URL in showAlertDialog.
                    showAlertDialog("terms");
                    closeDrawer();
                    break;
                case R.id.ll_privacy:
                    showAlertDialog("privacyPolicy");
                    closeDrawer();
                    break;
                case R.id.ll_psigen_policy:
                    showAlertDialog("psigen_terms");
                    closeDrawer();
                    break;
                // The card payment and exchange buttons live in the payment strip that init shows
                // when the matching tab preference is 1.
                case R.id.ly_cardpayment:
                    startActivity(new Intent(mContext, CardPayment.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ly_evr_buy:
                    exchangeActivity();
                    break;
                case R.id.ll_notif:
                    startActivity(new Intent(mContext, NotificationActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_search:
                    // Opens the wallet search overlay by hiding the header and showing the wallet
                    // fragment container. onBackPressed and stateChanged reverse this.
                    ll_header.setVisibility(View.GONE);
                    wallet_frameContent.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Opens the same exchange screen as the drawer entry, with the same slide animation.
     */
    private void exchangeActivity() {
        Intent exchange = new Intent(mContext, ExchangeNewActivity.class);
        startActivity(exchange);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Any earlier policy dialog is dismissed first, so only one is ever held. The dialog receives
     * PIC_URL followed by the type; for "privacyPolicy" that is PIC_URL + "privacyPolicy".
     */
    private void showAlertDialog(String type) {
        dismissAlertDialog();
        psigenAlertDialog = new PsigenAlertDialog(mContext, PIC_URL + type);
        psigenAlertDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, then drops the reference either way, so the next
     * show builds a fresh instance.
     */
    private void dismissAlertDialog() {
        if (psigenAlertDialog != null) {
            if (psigenAlertDialog.isShowing()) {
                psigenAlertDialog.dismiss();
            }
            psigenAlertDialog = null;
        }
    }


    /**
     * Shows a full-width, transparent, non-cancelable redeem notice. It can only be closed by its
     * close icon or its OK text, and both also close the drawer after the usual delay.
     */
    private void showRedeemDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.redeem_dialog);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        TextView textView = dialog.findViewById(R.id.tv_header);
        textView.setTypeface(msemibold);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> {
            dialog.dismiss();
            closeDrawer();
        });
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setTypeface(mRegular);


        TextView tv_info = dialog.findViewById(R.id.tv_info);
        tv_info.setTypeface(mRegular);

        tv_ok.setOnClickListener(v -> {
            dialog.dismiss();
            closeDrawer();
        });
    }

    /**
     * Shows a full-screen information dialog without the dim layer behind it. Each paragraph is a
     * string resource parsed as HTML, so markup in those strings becomes styled text. The OK text
     * and the close icon both just dismiss it.
     */
    private void showInfoDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Clearing FLAG_DIM_BEHIND keeps the content behind the dialog at full brightness. This is
        // applied before the dialog is shown.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView textView = dialog.findViewById(R.id.tv_earn);
        textView.setTypeface(mRegular);
        String htmltest = getString(R.string.earn_passive);
        textView.setText(Html.fromHtml(htmltest));

        TextView tv_aiintelligence = dialog.findViewById(R.id.tv_aiintelligence);
        tv_aiintelligence.setTypeface(mRegular);
        String htmltest1 = getString(R.string.ai_intelligence);
        tv_aiintelligence.setText(Html.fromHtml(htmltest1));

        TextView tv_no_joining = dialog.findViewById(R.id.tv_no_joining);
        tv_no_joining.setTypeface(mRegular);
        String htmltest2 = getString(R.string.no_joiningfee);
        tv_no_joining.setText(Html.fromHtml(htmltest2));

        TextView tv_earning_pkg = dialog.findViewById(R.id.tv_earning_pkg);
        tv_earning_pkg.setTypeface(mRegular);
        String htmltest3 = getString(R.string.trading_pkg_earnings);
        tv_earning_pkg.setText(Html.fromHtml(htmltest3));

        TextView tv_depositearning = dialog.findViewById(R.id.tv_depositearning);
        tv_depositearning.setTypeface(mRegular);
        String htmltest4 = getString(R.string.deposit_earn);
        tv_depositearning.setText(Html.fromHtml(htmltest4));

        TextView tv_no_lockperiod = dialog.findViewById(R.id.tv_no_lockperiod);
        tv_no_lockperiod.setTypeface(mRegular);
        String htmltest5 = getString(R.string.no_lock_period);
        tv_no_lockperiod.setText(Html.fromHtml(htmltest5));

        TextView tv_trading_capital = dialog.findViewById(R.id.tv_trading_capital);
        tv_trading_capital.setTypeface(mRegular);
        String htmltest6 = getString(R.string.your_trading_capital);
        tv_trading_capital.setText(Html.fromHtml(htmltest6));

        TextView tv_redeem_earnings = dialog.findViewById(R.id.tv_redeem_earnings);
        tv_redeem_earnings.setTypeface(mRegular);
        String htmltest7 = getString(R.string.redeem_earnings);
        tv_redeem_earnings.setText(Html.fromHtml(htmltest7));

        TextView tv_ok = dialog.findViewById(R.id.tv_ok_psigen);
        tv_ok.setTypeface(mRegular);

        TextView tv_info = dialog.findViewById(R.id.tv_howitworks);
        tv_info.setTypeface(mRegular);
        tv_ok.setOnClickListener(view -> dialog.dismiss());


        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * Fills the screen after init: the inbox badge, then the balances without animation, then the
     * receiver registrations. After that it clears notifications, updates the login transaction
     * record and, when no nationality is saved, prompts for a country.
     */
    private void setData() {
        try {

            unreadInboxCount();

            displayProfile(profile, false);
            // The same receiver object is registered for seven actions.
            // LocalBroadcastManager.unregisterReceiver in onDestroy removes all of its
            // registrations in one call. init, which onConfigurationChanged calls again, does not
            // repeat these registrations.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.MainScreen"));

            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.Barcode"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.Transfer"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.deactive"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.RHISTORY"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.fav"));

            // Clears the posted notifications once the dashboard opens. The unread count shown
            // comes from the database, not from the notification tray.
            Util.clearAllNotifications(DashboardActivity.this);
            dbHelper.updateTransLogin();

            String loginType = Util.getValuePreferences(mContext, "loginGoogle");
            boolean isLoginType = false;
            if (loginType != null && !TextUtils.isEmpty(loginType)) {
                if (loginType.equalsIgnoreCase("google")) {
                    isLoginType = true;
                }
            }

            if (!isLoginType) {

                String isChPw = Util.getValuePreferences(DashboardActivity.this, "chPw");
                if (isChPw != null && !TextUtils.isEmpty(isChPw)) {
                    if (isChPw.equalsIgnoreCase("google")) {
                        isLoginType = true;
                    }
                }
                String twofaapp = Util.getValuePreferences(DashboardActivity.this, "twofaapp");
                if (twofaapp != null && !TextUtils.isEmpty(twofaapp)) {
                    if (twofaapp.equalsIgnoreCase("google")) {
                        isLoginType = true;
                    }
                }

            }

            // A missing or empty nationality opens the country prompt. onActivityResult checks
            // again after the profile editor returns.
            String nationality = Util.getValuePreferences(mContext, "nationality");
            if (nationality == null || nationality.isEmpty()) {
                showCountrySelectionDialog();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * One receiver serves every registered action. Intents that carry "isHome" are ignored. A
     * "lang" extra wins over everything else. Otherwise the first matching extra, in the order
     * checked, decides the branch, so an intent with both "profile" and "tokens" is handled as a
     * profile update only. Intents with none of these keys (for example the "trefresh" broadcasts
     * sent by onTabChange) do nothing here.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && !intent.hasExtra("isHome")) {

                    // recreate runs onCreate again, where applyLang loads the new lang_id. An
                    // empty lang_id leaves the activity as it is.
                    if (intent.hasExtra("lang")) {
                        String lang = Util.getValuePreferences(mContext, "lang_id");
                        if (lang != null && !TextUtils.isEmpty(lang)) {
                            recreate();
                        }
                    } else {

                        // A profile broadcast arms the referral popup for the next onTabChange(2),
                        // reloads the profile, refreshes the drawer header, and redisplays the
                        // balances with the ticker reset to 0.00 and animated. A "wallet" extra
                        // first blanks the coin and currency labels.
                        if (intent.hasExtra("profile")) {
                            isReferalPopup = true;
                            if (intent.hasExtra("wallet")) {
                                if (tv_Coins != null) {
                                    tv_Coins.setText("");
                                }
                                if (tv_type != null) {
                                    tv_type.setText("");
                                }
                                if (tv_dashboardtype != null) {
                                    tv_dashboardtype.setText("");
                                }
                            }
                            profile = dbHelper.getMasterProfile();
                            updateProfile();
                            displayProfile(profile, true);
                            // The KYC row in the drawer is only refreshed when the broadcast asks
                            // for it with "iskyc". onResume refreshes it independently.
                            if (intent.hasExtra("iskyc")) {
                                displayKYC();
                            }
                        } else if (intent.hasExtra("tokens")) {
                            if (profile != null) {
                                profile = dbHelper.getMasterProfile();
                            }
                            displayProfile(profile, true);

                        } else if (intent.hasExtra("barcode")) {
                            String address = intent.getStringExtra("barcode");
                            if (address != null && !TextUtils.isEmpty(address)) {

                                if (freezeStatus == 1) {
                                    showErrorDialog(getString(R.string.freeze_mesg));
                                } else {
                                    Intent hm = new Intent(mContext, SendCoinsActivity.class);
                                    hm.putExtra("barcode", address);
                                    if (intent.hasExtra("barcodeResult")) {
                                        Barcode barCode = intent.getParcelableExtra("barcodeResult");
                                        hm.putExtra("barcodeResult", barCode);
                                    }
                                    if (profile != null) {
                                        hm.putExtra("profile", profile);
                                    }
                                    startActivity(hm);
                                }
                            }

                        } else if (intent.hasExtra("isDeActive")) {
                            boolean isDeActive = intent.getBooleanExtra("isDeActive", false);
                            if (isDeActive == false) {
                                dismissDialog(deactivedialog);
                            }
                        } else if (intent.hasExtra("isMaintenance")) {
                            boolean isMaintenance = intent.getBooleanExtra("isMaintenance", false);
                            if (isMaintenance == false) {
                                dismissDialog(deactivedialog);
                            }
                        } else if (intent.hasExtra("loginNotif")) {
                            unreadInboxCount();
                        } else if (intent.hasExtra("unreadCount")) {
                            unreadInboxCount();
                        } else if (intent.hasExtra("logout")) {
                            finish();

                        } else if (intent.hasExtra("refreshWallets")) {
                            if (tv_Coins != null) {
                                tv_Coins.setText("");
                            }
                            if (tv_type != null) {
                                tv_type.setText("");
                            }
                            if (tv_dashboardtype != null) {
                                tv_dashboardtype.setText("");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the balance tickers, the currency labels, the trading and earning balances and the
     * team figures. isClear first resets both tickers to 0.00 and asks them to animate to the new
     * value; false sets the text without animation. Which balance is shown depends on the flags
     * set by onTabChange, and a parse failure only prints its stack trace.
     */
    public void displayProfile(Profile result, boolean isClear) {
        try {
            // The first branch is taken on every tab except the dashboard, because only
            // onTabChange(0) sets isFromWallet true while leaving isPayUtility false.
            if (isFromWallet == false || isPayUtility) {
                double coinBal = 0.0, balance = 0.0;
                double totalCoinBal = 0.0;


                // The profile price and the cashWallet preference are both cleaned of thousands
                // separators and parsed. When both are present, the second write replaces the
                // first with their sum.
                String coinsBal = Util.getValuePreferences(mContext, "cashWallet");
                if (result != null) {
                    String balanace = result.getPrice();

                    if (balanace != null && !TextUtils.isEmpty(balanace)) {
                        if (balanace.contains(",")) {
                            balanace = balanace.replaceAll(",", "");
                        }
                        balance = Double.parseDouble(balanace);
                        String valBalnce = Util.formatTwoDecimalValue(balance);

                        // The reset to 0.00 gives the ticker a start value, so that the following
                        // animated setText rolls up from zero.
                        if (isClear) {
                            tv_Coins.setText("0.00");
                            tv_dashboardCoins.setText("0.00");
                        }
                        tv_Coins.setText(valBalnce, isClear);
                        tv_dashboardCoins.setText(valBalnce, isClear);
                    }
                }

                if (coinsBal != null && !TextUtils.isEmpty(coinsBal)) {
                    if (coinsBal.contains(",")) {
                        coinsBal = coinsBal.replaceAll(",", "");
                    }
                    coinBal = Double.parseDouble(coinsBal);

                    // For example, price "1,200.5" and cashWallet "300" first show 1200.50 and
                    // then 1500.50. With no profile price, balance stays 0.0 and the total equals
                    // the wallet value. With no wallet value, the price alone stays on screen.
                    totalCoinBal = balance + coinBal;
                    String valBalnce = Util.formatTwoDecimalValue(totalCoinBal);

                    if (isClear) {
                        tv_Coins.setText("0.00");
                        tv_dashboardCoins.setText("0.00");
                    }
                    tv_Coins.setText(valBalnce, isClear);
                    tv_dashboardCoins.setText(valBalnce, isClear);
                }

            } else {
                // The dashboard branch shows the mainBalaces preference text exactly as stored,
                // without parsing or formatting it.
                String totalBal = Util.getValuePreferences(mContext, "totalAmt");
                if (totalBal != null && !TextUtils.isEmpty(totalBal)) {
                    if (totalBal.contains(",")) {
                        totalBal = totalBal.replaceAll(",", "");
                    }
                    Util.formatTwoDecimalValue(Double.parseDouble(totalBal));

                }
                if (isClear) {
                    tv_Coins.setText("0.00");
                    tv_dashboardCoins.setText("0.00");
                }
                Util.getValuePreferences(mContext, "fiat_currency");
                String wallet = Util.getValuePreferences(mContext, "mainBalaces");
                tv_Coins.setText(wallet, isClear);
                tv_dashboardCoins.setText(wallet, isClear);

            }
            // Re-reads the fiat currency each time, so a change saved elsewhere appears on the
            // next call. An empty value keeps the previous label.
            String currency = Util.getValuePreferences(mContext, "fiat_currency");
            if (currency != null && !TextUtils.isEmpty(currency)) {
                tv_type.setText(currency);
                tv_dashboardtype.setText(currency);
            }
            String tradBal = Util.getValuePreferences(mContext, "tradeBal");
            String totTradBal = Util.getValuePreferences(mContext, "totalTrdBal");
            String totalearnBal = Util.getValuePreferences(mContext, "totalEarn");
            // The trading balance is shown with a dollar sign in front. The two total balances
            // below are shown as stored. Each view is only made visible when its value exists, so
            // a missing value leaves the view in its previous state.
            if (tradBal != null && !TextUtils.isEmpty(tradBal)) {
                tv_trading_bal.setText("$" + tradBal);
                tv_trading_bal.setVisibility(View.VISIBLE);
            }

            tv_trading_usd.setText("USD");
            if (totTradBal != null && !TextUtils.isEmpty(totTradBal)) {
                tv_total_trading_bal.setText(totTradBal);
                tv_total_trading_bal.setVisibility(View.VISIBLE);
            }
            tv_total_trading_usd.setText("USD");
            if (totalearnBal != null && !TextUtils.isEmpty(totalearnBal)) {
                tv_total_earning_bal.setText(totalearnBal);
                tv_total_earning_bal.setVisibility(View.VISIBLE);
            }

            tv_totalsales.setText(myTotalSales);
            tv_direct_sponsor.setText(directSponsors);
            tv_team_todaysales.setText(teamTodaySales);
            tv_total_teamsales.setText(totalTeamSales);
            tv_total_team.setText(totalTeam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts unread notifications in the database. A count above zero shows the badge with that
     * number; zero hides the badge completely.
     */
    private void unreadInboxCount() {
        try {

            int totalUnreadCount = dbHelper.getAllUnreadNotifCount();
            if (totalUnreadCount > 0) {
                tv_inbox_count.setVisibility(View.VISIBLE);
                tv_inbox_count.setText("" + totalUnreadCount);
            } else {
                tv_inbox_count.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);

            Util.setBadge(dbHelper, DashboardActivity.this);
            Util.updateShorcut(DashboardActivity.this);

            dismissKYCDialog(kycDialogCallback);
            dismissAlertDialog();
            dismissAlertDialog(mfaDialogCallback);

            dismissTrullionDialog();
            dismissDialog(deactivedialog);
            dismissAppSucessDialog(appSucessDialog);

            Thread thread = new Thread(() -> {
                GlideApp.get(DashboardActivity.this).clearDiskCache();
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            displayKYC();
            String status = Util.getValuePreferences(mContext, "Deactivated");
            if (status != null && !TextUtils.isEmpty(status)) {
                deactiveDialog(status);
            } else {
                dismissDialog(deactivedialog);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing status dialog with a full-width, non-cancelable one whose only exit,
     * the OK text, finishes this activity. The status string is rendered as HTML, so markup in the
     * saved text is styled.
     */
    public void deactiveDialog(String status) {
        try {
            dismissDialog(deactivedialog);
            deactivedialog = new Dialog(mContext);
            deactivedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deactivedialog.setContentView(R.layout.dialog_deactive);
            deactivedialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            deactivedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deactivedialog.setCanceledOnTouchOutside(false);
            deactivedialog.setCancelable(false);
            deactivedialog.show();
            TextView tv_message = deactivedialog.findViewById(R.id.tv_msg);
            tv_message.setTypeface(mRegular);

            TextView tv_title = deactivedialog.findViewById(R.id.tv_deactive);
            tv_title.setTypeface(mRegular);

            TextView tv_ok = deactivedialog.findViewById(R.id.tv_cancle);
            tv_ok.setTypeface(mRegular);

            LinearLayout ll_ok = deactivedialog.findViewById(R.id.ll_ok);
            ll_ok.setVisibility(View.VISIBLE);

            TextView tv_okText = deactivedialog.findViewById(R.id.tv_ok);
            tv_okText.setTypeface(msemibold);
            ImageView iv_img = deactivedialog.findViewById(R.id.iv_img);
            iv_img.setVisibility(View.VISIBLE);

            tv_okText.setOnClickListener(v -> finish());

            tv_message.setText(Html.fromHtml(status));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The parameter hides the field of the same name, so this works on any dialog passed in and
     * leaves the field's reference as it is.
     */
    private void dismissDialog(Dialog deactivedialog) {
        if (deactivedialog != null && deactivedialog.isShowing()) {
            deactivedialog.dismiss();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            Util.showLog("onUserLeaveHint");
            Util.setBadge(dbHelper, DashboardActivity.this);
            Util.updateShorcut(DashboardActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A menu selection only changes the content when selectDrawerItem returns a fragment. The
     * listener returns true even for a null result, so the selection counts as handled and the
     * drawer stays open.
     */
    private void setUpNavigationView(NavigationView navigationItemView) {

        navigationItemView.setNavigationItemSelectedListener(
                menuItem -> {
                    Fragment fragment = selectDrawerItem(menuItem);

                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
                        // Highlight the selected item
                        navigationItemView.setCheckedItem(menuItem.getItemId());
                        // Set action bar title
                        setTitle(menuItem.getTitle());
                        // Close the navigation drawer
                        drawerLayout.closeDrawers();
                    }
                    return true;
                });
    }

    /**
     * Maps the two menu ids to new fragments and returns null for any other id, which makes the
     * caller ignore the selection.
     */
    public Fragment selectDrawerItem(MenuItem menuItem) {

        try {
            switch (menuItem.getItemId()) {

                case R.id.ll_marketplaces:
                    return new UtilityFragment();
                case R.id.ll_utility:
                    return new DthFragment();
                default:
                    break;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case android.R.id.home:
                    drawerLayout.openDrawer(GravityCompat.START);
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
    }

    /**
     * Binds the drawer header, which comes from the navigation view and not from the activity
     * layout. It sets fonts, attaches this activity as the click listener for every entry, and
     * shows the earnings, exchange and utility entries only when their preference equals 1. Some
     * header views are kept in fields because onClick, displayKYC and updateProfile use them
     * later.
     */
    private void slidePanelData(View v) {
        try {
            int earningPref = Util.getIntValuePreferences(mContext, "earnings_tab");
            int exchangePref = Util.getIntValuePreferences(mContext, "exchangeTab");
            int payBill = Util.getIntValuePreferences(mContext, "paybillTab");
            TextView tv_title = v.findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.menu));
            tv_title.setTypeface(msemibold);
            ivProfilePic = v.findViewById(R.id.iv_profilepic);
            tv_name = v.findViewById(R.id.tv_username);
            tv_name.setTypeface(msemibold);
            tv_mobile_number = v.findViewById(R.id.tv_mobile_number);
            tv_mobile_number.setTypeface(msemibold);
            TextView tv_Profile = v.findViewById(R.id.tv_profile);
            tv_Profile.setTypeface(mmedium);
            tv_Profile.setOnClickListener(this);

            TextView mContext_currency = v.findViewById(R.id.tv_ex_currny);
            mContext_currency.setTypeface(mRegular);

            TextView tv_tras_history = v.findViewById(R.id.tv_wallet_securty);
            tv_tras_history.setTypeface(mRegular);

            TextView tv_notif = v.findViewById(R.id.tv_tras_histroy);
            tv_notif.setTypeface(mRegular);

            TextView tv_settings = v.findViewById(R.id.tv_settings);
            tv_settings.setTypeface(mRegular);

            TextView tv_utility = v.findViewById(R.id.tv_utility);
            tv_utility.setTypeface(mRegular);

            TextView tv_address = v.findViewById(R.id.tv_address);
            tv_address.setTypeface(mRegular);

            TextView tv_invite = v.findViewById(R.id.tv_invite);
            tv_invite.setTypeface(mRegular);

            TextView tv_suppport = v.findViewById(R.id.tv_suppport);
            tv_suppport.setTypeface(mRegular);

            v.findViewById(R.id.ll_home).setOnClickListener(this);

            TextView tv_currency = v.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);

            TextView tv_market_places = v.findViewById(R.id.tv_market_places);
            tv_market_places.setTypeface(mRegular);

            FloatingActionButton fab = v.findViewById(R.id.fab);
            fab.setOnClickListener(this);

            LinearLayout ll_utility = v.findViewById(R.id.ll_utility);
            ll_utility.setOnClickListener(this);
            // A preference other than 1 does not hide the entry. It keeps whatever visibility the
            // layout gives it.
            if (payBill == 1) {
                ll_utility.setVisibility(View.VISIBLE);
            }
            LinearLayout ll_trans_history = v.findViewById(R.id.ll_trans_history);
            ll_trans_history.setOnClickListener(this);
            LinearLayout ll_marketplaces = v.findViewById(R.id.ll_marketplaces);
            ll_marketplaces.setOnClickListener(this);

            LinearLayout ll_exchange = v.findViewById(R.id.ll_exchange);
            ll_exchange.setOnClickListener(this);
            if (exchangePref == 1) {
                ll_exchange.setVisibility(View.VISIBLE);
            }

            LinearLayout ll_invite = v.findViewById(R.id.ll_invite);
            ll_invite.setOnClickListener(this);
            // The invite entry is always shown, whatever the preferences say.
            ll_invite.setVisibility(View.VISIBLE);

            LinearLayout ll_address = v.findViewById(R.id.ll_address);
            ll_address.setOnClickListener(this);

            LinearLayout ll_wallet_security = v.findViewById(R.id.ll_wallet_security);
            ll_wallet_security.setOnClickListener(this);

            LinearLayout ll_settings = v.findViewById(R.id.ll_settings);
            ll_settings.setOnClickListener(this);

            LinearLayout ll_help = v.findViewById(R.id.ll_help);
            ll_help.setOnClickListener(this);

            ImageView iv_edit_profile = v.findViewById(R.id.iv_edit_profile);
            iv_edit_profile.setOnClickListener(this);

            LinearLayout ll_crypto = v.findViewById(R.id.ll_crypto);
            ll_crypto.setOnClickListener(this);

            TextView tv_redeem = v.findViewById(R.id.tv_redeem);
            tv_redeem.setTypeface(mRegular);

            LinearLayout redeem = v.findViewById(R.id.ll_redeem);
            redeem.setOnClickListener(this);

            LinearLayout ll_more = v.findViewById(R.id.ll_more);
            ll_more.setOnClickListener(this);

            // Kept in fields because the more-entry toggle and onDrawerClosed both change them.
            ll_policies = v.findViewById(R.id.ll_policies);

            iv_arrow = v.findViewById(R.id.iv_arrow);
            LinearLayout policies = v.findViewById(R.id.ll_terms);
            policies.setOnClickListener(this);

            policies = v.findViewById(R.id.ll_privacy);
            policies.setOnClickListener(this);

            policies = v.findViewById(R.id.ll_security);
            policies.setOnClickListener(this);

            policies = v.findViewById(R.id.ll_psigen_policy);
            policies.setOnClickListener(this);

            TextView tv_pol = v.findViewById(R.id.tv_more);
            tv_pol.setTypeface(mRegular);

            tv_pol = v.findViewById(R.id.tv_terms_conditions);
            tv_pol.setTypeface(mRegular);

            tv_pol = v.findViewById(R.id.tv_privacy_policy);
            tv_pol.setTypeface(mRegular);

            tv_pol = v.findViewById(R.id.tv_security_policy);
            tv_pol.setTypeface(mRegular);

            tv_pol = v.findViewById(R.id.tv_psigen_policy);
            tv_pol.setTypeface(mRegular);

            tv_pol = v.findViewById(R.id.tv_trullion_policy);
            tv_pol.setTypeface(mRegular);

            policies = v.findViewById(R.id.ll_trullion);
            policies.setOnClickListener(this);

            // kyc
            ll_kyc_details = v.findViewById(R.id.ll_kyc_details);
            ll_kyc_details.setOnClickListener(this);
            tv_kyc_details = v.findViewById(R.id.tv_kyc_details);
            tv_kyc_details.setTypeface(mRegular);
            LinearLayout ll_edit_profile = v.findViewById(R.id.ll_edit_profile);
            ll_edit_profile.setOnClickListener(this);

            LinearLayout ll_talkto_us = v.findViewById(R.id.ll_talkto_us);
            ll_talkto_us.setOnClickListener(this);
            TextView tv_talk_tous = v.findViewById(R.id.tv_talk_tous);
            tv_talk_tous.setTypeface(mRegular);

            LinearLayout ll_price = v.findViewById(R.id.ll_price);
            ll_price.setOnClickListener(this);
            TextView tv_price = v.findViewById(R.id.tv_price_alert);
            tv_price.setTypeface(mRegular);
            tv_price = v.findViewById(R.id.tv_fav);
            tv_price.setTypeface(mRegular);
            LinearLayout ll_fav = v.findViewById(R.id.ll_fav);
            ll_fav.setOnClickListener(this);

            LinearLayout ll_wallets = v.findViewById(R.id.ll_wallets);
            ll_wallets.setOnClickListener(this);
            TextView tv_wallet = v.findViewById(R.id.tv_wallet);
            tv_wallet.setTypeface(mRegular);

            LinearLayout ll_marketers = v.findViewById(R.id.ll_marketers);
            ll_marketers.setOnClickListener(this);
            TextView tv_marketers = v.findViewById(R.id.tv_marketers);
            tv_marketers.setTypeface(mRegular);

            LinearLayout ll_earnings = v.findViewById(R.id.ll_earnings);
            ll_earnings.setOnClickListener(this);
            TextView tv_earnings = v.findViewById(R.id.tv_earnings);
            tv_earnings.setTypeface(mRegular);

            LinearLayout ll_payReq = v.findViewById(R.id.ll_payReq);
            ll_payReq.setOnClickListener(this);
            TextView tv_req = v.findViewById(R.id.tv_payReq);
            tv_req.setTypeface(mRegular);

            if (earningPref == 1) {
                ll_earnings.setVisibility(View.VISIBLE);
            }

            // Runs last, because it writes to tv_name, tv_mobile_number and ivProfilePic, which
            // are only bound above.
            updateProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the KYC row and then shows it with a label only for kycBtn values 1 or 2, so any other
     * value leaves it hidden. The null checks cover calls made before slidePanelData has bound the
     * row.
     */
    private void displayKYC() {
        try {
            Util.showLog("displayKYC");
            if (ll_kyc_details != null && tv_kyc_details != null) {
                ll_kyc_details.setVisibility(View.GONE);

                Util.showLog("displayKYC...");
                String btnKYC = Util.getValuePreferences(mContext, "kycBtn");
                if (btnKYC != null && !TextUtils.isEmpty(btnKYC)) {
                    Util.showLog("displayKYC... kycBtn");
                    // 1 - update KYC, 2 - KYC details
                    if (btnKYC.equalsIgnoreCase("2")) {
                        ll_kyc_details.setVisibility(View.VISIBLE);
                        tv_kyc_details.setText(getString(R.string.kyc_details));
                    } else if (btnKYC.equalsIgnoreCase("1")) {
                        ll_kyc_details.setVisibility(View.VISIBLE);
                        tv_kyc_details.setText(getString(R.string.update_kyc));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header from the profile. The name falls back to the saved email when the
     * profile name is null, empty or a single space. The number is only written when present. The
     * picture is loaded from a local file when that path exists on disk, and otherwise the string
     * is passed to the image loader as given.
     */
    private void updateProfile() {
        try {

            String nickName = Util.getValuePreferences(mContext, "email");
            if (profile != null) {
                String email = profile.getName();
                String picVisible = profile.getProfilePic();

                boolean isPicChanged = false;
                // On the first call, picPath is empty, so the picture path is stored and loaded.
                // Later calls compare the profile path with picPath, ignoring case, and only load
                // when they differ.
                if (picPath == null || TextUtils.isEmpty(picPath)) {
                    isPicChanged = true;
                    picPath = picVisible;
                } else {
                    if (!picPath.equalsIgnoreCase(picVisible)) {
                        isPicChanged = true;
                    }
                }

                String mobileNo = profile.getNumber();

                if (tv_name != null) {
                    if (email != null && !TextUtils.isEmpty(email) && !email.equalsIgnoreCase(" ")) {
                        tv_name.setText(email);
                    } else {
                        tv_name.setText(nickName);
                    }

                    if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                        tv_mobile_number.setText(mobileNo);
                    }

                    if (picVisible != null && !TextUtils.isEmpty(picVisible)) {
                        if (ivProfilePic != null) {
                            if (isPicChanged) {
                                // Both loads decode to a 200x200 bitmap, skip the memory cache and
                                // show an error image on failure. The file check picks between
                                // loading a file on disk and loading the raw string.
                                File file = new File(picVisible);
                                if (file.exists()) {
                                    GlideApp.with(mContext)
                                            .asBitmap()
                                            .load(file)
                                            .override(200, 200)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .skipMemoryCache(true)
                                            .error(R.drawable.image_error)
                                            .into(ivProfilePic);

                                } else {
                                    GlideApp.with(mContext)
                                            .asBitmap()
                                            .load(picVisible)
                                            .override(200, 200)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .skipMemoryCache(true)
                                            .error(R.drawable.image_error)
                                            .into(ivProfilePic);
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

    /**
     * Shows a full-width notice with a single OK that dismisses it. The dialog is local, so
     * nothing else can dismiss it.
     */
    private void showcomingSoonDialog() {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.service_alert);
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ImageView iv_image = dialog.findViewById(R.id.iv_img);
            iv_image.setVisibility(View.VISIBLE);
            TextView tv_pName = dialog.findViewById(R.id.tv_alert_service);
            tv_pName.setTypeface(msemibold);
            tv_pName = dialog.findViewById(R.id.tv_coming_soon);
            tv_pName.setTypeface(mRegular);
            TextView tv_ok = dialog.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);

            tv_ok.setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the shared header between five layouts and then redisplays the balances. Position
     * 0, and any value not handled below, gives the dashboard. Position 1 gives the wallet view, 2
     * the earn view, and 3 and 4 a near-empty header. The flags set here decide which branch
     * displayProfile takes.
     */
    public void onTabChange(int position) {
        try {
            Util.showLog("onTabChange  " + position);
            // Position 4 also sets isEvrPlus and hides the balance label, while position 3 keeps
            // it visible. Both hide almost every other header element and broadcast a refresh to
            // the main screen fragment.
            if (position == 4) {

                isEvrPlus = true;
                isFromWallet = false;
                ll_edit.setVisibility(View.GONE);
                ll_rewards.setVisibility(View.GONE);
                ll_trading.setVisibility(View.GONE);
                ll_trading_points.setVisibility(View.GONE);
                ll_wallet_coins.setVisibility(View.GONE);
                tv_title.setText(getResources().getString(R.string.lx_draws));
                ll_search.setVisibility(View.GONE);
                ll_market.setVisibility(View.GONE);
                ll_earncryptostatistics.setVisibility(View.GONE);
                ll_dashboard.setVisibility(View.GONE);
                ly_layout.setVisibility(View.GONE);
                tv_balnce.setVisibility(View.GONE);
                tv_title.setVisibility(View.INVISIBLE);
                ll_dashboardwallet.setVisibility(View.GONE);
                wallet_layout.setVisibility(View.GONE);
                layout_payment.setVisibility(View.GONE);
                ll_join.setVisibility(View.INVISIBLE);
                ll_main.setBackgroundResource(R.drawable.gradient_drawable);
                // This action is also registered to this activity's own receiver, but the
                // "trefresh" extra matches none of its branches, so only other listeners react to
                // it.
                Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                intent.putExtra("trefresh", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else if (position == 2) {
                isPayUtility = false;
                isFromWallet = false;
                ll_wallet_coins.setVisibility(View.GONE);
                tv_balnce.setText("MY EARN CRYPTO BALANCE");
                ll_rewards.setVisibility(View.GONE);
                ll_trading.setVisibility(View.VISIBLE);
                ll_edit.setVisibility(View.GONE);
                ll_earncryptostatistics.setVisibility(View.GONE);
                ll_dashboard.setVisibility(View.GONE);
                ll_trading_points.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                ll_market.setVisibility(View.GONE);
                ll_dashboardwallet.setVisibility(View.GONE);
                tv_title.setText("EARN CRYPTO");
                tv_balnce.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                ly_layout.setVisibility(View.VISIBLE);
                int refcode = Util.getIntValuePreferences(mContext, "refCodeStatus");
                ll_main.setBackgroundResource(R.drawable.gradient_drawable);
                wallet_layout.setBackgroundResource(R.drawable.curve_edge);
                wallet_layout.setVisibility(View.VISIBLE);
                layout_payment.setVisibility(View.GONE);
                int psigenJoinTab = Util.getIntValuePreferences(mContext, "psigenJoinTab");
                if (ll_join != null) {
                    if (psigenJoinTab == 1) {
                        ll_join.setVisibility(View.VISIBLE);
                    } else {
                        ll_join.setVisibility(View.INVISIBLE);
                    }
                }
                // The referral sheet opens only after a profile broadcast has armed isReferalPopup
                // and while refCodeStatus is still 1. A successful referral update saves 2, so the
                // sheet does not open again.
                if (isReferalPopup && refcode == 1) {
                    try {
                        showReferalDialog(R.style.DialogAnimation_2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (position == 3) {
                isPayUtility = false;
                isFromWallet = false;

                ll_edit.setVisibility(View.GONE);
                ll_wallet_coins.setVisibility(View.GONE);
                ll_rewards.setVisibility(View.GONE);
                ll_trading.setVisibility(View.GONE);
                ll_trading_points.setVisibility(View.GONE);
                tv_title.setText(getResources().getString(R.string.lx_draws));
                ll_dashboardwallet.setVisibility(View.GONE);
                ll_search.setVisibility(View.GONE);
                ll_market.setVisibility(View.GONE);
                ll_earncryptostatistics.setVisibility(View.GONE);
                ll_dashboard.setVisibility(View.GONE);
                ly_layout.setVisibility(View.GONE);
                tv_balnce.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
                ll_join.setVisibility(View.INVISIBLE);
                wallet_layout.setVisibility(View.GONE);
                layout_payment.setVisibility(View.GONE);
                ll_main.setBackgroundResource(R.drawable.gradient_drawable);
                Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                intent.putExtra("trefresh", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else if (position == 1) {
                // isPayUtility true makes displayProfile show the price plus cash wallet total,
                // even though isFromWallet is also reset here.
                isPayUtility = true;
                isFromWallet = false;
                ll_edit.setVisibility(View.VISIBLE);
                ll_wallet_coins.setVisibility(View.VISIBLE);
                tv_balnce.setText(getString(R.string.wallet_balnce));
                ll_rewards.setVisibility(View.GONE);
                ll_trading.setVisibility(View.GONE);
                ll_trading_points.setVisibility(View.GONE);
                ll_earncryptostatistics.setVisibility(View.GONE);
                ll_dashboard.setVisibility(View.GONE);
                ll_dashboardwallet.setVisibility(View.GONE);
                ly_layout.setVisibility(View.VISIBLE);
                tv_title.setText("Brexco");
                ll_search.setVisibility(View.GONE);
                ll_market.setVisibility(View.GONE);
                tv_balnce.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                ll_join.setVisibility(View.INVISIBLE);

                wallet_layout.setVisibility(View.VISIBLE);
                layout_payment.setVisibility(View.GONE);
                wallet_layout.setBackgroundResource(R.drawable.header_drawable);
                ll_main.setBackgroundResource(R.drawable.gradient_drawable);
                Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                intent.putExtra("trefresh", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {//dashboard

                // The dashboard branch is the only one setting isFromWallet true, which makes
                // displayProfile show the stored mainBalaces text. It also hides the currency
                // label.
                isPayUtility = false;
                isFromWallet = true;
                ll_rewards.setVisibility(View.GONE);
                tv_balnce.setText(getString(R.string.total_bal));
                tv_balnce.setVisibility(View.GONE);
                ll_wallet_coins.setVisibility(View.GONE);
                ll_trading.setVisibility(View.GONE);
                ly_layout.setVisibility(View.GONE);
                ll_edit.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                ll_market.setVisibility(View.GONE);
                ll_trading_points.setVisibility(View.GONE);
                ll_earncryptostatistics.setVisibility(View.VISIBLE);
                ll_dashboard.setVisibility(View.VISIBLE);
                tv_title.setText(getString(R.string.dashboard_main));
                ll_dashboardwallet.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                tv_balnce.setVisibility(View.GONE);
                tv_type.setVisibility(View.GONE);
                ll_join.setVisibility(View.GONE);
                ll_main.setBackgroundResource(R.drawable.gradient_drawable);

                // The payment strip background and visibility follow the tab preferences read in
                // init. wallet_layout is then hidden in every case.
                if (exchangeTab == 1 || indaCoinTab == 1) {
                    wallet_layout.setBackgroundResource(R.drawable.curve_edge);
                    layout_payment.setVisibility(View.VISIBLE);
                } else {
                    wallet_layout.setBackgroundResource(R.drawable.header_drawable);
                    layout_payment.setVisibility(View.GONE);
                }
                wallet_layout.setVisibility(View.GONE);
                tv_crytobuy.setTypeface(mRegular);
                tv_exchange.setTypeface(mRegular);
                String text = getString(R.string.ly_exchange);
                String text1 = getString(R.string.crypto_buy);
                tv_exchange.setText(Html.fromHtml(text));
                tv_crytobuy.setText(Html.fromHtml(text1));

            }
            // Runs after every branch with isClear false, so switching tabs changes the balance
            // text without the zero-and-animate reset.
            displayProfile(profile, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawer 500 ms after the call, through the main-thread handler, which is created
     * here if init has not made one. A crash in the delayed close is caught and printed.
     */
    private void closeDrawer() {
        try {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> {
                try {
                    drawerLayout.closeDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View view, float v) {

    }

    @Override
    public void onDrawerOpened(@NonNull View view) {

    }

    /**
     * Only the closed event does anything: it folds the policy list and resets its arrow, so the
     * drawer opens collapsed next time. The other three drawer callbacks are left empty.
     */
    @Override
    public void onDrawerClosed(@NonNull View view) {
        try {
            ll_policies.setVisibility(View.GONE);
            iv_arrow.setImageResource(R.drawable.down_arrowwht);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        try {
            if (wallet_frameContent != null && wallet_frameContent.getVisibility() == View.VISIBLE) {
                stateChanged(false);
            } else {
                moveTaskToBack(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes on the saved kycVerif text, compared ignoring case. "verify kyc" opens the start
     * screen. "pending" shows a status message, with a default built from the kyc_status format
     * and "processing". "reject" either shows a resubmit alert when kycMandatory is "0" or a
     * decline status screen. Anything else, including no value, defers to verifyKYCBtn.
     */
    private void showKYC() {
        try {
            String status = Util.getValuePreferences(mContext, "kycVerif");
            String isMandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (status != null && !TextUtils.isEmpty(status)) {
                if (status.equalsIgnoreCase("verify kyc")) {
                    String message = Util.getValuePreferences(mContext, "kycText");
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                } else if (status.equalsIgnoreCase("pending")) {
                    String message = Util.getValuePreferences(mContext, "kycText");
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    }

                    Intent intent = new Intent(mContext, KycSuccessActivity.class);
                    intent.putExtra("msg", message);
                    startActivity(intent);
                } else if (status.equalsIgnoreCase("reject")) {
                    String message = Util.getValuePreferences(mContext, "kycText");
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }
                    // With the preference anything other than "0", including missing, the decline
                    // status screen opens with isDecline set.
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(message, false);
                    } else {
                        Intent intent = new Intent(mContext, KycSuccessActivity.class);
                        intent.putExtra("isDecline", true);
                        intent.putExtra("msg", message);
                        startActivity(intent);
                    }
                } else {
                    verifyKYCBtn();
                }
            } else {
                verifyKYCBtn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Routes by kycBtn alone: 2 opens the KYC details screen and closes the drawer, 1 opens the
     * start screen, and any other value does nothing.
     */
    private void verifyKYCBtn() {
        try {
            String btnKYC = Util.getValuePreferences(mContext, "kycBtn");
            if (btnKYC != null && !TextUtils.isEmpty(btnKYC)) {
                if (btnKYC.equalsIgnoreCase("2")) {
                    startActivity(new Intent(mContext, KycDetailsActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    closeDrawer();
                } else if (btnKYC.equalsIgnoreCase("1")) {
                    startActivity(new Intent(mContext, KYCStartActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a KYC dialog with a single continue button, first dismissing any earlier one held in
     * the same field. Continue opens the KYC start screen. The other action finishes the activity
     * when isFinish is true. Both clear isKYCShowing.
     */
    private void showKYCDialog(String message, boolean isFinish) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, "", "", null, getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error,
                    new DialogCallback() {
                        @Override
                        public void onFailure() {
                            isKYCShowing = false;
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            isKYCShowing = false;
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
     * Shows the message with the saved KYC phone and email and a single OK. With isFinish true,
     * either button finishes the activity; otherwise both just close the dialog.
     */
    private void showKYCVerDialog(String message, boolean isFinish) {
        try {
            String mobileNumber = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            String buttonText = getString(R.string.ok);
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobileNumber, email, null, buttonText, false, R.drawable.icon_error, new

                    DialogCallback() {
                        @Override
                        public void onFailure() {
                            isKYCShowing = false;
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            isKYCShowing = false;
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            }
                        }
                    });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as showKYCVerDialog, but with the KYCNewDialog type and no title. It is held
     * in its own field, so it is dismissed with dismissKYCNewDialog.
     */
    private void showKYCVerifyDialog(String message, boolean isFinish) {
        try {
            String mobileNumber = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            String buttonText = getString(R.string.ok);
            dismissKYCNewDialog(kycDialog);
            kycDialog = new KYCNewDialog(mContext, null, message, mobileNumber, email, null, buttonText, false, R.drawable.icon_error, new

                    DialogCallback() {
                        @Override
                        public void onFailure() {
                            isKYCShowing = false;
                            dismissKYCNewDialog(kycDialog);
                            if (isFinish) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            isKYCShowing = false;
                            dismissKYCNewDialog(kycDialog);
                            if (isFinish) {
                                finish();
                            }
                        }
                    });
            kycDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the dialog as a parameter that hides the field of the same name. It dismisses only a
     * showing dialog and keeps the reference.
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

    private void dismissKYCNewDialog(KYCNewDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the locale in the base resources' configuration with the saved language id. An
     * empty or missing id leaves the current locale as it is. Because it changes the shared
     * Resources configuration, strings loaded afterwards from those resources use the new
     * language.
     */
    private void applyLang() {
        try {
            String lang = Util.getValuePreferences(DashboardActivity.this, "lang_id");
            if (lang != null && !TextUtils.isEmpty(lang)) {
                Locale locale = new Locale(lang);
                Resources resources = getBaseContext().getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                conf.locale = locale;
                resources.updateConfiguration(conf, displayMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared by both MFADialogCallback fields. It dismisses only a showing dialog and keeps the
     * reference.
     */
    private void dismissAlertDialog(MFADialogCallback dialogCallback) {
        if (dialogCallback != null && dialogCallback.isShowing()) {
            dialogCallback.dismiss();
        }
    }


    /**
     * Shows the security prompt with an OK button. Confirming finishes this activity; the other
     * action only dismisses the prompt.
     */
    private void showMFADialog() {
        try {
            dismissAlertDialog(mfaDialogCallback);
            String mfatitleText = Util.getStringResourceByName(mContext, R.string.secuty);
            String mfaText = Util.getStringResourceByName(mContext, R.string.gauthtext);

            mfaDialogCallback = new MFADialogCallback(mContext, mfatitleText, mfaText, null, null, null, getString(R.string.ok), false,
                    new DialogCallback() {
                        @Override
                        public void onFailure() {
                            dismissAlertDialog(mfaDialogCallback);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            mfaDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for a country with fixed English text. Confirming opens the profile editor in edit
     * mode with request code 111 and closes the prompt; the other action only closes it.
     */
    private void showCountrySelectionDialog() {
        try {
            dismissAlertDialog(mfaDialCallback);
            String mfatitleText = "Select Country";
            String mfaText = "Please Select country from Profile Screen";

            mfaDialCallback = new MFADialogCallback(mContext, mfatitleText, mfaText, null, null, null, getString(R.string.ok), false,
                    new DialogCallback() {
                        @Override
                        public void onFailure() {
                            dismissAlertDialog(mfaDialCallback);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                Intent intent = new Intent(mContext, EditProfileActivity.class);
                                if (profile != null) {
                                    intent.putExtra("profile", profile);
                                }
                                intent.putExtra("editProfile", true);
                                // Request code 111 lets onActivityResult check the nationality
                                // again when the editor returns.
                                startActivityForResult(intent, 111);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                dismissAlertDialog(mfaDialCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            mfaDialCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            String nationality = Util.getValuePreferences(mContext, "nationality");
            if (nationality == null || nationality.isEmpty()) {
                showCountrySelectionDialog();
            }
        }
    }

    /**
     * Shows a KYC alert with Later and continue buttons. Continue opens the start screen, and
     * Later just closes the alert. Neither touches isKYCShowing.
     */
    private void showKYCAlert(String message) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, "", null, getString(R.string.Later), getString(R.string.continue_log), false, R.drawable.icon_error,
                    new DialogCallback() {
                        @Override
                        public void onFailure() {
                            dismissKYCDialog(kycDialogCallback);
                        }

                        @Override
                        public void onSuccess(String result) {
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
     * Shows the rejection message with the saved KYC phone and email and Close and Resubmit
     * buttons. With isFinish false, Resubmit hands over to verifyKYCBtn, which picks the screen
     * from kycBtn, and Close only dismisses.
     */
    private void showKYCVerAlert(String message, boolean isFinish) {
        try {
            String mobileNumber = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            String buttonText = "Resubmit";
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobileNumber, email, "Close", buttonText, false, R.drawable.icon_error, new

                    DialogCallback() {
                        @Override
                        public void onFailure() {
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            } else {
                                verifyKYCBtn();
                            }
                        }
                    });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier terms dialog with one for the given page name, so at most one is held
     * at a time.
     */
    private void showTrullionDialog(String type) {
        try {
            dismissTrullionDialog();
            trullionDialog = new TrullionAlertDialog(mContext, type);
            trullionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a showing terms dialog and drops the reference, so the next call builds a new one.
     */
    private void dismissTrullionDialog() {
        try {
            if (trullionDialog != null) {
                if (trullionDialog.isShowing()) {
                    trullionDialog.dismiss();
                }
                trullionDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses numeric status codes: "1" means verification is needed, "4" means declined. A mandatory
     * flag of "1" shows the matching dialog once, guarded by isKYCShowing, and finishes the
     * activity on exit. A non-mandatory flag or any other status resets the guard and closes an
     * open KYC dialog.
     */
    private void showKYCAlert() {
        try {
            String status = Util.getValuePreferences(mContext, "kycVerif");
            String isMandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (status != null && !TextUtils.isEmpty(status)) {
                if (status.equalsIgnoreCase("1")) {
                    dismissAlertDialog(mfaDialogCallback);
                    String message = Util.getValuePreferences(mContext, "kycText");
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = Util.getStringResourceByName(mContext, R.string.verfy_kyc);
                    }
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("1")) {
                        if (!isKYCShowing) {
                            isKYCShowing = true;
                            showKYCDialog(message, true);
                        }
                    } else {
                        isKYCShowing = false;
                        dismissKYCDialog(kycDialogCallback);
                    }
                } else if (status.equalsIgnoreCase("4")) {
                    String message = Util.getValuePreferences(mContext, "kycText");
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }
                    if (isMandatory != null && isMandatory.equalsIgnoreCase("1")) {
                        if (!isKYCShowing) {
                            isKYCShowing = true;
                            showKYCDeclineDialog(message, true);
                        }
                    } else {
                        isKYCShowing = false;
                        dismissKYCDialog(kycDialogCallback);
                    }
                } else {
                    isKYCShowing = false;
                    dismissKYCDialog(kycDialogCallback);
                }
            } else {
                isKYCShowing = false;
                dismissKYCDialog(kycDialogCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stateChanged(boolean enabled) {
        try {
            ll_header.setVisibility(View.VISIBLE);
            wallet_frameContent.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses only a showing dialog and keeps the reference.
     */
    private void dismissAppSucessDialog(AppSucessDialog sucessDialog) {
        if (sucessDialog != null && sucessDialog.isShowing()) {
            sucessDialog.dismiss();
        }
    }


    /**
     * Shows the message in a success-style dialog. Both buttons dismiss it and then finish this
     * activity, so a freeze message also closes the dashboard.
     */
    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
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
                public void onSuccess(String result) {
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
     * Shows the decline message with the saved KYC contact details. Continue opens the start
     * screen; the other action finishes the activity when isFinish is true. Both clear
     * isKYCShowing.
     */
    private void showKYCDeclineDialog(String message, boolean isFinish) {
        try {
            String mobileNumber = Util.getValuePreferences(mContext, "kycMobile");
            String email = Util.getValuePreferences(mContext, "kycEmail");
            String buttonText = getString(R.string.continue_finger).toUpperCase();
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), message, mobileNumber, email, null, buttonText, false, R.drawable.icon_error, new

                    DialogCallback() {
                        @Override
                        public void onFailure() {
                            isKYCShowing = false;
                            dismissKYCDialog(kycDialogCallback);
                            if (isFinish) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            isKYCShowing = false;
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
     * Builds the bottom referral sheet. The argument is a window animation style resource;
     * onTabChange passes R.style.DialogAnimation_2. Outside touches do not close the sheet, only
     * its close icon does. The OK button submits the trimmed code to refPopupReq.
     */
    private void showReferalDialog(int models) {
        try {
            dismissDialog();
            // Clearing the flag as soon as the sheet opens means it opens once per profile
            // broadcast, even if the user closes it without sending.
            isReferalPopup = false;
            referdialog = new Dialog(mContext);
            referdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referdialog.setContentView(R.layout.dialog_referal);
            Window window = referdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Window attributes are changed before show, so the sheet opens anchored to the bottom
            // edge with the requested animation.
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);

            Util.setLocale(mContext);
            referdialog.getWindow().getAttributes().windowAnimations = models;
            referdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            referdialog.setCanceledOnTouchOutside(false);
            referdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView iv_close = referdialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view -> dismissDialog());

            Button btn_ok = referdialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(mRegular);
            et_referal_code = referdialog.findViewById(R.id.et_referal_code);
            et_referal_code.setTypeface(mRegular);

            TextView tv_refcode = referdialog.findViewById(R.id.tv_refcode);
            tv_refcode.setTypeface(msemibold);
            String headerName = getResources().getString(R.string.referred_frnd);
            tv_refcode.setText(headerName);
            String hint = getResources().getString(R.string.ref_enter_code);
            // The hint text is set as the field's hint before the watcher is attached. This
            // does not trigger the watcher, and the OK button starts with the layout's
            // visibility.
            et_referal_code.setHint(hint);
            et_referal_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String address = et_referal_code.getText().toString().trim();
                        if (address.trim().length() > 0) {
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
            // The code is trimmed again on submit, and refPopupReq ignores an empty string.
            btn_ok.setOnClickListener(view -> {
                String code = et_referal_code.getText().toString().trim();
                refPopupReq(code);

            });
            referdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the referral sheet if it is showing and clears the reference. The referral flow
     * and the close icon call this.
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
     * Sends the referral code with the saved token as the Authorization header, written as the
     * token type, a space, then the token. Success and failure both clear the field and remove the
     * progress dialog. An empty code sends nothing.
     */
    private void refPopupReq(String refCode) {
        try {

            if (refCode != null && !TextUtils.isEmpty(refCode)) {
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("referral_code", refCode);
                String msg = Util.getStringResourceByName(mContext, R.string.pleasewait);
                showProgress(msg);
                Util.showLog("referral req " + params.toString());
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);
                new CallRequest(mContext, "updateUplinerReferralCode", headers, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            et_referal_code.setText("");
                            dismissProgress();
                            Util.showLog("referral suce " + response.toString());
                            // An empty JSON response gives no message and no dialog. Otherwise the
                            // message comes from "message", or from "Result" when that key is
                            // absent. A missing key throws and ends in the generic try-again
                            // alert.
                            if (response.length() > 0) {
                                String text = "";
                                String status = response.getString("status");
                                if (response.has("message")) {
                                    text = response.getString("message");
                                } else {
                                    text = response.getString("Result");
                                }

                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (text != null && !TextUtils.isEmpty(text)) {
                                        // Only the exact text "Updated Successfully", ignoring
                                        // case, stores refCodeStatus 2, closes the sheet and saves
                                        // the referrer name when it is returned. Any other text in
                                        // a successful response is just shown.
                                        if (text.equalsIgnoreCase("Updated Successfully")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                            appAlertDialog.show(text);
                                            referdialog.dismiss();
                                            if (response.has("upliner_name_refcode")) {
                                                String userName = response.getString("upliner_name_refcode");
                                                Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", userName);
                                            }
                                        } else {
                                            appAlertDialog.show(text);
                                        }
                                    } else {
                                        appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                                    }
                                } else {
                                    // On a non-success status, an unauthenticated text opens the
                                    // token-expired dialog. "Session Expired" shows no message.
                                    // "Already updated" stores refCodeStatus 2, so the sheet is
                                    // not offered again. Anything else is shown.
                                    if (text != null && !TextUtils.isEmpty(text)) {
                                        if (text.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (text.equalsIgnoreCase("Session Expired")) {

                                        } else if (text.equalsIgnoreCase("You have already updated upliner referral code.")) {
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", 2);
                                        } else {
                                            appAlertDialog.show(text);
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
                            // The generic alert is shown before the error body is read. A
                            // token-expiry text in the status, error or message field then also
                            // opens the token-expired dialog. An unparsable body is caught after
                            // the alert has already been shown.
                            et_referal_code.setText("");
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.sorry_pleasetryagain));
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                                if (errorMsg.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(errorMsg.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
                                    String message = "";
                                    if (jsonObject.has("status")) {
                                        message = jsonObject.getString("status");
                                        if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("error")) {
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
     * Replaces any existing progress dialog with a new one showing the given text.
     */
    private void showProgress(String text) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, text, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the progress dialog if showing and clears the field, so calling it twice is
     * harmless.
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
     * Replaces any earlier token-expired dialog. Confirming clears the profile flag, marks
     * verify_email, resets the language and opens login in a new, cleared task, so the back stack
     * is emptied and this activity finishes. The other action does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String result) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) mContext).finish();
            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Dismisses a showing token-expired dialog and drops the reference, so showTokenExpireDialog
     * always builds a new one.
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
     * Requests an auth value for the saved user id with the bearer-style header. On a Success
     * status it stores the value as nodeApiAuth and then re-sends the code currently in the
     * referral field through refPopupReq.
     */
    private void getNodeAPIAuth() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String tokenVal = Util.getValuePreferences(mContext, "token");
            String btype = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            String bearerType = btype + " " + tokenVal;
            headers.put("Authorization", bearerType);
            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // the response carries the auth value, so it is not logged
                        Util.showLog("rNodeApi suce");
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeauth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeauth);
                                // et_referal_code is only bound once showReferalDialog has run.
                                // Before that this line throws, and the exception is caught and
                                // printed, so nothing is sent.
                                String refCode = et_referal_code.getText().toString().trim();
                                refPopupReq(refCode);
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

                        // Reads the error body as JSON, and an unauthenticated text under "error"
                        // or "message" opens the token-expired dialog. Other errors only print to
                        // the log.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorMsg = new VolleyError(new String(error.networkResponse.data));
                            if (errorMsg.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errorMsg.getMessage());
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
}
