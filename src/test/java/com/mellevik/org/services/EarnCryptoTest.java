/*
 * Drives the earn-crypto tab under Robolectric and checks each outcome against the backend's Store
 * as well as against the screen text. The helpers find the seeded position E5001 and the last mail
 * in the store, so tests can assert state that no screen shows, such as a status that changes only
 * once the mail's link is opened. Joining runs from the package screen through a confirmation
 * dialog and a fingerprint screen to the PIN pad. Any backend change a test needs is made before
 * signIn, so that the first load of the tab already sees it.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.psigen.EarnCryptoEarningsActivity;
import com.mellevik.org.psigen.EarningsActivity;
import com.mellevik.org.psigen.PayPsigenActivity;
import com.mellevik.org.psigen.PsigenChooseType;
import com.mellevik.org.psigen.PsigenEarningActivity;
import com.mellevik.org.psigen.PsigenFingerPayActivity;
import com.mellevik.org.psigen.PsigenPackageActivity;
import com.mellevik.org.psigen.PsigenPackageWithdrawDetail;
import com.mellevik.org.wallets.Screens;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import backend.Store;

/** J28: the earn-crypto ("Psigen") tab: positions, withdrawal, earnings and referrals, joining. */
public class EarnCryptoTest extends ServiceSteps {

    private static Store.EarnPosition alexsPackage() {
        // Linear search of the seeded positions. Throwing AssertionError rather than returning
        // null makes a missing seed fail with its id instead of a later NullPointerException.
        for (Store.EarnPosition p : seed().earn_positions) {
            if (p.id.equals("E5001")) {
                return p;
            }
        }
        throw new AssertionError("no E5001");
    }

    /** The user opens the link of the last mail the backend sent (as from the mail app). */
    private static String openLinkOfLastMail() throws Exception {
        // Only the newest mail counts, so this must be called right after the action that sent it.
        // An empty mailbox makes get(-1) throw.
        List<Store.Mail> mails = store().mails();
        String body = mails.get(mails.size() - 1).body;
        // Takes everything from the first "http" to the end of the body, so the link must be the
        // last thing in the mail. A body without "http" makes indexOf return -1, and substring(-1)
        // throws.
        String link = body.substring(body.indexOf("http"));
        // Fetching the link stands in for the user's tap. The response body is read fully and
        // decoded as UTF-8 so that tests can search it for the backend's confirmation text.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the package's "withdraw" and returns the confirmation dialog. */
    private static Dialog withdrawConfirmation(Fragment earn, String state) {
        // The package row is matched by its amount, because the tab fills in asynchronously after
        // it opens.
        waitFor("the package", () -> texts(earn.getView()).contains("200 USDT"));
        // The withdraw control is found by its label. That label depends on the package's state,
        // for example "Ready to withdraw" or a "Locked until" date, so the caller passes it in.
        clickText(earn.getView(), state);
        waitForDialog("Confirm withdrawal");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anEndedPackageIsWithdrawnOnceTheMailIsConfirmed() throws Exception {
        DashboardActivity dashboard = signIn();
        BigDecimal before = balance(EMAIL, "USDT");
        Fragment earn = tab(dashboard, "Psigen");
        Dialog confirm = withdrawConfirmation(earn, "Ready to withdraw");
        // 200 USDT back, plus 6 months at 2 % a month, no penalty.
        String shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("224.26666606") && shown.contains("Penalty\n0.00 USDT"));
        clickIn(confirm.getWindow().getDecorView(), R.id.tv_ok);
        // Confirming only requests the withdrawal. The next three assertions show the status is in
        // progress while the balance is still exactly what it was.
        waitForDialog("Withdrawal requested. Please confirm it from your e-mail.");
        assertEquals("WITHDRAW IN PROGRESS", alexsPackage().status);
        assertEquals(0, before.compareTo(balance(EMAIL, "USDT")));

        // Opening the mail's link is what pays out. Afterwards the balance has grown by exactly
        // the shown 224.26666606 and the status reads "Withdrawn".
        assertTrue(openLinkOfLastMail().contains("paid out: 224.26666606 USDT"));
        assertEquals("Withdrawn", alexsPackage().status);
        assertEquals(0, before.add(new BigDecimal("224.26666606")).compareTo(balance(EMAIL, "USDT")));
    }

    @Test
    public void withdrawingDuringTheLockInShowsThePenaltyAndCancelChangesNothing() {
        // Moves the join date to one month before now (UTC, second precision, no zone suffix), so
        // the package is inside its lock-in. This happens before signIn so the tab's first load
        // sees the change.
        alexsPackage().joined = LocalDateTime.now(ZoneOffset.UTC).minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        DashboardActivity dashboard = signIn();
        Fragment earn = tab(dashboard, "Psigen");
        waitFor("the package", () -> texts(earn.getView()).contains("Locked until"));
        // The "Locked until" label ends with a date that depends on the current time. It is cut
        // out of the live text, up to the line break, and used as the exact text to tap.
        String lockedUntil = texts(earn.getView()).substring(texts(earn.getView()).indexOf("Locked until"));
        Dialog confirm = withdrawConfirmation(earn, lockedUntil.substring(0, lockedUntil.indexOf('\n')));
        String shown = texts(confirm.getWindow().getDecorView());
        // 10 % of 200 USDT is kept back while the package is locked: 200 - 20 + a month's 4 USDT.
        assertTrue(shown, shown.contains("Penalty\n20.00 USDT") && shown.contains("183.9999999"));
        // tv_cancle is the dialog's cancel button. After cancelling, the status stays "ACTIVE", so
        // no withdrawal was requested.
        clickIn(confirm.getWindow().getDecorView(), R.id.tv_cancle);
        assertEquals("ACTIVE", alexsPackage().status);
    }

    @Test
    public void aPackageShowsItsDetailsAndTheReferralsTheirCommission() {
        DashboardActivity dashboard = signIn();
        Fragment earn = tab(dashboard, "Psigen");
        waitFor("the package", () -> texts(earn.getView()).contains("200 USDT"));
        // The package row opens its details when its join time, as the tab prints it, is tapped.
        clickText(earn.getView(), "05/01/2024 10:00 AM");
        Activity detail = next(dashboard, PsigenPackageWithdrawDetail.class);
        String shown = texts(detail);
        // A lock-in ending six months after the join time matches the position's six-month term.
        // "Earned" is the payout of the first test minus the 200 USDT principal: 224.26666606 -
        // 200 = 24.26666606.
        assertTrue(shown, shown.contains("Lock-in ends\n2024-07-05 10:00:00") && shown.contains("Earned\n24.26666606")
                && shown.contains("Transaction\nE5001"));

        // The floating button must be expanded first, or its fabLayout1 item cannot be clicked.
        clickIn(earn.getView(), R.id.fabs);
        clickIn(earn.getView(), R.id.fabLayout1);
        Activity rewards = next(dashboard, EarnCryptoEarningsActivity.class);
        // Maria's 100 USDT package earns Alex 0.5 % a month.
        waitForText(rewards, "maria@example.test");
        assertTrue(texts(rewards), texts(rewards).contains("maria@example.test\nLevel\n1 \n100.00\n100 USDT"));
    }

    @Test
    public void anEarlierYearKeepsItsLabelWhenTheEarningsTurnMonthly() {
        DashboardActivity dashboard = signIn();
        Fragment earn = tab(dashboard, "Psigen");
        waitFor("the package", () -> texts(earn.getView()).contains("200 USDT"));
        clickIn(earn.getView(), R.id.fabs);
        clickIn(earn.getView(), R.id.fabLayout1);
        Activity rewards = next(dashboard, EarnCryptoEarningsActivity.class);
        // The rewards screen opens on a view with no records. Choosing 2024 and switching to
        // monthly is what brings the earnings into view.
        waitForText(rewards, "No records");
        click(rewards, R.id.tv_yearSelection);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2024");
        click(rewards, R.id.tv_monthly);
        // Alex's package earned from January to July 2024.
        waitForText(rewards, "January 2024");
        String shown = texts(rewards);
        // The year selector still reads 2024 after the switch to monthly. Without that check, a
        // reset of the label to the current year would go unnoticed.
        assertTrue(shown, shown.contains("Daily\nMonthly\n2024\n"));
    }

    /**
     * On the package screen: 100 USD paid in USDT, locked for 6 months, confirmed with the terms
     * and paid with the transaction PIN; returns once the result is shown.
     */
    private static void join(Activity packages) {
        waitForText(packages, "100 USDT");
        // Choosing the amount and then the term opens the confirmation dialog. The terms box must
        // be ticked before OK, or the flow stops at the dialog.
        clickText(packages, "100 USDT");
        clickText(packages, "6 Months");
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(confirm), texts(confirm).contains("$ 100.00"));
        clickIn(confirm, R.id.iv_terms_conditions);
        clickIn(confirm, R.id.tv_ok);
        Activity finger = next(packages, PsigenFingerPayActivity.class);
        // This click goes past the fingerprint offer to the PIN pad. TRANSACTION_PIN only works
        // once setUpTransactionPin has run in the calling test.
        click(finger, R.id.tv_enableFingerPrint);
        pressKeys(next(finger, PayPsigenActivity.class), TRANSACTION_PIN);
        // Waits for the result dialog showing both the USD price and the USDT amount, so callers
        // can read dialogTexts at once.
        waitForDialog("$100.00 USD\n100 USDT");
    }

    /** The last position the backend holds: the one just joined. */
    private static Store.EarnPosition joined() {
        // Relies on the backend appending new positions at the end. It throws if the list is
        // empty.
        return seed().earn_positions.get(seed().earn_positions.size() - 1);
    }

    @Test
    @Config(qualifiers = Screens.TALL)
    public void aPackageJoinedForOneselfIsPaidWithThePinAndListedOnTheTab() {
        DashboardActivity dashboard = signIn();
        // The PIN must exist before joining, because the payment step asks for it.
        setUpTransactionPin(dashboard);
        BigDecimal before = balance(EMAIL, "USDT");
        Fragment earn = tab(dashboard, "Psigen");
        click(dashboard, R.id.ll_join);
        Activity type = next(dashboard, PsigenChooseType.class);
        click(type, R.id.btn_continue);
        join(next(type, PsigenPackageActivity.class));
        assertTrue(dialogTexts(), dialogTexts().contains("Success"));
        assertTrue(dialogTexts(), dialogTexts().contains("Your purchase of 100.00 USD / 100 USDT was successful."));
        assertEquals(user(EMAIL).id, joined().user);
        assertEquals(6, joined().months);
        // Exactly 100 USDT leaves the wallet, matching the 100 USD package.
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(balance(EMAIL, "USDT")));

        clickDialog("OK");
        comeBack(dashboard);
        // comeBack returns to the dashboard. The new 100 USDT row shows only after the tab
        // reloads.
        waitFor("the new package on the tab", () -> texts(earn.getView()).contains("100 USDT"));
    }

    @Test
    public void aPackageJoinedForAFriendAsksForTheirNameAndEmailAndIsTheirs() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        BigDecimal before = balance(EMAIL, "USDT");
        tab(dashboard, "Psigen");
        click(dashboard, R.id.ll_join);
        Activity type = next(dashboard, PsigenChooseType.class);
        click(type, R.id.tv_friend);
        click(type, R.id.btn_continue);
        // Continuing with the friend option but no name only shows this dialog. No package screen
        // is started, as the assertNull below proves.
        assertTrue(dialogTexts(), dialogTexts().contains("Please enter your friend's name."));
        clickDialog("OK");
        assertNull(started(type, PsigenPackageActivity.class));
        type(type, R.id.et_name, "Maria Lund");
        type(type, R.id.et_email, "maria@example.test");
        click(type, R.id.btn_continue);
        Activity packages = next(type, PsigenPackageActivity.class);
        assertTrue(texts(packages), texts(packages).contains("Maria Lund") && texts(packages).contains("maria@example.test"));
        join(packages);
        assertTrue(dialogTexts(), dialogTexts().contains("Maria Lund\nEmail\nmaria@example.test"));
        // Maria holds the package; Alex paid for it.
        assertEquals(user("maria@example.test").id, joined().user);
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(balance(EMAIL, "USDT")));
    }

    @Test
    public void theEarningsReportLeadsToTheDailyEarnings() {
        // Goes away and back first so the app is in the background state in which the push is
        // handled.
        awayAndBack(signIn());
        push("totalEarnings", PushTest.EARNINGS_REPORT);
        Activity report = nextFromApp(PsigenEarningActivity.class);
        click(report, R.id.ll_trading);
        // The app opens again through its start page and the lock, then the earnings.
        SignInMellevikAccount start = open(SignInMellevikAccount.class, shadowOf(report).getNextStartedActivity());
        Activity lock = follow(start);
        pressKeys(lock, APP_PIN);
        waitFor("the unlock", lock::isFinishing);
        // The lock's result is handed back to the start page, which then goes on to the dashboard
        // and from there to the earnings.
        returnResult(start, lock);
        DashboardActivity dashboard = next(start, DashboardActivity.class);
        Activity earnings = next(dashboard, EarningsActivity.class);
        // 24.27 is the package's 24.26666606 earned, rounded to two decimals.
        waitForText(earnings, "Total earnings this month:\n24.27");
    }
}
