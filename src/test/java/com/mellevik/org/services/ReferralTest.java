/*
 * Tests the referral features against the shared seed: the invite code and its share intent, the
 * team list with referral levels, the monthly earnings overview, and setting an upliner's code.
 * uplinerDialog relaunches the dashboard state so that the code dialog appears, and enterCode
 * submits it. The outcomes are checked in the backend's user record and in the app's stored
 * preferences.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.MyEarningsActivity;
import com.mellevik.org.activity.ReferalUsersList;
import com.mellevik.org.fragment.InviteActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J25: inviting friends, the referral tree, the earnings overview and the upliner's code. */
public class ReferralTest extends ServiceSteps {

    @Test
    public void inviteSharesTheCodeAndListsTheReferredMembers() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_invite);
        Activity invite = next(dashboard, InviteActivity.class);
        assertTrue(texts(invite), texts(invite).contains("ALEX101"));
        click(invite, R.id.tv_share);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The share goes through a chooser, and the real ACTION_SEND intent is wrapped in the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("ALEX101"));

        click(invite, R.id.ll_download);
        Activity team = next(invite, ReferalUsersList.class);
        waitForText(team, "Jonas Dahl");
        // Maria joined with Alex's code, Jonas with Maria's: levels 1 and 2.
        assertEquals("Maria Lund\nmari*@example.test\n+4798765432\n1\n", texts(row(team, "Maria Lund")));
        assertEquals("Jonas Dahl\njona*@example.test\n+4790011223\n2\n", texts(row(team, "Jonas Dahl")));
    }

    @Test
    public void theEarningsOfAPastMonthAddTheInvestmentAndTheReferralParts() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_earnings);
        Activity earnings = next(dashboard, MyEarningsActivity.class);
        // The current period has no earnings, so a past year and month must be picked.
        waitForText(earnings, "No records");
        click(earnings, R.id.tv_yearSelection);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2024");
        // Each pick loads the list again; the user waits for it before the next pick.
        waitFor("the year's earnings", () -> earnings.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        click(earnings, R.id.tv_monthSelection);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "March");
        // 200 USDT at 2 % a month and Maria's 100 USDT at 0.5 % a month for Alex, over 31 days.
        waitForText(earnings, "Total earnings this month: 4.65 USDT");
        String shown = texts(earnings);
        // Worked numbers: that day's 0.13 plus 0.02 gives 0.15, and 31 such days give the 4.65
        // total asserted above.
        assertTrue(shown, shown.contains("2024-03-31\nInvestment 0.13 USDT, referral 0.02 USDT\n0.15"));
    }

    /**
     * Back in the app, the dashboard refreshes the profile (which says no upliner's code is set)
     * and offers the code on the earn tab.
     */
    private static Dialog uplinerDialog(DashboardActivity dashboard) {
        awayAndBack(dashboard);
        // A status of 1 in the preferences marks the profile as refreshed with no upliner's code
        // set.
        waitFor("the refreshed profile", () -> Util.getIntValuePreferences(dashboard, "refCodeStatus") == 1);
        tab(dashboard, "Psigen");
        waitForDialog("Referred by a friend?");
        return ShadowDialog.getLatestDialog();
    }

    private static void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_referal_code)).setText(code);
        clickIn(dialog.getWindow().getDecorView(), R.id.btn_ok);
    }

    @Test
    public void anUnknownCodeOrOneFromTheOwnTeamIsRefused() {
        DashboardActivity dashboard = signIn();
        Dialog dialog = uplinerDialog(dashboard);
        // The same dialog is reused after each refusal, so both codes are tried within one
        // session.
        enterCode(dialog, "NOPE99");
        waitForDialog("Invalid referral code");
        clickDialog("OK");
        enterCode(dialog, "JONAS103");
        waitForDialog("This member was referred by you");
        assertEquals("", user(EMAIL).upliner_code);
        // Neither refusal changes the backend's user or the stored status.
        assertEquals(1, Util.getIntValuePreferences(dashboard, "refCodeStatus"));
    }

    @Test
    public void aValidCodeMakesItsOwnerTheUpliner() {
        // This removes the other member from the user's own team, since the test above shows a
        // code from one's own team is refused. The seed is restored after the test.
        user("maria@example.test").upliner_code = "";
        DashboardActivity dashboard = signIn();
        Dialog dialog = uplinerDialog(dashboard);
        enterCode(dialog, "MARIA102");
        waitForDialog("Updated Successfully");
        assertFalse(dialog.isShowing());
        assertEquals("MARIA102", user(EMAIL).upliner_code);
        // On success the status becomes 2, and the upliner's name is stored for display.
        assertEquals(2, Util.getIntValuePreferences(dashboard, "refCodeStatus"));
        assertEquals("Maria Lund", Util.getValuePreferences(dashboard, "uplinerrnamerefcode"));
    }
}
