/*
 * Contact screen with WhatsApp, Telegram and live chat rows. Each row opens a fixed https link
 * with ACTION_VIEW, which lets the system choose an app or a browser. The row icons are taken from
 * the installed apps through PackageManager, and the layout's own images stay in place when an app
 * is absent. Both the home row and the back button finish the screen with a slide-to-right exit
 * animation.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class TalktoUs extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_whatsapp;
    private ImageView img_whatsapp;
    private LinearLayout ll_whatsapp;
    private LinearLayout ll_home,ll_livechat;
    private TextView tv_title;
    private Context mContext;
    private Typeface mRegular;
    private LinearLayout ll_telegram;
    private TextView tv_telegram;
    private ImageView img_telegram;
    /**
     * These package names are used to look up app icons and by isAppInstalled.
     */
    private String pmWhatsApp = "com.whatsapp";
    private String pmTelegram = "org.telegram.messenger";
    private View view_social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talktous);
        try {
            mContext = this;
            mRegular = Util.getRegular(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            tv_whatsapp = (TextView) findViewById(R.id.tv_whatsapp);
            tv_whatsapp.setTypeface(mRegular);
            img_whatsapp = (ImageView) findViewById(R.id.img_whatsapp);
            ll_whatsapp = (LinearLayout) findViewById(R.id.ll_whatsapp);
            ll_whatsapp.setOnClickListener(this);
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.talk_tous));
            ll_telegram = (LinearLayout) findViewById(R.id.ll_telegram);
            ll_telegram.setOnClickListener(this);
            tv_telegram = (TextView) findViewById(R.id.tv_telegram);
            tv_telegram.setTypeface(mRegular);
            img_telegram = (ImageView) findViewById(R.id.img_telegram);
            view_social = findViewById(R.id.view_social);
            ll_livechat = (LinearLayout) findViewById(R.id.ll_livechat);
            ll_livechat.setOnClickListener(this);
            showSocialAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The labels are fixed text. Each icon lookup has its own catch, so a missing WhatsApp app
     * does not stop the Telegram icon from loading.
     */
    private void showSocialAccounts() {
        try {
            tv_whatsapp.setText("WhatsApp");
            try {
                Drawable whatsapp_icon = getPackageManager().getApplicationIcon(pmWhatsApp);
                img_whatsapp.setImageDrawable(whatsapp_icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            tv_telegram.setText("Telegram");
            try {
                Drawable whatsapp_icon = getPackageManager().getApplicationIcon(pmTelegram);
                img_telegram.setImageDrawable(whatsapp_icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless the package lookup throws NameNotFoundException, which means the package
     * is not installed.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = true;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                finish();
                // This call runs right after finish so that the closing screen slides out to the
                // right while the screen returning to view does not animate.
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_whatsapp:
                String url = "https://wa.me/15555550100";
                // Using an https link rather than an app-specific scheme means a browser can still
                // open the chat when the messaging app is absent.
                Intent whatsapp_i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(whatsapp_i);
                break;
            case R.id.ll_telegram:
                String url_telegram = "https://t.me/ExampleSupportChannel";
                Intent telegram_i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_telegram));
                startActivity(telegram_i);
                break;
            case R.id.ll_livechat:
                String url_livechat = "https://direct.lc.chat/LIVECHAT_LICENSE_ID/";
                Intent intent_livechat = new Intent(Intent.ACTION_VIEW, Uri.parse(url_livechat));
                startActivity(intent_livechat);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back button uses the same exit animation as the home row, so both ways of leaving
        // look the same.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

}
