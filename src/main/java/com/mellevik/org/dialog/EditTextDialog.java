/*
 * Asks the user for a text entry inside the view_alertdialog_orange layout and hands the trimmed
 * input to a DialogCallback. The constructor follows the same setup as AlertDialogCallback, then
 * reveals the inputLayout text field; labels, messages and the icon are filled only when supplied.
 * The right button passes non-empty input to onSuccess and otherwise shows a toast. The left
 * button reports onFailure(), and this class is the click listener for both buttons.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;
import com.google.android.material.textfield.TextInputLayout;

public class EditTextDialog extends Dialog implements View.OnClickListener {

    /**
     * When this is null, taps on either button are ignored, including the toast for empty input.
     */
    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;
    /**
     * Read only when the right button is tapped.
     */
    private EditText editText;
    /**
     * Kept so that onClick can load the toast's string resource and show it.
     */
    private Context mContext;

    public EditTextDialog(Context context, String inputTitle, String inputMessage, String inputSubMessage, String leftBtn, String rightBtn, boolean isLinks,
                          int iconResId, DialogCallback dialogCallback) {
        super(context);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_alertdialog_orange);
        try {
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            this.mContext = context;
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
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

            // Made visible here because this dialog needs the entry field from the shared layout.
            TextInputLayout tilInactiveText = (TextInputLayout) findViewById(R.id.inputLayout);
            tilInactiveText.setVisibility(View.VISIBLE);

            editText = (EditText) findViewById(R.id.edittext);


            if (inputTitle != null && !TextUtils.isEmpty(inputTitle)) {
                tvTitle.setText(Html.fromHtml(inputTitle));
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (inputMessage != null && !TextUtils.isEmpty(inputMessage)) {
                tvMessage.setText(Html.fromHtml(inputMessage));
            }

            if (inputSubMessage != null && !TextUtils.isEmpty(inputSubMessage)) {
                // isLinks makes anchors in the sub-message tappable; API 24 and later parse with
                // FROM_HTML_MODE_LEGACY, and older releases use the one-argument fromHtml.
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
            // Unlike AlertDialogCallback, a missing left label leaves the right button's styling
            // unchanged.
            if (leftBtn != null && !TextUtils.isEmpty(leftBtn)) {
                leftBtnAction.setText(leftBtn);
                leftBtnAction.setVisibility(View.VISIBLE);
            }
            if (rightBtn != null && !TextUtils.isEmpty(rightBtn)) {
                rightBtnAction.setText(rightBtn);
                rightBtnAction.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_layout);
            ImageView imageView = (ImageView) findViewById(R.id.iv_img);
            // A negative id such as -1 leaves the icon as the layout sets it; zero or above is
            // shown as a drawable.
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

        int id = view.getId();
        // Neither branch dismisses the dialog, so it stays open after any tap, including after an
        // empty entry is rejected.
        if (id == R.id.tv_leftbtn) {
            if (dialogCallback != null) {
                dialogCallback.onFailure();
            }
        } else if (id == R.id.tv_rightbtn) {
            if (dialogCallback != null) {
                // Input is trimmed before the check and before it is passed on. For example, "
                // abc " yields onSuccess("abc"), while "   " trims to empty and shows the
                // pleaseentrepswd toast instead, with no callback.
                String mEnterPassword = editText.getText().toString().trim();
                if (mEnterPassword != null && !TextUtils.isEmpty(mEnterPassword)) {
                    dialogCallback.onSuccess(mEnterPassword);
                } else {
                    Util.showToast(mContext, mContext.getString(R.string.pleaseentrepswd));
                }
            }
        }
    }
}
