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
import com.mellevik.org.recharge.PayRechargeActivity;
import com.mellevik.org.recharge.RechargeConfirmActivity;
import com.mellevik.org.recharge.RechargeSucessActivity;

import org.junit.Test;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import backend.Store;

/** J26: paying a mobile top-up from the dashboard's pay-bills tab, and what stops a payment. */
public class PayBillsTest extends ServiceSteps {

    private static final String NUMBER = "9876543210";

    private DashboardActivity dashboard;
    private Fragment bills;
    /** The total the top-up's confirmation showed, in the paying coin. */
    private BigDecimal shownTotal;

    /**
     * Signs in, opens the pay-bills tab, sets up the transaction PIN it asks for, picks India, the
     * mobile top-up and Airtel, types the number and loads the plans. Returns the top-up screen.
     */
    private Activity topUpScreen() {
        dashboard = signIn();
        bills = tab(dashboard, "Pay Bills");
        assertTrue(texts(bills.getView()), texts(bills.getView()).contains("Please set up your transaction PIN first."));
        setUpTransactionPin(dashboard, R.id.tv_ok);
        comeBack(dashboard);
        clickIn(bills.getView(), R.id.tv_later);
        // The country list loads with the tab; the picker opens once it is there.
        Intent[] picker = new Intent[1];
        waitFor("the country picker", () -> {
            clickIn(bills.getView(), R.id.tv_country);
            return (picker[0] = started(dashboard, CountrysListActivity.class)) != null;
        });
        Activity countries = open(CountrysListActivity.class, picker[0]);
        clickText(countries, "India");
        returnResult(dashboard, countries);
        waitFor("the services of India", () -> texts(bills.getView()).contains("Mobile Top-up"));
        clickText(bills.getView(), "Mobile Top-up");
        Activity topUp = next(dashboard, DthActivity.class);
        click(topUp, R.id.tv_operator);
        Activity operators = next(topUp, OperatorsActivity.class);
        clickText(operators, "Airtel India");
        returnResult(topUp, operators);
        type(topUp, R.id.ed_mobilenumber, NUMBER);
        click(topUp, R.id.tv_browse_gift);
        waitForText(topUp, "Talktime 100");
        return topUp;
    }

    /** Picks the plan and the EVR wallet, confirms, and returns the PIN screen of the payment. */
    private Activity payScreen(Activity topUp) {
        clickText(topUp, "Talktime 100");
        click(topUp, R.id.ll_pay);
        clickText(popup(), "Mellevik");
        click(topUp, R.id.tv_next);
        Activity confirm = next(topUp, RechargeConfirmActivity.class);
        assertTrue(texts(confirm), texts(confirm).contains("Airtel India") && texts(confirm).contains("INR 100"));
        shownTotal = MoneyTest.shownTotal(confirm, R.id.tv_totalevrvalue);
        click(confirm, R.id.tv_confirm);
        return next(confirm, PayRechargeActivity.class);
    }

    private static Store.Txn lastRecharge() {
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
        JsonObject info = new JsonObject();
        String[][] fields = {{"transaction_no", t.hash}, {"user_id", "101"}, {"credit_debit_amt", t.amount}, {"Email", EMAIL},
                {"evr_address", t.from_address}, {"evr_value", t.amount}, {"total_transfer_amount", t.amount},
                {"currency_symbol", "EVR"}, {"current_currency_value", "0.85"}, {"from_fait_currency", "USD"},
                {"transaction_fee", t.fee}, {"total_coins", ""}, {"total_coins_amt_usd", ""}, {"val_at_transaction", ""},
                {"receiver_name", "Airtel India"}, {"currency", "INR"}, {"reload_amt", "100.00"},
                {"reload_trans_id", t.extra.get("reload_trans_id")}, {"operator", "Airtel India"}, {"operator_id", "1501"},
                {"mobile_number", NUMBER}, {"account_number", ""}, {"operator_logo", ""}, {"reload_status", "Success"}};
        for (String[] f : fields) {
            info.addProperty(f[0], f[1]);
        }
        JsonObject push = new JsonObject();
        String[][] top = {{"ClientCode", "MELLEVIK"}, {"HtmlMessage", "Top-up of INR 100 to +91 " + NUMBER + " done"},
                {"TransactionType", "Sender"}, {"PaymentType", "Topup / Bill Payment"}, {"MessageType", "Transaction"},
                {"Message", "Top-up done"}, {"MobileNo", NUMBER}, {"DateTime", "2026-12-17T10:00:00"}, {"Category", "recharge"},
                {"clienticon", ""}, {"icon", ""}, {"receipt", "EVR"}, {"Transtype", "recharge"}};
        for (String[] f : top) {
            push.addProperty(f[0], f[1]);
        }
        push.add("transactioninfo", info);
        return push.toString();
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
        clickText(orders, "Airtel India");
        Activity invoice = next(orders, InvoiceSuccessActivity.class);
        String shown = texts(invoice);
        assertTrue(shown, shown.contains("Operator\nAirtel India\nMobile\n" + NUMBER + "\nAmount\n100.00 INR"));
        assertTrue(shown, shown.contains(lastRecharge().amount + " EVR"));
        click(invoice, R.id.tv_download);
        Activity receipt = next(invoice, DownloadInvoiceActivity.class);
        assertTrue(texts(receipt), texts(receipt).contains("Airtel India"));
    }

    @Test
    public void aWrongTransactionPinPaysNothing() {
        BigDecimal before = balance(EMAIL, "EVR");
        Activity pay = payScreen(topUpScreen());
        pressKeys(pay, "135791");
        settle(300);
        assertTrue(texts(pay), texts(pay).contains("Invalid transaction PIN. You have 5 more attempts."));
        assertNull(started(pay, RechargeSucessActivity.class));
        assertNull(lastRecharge());
        assertEquals(0, before.compareTo(balance(EMAIL, "EVR")));
    }

    @Test
    public void anExpiredSessionIsRenewedAndThePaymentGoesThrough() {
        Activity pay = payScreen(topUpScreen());
        store().expireSessions();
        pressKeys(pay, TRANSACTION_PIN);
        Activity done = awaitStart(pay, RechargeSucessActivity.class);
        assertTrue(texts(done), texts(done).contains("Payment Successful"));
        assertEquals(NUMBER, lastRecharge().extra.get("mobile"));
    }

    @Test
    public void nextWithoutAPlanAsksForOne() {
        Activity topUp = topUpScreen();
        click(topUp, R.id.ll_pay);
        clickText(popup(), "Mellevik");
        click(topUp, R.id.tv_next);
        assertTrue(dialogTexts(), dialogTexts().contains("Please select a plan."));
        assertNull(started(topUp, RechargeConfirmActivity.class));
    }

    @Test
    public void theDrawersPayBillsRenewAnExpiredSessionToListTheCountries() {
        DashboardActivity dashboard = signIn();
        setUpTransactionPin(dashboard);
        store().expireSessions();
        drawer(dashboard, R.id.ll_utility);
        Activity payBills = next(dashboard, com.mellevik.org.recharge.PayUtilityNewActivity.class);
        Intent[] picker = new Intent[1];
        waitFor("the country picker", () -> {
            click(payBills, R.id.tv_country);
            return (picker[0] = started(payBills, CountrysListActivity.class)) != null;
        });
        Activity countries = open(CountrysListActivity.class, picker[0]);
        assertTrue(texts(countries), texts(countries).contains("India\nMalaysia"));
    }
}
