/*
 * Robolectric tests drive the PIN lock screen that a returning user meets. Each test signs in with
 * the inherited signIn(), reopens the app through reopen(), types on the PIN pad with pressKeys,
 * and then checks the lock screen's result code, the stored preferences and the PIN held by
 * LockManager. reopen also hands back the launcher activity, because the lock screen's result must
 * be returned to it before the dashboard can be found. The wrong-PIN test follows the lockout
 * through the login, two-factor and SMS code screens, in that order, to the creation of a new PIN.
 * The Settings test steps through the current, new and confirm PIN prompts.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mellevik.org.AppTest;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.TwoFaAlert;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.managers.LockManager;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J8 (and J6's forgotten wallet PIN): the app-lock PIN of a returning user: unlock, wrong PINs, forgot PIN, change PIN. */
public class AppLockTest extends AppTest {

    /** The app started again by a user who has signed in before: the lock screen it opens. */
    static LockScreenActivity reopen(SignInMellevikAccount[] start) {
        // The array is an out-parameter. The launcher goes into start[0] while the lock screen is
        // the return value, and callers that never use the launcher pass a fresh one-element
        // array.
        start[0] = open(SignInMellevikAccount.class);
        return Steps.next(start[0], LockScreenActivity.class);
    }

    @Test
    public void theRightPinUnlocksToTheDashboard() {
        signIn();
        SignInMellevikAccount[] start = new SignInMellevikAccount[1];
        LockScreenActivity lock = reopen(start);
        assertTrue(texts(lock).contains("Enter your PIN"));
        pressKeys(lock, APP_PIN);
        // The unlock is checked by waiting on isFinishing instead of asserting it at once, so the
        // lock screen may finish some time after the key presses return.
        waitFor("the unlock", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Handing the lock screen's RESULT_OK back to the launcher is what lets the test then find
        // the DashboardActivity that the launcher starts.
        returnResult(start[0], lock);
        assertNotNull(Steps.started(start[0], DashboardActivity.class));
        assertEquals("Alex", Util.getValuePreferences(lock, "userName"));
    }

    @Test
    public void theUnlockSendsTheCityAsItIsNamed() {
        // The geo lookup places the phone in São Paulo.
        com.mellevik.org.services.ServiceSteps.seed().settings.geo.put("city", "São Paulo");
        // The city is seeded in the service settings before signing in. The last assertion checks
        // that the backend's user record holds the accented name exactly as seeded.
        signIn();
        LockScreenActivity lock = reopen(new SignInMellevikAccount[1]);
        pressKeys(lock, APP_PIN);
        waitFor("the unlock", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("São Paulo", Steps.user(EMAIL).city);
    }

    @Test
    public void wrongPinsCountDownAndTheFourthLeadsToSigningInAndANewPin() {
        signIn();
        SignInMellevikAccount[] start = new SignInMellevikAccount[1];
        LockScreenActivity lock = reopen(start);
        pressKeys(lock, "0000");
        // The first wrong PIN reports 3 attempts left, so the remaining three wrong entries count
        // down to none. After the fourth, the forgot Wallet PIN dialog appears and forgotPin is
        // stored as "true".
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Incorrect PIN. 3 attempts left."));
        pressKeys(lock, "0000");
        pressKeys(lock, "0000");
        pressKeys(lock, "0000");
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("forgot Wallet PIN"));
        assertEquals("true", Util.getValuePreferences(lock, "forgotPin"));

        // Confirming the lockout dialog cancels the lock screen (RESULT_CANCELED) and opens
        // LoginActivity, with verify_email stored as "mcreate" before the sign-in that ends in PIN
        // creation.
        Steps.clickInDialog(R.id.tv_rightbtn);
        LoginActivity login = Steps.next(lock, LoginActivity.class);
        assertEquals("mcreate", Util.getValuePreferences(lock, "verify_email"));
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());

        // Signed in again with the password, the user creates a new PIN.
        type(login, R.id.ed_password, PASSWORD);
        click(login, R.id.btn_login);
        TwoFaAlert alert = Steps.await(login, TwoFaAlert.class);
        click(alert, R.id.tv_ok);
        SMSOTPActivity otp = Steps.await(alert, SMSOTPActivity.class);
        // lastOtp reads the code that the backend store last issued for EMAIL, so the SMS step can
        // be passed without a fixed code.
        pressKeys(otp, BackendServer.store().lastOtp(EMAIL));
        LockScreenActivity create = Steps.await(otp, LockScreenActivity.class);
        assertTrue(texts(create), texts(create).contains("Create a PIN"));
        // Creation asks for the PIN twice, first to create and then to confirm; only after both
        // does the app lock accept "9753".
        pressKeys(create, "9753");
        pressKeys(create, "9753");
        waitFor("the new PIN", create::isFinishing);
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("9753"));
    }

    @Test
    public void forgotPinLinkLeadsToSignIn() {
        signIn();
        LockScreenActivity lock = reopen(new SignInMellevikAccount[1]);
        // The link route differs from the lockout route: a "Forgot PIN?" dialog is confirmed with
        // tv_ok instead of tv_rightbtn, yet it stores the same forgotPin flag.
        click(lock, R.id.tv_forgotpin);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Forgot PIN?"));
        Steps.clickInDialog(R.id.tv_ok);
        assertNotNull(Steps.started(lock, LoginActivity.class));
        assertTrue(lock.isFinishing());
        // The sign-in that follows creates a new PIN (see the test above).
        assertEquals("true", Util.getValuePreferences(lock, "forgotPin"));
    }

    @Test
    public void changingThePinInSettingsReplacesIt() {
        SettingsActivity settings = Steps.settings(signIn());
        click(settings, R.id.ll_changepin);
        LockScreenActivity lock = Steps.next(settings, LockScreenActivity.class);
        assertTrue(texts(lock).contains("Enter your current PIN"));
        pressKeys(lock, APP_PIN);
        assertTrue(texts(lock).contains("Create a new PIN"));
        // Entering the current PIN again as the new one is refused with a toast and the screen
        // stays on the new-PIN step, so "8642" is then taken as the new PIN and asked for once
        // more to confirm.
        pressKeys(lock, APP_PIN);
        assertEquals(lock.getString(R.string.new_pin_cant_same_as_old), ShadowToast.getTextOfLatestToast());
        pressKeys(lock, "8642");
        assertTrue(texts(lock).contains("Confirm your PIN"));
        pressKeys(lock, "8642");
        waitFor("the new PIN", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // Both checks are needed: the new PIN must pass and the old APP_PIN must fail, which shows
        // the PIN was replaced rather than added.
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("8642"));
        assertFalse(LockManager.getInstance().getAppLock().checkPasscode(APP_PIN));
    }
}
