/*
 * Builds a non-cancelable message dialog from up to four optional texts and an action label, and
 * reports taps to a DialogCallback. The constructor styles every view, routes taps to onClick and
 * shows only the parts whose text is given. onClick maps each tap to onSuccess or onFailure on the
 * stored callback. The dialog never dismisses itself, so the callback owner decides when it
 * closes.
 */
package com.mellevik.org.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class MFADialogCallback extends Dialog implements View.OnClickListener {

    private Typeface msemibold;
    private Typeface mRegular;

    /**
     * Receives tap results; it may be null, in which case taps do nothing.
     */
    private DialogCallback dialogCallback;


    public MFADialogCallback(Context context, String header, String sentto, String tomsgname, String frommsgname, String actcode, String action, boolean show_bottom, DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        setContentView(R.layout.dialog_mfa);

        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            setCanceledOnTouchOutside(false);
            setCancelable(false);

            this.dialogCallback = dialogCallback;

            TextView dialog_header = (TextView) findViewById(R.id.tv_title);
            dialog_header.setTypeface(msemibold);
            TextView dialog_send = (TextView) findViewById(R.id.tv_mesg);
            dialog_send.setTypeface(mRegular);
            TextView to_msg_tv = (TextView) findViewById(R.id.tv_sub_mesg);
            to_msg_tv.setTypeface(mRegular);
            TextView from_msg_tv = (TextView) findViewById(R.id.tv_s_mesg);
            from_msg_tv.setTypeface(mRegular);
            TextView rightbtn = (TextView) findViewById(R.id.tv_rightbtn);
            rightbtn.setTypeface(mRegular);
            rightbtn.setOnClickListener(this);
            TextView cancel = (TextView) findViewById(R.id.tv_cancle);
            cancel.setTypeface(mRegular);
            cancel.setOnClickListener(this);

            // show_bottom only ever turns the cancel label on; when it is false the label keeps
            // whatever visibility the layout gives it.
            if (show_bottom) {
                cancel.setVisibility(View.VISIBLE);
            }

            View close_dialog = findViewById(R.id.iv_close);
            close_dialog.setOnClickListener(this);

            // The close icon is hidden when the header reads "Select Country" in any letter case,
            // so that dialog can only be answered through its buttons.
            if (header != null && header.equalsIgnoreCase("Select Country")) {
                close_dialog.setVisibility(View.GONE);
            }


            if (header != null && !TextUtils.isEmpty(header)) {
                dialog_header.setText(Html.fromHtml(header));
                dialog_header.setVisibility(View.VISIBLE);
            }

            if (sentto != null && !TextUtils.isEmpty(sentto)) {
                dialog_send.setText(Html.fromHtml(sentto));
            }
            // Both name lines get a ": " prefix and are rendered as HTML, so "Email" shows as ":
            // Email". A null or empty value leaves the line at its layout visibility.
            if (tomsgname != null && !TextUtils.isEmpty(tomsgname)) {
                to_msg_tv.setText(Html.fromHtml(": " + tomsgname));
                to_msg_tv.setVisibility(View.VISIBLE);
            }
            if (frommsgname != null && !TextUtils.isEmpty(frommsgname)) {
                from_msg_tv.setText(Html.fromHtml(": " + frommsgname));
                from_msg_tv.setVisibility(View.VISIBLE);
            }
            // The action label is set as plain text, not HTML.
            if (action != null && !TextUtils.isEmpty(action)) {
                rightbtn.setText(action);
                rightbtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The action button and the close icon report the same result, onSuccess with an empty
        // string, so the callback cannot tell them apart; cancel reports onFailure.
        switch (v.getId()) {

            case R.id.tv_rightbtn:
            case R.id.iv_close:
                if (dialogCallback != null) {
                    dialogCallback.onSuccess("");
                }
                break;
            case R.id.tv_cancle:
                if (dialogCallback != null) {
                    dialogCallback.onFailure();
                }
                break;
        }
    }
}
