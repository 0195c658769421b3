/*
 * Shows a non-cancelable dialog with a header, a text line and two buttons that open an external
 * page. The constructor only styles the views and stores message. OK dismisses the dialog and
 * starts an ACTION_VIEW intent for a fixed base address followed by message, while Cancel only
 * dismisses. No callback is involved, so the caller is not told which button was chosen.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class TrullionAlertDialog extends Dialog implements View.OnClickListener, ExtrasKey {

    private Typeface msemibold, mRegular;
    private TextView tv_header;
    private TextView tv_leaveapp;
    private TextView tv_cancel;
    private TextView tv_ok;
    private String message;
    private Context mContext;

    public TrullionAlertDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psigen_link_dialog);
        // Exceptions here are printed and swallowed. message is stored last, so a failure before
        // that leaves it null and OK then appends "null" to the base address.
        try {
            super.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            this.mContext = context;
            tv_header = (TextView) findViewById(R.id.tv_header);
            tv_header.setTypeface(msemibold);
            tv_leaveapp = (TextView) findViewById(R.id.tv_leaveapp);
            tv_leaveapp.setTypeface(mRegular);

            tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);

            tv_ok = (TextView) findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);

            // Kept until OK is pressed, when it becomes the path after the base address.
            this.message = message;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The try covers the intent launch as well as both dismiss calls.
        try {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;

                case R.id.tv_ok:
                    dismiss();

                    // message is appended as is, so "abc" yields the base address followed by
                    // "abc".
                    String url = "https://partner.example/" + message;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // If no installed activity handles the intent, startActivity throws
                    // ActivityNotFoundException, which the catch below prints. The dialog has
                    // already been dismissed by then.
                    mContext.startActivity(i);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
