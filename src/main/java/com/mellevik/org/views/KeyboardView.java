/*
 * Turns presses on a number pad into KeyboardButtonEnum values for one listener. Once the children
 * exist, either from the layout or from the default pad inflated when there are none, it searches
 * them depth-first and maps each KeyboardButtonView to a key by id or tag. It then sets that
 * button's click listener. A press reports the key at once, animates the key, and reports
 * onRippleAnimationEnd when the animation is over.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mellevik.org.R;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;

/**
 * Number pad of the PIN and amount screens. When the layout gives it no keys of its own it
 * inflates view_keyboard (keys pin_code_button_0 to pin_code_button_10 and
 * pin_code_button_clear). Each key reports onKeyboardClick at once and onRippleAnimationEnd
 * when its press animation is over.
 */
public class KeyboardView extends LinearLayout {

    /**
     * Read at press time, so it may be set before or after wiring; while it is null, presses
     * neither report nor animate.
     */
    private KeyboardButtonClickedListener mKeyboardButtonClickedListener;

    public KeyboardView(Context context) {
        super(context);
        init();
        // A view built in code gets no onFinishInflate call, so the keys are added here. The other
        // constructors wait for that call, so children declared in the layout exist first.
        addDefaultKeys();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addDefaultKeys();
    }

    /**
     * Inflates the standard keys unless the layout already placed keys inside this view, then
     * wires every key found.
     */
    private void addDefaultKeys() {
        try {
            // Keys placed in the layout replace the default pad; only an empty view gets the
            // inflated one attached.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.view_keyboard, this, true);
            }
            wireButtons(this);
        } catch (Exception e) {
            // A failure is only printed, which can leave the pad with no keys or with some keys
            // unwired.
            e.printStackTrace();
        }
    }

    private void wireButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof KeyboardButtonView) {
                final KeyboardButtonView button = (KeyboardButtonView) child;
                final KeyboardButtonEnum key = getKeyFor(button);
                if (key != null) {
                    // A button with no matching key gets no listener here and keeps whatever
                    // listener it had.
                    button.setOnClickListener(v -> onKeyPressed(button, key));
                }
            } else if (child instanceof ViewGroup) {
                // Keys may sit inside nested rows, so groups are searched recursively.
                wireButtons((ViewGroup) child);
            }
        }
    }

    private void onKeyPressed(KeyboardButtonView button, KeyboardButtonEnum key) {
        if (mKeyboardButtonClickedListener == null) {
            return;
        }
        // The key is reported before the animation starts, so input is not held back by it.
        mKeyboardButtonClickedListener.onKeyboardClick(key);
        button.startRippleAnimation(() -> {
            // Checked again because the listener can be removed during the two 70ms animation
            // steps.
            if (mKeyboardButtonClickedListener != null) {
                mKeyboardButtonClickedListener.onRippleAnimationEnd();
            }
        });
    }

    /**
     * The key is known by its id; a key without one of the pad ids may name its value in its
     * tag ("0".."10" or "clear").
     */
    private KeyboardButtonEnum getKeyFor(View button) {
        int id = button.getId();
        if (id == R.id.pin_code_button_0) return KeyboardButtonEnum.BUTTON_0;
        if (id == R.id.pin_code_button_1) return KeyboardButtonEnum.BUTTON_1;
        if (id == R.id.pin_code_button_2) return KeyboardButtonEnum.BUTTON_2;
        if (id == R.id.pin_code_button_3) return KeyboardButtonEnum.BUTTON_3;
        if (id == R.id.pin_code_button_4) return KeyboardButtonEnum.BUTTON_4;
        if (id == R.id.pin_code_button_5) return KeyboardButtonEnum.BUTTON_5;
        if (id == R.id.pin_code_button_6) return KeyboardButtonEnum.BUTTON_6;
        if (id == R.id.pin_code_button_7) return KeyboardButtonEnum.BUTTON_7;
        if (id == R.id.pin_code_button_8) return KeyboardButtonEnum.BUTTON_8;
        if (id == R.id.pin_code_button_9) return KeyboardButtonEnum.BUTTON_9;
        if (id == R.id.pin_code_button_10) return KeyboardButtonEnum.BUTTON_10;
        if (id == R.id.pin_code_button_clear) return KeyboardButtonEnum.BUTTON_CLEAR;
        // Ids win over tags. A tag is trimmed, so " 7 " becomes "7", and "clear" matches in any
        // case. Any other tag must equal the text of some constant's getButtonValue(), or the key
        // is null.
        Object tag = button.getTag();
        if (tag != null) {
            String value = tag.toString().trim();
            if (value.equalsIgnoreCase("clear")) {
                return KeyboardButtonEnum.BUTTON_CLEAR;
            }
            for (KeyboardButtonEnum key : KeyboardButtonEnum.values()) {
                if (String.valueOf(key.getButtonValue()).equals(value)) {
                    return key;
                }
            }
        }
        return null;
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener keyboardButtonClickedListener) {
        mKeyboardButtonClickedListener = keyboardButtonClickedListener;
    }
}
