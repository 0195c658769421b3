package com.mellevik.org.managers;

import android.content.Context;

/**
 * Holds the single app lock (AppLock) used by the PIN screens. enableAppLock creates it for the
 * given PIN screen class; getAppLock returns it, or null before it is enabled.
 */
public class LockManager {

    private static LockManager mInstance;
    private AppLock mAppLock;

    private LockManager() {
    }

    public static synchronized LockManager getInstance() {
        if (mInstance == null) {
            mInstance = new LockManager();
        }
        return mInstance;
    }

    /**
     * Creates the app lock when none exists yet or when another PIN screen class asks for it.
     */
    public synchronized void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        if (mAppLock == null || mAppLock.getActivityClass() != activityClass) {
            mAppLock = new AppLock(context, activityClass);
        }
    }

    public AppLock getAppLock() {
        return mAppLock;
    }
}
