/*
 * Hosts OtherFragment in the fragment_frame container, passing the launching Intent's extras on as
 * its arguments, with screenshots disabled before the layout is set.
 */
package com.mellevik.org.recharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class OtherActivity extends AppCompatActivity implements ExtrasKey {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // After recreation the fragment manager restores the fragment itself, so returning here
        // avoids adding a second copy.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Fragment fragment = OtherFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_frame, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
