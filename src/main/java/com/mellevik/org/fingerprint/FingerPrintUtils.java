/*
 * Static helpers make fingerprint checks safe to chain. getFingerprintManager yields null below
 * API 23 (M). Both checks turn a null manager or a SecurityException into false, so callers need
 * no checks of their own. openSecuritySettings opens the system security screen and prints any
 * failure to start it instead of throwing.
 */
package com.mellevik.org.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Fingerprint checks on the platform FingerprintManager and the way to the system settings where
 * fingerprints are enrolled.
 */
public class FingerPrintUtils {

    /**
     * Private constructor: only the static members are meant to be used.
     */
    private FingerPrintUtils() {
    }

    /**
     * Opens the security settings (fingerprint enrolment lives there).
     */
    public static void openSecuritySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            // A non-Activity context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK; an Activity starts the screen in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isSupportedSdkVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static FingerprintManager getFingerprintManager(Context context) {
        // FingerprintManager exists only from API 23, so the service is not asked for below it.
        if (!isSupportedSdkVersion()) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    static boolean isHardwareDetected(FingerprintManager manager) {
        try {
            // The null check comes first and short-circuits, so a manager from an old platform
            // gives false without a call.
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    static boolean hasEnrolledFingerprints(FingerprintManager manager) {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }
}
