/*
 * Wraps a plain Dialog built from pop_app_alert to show a one-button alert with an HTML message.
 * Each instance keeps at most one such dialog on screen. show() closes any earlier dialog held in
 * the field, builds and displays a new one, and then fills its views. The confirm button and
 * dismiss() both close it.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class AppAlertDialog {

    private Typeface mRegular, msemibold;
    private Context context;
    /**
     * Replaced on every show() and null until the first call.
     */
    private Dialog dialog;

    public AppAlertDialog(Context context) {
        this.context = context;
    }

    public void show(String msg) {
        try {
            // Closes the previous dialog first so that repeated calls do not stack alerts on top
            // of each other.
            dismiss();
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.pop_app_alert);
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            // Only outside taps are disabled here; unlike the other dialogs, the back key can
            // still cancel this one.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
            TextView tv_evr_alert = dialog.findViewById(R.id.tv_evr_alert);
            tv_evr_alert.setTypeface(msemibold);
            TextView btn_confirm = (TextView) dialog.findViewById(R.id.btn_confirm);
            btn_confirm.setTypeface(mRegular);
            TextView txt_alert_msg = (TextView) dialog.findViewById(R.id.txt_alert_msg);
            txt_alert_msg.setTypeface(mRegular);
            txt_alert_msg.setTextColor(context.getResources().getColor(R.color.popup_text_color));
            // The message is parsed as HTML, so a tag such as <b> renders as styling rather than
            // as literal text.
            txt_alert_msg.setText(Html.fromHtml(msg));
            btn_confirm.setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Handles a call made before any show(), and a dialog that its own button has already
            // closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
