/*
 * Shows a non-cancelable alert with a message and a single confirm button, which calls onSuccess
 * with an empty string and does not dismiss the dialog itself. Setup is not wrapped in a try
 * block, so any exception during construction propagates to the code creating the dialog.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class TokenExpireDialog extends Dialog implements View.OnClickListener {

    private Typeface msemibold, mRegular;
    private DialogCallback dialogCallback;
    private Context mContext;

    public TokenExpireDialog(Context context, String mesg, DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expire_dialog);
        msemibold = Util.getSemiBold(context);
        mRegular = Util.getRegular(context);

        super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps are ignored, leaving the confirm button as the only
        // control that reacts.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        this.dialogCallback = dialogCallback;
        this.mContext = context;
        TextView tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_alert.setTypeface(msemibold);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setTypeface(mRegular);
        // A null or empty mesg keeps the layout's own text.
        if (mesg != null && !TextUtils.isEmpty(mesg)) {
            tv_msg.setText(mesg);
        }

        Button bt_ok = (Button) findViewById(R.id.bt_confirm);
        bt_ok.setTypeface(msemibold);
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The callback is used without a null check, so a non-null DialogCallback is required.
            case R.id.bt_confirm:
                dialogCallback.onSuccess("");
                break;
        }
    }

}
