/*
 * Pays mobile top-ups, data bundles, postpaid bills and vouchers from the dashboard's pay-bills
 * tab, checking receipts, the recorded recharge and wallet balances. Every test enters through
 * service, which signs in and sets up the PIN the tab demands. It then picks India from the
 * country list and opens the named service. payScreen records the total the confirmation showed in
 * shownTotal, which the tests compare with the wallet's loss after the PIN is entered. That field
 * and the dashboard and bills fields are set by these helpers and read later in the same test.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.recharge.CountrysListActivity;
import com.mellevik.org.fragment.TopupOrders;
import com.mellevik.org.money.MoneyTest;
import com.mellevik.org.recharge.DthActivity;
import com.mellevik.org.recharge.DownloadInvoiceActivity;
import com.mellevik.org.recharge.InvoiceSuccessActivity;
import com.mellevik.org.recharge.OperatorsActivity;
import com.mellevik.org.recharge.OtherActivity;
import com.mellevik.org.recharge.PayRechargeActivity;
import com.mellevik.org.recharge.RechargeActivity;
import com.mellevik.org.recharge.RechargeConfirmActivity;
import com.mellevik.org.recharge.RechargeSucessActivity;
import com.mellevik.org.recharge.UtilityActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import backend.Store;

/** J26: paying a mobile top-up from the dashboard's pay-bills tab, and what stops a payment. */
public class PayBillsTest extends ServiceSteps {

    /**
     * Typed as the mobile number. The receipt shows it as "+91-" plus the number.
     */
    private static final String NUMBER = "9876543210";

    /** A tall screen lays out the services' second row. */
    private static final String TALL = "w400dp-h1600dp";

    private DashboardActivity dashboard;
    private Fragment bills;
    /** The total the top-up's confirmation showed, in the paying coin. */
    private BigDecimal shownTotal;

    /**
     * Signs in, opens the pay-bills tab, sets up the transaction PIN it asks for, picks India and
     * opens its service with this name, returning the screen that service opens.
     */
    private <T extends Activity> T service(String name, Class<T> screen) {
        dashboard = signIn();
        bills = tab(dashboard, "Pay Bills");
        assertTrue(texts(bills.getView()), texts(bills.getView()).contains("Please set up your transaction PIN first."));
        // The tab refuses to work until a transaction PIN exists. The PIN is set up from the tab's
        // own prompt, then the test returns to the dashboard.
        setUpTransactionPin(dashboard, R.id.tv_ok);
        comeBack(dashboard);
        // The country list loads with the tab; the picker opens once it is there.
        Intent[] picker = new Intent[1];
        // The click is repeated inside the wait until the picker is actually started, because
        // clicks made before the country list has loaded start nothing.
        waitFor("the country picker", () -> {
            clickIn(bills.getView(), R.id.tv_country);
            return (picker[0] = started(dashboard, CountrysListActivity.class)) != null;
        });
        Activity countries = open(CountrysListActivity.class, picker[0]);
        clickText(countries, "India");
        // Returning the picked country to the dashboard is what makes the tab load India's
        // services.
        returnResult(dashboard, countries);
        waitFor("the services of India", () -> texts(bills.getView()).contains(name));
        clickText(bills.getView(), name);
        return next(dashboard, screen);
    }

    /** On a top-up or bill screen: picks the operator and types the number. */
    private static void operator(Activity screen, String operator) {
        click(screen, R.id.tv_operator);
        Activity operators = next(screen, OperatorsActivity.class);
        clickText(operators, operator);
        // The chosen operator comes back as the list screen's result, so the number is typed only
        // after that result has arrived.
        returnResult(screen, operators);
        type(screen, R.id.ed_mobilenumber, NUMBER);
    }

    /** Picks the operator and loads its plans until this one shows. */
    private static void plans(Activity topUp, String operator, String plan) {
        operator(topUp, operator);
        // Browsing loads the operator's plans over the network. The wait ends when the wanted
        // plan's name appears.
        click(topUp, R.id.tv_browse_gift);
        waitForText(topUp, plan);
    }

    /** The mobile top-up with Airtel's plans loaded. */
    private Activity topUpScreen() {
        Activity topUp = service("Mobile Top-up", DthActivity.class);
        plans(topUp, "Airtel India", "Talktime 100");
        return topUp;
    }

    /** Picks the plan and the EVR wallet, confirms, and returns the PIN screen of the payment. */
    private Activity payScreen(Activity topUp) {
        clickText(topUp, "Talktime 100");
        return payScreen(topUp, "Airtel India", "INR 100", "Mellevik");
    }

    /** Picks the wallet, confirms what the screen chose, and returns the PIN screen of the payment. */
    private Activity payScreen(Activity screen, String operator, String amount, String wallet) {
        click(screen, R.id.ll_pay);
        clickText(popup(), wallet);
        click(screen, R.id.tv_next);
        Activity confirm = next(screen, RechargeConfirmActivity.class);
        // The confirmation must repeat the operator and the amount chosen on the previous screen.
        assertTrue(texts(confirm), texts(confirm).contains(operator) && texts(confirm).contains(amount));
        // Stored for the test to compare with the wallet's balance after payment. It is
        // overwritten on each call.
        shownTotal = MoneyTest.shownTotal(confirm, R.id.tv_totalevrvalue);
        click(confirm, R.id.tv_confirm);
        return next(confirm, PayRechargeActivity.class);
    }

    private static Store.Txn lastRecharge() {
        // Keeps overwriting, so the result is the last recharge in list order, or null when there
        // is none, which the wrong-PIN test relies on.
        Store.Txn last = null;
        for (Store.Txn t : seed().transactions) {
            if (t.kind.equals("recharge")) {
                last = t;
            }
        }
        return last;
    }

    @Test
    public void topUpFromTheTabIsPaidFromTheChosenWallet() {
        BigDecimal before = balance(EMAIL, "EVR");
        Activity pay = payScreen(topUpScreen());
        pressKeys(pay, TRANSACTION_PIN);
        Activity done = awaitStart(pay, RechargeSucessActivity.class);
        String receipt = texts(done);
        assertTrue(receipt, receipt.contains("Payment Successful") && receipt.contains("Airtel India")
                && receipt.contains("+91-" + NUMBER) && receipt.contains("INR 100"));
        Store.Txn paid = lastRecharge();
        assertEquals(NUMBER, paid.extra.get("mobile"));
        assertEquals("Airtel India", paid.extra.get("operator"));
        assertTrue(receipt, receipt.contains(paid.id));
        // The wallet paid the total the confirmation showed.
        assertEquals(0, before.subtract(shownTotal).compareTo(balance(EMAIL, "EVR")));
    }

    /** The push the backend sends after a top-up ("TopupFCM"), built from its transaction. */
    private static String topUpPush(Store.Txn t) {
        // The push reuses the transaction's reload_trans_id, so the app can match the push to the
        // recharge just paid.
        return transactionPush(t, "Sender", "Topup / Bill Payment", "EVR", "Top-up of INR 100 to +91 " + NUMBER + " done",
                new String[][]{{"Message", "Top-up done"}, {"MobileNo", NUMBER}, {"Category", "recharge"}, {"Transtype", "recharge"}},
                new String[][]{{"current_currency_value", "0.85"}, {"receiver_name", "Airtel India"}, {"currency", "INR"},
                        {"reload_amt", "100.00"}, {"reload_trans_id", t.extra.get("reload_trans_id")}, {"operator", "Airtel India"},
                        {"operator_id", "1501"}, {"mobile_number", NUMBER}, {"account_number", ""}, {"operator_logo", ""},
                        {"reload_status", "Success"}});
    }

    @Test
    public void theTopUpPushListsTheOrderWithItsInvoice() {
        Activity pay = payScreen(topUpScreen());
        pressKeys(pay, TRANSACTION_PIN);
        awaitStart(pay, RechargeSucessActivity.class);
        // Back in the app later, the backend's push about the top-up arrives.
        awayAndBack(dashboard);
        push("TopupFCM", topUpPush(lastRecharge()));
        clickIn(bills.getView(), R.id.ll_orders);
        Activity orders = next(dashboard, TopupOrders.class);
        waitForText(orders, "Airtel India");
        assertTrue(texts(orders), texts(orders).contains("10:00 AM, 17 Dec 2026"));
        clickText(orders, "Airtel India");
        Activity invoice = next(orders, InvoiceSuccessActivity.class);
        String shown = texts(invoice);
        assertTrue(shown, shown.contains("Operator\nAirtel India\nMobile\n" + NUMBER + "\nAmount\n100.00 INR"));
        // The invoice shows the paid amount in EVR, exactly as the recorded transaction holds it.
        assertTrue(shown, shown.contains(lastRecharge().amount + " EVR"));
        click(invoice, R.id.tv_download);
        Activity receipt = next(invoice, DownloadInvoiceActivity.class);
        assertTrue(texts(receipt), texts(receipt).contains("Airtel India"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void dataBundlesOpenTheRechargeScreenWithTheirPlans() {
        plans(service("Data Bundles", RechargeActivity.class), "Jio Data", "2 GB a day");
    }

    @Test
    @Config(qualifiers = TALL)
    public void aPostpaidBillIsPaidFromTheUtilityScreen() {
        Activity bill = service("Postpaid Bills", UtilityActivity.class);
        operator(bill, "Airtel Postpaid");
        type(bill, R.id.ed_amount, "735");
        click(bill, R.id.tv_browse_plan);
        // The pay option appears only after the bill's amount has been checked, so the wallet is
        // picked after that.
        waitFor("the bill's payment", () -> bill.findViewById(R.id.ll_pay).isShown());
        Activity pay = payScreen(bill, "Airtel Postpaid", "INR 735", "Mellevik");
        pressKeys(pay, TRANSACTION_PIN);
        Activity done = awaitStart(pay, RechargeSucessActivity.class);
        assertTrue(texts(done), texts(done).contains("Payment Successful") && texts(done).contains("INR 735"));
        assertEquals("Airtel Postpaid", lastRecharge().extra.get("operator"));
    }

    @Test
    public void aSmallVoucherIsPaidInLitecoin() {
        BigDecimal before = balance(EMAIL, "LTC");
        Activity vouchers = service("Vouchers", OtherActivity.class);
        plans(vouchers, "Play Store Gift Card IN", "Gift card 500");
        clickText(vouchers, "Gift card 500");
        assertTrue(texts(vouchers), texts(vouchers).contains("Reload summary\nReload amount\nINR 500"));
        Activity pay = payScreen(vouchers, "Play Store Gift Card IN", "INR 500", "Litecoin");
        pressKeys(pay, TRANSACTION_PIN);
        awaitStart(pay, RechargeSucessActivity.class);
        // The voucher is paid in Litecoin, and that wallet loses exactly the total the
        // confirmation showed.
        assertEquals(0, before.subtract(shownTotal).compareTo(balance(EMAIL, "LTC")));
    }

    @Test
    public void aWrongTransactionPinPaysNothing() {
        BigDecimal before = balance(EMAIL, "EVR");
        Activity pay = payScreen(topUpScreen());
        pressKeys(pay, "135791");
        // A wrong PIN starts no screen to wait for. settle gives the reply time to arrive before
        // the message is checked.
        settle(300);
        assertTrue(texts(pay), texts(pay).contains("Invalid transaction PIN. You have 5 more attempts."));
        assertNull(started(pay, RechargeSucessActivity.class));
        // No recharge is recorded and no EVR is taken, so a rejected PIN has no side effects.
        assertNull(lastRecharge());
        assertEquals(0, before.compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void anExpiredSessionIsRenewedAndThePaymentGoesThrough() {
        Activity pay = payScreen(topUpScreen());
        // Sessions expire after the confirmation but before the PIN. The payment must still
        // succeed and be recorded.
        store().expireSessions();
        pressKeys(pay, TRANSACTION_PIN);
        Activity done = awaitStart(pay, RechargeSucessActivity.class);
        assertTrue(texts(done), texts(done).contains("Payment Successful"));
        assertEquals(NUMBER, lastRecharge().extra.get("mobile"));
    }

    @Test
    public void nextWithoutAPlanAsksForOne() {
        Activity topUp = topUpScreen();
        click(topUp, R.id.tv_next);
        // Without a chosen plan, the next step only shows this dialog and starts no confirmation.
        assertTrue(dialogTexts(), dialogTexts().contains("Please select a plan."));
        assertNull(started(topUp, RechargeConfirmActivity.class));
    }

    @Test
    public void theDrawersPayBillsRenewAnExpiredSessionToListTheCountries() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        // With the session already expired, the drawer's pay-bills screen must renew it before the
        // country list can load.
        store().expireSessions();
        drawer(dashboard, R.id.ll_utility);
        Activity payBills = next(dashboard, com.mellevik.org.recharge.PayUtilityNewActivity.class);
        Intent[] picker = new Intent[1];
        waitFor("the country picker", () -> {
            click(payBills, R.id.tv_country);
            return (picker[0] = started(payBills, CountrysListActivity.class)) != null;
        });
        Activity countries = open(CountrysListActivity.class, picker[0]);
        // India followed by Malaysia shows the full list arrived after the session was renewed.
        assertTrue(texts(countries), texts(countries).contains("India\nMalaysia"));
    }
}
