package com.mellevik.org.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.mellevik.org.R;

/**
 * A round action button: an accent-coloured disc, darker while pressed, with its icon (android:src)
 * centred on it. Used inside FloatingActionMenu on the receipt screens, and as that menu's own
 * toggle. Measures 56dp across unless the layout gives it a size.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DP = 56;
    private int mSizePx;

    public FloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSizePx = (int) (SIZE_DP * density);
        setColorNormal(ContextCompat.getColor(context, R.color.colorAccent));
        setScaleType(ScaleType.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(6 * density);
        }
    }

    /**
     * Sets the disc colour; the pressed state uses the same colour 20% darker.
     */
    public void setColorNormal(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        int pressed = Color.HSVToColor(Color.alpha(color), hsv);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, disc(pressed));
        background.addState(new int[]{}, disc(color));
        setBackground(background);
    }

    private static ShapeDrawable disc(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mSizePx, widthMeasureSpec);
        int height = resolveSize(mSizePx, heightMeasureSpec);
        // Kept round: the smaller side wins.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }
}
