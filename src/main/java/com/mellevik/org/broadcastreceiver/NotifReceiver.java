package com.mellevik.org.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.utils.Util;

/**
 * Tap on one of the app's system notifications: the notification is cleared and the app is
 * brought to the front, or started through the sign-in page (which opens the lock screen) when it
 * is not running.
 */
public class NotifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Util.clearAllNotifications(context);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                launch = new Intent(context, SignInMellevikAccount.class);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
