/*
 * Robolectric tests that drive the app's wallet screens against the backend: favourites, the
 * wallets list, turning a wallet off, and the coin list's details, search and chart. Each test
 * signs in, opens a screen from the drawer and waits until its rows show a given text. It then
 * taps through the screen and checks both what is shown and the backend's record through
 * Screens.favourite and Screens.activeWallet. Tests that change a backend flag set it back in a
 * finally block, so every test starts from the same seeded favourites and active wallets.
 */
package com.mellevik.org.wallets;

import static com.mellevik.org.wallets.Screens.activeWallet;
import static com.mellevik.org.wallets.Screens.favourite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActiveListActivity;
import com.mellevik.org.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J13: favourites, the wallets list, turning wallets on and off, the coin list. */
@Config(qualifiers = Screens.TALL)
public class WalletManageTest extends AppTest {

    @Test
    public void favouritesScreenStarsAWalletFromTheStarList() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_fav);
        // followControlled returns the ActivityController rather than just the activity, so the
        // favourites screen can be paused and resumed after the star list closes.
        org.robolectric.android.controller.ActivityController<Activity> screen = Screens.followControlled(dashboard);
        Activity favourites = screen.get();
        // The trailing newline makes the match need the symbol at the end of a line in the joined
        // texts. At the start BTC is a favourite and ETH is not.
        waitFor("the favourites", () -> texts(favourites).contains("BTC\n"));
        assertFalse(texts(favourites), texts(favourites).contains("ETH\n"));
        click(favourites, R.id.ll_download);
        Activity stars = follow(favourites);
        assertTrue(stars instanceof ActiveListActivity);
        try {
            Screens.clickInRow(stars.findViewById(R.id.rv_list), "Ethereum", 0);
            // The backend is checked first; the phone's own database is checked next, after the
            // answer has arrived.
            waitFor("ETH starred", () -> favourite(EMAIL, "ETH"));
            // The answer reaches the phone after the backend changed: the star is stored there too.
            waitFor("ETH starred on the phone", () -> com.mellevik.org.MellevikApplication.getDBInstance().getFavColumnById("isFav", "3") == 1);
            stars.finish();
            // The pause and resume run the favourites screen's lifecycle again, and the test
            // relies on that to bring the list up to date with the new star.
            screen.pause().resume();
            waitFor("ETH among the favourites", () -> texts(favourites).contains("ETH\n"));
        } finally {
            // Unstars id 3, the id whose isFav column the test waited on, so ETH is left out of
            // the favourites again.
            Screens.setFavourite(EMAIL, "3", false);
        }
    }

    @Test
    public void favouritesKeepAWalletTurnedOffOutOfTheNextSort() {
        DashboardActivity dashboard = signIn();
        Activity favourites = Screens.openFromDrawer(dashboard, R.id.ll_fav);
        RecyclerView rows = favourites.findViewById(R.id.rv);
        waitFor("the favourites", () -> Screens.row(rows, "BTC\n") != null);
        try {
            // tv_inactive opens a confirmation dialog, and tv_rightbtn confirms it; the wallets
            // test shows that tv_cancle backs out instead.
            Screens.clickInRow(rows, "BTC\n", R.id.tv_inactive);
            Screens.clickInDialog(R.id.tv_rightbtn);
            waitFor("the row to go", () -> Screens.row(rows, "BTC\n") == null);
            click(favourites, R.id.ll_holdings);
            // Sorting reloads the rows, so this checks that the wallet turned off stays out while
            // EVR is still listed.
            clickText(Screens.dialog().getWindow().getDecorView(), "Cryptocurrency Balance (High-Low)");
            assertTrue(texts(rows), Screens.row(rows, "EVR\n") != null && Screens.row(rows, "BTC\n") == null);
        } finally {
            // Both the active flag and the favourite flag of id 2 are set back, so the seeded
            // favourites hold for the other tests.
            Screens.setActive(EMAIL, "2", true);
            Screens.setFavourite(EMAIL, "2", true);
        }
    }

    @Test
    public void walletsScreenTurnsAWalletOffAfterConfirming() {
        DashboardActivity dashboard = signIn();
        Activity wallets = Screens.openFromDrawer(dashboard, R.id.ll_wallets);
        RecyclerView rows = wallets.findViewById(R.id.rv);
        waitFor("the wallets", () -> Screens.row(rows, "LTC\n") != null);
        try {
            Screens.clickInRow(rows, "LTC\n", R.id.tv_inactive);
            assertTrue(dialogTexts(), dialogTexts().contains("Litecoin"));
            // Cancelling must leave the wallet active on the backend, which the next line checks
            // before the confirmed attempt.
            Screens.clickInDialog(R.id.tv_cancle);
            assertNotNull(activeWallet(EMAIL, "LTC"));
            Screens.clickInRow(rows, "LTC\n", R.id.tv_inactive);
            Screens.clickInDialog(R.id.tv_rightbtn);
            waitFor("the row to go", () -> Screens.row(rows, "LTC\n") == null);
            assertNull(activeWallet(EMAIL, "LTC"));
            // Sorted again, the list still leaves the wallet out.
            click(wallets, R.id.ll_holdings);
            Screens.clickInRow(Screens.list(Screens.dialog().getWindow().getDecorView()), "Crypto Balance", 0);
            // BTC showing again is the sign that the re-sorted list has been drawn before LTC's
            // absence is checked.
            waitFor("the sorted wallets", () -> Screens.row(rows, "BTC\n") != null);
            assertNull(texts(rows), Screens.row(rows, "LTC\n"));
        } finally {
            // Turns id 4 back on, undoing the confirmed deactivation above.
            Screens.setActive(EMAIL, "4", true);
        }
    }

    @Test
    public void theMellevikWalletOffersNoWayToTurnItOff() {
        DashboardActivity dashboard = signIn();
        Activity wallets = Screens.openFromDrawer(dashboard, R.id.ll_wallets);
        RecyclerView rows = wallets.findViewById(R.id.rv);
        waitFor("the wallets", () -> Screens.row(rows, "EVR\n") != null);
        // The EVR row hides its turn-off control, while other rows such as BTC show it labelled
        // "Deactivate".
        assertFalse(Screens.row(rows, "EVR\n").findViewById(R.id.tv_inactive).isShown());
        android.widget.TextView turnOff = Screens.row(rows, "BTC\n").findViewById(R.id.tv_inactive);
        assertTrue(turnOff.isShown());
        assertEquals("Deactivate", turnOff.getText().toString());
    }

    @Test
    public void coinListStarringAWalletThatIsOffTurnsItOnAndASecondTapUnstarsIt() {
        DashboardActivity dashboard = signIn();
        Activity coins = Screens.openFromDrawer(dashboard, R.id.ll_crypto);
        RecyclerView rows = coins.findViewById(R.id.rv_list);
        waitFor("the coins", () -> Screens.row(rows, "Ripple") != null);
        // Precondition: the user has no active XRP wallet, so starring it has to turn one on.
        assertNull(activeWallet(EMAIL, "XRP"));
        try {
            Screens.clickInRow(rows, "Ripple", R.id.ll_sub);
            // Tapping a row's ll_sub fills the detail area of the same activity; no new screen is
            // followed.
            assertEquals("Ripple", ((android.widget.TextView) coins.findViewById(R.id.tv_crypto_name)).getText().toString());
            click(coins, R.id.bottom_fav);
            Screens.answered();
            assertTrue(favourite(EMAIL, "XRP"));
            // the user taps again once the sheet shows the star
            waitFor("the star", () -> org.robolectric.Shadows.shadowOf(((android.widget.ImageView) coins.findViewById(R.id.bottom_fav))
                    .getDrawable()).getCreatedFromResId() == R.drawable.favorite_hash);
            // the second tap takes the star away again and leaves the wallet on
            click(coins, R.id.bottom_fav);
            waitFor("XRP unstarred", () -> !favourite(EMAIL, "XRP"));
            assertNotNull(activeWallet(EMAIL, "XRP"));
        } finally {
            // Turns id 6 off again, the state the test asserted at its start.
            Screens.setActive(EMAIL, "6", false);
        }
    }

    @Test
    public void coinListRefusesACoinThatIsComingSoon() {
        DashboardActivity dashboard = signIn();
        Activity coins = Screens.openFromDrawer(dashboard, R.id.ll_crypto);
        RecyclerView rows = coins.findViewById(R.id.rv_list);
        waitFor("the coins", () -> Screens.row(rows, "Dogecoin") != null);
        View doge = Screens.row(rows, "Dogecoin");
        // A coming-soon coin shows the status icon in place of the toggle.
        assertTrue(doge.findViewById(R.id.iv_status).isShown());
        assertFalse(doge.findViewById(R.id.chk_toggle).isShown());
        Screens.clickInRow(rows, "Dogecoin", R.id.ll_sub);
        click(coins, R.id.bottom_fav);
        // The refusal arrives as a dialog; the backend must still have no DOGE wallet afterwards.
        waitFor("the refusal", () -> dialogTexts().contains("not available"));
        assertNull(activeWallet(EMAIL, "DOGE"));
    }

    @Test
    public void coinListSearchKeepsTheMatchingCoins() {
        DashboardActivity dashboard = signIn();
        Activity coins = Screens.openFromDrawer(dashboard, R.id.ll_crypto);
        RecyclerView rows = coins.findViewById(R.id.rv_list);
        waitFor("the coins", () -> Screens.row(rows, "Tether") != null);
        ((EditText) coins.findViewById(R.id.et_search_currency)).setText("coin");
        // Setting the text triggers the filter, and settle gives it time to run before the list is
        // read.
        Screens.settle(100);
        RecyclerView shown = coins.findViewById(R.id.rv_list);
        String list = texts(shown);
        // "coin" appears inside Bitcoin, Litecoin and Dogecoin but not in Tether or Ethereum, so
        // the filter must match on part of a name.
        assertTrue(list, list.contains("Bitcoin ( BTC )") && list.contains("Litecoin") && list.contains("Dogecoin"));
        assertFalse(list, list.contains("Tether") || list.contains("Ethereum"));
    }

    @Test
    public void coinListMoreShowsTheWholeDescription() {
        DashboardActivity dashboard = signIn();
        Activity coins = Screens.openFromDrawer(dashboard, R.id.ll_crypto);
        RecyclerView rows = coins.findViewById(R.id.rv_list);
        waitFor("the coins", () -> Screens.row(rows, "Ripple") != null);
        Screens.clickInRow(rows, "Ripple", R.id.ll_sub);
        android.widget.TextView about = coins.findViewById(R.id.tv_description);
        // The description starts collapsed to two lines; ll_more raises the limit to
        // Integer.MAX_VALUE.
        assertEquals(2, about.getMaxLines());
        click(coins, R.id.ll_more);
        assertEquals(Integer.MAX_VALUE, about.getMaxLines());
    }

    @Test
    public void coinListShowsTheChosenWalletsChartForTheTappedPeriod() {
        DashboardActivity dashboard = signIn();
        Activity coins = Screens.openFromDrawer(dashboard, R.id.ll_crypto);
        RecyclerView rows = coins.findViewById(R.id.rv_list);
        waitFor("the coins", () -> Screens.row(rows, "Bitcoin") != null);
        // The first wallet's day chart is shown at the start; a row's tap shows that wallet.
        android.webkit.WebView chart = coins.findViewById(R.id.webView);
        // String.valueOf turns a null URL into "null", so the assertion fails with a readable
        // message instead of a NullPointerException.
        String url = String.valueOf(shadowOf(chart).getLastLoadedUrl());
        // Before any tap, the chart shows EVR's 24-hour image.
        assertTrue(url, url.endsWith("evr_24h.png"));
        Screens.clickInRow(rows, "Bitcoin", R.id.ll_sub);
        click(coins, R.id.tv_price7d);
        url = String.valueOf(shadowOf(chart).getLastLoadedUrl());
        // After the Bitcoin row and the 7-day tab are tapped, the chart shows BTC's 7-day image.
        assertTrue(url, url.endsWith("btc_7d.png"));
    }
}
