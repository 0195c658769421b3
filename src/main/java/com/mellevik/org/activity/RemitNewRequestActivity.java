package com.mellevik.org.activity;

import androidx.fragment.app.Fragment;

import com.mellevik.org.managers.FragmentHostActivity;

/**
 * Hosts RemitNewReqFragment, which needs the "ctype" extra RemitFragment passes.
 */
public class RemitNewRequestActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return RemitNewReqFragment.newInstance();
    }
}
