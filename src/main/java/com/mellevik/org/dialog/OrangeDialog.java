/*
 * Shows a non-cancelable alert with a heading, body, mobile number, footer and image, in one of
 * two button modes chosen by isMOTP. With isMOTP true only a single OK button shows. Otherwise a
 * setup row with a later button and an action button replaces OK, and the back key closes the host
 * Activity. Taps reach the DialogCallback as onSuccess("") or onFailure(), and the dialog does not
 * dismiss itself.
 */
package com.mellevik.org.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class OrangeDialog extends Dialog implements View.OnClickListener {

    private Typeface msemibold;
    private Typeface mRegular;
    private DialogCallback dialogCallback;
    private boolean isMOTP;
    /**
     * Held only to finish the owning Activity on back; it must be an Activity, or the cast in
     * onKeyDown throws.
     */
    private Context mContext;

    public OrangeDialog(Context context, String header, String bodytxt, String mobilenumber, String bottomTxt, int img, String idlater, String action, boolean isMOTP, DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_orange_alert);
        msemibold = Util.getSemiBold(context);
        mRegular = Util.getRegular(context);
        super.getWindow().getAttributes().width = MATCH_PARENT;
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);


        this.dialogCallback = dialogCallback;
        this.isMOTP = isMOTP;
        this.mContext = context;


        TextView tv_header = (TextView) findViewById(R.id.tv_heading);
        tv_header.setTypeface(mRegular);
        TextView tv_body = (TextView) findViewById(R.id.tv_sub);
        tv_body.setTypeface(mRegular);
        TextView tv_mobilenumber = (TextView) findViewById(R.id.tv_mobilenumber);
        tv_mobilenumber.setTypeface(mRegular, Typeface.BOLD);
        TextView tv_bottomTxt = (TextView) findViewById(R.id.tv_bottom);
        tv_bottomTxt.setTypeface(mRegular);

        TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setTypeface(mRegular);
        tv_ok.setOnClickListener(this);

        ImageView im_thumb = (ImageView) findViewById(R.id.iv_img);
        LinearLayout ll_setup = (LinearLayout) findViewById(R.id.ll_setup);

        // In setup mode the later label hides when idlater is null or empty, leaving only the
        // action button, and OK is hidden.
        if (isMOTP==false){
            ll_setup.setVisibility(View.VISIBLE);
            TextView tv_idlate = (TextView) findViewById(R.id.tv_later);
            tv_idlate.setTypeface(mRegular, Typeface.BOLD);
            if (idlater != null && !TextUtils.isEmpty(idlater)) {
                tv_idlate.setText(idlater);
            } else {
                tv_idlate.setVisibility(View.GONE);
            }
            tv_idlate.setOnClickListener(this);

            TextView tv_action = (TextView) findViewById(R.id.tv_setup);
            tv_action.setTypeface(mRegular, Typeface.BOLD);
            tv_action.setOnClickListener(this);
            if (action != null && !TextUtils.isEmpty(action)) {
                tv_action.setText(action);
            }

            tv_ok.setVisibility(View.GONE);
        }else {
            ll_setup.setVisibility(View.GONE);
            tv_ok.setVisibility(View.VISIBLE);
        }

        if (header != null && !TextUtils.isEmpty(header)) {
            tv_header.setText(header);
        }
        if (bodytxt != null && !TextUtils.isEmpty(bodytxt)) {
            // Only the body is parsed as HTML; the other texts are set as plain strings.
            tv_body.setText(Html.fromHtml(bodytxt));
        }
        if (mobilenumber != null && !TextUtils.isEmpty(mobilenumber)) {
            tv_mobilenumber.setText(mobilenumber);
        }
        if (bottomTxt != null && !TextUtils.isEmpty(bottomTxt)) {
            tv_bottomTxt.setText(bottomTxt);
        }
        // The action text also goes on the OK button, so in either mode the visible confirm button
        // carries the same label.
        if (action != null && !TextUtils.isEmpty(action)) {
            tv_ok.setText(action);
        }

        // Pass -1 or any negative value to keep the layout's image; any other value is applied as
        // a drawable resource id.
        if (img > -1) {
            im_thumb.setImageResource(img);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In setup mode the back key finishes the host Activity and consumes the event. In OK mode
        // the key goes to the default handling, which does not close the dialog because it is not
        // cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isMOTP==false){
                ((Activity) mContext).finish();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Later maps to onFailure, while setup and OK both map to onSuccess(""). The callback is
        // called without a null check, so it must be non-null.
        switch (v.getId()) {
            case R.id.tv_later:
                dialogCallback.onFailure();

                break;
            case R.id.tv_setup:
                dialogCallback.onSuccess("");
                break;
            case R.id.tv_ok:
                dialogCallback.onSuccess("");
                break;
        }
    }
}
