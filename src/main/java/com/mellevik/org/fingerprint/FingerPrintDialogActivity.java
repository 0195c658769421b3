package com.mellevik.org.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.managers.AppLockActivity;

/**
 * Fingerprint unlock offered over the wallet PIN pad. Its target fragment is the PIN pad
 * (AppLockActivity): a recognised finger calls displayFingerPrint(false), which unlocks; closing
 * the dialog calls displayFingerPrint(true), which brings the keypad back.
 */
public class FingerPrintDialogActivity extends FingerPrintScanDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.unlock_fingerprint);
    }

    @Override
    protected String getCancelText() {
        return getString(R.string.fingerdialog_use_pin);
    }

    @Override
    protected void onRecognised(FingerprintManager.CryptoObject cryptoObject) {
        AppLockActivity pinPad = getPinPad();
        if (pinPad != null) {
            pinPad.displayFingerPrint(false);
        }
    }

    @Override
    protected void onClosed() {
        AppLockActivity pinPad = getPinPad();
        if (pinPad != null) {
            pinPad.displayFingerPrint(true);
        }
    }

    private AppLockActivity getPinPad() {
        Fragment target = getTargetFragment();
        if (target instanceof AppLockActivity) {
            return (AppLockActivity) target;
        }
        return null;
    }
}
