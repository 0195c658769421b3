/*
 * Shows a success message that cannot be cancelled, in the pop_app_alert layout. The icon and
 * alert heading are hidden, so only the HTML message and the confirm button remain. Tapping
 * confirm closes the dialog and then calls onSuccess("") on the optional callback.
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
import com.mellevik.org.utils.Util;

public class AppSucessDialog extends Dialog {


    public AppSucessDialog(Context context, String msg, DialogCallback callback) {
        super(context);
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.pop_app_alert);
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            Typeface mRegular = Util.getRegular(context);
            // The pop_app_alert layout is shared with AppAlertDialog; hiding these two views turns
            // it into a plain message box.
            findViewById(R.id.iv_img).setVisibility(View.GONE);
            findViewById(R.id.tv_evr_alert).setVisibility(View.GONE);
            TextView btn_confirm = findViewById(R.id.btn_confirm);
            btn_confirm.setTypeface(mRegular);
            TextView txt_alert_msg = (TextView) findViewById(R.id.txt_alert_msg);
            txt_alert_msg.setTypeface(mRegular);

            txt_alert_msg.setTextColor(context.getResources().getColor(R.color.popup_text_color));

            txt_alert_msg.setText(Html.fromHtml(msg));
            // Dismisses before notifying, so the callback runs with the dialog already closed;
            // with a null callback the tap only closes it.
            btn_confirm.setOnClickListener(v -> {
                dismiss();

                if (null != callback) {
                    callback.onSuccess("");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
