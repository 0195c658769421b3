/*
 * Stand-in for Google Play services' SmsRetrieverClient. Starting the retriever succeeds at once;
 * the SMS would come from the Play services runtime as the SMS_RETRIEVED broadcast, and with none
 * here the code is typed by hand.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
