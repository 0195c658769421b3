package com.mellevik.org.recharge;

import android.os.Bundle;
import android.text.TextUtils;

import com.mellevik.org.managers.FingerprintGate;

/**
 * Fingerprint twin of PayRechargeActivity, opened by RechargeConfirmActivity (request 678) with the
 * same extras ("recharge", "plan", "fCurrency") when "fingerTransSetting" is on. A recognised
 * finger stands for the stored transaction PIN, so the PIN screen's own check and payment run
 * unchanged; "enter transaction PIN" uncovers that screen instead.
 */
public class FingerPayRechargeActivity extends PayRechargeActivity implements FingerprintGate.Listener {

    private FingerprintGate fingerprintGate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            fingerprintGate = new FingerprintGate(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFingerprintVerified() {
        try {
            if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                setPinCode(sixPin);
                onPinCodeInputed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (fingerprintGate != null) {
            fingerprintGate.stop();
        }
        super.onDestroy();
    }
}
