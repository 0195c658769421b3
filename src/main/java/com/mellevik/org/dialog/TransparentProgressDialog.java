/*
 * Shows a non-cancelable progress dialog with a tinted ProgressBar, an optional title, a message
 * and a spinner image that starts rotating when show is called. Its width depends on
 * Util.isTablet: wrapped to content on tablets, full width otherwise. The constructor finds and
 * stores the views, and show starts an endless rotation on iv, so show relies on the constructor
 * having found that view.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class TransparentProgressDialog extends Dialog {

    private boolean isTablet;
    private ProgressBar progressBar1;
    private TextView tv_title, tv_mesg;
    private Typeface msemibold, mRegular;
    private ImageView iv;

    public TransparentProgressDialog(Context context, String mesg, boolean hideTopBar) {
        super(context, R.style.TransparentProgressDialog);
        try {
            // lp is the same attributes object later changed through getWindow().getAttributes(),
            // so passing it to setAttributes applies the width chosen below.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            isTablet = Util.isTablet(context);
            // requestWindowFeature must come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isTablet) {
                getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(lp);
            setTitle(null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            // With no cancel listener and both cancel flags off, back presses and outside taps
            // neither close the dialog nor run any handler.
            setOnCancelListener(null);

            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            // MULTIPLY blends progressbar_color into the indeterminate drawable instead of
            // replacing its pixels outright.
            progressBar1.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.progressbar_color), PorterDuff.Mode.MULTIPLY);

            tv_title = (TextView) findViewById(R.id.tv_d_title);
            tv_title.setTypeface(msemibold);
            tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            iv = (ImageView) findViewById(R.id.iv_spinner);
            // With hideTopBar set, the title view is removed from the layout entirely rather than
            // just made invisible.
            if (hideTopBar) {
                tv_title.setVisibility(View.GONE);
            }
            // A null or empty mesg keeps the layout's default text.
            if (tv_mesg != null && mesg != null && !TextUtils.isEmpty(mesg)) {
                tv_mesg.setText(mesg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        // The pivot is at 0.5 of the view's own width and height, so the image spins around its
        // center. Going from 0 to 360 degrees over 3000 ms with a linear interpolator gives a
        // steady 120 degrees per second, repeated forever.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        iv.setAnimation(anim);
        iv.startAnimation(anim);
    }

}
