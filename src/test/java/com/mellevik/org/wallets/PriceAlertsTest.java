/*
 * Checks the price alerts screen against what the backend stores: the listed alerts, adding an
 * alert through AddPriceAlert and deleting it, refusing an alert with no price, switching an alert
 * off and on, and the empty page. alerts() and alertOf() read the alerts back over HTTP, so the
 * checks see stored state, not just screen text. Each test that changes alerts undoes the change
 * in finally through the alert endpoint. Deleting uses is_delete, a change of state uses status,
 * and a new alert is made by sending wallet_id, alert_limit, above_below and status.
 */
package com.mellevik.org.wallets;

import static com.mellevik.org.wallets.Screens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.AddPriceAlert;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J20: price alerts: the list, adding one, switching one off, deleting, and the empty list. */
@Config(qualifiers = Screens.TALL)
public class PriceAlertsTest extends AppTest {

    /** The user's alerts as the backend lists them. */
    static List<JsonObject> alerts() {
        // Returns an empty list when Result is not a JSON array, so callers can count or loop over
        // it with no alerts stored.
        List<JsonObject> list = new ArrayList<>();
        JsonObject answer = api(EMAIL, "price_alerts_list");
        if (answer.get("Result").isJsonArray()) {
            for (JsonElement alert : answer.getAsJsonArray("Result")) {
                list.add(alert.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Returns the first alert whose wallet_type equals the symbol, or null when none matches.
     */
    static JsonObject alertOf(String symbol) {
        for (JsonObject alert : alerts()) {
            if (alert.get("wallet_type").getAsString().equals(symbol)) {
                return alert;
            }
        }
        return null;
    }

    static Activity alertsScreen() {
        Activity alerts = Screens.openFromDrawer(signIn(), R.id.ll_price);
        // Screens.dialog() is null when no dialog is showing, so this wait also ends at once when
        // the loading dialog never appeared or has already closed.
        waitFor("the alerts", () -> !(Screens.dialog() instanceof com.mellevik.org.dialog.TransparentProgressDialog));
        return alerts;
    }

    @Test
    public void alertsListShowsEachAlertOfTheBackend() {
        String shown = texts(alertsScreen());
        assertTrue(shown, shown.contains("BTC (Bitcoin) sell price is above 45,000.00 USD"));
        assertTrue(shown, shown.contains("ETH (Ethereum) buy price is below 2,000.00 USD"));
    }

    @Test
    public void addingAnAlertSavesItListsItAndItCanBeDeleted() {
        Activity alerts = alertsScreen();
        click(alerts, R.id.ll_qrcode);
        Activity add = follow(alerts);
        assertTrue(add instanceof AddPriceAlert);
        try {
            click(add, R.id.tv_wallet);
            AlertDialog wallets = (AlertDialog) ShadowDialog.getLatestDialog();
            // Stays -1 when no item reads "Litecoin"; if several did, the last match would be
            // kept.
            int litecoin = -1;
            for (int i = 0; i < wallets.getListView().getAdapter().getCount(); i++) {
                if (wallets.getListView().getAdapter().getItem(i).toString().equals("Litecoin")) {
                    litecoin = i;
                }
            }
            // Position and id are both the index found; the click goes to the list view of the
            // wallet picker dialog.
            shown(wallets.getListView()).performItemClick(null, litecoin, litecoin);
            Screens.settle(50);
            // Picking "below" must store above_below 0, checked after the save.
            click(add, R.id.tv_below);
            type(add, R.id.et_amount, "65.5");
            click(add, R.id.btn_save);
            // The add screen finishes once the save succeeds, so waiting for it ensures the alert
            // exists before alertOf reads it.
            waitFor("the alert to be saved", add::isFinishing);
            JsonObject saved = alertOf("LTC");
            assertNotNull(saved);
            // The backend keeps the limit as typed, "65.5", while the list row shows it formatted
            // as "65.50".
            assertEquals("65.5", saved.get("alert_limit").getAsString());
            assertEquals(0, saved.get("above_below").getAsInt());
            RecyclerView rows = alerts.findViewById(R.id.rv_pricealerts);
            Screens.settle(100);
            // The list is read after a short settle, since the alerts screen reloads when the add
            // screen has closed.
            assertNotNull(texts(rows), Screens.row(rows, "LTC (Litecoin) buy price is below 65.50 USD"));

            Screens.clickInRow(rows, "Litecoin", R.id.tv_delete);
            // Confirms the delete prompt, then answered() waits for the request, so both the
            // backend and the list are checked after it ends.
            Screens.clickInDialog(R.id.tv_rightbtn);
            Screens.answered();
            assertNull(alertOf("LTC"));
            assertNull(Screens.row(rows, "Litecoin"));
        } finally {
            // If the test failed before its own delete, the LTC alert is still stored; it is
            // deleted by id so the seed keeps only its own alerts.
            JsonObject left = alertOf("LTC");
            if (left != null) {
                api(EMAIL, "user_wallet_val_alert_limit", "alert_id", left.get("id").getAsString(), "is_delete", "1");
            }
        }
    }

    @Test
    public void anAlertWithoutAPriceIsNotSaved() {
        Activity alerts = alertsScreen();
        click(alerts, R.id.ll_qrcode);
        Activity add = follow(alerts);
        // Counted before saving, so the last check shows that no alert was stored.
        int before = alerts().size();
        type(add, R.id.et_amount, "");
        click(add, R.id.btn_save);
        // The refusal is checked by a shown dialog that mentions "price", in any case, and by the
        // add screen staying open.
        assertTrue(dialogTexts(), dialogTexts().toLowerCase().contains("price"));
        assertFalse(add.isFinishing());
        assertEquals(before, alerts().size());
    }

    @Test
    public void theToggleSwitchesAnAlertOffAndOnAgain() {
        Activity alerts = alertsScreen();
        RecyclerView rows = alerts.findViewById(R.id.rv_pricealerts);
        // Precondition: the seeded BTC alert is on (status 1).
        assertEquals(1, alertOf("BTC").get("status").getAsInt());
        try {
            // Each toggle sends a request; answered() waits for it before the backend is read
            // again.
            Screens.clickInRow(rows, "Bitcoin", R.id.iv_toggle);
            Screens.answered();
            assertEquals(0, alertOf("BTC").get("status").getAsInt());
            Screens.clickInRow(rows, "Bitcoin", R.id.iv_toggle);
            Screens.answered();
            assertEquals(1, alertOf("BTC").get("status").getAsInt());
        } finally {
            // Forces status 1 back by the alert's id, so a failure between the two toggles does
            // not leave the alert off.
            api(EMAIL, "user_wallet_val_alert_limit", "alert_id", alertOf("BTC").get("id").getAsString(), "status", "1");
        }
    }

    @Test
    public void withNoAlertsTheEmptyPageOffersToAddOne() {
        // Deletes every seeded alert before opening the screen, so the empty page is shown.
        List<JsonObject> seeded = alerts();
        for (JsonObject alert : seeded) {
            api(EMAIL, "user_wallet_val_alert_limit", "alert_id", alert.get("id").getAsString(), "is_delete", "1");
        }
        try {
            Activity alerts = alertsScreen();
            assertTrue(alerts.findViewById(R.id.ll_nohistory).isShown());
            assertFalse(alerts.findViewById(R.id.rv_pricealerts).isShown());
            click(alerts, R.id.tv_addAlert);
            assertTrue(follow(alerts) instanceof AddPriceAlert);
        } finally {
            // Recreates each deleted alert from its saved wallet_id, limit, direction and status;
            // the id is not sent, so the backend assigns a new one.
            for (JsonObject alert : seeded) {
                api(EMAIL, "user_wallet_val_alert_limit", "wallet_id", alert.get("wallet_id").getAsString(),
                        "alert_limit", alert.get("alert_limit").getAsString(),
                        "above_below", alert.get("above_below").getAsString(), "status", alert.get("status").getAsString());
            }
        }
    }
}
