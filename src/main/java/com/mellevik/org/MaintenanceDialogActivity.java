/*
 * Keeps a blocking notice on screen with its text taken from the "maintenance" preference. The
 * text is read in onCreate through init, and again on every onResume. That preference is the state
 * the parts share: an empty or missing value makes onResume close the notice, and the local
 * receiver empties it itself before closing. The receiver is registered in onCreate and
 * unregistered in onDestroy, both through mContext.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Full-screen notice shown while the "maintenance" preference holds a message (the application
 * opens it on every resume, the push service when maintenance starts). Back is ignored; OK closes
 * the app. A "com.mellevik.org.deactive" broadcast with isMaintenance=false ends maintenance:
 * the message is cleared and the notice closes.
 */
public class MaintenanceDialogActivity extends Activity implements ExtrasKey, View.OnClickListener {

    /**
     * The activity itself. It registers and unregisters the receiver, and the receiver writes the
     * preference through it.
     */
    private Context mContext;
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the window does not close it, so only OK or the broadcast ends the
        // notice.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_maintenance_dialog);
        mContext = MaintenanceDialogActivity.this;
        init();
        // Registered after init, so the message is already shown before any broadcast can arrive.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyMaintenance,
                new IntentFilter("com.mellevik.org.deactive"));
    }

    private void init() {
        // A failure in a view lookup or a font load is only printed, and the notice stays up
        // without the styled text.
        try {
            Typeface mRegular = Util.getRegular(this);
            Typeface msemibold = Util.getSemiBold(this);
            TextView tv_maintenance_title = (TextView) findViewById(R.id.tv_maintenance_title);
            tv_maintenance_title.setTypeface(msemibold);
            tv_msg = (TextView) findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);
            showMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage() {
        String msg = Util.getValuePreferences(this, "maintenance");
        // An empty value leaves whatever text the layout gives tv_msg.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            // The stored text is parsed as HTML, so "<b>Back soon</b>" shows in bold.
            tv_msg.setText(Html.fromHtml(msg));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Maintenance may have ended while this notice was in the background.
            String msg = Util.getValuePreferences(this, "maintenance");
            if (msg == null || TextUtils.isEmpty(msg)) {
                finish();
            } else {
                showMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming BACK here stops the default handling. The empty onBackPressed covers the
            // other path, so back does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            // Closes this activity and every activity below it in the task with the same affinity,
            // not just the notice.
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyMaintenance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver notifyMaintenance = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only an explicit isMaintenance=false ends maintenance. A missing extra or true
                // keeps the notice, and hasExtra is checked first so the default false never
                // counts.
                if (intent != null && intent.hasExtra("isMaintenance")
                        && !intent.getBooleanExtra("isMaintenance", false)) {
                    // The preference is emptied before finishing, so the next resume finds no
                    // message and does not reopen the notice.
                    Util.saveValueInPrefrences(mContext, "maintenance", "");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
