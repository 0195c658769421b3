/*
 * Walks sign-up from the launcher's new-account button, through the form and the check-your-e-mail
 * screen, to the account's first sign-in. Each step is checked against the backend's user records,
 * sent mails and login codes. signUpForm, fill and signUp build the shared path. The tests differ
 * in what they submit: matching data, mismatched passwords and a taken address, or the full round
 * of resent mail, verification link, push and sign-in.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mellevik.org.AppTest;
import com.mellevik.org.CreateAccount;
import com.mellevik.org.EmailActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;


import backend.BackendServer;

/** J4 create account and J5 verify e-mail. */
public class AccountCreationTest extends AppTest {

    /**
     * An address absent from the seed data each test starts from, so it is free to register in
     * every test.
     */
    private static final String NEW_EMAIL = "nora@example.test";
    private static final String NEW_PASSWORD = "s3cret77";
    private static CreateAccount signUpForm() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.btn_newaccount);
        return Steps.next(start, CreateAccount.class);
    }

    /**
     * Submits at once; a check the app makes itself, such as the confirm field matching, ends in a
     * dialog without any request.
     */
    private static void fill(CreateAccount form, String email, String password, String confirm) {
        type(form, R.id.ed_first_name, "Nora");
        type(form, R.id.ed_last_name, "Vik");
        type(form, R.id.ed_email, email);
        type(form, R.id.ed_password, password);
        type(form, R.id.ed_confirm_password, confirm);
        click(form, R.id.btn_create_account);
    }

    /** Signs a new account up; returns the "check your e-mail" screen. */
    static EmailActivity signUp() {
        CreateAccount form = signUpForm();
        fill(form, NEW_EMAIL, NEW_PASSWORD, NEW_PASSWORD);
        // await, not next: the form moves on only after the backend answers the registration.
        return Steps.await(form, EmailActivity.class);
    }

    @Test
    public void signingUpRegistersTheAccountMailsTheLinkAndStartsSignInWithTheAddress() {
        EmailActivity check = signUp();
        assertTrue(texts(check), texts(check).contains(NEW_EMAIL));
        assertNotNull(Steps.user(NEW_EMAIL));
        assertTrue(Steps.mail(NEW_EMAIL, "Verify your e-mail").body.contains("verifyEmail"));

        // "Continue to sign in": the start page's "create" branch shows the page again, whose
        // sign-in opens the form with the address.
        click(check, R.id.tv_signup);
        SignInMellevikAccount start = Steps.next(check, SignInMellevikAccount.class);
        assertEquals("mcreate", Util.getValuePreferences(start, "verify_email"));
        click(start, R.id.tv_signin);
        LoginActivity login = Steps.next(start, LoginActivity.class);
        // The form arrives filled with the registered address, so only the password is typed next.
        assertEquals(NEW_EMAIL, ((EditText) login.findViewById(R.id.ed_email)).getText().toString());

        // Not verified yet: the backend refuses the sign-in.
        type(login, R.id.ed_password, NEW_PASSWORD);
        click(login, R.id.btn_login);
        waitForAnswer(login);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("verify your e-mail"));
    }

    @Test
    public void anAddressInUseIsRefusedAndMismatchedPasswordsAreNotSent() {
        CreateAccount form = signUpForm();
        fill(form, NEW_EMAIL, NEW_PASSWORD, "other77");
        // No waitForAnswer is needed here, because the mismatch is reported at once and no user
        // record is created.
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("match"));
        assertNull(Steps.user(NEW_EMAIL));

        // EMAIL is the seeded member's address, so this submission reaches the backend and is
        // refused.
        fill(form, EMAIL, NEW_PASSWORD, NEW_PASSWORD);
        waitForAnswer(form);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("already uses this e-mail"));
        assertNull(Steps.started(form, EmailActivity.class));
        assertFalse(form.isFinishing());
    }

    @Test
    public void theVerificationLinkAndItsPushLeadToSignInAndTheNewDashboard() {
        // Another member was signed in on this phone and signed out by the server: the start page offers a new account.
        DashboardActivity alex = signIn();
        // The logout push lands the signed-in member on LoginActivity. drain then empties the
        // app-wide started-activity queue, so the sign-up's screen lookups do not meet those
        // starts.
        push("LogoutNotificationFCM", "{\"status\":\"Success\",\"logout\":\"logout\"}");
        drain(Steps.await(alex, LoginActivity.class));
        EmailActivity check = signUp();
        // Counted before the resend, so exactly one more mail is expected.
        long sent = BackendServer.store().mails().size();
        click(check, R.id.iv_resend);
        waitFor("the resent mail", () -> BackendServer.store().mails().size() == sent + 1);

        // With (?s) the leading .* spans line breaks and, being greedy, keeps the last run
        // starting with http up to the next whitespace. A body "see httpA/b then" yields
        // "httpA/b"; a body with no http is returned whole.
        String link = Steps.mail(NEW_EMAIL, "Verify your e-mail").body.replaceAll("(?s).*(http\\S+).*", "$1");
        assertTrue(Steps.openLink(link).contains("verified"));
        // Handling this push finishes the check screen, and sign-in opens next with the address
        // locked in.
        push("EmailVerify", "{\"ClientCode\":\"MELLEVIK\",\"Message\":\"Success\",\"MessageType\":\"EVR_EMAIL_VERIFY\"}");
        waitFor("sign-in after the verification", check::isFinishing);

        SignInMellevikAccount start = Steps.next(check, SignInMellevikAccount.class);
        LoginActivity login = Steps.next(start, LoginActivity.class);
        EditText email = login.findViewById(R.id.ed_email);
        assertEquals(NEW_EMAIL, email.getText().toString());
        assertFalse(email.isEnabled());
        type(login, R.id.ed_password, NEW_PASSWORD);
        click(login, R.id.btn_login);
        SMSOTPActivity otp = Steps.await(login, SMSOTPActivity.class);
        // The login code is mailed to the new address and matches the backend's last one, which is
        // typed next.
        assertTrue(Steps.mail(NEW_EMAIL, "Your login code").body.contains(BackendServer.store().lastOtp(NEW_EMAIL)));

        // The code, a new app PIN, the transaction PIN later: the new account's dashboard asks for a nationality.
        pressKeys(otp, BackendServer.store().lastOtp(NEW_EMAIL));
        LockScreenActivity lock = Steps.await(otp, LockScreenActivity.class);
        pressKeys(lock, APP_PIN);
        pressKeys(lock, APP_PIN);
        waitFor("the new PIN", lock::isFinishing);
        // The code screen started the lock screen for result and moves on to transaction setup
        // only after receiving it.
        returnResult(otp, lock);
        TransactionSetupActivity setup = Steps.next(otp, TransactionSetupActivity.class);
        click(setup, R.id.tv_transsetup_later);
        DashboardActivity dashboard = Steps.next(setup, DashboardActivity.class);
        waitFor("the nationality prompt", () -> Steps.dialogText().contains("Please Select country"));
        assertEquals("Nora", Util.getValuePreferences(dashboard, "userName"));
        drain(dashboard);
        // \b keeps the codes whole words and (?s) lets the match cross lines, so none of EVR, BTC,
        // ETH, LTC or USDT may appear, unlike on the seeded member's dashboard.
        assertFalse(texts(dashboard), texts(dashboard).matches("(?s).*\\b(EVR|BTC|ETH|LTC|USDT)\\b.*"));
    }
}
