package com.mellevik.org.psigen;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import com.mellevik.org.managers.TransPinGate;

/**
 * Six-digit PIN twin of PsigenFingerPayActivity, opened by TransPinSuccessActivity and by the
 * fingerprint screen with the same extras ("tradingHistory", "subscribeType", "email", "name";
 * the fingerprint screen hands on "cryptoType" and "lockingPerod_id" too).
 * The PIN pad covers the fingerprint screen; the right PIN then runs that screen's package join.
 */
public class PayPsigenActivity extends PsigenFingerPayActivity implements TransPinGate.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            new TransPinGate(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The right PIN counts as the authentication of the fingerprint screen.
     */
    @Override
    public void onPinVerified() {
        super.onAuthSuccess(null);
    }

    // The sensor plays no part here: its reports are ignored and leave the settings alone.

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
    }

    @Override
    public void onNoFingerPrintRegistered() {
    }

    @Override
    public void onBelowMarshmallow() {
    }
}
