/*
 * Hosts a four-step checkout for one draw item: add entries, order summary, payment and order
 * complete. onCreate reads the LuxdrawItem from the "sampleObject" intent extra, builds one tab
 * per step whose views swallow touches, and shows step 0. Later steps come from fragments calling
 * selectTabs with a step index and the item, then passing the result to replaceFragment.
 * selectTabs moves the tab highlight and builds the fragment, giving it the item as "object" plus
 * an "isHome" flag. Back, from the system or the home icon, sets result code 111 with a "Back"
 * extra before closing.
 */
package com.mellevik.org.luxdraws;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class LuxDrawCartEvaluation extends FragmentActivity {
    LinearLayout container;
    private TabLayout tabLayout;
    /**
     * Step titles in tab order; selectTabs and MyAdapter choose a fragment by comparing these
     * titles, not by index.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    private Typeface mRegular;
    private Typeface mmedium;
    private Typeface msemibold;
    LuxdrawItem lxDrawItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.luxdraw_tabs);
        Util.setLocale(LuxDrawCartEvaluation.this);
        this.mRegular = Util.getRegular(this);
        this.msemibold = Util.getSemiBold(this);
        lxDrawItem=(LuxdrawItem)getIntent().getSerializableExtra("sampleObject");
        LinearLayout llHome=(LinearLayout)findViewById(R.id.ll_home);
        // tv_title is a field declared further down in the class.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(mRegular);
        tv_title.setText(getResources().getString(R.string.lx_draws));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        container = (LinearLayout) findViewById(R.id.fragment_container);
        tabTitles.add(getResources().getString(R.string.add_entries));
        tabTitles.add(getResources().getString(R.string.order_summery));
        tabTitles.add(getResources().getString(R.string.payment));
        tabTitles.add(getResources().getString(R.string.order_complete));
        tabLayout.setEnabled(false);
        // One tab per title, each with a custom view so the semibold font and mixed case apply.
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
        // Must run after the tabs exist, because selectTabs calls getTabAt.
        replaceFragment(selectTabs(0,lxDrawItem));
        ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("Back", true);
        // Sets result code 111 with extra Back=true before the activity closes; the slide-to-right
        // transition is applied after finish.
        setResult(111, intent);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
    TextView tv_title;

    /**
     * Selects the given tab, then picks the fragment by matching that step's title against
     * Util.getStringResourceByName for each step resource, ignoring case. For example,
     * selectTabs(1, item) highlights the second tab and returns an OrderSummeryFragment carrying
     * item as "object". selectTab must be 0 to 3; if no title matches, the result is null.
     */
    public Fragment selectTabs(int selectTab,LuxdrawItem lxDrawItem) {
        Fragment fragment = null;
        TabLayout.Tab tab = tabLayout.getTabAt(selectTab);
        tab.select();
        String tabName = tabTitles.get(selectTab).toLowerCase();
        Util.showLog("name " + tabName);
        Bundle mBundle = new Bundle();
        if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.add_entries))) {
            fragment = AddEntryFragment.newInstance();
            mBundle.putBoolean("isHome", true);
            mBundle.putSerializable("object", lxDrawItem);

            fragment.setArguments(mBundle);
        } else if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.order_summery))) {
            fragment = OrderSummeryFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("object",lxDrawItem);
            bundle.putBoolean("isHome", true);
            fragment.setArguments(bundle);
        } else if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.payment))) {
            fragment = PaymentFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHome", true);
            bundle.putSerializable("object",lxDrawItem);
            fragment.setArguments(bundle);
        } else if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.order_complete))) {
            fragment = OrderCompleteFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHome", true);
            bundle.putSerializable("object",lxDrawItem);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Replaces the container's fragment without adding to the back stack, so back goes through
     * onBackPressed and closes the activity rather than returning to an earlier step.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Pager adapter that builds the same step fragments by title, but passes only "isHome" and no
     * item; an unmatched title or an exception yields null.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Fragment fragment = null;
                String tabName = tabTitles.get(position).toLowerCase();
                Util.showLog("name " + tabName);
                Bundle mBundle = new Bundle();
                if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.add_entries))) {
                    fragment = AddEntryFragment.newInstance();
                    mBundle.putBoolean("isHome", true);
                    fragment.setArguments(mBundle);
                    return fragment;
                }
                if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.order_summery))) {
                    fragment = OrderSummeryFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHome", true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.payment))) {
                    fragment = PaymentFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHome", true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (tabName.equalsIgnoreCase(Util.getStringResourceByName(LuxDrawCartEvaluation.this, R.string.order_complete))) {
                    fragment = OrderCompleteFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHome", true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public int getCount() {
            return tabTitles.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
    /**
     * Builds one tab's view from the tab_titles layout, showing the title in the semibold font.
     */
    private View getTabView(int position) {
        View v = LayoutInflater.from(LuxDrawCartEvaluation.this).inflate(R.layout.tab_titles, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_name);
        tv.setAllCaps(false);
        tv.setText(tabTitles.get(position));
        tv.setTypeface(msemibold);
        // Swallow touches so tabs can't be switched by the user
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }
}
