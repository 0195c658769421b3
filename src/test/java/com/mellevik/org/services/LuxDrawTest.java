/*
 * Buys lux draw tickets from the dashboard tab and checks the result in the backend's Store and in
 * the tab's order rows. Every purchase goes through cart: it opens the scooter draw, raises the
 * count to three tickets and reaches the cart's picking step. From there a test picks tickets,
 * proceeds once to the entries summary and once more to the buyer step. Ticket labels shown in the
 * grid map to stored numbers 999 above them: label 1 is 1000 and label 4 is 1003.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.luxdraws.LuxDrawCartEvaluation;
import com.mellevik.org.luxdraws.LuxDrawTicketActivity;
import com.mellevik.org.luxdraws.LuxdrawPaySixdigitActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import backend.Store;

/** J27: buying lux draw tickets from the dashboard's tab, for oneself or a friend; the tab lists the orders. */
public class LuxDrawTest extends ServiceSteps {

    private static Store.LuxProduct scooter() {
        // Finds the seeded draw with product id 11 and fails with an AssertionError if the seed
        // lacks it.
        for (Store.LuxProduct p : seed().luxdraw) {
            if (p.product_id == 11) {
                return p;
            }
        }
        throw new AssertionError("no scooter draw");
    }

    /** Signs in (with a transaction PIN), opens the draws from the tab and asks for three scooter tickets. */
    private static Activity cart(DashboardActivity dashboard) {
        Fragment lux = tab(dashboard, "Lux Draws");
        clickIn(lux.getView(), R.id.btn_action);
        Activity draws = next(dashboard, LuxDrawTicketActivity.class);
        waitForText(draws, "Electric scooter Model S2");
        // The first page is the scooter: 200 tickets, 4 sold.
        assertTrue(texts(draws), texts(draws).contains("200\nTickets\n4\nSold\n196\nAvailable"));
        // Two increments from the starting count give three tickets. At USD 15.00 in total, that
        // is 5.00 each.
        click(draws, R.id.tv_increase);
        click(draws, R.id.tv_increase);
        assertTrue(texts(draws), texts(draws).contains("USD 15.00"));
        click(draws, R.id.btn_buy);
        return next(draws, LuxDrawCartEvaluation.class);
    }

    /** The order row of the dashboard's lux draws tab that shows this product, opened on its details. */
    private static View order(DashboardActivity dashboard, String product) {
        View tab = tab(dashboard, "Lux Draws").getView();
        // The failure message includes the tab's current text, so a missing order can be diagnosed
        // from the failure alone. The row is searched for again after the expand click, and that
        // is the view returned.
        waitFor("the order of " + product + " in\n" + texts(tab), () -> row(tab, product) != null);
        clickIn(row(tab, product), R.id.btn_expand);
        return row(tab, product);
    }

    /** On the cart's buyer step: "For myself", USDT (15.15 with the fee), the terms and the PIN. */
    private static void payForMyselfWithUsdt(Activity cart) {
        click(cart, R.id.btn_subscribe_myself);
        click(cart, R.id.proceed_pmt);
        // The wallet list appears only after the payment step loads its balances. The USDT balance
        // is what the test waits for.
        waitForText(cart, "USDT\n350.00");
        clickText(cart, "USDT");
        // 15.15 is the 15.00 ticket price plus a 0.15 fee in USDT. That is the sum the wallet is
        // later checked to lose.
        assertTrue(texts(cart), texts(cart).contains("Total \n15.15 USDT"));
        click(cart, R.id.iv_checkbox);
        click(cart, R.id.proceed);
        Activity pin = next(cart, LuxdrawPaySixdigitActivity.class);
        pressKeys(pin, TRANSACTION_PIN);
        waitFor("the payment", pin::isFinishing);
        // The PIN screen finishes once the payment is accepted. Its result must be returned to the
        // cart before the completion message can appear.
        returnResult(cart, pin);
        waitForText(cart, "Your order is complete.");
    }

    /** Picks tickets 1, 4 and 5, goes on to the buyer step and opens its "For a friend" form. */
    private static void toTheFriendForm(Activity cart) {
        pick(cart, "1", "4", "5");
        // The first proceed shows the entries summary and the second the buyer step. Both are
        // needed before the friend option exists.
        click(cart, R.id.proceed);
        click(cart, R.id.proceed);
        waitForText(cart, "For a friend");
        click(cart, R.id.btn_subscribe_frnd);
    }

    private static void pick(Activity cart, String... tickets) {
        GridView grid = cart.findViewById(R.id.grid_View);
        for (String ticket : tickets) {
            clickItem(grid, ticket);
        }
    }

    @Test
    public void ticketsArePaidFromTheChosenWalletAndTheOrderIsListedInTheTab() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        BigDecimal usdt = balance(EMAIL, "USDT");
        Activity cart = cart(dashboard);
        pick(cart, "1", "4", "5");
        click(cart, R.id.proceed);
        assertTrue(texts(cart), texts(cart).contains("Your entries\nEdit\n1\n4\n5\nPayable\nUSD 15.00"));
        click(cart, R.id.proceed);
        waitForText(cart, "For myself");
        payForMyselfWithUsdt(cart);

        // The four seeded sales (1001, 1002, 1010, 1050) are followed by the three bought tickets.
        // Labels 1, 4 and 5 were stored as 1000, 1003 and 1004, appended in the order picked.
        assertEquals(Arrays.asList(1001, 1002, 1010, 1050, 1000, 1003, 1004), scooter().sold);
        assertEquals(0, usdt.subtract(new BigDecimal("15.15")).compareTo(balance(EMAIL, "USDT")));
        click(cart, R.id.btn_done);
        comeBack(dashboard);
        String row = texts(order(dashboard, "Electric scooter Model S2"));
        assertTrue(row, row.contains("Tickets bought\n3\nTotal \nUSD 15.0\nWinning number\n-\nYour tickets\n1\n4\n5\n"));
    }

    @Test
    public void aDrawnOrderShowsItsWinningNumberAndTheCongratulations() {
        String row = texts(order(signIn(), "Wireless headphones Studio 3"));
        assertTrue(row, row.contains("Congratulations!\n"));
        assertTrue(row, row.contains("Winning number\n8\nYour tickets\n3\n8\n12\n"));
    }

    @Test
    public void theCartNeedsEveryTicketPickedAndSoldOnesCannotBe() {
        DashboardActivity dashboard = signIn();
        Activity cart = cart(dashboard);
        // 2 and 3 are sold (printed 1001 and 1002): tapping them picks nothing.
        pick(cart, "2", "3", "4", "5");
        // Only 4 and 5 were taken. With fewer than the three tickets asked for, proceed stays
        // disabled.
        assertTrue(texts(cart), texts(cart).contains("Your entries\n4\n5\n"));
        assertFalse(cart.findViewById(R.id.proceed).isEnabled());
    }

    @Test
    public void aTicketReservedMeanwhileByAnotherMemberIsRefused() {
        DashboardActivity dashboard = signIn();
        Activity cart = cart(dashboard);
        pick(cart, "1", "4", "5");
        click(cart, R.id.proceed);
        // The reservation is made between the two proceed clicks, while the cart still thinks
        // ticket 4 is free. The store's lock is held while its held map changes.
        synchronized (store()) {
            // Holding 1003, which is ticket label 4, for the other member is what makes the buyer
            // step refuse the order.
            scooter().held.put(1003, user("maria@example.test").id);
        }
        click(cart, R.id.proceed);
        waitForDialog("Ticket 4 is already taken");
        assertFalse(texts(cart).contains("For myself"));
    }

    @Test
    public void aFriendIsLookedUpByEmailBeforePaying() {
        DashboardActivity dashboard = signIn();
        Activity cart = cart(dashboard);
        toTheFriendForm(cart);
        type(cart, R.id.et_email, "nobody@example.test");
        click(cart, R.id.tv_clickVerify);
        waitForDialog("No member uses the e-mail address nobody@example.test");
        clickDialog("OK");
        type(cart, R.id.et_email, "maria@example.test");
        // The verify link turns off after a failed lookup and comes back only when the e-mail is
        // edited. It is clicked again only once it is enabled.
        waitFor("the verify link again", () -> cart.findViewById(R.id.tv_clickVerify).isEnabled());
        click(cart, R.id.tv_clickVerify);
        waitForText(cart, "Maria Lund");
    }

    @Test
    public void choosingMyselfAfterLookingUpAFriendBuysTheTicketsForMe() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        Activity cart = cart(dashboard);
        toTheFriendForm(cart);
        type(cart, R.id.et_email, "maria@example.test");
        click(cart, R.id.tv_clickVerify);
        waitForText(cart, "Maria Lund");
        // A friend was verified, yet choosing "For myself" makes the order the signed-in user's.
        // The tab's row proves that.
        payForMyselfWithUsdt(cart);
        click(cart, R.id.btn_done);
        comeBack(dashboard);
        String row = texts(order(dashboard, "Electric scooter Model S2"));
        assertTrue(row, row.contains("Your tickets\n1\n4\n5\n"));
    }
}
