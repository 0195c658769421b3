/*
 * Feeds touch events to a pinch detector and a gesture detector and turns their callbacks into
 * calls on the zoom and pan methods of ImageViewTouchBase, which clamp the zoom and keep the
 * picture's edges in place. The pinch detector sees every event, and the gesture detector sees
 * events only while no pinch is running.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable picture of PicZoomDialog: pinch to zoom around the fingers, double tap to zoom in
 * on the tapped point (and, when zoomed in, back out), drag and fling to move a zoomed picture.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private static final int FLING_MS = 300;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                // The factor is relative to the previous event, so it multiplies the current zoom:
                // at 2, a factor of 1.5 gives 3, and 2.5 would give 5, which zoomTo clamps to 4.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts a running fling or animated zoom, so the picture stops under
                // the finger.
                stopAnimation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return false;
                }
                // A zoom more than 10% above the minimum counts as zoomed in and goes back to 1.
                // Otherwise it goes to 2.5, or to the maximum if that is lower, so a scale of 1.05
                // zooms in.
                float target = getScale() > getMinScale() * 1.1f ? getMinScale() : Math.min(DOUBLE_TAP_ZOOM, getMaxScale());
                zoomTo(target, e.getX(), e.getY(), DEFAULT_ANIMATION_MS);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= getMinScale() || mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                // The detector's distances are the previous position minus the current one, so
                // they are negated to make the picture follow the finger.
                scrollBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // For example, a fling at 2000px/s moves the picture up to 500px over 300ms, and
                // every step is still stopped at the edges.
                if (getScale() <= getMinScale() || mScaleDetector.isInProgress()) {
                    return false;
                }
                // The picture glides on for a quarter of a second's worth of the fling speed.
                scrollBy(velocityX / 4f, velocityY / 4f, FLING_MS);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Runs only once a second tap is ruled out, so click listeners do not fire on
                // double taps.
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // While zoomed in, the picture keeps the gesture from scrolling parents.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > getMinScale());
        }
        // Always consuming the event keeps the rest of the gesture coming to this view, even when
        // no detector handled it.
        return true;
    }
}
