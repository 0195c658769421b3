package com.mellevik.org.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import com.mellevik.org.AppTest;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Shared steps of the account job tests. */
final class Steps {

    private Steps() {
    }

    /** Opens the screen of that class that was started last (any screen's start counts). */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        assertNotNull(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName(), intent);
        return AppTest.open(screen, intent);
    }

    /**
     * The Intent of the last start of that class, or null. Robolectric keeps one queue of started
     * activities for the app (newest first); it is emptied here, so the next answer is a new start.
     */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (found == null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Waits until something (a push, another thread) starts that class; opens it. */
    static <T extends Activity> T await(Activity any, Class<T> screen) {
        Intent[] found = new Intent[1];
        AppTest.waitFor("a start of " + screen.getSimpleName(), () -> (found[0] = started(any, screen)) != null);
        return AppTest.open(screen, found[0]);
    }

    /** The screen that took this one's place when the app recreated it (as a language change does). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T screen) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Field controller = org.robolectric.shadows.ShadowActivity.class.getDeclaredField("controller");
            controller.setAccessible(true);
            return ((org.robolectric.android.controller.ActivityController<T>) controller.get(shadowOf(screen))).get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a progress dialog is still up. */
    static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof com.mellevik.org.dialog.TransparentProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the row (or button) that shows exactly this text. */
    static void clickText(Activity screen, String text) {
        AppTest.clickText(screen.getWindow().getDecorView(), text);
    }

    /** The dialog on top: the last shown that is still showing, progress dialogs left out. */
    static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !(d instanceof com.mellevik.org.dialog.TransparentProgressDialog)) {
                return d;
            }
        }
        return null;
    }

    /** The texts of the dialog on top, or "" when none shows. */
    static String dialogText() {
        Dialog d = showing();
        return d == null ? "" : AppTest.texts(d.getWindow().getDecorView());
    }

    private static Dialog top() {
        Dialog dialog = showing();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Clicks the view of the dialog on top that shows this text. */
    static void clickInDialog(String text) {
        AppTest.clickText(top().getWindow().getDecorView(), text);
    }

    /** Types into a field of the dialog on top. */
    static void typeInDialog(int id, String text) {
        ((android.widget.EditText) top().findViewById(id)).setText(text);
    }

    /** Clicks a view of the dialog on top. */
    static void clickInDialog(int id) {
        View view = top().findViewById(id);
        assertNotNull("no view " + id + " in the dialog", view);
        AppTest.tap(view);
    }

    /** The first steps of a sign-in of the seeded user: the form, the SMS notice, the code screen. */
    static com.mellevik.org.fragment.SMSOTPActivity loginCodeScreen() {
        com.mellevik.org.SignInMellevikAccount start = AppTest.open(com.mellevik.org.SignInMellevikAccount.class);
        AppTest.click(start, com.mellevik.org.R.id.tv_signin);
        com.mellevik.org.LoginActivity login = next(start, com.mellevik.org.LoginActivity.class);
        AppTest.type(login, com.mellevik.org.R.id.ed_email, AppTest.EMAIL);
        AppTest.type(login, com.mellevik.org.R.id.ed_password, AppTest.PASSWORD);
        AppTest.click(login, com.mellevik.org.R.id.btn_login);
        com.mellevik.org.TwoFaAlert alert = await(login, com.mellevik.org.TwoFaAlert.class);
        AppTest.click(alert, com.mellevik.org.R.id.tv_ok);
        return await(alert, com.mellevik.org.fragment.SMSOTPActivity.class);
    }

    /** Taps an entry of the dashboard's drawer (the entries are in the drawer's header view). */
    static void drawer(Activity dashboard, int id) {
        AppTest.drain(dashboard);
        AppTest.drawer(dashboard, id);
    }

    /** Opens Settings from the dashboard's drawer. */
    static com.mellevik.org.fragment.SettingsActivity settings(Activity dashboard) {
        drawer(dashboard, com.mellevik.org.R.id.ll_settings);
        return next(dashboard, com.mellevik.org.fragment.SettingsActivity.class);
    }

    /** The last mail the backend sent to the address with this subject, or null. */
    static Store.Mail mail(String to, String subject) {
        Store.Mail last = null;
        for (Store.Mail m : BackendServer.store().mails()) {
            if (m.to.equalsIgnoreCase(to) && m.subject.equals(subject)) {
                last = m;
            }
        }
        return last;
    }

    /** Opens a link of a mail as the mail reader does; returns the page. */
    static String openLink(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The HTTP status the backend answers a call of the endpoint with this access token. */
    static int status(String endpoint, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(BackendServer.startInProcess() + "api/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setDoOutput(true);
            c.getOutputStream().close();
            return c.getResponseCode();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in backend's settings (token lifetimes, the oldest app version it serves...). */
    static Store.Settings backendSettings() {
        try {
            Field seedField = Store.class.getDeclaredField("seed");
            seedField.setAccessible(true);
            Object seed = seedField.get(BackendServer.store());
            return (Store.Settings) seed.getClass().getField("settings").get(seed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user ids the backend reports as frozen (support freezes an account there). */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> frozenAccounts() {
        try {
            Field field = Store.class.getDeclaredField("frozen");
            field.setAccessible(true);
            return (java.util.Set<String>) field.get(BackendServer.store());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seeded user of the stand-in backend. */
    @SuppressWarnings("unchecked")
    static Store.User user(String email) {
        for (Store.User u : users()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Store.User> users() {
        try {
            Field seedField = Store.class.getDeclaredField("seed");
            seedField.setAccessible(true);
            Object seed = seedField.get(BackendServer.store());
            return (List<Store.User>) seed.getClass().getField("users").get(seed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
