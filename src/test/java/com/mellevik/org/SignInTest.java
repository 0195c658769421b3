/*
 * Drives the launcher screen and the login form with the base class's click, type and follow
 * helpers, against the in-process backend reset to its seed data before each test.
 */
package com.mellevik.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;


/** J1 and J3: the launcher's sign-in page, signing in to the dashboard, a wrong password. */
public class SignInTest extends AppTest {

    @Test
    public void freshInstallShowsTheSignInPage() {
        String page = texts(open(SignInMellevikAccount.class));
        assertTrue(page, page.contains("Create new account"));
        assertTrue(page, page.contains("Sign in"));
    }

    @Test
    public void signingInReachesTheDashboardWithTheBackendsWallets() {
        DashboardActivity dashboard = signIn();
        String shown = texts(dashboard);
        assertTrue(shown, shown.contains("BTC") && shown.contains("ETH") && shown.contains("LTC"));
        // The full sign-in must leave a non-empty PASSCODE and token in the preferences, and a
        // profile row in the database.
        assertFalse(Util.getValuePreferences(dashboard, "PASSCODE").isEmpty());
        assertFalse(Util.getValuePreferences(dashboard, "token").isEmpty());
        assertTrue(MellevikApplication.getDBInstance().isProfileExists());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        Activity login = follow(start);
        type(login, R.id.ed_email, EMAIL);
        // This differs from the seeded PASSWORD, and the backend's refusal comes back as a dialog,
        // which is one of the two things waitForAnswer stops on.
        type(login, R.id.ed_password, "000000");
        click(login, R.id.btn_login);
        waitForAnswer(login);
        assertTrue(dialogTexts(), dialogTexts().toLowerCase().contains("password"));
        assertFalse(login.isFinishing());
        // Nothing was started, so the login form did not move on.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
