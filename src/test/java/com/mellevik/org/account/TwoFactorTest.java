/*
 * Tests two-factor authentication end to end. It covers turning the authenticator on from a
 * wallet's send action, switching the transaction-code channel in Settings, reading and checking
 * the SMS login code, the transaction-code push and resetting 2FA on the payment screen. Before
 * signing in, tests set fields such as google_2fa_enabled and twofa directly on the seeded backend
 * user. They then check both that user record and the app's preferences. The activation helper is
 * shared by two tests, so its chain of screens (drawer, wallets, BTC history, send, dialog) must
 * match the app's navigation.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.AppTest;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.TwoFaApp;
import com.mellevik.org.activity.ActivateTwoFa;
import com.mellevik.org.activity.ActiveWalletsActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.fragment.SendCoinsActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.money.MoneyTest;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


import backend.BackendServer;

/** J10: two-factor authentication: activating the authenticator, the TAC channel, the login code by SMS, the TAC push, resetting 2FA. */
public class TwoFactorTest extends AppTest {

    /** With the authenticator off: the send of the BTC wallet's history offers it, on to the activation screen. */
    private static ActivateTwoFa activation(DashboardActivity dashboard) {
        // Steps.drawer first drains pending main-looper work, so the drawer is ready before the
        // tap.
        Steps.drawer(dashboard, R.id.ll_wallets);
        ActiveWalletsActivity wallets = Steps.next(dashboard, ActiveWalletsActivity.class);
        // The wallet rows load asynchronously, and the BTC row can only be looked up once its text
        // is shown.
        waitFor("the wallet rows", () -> texts(wallets).contains("BTC"));
        MoneyTest.clickIn(MoneyTest.row(wallets, "BTC"), R.id.ll_sub);
        TransHistoryActivityNew history = Steps.next(wallets, TransHistoryActivityNew.class);
        // The send button lives in the fragment of the view pager's current page, not in the
        // activity's own layout.
        MoneyTest.clickIn(currentPage(history.findViewById(R.id.viewpager)).getView(), R.id.tv_send);
        // With the authenticator off, Send shows a dialog offering activation instead of opening
        // the send form.
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("multi-factor authentication"));
        Steps.clickInDialog("ACTIVATE");
        return Steps.next(history, ActivateTwoFa.class);
    }

    /**
     * Native graphics make Robolectric draw real bitmap pixels, which reading the QR image from
     * iv_barcode needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWalletsSendOffersActivationAndTheAuthenticatorCodeTurnsItOn() {
        Steps.user(EMAIL).google_2fa_enabled = false;
        ActivateTwoFa activate = activation(signIn());
        // The key shown as text must be the same secret carried in the QR code's otpauth URI,
        // checked below.
        assertTrue(texts(activate).contains("JBFHX9CSUMMI2IFV"));
        // The authenticator app scans the key from the QR code.
        String qr = MoneyTest.qrText(activate, R.id.iv_barcode);
        assertTrue(qr, qr.startsWith("otpauth://totp/") && qr.contains("secret=JBFHX9CSUMMI2IFV"));
        // An all-zero code is refused, and the user's flag stays false, so a refused code enables
        // nothing.
        type(activate, R.id.et_number, "000000");
        click(activate, R.id.tv_rightbtn);
        waitForAnswer(activate);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Invalid authenticator code"));
        assertFalse(Steps.user(EMAIL).google_2fa_enabled);

        // The backend works out the code that is valid now for the user's secret, as the
        // authenticator app would.
        type(activate, R.id.et_number, BackendServer.store().authenticatorCode(EMAIL));
        click(activate, R.id.tv_rightbtn);
        waitFor("the activation", () -> Steps.dialogText().contains("activated"));
        assertTrue(Steps.user(EMAIL).google_2fa_enabled);
        // A successful activation stores "A" in Twofa_status; the reset test expects "D".
        assertEquals("A", Util.getValuePreferences(activate, "Twofa_status"));
        Steps.clickInDialog(R.id.btn_confirm);
        // Confirming continues to the send form the user first asked for and closes the activation
        // screen.
        assertNotNull(Steps.started(activate, SendCoinsActivity.class));
        assertTrue(activate.isFinishing());
    }

    @Test
    public void aFrozenAccountGetsTheFreezeMessageInsteadOfTheSendAfterActivating() {
        Steps.user(EMAIL).google_2fa_enabled = false;
        DashboardActivity dashboard = signIn();
        // frozenAccounts hands back the backend's own set, so adding the id freezes the account on
        // the server. The push then makes the app store freeze_status 1.
        Steps.frozenAccounts().add(Steps.user(EMAIL).id);
        push("FreezedAccountFCM", "{\"status\":\"Freezed\"}");
        waitFor("the frozen flag", () -> Util.getIntValuePreferences(dashboard, "freeze_status") == 1);
        ActivateTwoFa activate = activation(dashboard);
        type(activate, R.id.et_number, BackendServer.store().authenticatorCode(EMAIL));
        click(activate, R.id.tv_rightbtn);
        waitFor("the activation", () -> Steps.dialogText().contains("activated"));
        Steps.clickInDialog(R.id.btn_confirm);
        // With freeze_status 1, confirming the activation shows the freeze message and no send
        // form starts.
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(activate.getString(R.string.freeze_mesg)));
        assertNull(Steps.started(activate, SendCoinsActivity.class));
    }

    @Test
    public void tacOnAppMovesTheTransactionCodeToTheAuthenticatorAndBack() {
        SettingsActivity settings = Steps.settings(signIn());
        // The backend record and the saved preference change separately, hence two waits.
        click(settings, R.id.chk_tacapp);
        waitFor("the app mode", () -> "google".equals(Steps.user(EMAIL).twofa));
        waitFor("the saved mode", () -> "app".equals(Util.getValuePreferences(settings, "twofaapp")));

        // The second tap turns the switch back to the e-mail channel.
        click(settings, R.id.chk_tacapp);
        waitFor("the e-mail mode", () -> "email".equals(Util.getValuePreferences(settings, "twofaapp")));
        assertEquals("email", Steps.user(EMAIL).twofa);
    }

    @Test
    public void tacOnAppIsRefusedWhileTheAuthenticatorIsOff() {
        Steps.user(EMAIL).google_2fa_enabled = false;
        SettingsActivity settings = Steps.settings(signIn());
        String before = Util.getValuePreferences(settings, "twofaapp");
        click(settings, R.id.chk_tacapp);
        // A refusal changes nothing visible, so the progress dialog closing is the only sign that
        // the answer arrived.
        waitFor("the answer", () -> !Steps.progressShowing());
        assertEquals("email", Steps.user(EMAIL).twofa);
        assertEquals(before, Util.getValuePreferences(settings, "twofaapp"));
    }

    @Test
    public void theLoginCodeSmsIsReadAndVerified() {
        SMSOTPActivity otp = Steps.loginCodeScreen();
        // Builds the broadcast the SMS Retriever API delivers, with a SUCCESS status and the text
        // of the SMS. That text is the body the backend logged under the SMS subject.
        android.content.Intent sms = new android.content.Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS));
        sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE, Steps.mail(EMAIL, "SMS to +4791234567").body);
        otp.sendBroadcast(sms);
        Steps.await(otp, com.mellevik.org.LockScreenActivity.class);
        // After a correct code the backend holds no pending code for the user.
        assertEquals(null, BackendServer.store().lastOtp(EMAIL));
    }

    @Test
    public void wrongLoginCodesAreRefusedAndTheThirdEndsTheSignIn() {
        SMSOTPActivity otp = Steps.loginCodeScreen();
        // The logged SMS carries the code the backend issued, so the codes typed below differ from
        // it.
        assertTrue(Steps.mail(EMAIL, "SMS to +4791234567").body.contains(BackendServer.store().lastOtp(EMAIL)));

        pressKeys(otp, "000000");
        waitFor("the refusal", () -> Steps.dialogText().contains("Invalid OTP"));
        Steps.clickInDialog(R.id.tv_rightbtn);
        // After the first refusal the code screen stays open for another attempt.
        assertFalse(otp.isFinishing());
        pressKeys(otp, "000001");
        waitFor("the refusal", () -> Steps.dialogText().contains("Invalid OTP"));
        Steps.clickInDialog(R.id.tv_rightbtn);
        pressKeys(otp, "000002");
        // The third wrong code ends the sign-in, returns to the sign-in form and closes the code
        // screen.
        waitFor("the lock", () -> Steps.dialogText().contains("Too many wrong codes"));
        Steps.clickInDialog(R.id.tv_rightbtn);
        assertNotNull(Steps.started(otp, LoginActivity.class));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void aTacPushOpensTheCodeScreen() {
        DashboardActivity dashboard = signIn();
        // The push carries the transaction code, and the screen it opens must show that same code.
        push("TwoFAFCM", "{\"status\":\"Success\",\"twofa\":\"583920\"}");
        TwoFaApp code = Steps.await(dashboard, TwoFaApp.class);
        assertTrue(texts(code).contains("583920"));
    }

    @Test
    public void resettingTwoFactorOnThePaymentScreenTurnsItOffWithThePassword() {
        DashboardActivity dashboard = signIn();
        Activity send = MoneyTest.openSend(dashboard, "EVR");
        MoneyTest.fillSend(send, MoneyTest.MARIA_EVR, "10", "lunch");
        // Each MoneyTest.go opens the screen started last: send form, then confirmation, then the
        // payment screen.
        Activity confirm = MoneyTest.go(send);
        click(confirm, R.id.btnSend);
        Activity pay = MoneyTest.go(confirm);
        click(pay, R.id.tv_having_pblems);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Reset 2FA"));
        // A wrong password is refused, and the authenticator stays on.
        Steps.typeInDialog(R.id.et_pwd, "000000");
        Steps.clickInDialog(R.id.tv_rightbtn);
        waitFor("the refusal", () -> Steps.dialogText().contains(pay.getString(R.string.sorry_unable_proceed)));
        assertTrue(Steps.user(EMAIL).google_2fa_enabled);

        click(pay, R.id.tv_having_pblems);
        Steps.typeInDialog(R.id.et_pwd, PASSWORD);
        Steps.clickInDialog(R.id.tv_rightbtn);
        waitFor("the reset", () -> Steps.dialogText().contains("reset"));
        assertFalse(Steps.user(EMAIL).google_2fa_enabled);
        assertEquals("D", Util.getValuePreferences(pay, "Twofa_status"));
        // A successful reset also leaves a "2FA reset" mail to the user in the backend's log.
        assertTrue(BackendServer.store().mails().stream().anyMatch(m -> m.to.equals(EMAIL) && m.subject.equals("2FA reset")));
    }
}
