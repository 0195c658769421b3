/*
 * Reads its arguments only once a finger is recognised. It then calls displayFingerPrint when the
 * target fragment is a SettingFragment, and onActivityResult with the stored request code on any
 * target. Closing sends only the cancelled result. The base dialog has already been dismissed
 * before either hook runs.
 */
package com.mellevik.org.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.fragment.SettingFragment;

/**
 * Fingerprint check of the settings screen. Arguments: "isFingerPrint" (passed on as the
 * setting's isTransFingerPrint) and optional "secureKey". A recognised finger turns the setting on
 * through SettingFragment.displayFingerPrint and returns RESULT_OK to the target's request code
 * (2222); closing returns RESULT_CANCELED.
 */
public class FingerPrintDialogFragment extends FingerPrintScanDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.fingerprint_authorisation);
    }

    @Override
    protected String getCancelText() {
        return getString(R.string.cancell);
    }

    @Override
    protected void onRecognised(FingerprintManager.CryptoObject cryptoObject) {
        try {
            // Without arguments, the defaults are a false flag and a null key.
            boolean isFingerPrint = false;
            String secureKey = null;
            Bundle args = getArguments();
            if (args != null) {
                isFingerPrint = args.getBoolean("isFingerPrint", false);
                secureKey = args.getString("secureKey");
            }
            Fragment target = getTargetFragment();
            // A SettingFragment target gets two calls: displayFingerPrint first, then
            // onActivityResult below.
            if (target instanceof SettingFragment) {
                ((SettingFragment) target).displayFingerPrint(isFingerPrint, secureKey);
            }
            if (target != null) {
                Intent data = new Intent();
                data.putExtra("isFingerPrint", isFingerPrint);
                // Calls the target's onActivityResult directly. The result data carries only
                // "isFingerPrint", not the key.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClosed() {
        try {
            Fragment target = getTargetFragment();
            if (target != null) {
                // The data is null here, so a receiver of RESULT_CANCELED has no extras to read.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
