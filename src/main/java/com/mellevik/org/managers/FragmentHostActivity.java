package com.mellevik.org.managers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.Util;

/**
 * Base of the thin screens that only host one fragment in fragment_frame, as RequestActivity does:
 * the launching intent's extras become the fragment's arguments, plus "profile" when a master
 * profile is stored and the caller did not pass one.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    /**
     * A subclass that hands this launch on to another screen returns false; nothing is hosted then.
     */
    protected boolean hostsFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            if (!hostsFragment()) {
                return;
            }
            setContentView(R.layout.activity_framelayout);
            // On recreation the fragment manager restores the fragment itself.
            if (savedInstanceState != null) {
                return;
            }
            Bundle mBundle = getIntent().getExtras();
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            if (!mBundle.containsKey("profile")) {
                MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
                if (dbHelper != null && dbHelper.isProfileExists()) {
                    Profile profile = dbHelper.getMasterProfile();
                    if (profile != null) {
                        mBundle.putParcelable("profile", profile);
                    }
                }
            }
            Fragment fragment = createFragment();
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
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
