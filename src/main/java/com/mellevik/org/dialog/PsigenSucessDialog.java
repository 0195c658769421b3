/*
 * Shows a full-width confirmation dialog whose message is HTML built from the sign argument, with
 * a purchase title when isPurchase is set. Back presses and outside taps cannot cancel it, so it
 * ends only through its two click targets. Each target dismisses the window and then reports to
 * the DialogCallback: the close icon as a failure, the OK text as a success with an empty string.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class PsigenSucessDialog extends Dialog implements View.OnClickListener, ExtrasKey {

    private Typeface msemibold, mRegular;
    private DialogCallback dialogCallback;
    private Context mContext;
    public PsigenSucessDialog(Context context, TradingHistory psigenInvestHistory, boolean isPurchase, String sign, DialogCallback dialogCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psigen_sucess_dialog);
        // Setup after setContentView runs in one try block, and an exception is only printed, so
        // the dialog can still appear with just the views configured before the failure.
        try {
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With both flags off, neither a back press nor a tap outside closes the dialog, so
            // the callback cannot be skipped that way.
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            this.dialogCallback = dialogCallback;
            this.mContext = context;
            TextView tv_title = (TextView) findViewById(R.id.tv_d_title);
            tv_title.setTypeface(mRegular);
            TextView tv_mesg = (TextView) findViewById(R.id.tv_d_mesg);
            tv_mesg.setTypeface(msemibold);
            TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);

            // When isPurchase is false, the title keeps the text the layout gives it.
            if (isPurchase) {
                tv_title.setText(Util.getStringResourceByName(mContext,R.string.cfm_pur));
            }

            // sign is parsed as HTML, so markup in it is rendered rather than shown as text.
            tv_mesg.setText(Html.fromHtml(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both branches dismiss before calling back, so the callback runs while the window is
            // already closing.
            case R.id.iv_close:
                dismiss();
                dialogCallback.onFailure();
                break;
            case R.id.tv_ok:
                dismiss();
                dialogCallback.onSuccess("");
                break;
        }
    }
}
