/*
 * Listener taking the affected Activity for pause and resume notifications.
 */
package com.mellevik.org.interfaces;

import android.app.Activity;

public interface LifeCycleInterface {
    void onActivityPaused(Activity activity);
    void onActivityResumed(Activity activity);
}
