/*
 * Posts two screen-recording events on the library's event bus while the sign-in screen is in
 * front, and checks their effects. The event built with 1 starts nothing. The one built with 0
 * appends its Uri as one EXTRA_VIDEO attachment and starts ReportActivity. The attachment count is
 * read before the events, so the new entry can be found by index.
 */
package com.instabug.bug.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.instabug.bug.ReportActivity;
import com.instabug.bug.e;
import com.instabug.library.core.eventbus.ScreenRecordingEventBus;
import com.instabug.library.internal.video.ScreenRecordingEvent;
import com.instabug.library.model.Attachment;
import com.mellevik.org.AppTest;
import com.mellevik.org.SignInMellevikAccount;

import org.junit.Test;

/** In the running app, a finished screen recording becomes the report's video and opens the report screen. */
public class ScreenRecordingReportTest extends AppTest {

    @Test
    public void savedRecordingIsAttachedAndReportOpens() {
        Activity front = open(SignInMellevikAccount.class);
        int before = e.a().d().getAttachments().size();

        ScreenRecordingEventBus.getInstance().post(new ScreenRecordingEvent(1, Uri.parse("file:///rec/in-progress.mp4")));
        // The started-activity queue is empty here, so the later read sees only what the second
        // event starts.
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
