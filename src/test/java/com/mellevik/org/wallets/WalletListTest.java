/*
 * Checks the home wallet tab against the backend's balances: the listed and pinned wallets, the
 * header total, pull to refresh, an ended session and an ended access token, sorting by fiat
 * balance, the favourites menu, deactivating a wallet and the header search. Most tests sign in,
 * find the MyWalletFragment among the dashboard's child fragments with walletTab(), and compare
 * its texts with what Screens.api returns. Changes to favourites and active flags are made or
 * undone directly in the backend in finally blocks, so the seeded wallets stay the same for the
 * next test.
 */
package com.mellevik.org.wallets;

import static com.mellevik.org.wallets.Screens.api;
import static com.mellevik.org.wallets.Screens.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.MyWalletFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J12: the home wallet tab: balances, pinned and listed wallets, sorting, pull to refresh, search. */
@Config(qualifiers = Screens.TALL)
public class WalletListTest extends AppTest {

    /**
     * The wallet tab lives in the child fragment manager of the fragment in frameContent; it fails
     * with an AssertionError when no MyWalletFragment is there.
     */
    static MyWalletFragment walletTab(DashboardActivity dashboard) {
        Fragment host = dashboard.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (page instanceof MyWalletFragment) {
                return (MyWalletFragment) page;
            }
        }
        throw new AssertionError("no wallet tab");
    }

    @Test
    public void walletTabShowsTheBackendsBalancesPinnedFirst() {
        DashboardActivity dashboard = signIn();
        // Asks the backend for the same balances the tab shows, so the checks follow the seed.
        JsonObject balances = api(EMAIL, "getUserWalletBalance_new");
        String shown = texts(walletTab(dashboard).getView());
        for (JsonElement wallet : balances.getAsJsonArray("Result")) {
            // Each wallet's type must appear as a whole line of the tab.
            assertTrue(shown, shown.contains(wallet.getAsJsonObject().get("type").getAsString() + "\n"));
        }
        assertTrue(shown, shown.contains("0.0523 BTC") && shown.contains("2,261.98 USD"));
        // favourites (EVR, BTC) under "Pinned", the others under "List"
        assertTrue(shown, at(shown, "Pinned") < at(shown, "BTC") && at(shown, "BTC") < at(shown, "List")
                && at(shown, "List") < at(shown, "ETH"));
        String header = texts(dashboard.findViewById(R.id.ll_header));
        // The header must hold total_coins_amt_sum exactly as the backend sends it.
        assertTrue(header, header.contains(balances.get("total_coins_amt_sum").getAsString()));
    }

    @Test
    public void pullToRefreshShowsAWalletPinnedElsewhere() {
        DashboardActivity dashboard = signIn();
        MyWalletFragment tab = walletTab(dashboard);
        // Precondition: ETH is shown below the List heading, so it is not pinned yet.
        assertTrue(at(texts(tab.getView()), "List") < at(texts(tab.getView()), "ETH"));
        // Pins wallet id "3" in the backend only, so just a refresh can bring the change onto the
        // tab.
        Screens.setFavourite(EMAIL, "3", true);
        try {
            tab.onRefresh();
            waitFor("ETH pinned", () -> at(texts(tab.getView()), "ETH") < at(texts(tab.getView()), "List"));
        } finally {
            Screens.setFavourite(EMAIL, "3", false);
        }
    }

    @Test
    public void refreshAfterTheNodeSessionEndedRenewsItAndLoads() {
        DashboardActivity dashboard = signIn();
        MyWalletFragment tab = walletTab(dashboard);
        // Ends the backend sessions before refreshing; the refresh must renew the session and
        // still load, which the wait below checks.
        backend.BackendServer.store().expireSessions();
        Screens.setFavourite(EMAIL, "4", true);
        try {
            tab.onRefresh();
            // LTC moves above the List heading only if the refresh loaded the new favourite state.
            waitFor("LTC pinned", () -> at(texts(tab.getView()), "LTC") < at(texts(tab.getView()), "List"));
        } finally {
            Screens.setFavourite(EMAIL, "4", false);
        }
    }

    @Test
    public void sortingByFiatBalancePutsTheLargestHoldingFirst() {
        DashboardActivity dashboard = signIn();
        View tab = walletTab(dashboard).getView();
        tap(tab.findViewById(R.id.ll_holdings));
        // Sort options appear in a dialog; after a settle, the row whose texts contain "Fiat
        // Currency" is tapped (id 0 taps the row itself).
        RecyclerView options = Screens.dialog().findViewById(R.id.rv_options);
        Screens.settle(100);
        Screens.clickInRow(options, "Fiat Currency", 0);
        RecyclerView sorted = tab.findViewById(R.id.rv_sort);
        Screens.settle(100);
        assertTrue(sorted.isShown());

        List<JsonObject> wallets = new ArrayList<>();
        for (JsonElement wallet : api(EMAIL, "getUserWalletBalance_new").getAsJsonArray("Result")) {
            wallets.add(wallet.getAsJsonObject());
        }
        // Sorts the backend's wallets by total_coins_amt_local, largest first, giving the order
        // the sorted list should show.
        wallets.sort((a, b) -> Double.compare(b.get("total_coins_amt_local").getAsDouble(), a.get("total_coins_amt_local").getAsDouble()));
        String shown = texts(sorted);
        List<Integer> places = new ArrayList<>();
        for (JsonObject wallet : wallets) {
            // The position of each type in the shown texts, in that expected order.
            places.add(at(shown, wallet.get("type").getAsString()));
        }
        List<Integer> ordered = new ArrayList<>(places);
        ordered.sort(Integer::compare);
        assertTrue(shown, places.get(0) >= 0);
        // The positions must already be ascending, so the screen order equals the expected order;
        // e.g. values 900, 300 and 50 must appear at increasing positions. The check above rules
        // out a missing first wallet at -1.
        assertEquals(shown, ordered, places);
    }

    @Test
    public void headerSearchListsTheMatchingWalletsAndOpensOne() {
        DashboardActivity dashboard = signIn();
        click(dashboard, R.id.ll_search);
        View search = dashboard.findViewById(R.id.wallet_frameContent);
        assertTrue(search.isShown());
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("coin");
        Screens.settle(100);
        String shown = texts(search.findViewById(R.id.rv_wallets));
        assertTrue(shown, shown.contains("Bitcoin") && shown.contains("Litecoin"));
        assertTrue(shown, !shown.contains("Ethereum") && !shown.contains("Tether"));
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("zzz");
        // A term that matches nothing shows the empty text.
        assertTrue(search.findViewById(R.id.tv_empty).isShown());
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("coin");
        // Searching "coin" again brings the rows back before one is tapped.
        Screens.clickInRow(search.findViewById(R.id.rv_wallets), "Litecoin", 0);
        // nextScreen skips started intents of other packages, such as permission requests, and
        // returns the app's own next screen.
        android.content.Intent history = Screens.nextScreen(dashboard);
        assertEquals("LTC", history.getStringExtra("crypto"));
        // Opening a result hides the search view and shows the header again.
        assertTrue(!search.isShown() && dashboard.findViewById(R.id.ll_header).isShown());
    }

    @Test
    public void holdingsMenuShowsOnlyThePinnedWallets() {
        DashboardActivity dashboard = signIn();
        View tab = walletTab(dashboard).getView();
        tap(tab.findViewById(R.id.ll_holdingsList));
        // The holdings menu is a PopupWindow, found through the application's shadow.
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(dashboard.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.tv_fav));
        Screens.settle(100);
        String shown = texts(tab.findViewById(R.id.rv));
        // Only EVR and BTC, the seeded favourites, may be left in the list.
        assertTrue(shown, shown.contains("EVR\n") && shown.contains("BTC\n"));
        assertTrue(shown, !shown.contains("ETH\n") && !shown.contains("LTC\n") && !shown.contains("USDT\n"));
    }

    @Test
    public void deactivatingAWalletRemovesItsRowAndDisablesItInTheBackend() {
        DashboardActivity dashboard = signIn();
        RecyclerView rows = walletTab(dashboard).getView().findViewById(R.id.rv);
        try {
            // The newline in "USDT\n" makes the match a whole line, not any text starting with
            // USDT.
            Screens.clickInRow(rows, "USDT\n", R.id.tv_inactive);
            assertTrue(dialogTexts(), dialogTexts().contains("Tether"));
            Screens.clickInDialog(R.id.tv_rightbtn);
            // Polls until no visible row has that line, then checks that the backend no longer
            // lists USDT as active.
            waitFor("the row to go", () -> Screens.row(rows, "USDT\n") == null);
            assertEquals(null, Screens.activeWallet(EMAIL, "USDT"));
        } finally {
            // Reactivates wallet id "5" whatever the outcome.
            Screens.setActive(EMAIL, "5", true);
        }
    }

    @Test
    public void anEndedAccessTokenAsksToSignInAgain() {
        DashboardActivity dashboard = signIn();
        // Ends every access token, so the next request made by the refresh is rejected.
        backend.BackendServer.store().expireTokens();
        walletTab(dashboard).onRefresh();
        // The tab must answer the rejected token with a TokenExpireDialog.
        waitFor("the sign-in prompt", () -> Screens.dialog() instanceof com.mellevik.org.dialog.TokenExpireDialog);
        Screens.clickInDialog(R.id.bt_confirm);
        android.content.Intent next = Screens.nextScreen(dashboard);
        // Confirming starts LoginActivity and finishes the dashboard.
        assertEquals(com.mellevik.org.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
