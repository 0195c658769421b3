/*
 * Checks four rows of the settings screen opened from the drawer: the about screen with the
 * build's version, the notification tone picker, the market movers switch and the default home
 * screen choice. Results are read from the shown views or from the stored preferences through
 * Util. The tone test does not open the system picker; it hands the settings screen a made-up
 * result with Robolectric.
 */
package com.mellevik.org.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellevik.org.About;
import com.mellevik.org.AppTest;
import com.mellevik.org.BuildConfig;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J22: the settings rows: about, notification tone, default home screen, market movers. */
@Config(qualifiers = Screens.TALL)
public class SettingsTest extends AppTest {

    @Test
    public void aboutShowsTheAppsVersion() {
        Activity settings = Screens.openFromDrawer(signIn(), R.id.ll_settings);
        click(settings, R.id.ll_about);
        Activity about = follow(settings);
        assertTrue(about instanceof About);
        String shown = texts(about);
        // The about screen writes the version as "v " followed by BuildConfig.VERSION_NAME.
        assertTrue(shown, shown.contains("v " + BuildConfig.VERSION_NAME));
        // The close control must finish the about screen.
        click(about, R.id.iv_cancle);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aPickedNotificationToneIsStoredAndNamed() {
        Activity settings = Screens.openFromDrawer(signIn(), R.id.ll_settings);
        click(settings, R.id.ll_notificationtones);
        // Robolectric records the started picker intent instead of running it, so the test can
        // check its action and reply itself.
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone);
        // Delivers the result to the settings screen as if the picker had returned the chosen URI
        // with RESULT_OK.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, picked);
        Screens.settle(50);
        // The tone is stored under "notiftone" as the URI string.
        assertEquals(tone.toString(), Util.getValuePreferences(settings, "notiftone"));
    }

    @Test
    public void theMarketSwitchShowsTheMoversOnTheWalletTab() {
        DashboardActivity dashboard = signIn();
        // The wallet tab's view is taken before settings opens, so the later checks show that the
        // switch reaches the dashboard already on screen.
        View tab = WalletListTest.walletTab(dashboard).getView();
        assertFalse(tab.findViewById(R.id.ll_discovery).isShown());
        Activity settings = Screens.openFromDrawer(dashboard, R.id.ll_settings);
        click(settings, R.id.chk_market);
        // Checking the box stores "marketChecked" as true right away.
        assertTrue(Util.getBooleanValuePreferences(settings, "marketChecked"));
        Screens.settle(50);
        assertTrue(tab.findViewById(R.id.ll_discovery).isShown());
        // the biggest 24h gain of the active wallets is EVR's, the biggest loss LTC's
        assertEquals("EVR", ((TextView) tab.findViewById(R.id.tv_top_type)).getText().toString());
        assertEquals("LTC", ((TextView) tab.findViewById(R.id.tv_loss)).getText().toString());
        // Unchecking hides the movers section again on the same tab.
        click(settings, R.id.chk_market);
        Screens.settle(50);
        assertFalse(tab.findViewById(R.id.ll_discovery).isShown());
    }

    @Test
    public void theDefaultHomeScreenChoiceIsKept() {
        DashboardActivity dashboard = signIn();
        Activity settings = Screens.openFromDrawer(dashboard, R.id.ll_settings);
        click(settings, R.id.ll_default_home);
        // The choice list is a PopupWindow, so it is found through the application's shadow, not
        // the dialog helpers.
        PopupWindow choices = shadowOf(dashboard.getApplication()).getLatestPopupWindow();
        tap(choices.getContentView().findViewById(R.id.tv_list));
        // The "List" choice is stored as 1 under "dashboardFav".
        assertEquals(1, Util.getIntValuePreferences(settings, "dashboardFav"));
        // A new settings screen reads the stored choice, which shows that it is kept and not only
        // shown by the first screen.
        Activity again = Screens.openFromDrawer(dashboard, R.id.ll_settings);
        assertEquals("List", ((TextView) again.findViewById(R.id.tv_home)).getText().toString());
    }
}
