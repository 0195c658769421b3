/*
 * A base activity that closes itself when a local broadcast with the PIN-cancel action arrives. It
 * also forwards its resume and pause events to one listener, held in a static field that every
 * instance shares. The receiver is registered in onCreate and unregistered in onDestroy.
 * setListener replaces the listener, clearListeners drops it, and hasListeners reports whether one
 * is set.
 */
package com.mellevik.org;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.interfaces.LifeCycleInterface;
import com.mellevik.org.managers.AppLockActivity;
import com.mellevik.org.utils.Util;

/**
 * The main class associated with locking functionality,it registers the broadcast receiver
 */
public class PinFragmentActivity extends FragmentActivity {
    //finishes this activity when the PIN entry is cancelled
    private final BroadcastReceiver mPinCancelledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Because it is static, one listener serves every instance and every subclass at once; while
     * it is null, the resume and pause callbacks do nothing beyond the framework calls.
     */
    private static LifeCycleInterface mLifeCycleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(AppLockActivity.ACTION_CANCEL);
        // The receiver is registered with the local broadcast manager, so only in-process
        // broadcasts sent through that manager reach it. It must stay paired with the unregister
        // call in onDestroy.
        LocalBroadcastManager.getInstance(PinFragmentActivity.this).registerReceiver(
                mPinCancelledReceiver, filter);
    }

    @Override
    protected void onResume() {

        // The listener is told about the resume before super.onResume runs.
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onActivityResumed(this);
        }

        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Util.showLog("onUserLeaveHint pinfragm");
    }

    @Override
    protected void onPause() {
        // The listener is told about the pause before super.onPause runs.
        if (mLifeCycleListener != null) {

            mLifeCycleListener.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so it stops calling finish on this activity
        // once the activity is gone.
        LocalBroadcastManager.getInstance(PinFragmentActivity.this).unregisterReceiver(mPinCancelledReceiver);
    }

    /**
     * sets the instance of Listener associated with an Passcode Activity
     */
    public static void setListener(LifeCycleInterface mListener) {
        if (mLifeCycleListener != null) {
            mLifeCycleListener = null;
        }
        // Any earlier listener is replaced, not chained, so only the most recently set one
        // receives callbacks.
        mLifeCycleListener = mListener;

    }

    /**
     * removes the instance of Listener associated with an Passcode Activity
     */
    public static void clearListeners() {

        mLifeCycleListener = null;
    }

    /**
     * whether AppLock is already in Use
     */
    public static boolean hasListeners() {
        return mLifeCycleListener != null;
    }
}
