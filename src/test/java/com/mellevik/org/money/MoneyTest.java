package com.mellevik.org.money;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.utils.Util;
import com.mellevik.org.activity.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.BackendServer;

/** Helpers of the money jobs' tests: wallet rows, dialog buttons, screens reached by clicks. */
public abstract class MoneyTest extends AppTest {

    /** The transaction PIN the money tests set up at the sign-in prompt (the seed's is another). */
    public static final String TRANSACTION_PIN = "583016";
    public static final String MARIA_BTC = "bc1qmellevik0maria0btc00000000000000000002";
    public static final String MARIA_EVR = "0x7b2d1f8e4c3a5b7d9e0f1a2b3c4d5e6f7a8b9c02";

    /**
     * Signs in as {@link AppTest#signIn()} does and answers the transaction PIN prompt shown
     * before the dashboard: with "Set up" and the given PIN twice (then the success screen's OK), or with "Later" when pin is null.
     */
    public static DashboardActivity signInPin(String pin) {
        Activity otp = signInToTheNewPin();
        Activity setup = go(otp);
        Activity last = setup;
        if (pin == null) {
            click(setup, R.id.tv_transsetup_later);
        } else {
            click(setup, R.id.btn_transsetup);
            Activity pinPad = go(setup);
            pressKeys(pinPad, pin);
            pressKeys(pinPad, pin);
            last = go(pinPad);
            click(last, R.id.tv_ok);
        }
        DashboardActivity dashboard = (DashboardActivity) go(last);
        // The wallet list may take longer than AppTest.waitFor allows while the machine is busy.
        long end = System.currentTimeMillis() + 40_000;
        while (!texts(dashboard).contains("BTC")) {
            assertTrue("no wallet list on\n" + texts(dashboard) + dialogTexts(), System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        waitFor("the account details", () -> Util.getBooleanValuePreferences(dashboard, "isProfile"));
        return dashboard;
    }

    /** The next screen (see {@link #nextScreen}), opened with the Intent it was started with. */
    @SuppressWarnings("unchecked")
    public static Activity go(Activity from) {
        Intent next = nextScreen(from);
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertNotNull("not a screen: " + next, next.getComponent());
        try {
            return open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the stand-in backend as the given seeded user (a fresh access token, no node session)
     * and returns its JSON answer: the tests read the server's side of a job through it.
     */
    public static JSONObject backend(String email, String endpoint, String... namesAndValues) {
        try {
            URL url = new URL(BackendServer.startInProcess() + "api/" + endpoint);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Authorization", "Bearer " + BackendServer.store().tokenFor(email));
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            http.getOutputStream().write(body.toString().getBytes("UTF-8"));
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's balance of a coin as the backend holds it. */
    public static BigDecimal balance(String email, String symbol) {
        try {
            return new BigDecimal(backend(email, "cryptoTransactionHistory", "crypto_type", symbol)
                    .getString("balance").replace(",", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A wallet row's Send on the dashboard: the send form opens. */
    public static Activity openSend(DashboardActivity dashboard, String symbol) {
        clickIn(row(dashboard, symbol), R.id.tv_send);
        Activity send = go(dashboard);
        waitForText(send, "Available balance");
        return send;
    }

    /** Fills the send form as a user does (the amount field takes the touch first) and proceeds. */
    public static void fillSend(Activity send, String address, String amount, String note) {
        type(send, R.id.et_address, address);
        touch(send, R.id.et_amount);
        type(send, R.id.et_amount, amount);
        type(send, R.id.et_desc, note);
        click(send, R.id.tv_continue);
    }

    /** From the filled send form through its confirmation to the pay screen's code, sent with OK. */
    public static Activity confirmAndPay(Activity send, String code) {
        return pay(go(send), code);
    }

    /** Send on the payment's confirmation, then the pay screen's code, sent with OK. */
    public static Activity pay(Activity confirm, String code) {
        click(confirm, R.id.btnSend);
        Activity pay = go(confirm);
        type(pay, R.id.ed_pin, code);
        click(pay, R.id.tv_okk);
        waitForAnswer(pay);
        return pay;
    }

    /** A confirmation's total in the coin ("7.4095 EVR") shown in the view, as a number. */
    public static BigDecimal shownTotal(Activity confirm, int id) {
        String total = ((TextView) confirm.findViewById(id)).getText().toString();
        return new BigDecimal(total.replaceAll("[^0-9.]", ""));
    }

    /** The text of the QR code an image view shows once its picture has loaded, read by ZXing. */
    public static String qrText(Activity screen, int id) {
        ImageView view = screen.findViewById(id);
        String[] text = new String[1];
        waitFor("a readable QR code", () -> (text[0] = qrText(view.getDrawable())) != null);
        return text[0];
    }

    private static String qrText(Drawable picture) {
        if (!(picture instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The innermost row of a list (RecyclerView child) that shows the given text as one of its lines. */
    public static View row(View root, String line) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (("\n" + texts(child)).contains("\n" + line + "\n")) {
                    View inner = child instanceof ViewGroup ? rowIn((ViewGroup) child, line) : null;
                    return inner != null ? inner : child;
                }
            }
            return null;
        }
        return root instanceof ViewGroup ? rowIn((ViewGroup) root, line) : null;
    }

    private static View rowIn(ViewGroup group, String line) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = row(group.getChildAt(i), line);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View row(Activity screen, String line) {
        View found = row(screen.getWindow().getDecorView(), line);
        assertNotNull("no row showing " + line + " in\n" + texts(screen), found);
        return found;
    }

    public static void clickIn(View parent, int id) {
        View view = parent.findViewById(id);
        assertNotNull("no view " + parent.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /** Clicks the view (by id) of the row showing the text in the dialog shown last. */
    public static void clickDialogRow(String text, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View found = row(dialog.getWindow().getDecorView(), text);
        assertNotNull("no row '" + text + "' in the dialog\n" + dialogTexts(), found);
        clickIn(found, id);
    }

    /** Clicks the view (by id) of the dialog shown last. */
    public static void clickDialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        clickIn(dialog.getWindow().getDecorView(), id);
    }

    /** A finger press on the view (down and up), for views that act on touches. */
    public static void touch(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        shown(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The next screen started (from any activity), skipping permission requests; null when none. */
    public static Intent nextScreen(Activity any) {
        Intent next;
        do {
            next = shadowOf(any).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getAction() != null
                && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity screen, String text) {
        waitFor("'" + text + "' on " + screen.getClass().getSimpleName(), () -> texts(screen).contains(text));
    }
}
