/*
 * Hosts SettingFragment in the shared frame layout, giving it "isHome" set to true and the stored
 * master profile under "profile" when one exists. Screenshots are disabled before the content is
 * set. The fragment is added only on first creation, and going back plays a slide-to-right exit
 * animation.
 */
package com.mellevik.org.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.Util;

public class SettingsActivity extends AppCompatActivity {
    private MellevikDbHelper dbHelper;
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        try {
            dbHelper = MellevikApplication.getDBInstance();
            if (dbHelper.isProfileExists())
                profile = dbHelper.getMasterProfile();
            Fragment fragment = SettingFragment.newInstance();

            Bundle mBundle = new Bundle();
            mBundle.putBoolean("isHome", true);
            if (profile != null)
                mBundle.putParcelable("profile", profile);
            fragment.setArguments(mBundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_frame, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that it overrides the default transition of the finishing
        // activity.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
