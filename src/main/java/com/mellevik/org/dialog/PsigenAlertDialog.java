/*
 * Asks the user to confirm leaving the app for a link, then opens it. The constructor stores the
 * link passed as message and sets up the two buttons. onClick either just closes the dialog, or
 * closes it and hands the link to whatever app handles an ACTION_VIEW intent. Back and outside
 * taps are disabled, so the user must pick one of the two buttons.
 */
package com.mellevik.org.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class PsigenAlertDialog extends Dialog implements View.OnClickListener, ExtrasKey {
    private TextView tv_header,tv_leaveapp,tv_cancel,tv_ok;
    private Typeface msemibold;
    private Typeface mRegular;
    /**
     * Holds the URL that the OK button opens; it is not shown in any view.
     */
    private String message;
    /**
     * Kept so onClick can call startActivity after the dialog is dismissed.
     */
    private Context mContext;


    public PsigenAlertDialog(Context context,String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psigen_link_dialog);
        try {
            super.getWindow().getAttributes().width = MATCH_PARENT;
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);

            mContext = context;
            tv_header = findViewById(R.id.tv_header);
            tv_header.setTypeface(msemibold);
            tv_leaveapp = findViewById(R.id.tv_leaveapp);
            tv_leaveapp.setTypeface(mRegular);

            tv_cancel = findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(mRegular);
            tv_cancel.setOnClickListener(this);

            tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);

            this.message = message;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.tv_cancel:
                    dismiss();
                    break;

                // The dialog is dismissed first, then the text is parsed as a URI. If no app can
                // handle it, startActivity throws ActivityNotFoundException, which the catch
                // prints, and the dialog stays closed.
                case R.id.tv_ok:
                    dismiss();
                    String url = message;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
