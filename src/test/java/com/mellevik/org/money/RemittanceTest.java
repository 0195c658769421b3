/*
 * Covers payment requests end to end: one created and shared by the signed-in user, and others
 * pushed to that user as payor. requestArrives builds the push payload, delivers it straight to
 * the messaging service and returns the popup it starts; acceptAndSend and send walk from that
 * popup to the PIN pad. Tests compare server balances read through balance before and after each
 * flow, so paying moves coins exactly once while sharing, a wrong PIN or declining moves none.
 * Screens are reached with go, which consumes intents in the order they were started.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.RemitConfirmActivity;
import com.mellevik.org.activity.RemitPaySixdigitActivity;
import com.mellevik.org.activity.RemitPopupActivity;
import com.mellevik.org.activity.RemitSuccessActivity;
import com.mellevik.org.activity.RemittanceListActivity;
import com.mellevik.org.activity.RemittancePdfActivity;
import com.mellevik.org.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

/**
 * J30: payment requests: a new request handed to the payor, a request received by push and paid
 * with the PIN (then listed with its receipt, in EVR and in USDT), a wrong PIN, an open request
 * declined from the list.
 */
public class RemittanceTest extends MoneyTest {

    /**
     * The signed-in user's EVR address, which a shared request asks the payor to pay.
     */
    static final String ALEX_EVR = "0x5a1c0e7f3b2d4a6e8c9b1d2f3a4e5c6b7d8e9f01";

    /**
     * Defaults to an EVR request at 0.85 USD per coin with wallet id 1.
     */
    static Activity requestArrives(DashboardActivity dashboard, String id, String amount) throws Exception {
        return requestArrives(dashboard, id, amount, "EVR", "0.85", "1");
    }

    /** Maria's payment request for the coin (its USD rate, its wallet id) as the server pushes it to the payor; returns the popup it opens. */
    static Activity requestArrives(DashboardActivity dashboard, String id, String amount, String coin, String rate, String walletId) throws Exception {
        // Every key and value here is a string, read in name-value pairs below; numeric fields are
        // put separately after the loop.
        JSONObject request = new JSONObject();
        String[] fields = {"ClientCode", "MELLEVIK", "amount", amount, "cryptotype", coin, "name", "Maria Lund",
                "email", "maria@example.test", "invoice_no", "INV-" + id, "invoice_date", "2024-03-01",
                "invoice_due_date", "2024-03-15", "transaction_notes", "Dinner", "requester_address", MARIA_EVR,
                "current_crypto_value", rate, "fiat_currency", "USD", "Message", "Maria Lund requests " + amount + " " + coin,
                "HtmlMessage", "Maria Lund requests " + amount + " " + coin, "PaymentType", "Remittance",
                "DateTime", "2024-03-01 10:00:00", "icon", "", "clienticon", "", "remittance_id", id,
                "fiat_currency_amt", "10.20", "status", "Approve/Decline", "country_name", "Norway", "qrcode", "",
                "wallet_id", walletId};
        // Steps two at a time, so the array must hold an even count or the last read goes out of
        // bounds.
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        // These three are put as ints, not strings, unlike the fields in the array.
        request.put("isErc20", 1);
        request.put("status_code", 1);
        request.put("is_requester", 0);
        Bundle data = new Bundle();
        // The service reads the request from this data key as a JSON string, spelled as written.
        data.putString("remmittanceRequest", request.toString());
        // setupService creates the service and onMessageReceived runs synchronously; idle then
        // lets the work it posted to the main looper start the popup.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        idle();
        // The popup started by the service is taken as the next started screen read through the
        // dashboard.
        Activity popup = go(dashboard);
        assertTrue(popup instanceof RemitPopupActivity);
        return popup;
    }

    /** Accept on the popup, Send on its confirmation: the PIN screen. */
    static Activity acceptAndSend(Activity popup) {
        click(popup, R.id.tv_accpet);
        return send(go(popup));
    }

    /** Send on a request's confirmation: the PIN screen. */
    static Activity send(Activity confirm) {
        click(confirm, R.id.btnSend);
        Activity pay = go(confirm);
        // Fails unless Send opened the six-digit PIN pad for requests.
        assertTrue(pay instanceof RemitPaySixdigitActivity);
        return pay;
    }

    @Test
    public void aNewRequestIsHandedToTheUsersAppsForThePayor() {
        // The requester's balance is kept so the end of the test can show that sharing a request
        // moved nothing.
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(null);
        drawer(dashboard, R.id.ll_payReq);
        Activity list = go(dashboard);
        assertTrue(list instanceof RemittanceListActivity);
        click(list, R.id.ll_new);
        Activity form = go(list);
        type(form, R.id.et_walletName, "Maria Lund");
        type(form, R.id.et_address, "maria@example.test");
        touch(form, R.id.et_amount);
        type(form, R.id.et_amount, "25");
        type(form, R.id.et_desc, "Dinner");
        click(form, R.id.tv_continue);
        Activity confirm = go(form);
        assertTrue(confirm instanceof RemitConfirmActivity);
        // Recipient's email and the share label prove the confirmation is for a new outgoing
        // request.
        assertTrue(texts(confirm), texts(confirm).contains("maria@example.test") && texts(confirm).contains("Share request"));
        // Its figures: the amount, the 1.5 % fee and the total, in EVR and in dollars.
        for (String figure : new String[]{"25.00 EVR\n(21.25 USD)", "0.375 EVR (0.31875 USD)", "25.375 EVR", "(21.56875 USD)"}) {
            assertTrue(texts(confirm), texts(confirm).contains(figure));
        }

        click(confirm, R.id.btnSend);
        Intent chooser = nextScreen(confirm);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The request is addressed by email: the share carries the requester's address as its only
        // recipient.
        assertArrayEquals(new String[]{"maria@example.test"}, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("pay 25 EVR (21.25 USD) to " + ALEX_EVR + ".") && text.contains("Dinner"));
        // No success screen claims the app delivered it; the form closes.
        assertFalse(nextScreen(confirm) != null);
        // returnResult hands the confirmation's result back to the form, which must then finish.
        returnResult(form, confirm);
        assertTrue(form.isFinishing());
        // compareTo is used instead of equals so a different scale, such as 25 against 25.00,
        // still counts as equal.
        assertEquals(0, maria.compareTo(balance("maria@example.test", "EVR")));
    }

    @Test
    public void aRequestReceivedByPushIsPaidWithThePinAndListedWithItsReceipt() throws Exception {
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity popup = requestArrives(dashboard, "7001", "12");
        String shown = texts(popup);
        // The popup must show the pushed name, invoice number and amount.
        assertTrue(shown, shown.contains("Maria Lund") && shown.contains("INV-7001") && shown.contains("12 EVR"));

        Activity pay = acceptAndSend(popup);
        // The PIN pad acts on the sixth key without an OK tap, so waitForAnswer waits for the
        // server's reply.
        pressKeys(pay, TRANSACTION_PIN);
        waitForAnswer(pay);
        Activity success = go(pay);
        assertTrue(success instanceof RemitSuccessActivity);
        // 10.20 USD is the pushed fiat amount, the same as 12 × 0.85.
        assertTrue(texts(success), texts(success).contains("Sent successfully: 12 EVR/10.20 USD " + MARIA_EVR));
        // The requester gains exactly the 12 EVR asked for; any fee is not passed on to them.
        assertEquals(0, maria.add(new BigDecimal("12")).compareTo(balance("maria@example.test", "EVR")));

        click(success, R.id.tv_done);
        Activity list = go(success);
        waitForText(list, "INV-7001");
        // row matches whole lines, so the full "Invoice No. INV-7001" line picks this request's
        // row.
        String row = texts(row(list, "Invoice No. INV-7001"));
        assertTrue(row, row.contains("Maria Lund") && row.contains("12 EVR") && row.contains("Completed"));
        clickIn(row(list, "Invoice No. INV-7001"), R.id.ll_remit_row);
        Activity receipt = go(list);
        assertTrue(receipt instanceof RemittancePdfActivity);
        String paper = texts(receipt);
        assertTrue(paper, paper.contains("7001") && paper.contains("Alex Berg") && paper.contains("Maria Lund")
                && paper.contains("Dinner") && paper.contains("12 EVR"));
    }

    @Test
    public void aPaidUsdtRequestIsChargedTheTotalItsConfirmationShowsAndListedBesideTheOpenOne() throws Exception {
        // The payer's own balance this time, since the check is on what is charged rather than
        // what is received.
        BigDecimal alex = balance(EMAIL, "USDT");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity popup = requestArrives(dashboard, "7005", "5.5", "USDT", "1.0", "5");
        click(popup, R.id.tv_accpet);
        Activity confirm = go(popup);
        // shownTotal strips everything but digits and dots, so "7.4095 EVR" becomes 7.4095.
        BigDecimal total = shownTotal(confirm, R.id.tv_totalamount);
        Activity pay = send(confirm);
        pressKeys(pay, TRANSACTION_PIN);
        waitForAnswer(pay);
        // The payer is charged exactly the total the confirmation displayed.
        assertEquals(0, alex.subtract(total).compareTo(balance(EMAIL, "USDT")));

        Activity success = go(pay);
        click(success, R.id.tv_done);
        Activity list = go(success);
        waitForText(list, "INV-7005");
        String paid = texts(row(list, "Invoice No. INV-7005"));
        assertTrue(paid, paid.contains("5.5 USDT") && paid.contains("Completed"));
        // Maria's request in EVR that Alex has not answered yet.
        String open = texts(row(list, "Invoice No. INV-5001"));
        // INV-5001 is already on the server before the test and must still await an answer.
        assertTrue(open, open.contains("4.5 EVR") && open.contains("Approve/Decline"));
    }

    @Test
    public void aWrongPinPaysNothing() throws Exception {
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity pay = acceptAndSend(requestArrives(dashboard, "7002", "5"));
        // A PIN that differs from the one set at sign-in must be refused on the spot.
        pressKeys(pay, "111111");
        assertTrue(texts(pay), texts(pay).contains("5 more attempts"));
        // The pad stays open with the remaining attempts shown, and no coins move.
        assertFalse(pay.isFinishing());
        assertEquals(0, maria.compareTo(balance("maria@example.test", "EVR")));
    }

    @Test
    public void aRequestDeclinedFromTheListPaysNothingAndShowsDeclined() throws Exception {
        BigDecimal maria = balance("maria@example.test", "EVR");
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        drawer(dashboard, R.id.ll_payReq);
        Activity list = go(dashboard);
        waitForText(list, "INV-5001");
        clickIn(row(list, "Invoice No. INV-5001"), R.id.ll_remit_row);
        Activity popup = go(list);
        assertTrue(popup instanceof RemitPopupActivity);
        click(popup, R.id.tv_decline);
        Activity declined = go(popup);
        // Declining finishes the popup and reopens the request list, where the row's status must
        // turn to Declined.
        assertTrue(declined instanceof RemittanceListActivity);
        assertTrue(popup.isFinishing());
        waitForText(declined, "Declined");
        assertEquals(0, maria.compareTo(balance("maria@example.test", "EVR")));
    }
}
