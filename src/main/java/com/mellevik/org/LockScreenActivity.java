package com.mellevik.org;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.fragment.SwipeQRFragment;
import com.mellevik.org.managers.AppLock;
import com.mellevik.org.managers.LockManager;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Wallet lock screen: page 0 is the PIN pad (CustomPinActivity), page 1 the wallet address and
 * QR code (SwipeQRFragment). The launch extras (type, changePin, isFromSettings, isFromLang,
 * attempts, isWidget, ctype, ...) become the PIN pad's arguments; the pad sets this activity's
 * result itself (isBackClick, isChangePin, internet, retry, fail, pfail) before finishing.
 */
public class LockScreenActivity extends PinFragmentActivity implements ExtrasKey {

    private static final int PAGE_PIN = 0;
    private static final int PAGE_QR = 1;

    private ViewPager mViewPager;
    private boolean isLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        Util.setLocale(this);
        setContentView(R.layout.activity_lock_screen);
        try {
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("isLock")) {
                isLock = extras.getBoolean("isLock", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            mViewPager = (ViewPager) findViewById(R.id.lock_viewpager);
            mViewPager.setAdapter(new LockPagerAdapter(getSupportFragmentManager()));
            mViewPager.setCurrentItem(PAGE_PIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given page: 0 the PIN pad, 1 the wallet QR code.
     */
    public void swipeView(int position) {
        try {
            if (mViewPager != null && position >= 0 && position < 2) {
                mViewPager.setCurrentItem(position, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only when no page consumed the back key itself. From the QR page it returns to the
     * PIN pad; on the unlock screen it leaves like the pad's double back (isBackClick).
     */
    @Override
    public void onBackPressed() {
        try {
            if (mViewPager != null && mViewPager.getCurrentItem() == PAGE_QR) {
                swipeView(PAGE_PIN);
                return;
            }
            if (isLock) {
                Intent goHome = new Intent();
                goHome.putExtra("isBackClick", "isBackClick");
                setResult(RESULT_OK, goHome);
                finish();
                return;
            }
            AppLock appLock = LockManager.getInstance().getAppLock();
            if (appLock != null) {
                appLock.setPinChallengeCancelled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    private Bundle getPinArguments() {
        Bundle args = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            args.putAll(extras);
        }
        return args;
    }

    private Bundle getQrArguments() {
        Bundle args = new Bundle();
        try {
            MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
            Profile profile = dbHelper.getMasterProfile();
            if (profile == null) {
                profile = dbHelper.getEVRAddress();
            }
            if (profile != null) {
                args.putParcelable("profile", profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return args;
    }

    /**
     * Only the visible page is resumed, so the page shown owns the back key (both pages catch it
     * through a key listener installed in onResume).
     */
    private class LockPagerAdapter extends FragmentPagerAdapter {

        LockPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_QR) {
                SwipeQRFragment swipeQRFragment = SwipeQRFragment.newInstance();
                swipeQRFragment.setArguments(getQrArguments());
                return swipeQRFragment;
            }
            CustomPinActivity customPinActivity = CustomPinActivity.newInstance();
            customPinActivity.setArguments(getPinArguments());
            return customPinActivity;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
