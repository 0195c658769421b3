/*
 * Stand-in for the GlideToVectorYou library (not served by any registry here), which loads logos
 * into PictureDrawables through Glide. This one hands on to the real Glide: it registers a
 * transcoder from Glide's decoded Bitmap to a PictureDrawable, so PNG and JPEG logos load into
 * RequestBuilder<PictureDrawable>. SVG decoding, which the library adds, is not part of it.
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class GlideToVectorYou {
    private static boolean registered;
    private Activity activity;

    private GlideToVectorYou() {
    }

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RequestBuilder<PictureDrawable> getRequestBuilder() {
        synchronized (GlideToVectorYou.class) {
            if (!registered) {
                Glide.get(activity).getRegistry().register(Bitmap.class, PictureDrawable.class, new BitmapToPicture());
                registered = true;
            }
        }
        return Glide.with(activity).as(PictureDrawable.class);
    }

    /** Draws the decoded bitmap into a Picture of the same size. */
    private static class BitmapToPicture implements ResourceTranscoder<Bitmap, PictureDrawable> {
        @Override
        public Resource<PictureDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
            Bitmap bitmap = toTranscode.get();
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, 0, 0, null);
            picture.endRecording();
            return new SimpleResource<>(new PictureDrawable(picture));
        }
    }
}
