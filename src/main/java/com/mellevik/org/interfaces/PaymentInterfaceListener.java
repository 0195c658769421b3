/*
 * Callback receiving the chosen CryptoCurrency; CryptoCurrencyAdapter calls it when a row is
 * tapped.
 */
package com.mellevik.org.interfaces;

import com.mellevik.org.luxdraws.CryptoCurrency;

public interface PaymentInterfaceListener {
    void updatePaymentMode(CryptoCurrency cryptoCurrency);
}
