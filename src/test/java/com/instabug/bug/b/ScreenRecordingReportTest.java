package com.instabug.bug.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.instabug.bug.ReportActivity;
import com.instabug.bug.e;
import com.instabug.library.Instabug;
import com.instabug.library.core.eventbus.ScreenRecordingEventBus;
import com.instabug.library.internal.video.ScreenRecordingEvent;
import com.instabug.library.model.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A finished screen recording becomes the report's video and opens the report screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenRecordingReportTest {

    @Test
    public void savedRecordingIsAttachedAndReportOpens() {
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token").build();
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        b.a().b();
        int before = e.a().d().getAttachments().size();

        ScreenRecordingEventBus.getInstance().post(new ScreenRecordingEvent(1, Uri.parse("file:///rec/in-progress.mp4")));
        assertNull(shadowOf(front).getNextStartedActivity());

        Uri video = Uri.parse("file:///rec/video.mp4");
        ScreenRecordingEventBus.getInstance().post(new ScreenRecordingEvent(0, video));

        Attachment added = e.a().d().getAttachments().get(before);
        assertEquals(before + 1, e.a().d().getAttachments().size());
        assertEquals(video, added.getUri());
        assertEquals(Attachment.Type.EXTRA_VIDEO, added.getType());
        Intent opened = shadowOf(front).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), opened.getComponent().getClassName());
    }
}
