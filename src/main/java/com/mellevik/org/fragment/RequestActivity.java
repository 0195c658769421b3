/*
 * Hosts RequestFragment in the shared frame layout, passing it the launching intent's extras plus
 * the stored master profile under "profile" when one exists. The fragment is added only on first
 * creation; when the activity is recreated, it returns early and leaves the restored fragment as
 * it is.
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

public class RequestActivity extends AppCompatActivity {
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_framelayout);
            // Adding the fragment again here would stack a second copy on top of the one the
            // fragment manager restores.
            if (savedInstanceState != null) {
                return;
            }
            MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
            if (dbHelper.isProfileExists())
                profile = dbHelper.getMasterProfile();
            Fragment fragment = RequestFragment.newInstance();

            Bundle mBundle = getIntent().getExtras();
            // A fresh bundle is used when there are no extras, so the profile can still be passed
            // on.
            if (mBundle == null)
                mBundle = new Bundle();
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
}
