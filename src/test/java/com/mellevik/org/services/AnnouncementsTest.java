/*
 * Tests announcement pushes and the talk-to-us screen. An announcement built by announcement() is
 * pushed through push(): with popup 1 it opens AnnouncementActivity at once, and with popup 0 it
 * only posts a notification and starts no popup. The inbox thread shows the message text, and once
 * its picture has loaded, tapping the message opens a PicZoomDialog. The live chat entry starts a
 * VIEW intent.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mellevik.org.ChatScreenActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.AnnouncementActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.TalktoUs;
import com.mellevik.org.dialog.PicZoomDialog;
import com.mellevik.org.notifications.NotificationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J34: announcements (popup and inbox thread with its picture), talk to us. */
public class AnnouncementsTest extends ServiceSteps {

    /** An announcement push; popup 1 shows it at once, 0 only notifies. */
    static String announcement(int popup) {
        // The popup flag goes in as a bare JSON number, and the image address is built from the
        // mellevik.base_url system property so the picture is fetched from the test backend.
        return "{\"ClientCode\":\"MELLEVIK\",\"Title\":\"New coins listed\",\"HtmlMessage\":\"<p>XRP and <b>DOGE</b> are listed.</p>"
                + "<img src='" + System.getProperty("mellevik.base_url") + "images/news/listing.png'/>\",\"PaymentType\":\"Announcements\","
                + "\"MobileNo\":\"\",\"popup\":" + popup + ",\"DateTime\":\"2026-12-17T11:00:00\",\"icon\":\"\",\"clienticon\":\"\"}";
    }

    @Test
    public void anAnnouncementPopsUpAndItsPictureZoomsInTheInbox() {
        DashboardActivity dashboard = signIn();
        awayAndBack(dashboard);
        push("AnnouncementFCM", announcement(1));
        Activity popup = nextFromApp(AnnouncementActivity.class);
        assertTrue(texts(popup), texts(popup).contains("New coins listed") && texts(popup).contains("XRP and DOGE are listed."));
        click(popup, R.id.iv_close);
        assertTrue(popup.isFinishing());

        click(dashboard, R.id.ll_notif);
        Activity inbox = next(dashboard, NotificationActivity.class);
        clickText(inbox, "Announcements");
        Activity thread = next(inbox, ChatScreenActivity.class);
        assertTrue(texts(thread), texts(thread).contains("XRP and DOGE are listed."));
        // The picture loads from the backend; once it is in, tapping the message zooms it.
        waitFor("the picture to zoom", () -> {
            TextView message = containing(thread.getWindow().getDecorView(), "XRP and DOGE are listed.");
            if (message != null) {
                tap(message);
            }
            idle();
            return ShadowDialog.getLatestDialog() instanceof PicZoomDialog && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void anAnnouncementWithoutPopupIsOnlyNotified() {
        awayAndBack(signIn());
        push("AnnouncementFCM", announcement(0));
        // Exactly one notification is posted for the push.
        assertEquals(1, shadowOf(PushTest.notifications()).getAllNotifications().size());
        Intent started;
        // Every started activity is drained; intents without a component pass, and any that
        // targets AnnouncementActivity fails the test.
        while ((started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue(String.valueOf(started), started.getComponent() == null
                    || !started.getComponent().getClassName().equals(AnnouncementActivity.class.getName()));
        }
    }

    @Test
    public void talkToUsOpensTheLiveChat() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_talkto_us);
        Activity talk = next(dashboard, TalktoUs.class);
        click(talk, R.id.ll_livechat);
        Intent chat = shadowOf(talk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the host part of the chat link is checked, not the full address.
        assertTrue(chat.getDataString(), chat.getDataString().contains("lc.chat"));
    }
}
