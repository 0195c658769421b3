/*
 * Tests the forgot-password and change-password journeys against the in-process BackendServer. The
 * reset test submits an address, reads the reset mail from the backend store and opens its link
 * with the new password appended. It then signs in, expecting the old password to be refused and
 * the new one to reach the SMS step. The change tests reach ChangePasswordActivity through
 * Settings and fill its three fields with fill(). They compare the backend's user record and the
 * app's encrypted stored password, and with authenticator mode on they also enter a code taken
 * from the store.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.AppTest;
import com.mellevik.org.ChangePasswordActivity;
import com.mellevik.org.ForgotPasswordActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.TwoFaAlert;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.services.ServiceSteps;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

/** J6 forgot password and J7 change password. */
public class PasswordTest extends AppTest {

    /**
     * Used both as the new password typed into the change form and as the text appended to the
     * reset link.
     */
    private static final String NEW_PASSWORD = "573920";
    private static ForgotPasswordActivity forgotPassword() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        LoginActivity login = Steps.next(start, LoginActivity.class);
        click(login, R.id.tv_forgot_password);
        return Steps.next(login, ForgotPasswordActivity.class);
    }

    @Test
    public void theResetLinkSetsANewPasswordThatSignsIn() {
        ForgotPasswordActivity forgot = forgotPassword();
        type(forgot, R.id.ed_username, EMAIL);
        click(forgot, R.id.btn_submit);
        waitForAnswer(forgot);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("password reset link"));
        assertEquals(EMAIL, Util.getValuePreferences(forgot, "email"));

        // (?s) lets . cross line breaks, so the whole mail body is replaced by the captured group;
        // because the leading .* is greedy, the group is the last run that starts with "http" and
        // has no whitespace.
        String link = Steps.mail(EMAIL, "Reset your password").body.replaceAll("(?s).*(http\\S+).*", "$1");
        // The new password is appended straight onto the link, and the page opened must answer
        // with text containing "changed".
        assertTrue(Steps.openLink(link + NEW_PASSWORD).contains("changed"));

        // Back to the sign-in form, which offers the address; the new password signs in.
        click(forgot, R.id.ll_home);
        // The submit stored the address under "email", which is why the sign-in form reached from
        // the launcher needs only a password typed.
        SignInMellevikAccount start = Steps.next(forgot, SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        LoginActivity login = Steps.next(start, LoginActivity.class);
        type(login, R.id.ed_password, PASSWORD);
        click(login, R.id.btn_login);
        waitForAnswer(login);
        // The old PASSWORD must be refused with an "incorrect" dialog before the new one is tried;
        // success is shown by login finishing and starting TwoFaAlert.
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("incorrect"));
        type(login, R.id.ed_password, NEW_PASSWORD);
        click(login, R.id.btn_login);
        waitFor("the SMS code step", login::isFinishing);
        assertNotNull(Steps.started(login, TwoFaAlert.class));
    }

    @Test
    public void anUnknownAddressGetsNoMail() {
        ForgotPasswordActivity forgot = forgotPassword();
        // The mail count is taken first, so an unchanged size afterwards shows that no mail was
        // sent for the unknown address, whatever was sent before.
        int mails = BackendServer.store().mails().size();
        type(forgot, R.id.ed_username, "nobody@example.test");
        click(forgot, R.id.btn_submit);
        waitForAnswer(forgot);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("No account uses this e-mail address"));
        assertEquals(mails, BackendServer.store().mails().size());
    }

    private static ChangePasswordActivity changePassword(SettingsActivity settings) {
        click(settings, R.id.ll_changepw);
        return Steps.next(settings, ChangePasswordActivity.class);
    }

    /**
     * The fields are filled in the order current, new, confirmation, and tv_continue submits all
     * three.
     */
    private static void fill(Activity screen, String current, String fresh, String confirm) {
        type(screen, R.id.ed_key, current);
        type(screen, R.id.ed_sixdigitkey, fresh);
        type(screen, R.id.ed_confi_sixtrankey, confirm);
        click(screen, R.id.tv_continue);
    }

    @Test
    public void changingThePasswordUpdatesTheAccountAndTheStoredPassword() {
        ChangePasswordActivity change = changePassword(Steps.settings(signIn()));
        fill(change, PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        waitFor("the change", change::isFinishing);
        assertEquals(change.getString(R.string.password_hasbeenupdated), ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PASSWORD, Steps.user(EMAIL).password);
        assertEquals(NEW_PASSWORD, Util.getDecryptValuePreferences(change, "password"));
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchedConfirmationChangesNothing() {
        ChangePasswordActivity change = changePassword(Steps.settings(signIn()));
        fill(change, PASSWORD, NEW_PASSWORD, "573921");
        // The mismatched confirmation gives a toast that is read without waiting for any backend
        // answer. The wrong current password needs waitForAnswer before its dialog appears, and
        // the screen must stay open.
        assertEquals(change.getString(R.string.new_confirmpswd), ShadowToast.getTextOfLatestToast());

        fill(change, "111111", NEW_PASSWORD, NEW_PASSWORD);
        waitForAnswer(change);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(change.getString(R.string.old_passworddoesnotmatch)));
        assertFalse(change.isFinishing());
        assertEquals(PASSWORD, Steps.user(EMAIL).password);
    }

    @Test
    public void withTheAuthenticatorOnTheChangeTakesItsCode() {
        DashboardActivity dashboard = signIn();
        click(Steps.settings(dashboard), R.id.chk_tacapp);
        // Ticking chk_tacapp is confirmed on the backend's user record, whose twofa becomes
        // "google".
        waitFor("the app mode", () -> "google".equals(Steps.user(EMAIL).twofa));
        // Back on the dashboard, its profile refresh brings the mode.
        ServiceSteps.awayAndBack(dashboard);
        // With the mode known to the dashboard, the change form also asks for a code in ed_pin,
        // submitted with tv_okk after the three password fields.
        ChangePasswordActivity change = changePassword(Steps.settings(dashboard));
        fill(change, PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        type(change, R.id.ed_pin, "000000");
        click(change, R.id.tv_okk);
        waitForAnswer(change);
        // A wrong code ("000000") gives "Invalid OTP" and leaves the backend password unchanged;
        // the code from authenticatorCode then completes the change.
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Invalid OTP"));
        assertEquals(PASSWORD, Steps.user(EMAIL).password);

        type(change, R.id.ed_pin, BackendServer.store().authenticatorCode(EMAIL));
        click(change, R.id.tv_okk);
        waitFor("the change", change::isFinishing);
        assertEquals(NEW_PASSWORD, Steps.user(EMAIL).password);
    }
}
