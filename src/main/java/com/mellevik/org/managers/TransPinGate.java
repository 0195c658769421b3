package com.mellevik.org.managers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellevik.org.R;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;

/**
 * The six-digit transaction PIN pad laid over a fingerprint payment screen, so that screen's
 * PIN twin can reuse all of its payment code: the pad of activity_sixdigitpin covers the screen,
 * the entry is checked against the stored "sixPin", and a match removes the pad and reports back.
 * As on the other PIN screens, six wrong entries clear the stored PIN and secret key and open the
 * transaction PIN setup.
 */
public class TransPinGate implements KeyboardButtonClickedListener {

    public interface Listener {
        void onPinVerified();
    }

    private static final int PIN_LENGTH = 6;

    private final Activity activity;
    private final Listener listener;
    private final View overlay;
    private final PinCodeRoundView mPinCodeRoundView;
    private final TextView mStepTextView;
    private final String sixPin;
    private String mPinCode = "";
    private int attemptsLeft = 6;
    private boolean isVerified;

    public TransPinGate(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        sixPin = Util.getDecryptValuePreferences(activity, "sixPin");
        overlay = LayoutInflater.from(activity).inflate(R.layout.activity_sixdigitpin, null);
        // The pad hides the screen below it and takes every touch.
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.pin_gate_background));
        overlay.setClickable(true);
        overlay.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
        overlay.findViewById(R.id.ll_gmain).setVisibility(View.GONE);
        overlay.findViewById(R.id.pin_code_button_10).setVisibility(View.GONE);
        mPinCodeRoundView = overlay.findViewById(R.id.pin_code_round_view);
        mPinCodeRoundView.setPinLength(PIN_LENGTH);
        mStepTextView = overlay.findViewById(R.id.pin_code_step_textview);
        mStepTextView.setTypeface(Util.getRegular(activity));
        mStepTextView.setText(Html.fromHtml(activity.getString(R.string.six_digit_unlock)));
        KeyboardView mKeyboardView = overlay.findViewById(R.id.pin_code_keyboard_view);
        mKeyboardView.setKeyboardButtonClickedListener(this);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onKeyboardClick(KeyboardButtonEnum button) {
        if (isVerified || mPinCode.length() >= PIN_LENGTH) {
            return;
        }
        int value = button.getButtonValue();
        if (value == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
            setPinCode(mPinCode.isEmpty() ? "" : mPinCode.substring(0, mPinCode.length() - 1));
        } else {
            setPinCode(mPinCode + value);
        }
    }

    @Override
    public void onRippleAnimationEnd() {
        if (!isVerified && mPinCode.length() == PIN_LENGTH) {
            verifyPIN();
        }
    }

    private void setPinCode(String pinCode) {
        mPinCode = pinCode;
        mPinCodeRoundView.refresh(mPinCode.length());
    }

    private void verifyPIN() {
        try {
            if (sixPin != null && !TextUtils.isEmpty(sixPin) && sixPin.equals(mPinCode)) {
                isVerified = true;
                dismiss();
                // A fingerprint screen's success path turns fingerprint payments on; a PIN must
                // leave that setting as it was, and its status line should not speak of a finger.
                boolean fingerSetting = Util.getBooleanValuePreferences(activity, "fingerTransSetting");
                listener.onPinVerified();
                Util.saveBooleanValueInPrefrences(activity, "fingerTransSetting", fingerSetting);
                View tv_mesg = activity.findViewById(R.id.tv_mesg);
                if (tv_mesg instanceof TextView) {
                    ((TextView) tv_mesg).setText(activity.getString(R.string.pleasewait));
                }
                return;
            }
            if (attemptsLeft > 1) {
                attemptsLeft--;
                mStepTextView.setText(Util.getStringResourceByName(activity, R.string.invalid_trans_pin)
                        + attemptsLeft + " " + Util.getStringResourceByName(activity, R.string.more_attempts));
                setPinCode("");
            } else {
                Util.saveEncryptValueInPrefrences(activity, "secretKey", "");
                Util.saveEncryptValueInPrefrences(activity, "sixPin", "");
                Intent intent = new Intent(activity, TransactionSetupActivity.class);
                intent.putExtra("isSettings", true);
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }
}
