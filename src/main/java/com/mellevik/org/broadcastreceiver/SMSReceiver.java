package com.mellevik.org.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mellevik.org.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS retriever's answer to SMSOTPActivity.readSMS(): the code in the SMS goes on to that
 * screen as the local "otp" broadcast with "message", and a retriever that timed out as "otp" with
 * "retry", so that the screen starts it again.
 */
public class SMSReceiver extends BroadcastReceiver {

    // The six-digit code of the SMS, standing alone.
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
                return;
            }
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            Intent otp = new Intent("otp");
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                Matcher matcher = CODE.matcher(message != null ? message : "");
                if (!matcher.find()) {
                    return;
                }
                otp.putExtra("message", matcher.group());
            } else if (status != null && status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                otp.putExtra("retry", true);
            } else {
                return;
            }
            Util.showLog("SMS retrieved");
            LocalBroadcastManager.getInstance(context).sendBroadcast(otp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
