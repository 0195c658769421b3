/*
 * Shows a rewards screen whose pager holds up to three earnings-history tabs, each enabled by an
 * integer preference flag equal to 1. initView builds a comma-separated list of enabled tab titles
 * and a matching count, then MyAdapter splits that list into tabTitles and maps each title back to
 * its fragment by comparing it with the same string resources. The header balance starts as the
 * stored "totalEarn" preference. onTabChange caches each tab's earning value, and onPageSelected
 * puts the cached value back into the header when the user switches pages.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevik.org.R;
import com.mellevik.org.activity.ReferalUsersList;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.google.android.material.tabs.TabLayout;

public class EarningsActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private TabLayout tabLayout;
    private ViewPager viewpager;
    private LinearLayout ll_main, ll_history;
    private Context mContext;
    private String tabs;
    private Typeface mRegular, msemibold;
    private TextView tv_trading_usdvalue, tv_trading_usdsymbol, tv_title, tv_total_earning_bal;
    private TextView tv_trading;
    /**
     * Number of enabled tabs; it is raised in step with each title appended to tabs, so it equals
     * the length of tabTitles and serves as the pager's page count.
     */
    private int int_items = 0;

    /**
     * Built by MyAdapter from tabs; index i is the title of page i and the key getItem and
     * onPageSelected use to pick a fragment or cached earning.
     */
    private String[] tabTitles;
    /**
     * Per-tab earning strings cached by onTabChange; they stay null until a value for that type
     * arrives, and null or empty values are ignored when pages switch.
     */
    private String luxdrawEarning, evrEarnings;
    private String psigenEarnings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is only printed, so the activity can stay open with views
        // partly initialised.
        try {
            setContentView(R.layout.activity_earnings);
            Util.disableScreenshot(EarningsActivity.this);
            mContext = EarningsActivity.this;
            mRegular = Util.getRegular(EarningsActivity.this);
            msemibold = Util.getSemiBold(mContext);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        try {
            // Each flag enables its tab only when the stored value is exactly 1.
            int psigenTab =Util.getIntValuePreferences(mContext, "psigen_earnings_tab");
            int evrPlusEarnings =Util.getIntValuePreferences(mContext, "evrplus_earnings_tab");
            int luxEarnings =Util.getIntValuePreferences(mContext, "luxdraw_earnings_tab");

            // tabs holds the enabled tab titles as a comma-separated list
            if (psigenTab == 1) {
                int_items = 1;
                tabs = getString(R.string.psigen);
            }
            // Appends with a comma only when an earlier title exists; e.g. psigen and lux enabled
            // gives tabs "Psigen title,LuxDraws title" and int_items 2, while lux alone gives just
            // its title and int_items 1.
            if (luxEarnings == 1) {
                int_items = int_items + 1;
                tabs = (tabs == null ? "" : tabs + ",") + Util.getStringResourceByName(mContext, R.string.lx_draws);
            }
            if (evrPlusEarnings == 1) {
                int_items = int_items + 1;
                tabs = (tabs == null ? "" : tabs + ",") + Util.getStringResourceByName(mContext, R.string.mellevik_plus);
            }
            tv_trading = findViewById(R.id.tv_trading);
            tv_trading.setTypeface(mRegular);
            String total_bal = Util.getValuePreferences(mContext, "totalEarn");
            tv_total_earning_bal = findViewById(R.id.tv_total_earning_bal);
            tv_total_earning_bal.setTypeface(mRegular, Typeface.BOLD);
            // Initial balance comes from preferences and is later replaced per tab by onTabChange
            // or onPageSelected.
            tv_total_earning_bal.setText(total_bal);
            tv_trading_usdvalue = findViewById(R.id.tv_trading_usdvalue);
            tv_trading_usdvalue.setTypeface(msemibold);
            tv_trading_usdsymbol = findViewById(R.id.tv_trading_usdsymbol);
            tv_trading_usdsymbol.setTypeface(msemibold);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.rewards));

            ll_main = findViewById(R.id.ll_main);
            ll_main.setBackgroundResource(R.drawable.header_drawable);
            tabLayout = findViewById(R.id.tabs);

            ll_history = findViewById(R.id.ll_history);
            ll_history.setVisibility(View.VISIBLE);
            ll_history.setOnClickListener(this);
            ImageView iv_history = findViewById(R.id.iv_history);
            iv_history.setImageResource(R.drawable.refer_friend);

            viewpager = findViewById(R.id.viewpager);
            findViewById(R.id.ll_home).setOnClickListener(this);

            // A single tab needs no tab strip, so it is hidden; any other count, including zero,
            // leaves it visible.
            if (int_items == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

            // With no enabled tabs no adapter is attached and the pager stays empty.
            if (tabs != null && !TextUtils.isEmpty(tabs)) {
                MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
                viewpager.setAdapter(myAdapter);

                // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the
                // custom tab views can only be attached after it; posting defers both steps until
                // the tab layout processes its queued work.
                tabLayout.post(() -> {
                    try {
                        tabLayout.setupWithViewPager(viewpager);
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).setCustomView(myAdapter.getTabView(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // A limit of int_items keeps every page alive once created, so switching tabs does
                // not recreate the history fragments.
                viewpager.setOffscreenPageLimit(int_items);
                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // The title is lowercased but compared with equalsIgnoreCase, so case
                            // does not affect the match.
                            String name = tabTitles[position].toLowerCase();
                            Util.showLog("name.. " + name);
                            if(name.equalsIgnoreCase(Util.getStringResourceByName(EarningsActivity.this.mContext,R.string.psigen))){
                                // If that tab has reported no earning yet, the header keeps
                                // whatever value was shown before.
                                if(psigenEarnings != null && !TextUtils.isEmpty(psigenEarnings)){
                                    tv_total_earning_bal.setText(psigenEarnings);
                                }
                            }else if(name.equalsIgnoreCase(Util.getStringResourceByName(EarningsActivity.this.mContext,R.string.lx_draws))){
                                if(luxdrawEarning != null && !TextUtils.isEmpty(luxdrawEarning)){
                                    tv_total_earning_bal.setText(luxdrawEarning);
                                }
                            } else if(name.equalsIgnoreCase(Util.getStringResourceByName(EarningsActivity.this.mContext,R.string.mellevik_plus))){
                                if(evrEarnings != null && !TextUtils.isEmpty(evrEarnings)){
                                    tv_total_earning_bal.setText(evrEarnings);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // Only toggles the selected state of each custom tab view; page switching itself
                // is handled by setupWithViewPager.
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
     * Type code 1 stores the lux draws value, 2 the EVR plus value, and any other code the psigen
     * value; the header is updated at once regardless of which page is showing.
     */
    public void onTabChange(int mType, String earning) {
        try {
            if (mType == 1) {
                luxdrawEarning = earning;
            } else if (mType == 2) {
                evrEarnings = earning;
            } else {
                psigenEarnings = earning;
            }
            tv_total_earning_bal.setText(earning);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Despite the view's name this opens the referral users list, with a left-slide
            // transition.
            case R.id.ll_history:
                Intent intent = new Intent(mContext, ReferalUsersList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // Closes the screen and returns to the previous activity.
            case R.id.ll_home:
                finish();
                break;
        }
    }


    /**
     * Marks the tab's tv_name as selected so its state-dependent styling applies; tabs without a
     * custom view, such as before the posted setup has run, are skipped.
     */
    private void setSelectedTab(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tabSelectedText = customView.findViewById(R.id.tv_name);
            tabSelectedText.setSelected(true);
        }
    }

    /**
     * Clears the selected state set by setSelectedTab, with the same null check on the custom
     * view.
     */
    private void setUnselectedTab(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tabUnselectedText = customView.findViewById(R.id.tv_name);
            tabUnselectedText.setSelected(false);
        }
    }


    /**
     * Inner class so it can read and fill the activity's tabs, tabTitles and int_items directly;
     * it must be created after initView has built tabs.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
            try {
                // With more than one title the list is split into an array in insertion order:
                // psigen first, then lux draws, then EVR plus, for those that are enabled.
                if (tabs.contains(",")) {
                    tabTitles = tabs.split(",");
                } else {
                    tabTitles = new String[]{tabs};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            try {
                // Chooses the fragment by title text, not by position, so the page order follows
                // the order in which titles were appended.
                String name = tabTitles[position].toLowerCase();
                Util.showLog("name " + name);

                Fragment fragment = null;
                Bundle args = new Bundle();
                if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.psigen))) {
                    fragment = DailyEarningsFragment.newInstance();
                    fragment.setArguments(args);
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.lx_draws))) {
                    fragment = LuxdrawsHistory.newInstance();
                    fragment.setArguments(new Bundle());
                } else if (name.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.mellevik_plus))) {
                    fragment = EvrPlusHistory.newInstance();
                    fragment.setArguments(new Bundle());
                }
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private View getTabView(int position) {
            // Inflated without a parent because TabLayout attaches it as the tab's custom view;
            // tv_name is the same id the selection handlers toggle.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_tab_boarder_down, null);
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setText(tabTitles[position]);
            tv.setTypeface(msemibold);
            return view;
        }


        @Override
        public int getCount() {
            // Uses the enabled-tab count rather than tabTitles.length; both grow together in
            // initView.
            return int_items;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are what setupWithViewPager uses to create the tabs before the custom
            // views replace them.
            return tabTitles[position];
        }
    }
}
