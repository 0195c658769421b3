/*
 * Stand-in for the GlideApp entry point that the GlideToVectorYou library's generated Glide API
 * gives (not served by any registry here). It hands on to the real Glide: the requests the app
 * builds on it (asBitmap, load, override, diskCacheStrategy, error, into...) are Glide's own.
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {
    private GlideApp() {
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
}
