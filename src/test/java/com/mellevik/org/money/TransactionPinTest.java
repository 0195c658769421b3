package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SetupTransPinActivity;
import com.mellevik.org.fragment.SixdigitTransPinActivity;
import com.mellevik.org.fragment.TransPinSuccessActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** J11: the six-digit transaction PIN, set up at the prompt before the dashboard or from the settings, and changed. */
public class TransactionPinTest extends MoneyTest {

    /** The settings' "transaction PIN" entry, reached from the dashboard's drawer. */
    private static Activity pinEntry(DashboardActivity dashboard) {
        click(dashboard, R.id.ll_settings);
        Activity settings = follow(dashboard);
        click(settings, R.id.ll_securepin);
        return follow(settings);
    }

    @Test
    public void settingUpThePinAtThePromptKeepsItAndReachesTheDashboard() {
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        assertEquals(TRANSACTION_PIN, Util.getDecryptValuePreferences(dashboard, "sixPin"));
        // Payments send it as their transaction password.
        assertEquals(TRANSACTION_PIN, Util.getDecryptValuePreferences(dashboard, "secretKey"));
        boolean mailed = false;
        for (Store.Mail mail : BackendServer.store().mails()) {
            mailed |= mail.to.equals(EMAIL) && mail.subject.equals("Transaction PIN set");
        }
        assertTrue("no mail about the new PIN", mailed);
    }

    @Test
    public void aConfirmationThatDiffersStartsOverAndTheSettingsSetupEndsThere() {
        DashboardActivity dashboard = signInPin(null);
        Activity setup = pinEntry(dashboard);
        click(setup, R.id.btn_transsetup);
        Activity pinPad = follow(setup);
        assertTrue(pinPad instanceof SixdigitTransPinActivity);
        pressKeys(pinPad, TRANSACTION_PIN);
        assertTrue(texts(pinPad), texts(pinPad).contains("Confirm your 6-digit PIN"));
        pressKeys(pinPad, "111111");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(pinPad), texts(pinPad).contains("Create a 6-digit PIN"));
        assertNull(nextScreen(pinPad));
        assertTrue(Util.getDecryptValuePreferences(pinPad, "sixPin").isEmpty());

        pressKeys(pinPad, TRANSACTION_PIN);
        pressKeys(pinPad, TRANSACTION_PIN);
        Activity success = follow(pinPad);
        assertTrue(success instanceof TransPinSuccessActivity);
        click(success, R.id.tv_ok);
        // Set up from the settings, OK only closes the screen.
        assertTrue(success.isFinishing());
        assertNull(nextScreen(success));
        assertEquals(TRANSACTION_PIN, Util.getDecryptValuePreferences(success, "sixPin"));
    }

    @Test
    public void changingThePinNeedsTheCurrentOneAndTheSameNewOneTwice() {
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity change = pinEntry(dashboard);
        assertTrue(change instanceof SetupTransPinActivity);

        type(change, R.id.ed_key, "999999");
        type(change, R.id.ed_sixdigitkey, "135790");
        type(change, R.id.ed_confi_sixtrankey, "135790");
        click(change, R.id.tv_continue);
        assertTrue(dialogTexts(), dialogTexts().contains("Incorrect 6-digit PIN."));

        type(change, R.id.ed_key, TRANSACTION_PIN);
        type(change, R.id.ed_confi_sixtrankey, "135791");
        click(change, R.id.tv_continue);
        assertTrue(dialogTexts(), dialogTexts().contains("The PINs do not match."));
        assertFalse(change.isFinishing());
        assertEquals(TRANSACTION_PIN, Util.getDecryptValuePreferences(change, "sixPin"));

        type(change, R.id.ed_confi_sixtrankey, "135790");
        click(change, R.id.tv_continue);
        assertTrue(change.isFinishing());
        assertEquals("135790", Util.getDecryptValuePreferences(change, "sixPin"));
        assertEquals("135790", Util.getDecryptValuePreferences(change, "secretKey"));
    }
}
