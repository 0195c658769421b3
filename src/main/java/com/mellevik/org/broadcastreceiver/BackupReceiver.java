package com.mellevik.org.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.encryption.CryptoUtils;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;

/**
 * Nightly alarm set by Util.fireBackupAlarm (action "com.mellevik.org.restore"): while a profile
 * is stored, writes the encrypted copy of the database that RestoreService reads back
 * (CryptoUtils.copyDBToSDCard), notes the time in the profile's lastBackup and sets the alarm for
 * the next night.
 */
public class BackupReceiver extends BroadcastReceiver {

    public static final String ACTION_BACKUP = "com.mellevik.org.restore";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_BACKUP.equals(intent.getAction())) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
                if (dbHelper.isProfileExists()) {
                    Util.showLog("backup start");
                    dbHelper.updateProfile("lastBackup", DateUtil.getCurrentUTCDate());
                    CryptoUtils.copyDBToSDCard(appContext);
                    Util.fireBackupAlarm(appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pendingResult.finish();
            }
        }).start();
    }
}
