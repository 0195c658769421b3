/*
 * Signs the seeded member in, then changes the account's state on the backend, by a push to the
 * messaging service, or both. It checks how the app answers: notice screens for deactivation and
 * maintenance, refusals at unlock and sign-in, a freeze dialog instead of the exchange, and a
 * store link before unlocking. onTop sets the system's task list before pushes whose handling
 * looks at the front screen. reopen restarts the launcher, which goes straight to the lock screen
 * once a PIN is set.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.mellevik.org.AppTest;
import com.mellevik.org.DeActiveDialogActivity;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.MaintenanceDialogActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.ExchangeNewActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;


/** J39: a deactivated account, maintenance, a frozen account and a forced upgrade. */
public class AccountStateTest extends AppTest {

    /** The system's task list with this screen on top (the push service asks which screen is in front). */
    private static void onTop(Class<? extends Activity> screen) {
        // Each call replaces the whole list with this single task, based on the launcher, so the
        // previous top screen is forgotten.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), SignInMellevikAccount.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * The launcher is handed back through the array, so a caller can later pass it the lock
     * screen's result, as the frozen-account test does.
     */
    private static LockScreenActivity reopen(SignInMellevikAccount[] start) {
        start[0] = open(SignInMellevikAccount.class);
        return Steps.next(start[0], LockScreenActivity.class);
    }

    @Test
    public void aDeactivationPushShowsTheNoticeUntilTheAccountIsActiveAgain() {
        DashboardActivity dashboard = signIn();
        onTop(DashboardActivity.class);
        push("DeactiveAccountFCM", "{\"status\":\"Deactivated\",\"message\":\"Your account was deactivated by support.\"}");
        DeActiveDialogActivity notice = Steps.await(dashboard, DeActiveDialogActivity.class);
        assertTrue(texts(notice).contains("Your account was deactivated by support."));

        // The notice is now in front, so the next push is handled with it on top.
        onTop(DeActiveDialogActivity.class);
        push("ActivedAccountFCM", "{\"status\":\"Activated\"}");
        waitFor("the notice to close", notice::isFinishing);
        // Reactivation clears the stored Deactivated value to an empty string.
        assertEquals("", Util.getValuePreferences(dashboard, "Deactivated"));
    }

    @Test
    public void aDeactivatedAccountNeitherUnlocksNorSignsIn() {
        signIn();
        // Only the backend record changes; the app meets the change at the next unlock's request.
        Steps.user(EMAIL).status = 0;
        LockScreenActivity lock = reopen(new SignInMellevikAccount[1]);
        pressKeys(lock, APP_PIN);
        waitFor("the refusal", () -> Steps.dialogText().contains("Your account is deactivated."));
        // The refusal's right button closes the lock screen with RESULT_CANCELED instead of a PIN
        // result.
        Steps.clickInDialog(R.id.tv_rightbtn);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());

        // Opened directly, so the form's own request is shown to be refused too.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ed_email, EMAIL);
        type(login, R.id.ed_password, PASSWORD);
        click(login, R.id.btn_login);
        waitFor("the refusal", () -> Steps.dialogText().contains("deactivated"));
    }

    @Test
    public void maintenanceShowsItsNoticeOnEveryScreenUntilItEnds() {
        DashboardActivity dashboard = signIn();
        onTop(DashboardActivity.class);
        push("MaintenanceModeFCM", "{\"status\":\"1\",\"result\":\"1\",\"message\":\"Back at 14:00 UTC.\"}");
        MaintenanceDialogActivity notice = Steps.await(dashboard, MaintenanceDialogActivity.class);
        assertTrue(texts(notice).contains("Back at 14:00 UTC."));

        // Any other screen that comes to the front shows it again.
        Steps.settings(dashboard);
        assertNotNull(Steps.started(dashboard, MaintenanceDialogActivity.class));

        onTop(MaintenanceDialogActivity.class);
        push("MaintenanceModeFCM", "{\"status\":\"0\",\"result\":\"0\",\"message\":\"\"}");
        waitFor("the notice to close", notice::isFinishing);
        Steps.settings(dashboard);
        // After the push with status 0, the same move starts no notice.
        assertEquals(null, Steps.started(dashboard, MaintenanceDialogActivity.class));
    }

    @Test
    public void aFrozenAccountCannotOpenTheExchange() {
        DashboardActivity dashboard = signIn();
        // Both sides learn of the freeze: the backend's set of frozen ids, and, through the push,
        // the freeze_status preference.
        Steps.frozenAccounts().add(Steps.user(EMAIL).id);
        push("FreezedAccountFCM", "{\"status\":\"Freezed\"}");
        waitFor("the frozen flag", () -> Util.getIntValuePreferences(dashboard, "freeze_status") == 1);

        SignInMellevikAccount[] start = new SignInMellevikAccount[1];
        LockScreenActivity lock = reopen(start);
        pressKeys(lock, APP_PIN);
        waitFor("the unlock", lock::isFinishing);
        // The launcher started the lock screen for result and moves on to the dashboard only once
        // it receives it.
        returnResult(start[0], lock);
        DashboardActivity again = Steps.next(start[0], DashboardActivity.class);
        Steps.drawer(again, R.id.ll_exchange);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(again.getString(R.string.freeze_mesg)));
        // The drawer entry shows the freeze message in a dialog and does not open the exchange.
        assertEquals(null, Steps.started(again, ExchangeNewActivity.class));
    }

    @Test
    public void anOutdatedAppMustBeUpgradedToUnlock() {
        signIn();
        // Raising the backend's force-update threshold makes the next unlock answer with the
        // upgrade notice.
        Steps.backendSettings().force_update_below = "2.0";
        LockScreenActivity lock = reopen(new SignInMellevikAccount[1]);
        pressKeys(lock, APP_PIN);
        waitFor("the upgrade notice", () -> Steps.dialogText().contains("A new version of the app is available"));
        // The dialog's right button opens the store page for the app's package and finishes the
        // lock screen.
        Steps.clickInDialog(R.id.tv_rightbtn);
        Intent store = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.mellevik.org"));
        assertTrue(lock.isFinishing());
    }
}
