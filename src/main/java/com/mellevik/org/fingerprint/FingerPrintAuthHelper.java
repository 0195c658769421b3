/*
 * The constructor is private, so a helper is only made through getHelper, which runs the
 * availability check once and lets the callback hear the reason right away. startAuth runs the
 * same check again, then calls FingerprintManager.authenticate with no CryptoObject and a new
 * CancellationSignal. It maps the platform's four callbacks onto onAuthSuccess or onAuthFailed
 * with an AuthErrorCodes value. mCancellationSignal and isScanning are shared by startAuth,
 * stopAuth and those callbacks.
 */
package com.mellevik.org.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

/**
 * Runs a fingerprint scan on the platform FingerprintManager and reports to a
 * FingerPrintAuthCallback. getHelper already tells the callback when the device cannot scan
 * (below Android 6, no sensor, no enrolled finger); startAuth then does nothing but repeat that.
 */
public class FingerPrintAuthHelper {

    private final Context mContext;
    private final FingerPrintAuthCallback mCallback;
    /**
     * Signal of the latest scan. stopAuth sets it to null, but a scan that ended by success or
     * error leaves it in place.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * True from authenticate until success, a platform error, stopAuth or a thrown start failure.
     * Help messages and rejected fingers leave it true, because the platform keeps scanning.
     */
    private boolean isScanning;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        FingerPrintAuthHelper helper = new FingerPrintAuthHelper(context, callback);
        // The boolean result is dropped here, because the callback has already been told the
        // reason.
        helper.checkFingerPrintAvailable();
        return helper;
    }

    /**
     * Reports why a scan is impossible, if it is; returns true when a scan can start.
     */
    private boolean checkFingerPrintAvailable() {
        if (!FingerPrintUtils.isSupportedSdkVersion()) {
            mCallback.onBelowMarshmallow();
            return false;
        }
        FingerprintManager manager = FingerPrintUtils.getFingerprintManager(mContext);
        if (!FingerPrintUtils.isHardwareDetected(manager)) {
            mCallback.onNoFingerPrintHardwareFound();
            return false;
        }
        if (!FingerPrintUtils.hasEnrolledFingerprints(manager)) {
            mCallback.onNoFingerPrintRegistered();
            return false;
        }
        return true;
    }

    /**
     * Starts listening for a finger; a scan already running is restarted.
     */
    public void startAuth() {
        // Cancels the previous signal first, so that one helper never has two authenticate calls
        // listening at once.
        if (isScanning) {
            stopAuth();
        }
        // Checked again on every start, because enrolled fingers can change between scans. On
        // failure the callback hears the reason again.
        if (!checkFingerPrintAvailable()) {
            return;
        }
        try {
            FingerprintManager manager = FingerPrintUtils.getFingerprintManager(mContext);
            // A cancelled CancellationSignal stays cancelled, so each scan needs a fresh one. It
            // is final so the callbacks below can compare against it.
            final CancellationSignal signal = new CancellationSignal();
            mCancellationSignal = signal;
            isScanning = true;
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A scan cancelled through stopAuth is not an error for the caller.
                    if (signal.isCanceled()) {
                        return;
                    }
                    // Only the scan that is still current clears the flag. A callback from a scan
                    // that has since been replaced leaves the newer scan's state alone.
                    if (mCancellationSignal == signal) {
                        isScanning = false;
                    }
                    // Every platform error code is reported as NON_RECOVERABLE_ERROR. The
                    // platform's text is passed on and may be null.
                    mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR,
                            errString != null ? errString.toString() : null);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // Hints sent while the scan goes on; isScanning is not touched.
                    mCallback.onAuthFailed(AuthErrorCodes.RECOVERABLE_ERROR,
                            helpString != null ? helpString.toString() : null);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (mCancellationSignal == signal) {
                        isScanning = false;
                    }
                    // Passes on whatever CryptoObject the result holds, or null when there is no
                    // result.
                    mCallback.onAuthSuccess(result != null ? result.getCryptoObject() : null);
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that was read but not matched; the scan continues, so isScanning
                    // stays true.
                    mCallback.onAuthFailed(AuthErrorCodes.CANNOT_RECOGNIZE_ERROR,
                            Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                }
            }, null);
        } catch (SecurityException e) {
            // authenticate throws SecurityException when the fingerprint permission is not
            // granted. This branch and the general one below both reset the flag and report
            // NON_RECOVERABLE_ERROR with the exception's message.
            e.printStackTrace();
            isScanning = false;
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            isScanning = false;
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, e.getMessage());
        }
    }

    public void stopAuth() {
        try {
            // May be called when no scan runs; a null or already cancelled signal is skipped.
            if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
                mCancellationSignal.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are reset even when cancel threw.
        mCancellationSignal = null;
        isScanning = false;
    }

    public boolean isScanning() {
        return isScanning;
    }
}
