/*
 * Shows a full-screen, non-cancelable waiting overlay with a message and a spinner image. The
 * constructor inflates the layout, styles both text views, fills in the message and keeps the
 * spinner view in iv. show() then attaches an endless rotation to that view. The caller that
 * creates the overlay must also dismiss it.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class KYCProgressDialog extends Dialog {
    /**
     * Spinner view looked up in the constructor and animated in show(); it stays null if setup
     * throws before the lookup, and show()'s own catch then absorbs the failure.
     */
    private ImageView iv;

    public KYCProgressDialog(Context context,String message) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        try {
            Typeface mhelveticaLightReg = Util.getRegular(context);

            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_kycprogress);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // Neither an outside tap nor the back key closes the overlay; only dismiss() does.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            setOnCancelListener(null);


            iv = (ImageView) findViewById(R.id.iv_spinner);

            TextView tv_kmesg = (TextView) findViewById(R.id.tv_kmesg);

            tv_kmesg.setTypeface(mhelveticaLightReg);

            TextView tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mhelveticaLightReg);


            tv_mesg.setGravity(Gravity.CENTER);
            // A null or empty message falls back to the pleasewait string. Otherwise the text is
            // parsed as HTML, so "<b>Saving</b>" shows in bold.
            if (message != null && !TextUtils.isEmpty(message)) {
                tv_mesg.setText(Html.fromHtml(message));
            } else {
                tv_mesg.setText(Html.fromHtml(Util.getStringResourceByName(context,R.string.pleasewait)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        {
            try {
                // One full turn about the image's centre (pivot at 0.5, 0.5 of its own size). With
                // the linear interpolator and a 3000 ms duration it spins a steady 120 degrees per
                // second and repeats without end.
                RotateAnimation r = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                r.setInterpolator(new LinearInterpolator());
                r.setRepeatCount(Animation.INFINITE);
                r.setDuration(3000);
                iv.setAnimation(r);
                iv.startAnimation(r);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
