/*
 * Shows a zoomable image, loaded from a URL, in a dialog sized to the full screen width and half
 * the screen height. The size comes from the hosting Activity's display metrics.
 */
package com.mellevik.org.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mellevik.org.R;
import com.mellevik.org.views.ImageViewTouch;
import com.mellevik.org.views.ImageViewTouchBase;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

public class PicZoomDialog extends Dialog {

    public PicZoomDialog(Context context, String imageurl) {
        super(context);
        try {

            setContentView(R.layout.activity_imagezoom);
            super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            // The cast requires an Activity context; any other kind throws, and the catch below
            // leaves the dialog unsized and empty.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;

            // Copying the current attributes keeps the window's other settings while only the size
            // changes. A 1080 x 2340 screen gives a 1080 x 1170 window, with the height truncated
            // to an int.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(this.getWindow().getAttributes());
            params.width = width;
            params.height = (int) (height * 0.5f);
            this.getWindow().setAttributes(params);


            ImageViewTouch zoomableImageView = (ImageViewTouch) findViewById(R.id.img);

            zoomableImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);


            // Glide decodes the URL as a bitmap into the zoomable view asynchronously; a null or
            // empty URL leaves the view blank.
            if (imageurl != null && !TextUtils.isEmpty(imageurl)) {
                GlideApp.with(context).asBitmap().load(imageurl).into(zoomableImageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
