/*
 * Tests the app's handling of pushes from the backend. Each test checks the effect of one push:
 * the system notification and its tap, the in-app inbox rows and threads, a started
 * balance-refresh service, the earnings popup, and the KYC refresh. Pushes are built as JSON
 * strings here or from a real seed transaction through transactionPush. Screens started by the app
 * itself, not by a screen, are found through nextFromApp.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mellevik.org.ChatScreenActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.money.MoneyTest;
import com.mellevik.org.notifications.NotificationActivity;
import com.mellevik.org.psigen.PsigenEarningActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;

/** J31: pushes, the system notification they raise, the in-app inbox and the popups. */
public class PushTest extends ServiceSteps {

    /** The data of an earnings push as the backend sends it ("Earnings" key). */
    static String earningsPush(String text) {
        // The same text becomes both Message and HtmlMessage, so the notification and the inbox
        // row can each show it. DateTime fixes the time the inbox displays.
        return "{\"ClientCode\":\"MELLEVIK\",\"HtmlMessage\":\"" + text + "\",\"TransactionType\":\"Sender\","
                + "\"PaymentType\":\"Earnings\",\"MessageType\":\"EARNINGS\",\"Message\":\"" + text + "\","
                + "\"Transtype\":\"earn\",\"MobileNo\":\"\",\"DateTime\":\"2026-12-17T10:00:00\",\"Category\":\"earn\","
                + "\"clienticon\":\"\",\"icon\":\"\",\"receipt\":\"USDT\",\"currency_type\":\"USDT\",\"transactioninfo\":\"\"}";
    }

    /**
     * A report push that carries the three figures the earnings popup must show.
     */
    static final String EARNINGS_REPORT = "{\"ClientCode\":\"MELLEVIK\",\"Message\":\"Daily report\",\"HtmlMessage\":\"Daily report\","
            + "\"PaymentType\":\"Earnings\",\"user_earnings\":\"4.65\",\"total_earnings\":\"120.50\",\"average\":\"3.10\","
            + "\"earning_perc\":\"2\",\"DateTime\":\"2026-12-17T10:00:00\"}";

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushIsNotifiedAndTappingItOpensTheApp() throws Exception {
        signIn();
        push("Earnings", earningsPush("You earned 0.13 USDT today"));
        // Exactly one notification is raised for the push.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("You earned 0.13 USDT today", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // the system's notification settings name the channel, not the message
        assertEquals("Mellevik", String.valueOf(notifications().getNotificationChannel(shown.getChannelId()).getName()));
        // Firing the content intent and idling the main looper acts out a tap on the notification.
        // The app then opens its launcher screen and clears the notification.
        shown.contentIntent.send();
        idle();
        nextFromApp(SignInMellevikAccount.class);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void theInboxListsThePushAndOpeningItsThreadReadsIt() {
        DashboardActivity dashboard = signIn();
        push("Earnings", earningsPush("You earned 0.13 USDT today"));
        click(dashboard, R.id.ll_notif);
        Activity inbox = next(dashboard, NotificationActivity.class);
        // Row lines: title, message, DateTime formatted as day, month, year and 12-hour time, and
        // an unread count of 1.
        assertEquals("Earnings\nYou earned 0.13 USDT today\n17 Dec 2026 10:00 AM\n1\n", texts(row(inbox, "Earnings")));
        clickText(inbox, "Earnings");
        Activity thread = next(inbox, ChatScreenActivity.class);
        assertTrue(texts(thread), texts(thread).contains("You earned 0.13 USDT today"));
        // Marking the thread read happens after the thread opens, so the looper is run inside the
        // wait. The count line then drops out of the row.
        waitFor("the thread to be marked read", () -> {
            idle();
            return texts(row(inbox, "Earnings")).equals("Earnings\nYou earned 0.13 USDT today\n17 Dec 2026 10:00 AM\n");
        });
    }

    /** Maria sends the user ETH; returns the push the backend then sends the user about it. */
    static String ethReceived(String amount) {
        // Another member sends ETH to the user's wallet address through the backend, which records
        // the transfer as the newest transaction.
        MoneyTest.backend("maria@example.test", "mobileWithdrawRequest", "wallet_symbol", "ETH",
                "amount", amount, "wallet_address", wallet(EMAIL, "ETH").address, "description", "", "two_fa", "112233");
        List<Store.Txn> all = seed().transactions;
        // The empty arrays keep only the default fields taken from the transaction.
        return transactionPush(all.get(all.size() - 1), "Receiver", "Transfer", "ETH", "You received " + amount + " ETH",
                new String[0][], new String[0][]);
    }

    @Test
    public void aReceivedTransferRefreshesTheBalancesOnThePhone() {
        signIn();
        push("TransactionFCM", ethReceived("0.1"));
        Intent refresh = startedService(TransHistoryService.class);
        assertNotNull("the balances' refresh was not started", refresh);
        // Robolectric only records the service start, so the service is built and started by hand
        // with the recorded intent.
        Robolectric.buildService(TransHistoryService.class, refresh).create().startCommand(0, 1);
        // The new balance lands in the app's local database, and the wait polls it there.
        waitFor("the new ETH balance on the phone",
                () -> "1.35".equals(MellevikApplication.getDBInstance().getCurencyByType("ETH").getBalance()));
    }

    @Test
    public void theInboxShowsAThreadsNewestMessage() {
        DashboardActivity dashboard = signIn();
        push("TransactionFCM", ethReceived("0.1"));
        push("TransactionFCM", ethReceived("0.2"));
        click(dashboard, R.id.ll_notif);
        Activity inbox = next(dashboard, NotificationActivity.class);
        // Both pushes fall into the same Transfer thread: the row shows the newer 0.2 ETH message
        // and a count of 2.
        assertEquals("Transfer\nYou received 0.2 ETH\n17 Dec 2026 10:00 AM\n2\n", texts(row(inbox, "Transfer")));
    }

    @Test
    public void anEarningsReportPushOpensItsPopup() {
        // The profile counts as loaded once the dashboard has fetched it, as when the user comes back to the app.
        awayAndBack(signIn());
        push("totalEarnings", EARNINGS_REPORT);
        // The popup is started from the application context, not from a screen, so it is looked up
        // among the app's own starts.
        Activity popup = nextFromApp(PsigenEarningActivity.class);
        String shown = texts(popup);
        assertTrue(shown, shown.contains("4.65") && shown.contains("120.50") && shown.contains("3.10"));
    }

    @Test
    public void pushesAboutTheProfileAreIgnoredBeforeSignIn() {
        open(SignInMellevikAccount.class);
        push("totalEarnings", EARNINGS_REPORT);
        Intent started;
        // Every activity the app started is drained. A start without a component maps to "" and so
        // cannot match the popup.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(started), PsigenEarningActivity.class.getName().equals(
                    started.getComponent() == null ? "" : started.getComponent().getClassName()));
        }
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void theKycDecisionPushRefreshesTheKycState() {
        DashboardActivity dashboard = signIn();
        awayAndBack(dashboard);
        assertEquals("1", Util.getValuePreferences(dashboard, "kycBtn"));
        // Changing the backend's user first means the refresh the push triggers fetches the
        // approved status.
        user(EMAIL).kyc_status = "approved";
        push("kyc_info", "{\"ClientCode\":\"MELLEVIK\",\"Message\":\"KYC approved\",\"HtmlMessage\":\"Your identity is verified.\","
                + "\"PaymentType\":\"KYC\",\"DateTime\":\"2026-12-17T09:00:00\",\"icon\":\"\",\"client_icon\":\"\"}");
        waitFor("the refreshed details", () -> "approved".equals(Util.getValuePreferences(dashboard, "kycVerif")));
        // kycBtn moves from "1" to "2" once the refreshed details are stored.
        assertEquals("2", Util.getValuePreferences(dashboard, "kycBtn"));
        click(dashboard, R.id.ll_notif);
        Activity inbox = next(dashboard, NotificationActivity.class);
        assertTrue(texts(inbox), texts(inbox).contains("Your identity is verified."));
    }
}
