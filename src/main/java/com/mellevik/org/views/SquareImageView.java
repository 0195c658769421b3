/*
 * Makes an image view square by letting the normal measurement run first and then shrinking both
 * sides to the smaller measured dimension.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredW = getMeasuredWidth();
        int measuredH = getMeasuredHeight();
        // For example, 300x200 becomes 200x200; equal sides fall to the else branch and stay
        // unchanged.
        if (measuredH > measuredW) {
            this.setMeasuredDimension(measuredW,  measuredW);
        } else {
            this.setMeasuredDimension(measuredH,  measuredH);
        }
    }
}
