/*
 * Shows a transparent, dialog-style activity telling the user the account is deactivated, using
 * the text stored under the "Deactivated" preference when one is present. The back key and touches
 * outside cannot close it. Only the OK text, or a local broadcast on "com.mellevik.org.deactive"
 * carrying isDeActive false, finishes it. The receiver is registered in onCreate and unregistered
 * in onDestroy.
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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class DeActiveDialogActivity extends Activity implements ExtrasKey, View.OnClickListener {


    private Context mContext;
    private Typeface mRegular;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        // A transparent window background leaves only the dialog layout visible over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // setFinishOnTouchOutside exists only from API 11; older devices instead clear the
        // outside-touch flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        }
        setContentView(R.layout.dialog_deactive);
        mContext = DeActiveDialogActivity.this;
        init();
        // A LocalBroadcastManager receiver only gets intents sent inside this app process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyDeactive,
                new IntentFilter("com.mellevik.org.deactive"));
    }

    private void init() {
        try {
            mRegular = Util.getRegular(this);
            TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            TextView tv_cancle = (TextView) findViewById(R.id.tv_cancle);
            tv_cancle.setTypeface(mRegular);
            TextView tv_deactive = (TextView) findViewById(R.id.tv_deactive);
            tv_deactive.setTypeface(mRegular);
            TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);
            ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
            // The image and the OK row are made visible here; the cancel and deactivate texts only
            // get their typeface set.
            iv_img.setVisibility(View.VISIBLE);
            LinearLayout ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
            ll_ok.setVisibility(View.VISIBLE);
            // If the preference is null or empty, the layout's own text stays.
            String msg = Util.getValuePreferences(this, "Deactivated");
            if (msg != null && !TextUtils.isEmpty(msg)) {
                tv_msg.setText(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Override back button and do nothing.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super is skipped for the back key, so default back handling never starts; other keys
            // behave normally.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try so a failed unregister does not break destruction.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyDeactive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver notifyDeactive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Intents without the extra are ignored, and isDeActive true keeps the dialog
                // open; only an explicit false closes it.
                if (intent != null && intent.hasExtra("isDeActive")) {
                    boolean isDeActive = intent.getBooleanExtra("isDeActive", false);
                    if (!isDeActive) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // tv_ok is the only view given this listener.
        if (view.getId() == R.id.tv_ok) {
            finish();
        }
    }
}
