package com.mellevik.org.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.mellevik.org.managers.FingerprintGate;

/**
 * Fingerprint twin of PaySixdigitActivity, opened by PayConfirmActivity with the same extras when
 * "fingerTransSetting" is on. A recognised finger stands for the stored transaction PIN, so the
 * PIN screen's own check and withdrawal run unchanged; "enter transaction PIN" uncovers that
 * screen instead.
 */
public class FingerPayActivity extends PaySixdigitActivity implements FingerprintGate.Listener {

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
