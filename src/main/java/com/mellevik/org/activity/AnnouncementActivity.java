/*
 * Shows an announcement screen built from the LoginNotif passed in the "announcement" extra. The
 * title is rendered from HTML and the message from HTML with list bullets and remote images.
 * onCreate reads the extra first and then init fills the views, so init depends on getExtras
 * having run. Each remote image goes from PicassoImageGetter to a LoadFromUriAsyncTask, which
 * loads it with Glide into the shared URLDrawable placeholder and then re-sets the text so the
 * layout picks up the image's new size. The close icon finishes the activity.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.mellevik.org.R;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.lang.ref.WeakReference;

public class AnnouncementActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    private Typeface mRegular, msemibold;
    private LoginNotif loginNotif;
    TextView tv_mesg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_announcement_dialog);
        try {
            mContext = AnnouncementActivity.this;
            // Must run before init, which reads loginNotif right away; if it stays null, init
            // throws, and its catch finishes the screen.
            getExtras();
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            // Without extras, loginNotif stays null and the screen closes itself in init.
            if (getIntent().getExtras() != null) {
                loginNotif = getIntent().getParcelableExtra("announcement");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);

            findViewById(R.id.iv_close).setOnClickListener(this);
            TextView tv_congratulations = findViewById(R.id.tv_congratulations);
            tv_congratulations.setTypeface(mRegular);

            tv_mesg = findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_mesg.setVisibility(View.VISIBLE);

            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setVisibility(View.VISIBLE);

            ImageView iv_logo = findViewById(R.id.iv_logo);

            String title = loginNotif.getUsername();
            String desc = loginNotif.getMesg();

            tv_congratulations.setText(getString(R.string.announcement));
            tv_title.setText(Html.fromHtml(title));

            // A null or empty message leaves tv_mesg with whatever text the layout gave it.
            if (desc != null && !TextUtils.isEmpty(desc)) {
                // When the parser hands an li tag to this handler, the opening tag appends a
                // bullet and the closing tag a line break, so "<li>A</li><li>B</li>" becomes "•
                // A\n• B\n".
                Html.TagHandler tagHandler = (opening, tag, output, xmlReader) -> {
                    try {
                        if (tag.equalsIgnoreCase("li")) {
                            if (opening) {
                                output.append("\u2022 ");
                            } else {
                                output.append("\n");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };

                // The getter returns placeholders at once and fills them later, so the text is
                // shown before any image has loaded.
                PicassoImageGetter imageGetter = new PicassoImageGetter(tv_mesg, 0, mContext);

                Spannable formatted = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    formatted = (Spannable) HtmlCompat.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
                } else {
                    formatted = (Spannable) Html.fromHtml(desc, imageGetter, tagHandler);
                }

                tv_mesg.setText(formatted, TextView.BufferType.SPANNABLE);
            }
            // Needed so that links in the rendered HTML respond to taps.
            tv_mesg.setMovementMethod(LinkMovementMethod.getInstance());

            loginNotif.getClientLogo();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while filling the views, including a missing announcement, closes the
            // screen instead of showing it half-filled.
            finish();
        }
    }

    private class PicassoImageGetter implements Html.ImageGetter {
        private final TextView mTextView;
        private int pos;
        private Context mContext;

        public PicassoImageGetter(TextView textView, int pos, Context mContext) {
            mTextView = textView;
            this.pos = pos;
            this.mContext = mContext;
        }

        @Override
        public Drawable getDrawable(String url) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                Uri uri = Uri.parse(url);
                if (uri.isRelative()) {
                    return null;
                } else {
                    // load remote drawable
                    URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);

                    LoadFromUriAsyncTask asyncTask = new LoadFromUriAsyncTask(mTextView, urlDrawable, pos, mContext);

                    asyncTask.execute(uri);

                    return urlDrawable;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, String> {
        /**
         * Held weakly so a pending load does not keep the view alive; onPostExecute stops if it
         * has been collected.
         */
        private WeakReference<TextView> mTextViewRef;
        private URLDrawable mUrlDrawable;
        private RequestManager mImageUtils;
        private int pos;

        private LoadFromUriAsyncTask(TextView textView, URLDrawable urlDrawable, int pos, Context mContext) {
            try {
                mImageUtils = GlideApp.with(textView.getContext());
                // pass textview as weak reference
                mTextViewRef = new WeakReference<>(textView);
                mUrlDrawable = urlDrawable;
                this.pos = pos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Uri... uris) {
            try {
                return uris[0].toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                if (url == null) {
                    return;
                }

                if (mTextViewRef.get() == null) {
                    return;
                }

                // finally load resolved url and save in drawable
                mImageUtils.asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the placeholder
                        // keeps no bitmap and zero bounds, so nothing is drawn.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            TextView mTexView = mTextViewRef.get();
                            mUrlDrawable.mDrawable = new BitmapDrawable(mTexView.getResources(), bitmap);

                            int maxWidth = mTexView.getWidth();

                            // Scales the image to the view's width and keeps its aspect ratio: a
                            // 400×200 bitmap in a 1080-px-wide view gets a height of
                            // round(1080·200/400) = 540. If the view has not been laid out yet,
                            // its width is 0 and so is the height.
                            int height = Math.round((1.0f * maxWidth * mUrlDrawable.mDrawable.getIntrinsicHeight()) / mUrlDrawable.mDrawable.getIntrinsicWidth());
                            // The placeholder's own bounds set the space the text layout reserves,
                            // and the inner drawable's bounds set where it paints, so both are
                            // updated.
                            mUrlDrawable.setBounds(0, 0, maxWidth, height);
                            mUrlDrawable.mDrawable.setBounds(0, 0, maxWidth, height);
                            // Re-setting the same text makes the view measure the placeholder
                            // again with its new bounds.
                            // Glide calls back on its own thread: the view is touched on the UI thread.
                            mTexView.post(() -> mTexView.setText(mTexView.getText()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).submit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stands in for an image inside the text until the load finishes; its bitmap is null, and
     * drawing is passed on to mDrawable only once mDrawable has been set.
     */
    private class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        private URLDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
