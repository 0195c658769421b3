/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow, which creates the
 * widget and hands back its current view, much as a launcher would. The widget's visible rows come
 * from its collection service. Each test creates a widget first, then signs in and relaunches the
 * app so the widget picks up the signed-in state. The tests then act on the widget's views: the
 * sign-in prompt, the wallet area, settings and refresh. They check where each click leads, and
 * for refresh, what it writes to preferences.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.utils.Util;
import com.mellevik.org.widget.NewAppWidget;
import com.mellevik.org.widget.SettingsWidgetActivity;
import com.mellevik.org.widget.WidgetRemoteViewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** J32: the home-screen widget: sign-in prompt, the chosen wallets' rows, refresh, settings. */
public class WidgetTest extends ServiceSteps {

    /**
     * A shadow is fetched on each call, and each one wraps the application's AppWidgetManager;
     * createWidget and getViewFor then act as the launcher.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The rows the launcher gets from the widget's collection service (their 24h changes). */
    private static List<String> rows() {
        // A new service is built on every call, so the rows reflect whatever the settings or
        // backend hold at that moment, not what an earlier call saw.
        RemoteViewsService service = Robolectric.buildService(WidgetRemoteViewService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        // onCreate and then onDataSetChanged follow the order a launcher uses, so the factory has
        // loaded its data before getCount is read.
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // The RemoteViews are inflated into a throwaway FrameLayout parent so their text can
            // be read like any other view.
            View row = factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
            rows.add(texts(row).trim());
        }
        return rows;
    }

    @Test
    public void theWidgetAsksToSignInThenShowsTheChosenWallets() {
        // Right after creation no one is signed in, so the widget shows the tv_data prompt and
        // hides the wallet area ll_main.
        int id = widgets().createWidget(NewAppWidget.class, R.layout.new_app_widget);
        View widget = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_data).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.ll_main).getVisibility());
        widget.findViewById(R.id.tv_data).performClick();
        idle();
        // Tapping the prompt while signed out must start the login screen.
        nextFromApp(LoginActivity.class);

        signIn();
        // The widget counts the user in from the next unlock on.
        relaunch();
        // The wallet area becomes visible only after the relaunch, so the test waits on that
        // rather than asserting at once.
        waitFor("the widget's wallets", () -> widgets().getViewFor(id).findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        widget = widgets().getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.tv_data).getVisibility());
        // EVR, BTC, ETH and LTC by their 24h change.
        assertEquals(List.of("2.15", "1.84", "-1.27", "-2.41"), rows());

        // Once signed in, a tap on ll_wmain opens SignInMellevikAccount instead of LoginActivity.
        widget.findViewById(R.id.ll_wmain).performClick();
        idle();
        nextFromApp(SignInMellevikAccount.class);
    }

    /**
     * The rows show that settings toggle coins: tapping LTC/USD removes the -2.41 row, and tapping
     * USDT/USD adds a 0.01 row at the end.
     */
    @Test
    public void theSettingsChooseTheWidgetsWallets() {
        int id = widgets().createWidget(NewAppWidget.class, R.layout.new_app_widget);
        signIn();
        relaunch();
        // The settings icon is read from a fresh getViewFor, because the view captured before
        // sign-in is stale.
        widgets().getViewFor(id).findViewById(R.id.iv_settings).performClick();
        idle();
        Activity settings = nextFromApp(SettingsWidgetActivity.class);
        waitForText(settings, "LTC/USD");
        // the rows show their coins' logos
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_currency_logo).getVisibility());
        clickText(settings, "LTC/USD");
        assertEquals(List.of("2.15", "1.84", "-1.27"), rows());
        clickText(settings, "USDT/USD");
        assertEquals(List.of("2.15", "1.84", "-1.27", "0.01"), rows());
    }

    @Test
    public void refreshingLoadsTheBalancesAgain() {
        int id = widgets().createWidget(NewAppWidget.class, R.layout.new_app_widget);
        signIn();
        DashboardActivity dashboard = relaunch();
        // Grouping commas are stripped, so "7,639.21" compares as 7639.21.
        assertEquals("7639.21", Util.getValuePreferences(dashboard, "mainBalaces").replace(",", ""));
        // One more BTC arrives meanwhile.
        synchronized (store()) {
            Store.Wallet btc = wallet(EMAIL, "BTC");
            btc.balance = "1.0523";
        }
        widgets().getViewFor(id).findViewById(R.id.iv_refresh).performClick();
        idle();
        // After the refresh the stored total rises from 7639.21 to 50889.33, so the raised BTC
        // balance adds 43250.12.
        waitFor("the refreshed balance", () -> "50889.33".equals(Util.getValuePreferences(dashboard, "mainBalaces").replace(",", "")));
        // widgetTime must be non-empty after a refresh; only its presence is checked, not its
        // value.
        assertTrue(Util.getValuePreferences(dashboard, "widgetTime").length() > 0);
    }

    @Test
    public void aRefreshWithAnExpiredSignInLeadsToTheSignIn() {
        int id = widgets().createWidget(NewAppWidget.class, R.layout.new_app_widget);
        signIn();
        DashboardActivity dashboard = relaunch();
        // The dashboard's pending work is drained first, so that only the widget's refresh hits
        // the expired tokens.
        drain(dashboard);
        store().expireTokens();
        widgets().getViewFor(id).findViewById(R.id.iv_refresh).performClick();
        idle();
        // The sign-out is observed through verify_email being set to "twofa" before the login
        // screen is expected.
        waitFor("the sign-out", () -> "twofa".equals(Util.getValuePreferences(dashboard, "verify_email")));
        nextFromApp(LoginActivity.class);
    }
}
