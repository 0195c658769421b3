package com.mellevik.org.fragment;

import androidx.fragment.app.Fragment;

import com.mellevik.org.managers.FragmentHostActivity;

/**
 * Hosts SendCoinsFragment. Callers pass "ctype", or "barcode"/"barcodeResult"/"profile", or
 * "sendAddress"; the fragment reads them from its arguments and finishes this screen without a
 * "ctype".
 */
public class SendCoinsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return SendCoinsFragment.newInstance();
    }
}
