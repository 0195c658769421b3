/*
 * Checks the dynamic shortcuts the app adds at sign-in and removes at logout, and the badge count
 * sent when the dashboard is left. Shortcuts are read from the ShortcutManager system service, and
 * the QR shortcut's own intent is used to open ShowQRActivity. The badge test stores login
 * notifications in the app database, builds a new dashboard, leaves it, and looks for the
 * broadcast among those the application sent.
 */
package com.mellevik.org.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.mellevik.org.AppTest;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.ShowQRActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J38: the app shortcuts made at sign-in and dropped at logout, and the launcher badge. */
@Config(qualifiers = Screens.TALL)
public class ShortcutsTest extends AppTest {

    /**
     * Reads the dynamic shortcuts from ShortcutManager; any activity works, as the service is the
     * same for the whole app.
     */
    static List<ShortcutInfo> shortcuts(Activity any) {
        return any.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }

    /**
     * Keeps the shortcuts' order, so an index into this list is also an index into the shortcut
     * list.
     */
    static List<String> ids(List<ShortcutInfo> shortcuts) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            ids.add(shortcut.getId());
        }
        return ids;
    }

    @Test
    public void signingInAddsTheFourShortcutsAndTheQrOneOpensTheCode() {
        DashboardActivity dashboard = signIn();
        List<ShortcutInfo> shortcuts = shortcuts(dashboard);
        // Both sides become TreeSets, so the four ids must match exactly in any order, and no
        // extra shortcut is allowed.
        assertEquals(new java.util.TreeSet<>(List.of("QR", "Address", "Notification", "Talk")), new java.util.TreeSet<>(ids(shortcuts)));
        assertTrue(Util.getBooleanValuePreferences(dashboard, "shortcut"));
        // Takes the intent of the shortcut with id "QR" by matching its position in the id list.
        Intent qr = shortcuts.get(ids(shortcuts).indexOf("QR")).getIntent();
        assertEquals(ShowQRActivity.class.getName(), qr.getComponent().getClassName());
        // The shortcut marks its start with the string extra "1" under "isFromShortcut".
        assertEquals("1", qr.getStringExtra("isFromShortcut"));
        // Opening the screen with that exact intent must not finish it at once.
        Activity code = open(ShowQRActivity.class, qr);
        assertFalse(code.isFinishing());
    }

    @Test
    public void loggingOutRemovesTheShortcuts() {
        DashboardActivity dashboard = signIn();
        Activity settings = Screens.openFromDrawer(dashboard, R.id.ll_settings);
        click(settings, R.id.tv_logout);
        // Logging out waits for confirmation in a dialog; tv_ok confirms it.
        Screens.clickInDialog(R.id.tv_ok);
        assertTrue(shortcuts(dashboard).isEmpty());
    }

    @Test
    public void leavingTheAppPutsTheUnreadCountOnTheBadge() {
        DashboardActivity signedIn = signIn();
        String userId = Util.getValuePreferences(signedIn, "userId");
        // Three notifications are stored; i < 2 is true for i = 0 and 1, so two are unread by the
        // store's meaning of isRead, and the badge must show 2.
        for (int i = 0; i < 3; i++) {
            // isRead true is how the notification store marks a message not yet read
            MellevikApplication.getDBInstance().insertLoginNotif(new LoginNotif("login", "phone", "Oslo", "127.0.0.1",
                    "2024-01-01 10:00", "", "Login", "", 0, i < 2, System.currentTimeMillis(), "Signed in", "Alex", 0, userId));
        }
        // A new dashboard is built with getProfile set, and setup() runs it through create, start
        // and resume.
        org.robolectric.android.controller.ActivityController<DashboardActivity> home =
                Robolectric.buildActivity(DashboardActivity.class,
                        new Intent(signedIn, DashboardActivity.class).putExtra("getProfile", true)).setup();
        // userLeaving() calls the dashboard's onUserLeaveHint, which sends the badge broadcast.
        home.userLeaving();
        Intent badge = null;
        // Goes through every broadcast the application sent, keeping the last one with the badge
        // action.
        for (Intent sent : shadowOf(signedIn.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertTrue("no badge broadcast", badge != null);
        assertEquals(2, badge.getIntExtra("badge_count", -1));
        // The broadcast must name the app's own package.
        assertEquals(signedIn.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }
}
