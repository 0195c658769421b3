/*
 * Offers choices for a profile picture's source and reports the pick through a DialogCallback as a
 * one-letter code. Gallery gives "g", camera gives "c" and remove gives "r", while the close icon
 * gives onFailure(). The dialog never dismisses itself, so the callback owner must close it.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.Util;

public class ProfilePicDialog extends Dialog implements View.OnClickListener {

    private Typeface msemibold;
    private Typeface mRegular;
    private DialogCallback dialogCallback;


    public ProfilePicDialog(Context context, boolean isRemove, DialogCallback dialogCallback) {
        super(context);
        setContentView(R.layout.view_profilepic);
        msemibold = Util.getSemiBold(context);
        mRegular = Util.getRegular(context);

        setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back key close the dialog, so every exit goes through
        // onClick and the callback.
        setCancelable(false);

        this.dialogCallback = dialogCallback;


        View closeBtn = findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(this);

        TextView tv_fromgallery = (TextView) findViewById(R.id.tv_from_gallery);
        tv_fromgallery.setTypeface(mRegular);

        TextView tv_title = (TextView) findViewById(R.id.tv_profile_pic);
        tv_title.setTypeface(mRegular);

        TextView tv_fromcamera = (TextView) findViewById(R.id.tv_from_camera);
        tv_fromcamera.setTypeface(mRegular);
        TextView tv_removepic = (TextView) findViewById(R.id.tv_remove_pic);
        tv_removepic.setTypeface(mRegular);

        tv_fromgallery.setOnClickListener(this);
        tv_fromcamera.setOnClickListener(this);
        tv_removepic.setOnClickListener(this);

        // The remove option is turned on only when isRemove is true; otherwise it keeps the
        // layout's visibility.
        if (isRemove) {
            tv_removepic.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        // The callback is used without a null check, so it must be non-null before any tap.
        switch (v.getId()) {
            case R.id.tv_from_gallery:
                dialogCallback.onSuccess("g");
                break;
            case R.id.tv_from_camera:
                dialogCallback.onSuccess("c");
                break;
            case R.id.tv_remove_pic:
                dialogCallback.onSuccess("r");
                break;
            case R.id.iv_close:
                dialogCallback.onFailure();
                break;
        }
    }
}
