/*
 * Stand-in for Instabug's report-screen launcher (obfuscated name kept): c() gives the Intent of
 * the report screen.
 */
package com.instabug.bug;

import android.content.Context;
import android.content.Intent;

public class b_2 {
    public static Intent c(Context context) {
        return new Intent(context, ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
