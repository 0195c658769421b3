/*
 * Keeps process-wide singletons and closes the app automatically after time in the background.
 * onCreate stores the instance, registers for activity lifecycle callbacks and for screen on/off
 * broadcasts, and builds the Instabug client. Static getters create the Volley queue and two
 * database helpers lazily; the close methods drop the helpers so the next getter reopens them.
 * Lifecycle callbacks keep allClasses as the set of live activities. A screen-off broadcast, or a
 * memory trim while isAPPOpen is false, starts a two-minute timer that any activity start cancels.
 * If the timer expires with the app not in the foreground, every tracked activity is finished.
 */
package com.mellevik.org;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.database.RestoreDbHelper;
import com.mellevik.org.managers.AppLockActivity;
import com.mellevik.org.utils.AppSignatureHelper;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.instabug.library.Instabug;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MellevikApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks, ExtrasKey {

    /**
     * Set in onCreate; getters called before that see null.
     */
    private static MellevikApplication appInstance;
    private final String TAG = "MellevikApplication";
    /**
     * Built on first use from appInstance, so it needs onCreate to have run.
     */
    private static RequestQueue mRequestQueue;
    private static MellevikDbHelper mellevikDbHelper;
    /**
     * Set to false in onCreate and after the timer finishes activities; onTrimMemory starts the
     * timer only while it is false.
     */
    public static boolean isAPPOpen;
    /**
     * At most one timer is live, because startTimer cancels the previous one through stopTimer.
     */
    private CountDownTimer countDownTimer;
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    /**
     * Holds the activities between their created and destroyed callbacks; as a HashSet of
     * instances it cannot hold an activity twice.
     */
    public static Set<Activity> allClasses = new HashSet<Activity>();
    private static RestoreDbHelper restoreDbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            appInstance = this;
            // Registered first, so every activity created afterwards is tracked.
            registerActivityLifecycleCallbacks(this);
            isAPPOpen = false;
            Util.setLocale(this);
            getAppSignature();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen-off starts the auto-close timer; screen-on only logs.
            registerReceiver(screenOffReceiver, filter);

            //Instabug Initialisation
            new Instabug.Builder(this, "YOUR_INSTABUG_APP_TOKEN")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static synchronized MellevikApplication getInstance() {
        return appInstance;
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(appInstance);
        return mRequestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) reaches it. The
     * timeout is 60000 ms, with up to count retries and backoff multiplier 1. Volley adds timeout
     * times multiplier after each retry, so with count 2 the attempts wait 60 s, 120 s and 240 s.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, int count) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, count, 1f));
        getRequestQueue().add(req);
    }

    /**
     * Same retry policy as the method above, but always tagged with TAG.
     */
    public <T> void addToRequestQueue(Request<T> req, int count) {
        req.setTag(TAG);
        req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, count, 1f));
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, since the queue is created lazily.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
            Util.showLog("cancelPendingRequests");
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls get one shared helper.
     */
    public static synchronized MellevikDbHelper getDBInstance() {
        if (mellevikDbHelper == null)
            mellevikDbHelper = MellevikDbHelper.getInstance(MellevikApplication.getInstance());
        return mellevikDbHelper;
    }

    /**
     * Closes through both the helper's static close and the cached instance, then clears the field
     * so the next getDBInstance reopens it.
     */
    public static synchronized void closeDBHelper() {
        MellevikDbHelper.closeDBHelper();
        if (mellevikDbHelper != null)
            mellevikDbHelper.close();
        mellevikDbHelper = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Util.showLog("onActivityCreated " + activity.getClass().getName());
        try {
            // Recreates the set if the public field was nulled elsewhere.
            if (allClasses == null)
                allClasses = new HashSet<Activity>();
            allClasses.add(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Util.showLog("onActivityStarted " + activity.getClass().getName());
        // Any activity starting cancels a pending auto-close, so returning within two minutes
        // keeps the app alive.
        stopTimer();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            String activityName = activity.getClass().getName();
            Util.showLog("onActivityResumed... " + activityName);
            // Skipped for the maintenance screen itself, so it does not relaunch on each resume. A
            // non-empty "maintenance" preference while the app is in the foreground opens that
            // screen. NEW_TASK is needed because the start comes from the Application context.
            if (!activityName.equalsIgnoreCase("com.mellevik.org.MaintenanceDialogActivity")) {
                if (Util.isAppOnForeground(MellevikApplication.getInstance())) {
                    String msg = Util.getValuePreferences(this, "maintenance");
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                        Intent intent = new Intent(this, MaintenanceDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Util.showLog("onActivityPaused... " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            final String activityName = activity.getClass().getName();
            Util.showLog("onActivityStopped " + activityName);

            // AppLockActivity.isAPICalled is cleared only when the dashboard stops and the app is
            // no longer in the foreground.
            if (activityName.equalsIgnoreCase("com.mellevik.org.activity.DashboardActivity")) {
                if (!Util.isAppOnForeground(MellevikApplication.getInstance())) {
                    Util.showLog("onActivityStopped............. " + activityName);
                    AppLockActivity.isAPICalled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Util.showLog("onActivitySaveInstanceState " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Util.showLog("onActivityDestroyed " + activity.getClass().getName());
        try {
            if (allClasses != null)
                allClasses.remove(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Util.showLog("onTrimMemory " + level + " " + isAPPOpen);
        // Every trim level starts the timer, as long as isAPPOpen is false.
        if (!isAPPOpen) {
            startTimer(false);
        }
    }

    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(
                        Intent.ACTION_SCREEN_ON)) {
                    Util.showLog("Screen ON");
                } else {
                    Util.showLog("Screen off");
                    startTimer(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions from the first creation are printed, and null is returned until a later call
     * succeeds.
     */
    public static synchronized RestoreDbHelper getRestoreDBInstance() {
        try {
            if (restoreDbHelper == null)
                restoreDbHelper = RestoreDbHelper.getInstance(MellevikApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return restoreDbHelper;
    }

    public static synchronized void closeRestoreDBHelper() {
        RestoreDbHelper.closeDBHelper();
        if (restoreDbHelper != null)
            restoreDbHelper.close();
        restoreDbHelper = null;
    }


    private void startTimer(final boolean isScreenOff) {
        try {
            // Two minutes is 120000 ms; ticks come every 1000 ms, but onTick does nothing.
            long milliSec = TimeUnit.MINUTES.toMillis(2L);
            Util.showLog("milliSec " + milliSec);

            // Cancelling first restarts the full two-minute countdown on each screen-off or trim.
            stopTimer();
            countDownTimer = new CountDownTimer(milliSec, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        Util.showLog("startTimer finish");
                        // The timer runs on the main thread, and finish() only schedules
                        // destruction, so onActivityDestroyed removes entries after this loop
                        // rather than during it.
                        if (MellevikApplication.getInstance() != null
                                && !Util.isAppOnForeground(MellevikApplication.getInstance())) {
                            for (Activity act : allClasses) {
                                act.finish();
                            }
                            isAPPOpen = false;
                        } else if (MellevikApplication.getInstance() != null && isScreenOff
                                && !Util.isAppOnForeground(MellevikApplication.getInstance())) {
                            for (Activity act : allClasses) {
                                act.finish();
                            }
                            isAPPOpen = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes app signatures through AppSignatureHelper only while the "sms_key" preference is
     * empty.
     */
    private void getAppSignature() {
        try {
            String sms_key = Util.getValuePreferences(MellevikApplication.getInstance(), "sms_key");
            if (sms_key == null || TextUtils.isEmpty(sms_key)) {
                AppSignatureHelper appSignature = new AppSignatureHelper(this);
                appSignature.getAppSignatures();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
