package com.mellevik.org.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import com.mellevik.org.R;

/**
 * Fingerprint check shown by FingerPrintActivity to confirm turning on fingerprint sign-in: a
 * recognised finger calls the activity's displayFingerPrint(true); closing only dismisses.
 */
public class FingerPrintDialogFrag extends FingerPrintScanDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.unlock_finger);
    }

    @Override
    protected String getCancelText() {
        return getString(R.string.cancell);
    }

    @Override
    protected void onRecognised(FingerprintManager.CryptoObject cryptoObject) {
        if (mContext instanceof FingerPrintActivity) {
            ((FingerPrintActivity) mContext).displayFingerPrint(true);
        }
    }

    @Override
    protected void onClosed() {
    }
}
