package com.mellevik.org.activity;

import androidx.fragment.app.Fragment;

import com.mellevik.org.fragment.RequestPayFragment;
import com.mellevik.org.managers.FragmentHostActivity;

/**
 * Hosts RequestPayFragment, the payment request form. "ctype", "sendAddress" and "isFromAddress"
 * reach it as arguments; a "remittance" extra is passed along too, though the form does not read it.
 */
public class RequestPayActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return RequestPayFragment.newInstance();
    }
}
