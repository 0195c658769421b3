/*
 * Builds a full-width alert dialog that cannot be cancelled. It takes an optional title, message,
 * sub-message and two button labels, and reports button taps to a DialogCallback. The constructor
 * does all the setup: it inflates view_alertdialog_orange, applies the semibold and regular
 * typefaces from Util, fills and reveals only the views whose text is non-empty, and restyles the
 * right button when it is the only one. onClick maps the left button to onFailure() and the right
 * button to onSuccess("").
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class AlertDialogCallback extends Dialog implements View.OnClickListener {

    /**
     * Set once in the constructor and may be null; when it is null, taps on either button do
     * nothing.
     */
    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;

    public AlertDialogCallback(Context context, String inputTitle, String inputMessage, String inputSubMessage, String leftBtn, String rightBtn, boolean isLinks, int iconResId, DialogCallback dialogCallback) {
        super(context);
        // Records whether the left button is shown. The left-button check further down clears it,
        // and the right-button branch reads it, so that check must run first.
        boolean isleft = true;
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_alertdialog_orange);
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            // Stretches the window to the full screen width, and the transparent drawable replaces
            // the window's default background so only the layout's own drawing shows.
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With both flags off, neither an outside tap nor the back key closes the dialog; it
            // stays open until dismiss() is called.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setTypeface(msemibold);
            TextView tvMessage = (TextView) findViewById(R.id.tv_mesg);
            tvMessage.setTypeface(mRegular);
            TextView tvSubMessage = (TextView) findViewById(R.id.tv_sub_mesg);
            tvSubMessage.setTypeface(mRegular);
            TextView leftBtnAction = (TextView) findViewById(R.id.tv_leftbtn);
            leftBtnAction.setTypeface(mRegular);
            TextView rightBtnAction = (TextView) findViewById(R.id.tv_rightbtn);
            rightBtnAction.setTypeface(mRegular);
            leftBtnAction.setOnClickListener(this);
            rightBtnAction.setOnClickListener(this);

            // The title is revealed only for non-empty text; otherwise it keeps the visibility the
            // layout gives it. The message view below gets text but no visibility change.
            if (inputTitle != null && !TextUtils.isEmpty(inputTitle)) {
                tvTitle.setText(Html.fromHtml(inputTitle));
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (inputMessage != null && !TextUtils.isEmpty(inputMessage)) {
                tvMessage.setText(Html.fromHtml(inputMessage));
            }

            if (inputSubMessage != null && !TextUtils.isEmpty(inputSubMessage)) {
                // With isLinks, LinkMovementMethod makes anchors in the HTML tappable. API 24 (N)
                // and later use the fromHtml overload with FROM_HTML_MODE_LEGACY, and older
                // releases use the one-argument form.
                if (isLinks) {
                    tvSubMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        tvSubMessage.setText(Html.fromHtml(inputSubMessage, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSubMessage.setText(Html.fromHtml(inputSubMessage));
                    }
                } else {
                    tvSubMessage.setText(Html.fromHtml(inputSubMessage));
                }
                tvSubMessage.setVisibility(View.VISIBLE);
            }
            if (leftBtn != null && !TextUtils.isEmpty(leftBtn)) {
                leftBtnAction.setText(leftBtn);
                leftBtnAction.setVisibility(View.VISIBLE);
            } else {
                isleft = false;
            }
            View viewLine = findViewById(R.id.view_line);
            // Example: leftBtn empty and rightBtn "OK" leave isleft false, so the divider line
            // appears and the lone right button loses its padding and background and takes
            // popup_text_color. With both labels empty, neither button is revealed.
            if (rightBtn != null && !TextUtils.isEmpty(rightBtn)) {
                if (!isleft) {
                    viewLine.setVisibility(View.VISIBLE);
                    rightBtnAction.setPadding(0, 0, 0, 0);
                    rightBtnAction.setTextColor(context.getResources().getColor(R.color.popup_text_color));
                    rightBtnAction.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                rightBtnAction.setText(rightBtn);
                rightBtnAction.setVisibility(View.VISIBLE);
            }

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_layout);
            ImageView imageView = (ImageView) findViewById(R.id.iv_img);
            // Any negative id, such as -1, skips the icon; zero or above is treated as a drawable
            // resource and shown.
            if (iconResId > -1) {
                imageView.setImageResource(iconResId);
                imageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Neither branch dismisses the dialog; each one only notifies the callback, with
        // onFailure() for the left button and onSuccess with an empty string for the right.
        int id = view.getId();
        if (id == R.id.tv_leftbtn) {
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
