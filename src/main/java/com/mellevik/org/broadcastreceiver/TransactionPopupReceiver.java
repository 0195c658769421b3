package com.mellevik.org.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellevik.org.TransactionCryptoPopup;
import com.mellevik.org.TransactionSuccessReceiver;
import com.mellevik.org.activity.AnnouncementActivity;
import com.mellevik.org.activity.RemitPopupActivity;
import com.mellevik.org.psigen.PsigenEarningActivity;

/**
 * Opens the popup screen for a push the messaging service forwards here, with the push's extras:
 * "data" (Transaction) a transfer, "cryptoBal" (LoginNotif) a received crypto amount,
 * "announcement" (LoginNotif) an announcement, "remittance" (+ "isForeground") a payment request,
 * "totalEarnings" (JSON text) an earnings report.
 */
public class TransactionPopupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null) {
                return;
            }
            Class<?> screen = null;
            if (extras.containsKey("data")) {
                screen = TransactionSuccessReceiver.class;
            } else if (extras.containsKey("cryptoBal")) {
                screen = TransactionCryptoPopup.class;
            } else if (extras.containsKey("announcement")) {
                screen = AnnouncementActivity.class;
            } else if (extras.containsKey("remittance")) {
                screen = RemitPopupActivity.class;
            } else if (extras.containsKey("totalEarnings")) {
                screen = PsigenEarningActivity.class;
            }
            if (screen != null) {
                Intent popup = new Intent(context, screen);
                popup.putExtras(extras);
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(popup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
