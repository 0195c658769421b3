package com.mellevik.org.wallets;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellevik.org.AppTest;
import com.mellevik.org.activity.DashboardActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Helpers of the wallet job tests: the drawer, list rows, and the backend asked over HTTP. */
public final class Screens {

    /** A tall screen, so that lists and sheets lay out all their rows. */
    public static final String TALL = "w400dp-h1600dp";

    private Screens() {
    }

    /** Opens the screen the drawer entry starts. */
    static Activity openFromDrawer(DashboardActivity dashboard, int id) {
        AppTest.drawer(dashboard, id);
        return AppTest.follow(dashboard);
    }

    /** Like AppTest.follow, but hands back the controller, to pause and resume the screen. */
    @SuppressWarnings("unchecked")
    static org.robolectric.android.controller.ActivityController<Activity> followControlled(Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        try {
            Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return org.robolectric.Robolectric.buildActivity(screen, next).setup().visible();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen of the app the activity started (permission requests skipped), or null. */
    static android.content.Intent nextScreen(Activity from) {
        for (android.content.Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(from.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** The next screen of the app or page to view the activity started (permission requests skipped). */
    static android.content.Intent nextScreenOrView(Activity from) {
        for (android.content.Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (android.content.Intent.ACTION_VIEW.equals(next.getAction())
                    || next.getComponent() != null && next.getComponent().getPackageName().equals(from.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper for a while, so that answers and posted work arrive. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of a list whose texts contain the text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && AppTest.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view with that id inside the row of the list that shows the text. */
    static void clickInRow(RecyclerView list, String text, int id) {
        View row = row(list, text);
        assertNotNull("no row " + text + " in\n" + AppTest.texts(list), row);
        View target = id == 0 ? row : row.findViewById(id);
        assertNotNull("no such view in row " + text, target);
        AppTest.tap(target);
    }

    /** The first shown RecyclerView below the view with that id. */
    static RecyclerView list(View root) {
        if (root instanceof RecyclerView && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen's progress dialog (its request in flight) is gone. */
    static void answered() {
        AppTest.waitFor("the answer", () -> !(dialog() instanceof com.mellevik.org.dialog.TransparentProgressDialog));
    }

    /** The dialog shown last, when it is still showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a view of the dialog shown last. */
    static void clickInDialog(int id) {
        Dialog dialog = dialog();
        assertNotNull("no dialog showing", dialog);
        View view = dialog.findViewById(id);
        assertNotNull("no view " + dialog.getContext().getResources().getResourceEntryName(id) + " in the dialog", view);
        AppTest.tap(view);
    }

    /** Where one text appears in another (-1: not at all), for order checks. */
    static int at(String shown, String text) {
        return shown.indexOf(text + "\n");
    }

    /**
     * Calls the stand-in backend as the app does (POST form, bearer token of the user), e.g. to
     * read what a screen stored or to put the seeded state back after a test.
     */
    static JsonObject api(String email, String endpoint, String... keysAndValues) {
        try {
            String base = BackendServer.startInProcess();
            HttpURLConnection http = (HttpURLConnection) new URL(base + "api/" + endpoint).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("Authorization", "Bearer " + BackendServer.store().tokenFor(email));
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend call " + endpoint + " failed", e);
        }
    }

    /** The user's wallet of that symbol as activeWalletsList lists it, or null when not active. */
    static JsonObject activeWallet(String email, String symbol) {
        for (com.google.gson.JsonElement e : api(email, "activeWalletsList").getAsJsonArray("Result")) {
            if (e.getAsJsonObject().get("coin_symbol").getAsString().equals(symbol)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the user's wallet of that coin id is active and favoured, as the backend holds it. */
    static boolean favourite(String email, String symbol) {
        JsonObject wallet = activeWallet(email, symbol);
        return wallet != null && wallet.get("is_favorite").getAsInt() == 1;
    }

    /** Sets favourite / active flags straight in the backend (to put the seed back). */
    static void setFavourite(String email, String walletId, boolean favourite) {
        api(email, "addWalletToFavoritesList", "wallet_id", walletId, "favorite_status", favourite ? "1" : "0");
    }

    static void setActive(String email, String walletId, boolean active) {
        api(email, "getUserWalletsList", "wallet_ids", "{\"" + walletId + "\":" + (active ? 1 : 0) + "}");
    }
}
