package com.mellevik.org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The send and request amount fields use (50, 8): crypto amounts take at most 8 decimals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecimalDigitsInputFilterTest {

    private CharSequence type(String typed, String inField) {
        return new DecimalDigitsInputFilter(50, 8).filter(typed, 0, typed.length(), new SpannedString(inField), inField.length(), inField.length());
    }

    @Test
    public void amountTakesUpToEightDecimals() {
        assertNull(type("5", "0.1234567"));
        assertEquals("", type("5", "0.12345678"));
        // the fiat figure the send form sets, with its grouping comma
        assertNull(type("1,234.50", ""));
    }

    @Test
    public void secondPointIsRejected() {
        assertNull(type(".", "12"));
        assertEquals("", type("1", "12.3.4"));
        assertEquals("", type(".", "1.5"));
    }
}
