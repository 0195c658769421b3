/*
 * Tests the subscription tab of the dashboard against the shared backend seed. The tests cover
 * buying a package for oneself, buying one for a friend, a purchase that is refused, withdrawing
 * once the lock-in is over, and a locked entry. The helpers chain into one path: plusTab
 * relaunches the app so the tab is enabled, forWhom picks a package, and pay enters the
 * transaction PIN. Tests read and change seed entries directly, and ServiceSteps puts the seed
 * back after each test.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.evrplus.EvrPlusCancelActivity;
import com.mellevik.org.evrplus.EvrPlusSuccessActivity;
import com.mellevik.org.evrplus.EvrPlusWithdrawActivity;
import com.mellevik.org.evrplus.PayEvrPlusActivity;
import com.mellevik.org.evrplus.SelectEVRPlusPackage;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.psigen.PsigenChooseType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import backend.Store;

/** J29: "plus" subscriptions on their dashboard tab: subscribing (for oneself or a friend), withdrawing after the lock-in, details while locked. */
public class PlusTest extends ServiceSteps {

    /**
     * Returns the seeded subscription object itself, not a copy, so a test can change its fields
     * and the screens then read the changed data from the backend.
     */
    private static Store.EvrPlus subscription() {
        for (Store.EvrPlus s : seed().evrplus) {
            if (s.id.equals("V7001")) {
                return s;
            }
        }
        throw new AssertionError("no V7001");
    }

    /**
     * The tab appears once the dashboard has fetched the profile that enables it: signed in, back
     * in the app after a while, then opening the app again; returned once it lists the subscription.
     */
    private static Fragment plusTab(DashboardActivity signedIn, String subscription) {
        awayAndBack(signedIn);
        DashboardActivity dashboard = relaunch();
        Fragment plus = tab(dashboard, "Mellevik Plus");
        // The tab loads its list after it is shown, so a test waits until the expected line
        // appears instead of reading the view at once.
        waitFor("the subscriptions", () -> texts(plus.getView()).contains(subscription));
        return plus;
    }

    /** The tab's subscribe button and the package's row, which asks whom the package is for. */
    private static Activity forWhom(Fragment plus, String evr) {
        clickIn(plus.getView(), R.id.tv_subscribe);
        Activity packages = next(plus.getActivity(), SelectEVRPlusPackage.class);
        waitForText(packages, evr);
        clickText(packages, evr);
        // Returns the screen that asks whom the package is for, so a test can pick a friend before
        // paying.
        return next(packages, PsigenChooseType.class);
    }

    /** Signed in with a transaction PIN set up: on from the choice of whom it is for, and the PIN. */
    private static Activity pay(Activity forWhom) {
        click(forWhom, R.id.btn_continue);
        Activity pay = next(forWhom, PayEvrPlusActivity.class);
        // Pay does not wait for an outcome: each caller then waits for the success screen or for a
        // refusal dialog.
        pressKeys(pay, TRANSACTION_PIN);
        return pay;
    }

    private static Activity subscribe(Fragment plus, String evr) {
        return pay(forWhom(plus, evr));
    }

    /**
     * The PIN is set up before the tab opens because pay enters it. The tab is then awaited on the
     * seeded 500 EVR subscription.
     */
    private static Fragment plusTabWithPin() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        return plusTab(dashboard, "500 EVR");
    }

    @Test
    public void aPackageIsSubscribedWithThePinAndListedOnTheTab() {
        BigDecimal before = balance(EMAIL, "EVR");
        Fragment plus = plusTabWithPin();
        // Worked numbers: 1000 × 0.85 gives 850.00 USD, and 850 × 0.0125 × 6 gives 63.75 USD.
        Activity done = awaitStart(subscribe(plus, "1000 EVR"), EvrPlusSuccessActivity.class);
        // 1000 EVR at 0.85 USD, 1.25 % a month for six months.
        assertTrue(texts(done), texts(done).contains("Package\n$850.00 USD\nTokens\n1000 EVR\nLock-in period\n6 Months\nDividend after the period\n$63.75 USD"));
        // A new subscription is appended, so the last entry is the one just bought.
        Store.EvrPlus added = seed().evrplus.get(seed().evrplus.size() - 1);
        assertEquals("1000", added.amount);
        assertEquals(user(EMAIL).id, added.user);
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, and
        // "1000" would differ from "1000.00".
        assertEquals(0, before.subtract(new BigDecimal("1000")).compareTo(balance(EMAIL, "EVR")));

        click(done, R.id.btn_done);
        comeBack(plus.getActivity());
        waitFor("the new subscription on the tab", () -> texts(plus.getView()).contains("$850.00 USD\n1000 EVR"));
    }

    @Test
    public void aPackageSubscribedForAFriendIsPaidByTheSubscriberAndListedOnTheFriendsTab() {
        BigDecimal before = balance(EMAIL, "EVR");
        Fragment plus = plusTabWithPin();
        Activity type = forWhom(plus, "1000 EVR");
        click(type, R.id.tv_friend);
        type(type, R.id.et_email, "nobody@example.test");
        click(type, R.id.btn_continue);
        // With an e-mail but no name, the screen asks for the name before it goes on to the PIN.
        waitForDialog("Please enter your friend's name.");
        clickDialog("OK");
        type(type, R.id.et_name, "Jonas Dahl");
        pay(type);
        waitForDialog("No member uses the e-mail address nobody@example.test");
        clickDialog("OK");
        // Only the seeded subscription is left and the balance is unchanged, so the unknown
        // address was refused before anything was charged.
        assertEquals(1, seed().evrplus.size());
        assertEquals(0, before.compareTo(balance(EMAIL, "EVR")));

        // The first attempt ended on a dialog, so the purchase starts again from the tab.
        type = forWhom(plus, "1000 EVR");
        click(type, R.id.tv_friend);
        type(type, R.id.et_name, "Jonas Dahl");
        type(type, R.id.et_email, "jonas@example.test");
        Activity done = awaitStart(pay(type), EvrPlusSuccessActivity.class);
        assertTrue(texts(done), texts(done).contains("Jonas Dahl\n(jonas@example.test)"));
        assertEquals(0, before.subtract(new BigDecimal("1000")).compareTo(balance(EMAIL, "EVR")));
        click(done, R.id.btn_done);
        // Jonas signs in on the same phone after Alex has logged out.
        DashboardActivity alex = (DashboardActivity) plus.getActivity();
        comeBack(alex);
        drawer(alex, R.id.ll_settings);
        Activity settings = next(alex, SettingsActivity.class);
        click(settings, R.id.tv_logout);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_ok);
        Activity login = awaitStart(settings, LoginActivity.class);
        drain(login);
        DashboardActivity signedIn = signIn(login, "jonas@example.test", "777111");
        // (?s) lets the dot cross line breaks, and \b keeps the symbols whole words. So no ETH,
        // LTC or USDT appears anywhere on the friend's dashboard.
        assertFalse(texts(signedIn), texts(signedIn).matches("(?s).*\\b(ETH|LTC|USDT)\\b.*"));
        Fragment jonas = plusTab(signedIn, "$850.00 USD\n1000 EVR");
        // The friend's tab lists the gift but not the subscriber's own 500 EVR package.
        assertFalse(texts(jonas.getView()), texts(jonas.getView()).contains("500 EVR"));
    }

    @Test
    public void aPackageBeyondTheBalanceIsRefused() {
        BigDecimal before = balance(EMAIL, "EVR");
        Fragment plus = plusTabWithPin();
        subscribe(plus, "5000 EVR");
        waitForDialog("Insufficient balance: the package costs 5000 EVR");
        // Refused purchase: no new subscription and no change to the balance.
        assertEquals(1, seed().evrplus.size());
        assertEquals(0, before.compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void aSubscriptionPastItsLockInIsWithdrawnToTheWallet() {
        BigDecimal before = balance(EMAIL, "EVR");
        Fragment plus = plusTab(signIn(), "500 EVR");
        // 500 EVR at 0.85 USD.
        assertTrue(texts(plus.getView()), texts(plus.getView()).contains("$425.00 USD\n500 EVR\n15/01/2024 09:00 AM\nLock-in period over"));
        clickText(plus.getView(), "Withdraw");
        Activity withdraw = next(plus.getActivity(), EvrPlusWithdrawActivity.class);
        waitForText(withdraw, "Ready to withdraw");
        click(withdraw, R.id.btn_confirm);
        // Confirming opens a dialog, and its proceed button starts the withdrawal.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_proceed);
        waitForText(withdraw, "Done");
        assertEquals("WITHDRAWN", subscription().status);
        // The 500 EVR goes back to the wallet: the balance before plus 500 equals the balance
        // after.
        assertEquals(0, before.add(new BigDecimal("500")).compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void aLockedSubscriptionOnlyShowsItsDetails() {
        // Moves the join time to two months ago in UTC, in the seed's own pattern, so the
        // subscription is still within its lock-in. The @After restore undoes the change.
        subscription().joined = LocalDateTime.now(ZoneOffset.UTC).minusMonths(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        Fragment plus = plusTab(signIn(), "500 EVR");
        String shown = texts(plus.getView());
        assertTrue(shown, shown.contains("Locked") && !shown.contains("Withdraw"));
        clickText(plus.getView(), "500 EVR");
        Activity details = next(plus.getActivity(), EvrPlusCancelActivity.class);
        waitForText(details, "Locked");
        // While the subscription is locked, the details screen shows no confirm button, and the
        // status stays ACTIVE.
        assertFalse(details.findViewById(R.id.btn_confirm).isShown());
        assertEquals("ACTIVE", subscription().status);
    }
}
