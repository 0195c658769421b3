/*
 * Listener given a KeyboardButtonEnum per keyboard click, plus a notice when the ripple animation
 * ends.
 */
package com.mellevik.org.interfaces;

import com.mellevik.org.enums.KeyboardButtonEnum;

public interface KeyboardButtonClickedListener {
    void onKeyboardClick(KeyboardButtonEnum button);

    void onRippleAnimationEnd();
}
