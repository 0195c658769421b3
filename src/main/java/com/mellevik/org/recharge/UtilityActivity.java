/*
 * Hosts UtilityFragment in a frame layout, with screenshots disabled, and passes the launching
 * intent's extras to it as fragment arguments.
 */
package com.mellevik.org.recharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

// UtilityActivity hosts UtilityFragment

public class UtilityActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // After the activity is recreated, the fragment manager restores the fragment itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState != null)
        {
            return;
        }
        try
        {
            Fragment fragment = UtilityFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_frame, fragment);
            fragmentTransaction.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
