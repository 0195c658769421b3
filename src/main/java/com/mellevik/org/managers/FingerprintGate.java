/*
 * Lays the fingerprint panel over the host activity's content as soon as it is constructed and,
 * from Android M on, starts the sensor at once; the helper then reports through the callback
 * methods below. A recognised finger removes the panel and calls the listener. A failed read only
 * updates the panel. A missing sensor, no enrolled finger or an older Android falls back to
 * usePin. The isDone flag shared by these paths makes the first outcome final, and the host must
 * call stop when it goes away, because otherwise the sensor stays started until an outcome is
 * reached.
 */
package com.mellevik.org.managers;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellevik.org.R;
import com.mellevik.org.fingerprint.FingerPrintAuthCallback;
import com.mellevik.org.fingerprint.FingerPrintAuthHelper;
import com.mellevik.org.utils.Util;

/**
 * The fingerprint panel laid over a six-digit PIN payment screen, so that screen's fingerprint twin
 * can reuse all of its payment code: the panel of activity_fingerprint covers the screen until a
 * finger is recognised, or until the user picks "enter transaction PIN", which uncovers the PIN
 * screen itself. Without a usable sensor "fingerTransSetting" is turned off, as on the other
 * fingerprint screens, and the PIN screen is shown.
 */
public class FingerprintGate implements FingerPrintAuthCallback {

    public interface Listener {
        void onFingerprintVerified();
    }

    private final Activity activity;
    private final Listener listener;
    private final View overlay;
    private final ImageView iv_finger;
    private final TextView tv_mesg;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Set once the panel is given up (PIN chosen or sensor unusable) or a finger is recognised;
     * any later success report is then ignored.
     */
    private boolean isDone;

    public FingerprintGate(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        overlay = LayoutInflater.from(activity).inflate(R.layout.activity_fingerprint, null);
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.pin_gate_background));
        // Clickable so that touches on the panel never reach the PIN screen beneath it.
        overlay.setClickable(true);
        overlay.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
        overlay.findViewById(R.id.ll_gmain).setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the hidden link still takes its place in the layout.
        overlay.findViewById(R.id.tv_willdoLater).setVisibility(View.INVISIBLE);
        overlay.findViewById(R.id.tv_ok).setVisibility(View.GONE);
        ((TextView) overlay.findViewById(R.id.tv_fingerprintDesc)).setText(activity.getString(R.string.touch_sensor));
        TextView tv_enableFingerPrint = overlay.findViewById(R.id.tv_enableFingerPrint);
        tv_enableFingerPrint.setTypeface(Util.getSemiBold(activity));
        tv_enableFingerPrint.setText(Util.getStringResourceByName(activity, R.string.enter_trans_pin));
        tv_enableFingerPrint.setOnClickListener(v -> usePin());
        iv_finger = overlay.findViewById(R.id.iv_finger);
        tv_mesg = overlay.findViewById(R.id.tv_mesg);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(activity, this);
        } else {
            // Treats the sensor as unavailable: the setting is turned off and the panel is removed
            // before the sensor is ever started.
            onBelowMarshmallow();
        }
        // After onBelowMarshmallow, isDone is true and the helper is null. The isDone check also
        // keeps the sensor off if a callback gave the panel up while getHelper ran.
        if (mFingerPrintAuthHelper != null && !isDone) {
            mFingerPrintAuthHelper.startAuth();
        }
    }

    /**
     * Stops the sensor; the screen calls it when it goes away.
     */
    public void stop() {
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void usePin() {
        // Marked done first, so a success report that arrives after the switch to the PIN is
        // dropped.
        isDone = true;
        stop();
        dismiss();
    }

    private void unavailable(int messageId) {
        // Saved as off so that later payments do not expect a fingerprint; the toast tells the
        // user why the PIN pad is shown instead.
        Util.saveBooleanValueInPrefrences(activity, "fingerTransSetting", false);
        Util.showToast(activity, Util.getStringResourceByName(activity, messageId));
        usePin();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        unavailable(R.string.device_doesnot_have_fingerprint_scanner);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        unavailable(R.string.finger_none_registered);
    }

    @Override
    public void onBelowMarshmallow() {
        unavailable(R.string.running_older_version);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Ignores a second success report, or one that comes after the user switched to the PIN.
        if (isDone) {
            return;
        }
        isDone = true;
        iv_finger.setImageResource(R.drawable.green_fingerprint);
        tv_mesg.setText(Util.getStringResourceByName(activity, R.string.fingerprint_recognised));
        tv_mesg.setTextColor(ContextCompat.getColor(activity, R.color.parrot_green));
        tv_mesg.setVisibility(View.VISIBLE);
        // Recognition turns fingerprint payments on, as the other fingerprint screens do.
        Util.saveBooleanValueInPrefrences(activity, "fingerTransSetting", true);
        stop();
        // The panel is removed before the listener runs, so the payment continues on the screen's
        // own content.
        dismiss();
        listener.onFingerprintVerified();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        iv_finger.setImageResource(R.drawable.red_fingerprint);
        tv_mesg.setTextColor(ContextCompat.getColor(activity, R.color.red_text_Color));
        tv_mesg.setVisibility(View.VISIBLE);
        // Any other code keeps the previous message text and only gets the red icon and colour.
        switch (errorCode) {
            case 456:
                tv_mesg.setText(Util.getStringResourceByName(activity, R.string.cannnot_recognise_finger));
                break;
            case 566:
                tv_mesg.setText(Util.getStringResourceByName(activity, R.string.cannot_initialize_fingerprint));
                break;
            case 843:
                tv_mesg.setText(errorMessage);
                break;
        }
    }

    private void dismiss() {
        // After the first removal the parent is null, so a second call does nothing.
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }
}
