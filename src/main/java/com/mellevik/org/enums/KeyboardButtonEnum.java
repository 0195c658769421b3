package com.mellevik.org.enums;

/**
 * Keys of the number pad (views/KeyboardView). Digits carry their own value; BUTTON_10 is the
 * extra key left of 0 (the decimal point in the amount pads, hidden on the PIN pads) and
 * BUTTON_CLEAR deletes the last character.
 */
public enum KeyboardButtonEnum {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_10(10),
    BUTTON_CLEAR(-1);

    private final int mButtonValue;

    KeyboardButtonEnum(int value) {
        mButtonValue = value;
    }

    public int getButtonValue() {
        return mButtonValue;
    }
}
