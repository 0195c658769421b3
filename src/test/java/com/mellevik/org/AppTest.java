package com.mellevik.org;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.firebase.MyFirebaseMessagingService;
import com.mellevik.org.utils.Util;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the job tests: the stand-in backend runs in-process, and screens are driven as a user
 * drives them (clicks, typing), following the Intents the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String EMAIL = "alex@example.test";
    public static final String PASSWORD = "482913";
    public static final String APP_PIN = "1357";

    @BeforeClass
    public static void startBackend() {
        BackendServer.startInProcess();
    }

    /** Every test starts from the backend's seed data. */
    @Before
    public void resetBackend() {
        BackendServer.resetInProcess();
    }

    /**
     * The database helper, the request queue and the broadcast manager are statics of the app:
     * each test starts with fresh ones of its own app, and answers or broadcasts meant for the
     * screens of a test that ended don't reach the next one.
     */
    @After
    public void releaseAppStatics() throws Exception {
        MellevikApplication.closeDBHelper();
        com.android.volley.RequestQueue queue = MellevikApplication.getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        forget(MellevikApplication.class, "mRequestQueue");
        forget(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
    }

    private static void forget(Class<?> owner, String staticField) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One push as Play services hands it to the app: the broadcast reaches the messaging library's
     * receiver, which starts the app's messaging service. Returns once the service has handled it.
     */
    public static void push(String key, String json) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        message.putExtra("from", "mellevik-backend");
        message.putExtra(key, json);
        app.sendBroadcast(message);
        Intent[] start = new Intent[1];
        waitFor("the messaging service's start", () -> (start[0] = startedService(MyFirebaseMessagingService.class)) != null);
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class, start[0]).create();
        service.startCommand(0, 1);
        waitFor("the push to be handled", () -> shadowOf(service.get()).isStoppedBySelf() || shadowOf(service.get()).getStopSelfId() == 1);
    }

    /** The Intent the app last started that service with, or null; the app's other service starts are dropped. */
    public static Intent startedService(Class<? extends android.app.Service> service) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (found == null && service.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Drops what the app started so far (the queue of started activities is the app's, whichever screen asks). */
    public static void drain(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // left aside
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().visible().get();
    }

    /** The next activity the given one started, opened with the Intent it was started with. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(screen, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for result. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is not finishing", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /** The view, once it is known to be shown (it and all its parents visible, in a window): a finger reaches only those. */
    public static <T extends View> T shown(T view) {
        assertTrue(view + " is not shown", view.isShown());
        return view;
    }

    /** Taps the view as a finger does: only a shown one. All the tests' tap helpers come here. */
    public static void tap(View view) {
        assertTrue(shown(view).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) shown(screen.findViewById(id))).setText(text);
    }

    /**
     * Signs the seeded user in as a first-time user does: the sign-in page, e-mail and password,
     * the SMS code, a new app-lock PIN ({@link #APP_PIN}), transaction PIN "later", and the
     * dashboard, which is returned once its wallet list has loaded.
     */
    public static DashboardActivity signIn() {
        return dashboard(signInToTheNewPin());
    }

    /** Signs a member in from the sign-in form (shown after a logout), on as {@link #signIn()} does. */
    public static DashboardActivity signIn(Activity login, String email, String password) {
        return dashboard(signInToTheNewPin(login, email, password));
    }

    private static DashboardActivity dashboard(Activity otp) {
        Activity setup = follow(otp);
        click(setup, R.id.tv_transsetup_later);
        DashboardActivity dashboard = (DashboardActivity) follow(setup);
        waitFor("the wallet list", () -> texts(dashboard).contains("BTC"));
        waitFor("the account details", () -> Util.getBooleanValuePreferences(dashboard, "isProfile"));
        return dashboard;
    }

    /** Signs in from the launcher through the login code to a new app PIN; returns the code screen, which goes on. */
    public static Activity signInToTheNewPin() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        return signInToTheNewPin(follow(start), EMAIL, PASSWORD);
    }

    private static Activity signInToTheNewPin(Activity login, String email, String password) {
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        waitForAnswer(login);
        Activity twoFa = follow(login);
        click(twoFa, R.id.tv_ok);
        waitForAnswer(twoFa);
        Activity otp = follow(twoFa);
        pressKeys(otp, BackendServer.store().lastOtp(email));
        waitForAnswer(otp);
        Activity lock = follow(otp);
        pressKeys(lock, APP_PIN);
        pressKeys(lock, APP_PIN);
        waitFor("the new PIN to be confirmed", lock::isFinishing);
        returnResult(otp, lock);
        return otp;
    }

    /** Presses the digits on the PIN pad (views/KeyboardView) the screen shows. */
    public static void pressKeys(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = screen.getResources().getIdentifier("pin_code_button_" + digit, "id", screen.getPackageName());
            click(screen, id);
        }
    }

    /** The visible view showing exactly this text (case ignored). */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view (or its nearest clickable parent) that shows this text. */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no '" + text + "' in\n" + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("'" + text + "' is disabled", view.isEnabled());
        tap(view);
    }

    /** Clicks the view of the dialog shown last whose text is the given one. */
    public static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Taps an entry of the dashboard's drawer as a user does: the menu button, then the frames of
     * the drawer's slide (Robolectric draws none itself) until it is open, then the entry.
     */
    public static void drawer(Activity dashboard, int entry) {
        click(dashboard, R.id.ll_home);
        DrawerLayout layout = dashboard.findViewById(R.id.drawerLayout);
        View window = dashboard.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60 && !layout.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
        // The wallet page has views with the same ids as some entries: the drawer's own are used.
        View view = ((NavigationView) dashboard.findViewById(R.id.navigationDrawer)).getHeaderView(0).findViewById(entry);
        assertNotNull("no drawer entry " + dashboard.getResources().getResourceEntryName(entry), view);
        tap(view);
    }

    /** The fragment of the page a pager shows (its neighbours are laid out beside it, with views of the same ids). */
    public static Fragment currentPage(ViewPager pager) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page;
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, or "" when none (or only a progress dialog) is showing. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof TransparentProgressDialog)
                ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** Waits until the screen starts another activity or shows a dialog. */
    public static void waitForAnswer(Activity screen) {
        waitFor("an answer on " + screen.getClass().getSimpleName(),
                () -> shadowOf(screen).peekNextStartedActivity() != null || dialogTexts().length() > 0);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TickerView && ((TickerView) view).getText() != null && ((TickerView) view).getText().length() > 0) {
            out.append(((TickerView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
