/*
 * Subclasses supply the title, the cancel text and two outcome hooks; the base class drives a
 * FingerPrintAuthHelper. Scanning starts in onResume and stops in onPause, so it runs only while
 * the dialog is in front. The isDone latch is set by the first outcome: the cancel text (close),
 * back or outside touch (onCancel), or a recognised finger (onAuthSuccess). As a result, at most
 * one of onRecognised or onClosed runs, and a dialog resumed after an outcome does not scan again.
 */
package com.mellevik.org.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

/**
 * Common body of the fingerprint dialogs: scans while shown, shows each failure, and reports a
 * recognised finger (onRecognised) or a closed dialog (onClosed) to the subclass.
 */
abstract class FingerPrintScanDialog extends DialogFragment implements FingerPrintAuthCallback, View.OnClickListener {

    /**
     * Set to the hosting activity in onCreateView, and null before that; subclasses read it in
     * their hooks.
     */
    protected Context mContext;
    /**
     * Stays null below Android 6, where every helper call in this class is skipped and the
     * starting message stays on screen.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private ImageView iv_finger;
    private TextView tv_mesg;
    /**
     * Latch for the first outcome. It is set before any hook is called and never cleared.
     */
    private boolean isDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint_scan, container, false);
        try {
            mContext = getActivity();
            Typeface msemibold = Util.getSemiBold(mContext);
            Typeface mRegular = Util.getRegular(mContext);

            TextView tv_title = view.findViewById(R.id.tv_fingerdialog_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getTitle());

            tv_mesg = view.findViewById(R.id.tv_fingerdialog_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_mesg.setText(getString(R.string.fingerdialog_touch_sensor));

            iv_finger = view.findViewById(R.id.iv_fingerdialog);
            iv_finger.setImageResource(R.drawable.violet_fingerprint);

            TextView tv_cancel = view.findViewById(R.id.tv_fingerdialog_cancel);
            tv_cancel.setTypeface(msemibold);
            tv_cancel.setText(getCancelText());
            tv_cancel.setOnClickListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Made only after the views above are bound, because getHelper can call showError
                // at once through the availability callbacks.
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(mContext, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    protected abstract String getTitle();

    protected abstract String getCancelText();

    /**
     * A finger was recognised; the dialog is already dismissed.
     */
    protected abstract void onRecognised(FingerprintManager.CryptoObject cryptoObject);

    /**
     * The dialog was closed without a recognised finger.
     */
    protected abstract void onClosed();

    @Override
    public void onResume() {
        super.onResume();
        try {
            // After an outcome, a resumed dialog does not start the sensor again.
            if (mFingerPrintAuthHelper != null && !isDone) {
                mFingerPrintAuthHelper.startAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sensor whenever the dialog leaves the front; onResume starts a new scan.
        stopScan();
    }

    private void stopScan() {
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_fingerdialog_cancel) {
            close();
        }
    }

    /**
     * Back or outside touch. The framework dismisses the dialog itself, so unlike close this path
     * does not call dismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (!isDone) {
            isDone = true;
            stopScan();
            onClosed();
        }
    }

    private void close() {
        if (isDone) {
            return;
        }
        isDone = true;
        stopScan();
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws after the
        // host's state is saved. onClosed runs after dismissal.
        dismissAllowingStateLoss();
        onClosed();
    }

    private void showError(String message) {
        try {
            // The views can be null if onCreateView threw before binding them.
            if (iv_finger != null) {
                iv_finger.setImageResource(R.drawable.red_fingerprint);
            }
            if (tv_mesg != null) {
                tv_mesg.setTextColor(ContextCompat.getColor(mContext, R.color.red_text_Color));
                tv_mesg.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        showError(Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner));
    }

    @Override
    public void onNoFingerPrintRegistered() {
        showError(Util.getStringResourceByName(mContext, R.string.nofinger));
    }

    @Override
    public void onBelowMarshmallow() {
        showError(Util.getStringResourceByName(mContext, R.string.running_older_version));
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        if (isDone) {
            return;
        }
        // Latches first, so a second success, a close or a cancel arriving later does nothing.
        isDone = true;
        try {
            iv_finger.setImageResource(R.drawable.green_fingerprint);
            tv_mesg.setTextColor(ContextCompat.getColor(mContext, R.color.parrot_green));
            tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopScan();
        dismissAllowingStateLoss();
        // Called last, after the scan is stopped and the dialog is dismissed.
        onRecognised(cryptoObject);
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // None of these branches ends the dialog; the user can still close it. A help code without
        // text is ignored, and unknown codes show the cannot-recognise message.
        switch (errorCode) {
            case AuthErrorCodes.NON_RECOVERABLE_ERROR:
                showError(errorMessage != null ? errorMessage
                        : Util.getStringResourceByName(mContext, R.string.cannot_initialize_fingerprint));
                break;
            case AuthErrorCodes.RECOVERABLE_ERROR:
                if (errorMessage != null) {
                    showError(errorMessage);
                }
                break;
            case AuthErrorCodes.CANNOT_RECOGNIZE_ERROR:
            default:
                showError(Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                break;
        }
    }
}
