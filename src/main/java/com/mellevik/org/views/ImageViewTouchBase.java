package com.mellevik.org.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws its picture through a matrix: a base matrix fits the picture to the
 * view as the DisplayType says, and a second matrix holds the user's zoom and pan on top of it.
 * Zoom is kept between 1 (the fitted picture) and getMaxScale(), and the picture is kept from
 * leaving empty gaps at its edges. ImageViewTouch adds the gestures.
 */
public abstract class ImageViewTouchBase extends AppCompatImageView {

    /**
     * NONE: the picture keeps its own size; FIT_TO_SCREEN: scaled to fit the view; FIT_IF_BIGGER:
     * scaled down only when larger than the view.
     */
    public enum DisplayType {
        NONE, FIT_TO_SCREEN, FIT_IF_BIGGER
    }

    protected static final float MAX_ZOOM = 4f;
    protected static final int DEFAULT_ANIMATION_MS = 200;

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final RectF mBitmapRect = new RectF();
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    private boolean mBaseReady = false;
    private Runnable mAnimation;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * The matrix draws the picture; other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        }
    }

    public void setDisplayType(DisplayType type) {
        if (type != null && type != mDisplayType) {
            mDisplayType = type;
            resetDisplay();
        }
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetDisplay();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !mBaseReady) {
            resetDisplay();
        }
    }

    /**
     * Fits the current picture anew and drops any zoom.
     */
    protected void resetDisplay() {
        if (mBaseMatrix == null) {
            // Called by the ImageView constructor (android:src) before the fields exist;
            // onLayout fits the picture later.
            return;
        }
        stopAnimation();
        Drawable drawable = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        if (drawable == null || viewW <= 0 || viewH <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mBaseReady = false;
            super.setImageMatrix(getImageViewMatrix());
            return;
        }
        float w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        float fit = Math.min(viewW / w, viewH / h);
        float scale;
        switch (mDisplayType) {
            case FIT_TO_SCREEN:
                scale = fit;
                break;
            case FIT_IF_BIGGER:
                scale = Math.min(1f, fit);
                break;
            default:
                scale = 1f;
                break;
        }
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewW - w * scale) / 2f, (viewH - h * scale) / 2f);
        mBaseReady = true;
        super.setImageMatrix(getImageViewMatrix());
    }

    /** base then user matrix: what is drawn */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** the user's zoom, 1 = fitted */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return 1f;
    }

    public float getMaxScale() {
        return MAX_ZOOM;
    }

    /** the picture's bounds on screen, or null without a picture */
    protected RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(mBitmapRect);
        return mBitmapRect;
    }

    /**
     * Zooms to scale (clamped) around the view point (centerX, centerY).
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        super.setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms smoothly to scale around (centerX, centerY) over durationMs.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, final long durationMs) {
        stopAnimation();
        final float startScale = getScale();
        final float target = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
        final long start = SystemClock.uptimeMillis();
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        mAnimation = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) durationMs);
                float value = interpolator.getInterpolation(t);
                zoomTo(startScale + (target - startScale) * value, centerX, centerY);
                if (t < 1f && mAnimation == this) {
                    postOnAnimation(this);
                } else if (mAnimation == this) {
                    mAnimation = null;
                }
            }
        };
        postOnAnimation(mAnimation);
    }

    /**
     * Moves the picture by (dx, dy) pixels, as far as its edges allow.
     */
    public void scrollBy(float dx, float dy) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        int viewW = getWidth(), viewH = getHeight();
        // A side larger than the view moves only until its edge meets the view's edge; a smaller
        // side stays centred.
        if (rect.width() <= viewW) {
            dx = 0;
        } else {
            dx = Math.min(-rect.left, Math.max(viewW - rect.right, dx));
        }
        if (rect.height() <= viewH) {
            dy = 0;
        } else {
            dy = Math.min(-rect.top, Math.max(viewH - rect.bottom, dy));
        }
        mSuppMatrix.postTranslate(dx, dy);
        super.setImageMatrix(getImageViewMatrix());
    }

    /**
     * Smoothly moves the picture by (dx, dy) over durationMs (used for flings).
     */
    protected void scrollBy(final float dx, final float dy, final long durationMs) {
        stopAnimation();
        final long start = SystemClock.uptimeMillis();
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        mAnimation = new Runnable() {
            float doneX = 0, doneY = 0;

            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) durationMs);
                float value = interpolator.getInterpolation(t);
                float x = dx * value, y = dy * value;
                scrollBy(x - doneX, y - doneY);
                doneX = x;
                doneY = y;
                if (t < 1f && mAnimation == this) {
                    postOnAnimation(this);
                } else if (mAnimation == this) {
                    mAnimation = null;
                }
            }
        };
        postOnAnimation(mAnimation);
    }

    protected void stopAnimation() {
        if (mAnimation != null) {
            removeCallbacks(mAnimation);
            mAnimation = null;
        }
    }

    /**
     * Centres a side that is smaller than the view and closes gaps at the edges of a larger one.
     */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        int viewW = getWidth(), viewH = getHeight();
        float dx = 0, dy = 0;
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
