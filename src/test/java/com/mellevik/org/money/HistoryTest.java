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

/** J19: a wallet's transaction history, a transaction's details, and notes added to it. */
public class HistoryTest extends MoneyTest {

    static final String JONAS_EVR = "0x9c3e2a0f5d4b6c8e0a1b2c3d4e5f6a7b8c9d0e03";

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
        assertTrue(shown, shown.contains("Received") && shown.contains("+0.0123 BTC") && shown.contains("Confirmed"));

        clickIn(row(history, MARIA_BTC), R.id.ll_result_row);
        Activity details = go(history);
        assertTrue(details instanceof TransactionCryptoDetailsActivity);
        waitForText(details, MARIA_BTC);
        String detail = texts(details);
        assertTrue(detail, detail.contains("Received\n0.0123 BTC") && detail.contains("0.0123 BTC = 514.14 USD")
                && detail.contains("10 Jan 2024") && detail.contains("Maria Lund") && detail.contains("Dinner"));

        click(details, R.id.tv_pay_receipt);
        Activity pdf = go(details);
        assertTrue(pdf instanceof TransactionCryptoPdfActivity);
        String paper = texts(pdf);
        assertTrue(paper, paper.contains("0.0123 BTC") && paper.contains("Maria Lund\n" + MARIA_BTC)
                && paper.contains("Alex Berg\n" + ReceiveTest.ALEX_BTC) && paper.contains("Dinner"));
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
        assertTrue(texts(row(history, JONAS_EVR)), texts(row(history, JONAS_EVR)).contains("-1.26875 EVR"));
        clickIn(row(history, JONAS_EVR), R.id.ll_result_row);
        Activity details = go(history);
        click(details, R.id.ll_transactionNotes);
        assertTrue(dialogTexts(), dialogTexts().contains("Transaction notes"));
        ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ed_note))
                .setText("Concert tickets");
        clickDialogView(R.id.tv_ok);
        waitForText(details, "Concert tickets");
        assertFalse(details.findViewById(R.id.ll_transactionNotes).isShown());
        String server = backend(EMAIL, "paymentHistoryMobile", "currency_symbol", "EVR").toString();
        assertTrue(server, server.contains("\"transaction_note\":\"Concert tickets\""));
    }

    @Test
    public void aWalletWithoutTransactionsSaysSo() {
        DashboardActivity dashboard = signInPin(null);
        Activity history = history(dashboard, "LTC");
        waitForText(history, "No records");
        assertFalse(texts(history).contains("Transaction History"));
    }
}
