/*
 * Draws a scanner viewfinder. onDraw clears a rectangle centred in the view and draws a horizontal
 * line that steps down and back up across it; the rectangle's size comes from XML attributes or
 * integer resources and is converted by dpToPx. onSizeChanged must run before the first draw,
 * because it sets the rectangle's left and top and puts the line at the top edge. Each onDraw
 * moves the line and calls invalidate, so the view keeps redrawing itself.
 */
package com.mellevik.org.qrcodescanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.mellevik.org.R;

public class ScannerOverlay extends ViewGroup {

    private SharedPreferences prefs;

    private int rectWidth;
    private int rectHeight;
    private int lineColor;
    private int lineWidth;
    private int frames;

    private float left;
    private float top;
    private float endY;
    private boolean revAnimation;

    public ScannerOverlay(Context context) {
        super(context);
    }


    public ScannerOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

          TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.ScannerOverlay,
            0, 0
        );

        // Styled values are read by their position in the ScannerOverlay styleable array. Each one
        // falls back to an integer or colour resource when the attribute is not set in XML.
        rectWidth = styledAttrs.getInteger(4, getResources().getInteger(R.integer.scanner_rect_width));
        rectHeight = styledAttrs.getInteger(3, getResources().getInteger(R.integer.scanner_rect_height));
        lineColor = styledAttrs.getColor(0, ContextCompat.getColor(context,R.color.scanner_line));
        lineWidth = styledAttrs.getInteger(2, getResources().getInteger(R.integer.line_width));
        frames = styledAttrs.getInteger(1, getResources().getInteger(R.integer.line_width));
        styledAttrs.recycle();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The raw measure specs are passed back as the measured size, and no child is measured.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        /* remove measurement for child (surface)*/
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The rectangle is centred with integer division before the result is widened to float: a
        // 1080 px wide view with a 600 px rectangle gives a left of 240. endY is reset to top, so
        // the line restarts at the top edge after each resize.
        this.left = (w - dpToPx(rectWidth))/2;
        this.top = (h - dpToPx(rectHeight))/2;
        this.endY = top;
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int i = getResources().getDisplayMetrics().densityDpi;
        String manufacturer=  Build.MANUFACTURER;

        // divisors are tuned per density bucket and for some manufacturers
        if (i>=640)
        {
        return Math.round(dp * (displayMetrics.xdpi / 169));
        }
        else if (i>=560) {
            if(manufacturer.equalsIgnoreCase("Letv"))
            {
                return Math.round((dp * (displayMetrics.xdpi / 160)));

            }
            else
            {
                return Math.round((dp * (displayMetrics.xdpi / 186)));

            }

    }
    else if (i>=480)
    return Math.round((dp * (displayMetrics.xdpi / 180)));
        else if (i>420)
    return Math.round((dp * (displayMetrics.xdpi / 160)));
        else if (i==420)
    return Math.round((dp * (displayMetrics.xdpi / 180)));
        else if (i>=320)
    {
        if(manufacturer.equalsIgnoreCase("htc")) {
            return Math.round((dp * (displayMetrics.xdpi / 170)));
        }
        else
        {
            if(manufacturer.equalsIgnoreCase("motorola"))
            {
                return Math.round((dp * (displayMetrics.xdpi / 200)));
            }
            else
                return Math.round((dp * (displayMetrics.xdpi / 180)));
        }
    }
    else
    {
        return Math.round((dp * (displayMetrics.xdpi / 160)));
    }

}




    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        // CLEAR mode erases pixels wherever the rectangle is drawn, cutting a see-through window
        // into what this canvas holds.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rectF = new RectF(left, top, left + dpToPx(rectWidth), top + dpToPx(rectHeight) );
        float roundRadius = 0;
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);

        Paint linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        // The direction flips at the two ends. Example with a rectangle height of 500 px and
        // frames of 10: the line goes top+10, top+20, and so on down to top+510. The ≥ test then
        // turns it upward until endY equals top+10 exactly, which the fixed steps from top always
        // reach.
        if (endY >= top + dpToPx(rectHeight) + frames) {
            revAnimation = true;
        } else if (endY == top + frames) {
            revAnimation = false;
        }

        if (revAnimation) {
            endY -= frames;
        } else {
            endY += frames;
        }
        canvas.drawLine(left, endY, left + dpToPx(rectWidth), endY, linePaint);

        // Calling invalidate inside onDraw schedules the next frame, so the line keeps moving
        // without a timer.
        invalidate();

    }

}
