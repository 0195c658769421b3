/*
 * Shows a full-screen dialog with a transparent background holding one image, which Glide decodes
 * from the given file, with an error drawable if loading fails. Tapping the close icon reports
 * success to the callback, dismisses the dialog and stores true under the preference key
 * "refDialog".
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;

public class RefrralDialog extends Dialog implements ExtrasKey {


    public RefrralDialog(Context context, File file, DialogCallback dialogCallback) {
        super(context);

        try {
            // requestWindowFeature has to run before setContentView, because the platform throws
            // if a window feature is requested after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_imageview);
            getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView imageView = (ImageView) findViewById(R.id.iv_ref);
            // asBitmap decodes the file as a still bitmap. The load is asynchronous, so the dialog
            // can be on screen before the image arrives.
            GlideApp.with(context)
                    .asBitmap().load(file)
                    .error(R.drawable.image_error)
                    .into(imageView);


            // The dialog is still cancelable by default, so a back press closes it without running
            // this listener and without writing the preference.
            findViewById(R.id.iv_close).setOnClickListener(view -> {
                dialogCallback.onSuccess("");
                dismiss();
                Util.saveBooleanValueInPrefrences(context,"refDialog",true);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
