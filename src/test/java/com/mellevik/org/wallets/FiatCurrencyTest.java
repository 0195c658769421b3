/*
 * Tests choosing the fiat currency from the settings screen and checks the choice in three places:
 * the backend, the settings row and the app's money figures. The settings helper sets the
 * baseCurrency preference first, because with 0 the currency row is hidden. The tests change the
 * backend's currency, so each one resets it to USD in a finally block, even when an assertion
 * fails.
 */
package com.mellevik.org.wallets;

import static com.mellevik.org.wallets.Screens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.ChangeCurrencyActivity;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.money.MoneyTest;
import com.mellevik.org.services.ServiceSteps;
import com.mellevik.org.utils.Util;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J21: choosing the fiat currency from the settings. */
@Config(qualifiers = Screens.TALL)
public class FiatCurrencyTest extends AppTest {

    /**
     * The currency is read from the backend's reply for EMAIL, not from the app, so the test
     * checks what the server stored.
     */
    static String backendCurrency() {
        return api(EMAIL, "getUserWalletBalance_new").get("user_currency").getAsString();
    }

    /** The settings screen of a signed-in user whose account details name a base currency. */
    static Activity settings(DashboardActivity dashboard, int baseCurrency) {
        Util.saveIntValueInPrefrences(dashboard, "baseCurrency", baseCurrency);
        return Screens.openFromDrawer(dashboard, R.id.ll_settings);
    }

    @Test
    public void choosingACurrencyStoresItAndTheWalletsShowIt() {
        DashboardActivity dashboard = signIn();
        Activity settings = settings(dashboard, 1);
        click(settings, R.id.ll_currency);
        // A controller is kept, rather than just the activity, so the change screen can be paused,
        // stopped and destroyed later, as a real back-navigation would do.
        ActivityController<Activity> screen = Screens.followControlled(settings);
        Activity change = screen.get();
        assertTrue(change instanceof ChangeCurrencyActivity);
        try {
            RecyclerView rows = change.findViewById(R.id.rv);
            waitFor("the currencies", () -> Screens.row(rows, "European Union") != null);
            Screens.clickInRow(rows, "European Union", R.id.ll_main);
            // The change screen sets RESULT_OK only once the choice has been stored.
            waitFor("the choice to be stored", () -> org.robolectric.Shadows.shadowOf(change).getResultCode() == Activity.RESULT_OK);
            assertEquals("EUR", backendCurrency());

            click(change, R.id.ll_home);
            // Settings shows "EUR/€" only after the change screen's result is delivered back to
            // it.
            returnResult(settings, change);
            assertEquals("EUR/€", ((TextView) settings.findViewById(R.id.tv_currency_code)).getText().toString());
            // The change screen is torn down before the wallet tab is checked.
            screen.pause().stop().destroy();
            View tab = WalletListTest.walletTab(dashboard).getView();
            waitFor("the wallets' balance in euro", () -> texts(tab).contains("2,081.02 EUR"));
            // Opened again, the dashboard's header gives the total in euro as well.
            DashboardActivity again = ServiceSteps.relaunch();
            assertEquals("EUR", ((TextView) again.findViewById(R.id.tv_type)).getText().toString());
            assertEquals("7028.08", ((TickerView) again.findViewById(R.id.tv_Coins)).getText());
            // The send form prices the balance (1520.5 EVR) and the amount in euro as well: 18.37 EVR at 0.782 EUR.
            Activity send = MoneyTest.openSend(again, "EVR");
            MoneyTest.touch(send, R.id.et_amount);
            type(send, R.id.et_amount, "18.37");
            // Worked numbers: the 1520.5 EVR balance gives 1520.5 × 0.782 = 1189.031, shown as
            // 1,189.03 EUR, and 18.37 × 0.782 = 14.36534 EUR.
            assertTrue(texts(send), texts(send).contains("1,189.03 EUR") && texts(send).contains("14.36534\nEUR"));
        } finally {
            // USD is put back so later tests see the dollar figures.
            api(EMAIL, "updateFiatCurrency", "fiat_currency", "USD");
        }
    }

    @Test
    public void anEndedSessionIsRenewedAndTheChoiceStillSaved() {
        DashboardActivity dashboard = signIn();
        Activity settings = settings(dashboard, 1);
        click(settings, R.id.ll_currency);
        Activity change = follow(settings);
        try {
            RecyclerView rows = change.findViewById(R.id.rv);
            waitFor("the currencies", () -> Screens.row(rows, "United Kingdom") != null);
            // Sessions expire after the list has loaded, so the tap itself must renew the session
            // and still store the pound.
            backend.BackendServer.store().expireSessions();
            Screens.clickInRow(rows, "United Kingdom", R.id.ll_main);
            waitFor("the pound stored", () -> "GBP".equals(backendCurrency()));
            // The tick is awaited separately because it appears only once the stored choice is
            // reflected in the list.
            waitFor("the pound ticked", () -> Screens.row(rows, "United Kingdom").findViewById(R.id.iv_tick).isShown());
        } finally {
            api(EMAIL, "updateFiatCurrency", "fiat_currency", "USD");
        }
    }

    @Test
    public void withoutABaseCurrencyTheSettingsOfferNoCurrencyChoice() {
        Activity settings = settings(signIn(), 0);
        // With baseCurrency 0 the currency row exists but is not shown.
        assertFalse(settings.findViewById(R.id.ll_currency).isShown());
    }
}
