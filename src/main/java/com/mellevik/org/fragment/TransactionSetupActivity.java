/*
 * Hosts TransSetupFragment in a single frame and passes it the launching intent's extras as its
 * arguments.
 */
package com.mellevik.org.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class TransactionSetupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_framelayout);
        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would show two copies.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Fragment fragment = TransSetupFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_frame, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
