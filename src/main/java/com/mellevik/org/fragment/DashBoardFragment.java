/*
 * Hosts the dashboard screen: a ViewPager of feature pages under a TabLayout strip, plus the
 * network calls that keep the signed-in user's cached profile and settings current. init builds
 * the tab set once, from integer flags stored in preferences. sendReq's success handler writes
 * those same flags back from the server, so a changed flag only shows the next time the view is
 * created. onCreateView runs getExtras, init and setData in that order, and setData starts the
 * device-id, profile and session-token requests. Requests answered with "Unauthenticated." open
 * the token-expiry dialog that leads back to login. "Session Expired" replies fetch a new session
 * token through getNodeAPIAuth, which repeats the wallet fetch or the address submission when its
 * flags ask for it.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.luxdraws.LuxDrawsFragment;
import com.mellevik.org.managers.AppLockActivity;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.Profile;
import com.mellevik.org.psigen.PsigenFragmentNew;
import com.mellevik.org.recharge.PayUtilityFragment;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each page is a child fragment chosen by matching its tab title against localized string
 * resources, so the title text decides which feature a page shows, not its position. The host must
 * be a DashboardActivity for page changes to reach onTabChange. The inflated layout must contain
 * the tabs and viewpager ids that init looks up.
 */
public class DashBoardFragment extends Fragment implements ExtrasKey {

    private TabLayout tabLayout;
    /**
     * Public so other code can reach the pager. Its adapter is only set in init, and only when the
     * tab string is non-empty; until then the pager has none.
     */
    public ViewPager viewPager;
    /**
     * Number of tabs built by init, at least 1 once init has run. It is the adapter's page count,
     * the offscreen page limit and the page index used when the popup flag is set. It also decides
     * whether the tab strip shows: 1 hides it, anything larger shows it.
     */
    private int int_items = 0;
    /**
     * Titles split from tabs when MyAdapter is constructed. Entry i names page i, and getItem,
     * getTabView, getPageTitle and onPageSelected all match that entry against the string
     * resources. Stays null until the adapter exists.
     */
    private String[] tabTitles;
    private Context mContext;
    /**
     * Set in onAttach. It stays null if the host is not a DashboardActivity; the onTabChange call
     * in onPageSelected then throws and is swallowed by its catch.
     */
    private DashboardActivity activity;
    private MellevikDbHelper dbHelper;

    /**
     * Typefaces loaded in init and applied to the title, description and button of the wallet
     * activation dialog.
     */
    private Typeface mRegular, msemibold, mmedium;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Comma-joined tab titles in display order, wallet title first. No title may itself contain a
     * comma: MyAdapter splits on commas, and the number of pieces must equal int_items for every
     * page index to find its title.
     */
    private String tabs;
    /**
     * Taken from the getProfile argument. When true, setData skips the profile request as long as
     * the cached master profile has a name. When false or absent, the request always runs.
     */
    private boolean isGetProfile;
    /**
     * Master profile loaded from the database in setData. getWallet reads its address and writes a
     * newly issued one back into it. sendReq builds a separate local Profile and does not replace
     * this field.
     */
    private Profile profile;
    /**
     * The one progress dialog in use. showProgress dismisses any current one before creating
     * another, so overlapping requests share a single dialog, and whichever callback runs first
     * closes it.
     */
    private TransparentProgressDialog dialog;
    /**
     * Error dialog kept in a field so its own callbacks and onDestroyView can dismiss it.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * Version upgrade dialog, kept for the same reason; showUpdateDialog dismisses the old one
     * before building a new one.
     */
    private VersionUpgradeDialog versionDialogCallback;
    /**
     * Taken from the isPopup argument. When true, init moves the pager to index int_items right
     * after setting the adapter.
     */
    private boolean isPopup;

    /**
     * The order of calls matters. mContext must be set before any Util call. getExtras must run
     * before init and setData, because they read isPopup and isGetProfile. init must run before
     * setData, because init assigns dbHelper, which setData uses. An exception thrown directly in
     * this block skips the remaining steps, including the receiver registration, and the inflated
     * view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, null);
        try {
            mContext = getActivity();
            getExtras();
            Util.setLocale(mContext);
            init(root);
            setData();

            // One receiver instance listens for two local actions.
            // LocalBroadcastManager.unregisterReceiver removes every registration of a receiver at
            // once, so the single unregister call in onDestroyView undoes both lines.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.psigen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.fav"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Copies the two boolean arguments into fields. A missing bundle or a missing key leaves the
     * field at its default of false, so a fragment created without arguments always refreshes the
     * profile and opens on the first tab.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("getProfile")) {
                    isGetProfile = bundle.getBoolean("getProfile");
                }

                if (bundle.containsKey("isPopup")) {
                    isPopup = bundle.getBoolean("isPopup");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the host as a DashboardActivity so page changes can be reported to it. A host of
     * another type throws ClassCastException on the cast; the catch leaves activity null and
     * attachment continues normally.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (DashboardActivity) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tab titles and their count from stored flags, installs the pager adapter, and
     * attaches the page and tab listeners. Everything after the visibility decision depends on
     * tabs being non-null and non-empty. If it is not, the pager keeps no adapter and no listeners
     * are added.
     */
    private void init(View root) {
        try {
            // The wallet tab is always present and always first. Each feature whose preference
            // flag equals exactly 1 adds one tab, in the fixed order paybills, psigen, lux draws,
            // mellevik plus. Example: paybill 1, psigen 0, lux draw 1, mellevik plus 0 gives int_items
            // 3 and the titles wallet, paybills, lux draws.
            int_items = 1;
            tabs = Util.getStringResourceByName(mContext, R.string.wallet);
            int paybills = Util.getIntValuePreferences(mContext, "paybillTab");
            int psigen = Util.getIntValuePreferences(mContext, "psigenTab");
            int lxdraw = Util.getIntValuePreferences(mContext, "luxdrawTab");
            int evrplus = Util.getIntValuePreferences(mContext, "mellevik_plus_tab");
            if (paybills == 1) {
                int_items++;
                tabs = tabs + "," + Util.getStringResourceByName(mContext, R.string.paybills);
            }
            if (psigen == 1) {
                int_items++;
                tabs = tabs + "," + Util.getStringResourceByName(mContext, R.string.psigen);
            }
            if (lxdraw == 1) {
                int_items++;
                tabs = tabs + "," + Util.getStringResourceByName(mContext, R.string.lx_draws);
            }
            if (evrplus == 1) {
                int_items++;
                tabs = tabs + "," + Util.getStringResourceByName(mContext, R.string.mellevik_plus);
            }
            // These typefaces are only used later by showActiveWalletDialog. Loading them here
            // means they are ready before that dialog can be opened.
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            // dbHelper is assigned here rather than in setData, which is one reason init has to
            // run before setData in onCreateView.
            dbHelper = MellevikApplication.getDBInstance();
            mRegular = Util.getRegular(mContext);

            // Both ids must exist in the dashboard layout. A missing one leaves the field null,
            // and the next call on it throws into this method's catch, leaving the pager without
            // an adapter.
            tabLayout = root.findViewById(R.id.tabs);
            viewPager = root.findViewById(R.id.viewpager);

            // With only the wallet tab there is nothing to switch between, so the strip is hidden.
            // The broadcast receiver and onResume apply the same one-tab rule when they restore
            // the strip.
            if (int_items == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

            if (tabs != null && !TextUtils.isEmpty(tabs)) {
                // Constructing the adapter splits tabs into tabTitles. That has to happen before
                // the pager asks for any page or title, and before onPageSelected reads tabTitles.
                MyAdapter myAdapter = new MyAdapter(getChildFragmentManager());
                viewPager.setAdapter(myAdapter);

                // Posted to the tab strip's message queue, so it runs later on the UI thread once
                // the view is attached. setupWithViewPager removes the existing tabs and rebuilds
                // them from the adapter's page titles, which would discard any custom view set
                // earlier. The icon views from getTabView are therefore attached only after it,
                // one per tab index.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tabLayout.setupWithViewPager(viewPager);

                            // After setupWithViewPager the tab count equals the adapter's count,
                            // int_items, so every index here has a matching entry in tabTitles for
                            // getTabView.
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                TabLayout.Tab tab = tabLayout.getTabAt(i);
                                tab.setCustomView(myAdapter.getTabView(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                try {
                    // With the popup flag, the requested index equals the page count, one past the
                    // last page. ViewPager clamps an index beyond the end to the last page, so the
                    // last tab opens. For example, three tabs request index 3 and page 2 is shown.
                    if (isPopup) {
                        viewPager.setCurrentItem(int_items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The limit counts pages kept alive on each side of the current one. A limit equal
                // to the page count therefore keeps every page once it has been created. For
                // example, with 3 tabs and a limit of 3, moving from page 0 to page 2 never
                // destroys page 0.
                viewPager.setOffscreenPageLimit(int_items);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {

                            // isRecreate acts as a one-shot skip. When it is nonzero, this
                            // selection is not reported to the activity and the flag is reset to
                            // 0, so reporting resumes with the next selection. Either way, the
                            // tabPos preference is written on every selection with the raw pager
                            // position, not the mapped feature id.
                            int isRecreate = Util.getIntValuePreferences(mContext, "isRecreate");
                            Util.saveIntValueInPrefrences(mContext, "tabPos", position);
                            if (isRecreate == 0) {
                                // Maps the visible position to a fixed id per feature: wallet 0,
                                // paybills 1, psigen 2, lux draws 3, mellevik plus 4. The id does
                                // not depend on which tabs are hidden. With only wallet and lux
                                // draws shown, position 1 is reported as 3. A title that matches
                                // none of the five keeps the raw position.
                                int tabPos = position;
                                String name = tabTitles[position].toLowerCase();
                                Util.showLog("name.. " + name);
                                if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.wallet))) {
                                    tabPos = 0;
                                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.paybills))) {
                                    tabPos = 1;
                                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.psigen))) {
                                    tabPos = 2;
                                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.lx_draws))) {
                                    tabPos = 3;
                                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.mellevik_plus))) {
                                    tabPos = 4;
                                }
                                // The activity receives the fixed feature id, never the pager
                                // position, so the same feature reports the same number whichever
                                // other tabs are hidden.
                                activity.onTabChange(tabPos);
                            } else {
                                Util.saveIntValueInPrefrences(mContext, "isRecreate", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Icon state follows tab selection. The selected tab's logo view is marked
                // selected and the tab being left is cleared, which changes the logo's drawable
                // state. Reselecting an already selected tab applies the selected state again.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        setSelectedTab(tab);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        setUnselectedTab(tab);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        setSelectedTab(tab);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only tabs that already carry a custom view are changed. Tabs selected before the posted
     * setup in init has given them icons are skipped by the null check.
     */
    private void setSelectedTab(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            ImageView iv_logo = view.findViewById(R.id.iv_logo);
            iv_logo.setSelected(true);
            LinearLayout ll_menu = view.findViewById(R.id.ll_menu);
        }
    }

    /**
     * Counterpart of setSelectedTab that clears the logo's selected state. Tabs without a custom
     * view are skipped in the same way.
     */
    private void setUnselectedTab(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            ImageView iv_logo = view.findViewById(R.id.iv_logo);
            iv_logo.setSelected(false);
            LinearLayout ll_menu = view.findViewById(R.id.ll_menu);
        }
    }

    /**
     * Pager adapter whose pages, titles and tab icons are all derived from tabTitles by title
     * text. Its page count is int_items, which init builds in step with tabs, so every index the
     * pager passes falls within tabTitles as long as no title contains a comma.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
            try {
                // A lone wallet title has no comma and becomes a one-element array. Otherwise the
                // comma-joined string splits into one title per tab, in the order init appended
                // them.
                if (tabs.contains(",")) {
                    tabTitles = tabs.split(",");
                } else {
                    tabTitles = new String[]{tabs};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Chooses the page fragment by comparing the title at this position with each feature's
         * resource string, ignoring case. Every chosen fragment gets an isHome argument set to
         * true. A title that matches no feature string, or an exception while building the
         * fragment, makes the method return null.
         */
        @Override
        public Fragment getItem(int position) {
            try {
                String name = tabTitles[position].toLowerCase();
                Util.showLog("name " + name);
                Bundle bundle = new Bundle();
                if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.wallet))) {
                    Fragment fragment = MyWalletFragment.newInstance();
                    bundle.putBoolean("isHome", true);
                    fragment.setArguments(bundle);
                    return fragment;
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.paybills))) {
                    Fragment fragment = PayUtilityFragment.newInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isHome", true);
                    fragment.setArguments(bundle1);
                    return fragment;
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.psigen))) {
                    Fragment fragment = PsigenFragmentNew.newInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isHome", true);
                    fragment.setArguments(bundle1);
                    return fragment;
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.lx_draws))) {
                    Fragment fragment = LuxDrawsFragment.newInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isHome", true);
                    fragment.setArguments(bundle1);
                    return fragment;
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.mellevik_plus))) {
                    Fragment fragment = EvrPlusFragment.newInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isHome", true);
                    fragment.setArguments(bundle1);
                    return fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns the count built in init rather than tabTitles.length. The two agree as long as
         * every title is free of commas.
         */
        @Override
        public int getCount() {
            return int_items;
        }

        /**
         * setupWithViewPager copies these titles onto the tabs when the posted setup in init runs,
         * just before each tab's view is replaced by the icon layout from getTabView.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }

        /**
         * Inflates a fresh tab layout on each call and picks the icon with the same title matching
         * as getItem. An unmatched title keeps whatever the layout's image view shows by default.
         * Called once per tab from the posted setup in init.
         */
        private View getTabView(int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_tab, null);

            ImageView iv_logo = view.findViewById(R.id.iv_logo);
            LinearLayout ll_menu = view.findViewById(R.id.ll_menu);

            String name = tabTitles[position].toLowerCase();
            if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.wallet))) {
                iv_logo.setImageResource(R.drawable.walletimg_drawable);
            } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.paybills))) {
                iv_logo.setImageResource(R.drawable.paybills_drawable);
            } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.psigen))) {
                iv_logo.setImageResource(R.drawable.psigen_drawable);
            } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.lx_draws))) {
                iv_logo.setImageResource(R.drawable.luxdraw_drawable);
            } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.mellevik_plus))) {
                iv_logo.setImageResource(R.drawable.evrplus_drawable);
            }

            return view;
        }
    }

    /**
     * Lets other screens hide or restore the tab strip through a local broadcast. A tabs extra of
     * true hides the strip. False returns it to the int_items rule: hidden for one tab, visible
     * for more. An intent without the tabs extra, or one that arrives before init has found the
     * strip, changes nothing.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Util.showLog("dashboard notifyTransfers");

                if (intent != null) {
                    if (intent.hasExtra("tabs")) {
                        if (tabLayout != null) {
                            // getBooleanExtra falls back to false when the value is missing or not
                            // a boolean, so such an extra is handled as a request to restore the
                            // strip.
                            boolean tabCount = intent.getBooleanExtra("tabs", false);
                            if (tabCount) {
                                tabLayout.setVisibility(View.GONE);
                            } else {
                                if (int_items == 1) {
                                    tabLayout.setVisibility(View.GONE);
                                } else {
                                    tabLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (intent.hasExtra("refreshList")) {

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches a new session token for the node API and stores it under nodeApiAuth, where sendReq,
     * getWallet and getAddressBookWallets read it as their sessionId. After a successful fetch the
     * flags choose a follow-up: isWallet repeats getWallet; otherwise isAddress with isBalance
     * false resends the given evrAddress and tranPw. With isWallet and isAddress both false, as in
     * the call from setData, the token is only stored.
     */
    private void getNodeAPIAuth(boolean isWallet, boolean isBalance, boolean isAddress
            , String evrAddress, String tranPw, boolean newAddress) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");


            Map<String, String> map = new HashMap<String, String>();
            // The body carries only the stored user id and the fixed app name. The Authorization
            // header joins the stored token type and token with a single space, the same form
            // every request in this class uses.
            map.put("user_id", userId);
            map.put("app_name", "MELLEVIK");


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);


            Util.showLog("rNodeApi req " + map.toString());
            // The request is described by an endpoint name, the headers, the body map and a
            // callback. The callback's showProgress hook is left empty; progress in this class
            // comes only from the fragment's own dialog field.
            CallRequest CallRequest = new CallRequest(mContext, "requestForNodeApiAuth", headers, map,
                    null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        // An empty object, a status other than Success, or a missing status or
                        // nodeApiAuth key leaves the stored token unchanged and runs no follow-up.
                        // For the missing keys, getString throws and the catch ends the handler.
                        if (jsonObject != null && jsonObject.length() > 0) {
                            String status_key = jsonObject.getString("status");
                            if (status_key != null && status_key.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");

                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);

                                // isWallet takes priority over isAddress. isBalance set to true
                                // suppresses the address resend even when isAddress is true.
                                if (isWallet) {
                                    getWallet();
                                } else if (isAddress) {
                                    if (!isBalance) {
                                        sendEVRAddressReq(evrAddress, tranPw);
                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only a failure that carries a response body is inspected. A failure without one,
                // such as a timeout, is logged and otherwise ignored, and no dialog appears.
                @Override
                public void onFailure(VolleyError error) {

                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null
                                && error.networkResponse.data != null) {

                            // The body bytes are decoded with the platform default charset, UTF-8
                            // on Android. Wrapping the text in a VolleyError and reading
                            // getMessage gives back the same text. A body that is not a JSON
                            // object makes the JSONObject constructor throw into the catch.
                            String response = new String(error.networkResponse.data);
                            VolleyError volleyError = new VolleyError(response);

                            String jsonString = volleyError.getMessage();

                            if (jsonString != null) {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());

                                    // The error key is compared first. When both error and message
                                    // are present, only error is compared, so a message of
                                    // "Unauthenticated." next to some other error text opens
                                    // nothing.
                                    if (jsonObject.has("error")) {
                                        String error_key = jsonObject.getString("error");
                                        if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                error_key.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_key = jsonObject.getString("message");
                                        if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                error_key.equalsIgnoreCase("Unauthenticated.")) {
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
     * Replaces any open expiry dialog, so at most one is showing. Confirming it clears the
     * isProfile flag, resets verify_email to twofa, calls Util.setLang, then starts LoginActivity
     * in a new cleared task and finishes the host. Its onFailure callback does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String data) {

                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);

                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the existing task
                // before LoginActivity starts, so LoginActivity becomes the root of its task and
                // back navigation cannot lead to the dashboard.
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
     * The field is cleared after dismissing, so the next showTokenExpireDialog always builds a
     * fresh dialog instead of reshowing an old one.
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
     * Undoes what onCreateView and the requests set up. It unregisters the broadcast receiver and
     * dismisses the progress, expiry, error and upgrade dialogs, so none of them stays attached to
     * a window whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
            dismissProgress();
            dismissTokenExpireDialog();
            dismissDialog(alertDialogCallback);
            dismissversionDialog(versionDialogCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the stored fcmToken as the device id. The request runs only when a token is stored
     * and devicesent does not equal true, ignoring case. Success with the exact message "Device Id
     * is updated" sets devicesent to true, and sendReq also sets or clears it from
     * device_id_status. With no stored token, nothing is sent and no progress dialog appears.
     */
    private void sendDeviceIdReq() {
        try {

            String fcmToken = Util.getValuePreferences(mContext, "fcmToken");
            if (fcmToken != null && !TextUtils.isEmpty(fcmToken)) {

                Util.showLog("fcm " + fcmToken);

                String isSent = Util.getValuePreferences(mContext, "devicesent");
                if (isSent == null || TextUtils.isEmpty(isSent) || !isSent.equalsIgnoreCase("true")) {

                    // Shown before the request and dismissed in both callbacks. setData may show
                    // its own dialog right after this, replacing this one, so whichever reply
                    // arrives first closes the single shared dialog.
                    showProgress(getString(R.string.pleasewait));
                    String email = Util.getValuePreferences(mContext, "email");
                    String token = Util.getValuePreferences(mContext, "token");
                    String tokenType = Util.getValuePreferences(mContext, "tokenType");


                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", email);
                    map.put("app_name", "MELLEVIK");
                    map.put("device_id", fcmToken);


                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", tokenType + " " + token);


                    Util.showLog("dev req " + map.toString());
                    CallRequest CallRequest = new CallRequest(mContext, "updateDeviceId", headers, map,
                            null, new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                dismissProgress();
                                Util.showLog("devi suce " + jsonObject.toString());
                                // Any other message, or a status other than Success, leaves
                                // devicesent unchanged, so the next call from setData tries the
                                // registration again.
                                if (jsonObject.length() > 0) {
                                    String statusKey = jsonObject.getString("status");
                                    if (statusKey != null && statusKey.equalsIgnoreCase("Success")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message) &&
                                                message.equalsIgnoreCase("Device Id is updated")) {
                                            Util.saveValueInPrefrences(mContext, "devicesent", "true");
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
                                Util.showLog("eror " + error.toString());
                                dismissProgress();
                                if (error.networkResponse != null
                                        && error.networkResponse.data != null) {

                                    String response = new String(error.networkResponse.data);
                                    VolleyError volleyError = new VolleyError(response);

                                    String jsonStr = volleyError.getMessage();


                                    if (jsonStr != null) {
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        if (jsonObject.length() > 0) {
                                            Util.showLog("eror jsonObject " + error.toString());

                                            if (jsonObject.has("error")) {
                                                String error_key = jsonObject.getString("error");
                                                if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                        error_key.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            } else if (jsonObject.has("message")) {
                                                String error_key = jsonObject.getString("message");
                                                if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                        error_key.equalsIgnoreCase("Unauthenticated.")) {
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the dashboard's requests in order: device id registration, the profile refresh, then
     * a session token fetch when none is stored. The profile refresh runs unless isGetProfile is
     * true and the cached profile has a name. With isGetProfile true and a named profile, it is
     * skipped. With isGetProfile false and a named profile, it refreshes without a progress
     * dialog. With no cached profile, it always refreshes and shows progress.
     */
    private void setData() {
        try {
            sendDeviceIdReq();

            profile = dbHelper.getMasterProfile();
            if (!isGetProfile || profile == null || profile.getName() == null) {
                if (profile == null || profile.getName() == null) {
                    showProgress(getString(R.string.pleasewait));
                }
                // callAPI runs sendReq on a new thread and returns at once. The dialog shown just
                // above is closed by sendReq's callbacks, not here.
                callAPI();
            }

            if (profile != null) {
                String prAddress = profile.getEthAddress();

                if (prAddress != null) {
                    TextUtils.isEmpty(prAddress);
                }
            }

            // A missing or empty stored token means no session token has been fetched yet. All
            // flags are passed as false, so the reply only stores the token for the later wallet
            // and address requests.
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            if (nodeApiAuth == null || TextUtils.isEmpty(nodeApiAuth)) {
                getNodeAPIAuth(false, false, false, "", "",false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any current dialog first, so the field always refers to the one progress dialog on
     * screen and an older one cannot be left open.
     */
    private void showProgress(String str) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, str, true);
        dialog.show();
    }

    /**
     * Does nothing when no dialog is held. Otherwise it dismisses the dialog if it is showing and
     * clears the field, so the next showProgress builds a new one.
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
     * Fetches the full user record and caches it. Simple settings go to preferences, the profile
     * goes to the database through dbHelper.updateProfile, and a local broadcast carries the new
     * profile with an iskyc flag. Called from callAPI's thread; the failure branch of onSuccess
     * posts its UI work with runOnUiThread. Both callbacks set AppLockActivity.isAPICalled to
     * true, which keeps onResume from calling it again while the flag stays true.
     */
    private void sendReq() {
        try {

            String email = Util.getValuePreferences(mContext, "email");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

            Map<String, String> map = new HashMap<String, String>();
            map.put("username", email);
            // sessionId is the stored node token and is empty if getNodeAPIAuth has not stored one
            // yet. The app version is sent along; a non-Success reply with is_update 1 opens the
            // upgrade dialog further down.
            map.put("sessionId", nodeApiAuth);
            map.put("app_name", "MELLEVIK");
            map.put("user_mobile_app_version", Util.getAppVersion(mContext));


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);


            Util.showLog("userDetails " + map.toString());
            CallRequest CallRequest = new CallRequest(mContext, "userDetailsWithoutLock", headers, map,
                    null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("main suce " + jsonObject.toString());
                        // Set before any parsing, so even a reply that cannot be parsed counts as
                        // called and onResume does not repeat the request.
                        AppLockActivity.isAPICalled = true;
                        if (jsonObject.length() > 0) {
                            String statusKey = jsonObject.getString("status");
                            if (statusKey != null && statusKey.equalsIgnoreCase("Success")) {
                                // Thousands separators are stripped before saving; for example
                                // 1,250.50 is stored as 1250.50. A missing transaction_fee key
                                // throws in getString and abandons the rest of the update,
                                // including the profile.
                                String transactionfee = jsonObject.getString("transaction_fee");
                                if (transactionfee != null && !TextUtils.isEmpty(transactionfee)) {

                                    if (transactionfee.contains(",")) {
                                        transactionfee = transactionfee.replaceAll(",", "");
                                    }
                                    Util.saveValueInPrefrences(mContext, "transFee", transactionfee);
                                }


                                if (jsonObject.has("twofa_login")) {
                                    String twofa_login = jsonObject.getString("twofa_login");
                                    Util.saveValueInPrefrences(mContext, "loginGoogle", twofa_login);
                                }

                                if (jsonObject.has("twofa_transaction")) {
                                    String  twofaapp = jsonObject.getString("twofa_transaction");
                                    Util.saveValueInPrefrences(mContext, "twofaapp", twofaapp);
                                }


                                if (jsonObject.has("twofachangelogin_pwd")) {
                                    String chPw = jsonObject.getString("twofachangelogin_pwd");
                                    Util.saveValueInPrefrences(mContext, "chPw", chPw);
                                }


                                if (jsonObject.has("base_currency")) {
                                    int baseCurrency = jsonObject.getInt("base_currency");
                                    Util.saveIntValueInPrefrences(mContext, "baseCurrency", baseCurrency);
                                }


                                if (jsonObject.has("nodeApiAuth")) {
                                    String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                    Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                }


                                // getString returns the text of user_info whether the server sent
                                // it as a string or as a nested object, and that text is parsed
                                // again into its own JSONObject here.
                                String user_info = jsonObject.getString("user_info");
                                if (user_info != null && !TextUtils.isEmpty(user_info)) {

                                    JSONObject user_info_key = new JSONObject(user_info);
                                    if (user_info_key.length() > 0) {

                                        // isProfile is set before the required fields are read. If
                                        // one of those fields is missing, getString or getInt
                                        // throws and the catch ends the update. Preferences saved
                                        // up to that point stay written, while the database
                                        // profile and the broadcast are skipped.
                                        Util.saveBooleanValueInPrefrences(mContext, "isProfile", true);

                                        // The keys read here without a has check are required:
                                        // each getString or getInt throws when its key is absent.
                                        // The has-guarded keys further down are optional, and a
                                        // key that is absent keeps its previously stored value.
                                        int user_status = user_info_key.getInt("user_status");
                                        String user_id = user_info_key.getString("user_id");
                                        String user_email = user_info_key.getString("email");
                                        String user_mobile_no = user_info_key.getString("mobile_no");
                                        String first_name = user_info_key.getString("first_name");
                                        String last_name = user_info_key.getString("last_name");
                                        String tokens = user_info_key.getString("tokens");
                                        String currency_symbol = user_info_key.getString("currency_symbol");
                                        String currency = user_info_key.getString("currency");
                                        String price = user_info_key.getString("price");
                                        String token_rate = user_info_key.getString("token_rate");
                                        String profile_pic = user_info_key.getString("profile_pic");
                                        String dob = user_info_key.getString("dob");
                                        String registration_date = user_info_key.getString("registration_date");
                                        String id_type = user_info_key.getString("id_type");
                                        String id_number = user_info_key.getString("id_number");
                                        String account_no = user_info_key.getString("account_no");
                                        String account_name = user_info_key.getString("account_name");
                                        String bank_name = user_info_key.getString("bank_name");
                                        String branch_name = user_info_key.getString("branch_name");
                                        String swift_code = user_info_key.getString("swift_code");
                                        String qrcode = user_info_key.getString("qrcode");
                                        String mellevik_eth_address = user_info_key.getString("mellevik_eth_address");
                                        String membership_fee = user_info_key.getString("membership_fee");
                                        String package_name = user_info_key.getString("package_name");


                                        if (user_info_key.has("user_country")) {
                                            String user_country = user_info_key.getString("user_country");
                                            Util.saveValueInPrefrences(mContext, "userCountry", user_country);
                                        }

                                        if (user_info_key.has("user_currency")) {
                                            String user_currency = user_info_key.getString("user_currency");
                                            Util.saveValueInPrefrences(mContext, "userCurrency", user_currency);
                                        }

                                        if (user_info_key.has("user_currency_symbol")) {
                                            String user_currency_symbol = user_info_key.getString("user_currency_symbol");
                                            Util.saveValueInPrefrences(mContext, "userCurrencySymbol", user_currency_symbol);
                                        }

                                        if (user_info_key.has("user_country_logo")) {
                                            String user_country_logo = user_info_key.getString("user_country_logo");
                                            Util.saveValueInPrefrences(mContext, "userCountryLogo", user_country_logo);
                                        }


                                        if (user_info_key.has("user_fiat_currency_symbol")) {
                                            String user_currency_symbol_fiat = user_info_key.getString("user_fiat_currency_symbol");
                                            Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", user_currency_symbol_fiat);
                                        }

                                        if (user_info_key.has("user_fiat_country_logo")) {
                                            String user_logo_fiat = user_info_key.getString("user_fiat_country_logo");
                                            Util.saveValueInPrefrences(mContext, "userCountryLogo", user_logo_fiat);
                                        }

                                        if (user_info_key.has("freeze_status")) {
                                            int freeze_status = user_info_key.getInt("freeze_status");
                                            Util.saveIntValueInPrefrences(mContext, "freeze_status", freeze_status);
                                        }


                                        if (user_info_key.has("referral_code")) {
                                            String referral_code = user_info_key.getString("referral_code");
                                            Util.saveValueInPrefrences(mContext, "refCode", referral_code);
                                        }
                                        if (user_info_key.has("rewards_on_referral")) {
                                            String rewards_on_referral = user_info_key.getString("rewards_on_referral");
                                            Util.saveValueInPrefrences(mContext, "rRefCode", rewards_on_referral);
                                        }
                                        if (user_info_key.has("rewardsamt_for_newuser")) {
                                            String rewardsamt_for_newuser = user_info_key.getString("rewardsamt_for_newuser");
                                            Util.saveValueInPrefrences(mContext, "rwAmt", rewardsamt_for_newuser);
                                        }
                                        if (user_info_key.has("rewards_percent_for_sponsor")) {
                                            String rewards_percent_for_sponsor = user_info_key.getString("rewards_percent_for_sponsor");
                                            Util.saveValueInPrefrences(mContext, "rwPer", rewards_percent_for_sponsor);
                                        }
                                        if (user_info_key.has("total_rewards")) {
                                            String total_rewards = user_info_key.getString("total_rewards");
                                            Util.saveValueInPrefrences(mContext, "totalRw", total_rewards);
                                        }
                                        if (user_info_key.has("min_evr_for_referral_link")) {
                                            String min_evr_for_referral_link = user_info_key.getString("min_evr_for_referral_link");

                                            // The same comma stripping as the fee is applied to
                                            // minRwLink, minRedeem, minExchange and minRewardBtc;
                                            // for example 1,000 is stored as 1000. Values without
                                            // a comma are saved unchanged.
                                            if (min_evr_for_referral_link != null && min_evr_for_referral_link.contains(",")) {
                                                min_evr_for_referral_link = min_evr_for_referral_link.replaceAll(",", "");
                                            }
                                            Util.saveValueInPrefrences(mContext, "minRwLink", min_evr_for_referral_link);
                                        }
                                        if (user_info_key.has("referred_user_count")) {
                                            String referred_user_count = user_info_key.getString("referred_user_count");
                                            Util.saveValueInPrefrences(mContext, "refUserCount", referred_user_count);
                                        }
                                        if (user_info_key.has("referral_desc")) {
                                            String referral_desc = user_info_key.getString("referral_desc");
                                            Util.saveValueInPrefrences(mContext, "refDesc", referral_desc);
                                        }
                                        if (user_info_key.has("referral_img")) {
                                            String referral_img = user_info_key.getString("referral_img");
                                            Util.saveValueInPrefrences(mContext, "refShareImg", referral_img);
                                        }
                                        if (user_info_key.has("referral_information_image")) {
                                            String referral_information_image = user_info_key.getString("referral_information_image");
                                            Util.saveValueInPrefrences(mContext, "refImg", referral_information_image);
                                        }
                                        if (user_info_key.has("is_mobileapp")) {
                                            int isverified = user_info_key.getInt("is_mobileapp");
                                            Util.saveIntValueInPrefrences(mContext, "isVerified", isverified);
                                        }
                                        // Unlike the other optional keys, which are simply not
                                        // written when absent, a missing total_blocked_tokens
                                        // still reaches the profile, as an empty string.
                                        String total_blocked_tokens = "";
                                        if (user_info_key.has("total_blocked_tokens")) {
                                            total_blocked_tokens = user_info_key.getString("total_blocked_tokens");
                                        }
                                        if (user_info_key.has("min_rewards_for_redeem")) {
                                            String min_rewards_for_redeem = user_info_key.getString("min_rewards_for_redeem");

                                            if (min_rewards_for_redeem != null && min_rewards_for_redeem.contains(",")) {
                                                min_rewards_for_redeem = min_rewards_for_redeem.replaceAll(",", "");
                                            }
                                            Util.saveValueInPrefrences(mContext, "minRedeem", min_rewards_for_redeem);
                                        }

                                        if (user_info_key.has("min_val_for_exchange")) {
                                            String min_val_for_exchange = user_info_key.getString("min_val_for_exchange");
                                            Util.saveValueInPrefrences(mContext, "minvalforexchange", min_val_for_exchange);
                                        }


                                        if (user_info_key.has("max_usd_val_for_each_trans_exchange")) {
                                            String max_usd_val_for_each_trans_exchange = user_info_key.getString("max_usd_val_for_each_trans_exchange");
                                            Util.saveValueInPrefrences(mContext, "maxLimitforexchange", max_usd_val_for_each_trans_exchange);
                                        }

                                        if (user_info_key.has("max_usd_val_for_day_trans_exchange")) {
                                            String max_usd_val_for_day_trans_exchange = user_info_key.getString("max_usd_val_for_day_trans_exchange");
                                            Util.saveValueInPrefrences(mContext, "maxdayLimitforexchange", max_usd_val_for_day_trans_exchange);
                                        }


                                        if (user_info_key.has("min_rewards_for_exchange")) {
                                            String min_rewards_for_exchange = user_info_key.getString("min_rewards_for_exchange");

                                            if (min_rewards_for_exchange != null && min_rewards_for_exchange.contains(",")) {
                                                min_rewards_for_exchange = min_rewards_for_exchange.replaceAll(",", "");
                                            }
                                            Util.saveValueInPrefrences(mContext, "minExchange", min_rewards_for_exchange);
                                        }
                                        if (user_info_key.has("min_rewards_for_by_btc")) {
                                            String min_rewards_for_by_btc = user_info_key.getString("min_rewards_for_by_btc");

                                            if (min_rewards_for_by_btc != null && min_rewards_for_by_btc.contains(",")) {
                                                min_rewards_for_by_btc = min_rewards_for_by_btc.replaceAll(",", "");
                                            }

                                            Util.saveValueInPrefrences(mContext, "minRewardBtc", min_rewards_for_by_btc);
                                        }
                                        if (user_info_key.has("update_upliner_ref_code_status")) {
                                            int update_upliner_ref_code_status = user_info_key.getInt("update_upliner_ref_code_status");
                                            Util.saveIntValueInPrefrences(mContext, "refCodeStatus", update_upliner_ref_code_status);
                                        }
                                        if (user_info_key.has("referral_popup_onetime_status")) {
                                            int referral_popup_status = user_info_key.getInt("referral_popup_onetime_status");

                                            // Only the value 2 writes refDialog, and only as true.
                                            // Any other value leaves whatever refDialog was stored
                                            // before.
                                            if (referral_popup_status == 2) {
                                                Util.saveBooleanValueInPrefrences(mContext, "refDialog", true);
                                            }
                                        }

                                        if (user_info_key.has("upliner_name_refcode")) {
                                            String upliner_name_refcode = user_info_key.getString("upliner_name_refcode");
                                            Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", upliner_name_refcode);
                                        }

                                        if (user_info_key.has("kyc_status")) {
                                            String kyc_status = user_info_key.getString("kyc_status");
                                            Util.saveValueInPrefrences(mContext, "kycStatus", kyc_status);
                                        }

                                        if (user_info_key.has("kyc_btn")) {
                                            String kyc_btn = user_info_key.getString("kyc_btn");
                                            Util.saveValueInPrefrences(mContext, "kycBtn", kyc_btn);
                                        }

                                        if (user_info_key.has("kyc_country")) {
                                            String kyc_country = user_info_key.getString("kyc_country");
                                            Util.saveValueInPrefrences(mContext, "kycCountry", kyc_country);
                                        }
                                        if (user_info_key.has("kyc_access_code")) {
                                            String kyc_access_code = user_info_key.getString("kyc_access_code");
                                            Util.saveValueInPrefrences(mContext, "kycCode", kyc_access_code);
                                        }
                                        if (user_info_key.has("kyc_amount")) {
                                            String kyc_amount = user_info_key.getString("kyc_amount");
                                            Util.saveValueInPrefrences(mContext, "kycAmount", kyc_amount);
                                        }
                                        if (user_info_key.has("kyc_verification")) {
                                            String kyc_verification = user_info_key.getString("kyc_verification");
                                            Util.saveValueInPrefrences(mContext, "kycVerif", kyc_verification);
                                        }
                                        if (user_info_key.has("kyc_text")) {
                                            String kyc_text = user_info_key.getString("kyc_text");
                                            Util.saveValueInPrefrences(mContext, "kycText", kyc_text);
                                        }

                                        if (user_info_key.has("kyc_mobile")) {
                                            String kyc_mobile = user_info_key.getString("kyc_mobile");
                                            Util.saveValueInPrefrences(mContext, "kycMobile", kyc_mobile);
                                        }

                                        if (user_info_key.has("kyc_email")) {
                                            String kyc_email = user_info_key.getString("kyc_email");
                                            Util.saveValueInPrefrences(mContext, "kycEmail", kyc_email);
                                        }

                                        if (user_info_key.has("kyc_mandatory")) {
                                            String kyc_mandatory = user_info_key.getString("kyc_mandatory");
                                            Util.saveValueInPrefrences(mContext, "kycMandatory", kyc_mandatory);
                                        }


                                        // Ties into sendDeviceIdReq. A status of 1 marks the
                                        // device id as sent. Any other value stores an empty
                                        // string, so the next setData registers the device id
                                        // again.
                                        if (user_info_key.has("device_id_status")) {
                                            int device_id_status = user_info_key.getInt("device_id_status");
                                            if (device_id_status == 1) {
                                                Util.saveValueInPrefrences(mContext, "devicesent", "true");
                                            } else {
                                                Util.saveValueInPrefrences(mContext, "devicesent", "");
                                            }
                                        }

                                        if (user_info_key.has("min_val_for_paybills")) {
                                            String min_val_for_paybills = user_info_key.getString("min_val_for_paybills");
                                            Util.saveValueInPrefrences(mContext, "minPayRedeem", min_val_for_paybills);
                                        }

                                        if (user_info_key.has("exchange_tab")) {
                                            int exchange_tab = user_info_key.getInt("exchange_tab");
                                            Util.saveIntValueInPrefrences(mContext, "exchangeTab", exchange_tab);
                                        }


                                        // These tab flags are the ones init reads. init only runs
                                        // when the view is created, so a flag changed here
                                        // reshapes the tabs the next time the dashboard view is
                                        // built, not the current one.
                                        if (user_info_key.has("paybills_tab")) {
                                            int paybills_tab = user_info_key.getInt("paybills_tab");
                                            Util.saveIntValueInPrefrences(mContext, "paybillTab", paybills_tab);
                                        }

                                        if (user_info_key.has("psigen_trading_tab")) {
                                            int psigen_trading_tab = user_info_key.getInt("psigen_trading_tab");
                                            Util.saveIntValueInPrefrences(mContext, "psigenTab", psigen_trading_tab);
                                        }

                                        if (user_info_key.has("psigen_join_tab")) {
                                            int psigen_join_tab = user_info_key.getInt("psigen_join_tab");
                                            Util.saveIntValueInPrefrences(mContext, "psigenJoinTab", psigen_join_tab);
                                        }

                                        if (user_info_key.has("luxdraw_tab")) {
                                            int luxdraw_tab = user_info_key.getInt("luxdraw_tab");
                                            Util.saveIntValueInPrefrences(mContext, "luxdrawTab", luxdraw_tab);
                                        }
                                        if (user_info_key.has("mellevik_plus_tab")) {
                                            int mellevik_plus_tab = user_info_key.getInt("mellevik_plus_tab");
                                            Util.saveIntValueInPrefrences(mContext, "mellevik_plus_tab", mellevik_plus_tab);
                                        }


                                        if (user_info_key.has("psigen_earnings_tab")) {
                                            int psigen_earnings_tab = user_info_key.getInt("psigen_earnings_tab");
                                            Util.saveIntValueInPrefrences(mContext, "psigen_earnings_tab", psigen_earnings_tab);
                                        }

                                        if (user_info_key.has("evrplus_earnings_tab")) {
                                            int evrplus_earnings_tab = user_info_key.getInt("evrplus_earnings_tab");
                                            Util.saveIntValueInPrefrences(mContext, "evrplus_earnings_tab", evrplus_earnings_tab);
                                        }

                                        if (user_info_key.has("luxdraw_earnings_tab")) {
                                            int luxdraw_earnings_tab = user_info_key.getInt("luxdraw_earnings_tab");
                                            Util.saveIntValueInPrefrences(mContext, "luxdraw_earnings_tab", luxdraw_earnings_tab);
                                        }
                                        if (user_info_key.has("earnings_tab")) {
                                            int earnings_tab = user_info_key.getInt("earnings_tab");
                                            Util.saveIntValueInPrefrences(mContext, "earnings_tab", earnings_tab);
                                        }

                                        if (user_info_key.has("nationality")) {
                                            String nationality = user_info_key.getString("nationality");
                                            Util.saveValueInPrefrences(mContext, "nationality", nationality);
                                        }

                                        if (user_info_key.has("address")) {
                                            String address = user_info_key.getString("address");
                                            Util.saveValueInPrefrences(mContext, "address", address);
                                        }


                                        // A user_status of 0 stores a deactivation notice under
                                        // Deactivated. Any other value stores an empty string,
                                        // which clears an earlier notice.
                                        if (user_status == 0) {
                                            Util.saveValueInPrefrences(mContext, "Deactivated", "Your account has been deactivated please contact admin");
                                        } else {
                                            Util.saveValueInPrefrences(mContext, "Deactivated", "");
                                        }

                                        // The name field is first and last name joined by one
                                        // space: first A and last B give "A B". This local profile
                                        // is saved and broadcast but does not replace the
                                        // fragment's profile field.
                                        Profile profile = new Profile(user_email, user_status, user_mobile_no,
                                                first_name + " " + last_name, tokens, currency_symbol, currency, price,
                                                token_rate, profile_pic, dob, registration_date, id_type, id_number,
                                                account_no, account_name, bank_name, branch_name, swift_code, qrcode,
                                                mellevik_eth_address, membership_fee, package_name, first_name, last_name
                                                , total_blocked_tokens,user_id);
                                        dbHelper.updateProfile(profile);

                                        if (user_info_key.has("id_number_value")) {
                                            String id_number_value = user_info_key.getString("id_number_value");
                                            if (id_number_value == null) {
                                                id_number_value = "";
                                            }

                                            Util.saveValueInPrefrences(mContext, "id", id_number_value);
                                        }

                                        // The address read among the required keys is always saved
                                        // under evrAddress, even when it is empty, unlike the
                                        // optional btc, eth and ltc entries below.
                                        Util.saveValueInPrefrences(mContext, "evrAddress", mellevik_eth_address);

                                        if (user_info_key.has("btc_address")) {
                                            String btc_address = user_info_key.getString("btc_address");
                                            Util.saveValueInPrefrences(mContext, "btcAddress", btc_address);
                                        }

                                        if (user_info_key.has("eth_address")) {
                                            String eth_address = user_info_key.getString("eth_address");
                                            Util.saveValueInPrefrences(mContext, "ethAddress", eth_address);
                                        }

                                        if (user_info_key.has("ltc_address")) {
                                            String ltc_address = user_info_key.getString("ltc_address");
                                            Util.saveValueInPrefrences(mContext, "ltcAddress", ltc_address);
                                        }
                                        if (user_info_key.has("btc_qrcode")) {
                                            String btc_qrcode = user_info_key.getString("btc_qrcode");
                                            Util.saveValueInPrefrences(mContext, "btcQrCode", btc_qrcode);
                                        }

                                        if (user_info_key.has("eth_qrcode")) {
                                            String eth_qrcode = user_info_key.getString("eth_qrcode");
                                            Util.saveValueInPrefrences(mContext, "ethQrCode", eth_qrcode);
                                        }

                                        if (user_info_key.has("ltc_qrcode")) {
                                            String ltc_qrcode = user_info_key.getString("ltc_qrcode");
                                            Util.saveValueInPrefrences(mContext, "ltcQrCode", ltc_qrcode);
                                        }

                                        // Sent only after the database and preferences have been
                                        // updated. The intent carries the profile and iskyc set to
                                        // true.
                                        Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                                        intent.putExtra("profile", profile);
                                        intent.putExtra("iskyc", true);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    }
                                }


                            } else {

                                ((Activity) mContext).runOnUiThread(() -> {
                                    try {
                                        // Every non-Success status lands here, but only Failure is
                                        // acted on. The exact device-mismatch message resets
                                        // verify_email to twofa and finishes the host with
                                        // RESULT_CANCELED and an imeiMatch extra. A non-empty
                                        // message with is_update 1 opens the upgrade dialog
                                        // instead. Any other message is ignored.
                                        if (statusKey != null && statusKey.equalsIgnoreCase("Failure")) {

                                            String message = jsonObject.getString("message");
                                            if (message != null && message.equalsIgnoreCase("Imei nuumber not same")) {
                                                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");

                                                Intent broadcast = new Intent();
                                                broadcast.putExtra("imeiMatch", true);
                                                ((Activity) mContext).setResult(Activity.RESULT_CANCELED, broadcast);
                                                ((Activity) mContext).finish();
                                            } else if (message != null && !TextUtils.isEmpty(message) && jsonObject.has("is_update") &&
                                                    jsonObject.getInt("is_update") == 1) {

                                                showUpdateDialog(message);
                                            }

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

                // isAPICalled is set on failure too, so onResume does not repeat a request that
                // keeps failing. Of the possible reasons, only "Unauthenticated." under error, or
                // under message when error is absent, causes a reaction.
                @Override
                public void onFailure(VolleyError error) {

                    try {
                        AppLockActivity.isAPICalled = true;
                        Util.showLog("eror " + error.toString());
                        dismissProgress();
                        if (error.networkResponse != null
                                && error.networkResponse.data != null) {

                            String response = new String(error.networkResponse.data);
                            VolleyError volleyError = new VolleyError(response);

                            String jsonStr = volleyError.getMessage();


                            if (jsonStr != null) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                if (jsonObject.length() > 0) {
                                    if (jsonObject.has("error")) {
                                        String error_key = jsonObject.getString("error");
                                        if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                error_key.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_key = jsonObject.getString("message");
                                        if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                error_key.equalsIgnoreCase("Unauthenticated.")) {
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
     * Each call starts its own thread running sendReq and returns immediately. The outcome is
     * handled only in sendReq's callbacks.
     */
    private void callAPI() {
        Thread thread = new Thread(() -> sendReq());
        thread.start();
    }

    /**
     * Shows a full-width dialog that neither the back key nor an outside touch can cancel, so it
     * closes only through its button. The button dismisses it and starts getWallet.
     */
    private void showActiveWalletDialog() {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.activity_activate_wallet);
            // The width is set through the window attributes to match the parent. The transparent
            // drawable replaces the default window background.
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getResources().getString(R.string.activate_your_wallet));


            TextView tv_desc = (TextView) dialog.findViewById(R.id.tv_desc);
            tv_desc.setTypeface(mRegular);
            tv_desc.setText(getResources().getString(R.string.continue_wallet));

            Button btn = (Button) dialog.findViewById(R.id.bt_confirm);
            btn.setTypeface(msemibold);
            btn.setText(getResources().getString(R.string.activate));
            btn.setOnClickListener(v -> {
                dialog.dismiss();

                getWallet();

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a wallet only when the cached profile exists and has no address yet; otherwise it
     * does nothing. On success, each Result entry with a non-empty address and transaction
     * password is written into the profile and the database in turn, so the last such entry is the
     * one that remains. Session Expired replies fetch a new token through getNodeAPIAuth with
     * isWallet true, which calls this method again once the token arrives.
     */
    private void getWallet() {
        try {
            if (profile != null) {
                String mellevik_eth_address = profile.getEthAddress();

                if ((mellevik_eth_address == null || TextUtils.isEmpty(mellevik_eth_address))) {

                    String userId = Util.getValuePreferences(mContext, "userId");
                    String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
                    String token = Util.getValuePreferences(mContext, "token");
                    String tokenType = Util.getValuePreferences(mContext, "tokenType");
                    showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uUid", userId);
                    map.put("sessionId", nodeApiAuth);
                    map.put("platform", "1");
                    map.put("app_name", "MELLEVIK");


                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", tokenType + " " + token);


                    Util.showLog("getWallet " + map.toString());
                    CallRequest CallRequest = new CallRequest(mContext, "wallet", headers, map,
                            null, new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // Dismissed before any parsing, so the dialog closes even when the
                            // reply cannot be parsed.
                            dismissProgress();
                            try {
                                if (jsonObject.length() > 0) {
                                    String statusKey = jsonObject.getString("status");
                                    if (statusKey != null && !TextUtils.isEmpty(statusKey)) {

                                        // Result is read before the status is compared. A reply
                                        // with a status but no Result key throws here and is
                                        // dropped by the catch, whatever its status.
                                        String res = jsonObject.getString("Result");
                                        if (statusKey.equalsIgnoreCase("success")) {
                                            if (res != null && !TextUtils.isEmpty(res)) {
                                                JSONArray jsonArray = new JSONArray(res);
                                                if (jsonArray.length() > 0) {
                                                    // Example: entry A has an address and password,
                                                    // entry B has an empty password, entry C has both. A
                                                    // is written, B is skipped, and C overwrites A,
                                                    // leaving C's address in both the profile and the
                                                    // database.
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject walletObj = jsonArray.getJSONObject(i);
                                                        String walletAddress = walletObj.getString("walletAddress");
                                                        String transactionPassword = walletObj.getString("transactionPassword");
                                                        if (walletAddress != null && !TextUtils.isEmpty(walletAddress)
                                                                && transactionPassword != null && !TextUtils.isEmpty(transactionPassword)) {
                                                            Util.showLog("getWallet suce " + walletAddress);
                                                            profile.setEthAddress(walletAddress);
                                                            dbHelper.updateProfile("eth_address", walletAddress);


                                                        }
                                                    }
                                                }
                                            }
                                        } else {

                                            if (res != null && !TextUtils.isEmpty(res)) {

                                                if (res.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (res.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(true, false, false, "", "",false);
                                                }

                                            }
                                        }

                                    } else {
                                        // Reached when status is present but empty; a missing
                                        // status throws in getString and never gets here. The
                                        // reason is looked up under Result, then Message, then
                                        // message, and only the first key present is examined.
                                        if (jsonObject.has("Result")) {
                                            String res = jsonObject.getString("Result");
                                            if (res != null && !TextUtils.isEmpty(res)) {

                                                if (res.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (res.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(true, false, false, "", "",false);
                                                }
                                            }

                                        } else if (jsonObject.has("Message")) {
                                            String message = jsonObject.getString("Message");
                                            if (message != null && !TextUtils.isEmpty(message)) {

                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (message.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(true, false, false, "", "",false);
                                                }
                                            }

                                        } else if (jsonObject.has("message")) {
                                            String message = jsonObject.getString("message");
                                            if (message != null && !TextUtils.isEmpty(message)) {

                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (message.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(true, false, false, "", "",false);
                                                }
                                            }

                                        }


                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Unlike the other requests, this one shows toasts. Under Message,
                        // "Session Expired" or "Invalid Session ID or UserID" fetch a new token
                        // and repeat the wallet request, other text is toasted, and an empty value
                        // does nothing. Under error or message, "Unauthenticated." opens the
                        // expiry dialog, other text is toasted, and an empty value shows the
                        // unable_to_active string. A body with none of these keys shows the same
                        // unable_to_active string.
                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                Util.showLog("eror " + error.toString());
                                dismissProgress();
                                if (error.networkResponse != null
                                        && error.networkResponse.data != null) {

                                    String response = new String(error.networkResponse.data);
                                    VolleyError volleyError = new VolleyError(response);

                                    String jsonStr = volleyError.getMessage();
                                    if (jsonStr != null) {
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        if (jsonObject.length() > 0) {
                                            Util.showLog("wallet eror " + jsonObject.toString());

                                            if (jsonObject.has("Message")) {
                                                String message = jsonObject.getString("Message");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Session Expired")) {
                                                        getNodeAPIAuth(true, false, false, "", "",false);
                                                    } else if (message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                        getNodeAPIAuth(true, false, false, "", "",false);
                                                    } else {
                                                        Util.showToast(mContext, message);
                                                    }
                                                }

                                            } else if (jsonObject.has("error")) {
                                                String error_key = jsonObject.getString("error");

                                                if (error_key != null && !TextUtils.isEmpty(error_key)) {
                                                    if (error_key.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    } else {
                                                        Util.showToast(mContext, error_key);
                                                    }
                                                } else {
                                                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_to_active));
                                                }

                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    } else {
                                                        Util.showToast(mContext, message);
                                                    }
                                                } else {
                                                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_to_active));
                                                }

                                            } else {
                                                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_to_active));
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits an address with its transaction password for the stored user id. A null or empty
     * address sends nothing and shows no progress. A Success reply with "Email sent successfully"
     * is only logged. A non-Success reply whose message, or else Result, says "Session Expired"
     * fetches a new token with isAddress true, and getNodeAPIAuth then calls this method again
     * with the same address and password.
     */
    private void sendEVRAddressReq(String evrAddress, String tranPw) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");

            if (evrAddress != null && !TextUtils.isEmpty(evrAddress)) {

                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");

                Map<String, String> map = new HashMap<String, String>();
                map.put("app_name", "MELLEVIK");
                map.put("user_id", userId);
                map.put("evraddress", evrAddress);
                map.put("transactionpassword", tranPw);


                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);


                Util.showLog("evr adress req " + evrAddress);
                CallRequest CallRequest = new CallRequest(mContext, "sendEverAddressAndPassword", headers, map,
                        null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            dismissProgress();
                            Util.showLog("evr adress suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String statusKey = jsonObject.getString("status");
                                if (statusKey != null && statusKey.equalsIgnoreCase("Success")) {
                                    String message = jsonObject.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message) &&
                                            message.equalsIgnoreCase("Email sent successfully")) {
                                        Util.showLog("Email sent successfully");
                                    }
                                } else {
                                    if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {

                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false, true, evrAddress, tranPw,false);
                                            }
                                        }

                                    } else if (jsonObject.has("Result")) {
                                        String res = jsonObject.getString("Result");
                                        if (res != null && !TextUtils.isEmpty(res)) {

                                            if (res.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (res.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false, true, evrAddress, tranPw,false);
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only "Unauthenticated." under error, or under message when error is absent,
                    // causes a reaction here; every other failure just closes the progress dialog.
                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            dismissProgress();
                            if (error.networkResponse != null
                                    && error.networkResponse.data != null) {

                                String response = new String(error.networkResponse.data);
                                VolleyError volleyError = new VolleyError(response);

                                String jsonStr = volleyError.getMessage();
                                if (jsonStr != null) {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("evr eror " + jsonObject.toString());

                                        if (jsonObject.has("error")) {
                                            String error_key = jsonObject.getString("error");
                                            if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                    error_key.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String error_key = jsonObject.getString("message");
                                            if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                    error_key.equalsIgnoreCase("Unauthenticated.")) {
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
     * Refreshes the locally stored wallet types used by the address book. On success with a
     * non-empty Result array, the stored types are deleted and each entry is inserted in order, so
     * the database mirrors the reply. An empty array keeps the old entries.
     */
    private void getAddressBookWallets() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            Map<String, String> map = new HashMap<>();
            map.put("app_name", "MELLEVIK");
            map.put("uUid", userId);
            map.put("sessionId", nodeApiAuth);
            map.put("platform", "1");


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);


            Util.showLog("getAddressBook " + map.toString());
            CallRequest CallRequest = new CallRequest(mContext, "userSelectedWalletsForAddressBookAPI", headers, map,
                    null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    dismissProgress();
                    try {
                        Util.showLog("getAddressBook suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String statusKey = jsonObject.getString("status");
                            if (statusKey != null && !TextUtils.isEmpty(statusKey)) {

                                String res = jsonObject.getString("Result");
                                if (statusKey.equalsIgnoreCase("success")) {

                                    if (res != null && !TextUtils.isEmpty(res)) {
                                        JSONArray jsonArray = new JSONArray(res);
                                        if (jsonArray.length() > 0) {
                                            // Deletion happens only after the array is known to
                                            // hold at least one entry. Every field read below is
                                            // required, so an entry missing one throws and stops
                                            // the loop, leaving only the entries before it written
                                            // after the delete.
                                            dbHelper.deleteWalletTypes();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject walletObj = jsonArray.getJSONObject(i);
                                                String wallet_id = walletObj.getString("wallet_id");
                                                String wallet_type = walletObj.getString("wallet_type");
                                                String wallet_name = walletObj.getString("wallet_name");
                                                int is_erc20 = walletObj.getInt("is_erc20");
                                                String logo = walletObj.getString("logo");
                                                int is_admin_Blocked_status = walletObj.getInt("is_admin_Blocked_status");

                                                AddresBook addressBook = new AddresBook(wallet_id, wallet_type,
                                                        wallet_name, is_erc20);
                                                addressBook.setLogo(logo);
                                                addressBook.setIsAdminBlocked(is_admin_Blocked_status);
                                                dbHelper.insertorUpdateWalletTypes(addressBook);

                                            }
                                        }
                                    }

                                } else {

                                    // A non-success status with "Unauthenticated." opens the
                                    // expiry dialog and "Session Expired" fetches a new token; the
                                    // empty-status branch below checks Result, Message and message
                                    // in that order with the same two reactions.
                                    if (res != null && !TextUtils.isEmpty(res)) {

                                        if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (res.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, false, "", "",true);
                                        }
                                    }
                                }

                            } else {

                                if (jsonObject.has("Result")) {
                                    String res = jsonObject.getString("Result");
                                    if (res != null && !TextUtils.isEmpty(res)) {

                                        if (res.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (res.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, false, "", "",true);
                                        }
                                    }

                                } else if (jsonObject.has("Message")) {
                                    String message = jsonObject.getString("Message");
                                    if (message != null && !TextUtils.isEmpty(message)) {

                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, false, "", "",true);
                                        }
                                    }

                                } else if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message)) {

                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, false, "", "",true);
                                        }
                                    }

                                }


                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Under Message, "Session Expired" or "Invalid Session ID or UserID" fetch a new
                // token. Under error or message, "Unauthenticated." opens the expiry dialog.
                // Anything else is ignored without a toast.
                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        dismissProgress();
                        if (error.networkResponse != null
                                && error.networkResponse.data != null) {

                            String response = new String(error.networkResponse.data);
                            VolleyError volleyError = new VolleyError(response);

                            String jsonStr = volleyError.getMessage();
                            if (jsonStr != null) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                if (jsonObject.length() > 0) {
                                    Util.showLog("getAddressBook eror " + jsonObject.toString());
                                    if (jsonObject.has("Message")) {
                                        String message = jsonObject.getString("Message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false, false, "", "",true);
                                            } else if (message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(false, false, false, "", "",true);
                                            }


                                        }

                                    } else if (jsonObject.has("error")) {
                                        String error_key = jsonObject.getString("error");

                                        if (error_key != null && !TextUtils.isEmpty(error_key) &&
                                                error_key.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog but keeps the field set, so the same instance stays referenced until
     * showErrorDialog replaces it.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        try {
            if (alertDialogCallback != null) {
                if (alertDialogCallback.isShowing()) {
                    alertDialogCallback.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any earlier error dialog, then builds a new one with the message, an OK button and
     * the error icon. Both of its callbacks dismiss it.
     */
    private void showErrorDialog(String msg) {

        try {
            dismissDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null, msg,
                    null, null, Util.getStringResourceByName(mContext, R.string.ok), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String data) {
                    dismissDialog(alertDialogCallback);
                }

                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                }
            });

            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Repeats the profile request while AppLockActivity.isAPICalled is still false; sendReq sets
     * it on either outcome. It also restores a tab strip that a broadcast hid, using the int_items
     * rule. A strip that is already visible is left as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Util.showLog("dashboard onResume");
            if (!AppLockActivity.isAPICalled) {
                callAPI();
            }

            if (tabLayout != null && tabLayout.getVisibility() == View.GONE) {
                if (int_items == 1) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks both null and isShowing before dismissing, and keeps the field set so a later call
     * can inspect the same instance.
     */
    private void dismissversionDialog(VersionUpgradeDialog versionDialogCallback) {
        if (versionDialogCallback != null && versionDialogCallback.isShowing()) {
            versionDialogCallback.dismiss();
        }
    }

    /**
     * Either choice ends the host activity with RESULT_CANCELED. The upgrade button first opens
     * the store listing through ACTION_VIEW; the other callback only finishes the activity. Any
     * earlier upgrade dialog is dismissed before this one is built with the upgrade label and the
     * error icon.
     */
    private void showUpdateDialog(String message) {
        try {
            dismissversionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext,
                    getString(R.string.version_upgrade), message, null, null, null,
                    Util.getStringResourceByName(mContext, R.string.upgrade),
                    false,
                    R.drawable.icon_error, new DialogCallback() {


                @Override
                public void onSuccess(String data) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        ((Activity) mContext).setResult(Activity.RESULT_CANCELED);
                        // The result is set before startActivity and finish, so the activity that
                        // launched the host receives RESULT_CANCELED whether or not the store
                        // listing opens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellevik.org")));
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        ((Activity) mContext).setResult(Activity.RESULT_CANCELED);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
