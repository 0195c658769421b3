/*
 * Hosts DthFragment in a single frame layout, passing the intent's extras to it as the fragment
 * arguments.
 */
package com.mellevik.org.recharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class DthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        try {
            Fragment dthFragment = DthFragment.newInstance();
            dthFragment.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction =  fm.beginTransaction();
            transaction.add(R.id.fragment_frame, dthFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
