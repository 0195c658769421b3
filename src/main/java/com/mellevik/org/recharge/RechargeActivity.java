/*
 * Hosts RechargeFragment in a single frame layout with screenshots disabled, and hands the
 * activity's Intent extras to the fragment as its arguments.
 */
package com.mellevik.org.recharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class RechargeActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // After a recreation the fragment manager restores the fragment that was already added.
        // Adding it again here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        try {
            Fragment fragment = RechargeFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentMgr = getSupportFragmentManager();
            FragmentTransaction fragmentTrans = fragmentMgr.beginTransaction();
            fragmentTrans.add(R.id.fragment_frame, fragment);
            fragmentTrans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
