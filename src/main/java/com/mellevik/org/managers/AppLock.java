package com.mellevik.org.managers;

import android.content.Context;
import android.text.TextUtils;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.encryption.Encryptor;
import com.mellevik.org.enums.Algorithm;
import com.mellevik.org.utils.Util;

/**
 * The app lock held by LockManager: the wallet passcode (pref "PASSCODE", stored as its SHA-256
 * digest, empty when none is set), the logo shown on the PIN screen and the state of the current
 * PIN challenge.
 */
public class AppLock {

    private static final String PASSCODE = "PASSCODE";

    private final Context mContext;
    private final Class<? extends AppLockActivity> mActivityClass;
    private final int mLogoId;
    private boolean mPinChallengeCancelled;

    AppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mActivityClass = activityClass;
        int icon = mContext.getApplicationInfo().icon;
        mLogoId = icon != 0 ? icon : -1;
    }

    /**
     * The running application when there is one, so the passcode always goes to its preferences.
     */
    private Context context() {
        Context app = MellevikApplication.getInstance();
        return app != null ? app : mContext;
    }

    /**
     * Stores the passcode; null or empty removes it.
     */
    public boolean setPasscode(String passcode) {
        try {
            if (passcode == null || TextUtils.isEmpty(passcode)) {
                Util.saveValueInPrefrences(context(), PASSCODE, null);
            } else {
                Util.saveValueInPrefrences(context(), PASSCODE, digest(passcode));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when a passcode is stored and the given code matches it.
     */
    public boolean checkPasscode(String passcode) {
        try {
            String stored = Util.getValuePreferences(context(), PASSCODE);
            if (stored == null || TextUtils.isEmpty(stored) || passcode == null || TextUtils.isEmpty(passcode)) {
                return false;
            }
            return stored.equals(digest(passcode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String digest(String passcode) {
        return Encryptor.getSHA(passcode, Algorithm.SHA256);
    }

    /**
     * Drawable shown above the PIN pad, or -1 for none.
     */
    public int getLogoId() {
        return mLogoId;
    }

    /**
     * The forgot link is offered only where an existing passcode is asked for (unlock, change,
     * disable), not while a new one is created or confirmed (0 and 3).
     */
    public boolean shouldShowForgot(int type) {
        String stored = Util.getValuePreferences(context(), PASSCODE);
        boolean hasPasscode = stored != null && !TextUtils.isEmpty(stored);
        return hasPasscode && type != 0 && type != 3;
    }

    public void setPinChallengeCancelled(boolean cancelled) {
        mPinChallengeCancelled = cancelled;
    }

    public boolean isPinChallengeCancelled() {
        return mPinChallengeCancelled;
    }

    Class<? extends AppLockActivity> getActivityClass() {
        return mActivityClass;
    }
}
