/*
 * Tests the drawer's help screen and policy links. The policy entries sit under ll_more, so each
 * test opens that section first. Each link asks for confirmation in a dialog before an ACTION_VIEW
 * intent is expected. Some tests also fetch the linked page over HTTP with the page helper and
 * check its title text or status.
 */
package com.mellevik.org.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mellevik.org.AppTest;
import com.mellevik.org.HelpActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.utils.ExtrasKey;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** J41: help and the policy pages of the drawer. */
@Config(qualifiers = Screens.TALL)
public class HelpPoliciesTest extends AppTest {

    /**
     * The page helper fails on any status other than 200 and returns the whole body decoded as
     * UTF-8.
     */
    static String page(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // InputStream.transferTo copies the whole stream into the buffer and needs Java 9 or
            // later.
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    @Test
    public void helpOpensFromTheDrawerAndGoesBack() {
        Activity help = Screens.openFromDrawer(signIn(), R.id.ll_help);
        assertTrue(help instanceof HelpActivity);
        String shown = texts(help);
        assertTrue(shown, shown.contains("Help\n") && shown.contains("Talk to Us"));
        click(help, R.id.ll_home);
        // The home button finishes the help screen instead of starting another one.
        assertTrue(help.isFinishing());
    }

    @Test
    public void termsAskBeforeLeavingAndOpenTheTermsPage() throws Exception {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_more);
        // Opening ll_more makes the ll_policies group visible, which the later drawer clicks rely
        // on.
        assertEquals(android.view.View.VISIBLE, dashboard.findViewById(R.id.ll_policies).getVisibility());
        drawer(dashboard, R.id.ll_terms);
        Screens.clickInDialog(R.id.tv_ok);
        Intent browser = Screens.nextScreenOrView(dashboard);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The terms address is ExtrasKey.PIC_URL followed by "terms", and the page served there
        // must contain the title.
        assertEquals(ExtrasKey.PIC_URL + "terms", browser.getDataString());
        assertTrue(page(browser.getDataString()).contains("Terms and conditions"));
    }

    @Test
    public void privacyPolicyCanBeCancelled() throws Exception {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_more);
        drawer(dashboard, R.id.ll_privacy);
        assertTrue(dialogTexts(), dialogTexts().length() > 0);
        // After cancelling, no dialog remains and no view intent is sent, while the page itself is
        // still fetched directly to check that it exists.
        Screens.clickInDialog(R.id.tv_cancel);
        assertFalse(Screens.dialog() != null);
        assertNull(Screens.nextScreenOrView(dashboard));
        assertTrue(page(ExtrasKey.PIC_URL + "privacyPolicy").contains("Privacy policy"));
    }

    @Test
    public void psigenTermsOpenTheirPage() throws Exception {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_more);
        drawer(dashboard, R.id.ll_psigen_policy);
        Screens.clickInDialog(R.id.tv_ok);
        Intent browser = Screens.nextScreenOrView(dashboard);
        assertEquals(ExtrasKey.PIC_URL + "psigen_terms", browser.getDataString());
        // Only the status is checked here; the body is not read.
        assertEquals(200, ((HttpURLConnection) new URL(browser.getDataString()).openConnection()).getResponseCode());
    }

    @Test
    public void trullionTermsAskBeforeLeavingForTheirPage() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_more);
        drawer(dashboard, R.id.ll_trullion);
        // This entry uses its own dialog class, TrullionAlertDialog, not the dialog shared by the
        // other policies.
        assertTrue(Screens.dialog() instanceof com.mellevik.org.dialog.TrullionAlertDialog);
        Screens.clickInDialog(R.id.tv_ok);
        Intent browser = Screens.nextScreenOrView(dashboard);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the ending of the address is checked.
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/terms.php"));
    }
}
