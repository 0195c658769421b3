/*
 * Hosts a two-tab pager, earnings and referrals, under a shared header that shows totals for
 * whichever tab is in view. initView binds the header views and builds the adapter, whose
 * constructor fills the outer tabTitles array. It then defers linking the tabs to the pager and
 * installing custom tab views until the tab layout has been laid out. A scroll listener rewrites
 * the header text from the public fields earningusd, totalearning, symbol and usd_amt, which this
 * class never assigns, so they must be set from outside before scrolling for real values to
 * appear.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.utils.Util;
import com.google.android.material.tabs.TabLayout;

public class EarnCryptoEarningsActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private Typeface mRegular, msemibold;
    private TabLayout tabLayout;
    private String[] tabTitles;
    private ViewPager mPager;
    private TextView tv_title;
    private LinearLayout ll_home;
    /**
     * Public so code outside this class can reach the header views.
     */
    public TextView tv_totaleasrnings, tv_usdAmount, tv_symbol, tv_data;
    public String earningusd, totalearning, symbol, usd_amt;
    private AppAlertDialog appAlertDialog;
    private boolean isAPICalled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earncrypto_earnings);
        try {
            mContext = this;
            Util.setLocale(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        try {
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);

            appAlertDialog = new AppAlertDialog(mContext);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            mPager = (ViewPager) findViewById(R.id.pager);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText("EARN CRYPTO");
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            tv_totaleasrnings = (TextView) findViewById(R.id.tv_totaleasrnings);
            tv_totaleasrnings.setTypeface(mRegular, Typeface.BOLD);
            tv_usdAmount = (TextView) findViewById(R.id.tv_usdAmount);
            tv_usdAmount.setTypeface(mRegular, Typeface.BOLD);
            tv_symbol = (TextView) findViewById(R.id.tv_symbol);
            tv_symbol.setTypeface(mRegular, Typeface.BOLD);

            tv_data = (TextView) findViewById(R.id.tv_data);
            // Constructing the adapter also sets tabTitles, which getCount and getTabView depend
            // on.
            MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
            mPager.setAdapter(adapter);
            // A limit of 2 keeps both pages in memory, so neither fragment is rebuilt when
            // switching tabs.
            mPager.setOffscreenPageLimit(2);
            // Posted so the tabs are linked after the tab layout is laid out; setupWithViewPager
            // rebuilds the tabs from the adapter's page titles, so the custom views must be set
            // after it.
            tabLayout.post(() -> {
                try {


                    tabLayout.setupWithViewPager(mPager);
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        tab.setCustomView(adapter.getTabView(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                    // Position 1 is the referrals page, which shows usd_amt with no monthly line;
                    // position 0 restores the earnings amount and the monthly total line.
                    if (i == 1) {
                        tv_usdAmount.setText(usd_amt);
                        tv_totaleasrnings.setVisibility(View.GONE);
                        tv_symbol.setText(" " + symbol);
                        tv_data.setText("MY TOTAL REFERRAL EARNED");

                    } else {
                        tv_usdAmount.setText(earningusd);
                        tv_totaleasrnings.setVisibility(View.VISIBLE);
                        tv_data.setText("MY TOTAL EARNED");
                        tv_totaleasrnings.setText(getString(R.string.total_earning_month) + " " + totalearning + " " + symbol);
                        tv_symbol.setText(" " + symbol);


                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Closes the screen and replaces the default exit animation with the slide to the
            // right.
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
        }
    }

    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Assigns the outer activity's array, so there are always exactly two pages, with
            // titles taken from this array.
            tabTitles = new String[]{"Earnings", "Refferals"};
        }

        @Override
        public Fragment getItem(int position) {
            // With two titles, position 1 maps to the referrals fragment and position 0 to the
            // earnings fragment; a new instance is created each time the pager asks for one.
            if (position % tabTitles.length == 1) {

                return EarnCryptoReferalsFragment.newInstance();
            } else {

                return EarnCryptoEarningsFrasgment.newInstance();

            }


        }

        private View getTabView(int position) {
            // Inflated without a parent; the tab then adopts it as its custom view. Only the
            // tv_name label is filled, with the title in the semibold typeface.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_tab_boarder_down, null);
            TextView txt = (TextView) view.findViewById(R.id.tv_name);
            txt.setText(tabTitles[position]);
            txt.setTypeface(msemibold);
            return view;

        }


        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }
    }



}
