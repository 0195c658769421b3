/*
 * Checks the market screen reached from the dashboard drawer: the coin list in rank order with
 * prices, a coin's detail screen, the day report tab, the chart period buttons, and the wallet and
 * favourite switches. Each test signs in and opens the screen through market(). It checks results
 * in the screen texts, in the web view's loaded URL, or by asking the backend over HTTP. Tests
 * that change backend state put it back in a finally block, so later tests start from the same
 * seeded wallets.
 */
package com.mellevik.org.wallets;

import static com.mellevik.org.wallets.Screens.activeWallet;
import static com.mellevik.org.wallets.Screens.at;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.CryptoInfoActivity;
import com.mellevik.org.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J14: the market dashboard, its lists and charts, and a coin's details. */
@Config(qualifiers = Screens.TALL)
public class MarketTest extends AppTest {

    /**
     * Opens the market entry of the drawer and polls until the texts hold "Ripple" as a whole
     * line, which means the coin list has loaded; without this wait the callers could read an
     * empty pager.
     */
    static Activity market(DashboardActivity dashboard) {
        Activity market = Screens.openFromDrawer(dashboard, R.id.ll_marketers);
        waitFor("the coins", () -> texts(market).contains("Ripple\n"));
        return market;
    }

    @Test
    public void marketListsTheCoinsByRankAndACoinOpensItsDetails() {
        Activity market = market(signIn());
        RecyclerView top = Screens.list(market.findViewById(R.id.pager));
        String shown = texts(top);
        // Screens.at gives the index of the name followed by a newline, so each comparison checks
        // that one coin is shown above the next.
        assertTrue(shown, at(shown, "Bitcoin") < at(shown, "Ethereum") && at(shown, "Ethereum") < at(shown, "Tether")
                && at(shown, "Tether") < at(shown, "Ripple") && at(shown, "Ripple") < at(shown, "Litecoin"));
        assertTrue(shown, shown.contains("$43,250.12"));
        // Taps the ll_sub view inside the first visible row whose texts contain "Litecoin";
        // clickInRow fails with the list's texts when no such row is shown.
        Screens.clickInRow(top, "Litecoin", R.id.ll_sub);
        Activity info = follow(market);
        assertTrue(info instanceof CryptoInfoActivity);
        String details = texts(info);
        assertTrue(details, details.contains("Litecoin\n") && details.contains("#19\n") && details.contains("$71.30\n")
                && details.contains("$5300000000.00\n") && details.contains("A peer-to-peer currency with fast blocks."));
    }

    @Test
    public void theDayReportListsTheTopVolumeByTheirVolumes() {
        Activity market = market(signIn());
        // Tab index 1 is the second tab; the tab's own view is tapped, as a user would tap it.
        tap(((TabLayout) market.findViewById(R.id.tabs)).getTabAt(1).view);
        View page = currentPage(market.findViewById(R.id.pager)).getView();
        // The page is taken from the pager's current page after the tap, and its report loads
        // later, so the test polls for the heading before reading.
        waitFor("the day's report", () -> texts(page).contains("Top Volume"));
        String shown = texts(page);
        // One contiguous substring checks both the order and the amounts: 35000000000 is above
        // 21500000000, which is above 9800000000, so the coins are sorted by volume from largest
        // to smallest.
        assertTrue(shown, shown.contains("Top Volume\nTether\n$35000000000.00\nBitcoin\n$21500000000.00\nEthereum\n$9800000000.00\n"));
    }

    @Test
    public void coinDetailsTurnAWalletOnAndOffAgain() {
        Activity market = market(signIn());
        Screens.clickInRow(Screens.list(market.findViewById(R.id.pager)), "Ripple", R.id.ll_sub);
        Activity info = follow(market);
        // The finally block sets wallet id "6" inactive in the backend even if an assertion fails,
        // so the next test does not start with the wallet on.
        try {
            click(info, R.id.bottom_toggle);
            // Waits until the progress dialog of the request is no longer showing, so the backend
            // has answered before activeWallet asks it.
            Screens.answered();
            assertNotNull(activeWallet(EMAIL, "XRP"));
            click(info, R.id.bottom_toggle);
            Screens.answered();
            assertNull(activeWallet(EMAIL, "XRP"));
        } finally {
            Screens.setActive(EMAIL, "6", false);
        }
    }

    @Test
    public void chartsShowThePeriodChosen() {
        Activity market = market(signIn());
        // The download control shows ll_webview; the market cap chart defaults to the 24h image.
        click(market, R.id.ll_download);
        WebView marketCap = market.findViewById(R.id.web_chart_marketCap);
        assertTrue(market.findViewById(R.id.ll_webview).isShown());
        assertTrue(shadowOf(marketCap).getLastLoadedUrl(), shadowOf(marketCap).getLastLoadedUrl().endsWith("global_market_cap_24h.png"));
        // The 1hr period button loads the same web view again, so only the file name at the end of
        // the URL changes.
        click(market, R.id.tv_mktprice1hr);
        assertTrue(shadowOf(marketCap).getLastLoadedUrl(), shadowOf(marketCap).getLastLoadedUrl().endsWith("global_market_cap_1h.png"));
    }

    @Test
    public void theStarOfACoinInTheTopListPinsItsWallet() {
        Activity market = market(signIn());
        RecyclerView top = Screens.list(market.findViewById(R.id.pager));
        // Precondition: LTC must not already be a favourite, or the wait below would pass without
        // the tap doing anything.
        assertTrue(!Screens.favourite(EMAIL, "LTC"));
        try {
            Screens.clickInRow(top, "Litecoin", R.id.iv_fav);
            // Polls the backend, not the screen, so the pin must have been stored.
            waitFor("LTC pinned", () -> Screens.favourite(EMAIL, "LTC"));
        } finally {
            // Clears the favourite flag of wallet id "4" through the backend, whatever the
            // outcome.
            Screens.setFavourite(EMAIL, "4", false);
        }
    }
}
