package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.services.RestoreService;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/**
 * J33: the nightly encrypted backup of the database and the restore of the inbox from it. Nothing
 * in the app arms the alarm or asks for the restore yet: the tests arm it with the app's
 * Util.fireBackupAlarm and start the restore as FingerPrintActivity.startRestore does.
 */
public class BackupTest extends ServiceSteps {

    /** The alarm the app set goes off: its broadcast reaches BackupReceiver, which writes the backup. */
    private static File nightlyBackup() {
        Context app = RuntimeEnvironment.getApplication();
        Util.fireBackupAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no backup alarm", alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        waitFor("the backup file", () -> Util.getBackupDBFile(app) != null);
        return Util.getBackupDBFile(app);
    }

    /** The restore as FingerPrintActivity starts it. */
    private static void restore() {
        Robolectric.buildService(RestoreService.class, new Intent(RuntimeEnvironment.getApplication(), RestoreService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void theNightlyBackupIsEncryptedAndBringsTheInboxBack() throws Exception {
        signIn();
        // A returning user: the app's folder is set up on each launch.
        DashboardActivity dashboard = relaunch();
        push("Earnings", PushTest.earningsPush("You earned 0.13 USDT today"));
        MellevikDbHelper db = MellevikApplication.getDBInstance();
        assertEquals(1, db.getLoginNotifs().size());

        File backup = nightlyBackup();
        assertTrue(backup.getPath(), backup.getPath().startsWith(Util.getValuePreferences(dashboard, "everusdirectorypath") + "/Database/"));
        assertTrue(Util.getValuePreferences(dashboard, "everusdirectorypath").length() > 1);
        byte[] head = java.util.Arrays.copyOf(Files.readAllBytes(backup.toPath()), 16);
        assertFalse("the backup is not plain SQLite", new String(head, "ISO-8859-1").startsWith("SQLite format 3"));
        assertTrue(Util.getBooleanValuePreferences(dashboard, "isBackup"));

        db.deleteLoginNotif();
        assertTrue(db.getLoginNotifs().isEmpty());
        restore();
        waitFor("the restored inbox", () -> db.getLoginNotifs().size() == 1);
        assertEquals("You earned 0.13 USDT today", db.getLoginNotifs().get(0).getMesg());
        assertFalse("the decrypted copy is removed", new File(RuntimeEnvironment.getApplication().getFilesDir(), "Mellevik.db").exists());
    }

    @Test
    public void withoutABackupTheRestoreLeavesTheDataAlone() {
        signIn();
        relaunch();
        push("Earnings", PushTest.earningsPush("You earned 0.13 USDT today"));
        assertNull(Util.getBackupDBFile(RuntimeEnvironment.getApplication()));
        restore();
        settle(500);
        assertEquals(1, MellevikApplication.getDBInstance().getLoginNotifs().size());
    }
}
