/*
 * Tests the nightly encrypted database backup that signing in schedules, and the restore of the
 * inbox from it. nightlyBackup finds the scheduled alarm whose intent has BackupReceiver's backup
 * action, fires it, and waits for the file. The first test checks where the backup is stored and
 * that it is not plain SQLite, then wipes the database and preferences as a reinstall would. It
 * then signs in on a phone with an enrolled fingerprint, accepts the backup offer and runs the
 * recorded RestoreService by hand. The second test runs a restore with no backup present and
 * checks that the inbox row is left in place.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.broadcastreceiver.BackupReceiver;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.fingerprint.FingerPrintActivity;
import com.mellevik.org.services.RestoreService;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.nio.file.Files;

/**
 * J33: the nightly encrypted backup of the database that signing in arms, and the restore of the
 * inbox from it that a new sign-in on the phone offers.
 */
public class BackupTest extends ServiceSteps {

    /** The alarm that signing in set goes off: its broadcast reaches BackupReceiver, which writes the backup. */
    private static File nightlyBackup() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // If several alarms carry the backup action, the last one listed is the one fired.
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            if (BackupReceiver.ACTION_BACKUP.equals(shadowOf(each.operation).getSavedIntent().getAction())) {
                alarm = each;
            }
        }
        assertNotNull("no backup alarm", alarm);
        // The alarm must be due in the future, not already due.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        try {
            // Fired directly instead of advancing the clock; the checked exception from send is
            // wrapped so the helper declares none.
            alarm.operation.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Polled, because the backup is written after the broadcast is handled.
        waitFor("the backup file", () -> Util.getBackupDBFile(app) != null);
        return Util.getBackupDBFile(app);
    }

    /** The restore as FingerPrintActivity starts it. */
    private static void restore() {
        // Flags 0 and start id 1; the service is created and started directly, without going
        // through the app.
        Robolectric.buildService(RestoreService.class, new Intent(RuntimeEnvironment.getApplication(), RestoreService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void theNightlyBackupIsEncryptedAndANewSignInRestoresTheInboxFromIt() throws Exception {
        DashboardActivity dashboard = signIn();
        push("Earnings", PushTest.earningsPush("You earned 0.13 USDT today"));
        MellevikDbHelper db = MellevikApplication.getDBInstance();
        // One inbox row, the figure the restore is later expected to bring back.
        assertEquals(1, db.getLoginNotifs().size());

        File backup = nightlyBackup();
        assertTrue(backup.getPath(), backup.getPath().startsWith(Util.getValuePreferences(dashboard, "everusdirectorypath") + "/Database/"));
        // Guards the prefix check above, which an empty or one-character directory path would make
        // nearly meaningless.
        assertTrue(Util.getValuePreferences(dashboard, "everusdirectorypath").length() > 1);
        // A plain SQLite file opens with the 16-byte header "SQLite format 3" plus a NUL;
        // ISO-8859-1 maps each byte to exactly one character, so the comparison is byte for byte.
        byte[] head = java.util.Arrays.copyOf(Files.readAllBytes(backup.toPath()), 16);
        assertFalse("the backup is not plain SQLite", new String(head, "ISO-8859-1").startsWith("SQLite format 3"));
        assertTrue(Util.getBooleanValuePreferences(dashboard, "isBackup"));

        // The app is installed again: its data goes, the backup on the phone stays. Signing in on a
        // phone with a fingerprint sensor offers the backup; "Yes" restores the inbox from it.
        MellevikApplication.closeDBHelper();
        // The helper is closed before the file is deleted so no open handle keeps the old database
        // alive.
        RuntimeEnvironment.getApplication().deleteDatabase(MellevikDbHelper.DATABASE_NAME);
        android.preference.PreferenceManager.getDefaultSharedPreferences(dashboard).edit().clear().commit();
        // what the old install started is left aside
        drain(dashboard);
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // With sensor hardware reported and one fingerprint enrolled, sign-in goes on to
        // FingerPrintActivity.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity offer = follow(signInToTheNewPin());
        assertTrue(offer instanceof FingerPrintActivity);
        // Choosing to set up the fingerprint later is what brings up the backup offer.
        click(offer, R.id.tv_willdoLater);
        assertTrue(dialogTexts(), dialogTexts().contains("A wallet backup was found"));
        // The right-hand button is the "Yes" that accepts the restore.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_rightbtn);
        Intent started = startedService(RestoreService.class);
        assertNotNull("the restore did not start", started);
        // Robolectric only records started services, so the recorded intent is used to create and
        // run RestoreService here.
        Robolectric.buildService(RestoreService.class, started).create().startCommand(0, 1);
        // A new database instance is taken, since the old helper was closed and its file deleted.
        MellevikDbHelper fresh = MellevikApplication.getDBInstance();
        waitFor("the restored inbox", () -> fresh.getLoginNotifs().size() == 1);
        assertEquals("You earned 0.13 USDT today", fresh.getLoginNotifs().get(0).getMesg());
        // the restore's thread removes its decrypted copy after the rows are in
        waitFor("the decrypted copy to be removed", () -> !new File(RuntimeEnvironment.getApplication().getFilesDir(), "Mellevik.db").exists());
    }

    @Test
    public void withoutABackupTheRestoreLeavesTheDataAlone() {
        signIn();
        push("Earnings", PushTest.earningsPush("You earned 0.13 USDT today"));
        // No backup exists, because the alarm was never fired in this test.
        assertNull(Util.getBackupDBFile(RuntimeEnvironment.getApplication()));
        restore();
        // Gives the restore time to act before the row count is checked.
        settle(500);
        assertEquals(1, MellevikApplication.getDBInstance().getLoginNotifs().size());
    }
}
