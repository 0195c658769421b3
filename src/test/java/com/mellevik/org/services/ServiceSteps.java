package com.mellevik.org.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;


import java.lang.reflect.Field;

import backend.BackendServer;
import backend.Store;

/** Steps shared by the services job tests (tabs, rows, dialogs, the transaction PIN, the backend's seed). */
public abstract class ServiceSteps extends AppTest {

    public static final String TRANSACTION_PIN = "731942";

    private String seedBefore;

    /** The backend lives for the whole run: what a test changes in its data is put back after it. */
    @org.junit.Before
    public void keepSeed() {
        synchronized (store()) {
            seedBefore = new com.google.gson.Gson().toJson(seed());
        }
    }

    @org.junit.After
    public void restoreSeed() {
        Store.Seed before = new com.google.gson.Gson().fromJson(seedBefore, Store.Seed.class);
        synchronized (store()) {
            try {
                for (Field field : Store.Seed.class.getFields()) {
                    field.set(seed(), field.get(before));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (file writes, image decoding) finish and the main looper run it out. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void waitForText(Activity screen, String text) {
        waitFor("'" + text + "' on " + screen.getClass().getSimpleName() + "\n" + texts(screen),
                () -> texts(screen).contains(text));
    }

    public static void waitForDialog(String text) {
        waitFor("a dialog saying '" + text + "', now: " + dialogTexts(), () -> dialogTexts().contains(text));
    }

    /**
     * The screen comes back to the front (the screens opened over it are done): it is paused and
     * resumed, as the system does when the user returns to it.
     */
    public static void comeBack(Activity screen) {
        try {
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("performPause");
            java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
            pause.setAccessible(true);
            resume.setAccessible(true);
            pause.invoke(screen);
            idle();
            resume.invoke(screen, false, "comeBack");
            idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signed-in user opens the app again: the launcher's screen asks for the app-lock PIN and
     * opens a new dashboard (built from what the last session stored), returned once its wallet
     * list has loaded.
     */
    public static DashboardActivity relaunch() {
        com.mellevik.org.SignInMellevikAccount start = open(com.mellevik.org.SignInMellevikAccount.class);
        Activity lock = follow(start);
        pressKeys(lock, APP_PIN);
        waitFor("the unlock", lock::isFinishing);
        returnResult(start, lock);
        DashboardActivity dashboard = next(start, DashboardActivity.class);
        waitFor("the wallet list", () -> texts(dashboard).contains("BTC"));
        return dashboard;
    }

    /**
     * The user leaves the app (home key) and comes back to the dashboard: the app process goes to
     * the background while the dashboard stops, then to the front again as it restarts.
     */
    public static void awayAndBack(Activity screen) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.ActivityManager manager = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningAppProcessInfo process =
                new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        try {
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("performPause");
            java.lang.reflect.Method stop = Activity.class.getDeclaredMethod("performStop", boolean.class, String.class);
            java.lang.reflect.Method restart = Activity.class.getDeclaredMethod("performRestart", boolean.class);
            java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
            for (java.lang.reflect.Method m : new java.lang.reflect.Method[]{pause, stop, restart, resume}) {
                m.setAccessible(true);
            }
            process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
            pause.invoke(screen);
            stop.invoke(screen, false, "away");
            idle();
            process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
            restart.invoke(screen, true);
            resume.invoke(screen, false, "back");
            idle();
            // Back in front, the dashboard fetches the profile again (once per return).
            waitFor("the profile refresh", () -> com.mellevik.org.managers.AppLockActivity.isAPICalled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the dashboard's tab with this title (the tab bar of DashBoardFragment). */
    public static Fragment tab(DashboardActivity dashboard, String title) {
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        assertNotNull("no dashboard fragment", home);
        // The pages hold views with the same ids, so the bar and pager are the root's own children.
        ViewGroup root = (ViewGroup) home.getView();
        TabLayout tabs = null;
        ViewPager pager = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TabLayout) {
                tabs = (TabLayout) root.getChildAt(i);
            } else if (root.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) root.getChildAt(i);
            }
        }
        assertNotNull("no tab bar", tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            CharSequence pageTitle = pager.getAdapter().getPageTitle(i);
            titles.append(pageTitle).append('|');
            if (String.valueOf(pageTitle).equalsIgnoreCase(title)) {
                tap(tabs.getTabAt(i).view);
                Fragment page = currentPage(pager);
                idle();
                return page;
            }
        }
        throw new AssertionError("no tab " + title + " among " + titles);
    }

    /** The started Intent of that screen class, dropping other starts before it. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
            dropped.append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction()).append(' ');
        }
        return null;
    }

    /** What started() passed over, for the failure messages. */
    private static final StringBuilder dropped = new StringBuilder();

    /** Opens the screen of that class started outside any screen (by a receiver, a service, a notification). */
    public static <T extends Activity> T nextFromApp(Class<T> screen) {
        Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return open(screen, intent);
            }
        }
        throw new AssertionError("nothing started " + screen.getSimpleName());
    }

    /** Opens the screen of that class the given one started (other starts before it are dropped). */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        dropped.setLength(0);
        Intent intent = started(from, screen);
        assertNotNull(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName() + " but " + dropped, intent);
        return open(screen, intent);
    }

    /** Waits until the screen has started one of that class (others started meanwhile are dropped), and opens it. */
    public static <T extends Activity> T awaitStart(Activity from, Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(from.getClass().getSimpleName() + " to start " + screen.getSimpleName() + " (dialog: " + dialogTexts() + ")",
                () -> (found[0] = started(from, screen)) != null);
        return open(screen, found[0]);
    }

    /** The row of a list that shows the given text as one of its lines. */
    public static View row(View root, String line) {
        if (root instanceof RecyclerView || root instanceof android.widget.AdapterView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (("\n" + texts(child)).contains("\n" + line + "\n")) {
                    return child;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), line);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View row(Activity screen, String line) {
        View found = row(screen.getWindow().getDecorView(), line);
        assertNotNull("no row showing " + line + " in\n" + texts(screen), found);
        return found;
    }

    /** The visible text view whose text contains this part. */
    public static TextView containing(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a ListView that shows this text. */
    public static void clickItem(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (("\n" + texts(child)).contains("\n" + text + "\n")) {
                int position = list.getFirstVisiblePosition() + i;
                assertTrue(list.performItemClick(shown(child), position, list.getItemIdAtPosition(position)));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    public static void clickText(Activity screen, String text) {
        clickText(screen.getWindow().getDecorView(), text);
    }

    /** As AppTest.click, but a disabled view can't be tapped. */
    public static void click(Activity screen, int id) {
        clickIn(screen.getWindow().getDecorView(), id);
    }

    public static void clickIn(View parent, int id) {
        View view = parent.findViewById(id);
        assertNotNull("no view " + parent.getResources().getResourceEntryName(id), view);
        assertTrue(parent.getResources().getResourceEntryName(id) + " is disabled", view.isEnabled());
        tap(view);
    }

    /**
     * Sets up {@link #TRANSACTION_PIN} as a user does from a screen that offers it: the screen's
     * set-up button opens TransactionSetupActivity, "Set Up", the PIN twice, then the success
     * screen's OK. Returns the success screen (its OK has been pressed).
     */
    public static Activity setUpTransactionPin(Activity from, int setUpButton) {
        click(from, setUpButton);
        Activity setup = next(from, com.mellevik.org.fragment.TransactionSetupActivity.class);
        click(setup, R.id.btn_transsetup);
        Activity pin = next(setup, com.mellevik.org.fragment.SixdigitTransPinActivity.class);
        pressKeys(pin, TRANSACTION_PIN);
        pressKeys(pin, TRANSACTION_PIN);
        Activity done = next(pin, com.mellevik.org.fragment.TransPinSuccessActivity.class);
        click(done, R.id.tv_ok);
        return done;
    }

    /** Sets up the transaction PIN from the pay-bills tab's offer, as a new user does once. */
    public static void setUpTransactionPin(DashboardActivity dashboard) {
        tab(dashboard, "Pay Bills");
        setUpTransactionPin(dashboard, R.id.tv_ok);
        comeBack(dashboard);
        // what the dashboard started meanwhile is left aside
        drain(dashboard);
    }

    // ---- pushes ----

    /**
     * The push the backend sends about a transaction (TransactionFCM, TopupFCM) to the user on one
     * side of it ("Sender" or "Receiver"): the fields every such push has, taken from the
     * transaction, with the given ones added or put in their place ({name, value} pairs).
     */
    public static String transactionPush(Store.Txn t, String side, String paymentType, String symbol, String message,
                                         String[][] top, String[][] info) {
        JsonObject push = fields(new String[][]{{"ClientCode", "MELLEVIK"}, {"HtmlMessage", message}, {"Message", message},
                {"TransactionType", side}, {"PaymentType", paymentType}, {"MessageType", "Transaction"}, {"MobileNo", ""},
                {"DateTime", "2026-12-17T10:00:00"}, {"Category", "transfer"}, {"clienticon", ""}, {"icon", ""},
                {"receipt", symbol}}, top);
        push.add("transactioninfo", fields(new String[][]{{"transaction_no", t.hash}, {"user_id", "101"},
                {"credit_debit_amt", t.amount}, {"Email", EMAIL}, {"evr_address", t.from_address}, {"evr_value", t.amount},
                {"total_transfer_amount", t.amount}, {"currency_symbol", symbol}, {"current_currency_value", ""},
                {"from_fait_currency", "USD"}, {"transaction_fee", t.fee}, {"total_coins", ""}, {"total_coins_amt_usd", ""},
                {"val_at_transaction", ""}, {"receiver_name", ""}}, info));
        return push.toString();
    }

    private static JsonObject fields(String[][]... lists) {
        JsonObject fields = new JsonObject();
        for (String[][] list : lists) {
            for (String[] f : list) {
                fields.addProperty(f[0], f[1]);
            }
        }
        return fields;
    }

    // ---- the stand-in backend's data ----

    public static Store store() {
        return BackendServer.store();
    }

    /** The seed the backend serves and changes (Store keeps it package-private). */
    public static Store.Seed seed() {
        try {
            Field field = Store.class.getDeclaredField("seed");
            field.setAccessible(true);
            return (Store.Seed) field.get(store());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T storeField(String name) {
        try {
            Field field = Store.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(store());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store.User user(String email) {
        for (Store.User u : seed().users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        throw new AssertionError("no user " + email);
    }

    public static Store.Wallet wallet(String email, String symbol) {
        Store.User u = user(email);
        String coin = null;
        for (Store.Coin c : seed().coins) {
            if (c.symbol.equals(symbol)) {
                coin = c.id;
            }
        }
        for (Store.Wallet w : seed().wallets) {
            if (w.user.equals(u.id) && w.coin.equals(coin)) {
                return w;
            }
        }
        throw new AssertionError("no " + symbol + " wallet of " + email);
    }

    public static java.math.BigDecimal balance(String email, String symbol) {
        synchronized (store()) {
            return new java.math.BigDecimal(wallet(email, symbol).balance);
        }
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        android.widget.PopupWindow window = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", window);
        assertTrue("the popup is not showing", window.isShowing());
        idle();
        return window.getContentView();
    }
}
