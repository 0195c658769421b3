package com.mellevik.org.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Results of FingerPrintAuthHelper. The three "no fingerprint" calls come when the helper is
 * made and again when a scan cannot start; onAuthFailed carries one of the AuthErrorCodes.
 */
public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
