/*
 * Shows a dialog from dialog_inactive that cannot be cancelled. It has a title, a message, a
 * confirm button, an optional cancel button and a close icon, and reports the choice to a
 * DialogCallback. The constructor wires all three controls to this class, then fills and reveals
 * text only where it is non-empty. onClick maps the close icon and the cancel button to
 * onFailure() and the confirm button to onSuccess("").
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class InactiveDialog extends Dialog implements View.OnClickListener {

    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;

    public InactiveDialog(Context context, String inputTitle, String inputMessage, String leftBtn, String rightBtn, DialogCallback dialogCallback) {
        super(context);
        // Must come before setContentView, since window features are only accepted before content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_inactive);
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The back key and outside taps cannot close this dialog; it closes only when
            // dismiss() is called.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setTypeface(msemibold);
            TextView tvMessage = (TextView) findViewById(R.id.tv_mesg);
            tvMessage.setTypeface(mRegular);

            TextView rightBtnAction = (TextView) findViewById(R.id.tv_rightbtn);
            rightBtnAction.setTypeface(mRegular);

            rightBtnAction.setOnClickListener(this);

            TextView leftBtnAction = findViewById(R.id.tv_cancle);

            leftBtnAction.setTypeface(mRegular);
            leftBtnAction.setOnClickListener(this);

            // The close icon is wired whatever labels are passed, so onFailure() stays reachable
            // even when no cancel label is given.
            View llClose = findViewById(R.id.iv_close);

            llClose.setOnClickListener(this);

            // Each view is revealed only for non-empty text; a null or empty value leaves it as
            // the layout sets it.
            if (inputTitle != null && !TextUtils.isEmpty(inputTitle)) {
                tvTitle.setText(Html.fromHtml(inputTitle));
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (inputMessage != null && !TextUtils.isEmpty(inputMessage)) {
                tvMessage.setText(Html.fromHtml(inputMessage));
            }

            if (rightBtn != null && !TextUtils.isEmpty(rightBtn)) {
                rightBtnAction.setText(rightBtn);
                rightBtnAction.setVisibility(View.VISIBLE);
            }

            // When a cancel label is given, the confirm button also switches to
            // background_psigen_shapes1, so its look depends on whether it is shown alone.
            if (leftBtn != null && !TextUtils.isEmpty(leftBtn)) {
                leftBtnAction.setText(leftBtn);
                leftBtnAction.setVisibility(View.VISIBLE);
                rightBtnAction.setBackgroundResource(R.drawable.background_psigen_shapes1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Close and cancel lead to the same result. No branch dismisses the dialog; each one only
        // notifies a non-null callback.
        int id = view.getId();
        if (id == R.id.iv_close || id == R.id.tv_cancle) {
            if (dialogCallback != null) {
                dialogCallback.onFailure();
            }
        } else if (id == R.id.tv_rightbtn) {
            if (dialogCallback != null) {
                dialogCallback.onSuccess("");
            }
        }
    }
}
