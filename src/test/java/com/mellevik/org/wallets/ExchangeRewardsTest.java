/*
 * Tests the exchange, buy-by-card and rewards/redeem screens as they are reached from the
 * dashboard and its drawer. Most tests start from dashboardWithAccountDetails, because the
 * exchange entry depends on the exchangeTab flag that comes with the account details. The freeze
 * and card tests set that flag, freeze_status or indacoin_Tab directly in preferences and then
 * reopen the dashboard or redeem screen so the new values are read. The exchange test follows one
 * amount from the confirmation dialog to the success screen, the EVR history and the redeem
 * balance.
 */
package com.mellevik.org.wallets;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.TransactionSuccessActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.ExchangeNewActivity;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.cryptopayment.CardPayment;
import com.mellevik.org.managers.AppLockActivity;
import com.mellevik.org.psigen.RedeemActivity;
import com.mellevik.org.services.ServiceSteps;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J35 exchange and buy by card, J36 rewards and redeem: reached from the dashboard. */
@Config(qualifiers = Screens.TALL)
public class ExchangeRewardsTest extends AppTest {

    /**
     * The dashboard as it opens once the account details (exchange tab, limits) have arrived:
     * the app fetches them when it comes back from the background (MellevikApplication clears
     * AppLockActivity.isAPICalled), and the dashboard reads the tabs when it is created.
     */
    static DashboardActivity dashboardWithAccountDetails() {
        DashboardActivity first = signIn();
        // Clearing the flag lets the next dashboard open fetch the account details again.
        AppLockActivity.isAPICalled = false;
        Intent again = new Intent(first, DashboardActivity.class).putExtra("getProfile", true);
        DashboardActivity back = open(DashboardActivity.class, again);
        // The first instance was created before exchangeTab was saved, so it cannot show the tab;
        // the second open below is the one that reads it.
        waitFor("the account details", () -> Util.getIntValuePreferences(back, "exchangeTab") == 1);
        DashboardActivity dashboard = open(DashboardActivity.class, again);
        // The test also waits for the BTC wallet row, so callers start with the wallet list
        // loaded.
        waitFor("the wallets", () -> texts(dashboard).contains("BTC\n"));
        return dashboard;
    }

    @Test
    public void theHeadersExchangeButtonShowsTheRewardsAndTheLimits() {
        DashboardActivity dashboard = dashboardWithAccountDetails();
        click(dashboard, R.id.ly_evr_buy);
        Activity exchange = follow(dashboard);
        assertTrue(exchange instanceof ExchangeNewActivity);
        String shown = texts(exchange);
        assertTrue(shown, shown.contains("Exchange\n") && shown.contains("25.00 $"));
        // The limits 5, 5000 and 20000 are checked as shown text, straight from the account
        // details.
        assertTrue(shown, shown.contains("Minimum to exchange\n5\n") && shown.contains("5000\n") && shown.contains("20000\n"));
    }

    /**
     * An amount under the minimum is refused with the backend's words; an exchange confirmed at
     * the rate shown moves the rewards into the EVR wallet, as the EVR wallet and the rewards
     * (redeem) screen then show.
     */
    @Test
    public void rewardsAreExchangedForEvrAtTheRateShownAndTooLittleIsRefused() {
        DashboardActivity dashboard = dashboardWithAccountDetails();
        click(dashboard, R.id.ly_evr_buy);
        Activity exchange = follow(dashboard);
        // The rate fixes every conversion below, where the EVR amount is dollars / 0.85 shown to 8
        // decimals.
        assertTrue(texts(exchange), texts(exchange).contains("1 EVR = 0.85 $\n"));
        type(exchange, R.id.et_amount, "4");
        click(exchange, R.id.btn_action);
        // Worked number: 4 / 0.85 = 4.70588235294…, shown as 4.70588235.
        assertTrue(dialogTexts(), dialogTexts().contains("4 $ = 4.70588235 EVR"));
        Screens.clickInDialog(R.id.tv_rightbtn);
        // The dialog offers the conversion even for 4 $; the refusal appears only after
        // confirming, because 4 is under the minimum of 5.
        waitFor("the refusal", () -> dialogTexts().contains("The minimum to exchange is 5 $"));
        type(exchange, R.id.et_amount, "10");
        click(exchange, R.id.btn_action);
        // Worked number: 10 / 0.85 = 11.76470588235…, shown as 11.76470588.
        assertTrue(dialogTexts(), dialogTexts().contains("10 $ = 11.76470588 EVR"));
        Screens.clickInDialog(R.id.tv_rightbtn);
        Activity done = ServiceSteps.awaitStart(exchange, TransactionSuccessActivity.class);
        assertTrue(texts(done), texts(done).contains("You exchanged 10 $ for 11.76470588 EVR"));
        // Pending dashboard work is drained so the wallet list has the new balance before the EVR
        // row is opened.
        drain(dashboard);
        Screens.clickInRow(WalletListTest.walletTab(dashboard).getView().findViewById(R.id.rv), "EVR\n", R.id.ll_sub);
        Activity evr = open(TransHistoryActivityNew.class, Screens.nextScreen(dashboard));
        // The new balance 1532.26470588 is 1520.5 + 11.76470588, and the history shows the credit
        // as +11.76470588.
        waitFor("the new EVR balance", () -> texts(evr).contains("1532.26470588 EVR\n") && texts(evr).contains("+11.76470588 EVR\n"));
        drawer(dashboard, R.id.ll_redeem);
        Activity redeem = open(RedeemActivity.class, Screens.nextScreen(dashboard));
        // The reward balance drops from 25.00 to 15.00 because 10 $ were exchanged.
        assertTrue(texts(redeem), texts(redeem).contains("15.00\n"));
    }

    @Test
    public void aFrozenAccountCannotOpenTheExchange() {
        DashboardActivity signedIn = signIn();
        // Both flags are saved before the dashboard is reopened, so the new instance starts with
        // the exchange enabled but the account frozen.
        Util.saveIntValueInPrefrences(signedIn, "exchangeTab", 1);
        Util.saveIntValueInPrefrences(signedIn, "freeze_status", 1);
        DashboardActivity dashboard = open(DashboardActivity.class,
                new Intent(signedIn, DashboardActivity.class).putExtra("getProfile", true));
        drawer(dashboard, R.id.ll_exchange);
        assertTrue(dialogTexts(), dialogTexts().contains("frozen"));
        // Besides the dialog, no next screen may be started.
        assertNull(Screens.nextScreen(dashboard));
    }

    @Test
    public void theCardButtonOpensBuyingByCard() {
        DashboardActivity signedIn = signIn();
        // The card entry depends on indacoin_Tab, so it is set before the dashboard is reopened.
        Util.saveIntValueInPrefrences(signedIn, "indacoin_Tab", 1);
        DashboardActivity dashboard = open(DashboardActivity.class,
                new Intent(signedIn, DashboardActivity.class).putExtra("getProfile", true));
        click(dashboard, R.id.ly_cardpayment);
        Activity card = follow(dashboard);
        assertTrue(card instanceof CardPayment);
        assertTrue(texts(card), texts(card).contains("Buy with card"));
    }

    @Test
    public void redeemOpensWithARewardBalanceAndLeadsToTheExchange() {
        DashboardActivity dashboard = dashboardWithAccountDetails();
        Activity redeem = Screens.openFromDrawer(dashboard, R.id.ll_redeem);
        assertTrue(redeem instanceof RedeemActivity);
        String shown = texts(redeem);
        assertTrue(shown, shown.contains("25.00\n"));
        click(redeem, R.id.ex_cardview);
        Activity exchange = follow(redeem);
        assertTrue(exchange instanceof ExchangeNewActivity);
        // Reached through redeem, the exchange screen gets isRedeem true, which changes its text
        // to the redeem wording.
        assertTrue(exchange.getIntent().getBooleanExtra("isRedeem", false));
        assertTrue(texts(exchange), texts(exchange).contains("Redeem your earnings any time"));
    }

    @Test
    public void redeemWithoutRewardsShowsTheMinimum() {
        DashboardActivity dashboard = signIn();
        // With a zero reward balance, the redeem entry shows a dialog instead of opening a screen.
        Util.saveValueInPrefrences(dashboard, "cashWallet", "0.00");
        drawer(dashboard, R.id.ll_redeem);
        assertNull(Screens.nextScreen(dashboard));
        assertTrue(dialogTexts(), dialogTexts().contains("points to redeem"));
    }

    @Test
    public void aFrozenAccountCannotRedeemThroughTheExchange() {
        DashboardActivity dashboard = dashboardWithAccountDetails();
        Activity redeem = Screens.openFromDrawer(dashboard, R.id.ll_redeem);
        // The freeze is saved after redeem has opened, so the screen is reopened with the same
        // intent for a new instance to read it.
        Util.saveIntValueInPrefrences(redeem, "freeze_status", 1);
        Intent same = redeem.getIntent();
        Activity frozen = open(RedeemActivity.class, same);
        click(frozen, R.id.ex_cardview);
        assertTrue(dialogTexts(), dialogTexts().contains("frozen"));
        assertNull(Screens.nextScreen(frozen));
    }
}
