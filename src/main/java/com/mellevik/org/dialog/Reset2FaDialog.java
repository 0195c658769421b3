/*
 * Builds a non-cancelable dialog with a title, HTML message lines, an email line, a password field
 * with a show/hide icon and up to two buttons; each text is filled in only when its argument is
 * non-empty. All clicks go to one onClick. Close and the left button report failure, the right
 * button passes the typed text to onSuccess, and the eye icon switches the field between masked
 * and plain input, tracked in isPwVisible. No branch dismisses the dialog, so it stays up until
 * something outside it closes it.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class Reset2FaDialog extends Dialog implements View.OnClickListener {

    private Typeface msemibold, mRegular;
    private DialogCallback dialogCallback;

    public Reset2FaDialog(Context context, String title, String mesg, String sub_mesg, String s_mesg,
                                     String btn1, String btn2, boolean isSubmsgLinkEnable, int twoBtn, String email, final DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset);
        // Any exception during setup is printed and swallowed, leaving the views configured up to
        // that point.
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            this.dialogCallback = dialogCallback;

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            TextView tv_mesg = (TextView) findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            TextView tv_sub_mesg = (TextView) findViewById(R.id.tv_sub_mesg);
            tv_sub_mesg.setTypeface(mRegular);
            TextView tv_s_mesg = (TextView) findViewById(R.id.tv_s_mesg);
            tv_s_mesg.setTypeface(mRegular);
            TextView tv_rightbtn = (TextView) findViewById(R.id.tv_rightbtn);
            tv_rightbtn.setTypeface(mRegular);
            tv_rightbtn.setOnClickListener(this);
            TextView tv_cancle = (TextView) findViewById(R.id.tv_cancle);
            tv_cancle.setTypeface(mRegular);
            tv_cancle.setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);

            // These views are kept in fields because onClick reads and changes them after
            // construction.
            et_pwd = (EditText) findViewById(R.id.et_pwd);
            et_pwd.setTypeface(mRegular);

            iv_pwd = (ImageView) findViewById(R.id.iv_pwd);
            iv_pwd.setOnClickListener(this);

            et_email = (TextView) findViewById(R.id.et_email);
            et_email.setTypeface(mRegular);

            // The null check together with TextUtils.isEmpty means both null and "" leave the
            // layout's default text and visibility untouched.
            if (title != null && !TextUtils.isEmpty(title)) {
                tv_title.setText(Html.fromHtml(title));
                tv_title.setVisibility(View.VISIBLE);
            }

            if (mesg != null && !TextUtils.isEmpty(mesg)) {
                tv_mesg.setText(Html.fromHtml(mesg));
            }

            if (email != null && !TextUtils.isEmpty(email)) {
                et_email.setText(email);
            }


            // Both secondary lines get a ": " prefix before HTML parsing; for example, sub_mesg
            // "<b>x</b>" displays as ": x" with x in bold. When isSubmsgLinkEnable is set,
            // LinkMovementMethod makes anchors in the text clickable.
            if (sub_mesg != null && !TextUtils.isEmpty(sub_mesg)) {
                if (isSubmsgLinkEnable) {
                    tv_sub_mesg.setMovementMethod(LinkMovementMethod.getInstance());
                    // The two-argument fromHtml exists only from API 24, and flag 0 is its legacy
                    // mode, so both branches parse the text the same way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv_sub_mesg.setText(Html.fromHtml(": " + sub_mesg, 0));
                    } else {
                        tv_sub_mesg.setText(Html.fromHtml(": " + sub_mesg));
                    }
                } else {
                    tv_sub_mesg.setText(Html.fromHtml(": " + sub_mesg));
                }
                tv_sub_mesg.setVisibility(View.VISIBLE);

            }
            if (s_mesg != null && !TextUtils.isEmpty(s_mesg)) {
                tv_s_mesg.setText(Html.fromHtml(": " + s_mesg));
                tv_s_mesg.setVisibility(View.VISIBLE);
            }
            if (btn2 != null && !TextUtils.isEmpty(btn2)) {
                tv_rightbtn.setText(btn2);
                tv_rightbtn.setVisibility(View.VISIBLE);
            }
            // Giving btn1 shows the left button and swaps the right button's background. For
            // example, btn1 "Cancel" with btn2 "Reset" shows both buttons, while btn2 alone leaves
            // the right button with its layout background.
            if (btn1 != null && !TextUtils.isEmpty(btn1)) {
                tv_cancle.setText(btn1);
                tv_cancle.setVisibility(View.VISIBLE);
                tv_rightbtn.setBackgroundResource(R.drawable.background_psigen_shapes1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts false, matching a masked field, and changes only through the eye icon.
     */
    boolean isPwVisible;
    ImageView iv_pwd;
    EditText et_pwd;
    TextView et_email;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            // iv_close falls through to tv_cancle, so both report failure.
            case R.id.tv_cancle:
                if (dialogCallback != null) {
                    dialogCallback.onFailure();
                }
                break;

            // The text is passed untrimmed, and an empty field sends nothing, so a click with no
            // input has no effect.
            case R.id.tv_rightbtn:
                if (dialogCallback != null) {
                    String sign = et_pwd.getText().toString();
                    if(sign!=null && !sign.isEmpty()) {
                        dialogCallback.onSuccess(sign);
                    }
                }
                break;
            case R.id.iv_pwd:
                try {
                    String password = et_pwd.getText().toString().trim();
                    // On an empty field the icon can only re-mask. A visible field goes back to
                    // password mode, and the method returns before the toggle and the cursor move.
                    if (TextUtils.isEmpty(password)) {
                        if (isPwVisible) {
                            isPwVisible = false;
                            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_pwd.setImageResource(R.drawable.hidepsw);
                        }
                        return;
                    }
                    if (!isPwVisible) {
                        isPwVisible = true;
                        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                        iv_pwd.setImageResource(R.drawable.showpsw);
                    } else {
                        isPwVisible = false;
                        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        iv_pwd.setImageResource(R.drawable.hidepsw);
                    }
                    // Places the cursor at the length of the trimmed text, so "ab1 " puts it at 3.
                    et_pwd.setSelection(password.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

}
