package com.mellevik.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One key of the number pad. The key shows its label as text; a press runs a short press
 * animation and reports its end, which the pads wait for before checking a complete code.
 */
public class KeyboardButtonView extends TextView {

    private static final long PRESS_DURATION = 70;

    public KeyboardButtonView(Context context) {
        this(context, null);
    }

    public KeyboardButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(false);
    }

    /**
     * Shrinks the key and brings it back, then runs onEnd once the animation has finished.
     */
    public void startRippleAnimation(final Runnable onEnd) {
        try {
            animate().cancel();
            animate().scaleX(0.88f).scaleY(0.88f).setDuration(PRESS_DURATION)
                    .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION)
                            .withEndAction(() -> {
                                if (onEnd != null) {
                                    onEnd.run();
                                }
                            }).start())
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
            if (onEnd != null) {
                onEnd.run();
            }
        }
    }
}
