/*
 * Builds a speed-dial menu. Its own toggle button is appended after the buttons from the layout,
 * and tapping it switches between open and closed. open() shows every other non-gone child and
 * slides it from the toggle up to its stacked place while fading it in. close() runs the reverse
 * and then hides the child, and both rotate the toggle so its plus turns into a cross and back.
 * onMeasure and onLayout stack all non-gone children in one column with the toggle at the bottom
 * right, and mOpened is the one flag both directions read.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * A round "+" button that unfolds the FloatingActionButtons placed inside it in the layout (the
 * download and share buttons of the receipt screens) in a column above itself, and folds them
 * away again. Tapping "+" toggles; the screens call close(true) once an action was picked.
 */
public class FloatingActionMenu extends ViewGroup {

    private static final int ANIMATION_MS = 200;
    private static final int SPACING_DP = 12;

    private FloatingActionButton mMenuButton;
    private PlusDrawable mPlus;
    /**
     * Starts false to match the children hidden in onFinishInflate; open and close return early
     * when it already holds the wanted value, so repeated calls do nothing.
     */
    private boolean mOpened = false;
    private int mSpacingPx;

    public FloatingActionMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSpacingPx = (int) (SPACING_DP * density);
        // The plus is 16dp across with 2dp strokes, e.g. 32px by 4px at density 2.
        mPlus = new PlusDrawable((int) (16 * density), (int) (2 * density));
        mMenuButton = new FloatingActionButton(context);
        mMenuButton.setImageDrawable(mPlus);
        mMenuButton.setContentDescription("+");
        mMenuButton.setOnClickListener(v -> toggle(true));
        // Some padding so the shadows of the buttons are not cut off.
        int pad = (int) (4 * density);
        setPadding(pad, pad, pad, pad);
        // Without these two calls, the sliding children and their shadows would be clipped to the
        // padding box and to the view's bounds.
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The toggle goes last, so it is drawn above the buttons that slide out of it.
        addView(mMenuButton);
        // Hides every button from the layout, so the menu starts closed with only the toggle
        // shown.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMenuButton) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void toggle(boolean animate) {
        if (mOpened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void open(boolean animate) {
        if (mOpened) {
            return;
        }
        mOpened = true;
        rotatePlus(45f, animate);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mMenuButton || child.getVisibility() == GONE) {
                continue;
            }
            child.setVisibility(VISIBLE);
            // Cancelling also drops the end action of a running close, which would otherwise hide
            // the child after it has been shown again.
            child.animate().cancel();
            if (animate) {
                child.setAlpha(0f);
                // The child starts offset by the gap between its top and the toggle's top, so it
                // appears at the toggle and slides to its laid-out place; with the toggle's top at
                // 400 and the child's at 240, it starts 160px lower.
                child.setTranslationY(mMenuButton.getTop() - child.getTop());
                child.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_MS).setListener(null).start();
            } else {
                child.setAlpha(1f);
                child.setTranslationY(0f);
            }
        }
    }

    public void close(boolean animate) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        rotatePlus(0f, animate);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mMenuButton || child.getVisibility() == GONE) {
                continue;
            }
            child.animate().cancel();
            if (animate) {
                child.animate().alpha(0f).translationY(mMenuButton.getTop() - child.getTop())
                        .setDuration(ANIMATION_MS)
                        .withEndAction(() -> {
                            // A reopen before the fade ends sets mOpened again, and the child must
                            // then stay visible.
                            if (!mOpened) {
                                child.setVisibility(INVISIBLE);
                            }
                        }).start();
            } else {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    private void rotatePlus(float degrees, boolean animate) {
        mMenuButton.animate().cancel();
        if (animate) {
            mMenuButton.animate().rotation(degrees).setDuration(ANIMATION_MS).start();
        } else {
            // The whole toggle turns, disc included; since the disc is round, only the plus
            // visibly changes.
            mMenuButton.setRotation(degrees);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0, count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            // Heights add up and the widest child sets the width, and the toggle counts as a child
            // too. Three 112px buttons with 24px spacing and 8px padding on each side measure 128
            // by 336+48+16 = 400px.
            height += child.getMeasuredHeight();
            count++;
        }
        if (count > 1) {
            height += mSpacingPx * (count - 1);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The toggle sits at the bottom right; the other buttons stack above it, centred on it.
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        int centerX = right - mMenuButton.getMeasuredWidth() / 2;
        // The toggle's bottom-right corner is pinned to the inner corner of the padding box.
        mMenuButton.layout(right - mMenuButton.getMeasuredWidth(), bottom - mMenuButton.getMeasuredHeight(), right, bottom);
        int nextBottom = bottom - mMenuButton.getMeasuredHeight() - mSpacingPx;
        // Walking backwards puts the child listed just before the toggle closest above it, and the
        // first child from the layout on top. With the toggle spanning 188 to 300 and 24px
        // spacing, the next 112px button spans 52 to 164.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mMenuButton || child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Using left plus w, not centerX + w / 2, keeps an odd width exact after the integer
            // halving.
            child.layout(centerX - w / 2, nextBottom - h, centerX - w / 2 + w, nextBottom);
            nextBottom -= h + mSpacingPx;
        }
    }

    /** The white "+" of the toggle; turned 45 degrees it reads as a close mark. */
    private static class PlusDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        PlusDrawable(int size, int stroke) {
            mSize = size;
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStrokeWidth(stroke);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Two strokes of mSize length cross at the centre of whatever bounds the button gives;
            // the round caps add half a stroke at each end.
            float cx = bounds.exactCenterX(), cy = bounds.exactCenterY(), half = mSize / 2f;
            canvas.drawLine(cx - half, cy, cx + half, cy, mPaint);
            canvas.drawLine(cx, cy - half, cx, cy + half, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size lets the button's CENTER scale type draw the plus at 16dp without
            // stretching it.
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the strokes are painted and the rest of the bounds stays
            // clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
