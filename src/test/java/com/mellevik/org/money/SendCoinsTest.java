package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.R;
import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;

import java.math.BigDecimal;

/** J15: sending coins from a wallet row: form, confirmation, PIN, result; short balance, wrong PIN, unknown address. */
public class SendCoinsTest extends MoneyTest {

    /** Fills the coin's send form, checks the confirmation's figures, pays, and checks the debit is the total shown. */
    private static Activity sendAndCheckFigures(DashboardActivity dashboard, String coin, String amount, String... figures) {
        BigDecimal alex = balance(EMAIL, coin);
        Activity send = openSend(dashboard, coin);
        fillSend(send, MARIA_EVR, amount, "lunch");
        assertTrue(texts(send), texts(send).contains(figures[1]));
        Activity confirm = go(send);
        for (String figure : figures) {
            assertTrue(texts(confirm), texts(confirm).contains(figure));
        }
        BigDecimal total = shownTotal(confirm, R.id.tv_totalamount_value);
        Activity pay = pay(confirm, TRANSACTION_PIN);
        assertEquals(0, alex.subtract(total).compareTo(balance(EMAIL, coin)));
        return pay;
    }

    @Test
    public void aSendFromTheWalletRowMovesTheCoinsAndShowsTheSuccess() {
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        // Amount, the 1.5 % fee and the total, in EVR and in dollars (0.85 USD an EVR).
        Activity pay = sendAndCheckFigures(dashboard, "EVR", "7.3", "7.30 EVR\n(6.205 USD)",
                "0.1095 EVR (0.093075 USD)", "7.4095 EVR", "(6.298075 USD)");

        Activity success = go(pay);
        assertTrue(success instanceof TransactionSuccessActivity);
        String shown = texts(success);
        assertTrue(shown, shown.contains("Sent successfully: 7.3") && shown.contains("EVR") && shown.contains(MARIA_EVR));
        // Maria is a member: credited at once; Alex paid the fee on top.
        assertEquals(0, maria.add(new BigDecimal("7.3")).compareTo(balance("maria@example.test", "EVR")));

        // A token with its own fee (1 %), from the same dashboard.
        sendAndCheckFigures(dashboard, "USDT", "12.75", "12.75 USDT\n(12.75 USD)", "0.1275 USDT (0.1275 USD)",
                "12.8775 USDT", "(12.8775 USD)");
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
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, "0x12345", "10", "lunch");
        Activity pay = confirmAndPay(send, TRANSACTION_PIN);
        assertTrue(dialogTexts(), dialogTexts().contains("Invalid Mellevik address"));
        assertEquals(0, alex.compareTo(balance(EMAIL, "EVR")));
        clickDialog("OK");
        assertTrue(pay.isFinishing());
        // The form stays open behind, so the address can be corrected.
        assertFalse(send.isFinishing());
    }
}
