/*
 * Runs the settings screen. It inflates the settings layout into a FrameLayout wrapper and fills
 * labels, typefaces and toggle states from stored preferences and from the Profile in its
 * arguments. Clicks become activity launches, dialogs, preference writes, local broadcasts or
 * authenticated CallRequest calls. Several preference keys tie it to other screens: fingerSetting
 * and fingerTransSetting drive the two fingerprint boxes, twofaapp the two-factor box,
 * dashboardFav and marketChecked the dashboard choices, and lang_id the locale. A language change
 * goes through onConfigurationChanged, which discards the inflated layout and reruns createView,
 * so view fields and listeners are bound again. An "Unauthenticated." error from a request opens
 * the token-expired dialog, which leads to the login screen.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.About;
import com.mellevik.org.ChangePasswordActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.ChangeCurrencyActivity;
import com.mellevik.org.activity.EditProfileActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.PsigenAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.TrullionAlertDialog;
import com.mellevik.org.fingerprint.FingerPrintActivity;
import com.mellevik.org.fingerprint.FingerPrintDialogFragment;
import com.mellevik.org.fingerprint.FingerPrintUtils;
import com.mellevik.org.fingerprint.SixdigitFingerActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Profile;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.widget.SettingsWidgetActivity;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is the click listener for the rows and checkboxes bound in init. PIC_URL, used by
 * showAlertDialog, is not declared in this class, so it reaches the class through the ExtrasKey
 * interface.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    /**
     * Bundle key under which onSaveInstanceState stores the last scanned Barcode parcelable.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * Set by the scanner result listener in startScan; saved with the instance state.
     */
    private Barcode barcodeResult;
    /**
     * Set to true when the arguments contain the "isHome" key, whatever value is stored under it.
     */
    private boolean isHome;
    /**
     * The default-home chooser popup, kept so a second tap on ll_default_home closes it instead of
     * opening another.
     */
    private PopupWindow popupWindow;
    /**
     * The view returned from onCreateView. It stays the fragment's root while
     * onConfigurationChanged swaps the inflated layout inside it.
     */
    private FrameLayout frameLayout;
    /**
     * The current inflated settings layout. Every findViewById in init goes through it, so it must
     * be assigned before createView runs.
     */
    private View rootview;
    /**
     * The host activity, assigned at the start of createView. Several click paths cast it to
     * Activity to finish it or to set transitions.
     */
    private Context mContext;
    private Typeface mRegular, mmedium, msemibold;
    /**
     * Comes from the "profile" argument or from a broadcast, and may stay null; displayProfile
     * does nothing for null.
     */
    private Profile profile;
    private TextView tv_currency_code, tv_number, tv_email, tv_logout, tv_qraddress_code, tv_term_conditions, tv_privcy_policy, tv_tran_pwd;
    private TextView  tv_pinchange, tv_tone_name, tv_changepwsd;
    private TextView tv_evrtrnction, tv_tac_email, tv_receive_tac, tv_app, tv_about, tv_notification_tones, tv_fingertrans, tv_select_lang, tv_language, tv_myreferal, tv_referal,tv_home;
    private TextView tv_term_conditions_psigen,tv_term_conditions_trullion,tv_market_movers,tv_homescreen,tv_widget;
    private TextView tv_version, tv_prifile, tv_wallet, tv_local_currncy, tv_fingerprint, tv_tac_description;
    private ImageView ivProfilePic;
    private boolean isFinger, isMarket;
    /**
     * Stored two-factor mode. The value "app", in any letter case, means the two-factor checkbox
     * is shown checked.
     */
    private String chkapp;
    private CheckBox chk_finger, chk_fingertrans, chk_tacapp,chk_market;
    /**
     * Read from preferences before init. A value of 0 hides the currency row and its divider.
     */
    private int baseCurrency;
    private LinearLayout ll_currency, ll_referal,ll_widget;
    private LinearLayout ll_finger;
    private View view_currency, view_finger, view_fingerprint, view_refral_line;
    /**
     * Null when fingerprint unlock can be used. Otherwise it holds the text set by
     * onNoFingerPrintHardwareFound, onNoFingerPrintRegistered or onBelowMarshmallow, and the
     * chk_finger click path branches on it.
     */
    private String fingerPrintErrorMesg;
    /**
     * Decrypted from the "sixPin" preference on each onResume. A non-empty value sends the
     * secure-pin row to the change-pin screen instead of the setup screen.
     */
    private String sixPin;
    private boolean isFingerTrans;
    /**
     * The dialogs below are kept in fields so they can be dismissed and released before a
     * replacement is shown, or when the view is destroyed.
     */
    private Dialog dialog_changepw;
    private Dialog unapairdialog;
    private TrullionAlertDialog trullionDialog;
    private boolean isLang;
    private PsigenAlertDialog psigenAlertDialog;
    private LinearLayout ll_language;
    private TextView tv_user_accont, tv_user_email, tv_email_verify, tv_user_mobile, tv_mobile_verfy, tv_prefernc;
    private TextView tv_securty,tv_securepin;
    private LinearLayout ll_securepin;
    /**
     * Checks the extras in a fixed order: profile, tokens, twoFA, lang. An intent carrying more
     * than one of these keys is handled by the first match alone.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The whole profile is replaced and then redrawn.
                if (intent != null && intent.hasExtra("profile")) {
                    profile = intent.getParcelableExtra("profile");
                    displayProfile(profile);
                } else if (intent != null && intent.hasExtra("tokens")) {
                    // Token updates are merged into the existing profile, copying only tokens,
                    // price and currency symbol. They are dropped if no profile has arrived yet,
                    // and no redraw follows.
                    if (profile != null) {
                        Profile profile1 = intent.getParcelableExtra("tokens");
                        if (profile1 != null) {
                            profile.setTokens(profile1.getTokens());
                            profile.setPrice(profile1.getPrice());
                            profile.setCurrencySymbol(profile1.getCurrencySymbol());
                        }
                    }
                } else if (intent != null && intent.hasExtra("twoFA")) {
                    // The stored preference is re-read here; the value carried by the extra is not
                    // used.
                    chkapp = Util.getValuePreferences(mContext, "twofaapp");

                    if (chkapp != null && !TextUtils.isEmpty(chkapp) && chkapp.equalsIgnoreCase("app")) {
                        chk_tacapp.setChecked(true);
                    } else {
                        chk_tacapp.setChecked(false);
                    }
                } else if (intent != null && intent.hasExtra("lang")) {
                    // An empty or missing lang_id leaves the current locale as it is.
                    String lang = Util.getValuePreferences(mContext, "lang_id");

                    if (lang != null && !TextUtils.isEmpty(lang)) {
                        Locale locale = new Locale(lang);
                        Resources resources = mContext.getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        Configuration config = resources.getConfiguration();
                        // The new locale is pushed into the app resources first, so that the
                        // rebuild below loads strings in that language.
                        config.locale = locale;
                        resources.updateConfiguration(config, dm);
                        // Rebuilds the whole layout through createView, which unregisters and
                        // re-registers this same receiver while it is still handling the
                        // broadcast.
                        onConfigurationChanged(config);
                    }
                }
            } catch (Exception e) {
                // Any failure, for example a view not yet bound, is only logged, so a broadcast
                // never crashes the screen.
                e.printStackTrace();
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them from
     * saved state.
     */
    public SettingFragment() {

    }

    /**
     * Passes no arguments, so isHome stays false and profile stays null until a "profile"
     * broadcast arrives.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The wrapper exists so that onConfigurationChanged can later replace its child
            // without replacing the fragment's root view.
            frameLayout = new FrameLayout(getActivity());
            // Inflated with attachToRoot false and then added by hand to the wrapper.
            rootview = inflater.inflate(R.layout.activity_settings, container, false);
            frameLayout.addView(rootview);
            createView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If inflation or setup throws, the wrapper is still returned, and it may be empty.
        return frameLayout;
    }

    /**
     * Order matters: context and arguments first, then the preferences that init tests, then init
     * binds the views, and only then the fingerprint checks, which write to checkboxes and rows
     * that init assigns.
     */
    private void createView() {
        try {
            // Every later helper in the class reads mContext, so it has to be set before anything
            // else runs.
            mContext = getActivity();
            getExtras();
            Util.setLocale(mContext);
            // Must be read before init, which hides the currency row when this is 0.
            baseCurrency = Util.getIntValuePreferences(mContext, "baseCurrency");
            chkapp = Util.getValuePreferences(mContext, "twofaapp");
            init();
            try {
                // The versionName is shown with a "v " prefix; for example versionName "2.1" shows
                // as "v 2.1".
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                tv_version.setText("v " +packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Both actions feed the same receiver. Any earlier registration from a previous build
            // is removed first, and the receiver is unregistered in onDestroyView.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.Settings"));

            // FingerprintManager exists only from API 23, so older devices go straight to
            // onBelowMarshmallow.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                FingerprintManager fm = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);

                // A missing fingerprint service is treated the same as missing hardware.
                if (fm == null) {
                    onNoFingerPrintHardwareFound();
                } else {
                    if (!fm.isHardwareDetected()) {
                        onNoFingerPrintHardwareFound();
                    }
                    else if (!fm.hasEnrolledFingerprints()) {
                        onNoFingerPrintRegistered();
                    }
                }
            } else {
                // The fingerprint rows are hidden and both fingerprint preferences are cleared on
                // these devices.
                onBelowMarshmallow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads only two keys. For "isHome" the key's presence is what counts; a false value still
     * sets isHome.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                if (bundle.containsKey("isHome")) {
                    isHome = true;
                }

                if (bundle.containsKey("profile")) {
                    profile = bundle.getParcelable("profile");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides binding views, it resets fingerPrintErrorMesg, so a rebuild starts clean before
     * createView runs the fingerprint checks again.
     */
    private void init() {
        try {
            String userCurrency = Util.getValuePreferences(mContext, "userCurrency");
            String userFiatSymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");
            // Cleared here because createView's hardware checks set it again after init, depending
            // on the device.
            fingerPrintErrorMesg = null;
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            // A new alert helper and the application-wide database helper are fetched on each
            // rebuild.
            appAlertDialog = new AppAlertDialog(mContext);
            dbHelper = MellevikApplication.getDBInstance();
            TextView tv_title = rootview.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.settings));
            tv_title.setTypeface(msemibold);
            rootview.findViewById(R.id.ll_home).setOnClickListener(this);
            rootview.findViewById(R.id.ll_notificationtones).setOnClickListener(this);
            rootview.findViewById(R.id.ll_profile).setOnClickListener(this);
            view_currency = rootview.findViewById(R.id.view_currency);
            ll_currency = rootview.findViewById(R.id.ll_currency);
            ll_currency.setOnClickListener(this);

            // Only the zero value hides the row; any other stored value leaves it visible.
            if (baseCurrency == 0) {
                ll_currency.setVisibility(View.GONE);
                view_currency.setVisibility(View.GONE);
            }
            tv_currency_code = rootview.findViewById(R.id.tv_currency_code);
            tv_currency_code.setTypeface(mRegular);
            tv_number = rootview.findViewById(R.id.tv_number);
            tv_number.setTypeface(mRegular);
            ivProfilePic = rootview.findViewById(R.id.iv_profilepic);
            tv_email = rootview.findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular);
            tv_logout = rootview.findViewById(R.id.tv_logout);
            tv_logout.setOnClickListener(this);
            tv_logout.setTypeface(msemibold);
            tv_logout.setText(getString(R.string.logout_app));
            tv_privcy_policy = rootview.findViewById(R.id.tv_privcy_policy);
            tv_privcy_policy.setOnClickListener(this);
            tv_privcy_policy.setTypeface(mmedium);
            tv_privcy_policy.setText(getString(R.string.privacy_policy));
            tv_term_conditions = rootview.findViewById(R.id.tv_term_conditions);
            tv_term_conditions.setOnClickListener(this);
            tv_term_conditions.setTypeface(mmedium);
            tv_term_conditions.setText(getString(R.string.terms_condition));
            tv_tran_pwd = rootview.findViewById(R.id.tv_tran_pwd);
            tv_tran_pwd.setTypeface(mmedium);
            rootview.findViewById(R.id.ll_about).setOnClickListener(this);
            tv_qraddress_code = rootview.findViewById(R.id.tv_qraddress_code);
            tv_qraddress_code.setTypeface(mRegular);
            tv_tone_name = rootview.findViewById(R.id.tv_tone_name);
            tv_tone_name.setTypeface(mRegular);
            rootview.findViewById(R.id.ll_changepin).setOnClickListener(this);
            rootview.findViewById(R.id.ll_changepw).setOnClickListener(this);
            tv_prifile = rootview.findViewById(R.id.tv_prifile);
            tv_prifile.setTypeface(msemibold);
            tv_prifile.setText(getString(R.string.profile));
            tv_wallet = rootview.findViewById(R.id.tv_wallet);
            tv_wallet.setTypeface(mmedium);
            tv_wallet.setText(getString(R.string.wallet));
            tv_user_accont = rootview.findViewById(R.id.tv_user_accont);
            tv_user_accont.setTypeface(mmedium);
            tv_user_accont.setText(getString(R.string.account));
            tv_user_email = rootview.findViewById(R.id.tv_user_email);
            tv_user_email.setTypeface(mmedium);
            tv_user_email.setText(getString(R.string.email));
            tv_email_verify = rootview.findViewById(R.id.tv_email_verify);
            tv_email_verify.setTypeface(mRegular);
            tv_email_verify.setText(getString(R.string.verified));
            tv_user_mobile = rootview.findViewById(R.id.tv_user_mobile);
            tv_user_mobile.setTypeface(mmedium);
            tv_user_mobile.setText(getString(R.string.mobile));
            tv_mobile_verfy = rootview.findViewById(R.id.tv_mobile_verfy);
            tv_mobile_verfy.setTypeface(mRegular);
            tv_prefernc = rootview.findViewById(R.id.tv_prefernc);
            tv_prefernc.setTypeface(msemibold);
            tv_prefernc.setText(getString(R.string.preference));
            tv_local_currncy = rootview.findViewById(R.id.tv_local_currncy);
            tv_local_currncy.setTypeface(msemibold);
            tv_local_currncy.setText(getString(R.string.base_currency));
            tv_securty = rootview.findViewById(R.id.tv_securty);
            tv_securty.setTypeface(msemibold);
            tv_securty.setText(getString(R.string.secuty));
            tv_pinchange = rootview.findViewById(R.id.tv_pinchange);
            tv_pinchange.setTypeface(mmedium);
            tv_pinchange.setText(getString(R.string.change_wallet_code));
            tv_changepwsd = rootview.findViewById(R.id.tv_changepwsd);
            tv_changepwsd.setTypeface(mmedium);
            tv_changepwsd.setText(getString(R.string.change_login_pwd));
            tv_fingerprint = rootview.findViewById(R.id.tv_fingerprint);
            tv_fingerprint.setTypeface(mmedium);
            tv_fingerprint.setText(getString(R.string.unlock_fingerprint));
            tv_evrtrnction = rootview.findViewById(R.id.tv_evrtrnction);
            tv_evrtrnction.setTypeface(mRegular);
            tv_evrtrnction.setText(getString(R.string.tac_on_app));
            tv_tac_email = rootview.findViewById(R.id.tv_tac_email);
            tv_tac_email.setTypeface(mRegular);
            tv_tac_email.setText(getString(R.string.receive_tac_email));
            tv_receive_tac = rootview.findViewById(R.id.tv_receive_tac);
            tv_receive_tac.setTypeface(mRegular);
            tv_receive_tac.setText(getString(R.string.receive_tac_msg));
            tv_app = rootview.findViewById(R.id.tv_app);
            tv_app.setTypeface(msemibold);
            tv_app.setText(getString(R.string.app));
            tv_about = rootview.findViewById(R.id.tv_about);
            tv_about.setTypeface(mmedium);
            tv_about.setText(getString(R.string.about));
            tv_version = rootview.findViewById(R.id.tv_version);
            tv_version.setTypeface(mRegular);
            tv_notification_tones = rootview.findViewById(R.id.notification_tones);
            tv_notification_tones.setTypeface(mmedium);
            tv_notification_tones.setText(getString(R.string.notificationTones));
            chk_finger = rootview.findViewById(R.id.chk_finger);
            chk_finger.setOnClickListener(this);
            // The boxes are only set to checked here. A fresh inflation supplies the unchecked
            // state, and onResume later syncs both boxes with their preferences.
            isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
            isFingerTrans = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
            if (isFinger) {
                chk_finger.setChecked(true);
            }
            chk_tacapp = rootview.findViewById(R.id.chk_tacapp);
            chk_tacapp.setOnClickListener(this);

            // Matches the receiver's twoFA branch: the text "app" in any case checks the box.
            if (chkapp != null && !TextUtils.isEmpty(chkapp) && chkapp.equalsIgnoreCase("app")) {
                chk_tacapp.setChecked(true);
            }
            // Must come after the number, email, address, tone and picture views above are bound,
            // because displayProfile writes to them.
            displayProfile(profile);
            tv_tac_description = rootview.findViewById(R.id.tac_description);
            tv_tac_description.setTypeface(mRegular);
            tv_tac_description.setText(getString(R.string.tac_desc));
            ll_securepin = rootview.findViewById(R.id.ll_securepin);
            ll_securepin.setOnClickListener(this);
            tv_securepin = rootview.findViewById(R.id.tv_securepin);
            tv_securepin.setTypeface(mmedium);
            tv_securepin.setText(getString(R.string.setup_transaction));
            ll_finger = rootview.findViewById(R.id.ll_finger);
            ll_fingertrans = rootview.findViewById(R.id.ll_fingertrans);
            chk_fingertrans = rootview.findViewById(R.id.chk_fingertrans);
            chk_fingertrans.setOnClickListener(this);
            tv_fingertrans = rootview.findViewById(R.id.tv_fingertrans);
            tv_fingertrans.setTypeface(mmedium);
            tv_fingertrans.setText(getString(R.string.fingerprint_authorisation));

            if (isFingerTrans) {
                chk_fingertrans.setChecked(true);
            }
            tv_language = rootview.findViewById(R.id.tv_language);
            tv_language.setTypeface(mmedium);
            tv_language.setText(getString(R.string.languge));
            tv_select_lang = rootview.findViewById(R.id.tv_select_lang);
            tv_select_lang.setTypeface(mRegular);
            // "select_lang" holds the display name of the chosen language. An empty value shows
            // "English", for example after setLang has cleared it at logout.
            String lang = Util.getValuePreferences(mContext, "select_lang");

            if (lang != null && TextUtils.isEmpty(lang)) {
                tv_select_lang.setText("English");
            } else {
                tv_select_lang.setText(lang);
            }
            ll_language = rootview.findViewById(R.id.ll_language);
            ll_language.setOnClickListener(this);
            view_finger = rootview.findViewById(R.id.view_finger);
            view_fingerprint = rootview.findViewById(R.id.view_fingerprint);
            tv_myreferal = rootview.findViewById(R.id.tv_myreferal);
            tv_myreferal.setTypeface(mRegular);
            tv_myreferal.setText(getString(R.string.my_referal_details));
            ll_referal = rootview.findViewById(R.id.ll_referal);
            view_refral_line = rootview.findViewById(R.id.view_refral_line);
            // The referral code is read now and applied near the end of init.
            String refcode = Util.getValuePreferences(mContext, "uplinerrnamerefcode");
            tv_referal = rootview.findViewById(R.id.tv_referalDesc);
            tv_referal.setTypeface(mRegular);
            tv_term_conditions_psigen = rootview.findViewById(R.id.tv_term_conditions_psigen);
            tv_term_conditions_psigen.setTypeface(mmedium);
            tv_term_conditions_psigen.setOnClickListener(this);
            tv_term_conditions_trullion = rootview.findViewById(R.id.tv_term_conditions_trullion);
            tv_term_conditions_trullion.setTypeface(mmedium);
            tv_term_conditions_trullion.setText(getString(R.string.trullion_terms_condition));
            tv_term_conditions_trullion.setOnClickListener(this);
            tv_market_movers = rootview.findViewById(R.id.tv_market_movers);
            tv_market_movers.setTypeface(msemibold);
            tv_market_movers.setText(getString(R.string.market_movers));
            chk_market = rootview.findViewById(R.id.chk_market);
            chk_market.setOnClickListener(this);
            chk_market.setChecked(true);
            rootview.findViewById(R.id.ll_default_home).setOnClickListener(this);
            tv_homescreen = rootview.findViewById(R.id.tv_homescreen);
            tv_homescreen.setTypeface(mRegular);
            tv_homescreen.setText(getString(R.string.default_homescreen));
            tv_home = rootview.findViewById(R.id.tv_home);
            tv_home.setTypeface(mRegular);
            tv_home.setText(getString(R.string.both));
            tv_widget = rootview.findViewById(R.id.tv_widget);
            tv_widget.setTypeface(msemibold);
            tv_widget.setText(getString(R.string.widget));
            ll_widget = rootview.findViewById(R.id.ll_widget);
            ll_widget.setOnClickListener(this);
            isMarket = Util.getBooleanValuePreferences(mContext,"marketChecked");

            if(isMarket){
                chk_market.setChecked(true);
            }else{
                chk_market.setChecked(false);
            }

            // dashboardFav 1 shows "list" and 2 shows "pinned". Any other value, including the 0
            // that showListHoldings writes for "both", keeps the "both" text set above.
            int fav_list = Util.getIntValuePreferences(mContext, "dashboardFav");

            if (fav_list == 1) {
                tv_home.setText(getString(R.string.list));
            } else if (fav_list == 2) {
                tv_home.setText(getString(R.string.pinned));
            }

            // The referral row and its divider appear only for a non-empty stored code.
            if (refcode != null && !TextUtils.isEmpty(refcode)) {
                ll_referal.setVisibility(View.VISIBLE);
                view_refral_line.setVisibility(View.VISIBLE);
                tv_referal.setText(refcode);
            } else {
                view_refral_line.setVisibility(View.GONE);
                ll_referal.setVisibility(View.GONE);
            }

            // With both values set the label reads code, slash, symbol, for example "USD/$".
            // Without a symbol it shows the code alone, and without a code the label keeps its
            // layout text.
            if (userCurrency != null && !TextUtils.isEmpty(userCurrency)) {
                if (userFiatSymbol != null && !TextUtils.isEmpty(userFiatSymbol)) {
                    tv_currency_code.setText(userCurrency + "/" + userFiatSymbol);
                } else {
                    tv_currency_code.setText(userCurrency);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id. The whole switch sits inside one try, so a failure in
     * any branch is logged and the click does nothing more.
     */
    @Override
    public void onClick(View view) {
        try {
            // For checkbox ids, isChecked() already reports the state after this click toggled it,
            // and the branches below rely on that.
            switch (view.getId()) {
                case R.id.ll_profile: {
                    Intent intent = new Intent(mContext, EditProfileActivity.class);
                    // The profile extra is added only when a profile is known; EditProfileActivity
                    // gets no extra otherwise.
                    if (profile != null) {
                        intent.putExtra("profile", profile);
                    }
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

                case R.id.ll_currency: {
                    Intent currencyIntent = new Intent(mContext, ChangeCurrencyActivity.class);
                    // Request code 100 matches the onActivityResult branch that reads
                    // "currencycode" and "currencySymbol" from the result.
                    startActivityForResult(currencyIntent, 100);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

                case R.id.tv_logout: {
                    try {
                        // The unpair dialog cannot be cancelled by back or an outside touch, so
                        // only its two buttons close it.
                        unapairdialog = new Dialog(mContext);
                        unapairdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        unapairdialog.setContentView(R.layout.dialog_unpairwallet);
                        unapairdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        unapairdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        unapairdialog.setCanceledOnTouchOutside(false);
                        unapairdialog.setCancelable(false);
                        unapairdialog.show();
                        TextView tv_unapair = unapairdialog.findViewById(R.id.tv_unapair);
                        tv_unapair.setTypeface(msemibold);
                        TextView tv_unpair_msg = unapairdialog.findViewById(R.id.tv_unpair_msg);
                        tv_unpair_msg.setTypeface(mRegular);
                        TextView tv_ok = unapairdialog.findViewById(R.id.tv_ok);
                        tv_ok.setTypeface(mRegular);
                        TextView tv_cancle = unapairdialog.findViewById(R.id.tv_cancle);
                        tv_cancle.setTypeface(mRegular);
                        tv_cancle.setOnClickListener(v -> unapairdialog.dismiss());
                        // Order of steps: reset the language to English, close the dialog,
                        // broadcast "logout" on the Login action, remove the shortcut, and then
                        // leave through the server or directly.
                        tv_ok.setOnClickListener(v -> {
                            // Runs before the login screen starts, so that screen comes up with
                            // the English locale and cleared language preferences.
                            setLang();
                            unapairdialog.dismiss();
                            Intent intent = new Intent("com.mellevik.org.fragment.Login");
                            intent.putExtra("logout", true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            Util.removeShorcut(mContext);


                            // Online, sendLogoutReq handles the navigation once the server
                            // answers. Offline, the same preferences are reset here and the login
                            // screen opens at once.
                            if (Util.isNetworkAvailable(mContext)) {
                                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                                Util.saveBooleanValueInPrefrences(mContext, "widget", false);
                                sendLogoutReq();
                            } else {
                                // The offline path also sets verify_email to "twofa", which the
                                // online path does later inside sendLogoutReq's callbacks.
                                Util.saveBooleanValueInPrefrences(mContext, "widget", false);
                                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                                Intent i = new Intent(mContext, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                                // return to the logged-in screens.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                ((Activity) mContext).finish();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

                case R.id.chk_fingertrans: {
                    // Checking opens the six-digit screen. When the user comes back, onResume
                    // resets the box from fingerTransSetting, so it stays checked only if that
                    // screen saved true.
                    if (chk_fingertrans.isChecked()) {
                        Intent intent = new Intent(mContext, SixdigitFingerActivity.class);
                        intent.putExtra("isSettings", true);
                        mContext.startActivity(intent);
                    } else {
                        // Unchecking asks for confirmation only when the feature was stored as
                        // enabled. Otherwise any open alert is simply closed.
                        if (isFingerTrans) {
                            showDisableFingerPrintDialog(true);
                        } else {
                            dismissDialog(alertDialogCallback);
                        }
                    }
                }
                break;

                case R.id.chk_finger: {
                    // With fingerPrintErrorMesg null the device is ready, and the enrolment screen
                    // is launched.
                    if (chk_finger.isChecked()) {
                        if (fingerPrintErrorMesg != null && !TextUtils.isEmpty(fingerPrintErrorMesg)) {
                            // On a device with no enrolled finger, fingerPrintErrorMesg holds the
                            // R.string.no text. This branch therefore compares it with that
                            // string, ignoring case. Any other message means fingerprint
                            // is unsupported, so it is only toasted and the box is unchecked.
                            if (fingerPrintErrorMesg.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.no))) {
                                showFingerPrintDialog(false);
                            } else {
                                Util.showToast(mContext, fingerPrintErrorMesg);
                                chk_finger.setChecked(false);
                            }
                        } else {
                            // The box is unchecked before launch. onResume re-checks it only if
                            // FingerPrintActivity stored fingerSetting as true.
                            chk_finger.setChecked(false);
                            Intent intent = new Intent(mContext, FingerPrintActivity.class);
                            intent.putExtra("isSettings", true);
                            mContext.startActivity(intent);
                        }
                    } else {
                        if (isFinger) {
                            showDisableFingerPrintDialog(false);
                        } else {
                            dismissDialog(alertDialogCallback);
                        }
                    }
                }
                break;
                case R.id.ll_qrcode: {
                    startScan();
                }
                break;
                case R.id.ll_changepin: {
                    // With a stored PASSCODE the lock screen gets type 2, otherwise type 0.
                    // Request code 11 makes a successful result broadcast "rreplace" on the
                    // Barcode action.
                    String pincode = Util.getValuePreferences(mContext, "PASSCODE");
                    Intent intentchangepin = new Intent(mContext, LockScreenActivity.class);

                    if (pincode != null && !TextUtils.isEmpty(pincode)) {
                        intentchangepin.putExtra("type", 2);
                    } else {
                        intentchangepin.putExtra("type", 0);
                    }
                    intentchangepin.putExtra("changePin", true);
                    intentchangepin.putExtra("isFromSettings", true);
                    // Results are handled in onActivityResult under code 11, and only when the
                    // result is RESULT_OK.
                    startActivityForResult(intentchangepin, 11);
                }
                break;
                case R.id.ll_changepw: {
                    Intent i_changepw = new Intent(mContext, ChangePasswordActivity.class);
                    // Request code 999: a result carrying "changePwd" finishes the host activity.
                    startActivityForResult(i_changepw, 999);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
                case R.id.ll_about: {
                    startActivity(new Intent(mContext, About.class));
                }
                break;
                case R.id.ll_language:
                    // Request code 333 makes onActivityResult apply the newly stored lang_id and
                    // rebuild the layout.
                    startActivityForResult(new Intent(mContext, com.mellevik.org.ChooseLanguage.class), 333);
                    break;
                case R.id.ll_notificationtones:
                    getRingTones();
                    break;
                case R.id.chk_tacapp:
                    // sendTacApp reads the box after this click toggled it and sends the matching
                    // mode to the server.
                    sendTacApp();
                    break;
                case R.id.tv_term_conditions:
                    // The name is appended to PIC_URL to build the page address that the dialog
                    // shows.
                    showAlertDialog("terms");
                    break;
                case R.id.tv_privcy_policy:
                    showAlertDialog("privacyPolicy");
                    break;
                case R.id.ll_securepin: {
                    // Uses the value read in the last onResume, so a pin set on another screen
                    // counts once this fragment has resumed.
                    if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                        Intent intent = new Intent(mContext, SetupTransPinActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                        intent.putExtra("isSettings", true);
                        mContext.startActivity(intent);
                    }
                }
                break;
                // Closes the host activity with a slide-out animation.
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.tv_term_conditions_psigen: {
                    showAlertDialog("psigen_terms");
                }
                break;
                case R.id.tv_term_conditions_trullion: {
                    showTrullionDialog("terms.php");
                }
                break;
                case R.id.chk_market:
                // The box already holds its new state. It is stored as marketChecked, and the
                // broadcast below fires in both directions.
                if (!chk_market.isChecked()) {
                    chk_market.setChecked(false);
                    Util.saveBooleanValueInPrefrences(mContext, "marketChecked", false);

                } else{
                    chk_market.setChecked(true);
                    Util.saveBooleanValueInPrefrences(mContext, "marketChecked", true);
                }
                // The broadcast carries isMarket true whichever way the box moved; the new state
                // itself lives in the marketChecked preference.
                Intent intent = new Intent("com.mellevik.org.fragment.fav");
                intent.putExtra("isMarket", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
                case R.id.ll_default_home: {
                    // The row toggles the popup: a tap while it shows closes it, and any other tap
                    // builds a new one.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissPopup(popupWindow);
                    } else {
                        showListHoldings();
                    }
                }
                break;
                case R.id.ll_widget: {
                    // Opens the widget settings screen with the same push-left transition as the
                    // other detail screens.
                    startActivity(new Intent(mContext, SettingsWidgetActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the system ringtone picker with the stored tone pre-selected, and uses request code
     * 111 for the answer.
     */
    private void getRingTones() {
        Uri obj = null;

        try {
            // "notiftone" holds a URI string saved from an earlier pick, or the word "Default".
            String uri = Util.getValuePreferences(mContext, "notiftone");

            // A missing value or "Default" falls back to the system default notification URI.
            if (uri != null && !uri.equalsIgnoreCase("Default")) {
                obj = Uri.parse(uri);
            } else {
                obj = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } catch (Exception ex) {
            // If parsing fails, the picker opens with nothing pre-selected.
            ex.printStackTrace();
            obj = null;
        }
        // The flag is set to true before leaving the app for the picker, and the 111 result branch
        // sets it back to false; that branch runs only for RESULT_OK.
        MellevikApplication.isAPPOpen = true;
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker title is a fixed English string, not a string resource.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        try {
            if (obj != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // TYPE_ALL lists every tone kind, even though the default and existing values are
        // notification tones.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        startActivityForResult(intent, 111);
    }

    /**
     * Every branch below needs RESULT_OK, so cancelled or failed results are ignored whatever
     * their request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 111) {
                    MellevikApplication.isAPPOpen = false;
                    if (data != null) {
                        // The silent entry is hidden in the picker, so a pick yields a tone URI.
                        // That URI is stored as a string and re-parsed by getRingTones next time.
                        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                        if (uri != null) {
                            // The tone's display title is stored as "toneName" as well, so
                            // displayProfile can show it after a rebuild.
                            Util.saveValueInPrefrences(mContext, "notiftone", uri.toString());
                            Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
                            String name = ringtone.getTitle(mContext);

                            if (name != null && !TextUtils.isEmpty(name)) {
                                tv_tone_name.setText(name);
                                Util.saveValueInPrefrences(mContext, "toneName", name);
                            }
                        }
                    }
                } else if (requestCode == 100) {
                    // For example "EUR" and "€" give the label "EUR/€". Nothing is written to
                    // preferences here.
                    String change_currency_code = data.getStringExtra("currencycode");
                    String currencySymbol = data.getStringExtra("currencySymbol");

                    if (change_currency_code != null && !TextUtils.isEmpty(change_currency_code)) {
                        tv_currency_code.setText(change_currency_code + "/" + currencySymbol);
                    }
                } else if (requestCode == 1000) {
                    // Request codes 1000 and 2222 both just show the fingerprint-enabled toast.
                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.enabled_finger));
                } else if (requestCode == 2222) {
                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.enabled_finger));
                } else if (requestCode == 222) {
                    // Code 222 re-reads the stored flag and mirrors it on the box.
                    isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
                    chk_finger.setChecked(isFinger);
                } else if (requestCode == 11) {
                    // After a pin change, listeners on the Barcode action receive "rreplace" true.
                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                    intent.putExtra("rreplace", true);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else if (requestCode == 333) {
                    // Applies the stored language, rebuilds the layout, and then tells listeners
                    // on the RHISTORY action about the change. An empty lang_id skips all three
                    // steps.
                    String lang_id = Util.getValuePreferences(mContext, "lang_id");
                    if (lang_id != null && !TextUtils.isEmpty(lang_id)) {
                        Locale locale = new Locale(lang_id);
                        Resources resources = mContext.getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        Configuration config = resources.getConfiguration();
                        config.locale = locale;
                        resources.updateConfiguration(config, dm);
                        // Called directly so the layout is rebuilt in the new locale without the
                        // activity being re-created.
                        onConfigurationChanged(config);
                        Intent intent = new Intent("com.mellevik.org.fragment.RHISTORY");
                        intent.putExtra("lang", true);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } else if (requestCode == 999) {
                    // The host closes only when the password screen marks its result with
                    // "changePwd".
                    if (data != null && data.hasExtra("changePwd")) {
                        ((Activity)mContext).finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the barcode scanner with the back camera, autofocus, a beep and a centre tracker. The
     * scan text is broadcast on the Barcode action.
     */
    private void startScan() {
        new MaterialBarcodeScannerBuilder().withActivity(getActivity()).withEnableAutoFocus(true).withBleepEnabled(true).withBackfacingCamera().withCenterTracker().withText(Util.getStringResourceByName(mContext, R.string.scanning)).withResultListener(barcode -> {
            try {
                barcodeResult = barcode;
                String barCode = barcode.rawValue;

                // An empty raw value sends nothing; otherwise both the text and the whole Barcode
                // object are broadcast.
                if (barCode != null && !TextUtils.isEmpty(barCode)) {
                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                    intent.putExtra("barcode", barCode);
                    intent.putExtra("barcodeResult", barcodeResult);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).build().startScan();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The last scan is stored before calling super, under BARCODE_KEY; a null result stores
        // null.
        outState.putParcelable(BARCODE_KEY, barcodeResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 restarts the scan once the camera permission is granted. Other codes go
        // to the default handling.
        switch (requestCode) {
            case 2: {
                // An empty grant array, which is what a cancelled request returns, counts as a
                // denial and shows the dialog with only an OK button.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(Util.getStringResourceByName(mContext, R.string.error)).setMessage(R.string.no_camera_permission).setPositiveButton(android.R.string.ok, listener);
                    builder.show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * A null profile leaves the screen as it is. Otherwise only the fields with non-empty values
     * replace what is shown.
     */
    private void displayProfile(Profile profile) {
        if (profile != null) {
            try {
                String number = profile.getNumber();

                // A missing number shows "-". A present number shows the "not verified" label
                // unless the isVerified preference equals exactly 1.
                if (number != null && !TextUtils.isEmpty(number)) {
                    tv_number.setText(number);

                    // With isVerified at 1 the label keeps whatever text the layout gave it.
                    if (Util.getIntValuePreferences(mContext, "isVerified") != 1) {
                        tv_mobile_verfy.setText(getString(R.string.not_verified));
                    }
                } else {
                    tv_number.setText("-");
                }
                String email = profile.getEmail();

                // An empty email or address leaves the previous text, so a partial profile does
                // not blank fields set earlier.
                if (email != null && !TextUtils.isEmpty(email)) {
                    tv_email.setText(email);
                }
                String ethaddress = profile.getEthAddress();

                if (ethaddress != null && !TextUtils.isEmpty(ethaddress)) {
                    tv_qraddress_code.setText(ethaddress);
                }
                String tonename = Util.getValuePreferences(mContext, "toneName");

                if (tonename != null && !TextUtils.isEmpty(tonename)) {
                    tv_tone_name.setText(tonename);
                }
                String profilepic = profile.getProfilePic();

                // An existing local file is loaded from disk. Any other string is handed to Glide
                // as a model, for example a remote URL.
                if (profilepic != null && !TextUtils.isEmpty(profilepic)) {
                    File f = new File(profilepic);
                    if (f.exists()) {
                        // Decoded at a 200 by 200 size and kept out of the memory cache, with disk
                        // caching left to the AUTOMATIC strategy; failures show the error
                        // drawable.
                        GlideApp.with(mContext).asBitmap().load(f).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(ivProfilePic);
                    } else {
                        GlideApp.with(mContext).asBitmap().load(profilepic).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(ivProfilePic);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes the dialogs held in fields so none outlives the view, and detaches the broadcast
     * receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Each dismiss helper also nulls its field, so a later rebuild starts with no stale
            // dialog.
            dismissProgress();
            dismissUnpairDialog();

            dismissChangeDialog();
            dismissTokenExpireDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendReq(String currencycode) {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String email = Util.getValuePreferences(mContext, "email");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> map = new HashMap<>();
            map.put("username", email);
            map.put("currency", currencycode);
            map.put("app_name", "MELLEVIK");
            HashMap<String, String> headermap = new HashMap<>();
            headermap.put("Accept", "application/json");
            headermap.put("Authorization", tokenType + " " + token);
            new CallRequest(mContext, "userSettings", headermap, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("suce " + response.toString());

                        if (response.length() > 0) {
                            String status = response.getString("status");

                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String message = response.getString("message");

                                if (message != null && message.equalsIgnoreCase("User settings updated")) {
                                    String token_rate = response.getString("token_rate");
                                    String token = response.getString("tokens");
                                    String currency = response.getString("currency");
                                    String price = response.getString("price");
                                    profile.setTokenRate(token_rate);
                                    profile.setTokens(token);
                                    profile.setCurrency(currency);
                                    profile.setPrice(price);
                                    dbHelper.updateProfileCurrency(token_rate, token, currency, price);
                                    Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                    intent.putExtra("profile", profile);
                                    intent.putExtra("currency", true);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        dismissProgress();

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());

                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());

                                    if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");

                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");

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
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * The old progress dialog is closed first, so only one is held in the shared field at a time.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, false);
        dialog.show();
    }

    /**
     * The field is nulled after dismissal, so repeated calls, for example from both a callback and
     * a catch block, are harmless.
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
     * Same dismiss-then-null pattern as dismissProgress, used for the logout confirmation dialog.
     */
    private void dismissUnpairDialog() {
        if (unapairdialog != null) {
            if (unapairdialog.isShowing()) {
                unapairdialog.dismiss();
            }
            unapairdialog = null;
        }
    }

    /**
     * Same pattern for dialog_changepw.
     */
    private void dismissChangeDialog() {
        if (dialog_changepw != null) {
            if (dialog_changepw.isShowing()) {
                dialog_changepw.dismiss();
            }
            dialog_changepw = null;
        }
    }

    /**
     * These fields are declared here but are shared by the whole class. dialog is the progress
     * dialog used by the request methods.
     */
    private LinearLayout ll_fingertrans;
    /**
     * The most recent callback-based alert. Helpers call dismissDialog or dismissAlertDialog on it
     * before a new one replaces it.
     */
    private AlertDialogCallback alertDialogCallback;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    private MellevikDbHelper dbHelper;
    private TransparentProgressDialog dialog;
    /**
     * isFingerprintTac picks which box and which preference the answer affects; the chk_finger
     * path passes false. The old alert is closed before the new one is made.
     */
    private void showFingerPrintDialog(boolean isFingerprintTac) {
        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null, getString(R.string.nofinger), null, getString(R.string.cancell), getString(R.string.yess), isFingerprintTac, R.drawable.icon_error, new DialogCallback() {

                @Override
                public void onSuccess(String pin) {
                    // Yes clears the stored flag and opens the system security settings so a
                    // finger can be enrolled. On return, onResume syncs the boxes again.
                    dismissDialog(alertDialogCallback);
                    if (isFingerprintTac) {
                        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                    } else {
                        Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
                    }
                    FingerPrintUtils.openSecuritySettings(mContext);
                }

                @Override
                public void onFailure() {
                    // Cancel unchecks the box whose click opened the dialog.
                    if (isFingerprintTac) {
                        chk_fingertrans.setChecked(false);
                    } else {
                        chk_finger.setChecked(false);
                    }
                    dismissDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the alert without nulling any field, so a dismissed callback object can still be
     * referenced later.
     */
    private void dismissDialog(AlertDialogCallback callback) {
        if (callback != null && callback.isShowing()) {
            callback.dismiss();
        }
    }

    /**
     * Clears both stored flags, so an "on" value left in preferences cannot survive on a device
     * without a sensor, and hides both rows with their dividers.
     */
    public void onNoFingerPrintHardwareFound() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            // Stored flags are cleared along with the boxes; otherwise onResume would check the
            // boxes again from preferences.
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner);
            // These views are assigned in init. If this runs before init, the exception is only
            // logged.
            ll_finger.setVisibility(View.GONE);
            ll_fingertrans.setVisibility(View.GONE);
            view_finger.setVisibility(View.GONE);
            view_fingerprint.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two device checks, this one leaves the fingerprint rows visible, so the
     * user can still tap and be offered enrolment.
     */
    public void onNoFingerPrintRegistered() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            // The chk_finger click handler matches this value against R.string.no and then offers
            // the security-settings dialog instead of a toast.
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clearing and hiding as the no-hardware case, with the older-version message stored for
     * the click path.
     */
    public void onBelowMarshmallow() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.running_older_version);
            ll_finger.setVisibility(View.GONE);
            ll_fingertrans.setVisibility(View.GONE);
            view_finger.setVisibility(View.GONE);
            view_fingerprint.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A successful fingerprint match closes any open callback alert.
     */
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        Util.showLog("onAuthSuccess");
        dismissDialog(alertDialogCallback);
    }

    public void onAuthFailed(int errorCode, String errString) {
        Util.showLog("set onAuthFailed");
    }

    /**
     * Runs on every return to the screen, so the pin label and both fingerprint boxes follow
     * preferences that other screens may have written meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The pin is read through the decrypting preference helper; a non-empty value switches
            // the label to the change-pin text.
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");

            if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                tv_securepin.setText(Util.getStringResourceByName(mContext, R.string.chan_trans_pin));
            } else {
                tv_securepin.setText(Util.getStringResourceByName(mContext, R.string.setup_transaction));
            }

            // The cached flags are refreshed too, since the uncheck paths use them to decide
            // whether to ask for confirmation.
            isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
            chk_finger.setChecked(isFinger);
            isFingerTrans = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
            chk_fingertrans.setChecked(isFingerTrans);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showConfirmFingerPrintDialog(boolean isFingerPrint, String secureKey) {
        try {
            FingerPrintDialogFragment fragment = new FingerPrintDialogFragment();
            fragment.setTargetFragment(this, 2222);
            Bundle b = new Bundle();
            b.putBoolean("isFingerPrint", isFingerPrint);

            if (secureKey != null && !TextUtils.isEmpty(secureKey)) {
                b.putString("secureKey", secureKey);
            }
            fragment.setArguments(b);
            fragment.show(getActivity().getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When isTransFingerPrint is true, the transaction box and its preference are set, and a
     * success dialog follows only if a non-empty pin was passed. Otherwise unlock fingerprint is
     * switched on in the cached flag, the box and the preference.
     */
    public void displayFingerPrint(boolean isTransFingerPrint, String sixPin) {
        try {
            Util.showLog("displayFingerPrint");

            if (isTransFingerPrint) {
                chk_fingertrans.setChecked(true);
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", true);

                if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                    showSucessDialog();
                }
            } else {
                isFinger = true;
                chk_finger.setChecked(true);
                Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The click has already unchecked the box. The dialog either restores it (no) or makes the
     * change permanent in preferences (yes).
     */
    private void showDisableFingerPrintDialog(boolean isTransFinger) {
        try {
            String message = isTransFinger ? Util.getStringResourceByName(mContext, R.string.disablefingertransac) : Util.getStringResourceByName(mContext, R.string.disablefinger);
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_dialog);
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Cancelling is turned off right after showing, so only the two buttons can close it.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(message);
            TextView tv_leftbtn = dialog.findViewById(R.id.tv_leftbtn);
            tv_leftbtn.setTypeface(mRegular);
            tv_leftbtn.setText(Util.getStringResourceByName(mContext, R.string.no_no));
            // No re-checks the box, leaving the stored flag untouched.
            tv_leftbtn.setOnClickListener(v -> {
                if (isTransFinger) {
                    chk_fingertrans.setChecked(true);
                } else {
                    chk_finger.setChecked(true);
                }
                dialog.dismiss();
            });
            TextView tv_rightbtn = dialog.findViewById(R.id.tv_rightbtn);
            tv_rightbtn.setTypeface(mRegular);
            tv_rightbtn.setText(Util.getStringResourceByName(mContext, R.string.yess));
            // Yes keeps the box unchecked and writes false to the matching preference.
            tv_rightbtn.setOnClickListener(v -> {
                if (isTransFinger) {
                    chk_fingertrans.setChecked(false);
                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                } else {
                    chk_finger.setChecked(false);
                    Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
                }
                dialog.dismiss();
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the logout confirmation after local cleanup. The server request carries the
     * stored email as username and a tokenType plus token Authorization header.
     */
    private void sendLogoutReq() {
        try {
            // The caller checks the network already, but if it drops in between, the no-internet
            // alert shows and no navigation happens.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            // The progress dialog is closed in both callbacks and in the catch block.
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            String email = Util.getValuePreferences(mContext, "email");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> map = new HashMap<>();
            map.put("username", email);

            HashMap<String, String> headermap = new HashMap<>();
            headermap.put("Accept", "application/json");
            headermap.put("Authorization", tokenType + " " + token);

            Util.showLog("logout req " + map.toString());
            // The "logout" endpoint is called with the request body map and the headers.
            new CallRequest(mContext, "logout", headermap, map, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("logout suce " + response.toString());
                        // Success, whatever the response body says, leads to the login screen with
                        // the back stack cleared.
                        Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        ((Activity) mContext).finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        dismissProgress();

                        // The error body is parsed as JSON; "error" is checked first and then
                        // "message" for the text "Unauthenticated.", in any case.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());

                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());

                                    if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");

                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                // Returning here leaves navigation to the
                                                // token-expired dialog, whose confirmation opens the
                                                // login screen.
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");

                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Any other failure, including one with no response body, still goes to
                        // the login screen.
                        Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Sends the two-factor mode picked by the box. The stored preference changes only when the
     * server answers with status "Success".
     */
    private void sendTacApp() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            // Captured before the request, so the callbacks compare against the state the user
            // picked even if the box changes later.
            boolean isChecked = chk_tacapp.isChecked();
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("app_name", "MELLEVIK");
            hashMap.put("user_id", userId);

            // Checked sends "app", unchecked sends "email"; these are the same values stored in
            // twofaapp.
            if (isChecked) {
                hashMap.put("two_fa_status", "app");
            } else {
                hashMap.put("two_fa_status", "email");
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("accept", "application/json");
            map.put("Authorization", tokenType + " " + token);
            Util.showLog("header");
            Util.showLog("" + hashMap);
            new CallRequest(mContext, "setTwoFAStatus", map, hashMap, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // An empty or null response leaves the preference unchanged.
                        if (response != null && response.length() > 0) {
                            String status = response.getString("status");

                            if (status != null && status.equalsIgnoreCase("Success")) {
                                if (isChecked) {
                                    Util.saveValueInPrefrences(mContext, "twofaapp", "app");
                                } else {
                                    Util.saveValueInPrefrences(mContext, "twofaapp", "email");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Outside the try, so the box is synced from the stored mode in every success
                    // case. For example, a checked box with a reply of status "Failed" keeps
                    // "email" and is unchecked again.
                    chk_tacapp.setChecked("app".equalsIgnoreCase(Util.getValuePreferences(mContext, "twofaapp")));
                    dismissProgress();
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        dismissProgress();
                        // Failure also puts the box back to the stored mode before the error body
                        // is inspected.
                        chk_tacapp.setChecked("app".equalsIgnoreCase(Util.getValuePreferences(mContext, "twofaapp")));

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));

                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("jsonObject eror " + jsonObject.toString());

                                if (jsonObject.has("error")) {
                                    String message = jsonObject.getString("error");

                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                } else if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");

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
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * A single-button success alert; both callbacks just close it.
     */
    private void showSucessDialog() {
        try {
            dismissAlertDialog(alertDialogCallback);
            String successmesg = getString(R.string.success_falert);
            alertDialogCallback = new AlertDialogCallback(mContext, Util.getStringResourceByName(mContext, R.string.success), successmesg, null, null, Util.getStringResourceByName(mContext, R.string.ok), false, -1, new DialogCallback() {
                @Override
                public void onSuccess(String result) {
                    dismissAlertDialog(alertDialogCallback);
                }

                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The same close-if-showing helper as dismissDialog, without nulling the field.
     */
    private void dismissAlertDialog(AlertDialogCallback alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Replaces any token-expired dialog already showing, so repeated auth failures leave one
     * dialog.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();

        // Nothing is shown when the fragment has no context yet.
        if (mContext != null) {
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String result) {
                    // Confirming clears isProfile, sets verify_email to "twofa" and opens the
                    // login screen with a cleared back stack.
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    ((Activity) mContext).finish();
                }

                // Declining does nothing; the dialog's own behaviour decides whether it closes.
                @Override
                public void onFailure() {

                }
            });
            tokenExpireDialog.show();
        }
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
     * Called by the framework and directly by the language paths. The layout is inflated again and
     * createView rebinds fields, listeners, receivers and fingerprint state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The old layout is removed first, so the wrapper holds one settings layout at a time.
            frameLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and then added to the wrapper.
            rootview = layoutInflater.inflate(R.layout.activity_settings, null);
            frameLayout.addView(rootview);
            // Re-reads arguments and preferences too, so the rebuilt screen shows current stored
            // values.
            createView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example the name "privacyPolicy" gives the address PIC_URL followed by "privacyPolicy".
     * Any dialog of this kind already open is closed first.
     */
    private void showAlertDialog(String name) {
        dismissAlertDialog();
        psigenAlertDialog = new PsigenAlertDialog(mContext, PIC_URL + name);
        psigenAlertDialog.show();
    }

    /**
     * Dismiss-then-null, so showAlertDialog can call it whether or not a dialog exists.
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
     * Used at logout. It clears both language preferences and forces English on the app resources
     * without rebuilding this view.
     */
    private void setLang() {
        // With lang_id empty, the receiver and onActivityResult skip their locale changes, and
        // init shows "English".
        Util.saveValueInPrefrences(mContext, "lang_id", "");
        Util.saveValueInPrefrences(mContext, "select_lang", "");
        Locale locale = new Locale("en");
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Only the resources configuration is updated; onConfigurationChanged is not called here,
        // because the screen is about to be left.
        resources.updateConfiguration(config, dm);
    }

    /**
     * Closes any earlier dialog of this kind and opens one for the given page name, for example
     * "terms.php".
     */
    private void showTrullionDialog(String name) {
        dismissTrullionDialog();
        trullionDialog = new TrullionAlertDialog(mContext,name);
        trullionDialog.show();
    }

    private void dismissTrullionDialog() {
        if (trullionDialog != null) {
            if (trullionDialog.isShowing()) {
                trullionDialog.dismiss();
            }
            trullionDialog = null;
        }
    }

    /**
     * Closes the given popup if it is showing. The field is not cleared, so a later tap checks
     * isShowing to decide.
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
     * The popup sits 15 pixels below the home label. Each of its three choices stores
     * dashboardFav, updates the label and broadcasts on the fav action.
     */
    private void showListHoldings() {
        try {
            // Any earlier popup is closed before the field is replaced.
            dismissPopup(popupWindow);
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.view_list, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupView);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Anchored as a drop-down under tv_home, so it follows that label's position on
            // screen.
            popupWindow.showAsDropDown(tv_home, 0, 15);
            TextView tv_list = popupView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = popupView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            TextView tv_days = popupView.findViewById(R.id.tv_days);
            tv_days.setTypeface(mRegular);
            tv_days.setText(getString(R.string.both));
            tv_days.setVisibility(View.VISIBLE);

            // List stores 1 and sends isFav false.
            tv_list.setOnClickListener(v2 -> {
                try {
                    dismissPopup(popupWindow);
                    tv_home.setText(getString(R.string.list));
                    Util.saveIntValueInPrefrences(mContext,"dashboardFav",1);
                    Intent intent = new Intent("com.mellevik.org.fragment.fav");
                    intent.putExtra("isFav", false);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Pinned stores 2 and sends isFav true.
            tv_fav.setOnClickListener(v2 -> {
                try {
                    dismissPopup(popupWindow);
                    tv_home.setText(getString(R.string.pinned));
                    Util.saveIntValueInPrefrences(mContext,"dashboardFav",2);
                    Intent intent = new Intent("com.mellevik.org.fragment.fav");
                    intent.putExtra("isFav", true);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Both stores 0 and also sends isFav true, so listeners must read dashboardFav to tell
            // it from pinned.
            tv_days.setOnClickListener(v2 -> {
                try {
                    dismissPopup(popupWindow);
                    tv_home.setText(getString(R.string.both));
                    Util.saveIntValueInPrefrences(mContext,"dashboardFav",0);
                    Intent intent = new Intent("com.mellevik.org.fragment.fav");
                    intent.putExtra("isFav", true);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
