/*
 * Builds the recharge screen inside a host activity: wallet balances from the stored master
 * profile, a country picker, and a three-column grid of services that the server lists for the
 * chosen country. onCreateView reads the arguments, binds the views and, when the country list
 * argument is empty, starts a silent country-list request. A picker result calls getServices,
 * which fills servicesList and servicesHashMap (operators keyed by service id) before updateData
 * attaches a new adapter; tapping an enabled service opens one of four activities. Each time the
 * fragment resumes, the stored "sixPin" and KYC preferences decide whether the top-up, setup or
 * KYC panel shows. When a request is answered with "Session Expired", getNodeAPIAuth stores a new
 * "nodeApiAuth" value and repeats that request; "Unauthenticated." leads to a dialog that sends
 * the user to LoginActivity.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.TopupOrders;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CountryList;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Services;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view that init binds, and routes them through a
 * single switch in onClick.
 */
public class PayUtilityFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    private TextView tv_no_data, tv_change, tv_country, tv_ok;
    private View rootview;
    private RecyclerView recyclerView;
    private Profile profile;
    private Context mContext;
    private AppAlertDialog appAlertDialog;
    private TextView tv_evr, tv_usd, tv_blocked_amount;
    private ArrayList<CountryList> mCountryList;
    /**
     * mClick records whether the latest country-list call should open the picker once it succeeds,
     * and getNodeAPIAuth reuses it on retry. isRunning is true only while a country-list request
     * is in flight, which stops a second request from overlapping it.
     */
    private boolean mClick, isRunning;
    private LinearLayout ll_qrcode, ll_payutiity, ll_orders, ll_select_services, ll_country, ll_topup,
            ll_setup, ll_kyc;
    /**
     * Scratch list used while parsing services: a new list is built for each service, so after
     * parsing it holds only the last service's operators.
     */
    private ArrayList<Services> operatorList;
    /**
     * Maps a service_id to its operator list. A service whose operators array is empty or missing
     * gets no key, and the row click handler then sends no operator list.
     */
    private HashMap<String, ArrayList<Services>> servicesHashMap;
    private MellevikDbHelper dbHelper;
    private TransparentProgressDialog dialog;
    private PayUtilityAdapter adapter;
    /**
     * Holds one entry per service parsed from getServicesList. The adapter is given this same list
     * object.
     */
    private List<Services> servicesList;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Set by the Later button. Once true, onResume stops calling showKYC for the rest of this
     * fragment instance's life.
     */
    private boolean isLater;
    private Typeface msemibold, mRegular, mmedium;
    /**
     * The selected country. It comes from the "countryList" argument or from the picker result,
     * and the "trefresh" broadcast sets it back to null. The session retry and the service click
     * handler both read it.
     */
    private CountryList mCountry;
    private TextView tv_later, tv_continue, tv_transacDesc, tv_setuppin, tv_selectservices, tv_kyc, tv_kyc_no, tv_kyc_email;
    private String countryName;
    /**
     * isHome false makes onResume take over the back key. isRedeem is passed unchanged to
     * whichever service activity a row opens.
     */
    private boolean isHome, isSlide, isRedeem;
    /**
     * Glide request builder obtained through GlideToVectorYou. It loads the country logo into
     * iv_pic.
     */
    private RequestBuilder<PictureDrawable> requestBuilder;
    private ImageView iv_pic, iv_pic_logo;

    /**
     * Supplies no arguments, so getArguments() is null: isHome stays false and mCountryList stays
     * the empty list from getExtras, and onCreateView then fetches the countries.
     */
    public static PayUtilityFragment newInstance() {
        return new PayUtilityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated outside the try, so the fragment still returns a layout even if a
        // later setup step throws.
        rootview = inflater.inflate(R.layout.activity_topup, container, false);
        try {
            mContext = getActivity();
            // Must run before the emptiness check below, because it replaces mCountryList with
            // either a new empty list or the "countrys" argument.
            getExtras();
            init();
            // dbHelper is assigned in init, so this line depends on init having run. Any "profile"
            // argument read by getExtras is overwritten here by the database copy.
            profile = dbHelper.getMasterProfile();
            displayProfile(profile);

            // A fetch starts only when the list exists and is empty. If the "countrys" key maps to
            // null, no fetch happens. Passing false means no progress dialog appears and the
            // picker does not open when the request succeeds.
            if (mCountryList != null && mCountryList.isEmpty()) {
                getCountryList(false);
            }
            // Shows the country passed as an argument. This does not fetch services, so the grid
            // has no adapter until a country is picked.
            setData();

            // Listens for "tokens" and "trefresh" updates; onDestroy unregisters the receiver.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.MainScreen"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    /**
     * Copies the argument country into the header: its name, whether the grid or the no-data text
     * shows, and its logo. It does nothing when no country was passed.
     */
    private void setData() {
        try {
            if (mCountry != null) {
                countryName = mCountry.getCountry_name();
                if (countryName != null && !TextUtils.isEmpty(countryName)) {
                    tv_country.setText(countryName);
                }
                String countryid = mCountry.getId();
                // Only an empty id string hides the grid and the change label. A null id takes the
                // else branch and shows them.
                if (countryid != null && countryid.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    tv_change.setVisibility(View.GONE);
                } else {
                    tv_change.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                }
                String logo = mCountry.getLogo();
                if (logo != null && !TextUtils.isEmpty(logo)) {
                    Uri uri = Uri.parse(logo);

                    // The logo string is parsed as a Uri and loaded with a cross-fade,
                    // center-cropped into iv_pic.
                    requestBuilder.load(uri).transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCrop()).into(iv_pic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ll_kyc.setVisibility(View.GONE);
            Util.showLog("setUserVisibleHint pay onResume");
            // A non-empty decrypted "sixPin" value selects the top-up panel. Otherwise the setup
            // panel shows, and its tv_ok opens TransactionSetupActivity.
            String sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                ll_topup.setVisibility(View.VISIBLE);
                ll_setup.setVisibility(View.GONE);

                // After the user taps Later, the top-up panel stays in place and the KYC prompt is
                // not shown again.
                if (!isLater) {
                    showKYC();
                }
            } else {
                ll_topup.setVisibility(View.GONE);
                ll_setup.setVisibility(View.VISIBLE);
            }

            // Only when the fragment is not on the home screen does the back key get handled here.
            // The view must be focusable and focused to receive key events.
            if (!isHome) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // Installing the listener again on every resume replaces the earlier one rather
                // than stacking them.
                getView().setOnKeyListener((v, keyCode, event) -> {
                    // Acts on key-up only, so a single back press finishes the host once.
                    // Returning true consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Gives the same result as tapping ll_home: RESULT_OK with "close" set to
                        // true, then the host activity finishes.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("close", true);
                        ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                        ((Activity) mContext).finish();
                        return true;
                    } else return false;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views of the shared activity_topup layout, hides the parts this screen does not
     * use (header, banner, view pager, tabs, QR code, logo), and sets typefaces and click
     * listeners. If a step throws, the exception is caught here and the fields after that step
     * stay null.
     */
    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            // Used by onCreateView, the "tokens" broadcast and the row click handler to read the
            // master profile.
            dbHelper = MellevikApplication.getDBInstance();
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            ll_payutiity = (LinearLayout) rootview.findViewById(R.id.ll_payutiity);
            rootview.findViewById(R.id.ll_header).setVisibility(View.GONE);
            View ll_home_banner = rootview.findViewById(R.id.ll_main);
            ll_home_banner.setVisibility(View.GONE);

            recyclerView = (RecyclerView) rootview.findViewById(R.id.rv_pay);
            recyclerView.setVisibility(View.VISIBLE);
            // Lays the services out three per row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);

            // Tells the RecyclerView that adapter changes do not alter its own size, so it skips
            // re-measuring.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);

            rootview.findViewById(R.id.viewpager_content).setVisibility(View.GONE);
            rootview.findViewById(R.id.tabs).setVisibility(View.GONE);

            tv_evr = (TextView) rootview.findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular, Typeface.BOLD);
            tv_usd = (TextView) rootview.findViewById(R.id.tv_usd);
            tv_usd.setTypeface(mRegular);
            tv_blocked_amount = (TextView) rootview.findViewById(R.id.tv_blocked_amount);
            tv_blocked_amount.setTypeface(mRegular);
            ll_qrcode = (LinearLayout) rootview.findViewById(R.id.ll_qrcode);
            ll_qrcode.setVisibility(View.GONE);

            TextView tv_title = (TextView) rootview.findViewById(R.id.tv_title);
            // TextView.setTextSize(float) reads the value as scaled pixels (sp).
            tv_title.setTextSize(18);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.recharge_new));
            tv_title.setTypeface(msemibold);
            rootview.findViewById(R.id.iv_logo).setVisibility(View.GONE);
            LinearLayout ll_home = (LinearLayout) rootview.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);

            ll_orders = (LinearLayout) rootview.findViewById(R.id.ll_orders);
            ll_orders.setVisibility(View.VISIBLE);
            ll_orders.setOnClickListener(this);

            ll_country = (LinearLayout) rootview.findViewById(R.id.ll_country);
            ll_country.setOnClickListener(this);
            tv_country = (TextView) rootview.findViewById(R.id.tv_country);
            tv_country.setOnClickListener(this);
            tv_country.setTypeface(mRegular);

            tv_no_data = (TextView) rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);

            iv_pic = rootview.findViewById(R.id.iv_pic);
            iv_pic_logo = rootview.findViewById(R.id.iv_pic_logo);

            tv_change = (TextView) rootview.findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);

            tv_ok = rootview.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);

            ll_topup = (LinearLayout) rootview.findViewById(R.id.ll_topup);
            ll_setup = (LinearLayout) rootview.findViewById(R.id.ll_setup);


            tv_transacDesc = rootview.findViewById(R.id.tv_transacDesc);
            tv_transacDesc.setTypeface(mRegular);

            String alertExample = getString(R.string.transactionpinAlert);

            // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
            tv_transacDesc.setText(Html.fromHtml(alertExample));
            ll_select_services = (LinearLayout) rootview.findViewById(R.id.ll_select_services);
            tv_selectservices = rootview.findViewById(R.id.tv_selectservices);
            tv_selectservices.setTypeface(mRegular);
            // Needs getActivity() to be non-null; onActivityResult rebuilds the builder if it is
            // still null.
            initReqBuilder();

            tv_setuppin = rootview.findViewById(R.id.tv_setuppin);
            tv_setuppin.setTypeface(mRegular);
            tv_kyc = rootview.findViewById(R.id.tv_kyc);
            tv_kyc.setTypeface(mRegular);
            // tv_kyc shares the Continue handling in onClick, so tapping the message text can also
            // open KYC.
            tv_kyc.setOnClickListener(this);

            tv_kyc_no = rootview.findViewById(R.id.tv_kyc_no);
            tv_kyc_no.setTypeface(mRegular);
            tv_kyc_email = rootview.findViewById(R.id.tv_kyc_email);
            tv_kyc_email.setTypeface(mRegular);

            ll_kyc = rootview.findViewById(R.id.ll_kyc);
            tv_continue = rootview.findViewById(R.id.tv_continue);
            tv_continue.setTypeface(mRegular);
            tv_continue.setOnClickListener(this);
            tv_later = rootview.findViewById(R.id.tv_later);
            tv_later.setTypeface(mRegular);
            // tv_later is shown only by showKYC, and only when "kycMandatory" is "0".
            tv_later.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Glide builder tied to the host activity. Any failure is only printed, which
     * leaves requestBuilder null.
     */
    private void initReqBuilder() {
        try {
            requestBuilder = GlideToVectorYou
                    .init()
                    .with(getActivity())
                    .getRequestBuilder();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getExtras() {
        try {
            // Starting from an empty list, rather than null, is what makes onCreateView fetch the
            // countries when no "countrys" argument is given.
            mCountryList = new ArrayList<>();
            Bundle b = getArguments();
            if (b != null) {
                // Each key is read only if present, so a missing key leaves the field at its
                // default: false for the flags, null for the parcelables.
                if (b.containsKey("isHome")) {
                    isHome = b.getBoolean("isHome");
                }
                if (b.containsKey("isSlide")) {
                    isSlide = b.getBoolean("isSlide");
                }
                if (b.containsKey("profile")) {
                    profile = b.getParcelable("profile");
                }
                if (b.containsKey("countryList")) {
                    // "countryList" holds one selected CountryList here, while "countrys" holds
                    // the whole list.
                    mCountry = b.getParcelable("countryList");
                }
                if (b.containsKey("countrys")) {
                    mCountryList = b.getParcelableArrayList("countrys");
                }
                if (b.containsKey("isRedeem")) {
                    isRedeem = b.getBoolean("isRedeem");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes balances from a profile. Each value is written only when it is non-empty, so an empty
     * value keeps the text shown before.
     */
    public void displayProfile(Profile profile) {
        try {
            if (profile != null) {
                String tokens = profile.getTokens();
                if (tokens != null && !TextUtils.isEmpty(tokens)) {
                    // For example, tokens "100" gives "100 EVR".
                    tv_evr.setText(tokens + " EVR");
                }

                String currencySymbol = profile.getCurrencySymbol();
                String price = profile.getPrice();
                if (price != null && !TextUtils.isEmpty(price)) {
                    // For example, symbol "€" with price "12.50" gives "€ 12.50". With no symbol,
                    // the same price gives "$ 12.50".
                    if (currencySymbol != null && !TextUtils.isEmpty(currencySymbol)) {
                        tv_usd.setText(currencySymbol + " " + price);
                    } else {
                        tv_usd.setText("$ " + price);
                    }
                }

                String totalBlockedTokens = profile.getTotalBlockedTokens();
                if (totalBlockedTokens != null && !TextUtils.isEmpty(totalBlockedTokens)) {
                    tv_blocked_amount.setText(totalBlockedTokens + " EVR");
                    // This makes the blocked amount visible, but nothing here hides it again when
                    // the value later becomes empty.
                    tv_blocked_amount.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles local broadcasts from the main screen. An intent carrying "tokens" reloads the
     * balances, one carrying "trefresh" resets the country selection, and "tokens" wins if both
     * are present.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    if (intent.hasExtra("tokens")) {
                        // Reads the profile again from the database rather than from the intent,
                        // so the broadcast only signals that something changed.
                        profile = dbHelper.getMasterProfile();
                        displayProfile(profile);
                    } else if (intent.hasExtra("trefresh")) {
                        // Clearing mCountry also stops a pending service retry in getNodeAPIAuth
                        // from running.
                        mCountry = null;
                        tv_country.setText(getString(R.string.select_country));
                        // Restores the select-country state: the placeholder logo shows again and
                        // the grid is replaced by the no-data text. servicesList and the adapter
                        // themselves are left as they are.
                        iv_pic.setVisibility(View.GONE);
                        iv_pic_logo.setVisibility(View.VISIBLE);
                        tv_change.setVisibility(View.GONE);
                        ll_select_services.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dismissTokenExpireDialog();
            dismissProgress();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatches taps by view id; ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.ll_home:
                // Ends the host activity with RESULT_OK and "close" set to true, then runs the
                // slide-to-right exit animation.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("close", true);
                ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) mContext).finish();

                ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_orders:
                // Opens the order history and plays the push-left transition.
                startActivity(new Intent(mContext, TopupOrders.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_country:
            case R.id.tv_country:
                // The picker opens only when countries are already loaded. With a null or empty
                // list the tap does nothing, and no fetch starts from here.
                if (mCountryList != null && !mCountryList.isEmpty()) {
                    startActivity();
                }
                break;
            case R.id.tv_ok:
                // Opens pin setup. isHome is set to true for that activity.
                Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                intent.putExtra("isHome", true);
                startActivity(intent);
                break;
            case R.id.tv_kyc:
            case R.id.tv_continue:
                // Opens KYC only when "kycVerif" equals "1", ignoring case, which is the same
                // status in which showKYC shows tv_continue. For other statuses the tap does
                // nothing.
                String kycVerif = Util.getValuePreferences(mContext, "kycVerif");
                if (kycVerif != null && !TextUtils.isEmpty(kycVerif) && kycVerif.equalsIgnoreCase("1")) {
                    Intent kycIntent = new Intent(mContext, KYCStartActivity.class);
                    mContext.startActivity(kycIntent);
                }
                break;
            case R.id.tv_later:
                // Skips KYC for this instance: the next onResume will not call showKYC, and the
                // top-up panel shows at once.
                isLater = true;
                ll_kyc.setVisibility(View.GONE);
                ll_topup.setVisibility(View.VISIBLE);
                ll_setup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Dismisses any dialog already open first, so at most one progress dialog exists and the field
     * always points to the visible one.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Safe to call repeatedly: it dismisses only a showing dialog and always clears the field.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Loads the countries for the picker. isClick true shows a progress dialog, opens the picker
     * on success and shows an alert on failure. isClick false runs silently apart from a failure
     * alert.
     */
    private void getCountryList(final boolean isClick) {
        try {
            // mClick is set before the running check, so a call with isClick true during an
            // in-flight request makes that request's success path open the picker.
            this.mClick = isClick;
            // check if request is already running
            if (isRunning) {
                // A second call while a request is running only shows a progress dialog and waits
                // for the running request to finish.
                if (isClick) {
                    showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                }
                return;
            }

            if (!Util.isNetworkAvailable(mContext)) {
                // Without a network the alert appears even for a silent call, and isRunning stays
                // false.
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }

            if (isClick) {
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            }

            // The new list is filled in place by the success callback, and whatever list was
            // loaded before is discarded even if the request fails.
            mCountryList = new ArrayList<>();
            isRunning = true;

            // The user id, the "nodeApiAuth" session value and the token pair come from
            // preferences. getNodeAPIAuth renews the session value.
            String uId = Util.getValuePreferences(mContext, "userId");
            String sId = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authToken = Util.getValuePreferences(mContext, "token");
            String authTokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("uUid", uId);
            parmas.put("sessionId", sId);
            parmas.put("app_name", "MELLEVIK");

            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            // The header is the stored token type and token joined by a single space.
            header.put("Authorization", authTokenType + " " + authToken);
            Util.showLog("getCountries req " + parmas.toString());
            // The request is named "buyProductCountriesList". The callback's own showProgress is
            // left empty because the fragment manages its own dialog.
            new CallRequest(mContext, "buyProductCountriesList", header, parmas, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        Util.showLog("getCountries suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            // getString throws when "status" or "Result" is missing; the catch
                            // below then clears isRunning and closes the dialog without an alert.
                            String status = jsonObject.getString("status");
                            if (status != null && !(TextUtils.isEmpty(status))) {

                                String res = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    // This local name shadows the field, so the field is reached
                                    // as PayUtilityFragment.this.mCountryList.
                                    CountryList mCountryList;

                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        // "Result" is a JSON array sent as text, so it is parsed a
                                        // second time here.
                                        JSONArray jsonArray = new JSONArray(res);
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jobj = jsonArray.getJSONObject(i);
                                                if (jobj != null && jobj.length() > 0) {
                                                    String cId = jobj.getString("countryid");
                                                    String cName = jobj.getString("country_name");
                                                    String cTtId = jobj.getString("country_ttid");
                                                    String cPrefix = jobj.getString("dialing_code");
                                                    String cCurrencyCode = jobj.getString("currency_code");
                                                    String cLogo = jobj.getString("image_path");


                                                    // dialing_code is passed as both the third and the
                                                    // fifth argument. countryid is set separately
                                                    // afterwards.
                                                    mCountryList = new CountryList(cTtId, cName, cPrefix, cCurrencyCode, cPrefix, cLogo);
                                                    mCountryList.setCountryId(cId);

                                                    PayUtilityFragment.this.mCountryList.add(mCountryList);
                                                }
                                            }
                                        }
                                        // Only a non-empty list counts as success: the flag is
                                        // cleared, the dialog closed, and the picker opened if
                                        // mClick is set. The return skips the error tail below.
                                        if (PayUtilityFragment.this.mCountryList != null && !PayUtilityFragment.this.mCountryList.isEmpty()) {
                                            isRunning = false;
                                            dismissProgress();
                                            if (mClick) {
                                                startActivity();
                                            }
                                            return;
                                        }
                                    }

                                } else if (res != null && !TextUtils.isEmpty(res)) {
                                    // "Unauthenticated." shows the token dialog and then falls
                                    // through to the error tail. "Session Expired" clears
                                    // isRunning and renews the session, which repeats this request
                                    // with mClick, leaving the progress dialog up for the retry.
                                    if (res.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (res.equalsIgnoreCase("Session Expired")) {
                                        isRunning = false;
                                        getNodeAPIAuth(false);
                                        return;
                                    }
                                }

                            }
                        }

                        // Shared error tail for an empty response, an empty list or an unknown
                        // status. The alert depends on the isClick argument of this call, not on
                        // mClick.
                        isRunning = false;
                        dismissProgress();
                        if (isClick) {
                            appAlertDialog.show(getString(R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error clears the state without any alert.
                        isRunning = false;
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());

                        // A transport failure always shows the alert, even for the silent fetch
                        // started by onCreateView.
                        isRunning = false;
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.unable_connect));

                        // The error body is parsed as JSON for logging only. A body that is not
                        // JSON throws and is caught.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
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
     * Private overload with no parameters, separate from Fragment.startActivity(Intent). It sends
     * the whole list under the "countryList" key and uses request code 14, which onActivityResult
     * matches.
     */
    private void startActivity() {
        Intent intent = new Intent(mContext, CountrysListActivity.class);
        intent.putExtra("countryList", mCountryList);
        startActivityForResult(intent, 14);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data updates the header. A cancelled picker leaves the
        // current country as it is.
        if (requestCode == 14) {
            // The picked country replaces mCountry and updates the header name, the grid
            // visibility and the logo, and it triggers a service fetch.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    mCountry = data.getParcelableExtra("countryList");
                    if (mCountry != null) {

                        countryName = mCountry.getCountry_name();
                        tv_country.setText(countryName);
                        String countryid = mCountry.getId();
                        // Same rule as setData: only an empty id hides the grid. tv_change is left
                        // for updateData to show once services load.
                        if (countryid != null && countryid.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        }
                        // Only a null id returns early in getServices, so an empty id is still
                        // sent to the server.
                        getServices(countryid);
                        String logo = mCountry.getLogo();
                        if (logo != null && !TextUtils.isEmpty(logo)) {
                            Uri uri = Uri.parse(logo);
                            // Swaps the placeholder logo for the country image.
                            iv_pic_logo.setVisibility(View.GONE);
                            iv_pic.setVisibility(View.VISIBLE);
                            // Builds the builder if it is still null, so the load below always has
                            // one.
                            if (requestBuilder == null) {
                                initReqBuilder();
                            }
                            requestBuilder.load(uri).transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions().centerCrop()).into(iv_pic);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the services and operators for a country. The shared lists and map are rebuilt from
     * the reply, and the grid is refreshed through updateData. A null id only closes the dialog
     * and leaves the lists untouched.
     */
    private void getServices(String countryId) {
        try {
            if (countryId == null) {
                dismissProgress();
                return;
            }

            // All three collections are replaced before the request, so services from the previous
            // country never mix with the new ones.
            servicesList = new ArrayList<>();
            operatorList = new ArrayList<>();
            servicesHashMap = new HashMap<>();
            // This dialog replaces any one still open from the country-list or session flows.
            showProgress(getString(R.string.pleasewait));
            String uId = Util.getValuePreferences(mContext, "userId");
            String sId = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authToken = Util.getValuePreferences(mContext, "token");
            String authTokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("uUid", uId);
            parmas.put("sessionId", sId);
            parmas.put("app_name", "MELLEVIK");
            // The same fields as the country request, plus the selected country_id.
            parmas.put("country_id", countryId);

            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            header.put("Authorization", authTokenType + " " + authToken);

            Util.showLog("params" + parmas);
            new CallRequest(mContext, "getServicesList", header, parmas, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("getServicesList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !(TextUtils.isEmpty(status))) {

                                String res = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        // "Result" is a JSON object sent as text, parsed into an
                                        // object holding "Reloadminamount" and "services".
                                        JSONObject jsonObject1 = new JSONObject(res);
                                        if (jsonObject1.length() > 0) {
                                            // Read once and copied into every service as its
                                            // minimum amount. It defaults to 0 when absent or
                                            // unreadable; for example, "Reloadminamount": 5 gives
                                            // each service a minimum of 5.
                                            int reloadminamount = 0;
                                            if (jsonObject1.has("Reloadminamount")) {
                                                try {
                                                    reloadminamount = jsonObject1.getInt("Reloadminamount");
                                                    Util.showLog("Reloadminamount " + reloadminamount);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // getString returns the array's JSON text, which is
                                            // then parsed back into a JSONArray.
                                            String services = jsonObject1.getString("services");
                                            if (services != null && !(TextUtils.isEmpty(services))) {
                                                JSONArray jsonArray = new JSONArray(services);
                                                if (jsonArray.length() > 0) {

                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jobj = jsonArray.getJSONObject(i);
                                                        if (jobj != null && jobj.length() > 0) {

                                                            String sId = jobj.getString("service_id");
                                                            String sName = jobj.getString("service");
                                                            String sImageUrl = jobj.getString("icon");
                                                            // getInt throws if "status" is missing; the outer
                                                            // catch then shows only the services parsed so far.
                                                            // The adapter treats 1 as enabled.
                                                            int serviceStatus = jobj.getInt("status");

                                                            Util.showLog("serviceId " + sId + " " + sName);

                                                            // The icon goes through setsImageUrl, while
                                                            // operators below use setImageUrl; the adapter reads
                                                            // getsImageUrl.
                                                            Services service = new Services(sId, sName);
                                                            service.setMinAmount(reloadminamount);
                                                            service.setsImageUrl(sImageUrl);
                                                            service.setServiceStatus(serviceStatus);
                                                            servicesList.add(service);

                                                            // A fresh list per service, so each map entry owns
                                                            // its own operator list.
                                                            operatorList = new ArrayList<>();
                                                            String operators = jobj.getString("operators");
                                                            if (operators != null && !(TextUtils.isEmpty(operators))) {
                                                                JSONArray jsonArray1 = new JSONArray(operators);
                                                                if (jsonArray1.length() > 0) {
                                                                    for (int y = 0; y < jsonArray1.length(); y++) {
                                                                        JSONObject jobj1 = jsonArray1.getJSONObject(y);
                                                                        if (jobj1 != null && jobj1.length() > 0) {
                                                                            // Each operator keeps "id", "text" and "image_path".
                                                                            String oId = jobj1.getString("id");
                                                                            String oName = jobj1.getString("text");
                                                                            String oLogo = jobj1.getString("image_path");

                                                                            Services mService = new Services(oId, oName);
                                                                            mService.setImageUrl(oLogo);

                                                                            operatorList.add(mService);
                                                                        }
                                                                    }
                                                                }

                                                                // Only non-empty operator lists go into the map. For
                                                                // example, a service with two operators stores a
                                                                // list of two, while one with none gets no key.
                                                                if (operatorList != null && !operatorList.isEmpty()) {
                                                                    servicesHashMap.put(sId, operatorList);
                                                                }
                                                            }

                                                            Util.showLog("operatorList " + sName + " " + operatorList.size());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Any non-success status ends without updateData.
                                    // "Unauthenticated." closes the dialog and opens the token
                                    // dialog; "Session Expired" renews the session, and
                                    // getNodeAPIAuth calls getServices again with mCountry's id.
                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissProgress();
                                            showTokenExpireDialog();
                                            return;
                                        } else if (res.equalsIgnoreCase("Session Expired")) {
                                            // Clears the country-list flag even though this is the
                                            // services flow.
                                            isRunning = false;
                                            getNodeAPIAuth(true);
                                            return;
                                        }
                                    }
                                    // Any other failure status closes the dialog silently, leaving
                                    // the grid as it was.
                                    dismissProgress();
                                    return;
                                }
                            } else {
                                dismissProgress();
                                return;
                            }
                        } else {
                            dismissProgress();
                            return;
                        }
                        // Reached on Success, even with an empty or missing services array;
                        // updateData then shows the alert when nothing was parsed.
                        dismissProgress();
                        updateData();

                    } catch (Exception e) {
                        // A parse error part-way through still shows the services parsed before
                        // it.
                        e.printStackTrace();
                        dismissProgress();
                        updateData();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());

                        // After a transport failure updateData sees the list emptied above and
                        // shows the generic alert.
                        dismissProgress();
                        updateData();

                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    Util.showLog("jsonObject " + jsonObject.toString());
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
     * Shows the grid for the parsed services, or an alert when the list is empty. A new adapter is
     * created each time, and on an empty list any previous adapter stays attached.
     */
    private void updateData() {
        try {
            if (servicesList != null && !servicesList.isEmpty()) {
                tv_change.setVisibility(View.VISIBLE);
                ll_select_services.setVisibility(View.VISIBLE);

                adapter = new PayUtilityAdapter(mContext, servicesList);
                recyclerView.setAdapter(adapter);
            } else {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_somethingwrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open token dialog with a new one. Confirming resets the "isProfile" and
     * "verify_email" preferences, applies the language setting, and restarts the app at
     * LoginActivity.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String message) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing activities, so back does
                // not return to this screen.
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

    /**
     * Like dismissProgress: dismisses the dialog only if it is showing and always clears the
     * field.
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
     * Requests a new session value and stores it as "nodeApiAuth", which both other requests send
     * as sessionId. On success it repeats the country request (isService false) or the service
     * request (isService true).
     */
    private void getNodeAPIAuth(final boolean isService) {
        try {
            String uId = Util.getValuePreferences(mContext, "userId");
            String authToken = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("user_id", uId);
            parmas.put("app_name", "MELLEVIK");

            HashMap<String, String> header = new HashMap<>();
            header.put("Accept", "application/json");
            // This request sends user_id rather than uUid and carries no sessionId, since it is
            // the call that renews it.
            header.put("Authorization", tokenType + " " + authToken);
            Util.showLog("rNodeApi req " + parmas.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", header, parmas, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !(TextUtils.isEmpty(status))) {
                                if (status.equalsIgnoreCase("Success")) {
                                    String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                    Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                    // The country request is always repeated. The service request
                                    // is repeated only while mCountry is still set, because a
                                    // "trefresh" broadcast may have cleared it.
                                    if (!isService || mCountry != null) {
                                        // the request that met the expired session, again
                                        if (isService) {
                                            getServices(mCountry.getId());
                                        } else {
                                            // mClick carries the original tap state into the
                                            // repeated request.
                                            getCountryList(mClick);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // Any outcome without a retry closes the dialog. No alert is shown.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Reads the error body as JSON: an "error" key is checked before "message",
                    // and "Unauthenticated." in either opens the token dialog. Other errors are
                    // only logged.
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());

                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                                if (volleyError.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        if (jsonObject.has("error")) {
                                            String msg = jsonObject.getString("error");
                                            if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String msg = jsonObject.getString("message");
                                            if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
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
                public void showProgress() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner class, so row clicks can read the fragment's profile, mCountry, servicesHashMap and
     * isRedeem. It renders the list it is given without copying it.
     */
    private class PayUtilityAdapter extends RecyclerView.Adapter<PayUtilityHolder> {

        /**
         * Shadows the fragment's field; updateData passes in the same context.
         */
        private Context mContext;
        private List<Services> services;

        private PayUtilityAdapter(Context mContext, List<Services> services) {
            this.mContext = mContext;
            this.services = services;

            // services.size() requires a non-null list, and updateData only ever passes a
            // non-empty one.
            Util.showLog("count " + services.size());
        }

        @Override
        public PayUtilityHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payutility, parent, false);

            return new PayUtilityHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final PayUtilityHolder holder, int position) {
            try {
                // Shadows the adapter's list field, so this.services is needed to reach the list.
                final Services services = this.services.get(position);
                final String serviceId = services.getServiceId();
                final String serviceName = services.getServiceName();
                holder.tv_serviceName.setText(serviceName);

                String sImageUrl = services.getsImageUrl();

                final int status = services.getServiceStatus();

                // Status 1 enables the row with the darker text colour "#666666". Any other value
                // disables it and uses the lighter "#9b9b9b".
                if (status == 1) {
                    holder.ll_content.setEnabled(true);
                    holder.tv_serviceName.setTextColor(Color.parseColor("#666666"));
                } else {
                    holder.tv_serviceName.setTextColor(Color.parseColor("#9b9b9b"));
                    holder.ll_content.setEnabled(false);
                }

                if (sImageUrl != null && !TextUtils.isEmpty(sImageUrl)) {
                    // Loads the icon as a 200 by 200 bitmap, skipping both the disk and memory
                    // caches, and falls back to the launcher icon on error.
                    GlideApp.with(mContext).asBitmap().load(sImageUrl)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .error(R.drawable.ic_launcher)
                            .into(holder.iv_logo);
                }

                // The status was captured at bind time, so the click handler checks it again
                // before doing anything.
                holder.ll_content.setOnClickListener(view -> {
                    if (status == 1) {
                        try {
                            // Re-read: the wallet tab stores the balances after this tab was built.
                            profile = dbHelper.getMasterProfile();
                            // Defaults to an empty list for a service that has no map entry.
                            ArrayList<Services> operatorList = new ArrayList<>();
                            if (servicesHashMap != null && !servicesHashMap.isEmpty() && servicesHashMap.containsKey(serviceId)) {
                                operatorList = servicesHashMap.get(serviceId);
                            }
                            // Ids are compared ignoring case. These two go to RechargeActivity.
                            if (serviceId.equalsIgnoreCase("123456") || serviceId.equalsIgnoreCase("7")) {
                                Intent intent = new Intent(mContext, RechargeActivity.class);
                                if (mCountry != null) {
                                    intent.putExtra("country", mCountry);
                                }
                                intent.putExtra("profile", profile);
                                // This is the single row's Services, passed whole.
                                intent.putExtra("services", services);
                                intent.putExtra("isRedeem", isRedeem);
                                // The operator list is attached only when non-empty; the same rule
                                // applies in every branch.
                                if (operatorList != null && !operatorList.isEmpty()) {
                                    intent.putParcelableArrayListExtra("operatorList", operatorList);
                                }
                                startActivity(intent);

                            } else if (serviceId.equalsIgnoreCase("1") || serviceId.equalsIgnoreCase("6") || serviceId.equalsIgnoreCase("4") || serviceId.equalsIgnoreCase("14") || serviceId.equalsIgnoreCase("10")) {
                                // This id set goes to DthActivity with the same extras.
                                Intent intent = new Intent(mContext, DthActivity.class);
                                if (mCountry != null) {
                                    intent.putExtra("country", mCountry);
                                }
                                intent.putExtra("profile", profile);
                                intent.putExtra("services", services);
                                intent.putExtra("isRedeem", isRedeem);
                                if (operatorList != null && !operatorList.isEmpty()) {
                                    intent.putParcelableArrayListExtra("operatorList", operatorList);
                                }
                                startActivity(intent);

                            } else if (serviceId.equalsIgnoreCase("1234569") || serviceId.equalsIgnoreCase("1234568")) {
                                // These two ids go to UtilityActivity.
                                Intent intent = new Intent(mContext, UtilityActivity.class);
                                if (mCountry != null) {
                                    intent.putExtra("country", mCountry);
                                }
                                intent.putExtra("profile", profile);
                                intent.putExtra("services", services);
                                intent.putExtra("isRedeem", isRedeem);
                                if (operatorList != null && !operatorList.isEmpty()) {
                                    intent.putParcelableArrayListExtra("operatorList", operatorList);
                                }
                                startActivity(intent);

                            } else {
                                // Any id not listed above goes to OtherActivity.
                                Intent intent = new Intent(mContext, OtherActivity.class);
                                if (mCountry != null) {
                                    intent.putExtra("country", mCountry);
                                }
                                intent.putExtra("profile", profile);
                                intent.putExtra("services", services);
                                intent.putExtra("isRedeem", isRedeem);
                                if (operatorList != null && !operatorList.isEmpty()) {
                                    intent.putParcelableArrayListExtra("operatorList", operatorList);
                                }
                                startActivity(intent);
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
        public int getItemCount() {
            // The row count follows the list passed to the constructor.
            return services.size();
        }

    }

    /**
     * Inner class, so it can use the fragment's mRegular typeface. It caches the three row views
     * for binding.
     */
    private class PayUtilityHolder extends RecyclerView.ViewHolder {

        private TextView tv_serviceName;
        private ImageView iv_logo;
        private LinearLayout ll_content;

        private PayUtilityHolder(View itemView) {
            super(itemView);

            tv_serviceName = (TextView) itemView.findViewById(R.id.tv_serviceName);
            tv_serviceName.setTypeface(mRegular);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }

    /**
     * Called only from onResume, when a pin is set and Later has not been tapped. It maps
     * "kycVerif" to a panel: "1" asks the user to start KYC, "2" and "4" show a status with
     * contact details, and anything else leaves the top-up panel in place.
     */
    private void showKYC() {
        try {

            // Hidden first, so Later reappears only where "kycMandatory" is "0".
            tv_later.setVisibility(View.GONE);
            String status = Util.getValuePreferences(mContext, "kycVerif");
            String kycMobile = Util.getValuePreferences(mContext, "kycMobile");
            String kycEmail = Util.getValuePreferences(mContext, "kycEmail");
            String kycMandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (status != null && !TextUtils.isEmpty(status)) {
                // Status "1" shows the KYC panel with Continue, which onClick accepts only for
                // this status.
                if (status.equalsIgnoreCase("1")) {
                    ll_topup.setVisibility(View.GONE);
                    ll_kyc.setVisibility(View.VISIBLE);
                    tv_continue.setVisibility(View.VISIBLE);

                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        tv_later.setVisibility(View.VISIBLE);
                    }

                    String message = Util.getValuePreferences(mContext, "kycText");
                    // A literal "null" string is treated as absent, like null or empty, and the
                    // resource text is used instead.
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = getString(R.string.verfy_kyc);
                    }
                    tv_kyc.setText(Html.fromHtml(message));
                } else if (status.equalsIgnoreCase("2")) {

                    // Status "2" hides Continue. The default text fills the kyc_status resource
                    // with "processing".
                    String message = Util.getValuePreferences(mContext, "kycText");

                    tv_continue.setVisibility(View.GONE);

                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        tv_later.setVisibility(View.VISIBLE);
                    }

                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    }

                    ll_topup.setVisibility(View.GONE);
                    ll_kyc.setVisibility(View.VISIBLE);
                    tv_kyc.setText(Html.fromHtml(message));

                    if (kycMobile != null && !TextUtils.isEmpty(kycMobile) && !kycMobile.equalsIgnoreCase("null")) {
                        // Prefixes the stored mobile with ": ". Both this field and the email
                        // field are made visible here but never hidden again.
                        tv_kyc_no.setText(Html.fromHtml(": " + kycMobile));
                        tv_kyc_no.setVisibility(View.VISIBLE);
                    }

                    if (kycEmail != null && !TextUtils.isEmpty(kycEmail) && !kycEmail.equalsIgnoreCase("null")) {
                        tv_kyc_email.setText(Html.fromHtml(": " + kycEmail));
                        tv_kyc_email.setVisibility(View.VISIBLE);
                    }

                } else if (status.equalsIgnoreCase("4")) {
                    // Status "4" matches "2", except that the default text uses "resubmit".
                    ll_topup.setVisibility(View.GONE);
                    ll_kyc.setVisibility(View.VISIBLE);
                    tv_continue.setVisibility(View.GONE);

                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        tv_later.setVisibility(View.VISIBLE);
                    }

                    String message = Util.getValuePreferences(mContext, "kycText");
                    if (message == null || TextUtils.isEmpty(message) || message.equalsIgnoreCase("null")) {
                        message = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "resubmit");
                    }

                    tv_kyc.setText(Html.fromHtml(message));

                    if (kycMobile != null && !TextUtils.isEmpty(kycMobile) && !kycMobile.equalsIgnoreCase("null")) {
                        tv_kyc_no.setText(Html.fromHtml(": " + kycMobile));
                        tv_kyc_no.setVisibility(View.VISIBLE);
                    }

                    if (kycEmail != null && !TextUtils.isEmpty(kycEmail) && !kycEmail.equalsIgnoreCase("null")) {
                        tv_kyc_email.setText(Html.fromHtml(": " + kycEmail));
                        tv_kyc_email.setVisibility(View.VISIBLE);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
