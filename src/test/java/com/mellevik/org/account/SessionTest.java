/*
 * Tests sign-out and session expiry against the in-process backend, checking both the app's saved
 * preferences and the backend's own state. Each test signs in through the inherited signIn and
 * moves between screens with Steps helpers. The logout tests check the Intent that opens the
 * sign-in form and whether the backend still accepts the old access token. The expiry tests mark
 * the backend's tokens or node sessions expired partway through a flow. The app then either shows
 * the expiry dialog and returns to sign-in, or quietly gets a new nodeApiAuth session and repeats
 * the call.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mellevik.org.AppTest;
import com.mellevik.org.ChangePasswordActivity;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;


import backend.BackendServer;

/** J23: logout, an expired access token (TokenExpireDialog) and an expired node session (re-auth and retry). */
public class SessionTest extends AppTest {

    @Test
    public void logoutEndsTheSessionAndTheNextStartAsksForThePassword() {
        DashboardActivity dashboard = signIn();
        // The token is read before logout so the backend can be asked about it afterwards, once
        // the preference may have changed.
        String token = Util.getValuePreferences(dashboard, "token");
        SettingsActivity settings = Steps.settings(dashboard);
        click(settings, R.id.tv_logout);
        // Confirming the dialog finishes the dashboard at once, while Settings closes later, so
        // only the second is waited for.
        Steps.clickInDialog(R.id.tv_ok);
        assertTrue(dashboard.isFinishing());
        waitFor("the sign-in form", settings::isFinishing);
        Intent login = Steps.started(settings, LoginActivity.class);
        assertNotNull(login);
        // CLEAR_TASK makes the sign-in form replace the whole task, so Back cannot return to the
        // signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("twofa", Util.getValuePreferences(settings, "verify_email"));
        assertFalse(Util.getBooleanValuePreferences(settings, "isProfile"));
        // A token the backend holds now for the user still gets 200, but the one saved before
        // logout gets 401, so logout revoked it on the server too.
        assertEquals(200, Steps.status("requestForNodeApiAuth", BackendServer.store().tokenFor(EMAIL)));
        assertEquals(401, Steps.status("requestForNodeApiAuth", token));

        // Started again: the sign-in form, not the PIN lock.
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        assertNotNull(Steps.started(start, LoginActivity.class));
        assertNull(Steps.started(start, LockScreenActivity.class));
    }

    @Test
    public void aLogoutPushFromTheServerOpensTheSignInForm() {
        DashboardActivity dashboard = signIn();
        push("LogoutNotificationFCM", "{\"status\":\"Success\",\"logout\":\"logout\"}");
        Steps.await(dashboard, LoginActivity.class);
        assertEquals("create", Util.getValuePreferences(dashboard, "verify_email"));
    }

    /**
     * Opens the change-password row of Settings; Steps.next empties the started-activity queue and
     * opens the new screen.
     */
    private static ChangePasswordActivity changePassword(SettingsActivity settings) {
        click(settings, R.id.ll_changepw);
        return Steps.next(settings, ChangePasswordActivity.class);
    }

    @Test
    public void anExpiredTokenShowsTheExpiryDialogThatLeadsToSignIn() {
        ChangePasswordActivity change = changePassword(Steps.settings(signIn()));
        // Tokens expire only after the form is open, so the navigation succeeds and only the
        // submit meets the expired token.
        BackendServer.store().expireTokens();
        type(change, R.id.ed_key, PASSWORD);
        type(change, R.id.ed_sixdigitkey, "573920");
        type(change, R.id.ed_confi_sixtrankey, "573920");
        click(change, R.id.tv_continue);
        waitForAnswer(change);
        // The dialog text doubles as the failure message, and the match ignores case.
        assertTrue(Steps.dialogText(), Steps.dialogText().toLowerCase().contains("session"));
        Steps.clickInDialog(R.id.bt_confirm);
        assertNotNull(Steps.started(change, LoginActivity.class));
        assertEquals("twofa", Util.getValuePreferences(change, "verify_email"));
        // The refused call left the stored password unchanged.
        assertEquals(PASSWORD, Steps.user(EMAIL).password);
    }

    @Test
    public void anExpiredNodeSessionIsRenewedAndTheCallRetried() {
        // With twofa set to "google", submitting asks for an authenticator code, which is the step
        // that offers "Having problems?".
        Steps.user(EMAIL).twofa = "google";
        ChangePasswordActivity change = changePassword(Steps.settings(signIn()));
        type(change, R.id.ed_key, PASSWORD);
        type(change, R.id.ed_sixdigitkey, "573920");
        type(change, R.id.ed_confi_sixtrankey, "573920");
        click(change, R.id.tv_continue);
        // The authenticator step; "Having problems?" asks for a code by e-mail instead.
        click(change, R.id.tv_having_pblems);
        Steps.clickInDialog(R.id.tv_rightbtn);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("A verification email has been sent"));
        // The session is read before the backend expires it, so the value after the retry can be
        // compared with it.
        String oldSession = Util.getValuePreferences(change, "nodeApiAuth");
        BackendServer.store().expireSessions();
        Steps.clickInDialog(R.id.tv_rightbtn);
        waitFor("the code mail", () -> Steps.dialogText().contains("A verification code has been sent"));
        // A different nodeApiAuth shows the app authenticated again, and the mail checked next
        // shows the repeated call reached the backend.
        assertFalse(Util.getValuePreferences(change, "nodeApiAuth").equals(oldSession));
        assertTrue(Steps.mail(EMAIL, "Your verification code").body.contains("change your password"));
    }
}
