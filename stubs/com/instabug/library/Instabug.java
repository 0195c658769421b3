/*
 * Stand-in for the Instabug bug-reporting SDK (com.instabug.library), a hosted reporting service
 * that can't be had here. Building it starts what the app's reporting code relies on: tracking
 * the activity in front, so a report screen can be opened over it, and the recording hook
 * (com.instabug.bug.b.b), which turns a finished screen recording into the report's video.
 */
package com.instabug.library;

import android.app.Application;

import com.instabug.bug.b.b;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

public class Instabug {
    private final String token;

    private Instabug(String token) {
        this.token = token;
    }

    public static class Builder {
        private final Application application;
        private final String token;

        public Builder(Application application, String token) {
            this.application = application;
            this.token = token;
        }

        public Instabug build() {
            InstabugInternalTrackingDelegate.getInstance().startTracking(application);
            b.a().b();
            return new Instabug(token);
        }
    }
}
