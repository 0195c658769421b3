/*
 * Shows a KYC result dialog built from the launching intent and stored preferences. The "msg"
 * extra is rendered as HTML, and the description is hidden when isDecline is true. The saved KYC
 * email and mobile are each shown with a ": " prefix only when they are non-empty. The OK button
 * closes the screen.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class KycSuccessActivity extends AppCompatActivity {

    private TextView tv_mesg,tv_sub_mesg,tv_s_mesg;
    private Context mContext;
    private String msg;
    private boolean isDecline;
    private Typeface mRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs outside the try, so any failure in setting the layout is not caught here.
        setContentView(R.layout.dialog_kycnew);
        try {
            mContext = this;
            getExtras();
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Absent extras leave msg null and isDecline false.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                if (extras.containsKey("msg")) {
                    msg = extras.getString("msg");
                }
                if(extras.containsKey("isDecline")){
                    isDecline=extras.getBoolean("isDecline");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void initView(){

        try {
            String mobile=Util.getValuePreferences(mContext,"kycMobile");
            String email=Util.getValuePreferences(mContext,"kycEmail");
            tv_mesg =  findViewById(R.id.tv_mesg);
            tv_mesg.setText(Html.fromHtml(msg));
            TextView tv_desc = findViewById(R.id.tv_desc);
            // The right-hand button is the only way out of the screen that the code sets up; it
            // simply finishes.
            TextView bt_ok_phone =  findViewById(R.id.tv_rightbtn);
            bt_ok_phone.setOnClickListener(v -> finish());
            if(isDecline){
                tv_desc.setVisibility(View.GONE);
            }
            tv_sub_mesg = (TextView) findViewById(R.id.tv_sub_mesg);
            tv_s_mesg = (TextView) findViewById(R.id.tv_s_mesg);
                // An empty email leaves tv_s_mesg at the visibility set in the layout, while an
                // empty mobile explicitly hides tv_sub_mesg.
                if(email!=null&&!TextUtils.isEmpty(email)){
                    tv_s_mesg.setVisibility(View.VISIBLE);
                    // For example, a stored email "user" is shown as ": user".
                    tv_s_mesg.setText(Html.fromHtml(": "+email));
                }
            if(mobile!=null&&!TextUtils.isEmpty(mobile)) {
                tv_sub_mesg.setVisibility(View.VISIBLE);
                tv_sub_mesg.setText(Html.fromHtml(": " + mobile));
            } else {
                tv_sub_mesg.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
