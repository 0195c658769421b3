package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;

import java.math.BigDecimal;

/** J15: sending coins from a wallet row: form, confirmation, PIN, result; short balance, wrong PIN, unknown address. */
public class SendCoinsTest extends MoneyTest {

    @Test
    public void aSendFromTheWalletRowMovesTheCoinsAndShowsTheSuccess() {
        BigDecimal maria = balance("maria@example.test", "EVR"), alex = balance(EMAIL, "EVR");
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, MARIA_EVR, "10", "lunch");
        Activity pay = confirmAndPay(send, TRANSACTION_PIN);

        Activity success = go(pay);
        assertTrue(success instanceof TransactionSuccessActivity);
        String shown = texts(success);
        assertTrue(shown, shown.contains("Sent successfully: 10") && shown.contains("EVR") && shown.contains(MARIA_EVR));
        // Maria is a member: credited at once; Alex pays the 1.5 % fee on top.
        assertEquals(0, maria.add(new BigDecimal("10")).compareTo(balance("maria@example.test", "EVR")));
        assertEquals(0, alex.subtract(new BigDecimal("10.15")).compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void moreThanTheBalanceIsRefusedOnTheForm() {
        BigDecimal alex = balance(EMAIL, "EVR");
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, MARIA_EVR, "5000", "rent");
        assertTrue(dialogTexts(), dialogTexts().contains("Insufficient funds."));
        assertNull(nextScreen(send));
        assertEquals(0, alex.compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void aWrongPinIsRefusedAndSendsTheUserToSetItUpAgain() {
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, MARIA_EVR, "10", "lunch");
        Activity pay = confirmAndPay(send, "111111");
        assertTrue(dialogTexts(), dialogTexts().contains("Invalid Transaction Password"));
        clickDialog("OK");
        assertTrue(go(pay) instanceof TransactionSetupActivity);
        assertTrue(Util.getDecryptValuePreferences(pay, "sixPin").isEmpty());
        assertEquals(0, maria.compareTo(balance("maria@example.test", "EVR")));
    }

    @Test
    public void anAddressThatIsNoWalletIsRefused() {
        BigDecimal alex = balance(EMAIL, "EVR");
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, "0x12345", "10", "lunch");
        Activity pay = confirmAndPay(send, TRANSACTION_PIN);
        assertTrue(dialogTexts(), dialogTexts().contains("Invalid Mellevik address"));
        assertEquals(0, alex.compareTo(balance(EMAIL, "EVR")));
        clickDialog("OK");
        assertTrue(pay.isFinishing());
    }
}
