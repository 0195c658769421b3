/*
 * Shows PIN entry progress as a centred horizontal row of round dots. setPinLength rebuilds the
 * dot views and refresh repaints them, so the count and the fill change separately. mFilled
 * carries the fill between the two calls and is clamped to the number of dots.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mellevik.org.R;

/**
 * Row of dots, one per PIN digit: refresh(n) fills the first n dots and leaves the rest hollow.
 */
public class PinCodeRoundView extends LinearLayout {

    private static final int DEFAULT_PIN_LENGTH = 4;
    private static final int DOT_SIZE_DP = 14;
    private static final int DOT_MARGIN_DP = 8;

    private int mPinLength;
    /**
     * Kept between 0 and mPinLength by refresh.
     */
    private int mFilled;

    public PinCodeRoundView(Context context) {
        this(context, null);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // mFilled is still 0 here, so a new row shows four hollow dots.
        setPinLength(DEFAULT_PIN_LENGTH);
    }

    /**
     * Rebuilds the row with pinLength dots, keeping the current fill.
     */
    public void setPinLength(int pinLength) {
        // A negative length leaves an empty row.
        mPinLength = Math.max(pinLength, 0);
        removeAllViews();
        int size = dpToPx(DOT_SIZE_DP);
        int margin = dpToPx(DOT_MARGIN_DP);
        for (int i = 0; i < mPinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            addView(dot);
        }
        // Re-clamps the fill to the new length: with 3 filled, shrinking to 2 dots leaves 2, and
        // growing back to 4 still shows 2.
        refresh(mFilled);
    }

    /**
     * Fills the first pinLength dots; a length above the dot count fills them all.
     */
    public void refresh(int pinLength) {
        // With 4 dots, refresh(6) fills 4 and refresh(-1) fills none.
        mFilled = Math.max(0, Math.min(pinLength, mPinLength));
        int filledColor = ContextCompat.getColor(getContext(), R.color.pinround_dot_filled);
        int emptyColor = ContextCompat.getColor(getContext(), R.color.pinround_dot_empty);
        for (int i = 0; i < getChildCount(); i++) {
            // Every refresh builds a fresh drawable for each dot.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            if (i < mFilled) {
                shape.setColor(filledColor);
                shape.setStroke(dpToPx(2), filledColor);
            } else {
                // Empty dots get a transparent fill, so only their 2dp ring shows.
                shape.setColor(0x00000000);
                shape.setStroke(dpToPx(2), emptyColor);
            }
            View dot = getChildAt(i);
            dot.setBackground(shape);
            // The selected state mirrors the fill for anything that reads it.
            dot.setSelected(i < mFilled);
        }
    }

    private int dpToPx(int dp) {
        // Rounded, not truncated: 14dp at density 1.5 is 21px, and 2dp is 3px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
