/*
 * Shows a dialog from dialog_kyc that cannot be cancelled. It has a title, a message, two optional
 * detail lines, a confirm button, an optional cancel button and a close icon, and reports the
 * choice to a DialogCallback. The constructor styles and wires every view first, then fills and
 * reveals each one only when its text is non-empty. Both detail lines get a ": " prefix, and the
 * button labels are parsed as HTML as well. In onClick, cancel and the close icon both report
 * onFailure(), and confirm reports onSuccess("").
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class KYCDialogCallback extends Dialog implements View.OnClickListener {

    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;

    public KYCDialogCallback(Context context, String inputTitle, String inputMessage, String inputSubMessage, String inputsMessage, String leftBtn, String rightBtn, boolean isLinks, int iconResId, DialogCallback dialogCallback) {
        super(context);
        // Requested before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_kyc);
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither an outside tap nor the back key closes the dialog; only a dismiss() call
            // does.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setTypeface(msemibold);
            TextView tvMessage = (TextView) findViewById(R.id.tv_mesg);
            tvMessage.setTypeface(mRegular);

            TextView tvSubMessage = (TextView) findViewById(R.id.tv_sub_mesg);
            tvSubMessage.setTypeface(mRegular);


            TextView sMessage = (TextView) findViewById(R.id.tv_s_mesg);
            sMessage.setTypeface(mRegular);

            TextView rightBtnAction = (TextView) findViewById(R.id.tv_rightbtn);
            rightBtnAction.setTypeface(mRegular);

            rightBtnAction.setOnClickListener(this);

            TextView leftBtnAction = findViewById(R.id.tv_cancle);

            leftBtnAction.setTypeface(mRegular);
            leftBtnAction.setOnClickListener(this);

            View llClose = findViewById(R.id.iv_close);

            // The close icon is wired whatever labels are passed, so onFailure() stays reachable
            // when no cancel label is given.
            llClose.setOnClickListener(this);

            if (inputTitle != null && !TextUtils.isEmpty(inputTitle)) {
                tvTitle.setText(Html.fromHtml(inputTitle));
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (inputMessage != null && !TextUtils.isEmpty(inputMessage)) {
                tvMessage.setText(Html.fromHtml(inputMessage));
            }

            // The ": " prefix is added before HTML parsing, so inputSubMessage "Pending" renders
            // as ": Pending". isLinks makes anchors tappable, and API 24 and later parse with
            // FROM_HTML_MODE_LEGACY.
            if (inputSubMessage != null && !TextUtils.isEmpty(inputSubMessage)) {
                if (isLinks) {
                    tvSubMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        tvSubMessage.setText(Html.fromHtml(": " + inputSubMessage, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSubMessage.setText(Html.fromHtml(": " + inputSubMessage));
                    }
                } else {
                    tvSubMessage.setText(Html.fromHtml(": " + inputSubMessage));
                }
                tvSubMessage.setVisibility(View.VISIBLE);

            }
            // This second detail line always uses the one-argument fromHtml and never gets link
            // handling, whatever isLinks is.
            if (inputsMessage != null && !TextUtils.isEmpty(inputsMessage)) {
                sMessage.setText(Html.fromHtml(": " + inputsMessage));
                sMessage.setVisibility(View.VISIBLE);
            }
            if (rightBtn != null && !TextUtils.isEmpty(rightBtn)) {
                // Button labels are HTML, so markup in rightBtn or leftBtn renders as styling
                // rather than as literal tags.
                rightBtnAction.setText(Html.fromHtml(rightBtn));
                rightBtnAction.setVisibility(View.VISIBLE);
            }

            if (leftBtn != null && !TextUtils.isEmpty(leftBtn)) {
                leftBtnAction.setText(Html.fromHtml(leftBtn));
                leftBtnAction.setVisibility(View.VISIBLE);
                // A cancel label also switches the confirm button to background_psigen_shapes1, so
                // its look depends on whether it is shown alone.
                rightBtnAction.setBackgroundResource(R.drawable.background_psigen_shapes1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Cancel and close are separate branches with the same effect. No branch dismisses the
        // dialog, and a null callback makes every tap do nothing.
        int id = view.getId();
        if (id == R.id.tv_cancle) {
            if (dialogCallback != null) {
                dialogCallback.onFailure();
            }
        } else if (id == R.id.iv_close) {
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
