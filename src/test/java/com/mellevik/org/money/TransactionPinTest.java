/*
 * Tests the six-digit transaction PIN: setting it up at the prompt before the dashboard, setting
 * it up from the security settings, and changing it. Each test checks the encrypted preferences
 * "sixPin" and "secretKey", counts the backend's "Transaction PIN set" mails, and pays a send to
 * the recipient, reading that account's EVR balance from the backend before and after. pinEntry
 * reaches the PIN entry through the drawer; the screen it returns depends on whether a PIN is
 * already set, as the setup and change tests show.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.R;
import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.RemitSuccessActivity;
import com.mellevik.org.fragment.SetupTransPinActivity;
import com.mellevik.org.fragment.SixdigitTransPinActivity;
import com.mellevik.org.fragment.TransPinSuccessActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.BackendServer;
import backend.Store;

/**
 * J11: the six-digit transaction PIN, set up at the prompt before the dashboard or from the settings, and changed;
 * the PIN set (other than the seed's) is the one that pays.
 */
public class TransactionPinTest extends MoneyTest {

    /**
     * The two PINs differ, so a pay that succeeds with one and fails with the other shows which
     * PIN is in force.
     */
    static final String PIN = "907153";
    static final String NEW_PIN = "552604";

    /** The "transaction PIN" entry of Wallet security, reached from the dashboard's drawer. */
    private static Activity pinEntry(DashboardActivity dashboard) {
        // Opens Wallet security from the drawer, then its PIN entry.
        drawer(dashboard, R.id.ll_wallet_security);
        Activity security = follow(dashboard);
        click(security, R.id.ll_securepin);
        return follow(security);
    }

    /** The backend's mails to the user about a transaction PIN set. */
    private static int pinMails() {
        int mails = 0;
        for (Store.Mail mail : BackendServer.store().mails()) {
            // Counts only mails to EMAIL with this exact subject, over every mail the store holds,
            // so the count adds up over a test: a setup followed by a change reaches 2.
            mails += mail.to.equals(EMAIL) && mail.subject.equals("Transaction PIN set") ? 1 : 0;
        }
        return mails;
    }

    /** A send of EVR to Maria paid with the code; the pay screen once the backend has answered. */
    private static Activity payMaria(DashboardActivity dashboard, String amount, String code) {
        Activity send = openSend(dashboard, "EVR");
        fillSend(send, MARIA_EVR, amount, "lunch");
        return confirmAndPay(send, code);
    }

    /** Maria's EVR balance as the backend holds it. */
    private static BigDecimal maria() {
        return balance("maria@example.test", "EVR");
    }

    @Test
    public void thePinSetUpAtThePromptIsKeptAndPaysASendAndAPaymentRequest() throws Exception {
        // Taken before any payment, so later checks compare differences, not absolute balances.
        BigDecimal maria = maria();
        DashboardActivity dashboard = signInPin(PIN);
        assertEquals(PIN, Util.getDecryptValuePreferences(dashboard, "sixPin"));
        // Payments send it as their transaction password.
        assertEquals(PIN, Util.getDecryptValuePreferences(dashboard, "secretKey"));
        // Polled rather than read once, since the mail arrives only after the backend handles the
        // new PIN.
        waitFor("the mail about the new PIN", () -> pinMails() == 1);

        assertTrue(go(payMaria(dashboard, "3.75", PIN)) instanceof TransactionSuccessActivity);
        assertEquals(0, maria.add(new BigDecimal("3.75")).compareTo(maria()));
        // A payment request for 9.5 arrives, is accepted, and is paid with the same PIN.
        Activity pay = RemittanceTest.acceptAndSend(RemittanceTest.requestArrives(dashboard, "7004", "9.5"));
        pressKeys(pay, PIN);
        waitForAnswer(pay);
        assertTrue(go(pay) instanceof RemitSuccessActivity);
        // 13.25 is the send of 3.75 plus the request of 9.5.
        assertEquals(0, maria.add(new BigDecimal("13.25")).compareTo(maria()));
    }

    @Test
    public void aConfirmationThatDiffersStartsOverAndTheSettingsSetupEndsThere() {
        DashboardActivity dashboard = signInPin(null);
        Activity setup = pinEntry(dashboard);
        click(setup, R.id.btn_transsetup);
        Activity pinPad = follow(setup);
        assertTrue(pinPad instanceof SixdigitTransPinActivity);
        pressKeys(pinPad, PIN);
        // After the first six digits the pad asks for the same PIN again.
        assertTrue(texts(pinPad), texts(pinPad).contains("Confirm your 6-digit PIN"));
        pressKeys(pinPad, "111111");
        // A differing confirmation is refused, the pad goes back to the create stage, and nothing
        // is stored.
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(pinPad), texts(pinPad).contains("Create a 6-digit PIN"));
        assertNull(nextScreen(pinPad));
        assertTrue(Util.getDecryptValuePreferences(pinPad, "sixPin").isEmpty());

        // The first entry here creates the PIN and the second confirms it.
        pressKeys(pinPad, PIN);
        pressKeys(pinPad, PIN);
        Activity success = follow(pinPad);
        assertTrue(success instanceof TransPinSuccessActivity);
        click(success, R.id.tv_ok);
        // Set up from the settings, OK only closes the screen.
        assertTrue(success.isFinishing());
        assertNull(nextScreen(success));
        assertEquals(PIN, Util.getDecryptValuePreferences(success, "sixPin"));
        waitFor("the mail about the new PIN", () -> pinMails() == 1);
        BigDecimal maria = maria();
        assertTrue(go(payMaria(dashboard, "3.75", PIN)) instanceof TransactionSuccessActivity);
        assertEquals(0, maria.add(new BigDecimal("3.75")).compareTo(maria()));
    }

    @Test
    public void changingThePinNeedsTheCurrentOneAndTheSameNewOneTwiceThenOnlyTheNewOnePays() {
        DashboardActivity dashboard = signInPin(PIN);
        Activity change = pinEntry(dashboard);
        assertTrue(change instanceof SetupTransPinActivity);

        // The wrong current PIN is refused even though the new PIN and its confirmation match.
        type(change, R.id.ed_key, "999999");
        type(change, R.id.ed_sixdigitkey, NEW_PIN);
        type(change, R.id.ed_confi_sixtrankey, NEW_PIN);
        click(change, R.id.tv_continue);
        assertTrue(dialogTexts(), dialogTexts().contains("Incorrect 6-digit PIN."));

        type(change, R.id.ed_key, PIN);
        // The new-PIN field keeps the value typed earlier; only the current PIN and the
        // confirmation are retyped, and the confirmation differs by its last digit.
        type(change, R.id.ed_confi_sixtrankey, "552605");
        click(change, R.id.tv_continue);
        assertTrue(dialogTexts(), dialogTexts().contains("The PINs do not match."));
        assertFalse(change.isFinishing());
        // A refused change leaves the stored PIN as it was.
        assertEquals(PIN, Util.getDecryptValuePreferences(change, "sixPin"));

        // Only the confirmation is corrected; the other two fields still hold the current PIN and
        // the new one.
        type(change, R.id.ed_confi_sixtrankey, NEW_PIN);
        click(change, R.id.tv_continue);
        assertTrue(change.isFinishing());
        assertEquals(NEW_PIN, Util.getDecryptValuePreferences(change, "sixPin"));
        assertEquals(NEW_PIN, Util.getDecryptValuePreferences(change, "secretKey"));

        // Two mails: one from setting the PIN at sign-in and one from this change.
        waitFor("the mail about the new PIN", () -> pinMails() == 2);
        BigDecimal maria = maria();
        assertTrue(go(payMaria(dashboard, "3.75", NEW_PIN)) instanceof TransactionSuccessActivity);
        assertEquals(0, maria.add(new BigDecimal("3.75")).compareTo(maria()));
        payMaria(dashboard, "3.75", PIN);
        assertTrue(dialogTexts(), dialogTexts().contains("Invalid Transaction Password"));
        // The refused pay leaves the recipient's balance where the first send put it, 3.75 above
        // the start.
        assertEquals(0, maria.add(new BigDecimal("3.75")).compareTo(maria()));
    }
}
