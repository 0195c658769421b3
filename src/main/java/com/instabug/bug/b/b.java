/*
 * Keeps one shared screen-recording coordinator that passes recording calls through to
 * InternalScreenRecordHelper and reacts to events from ScreenRecordingEventBus. b() initializes
 * the helper and subscribes to the bus. Events with status 2 or 0 send their video Uri to
 * e.a().d().a as an EXTRA_VIDEO attachment and then start the Intent from b_2.c on the current
 * activity. clear() disposes the subscription, so b() must have run before it.
 */
package com.instabug.bug.b;

import android.app.Activity;
import android.net.Uri;

import com.instabug.bug.b_2;
import com.instabug.bug.e;
import com.instabug.library.core.eventbus.ScreenRecordingEventBus;
import com.instabug.library.internal.video.InternalScreenRecordHelper;
import com.instabug.library.internal.video.ScreenRecordingContract;
import com.instabug.library.internal.video.ScreenRecordingEvent;
import com.instabug.library.model.Attachment;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class b implements ScreenRecordingContract {

    /**
     * Single instance, created on the first a() call without any locking.
     */
    private static b a;
    /**
     * Bus subscription: null until b() first runs, and replaced only after it has been disposed.
     */
    private Disposable b_3;

    public static b a() {
        if (a == null) {
            a = new b();
        }

        return a;
    }

    public void b() {
        InternalScreenRecordHelper.getInstance().init();

        // This guard stops repeated b() calls from stacking subscriptions, so each event is
        // handled once.
        if (b_3 == null || b_3.isDisposed()) {
            b_3 = ScreenRecordingEventBus.getInstance()
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            a((ScreenRecordingEvent) o);
                        }

                        public void a(ScreenRecordingEvent event) {
                            // Events with any status other than 2 or 0 are ignored.
                            if (event.getStatus() == 2) {
                                b.this.a(event.getVideoUri());
                            } else if (event.getStatus() == 0) {
                                // Status 0 releases the helper before the Uri is handled.
                                InternalScreenRecordHelper.getInstance().release();
                                b.this.a(event.getVideoUri());
                            }
                        }
                    });
        }
    }

    /**
     * Attaches the video first, then starts the activity.
     */
    private void a(Uri videoUri) {
        b(videoUri);
        d();
    }

    private void b(Uri uri) {
        // A null Uri skips the attachment, but d() still starts the activity.
        if (uri == null) return;
        e.a().d().a(uri, Attachment.Type.EXTRA_VIDEO);
    }

    private void d() {
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // When no activity is tracked, nothing is launched.
        if (activity != null) {
            activity.startActivity(b_2.c(activity.getApplicationContext()));
        }
    }

    public boolean c() {
        return InternalScreenRecordHelper.getInstance().isRecording();
    }

    @Override
    public Uri getAutoScreenRecordingFileUri() {
        return InternalScreenRecordHelper.getInstance().getAutoScreenRecordingFileUri();
    }

    @Override
    public void delete() {
        InternalScreenRecordHelper.getInstance().delete();
    }

    @Override
    public void clear() {
        e();

        InternalScreenRecordHelper.getInstance().clear();
    }

    private void e() {
        // Checking isDisposed first avoids disposing twice.
        if (!b_3.isDisposed()) {
            b_3.dispose();
        }
    }

    @Override
    public boolean isEnabled() {
        return InternalScreenRecordHelper.getInstance().isEnabled();
    }
}
