/*
 * Drives the transaction history screens through the app's UI. Each test signs in, opens a
 * wallet's history from its dashboard row with the private history helper, then follows clicks
 * into a transaction's details and, for an invoiced send, its receipt. Screens are reached with
 * go, which opens whatever the previous screen last started, so every click must leave exactly the
 * intent the next go expects. Server state is set up or read back with backend, so some tests
 * check both what the screen shows and what the server kept.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.activity.TransactionCryptoDetailsActivity;
import com.mellevik.org.activity.TransactionCryptoPdfActivity;

import org.junit.Test;

/** J19: a wallet's transaction history, a transaction's details and receipt, and notes added to it. */
public class HistoryTest extends MoneyTest {

    /**
     * Payee address of the send placed through the backend in the note test; its history row is
     * found by this exact line.
     */
    static final String JONAS_EVR = "0x9c3e2a0f5d4b6c8e0a1b2c3d4e5f6a7b8c9d0e03";

    /**
     * Taps the row's ll_sub area, then opens what the dashboard started; row matches the symbol
     * only as a whole line of text, so "BTC" does not match a longer line that contains it.
     */
    private static Activity history(DashboardActivity dashboard, String symbol) {
        clickIn(row(dashboard, symbol), R.id.ll_sub);
        Activity history = go(dashboard);
        assertTrue(history instanceof TransHistoryActivityNew);
        return history;
    }

    @Test
    public void aWalletsHistoryListsItsTransactionsAndOpensTheirDetails() {
        DashboardActivity dashboard = signInPin(null);
        Activity history = history(dashboard, "BTC");
        waitForText(history, MARIA_BTC);
        String shown = texts(row(history, MARIA_BTC));
        // The list row must show direction, signed amount and status together; the message carries
        // the row's text so a failure shows what was drawn.
        assertTrue(shown, shown.contains("Received") && shown.contains("+0.0123 BTC") && shown.contains("Confirmed"));

        clickIn(row(history, MARIA_BTC), R.id.ll_result_row);
        Activity details = go(history);
        assertTrue(details instanceof TransactionCryptoDetailsActivity);
        waitForText(details, MARIA_BTC);
        String detail = texts(details);
        // The newline after Received ties the label to the amount view that follows it in the
        // details layout; 514.14 USD is the converted value shown for 0.0123 BTC.
        assertTrue(detail, detail.contains("Received\n0.0123 BTC") && detail.contains("0.0123 BTC = 514.14 USD")
                && detail.contains("10 Jan 2024") && detail.contains("Maria Lund") && detail.contains("Dinner"));

        // Received without a remittance: no receipt.
        assertFalse(details.findViewById(R.id.tv_pay_receipt).isShown());
    }

    @Test
    public void aSendSeenFromAnEmptyHistoryTakesItsEmptyMessageAway() {
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity history = history(dashboard, "USDT");
        // The history screen stays open while the send runs from the dashboard; seeing the empty
        // view first means the later row proves the list refreshed in place.
        waitFor("the empty history", () -> history.findViewById(R.id.ll_notransactions).isShown());
        Activity send = openSend(dashboard, "USDT");
        fillSend(send, MARIA_EVR, "5", "books");
        // Opening the screen that the pay step started leaves no intent queued before the history
        // is checked.
        go(pay(go(send), TRANSACTION_PIN));
        waitForText(history, MARIA_EVR);
        assertFalse(history.findViewById(R.id.ll_notransactions).isShown());
    }

    @Test
    public void anInvoicedSendShowsTheInvoiceInItsDetailsAndOnItsReceipt() {
        DashboardActivity dashboard = signInPin(TRANSACTION_PIN);
        Activity send = openSend(dashboard, "USDT");
        click(send, R.id.ll_add);
        type(send, R.id.et_name, "Lund Design AS");
        type(send, R.id.et_addaddress, "Storgata 5, Oslo");
        type(send, R.id.et_addinvoice, "INV-2024-017");
        fillSend(send, MARIA_EVR, "42.5", "logo work");
        Activity confirm = go(send);
        // Recipient name, address and invoice number are typed into the form's extra fields before
        // fillSend; the confirmation must list the address directly followed by the invoice label
        // and number.
        assertTrue(texts(confirm), texts(confirm).contains("Storgata 5, Oslo\nInvoice No.\nINV-2024-017"));
        go(pay(confirm, TRANSACTION_PIN));

        Activity history = history(dashboard, "USDT");
        waitForText(history, MARIA_EVR);
        clickIn(row(history, MARIA_EVR), R.id.ll_result_row);
        Activity details = go(history);
        waitForText(details, "INV-2024-017");
        assertTrue(texts(details), texts(details).contains("Recipient name\nLund Design AS\nRecipient address\nStorgata 5, Oslo"
                + "\nInvoice No.\nINV-2024-017"));
        // The receipt action is shown here because the send carried invoice data, unlike the plain
        // receive in the first test.
        click(details, R.id.tv_pay_receipt);
        Activity receipt = go(details);
        assertTrue(receipt instanceof TransactionCryptoPdfActivity);
        String paper = texts(receipt);
        // The receipt keeps the typed 42.5 as 42.50 USD and charges 42.925 USDT, which is 0.425
        // more.
        assertTrue(paper, paper.contains("Recipient\nLund Design AS\n" + MARIA_EVR + "\nAddress\nStorgata 5, Oslo\nInvoice No.\nINV-2024-017")
                && paper.contains("Amount\n42.50 USD\n42.925 USDT"));
    }

    @Test
    public void aNoteAddedToATransactionIsShownAndKeptByTheServer() {
        // A send without a note made before this sign-in, with the account's PIN of then (the seed's),
        // the newest row of the EVR history (1.25 EVR plus the 1.5 % fee).
        assertTrue(backend(EMAIL, "mobileWithdrawRequest", "wallet_symbol", "EVR", "amount", "1.25",
                "wallet_address", JONAS_EVR, "description", "", "two_fa", "246810").optBoolean("Success"));
        DashboardActivity dashboard = signInPin(null);
        Activity history = history(dashboard, "EVR");
        waitForText(history, JONAS_EVR);
        // 1.25 × 1.015 = 1.26875, so the row shows the sent amount with the fee added and a minus
        // sign.
        assertTrue(texts(row(history, JONAS_EVR)), texts(row(history, JONAS_EVR)).contains("-1.26875 EVR"));
        clickIn(row(history, JONAS_EVR), R.id.ll_result_row);
        Activity details = go(history);
        click(details, R.id.ll_transactionNotes);
        // The notes tap opens a dialog; its EditText is filled directly through the latest dialog,
        // and OK saves the note.
        assertTrue(dialogTexts(), dialogTexts().contains("Transaction notes"));
        ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ed_note))
                .setText("Concert tickets");
        clickDialogView(R.id.tv_ok);
        waitForText(details, "Concert tickets");
        // Once a note exists the add-note entry is hidden and the note text is shown instead.
        assertFalse(details.findViewById(R.id.ll_transactionNotes).isShown());
        // Reads the EVR history back from the server to confirm the note was stored, not only
        // drawn.
        String server = backend(EMAIL, "paymentHistoryMobile", "currency_symbol", "EVR").toString();
        assertTrue(server, server.contains("\"transaction_note\":\"Concert tickets\""));
    }

    @Test
    public void aWalletWithoutTransactionsSaysSo() {
        DashboardActivity dashboard = signInPin(null);
        Activity history = history(dashboard, "LTC");
        // An LTC wallet without transactions shows the no-records text and leaves out the history
        // heading.
        waitForText(history, "No records");
        assertFalse(texts(history).contains("Transaction History"));
    }
}
