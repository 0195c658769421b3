/*
 * Checks four routes to a receive address: a dashboard row's receive screen, the address book's
 * own-account entry, the Receive QR app shortcut and the lock screen's second page. Each must show
 * the signed-in user's address as text and as a QR code, which qrText decodes back with ZXing, and
 * pass it on through a share chooser or the clipboard. Native graphics mode gives drawn bitmaps
 * real pixels, which the QR decoding needs.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.viewpager.widget.ViewPager;

import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.ShowQRActivity;
import com.mellevik.org.fragment.RequestActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** J16: receiving: a wallet row's receive screen, the "Receive QR" shortcut, the lock screen's QR page; their QR codes scan. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveTest extends MoneyTest {

    /**
     * Addresses the seeded user owns; screens must show and encode exactly these strings.
     */
    static final String ALEX_BTC = "bc1qmellevik0alex0btc0000000000000000000001";
    static final String ALEX_EVR = "0x5a1c0e7f3b2d4a6e8c9b1d2f3a4e5c6b7d8e9f01";

    /**
     * Reads only the first clip item; returns an empty string when nothing was copied, so the
     * equality check fails with a value rather than a NullPointerException.
     */
    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip() == null ? "" : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aWalletRowsReceiveShowsItsAddressSharesAndCopiesIt() {
        DashboardActivity dashboard = signInPin(null);
        clickIn(row(dashboard, "BTC"), R.id.tv_receive);
        Activity receive = go(dashboard);
        assertTrue(receive instanceof RequestActivity);
        String shown = texts(receive);
        assertTrue(shown, shown.contains("Bitcoin") && shown.contains(ALEX_BTC));
        // qrText waits until the image's bitmap decodes, since the picture loads after the screen
        // opens.
        assertEquals(ALEX_BTC, qrText(receive, R.id.iv_barcode));

        click(receive, R.id.tv_request);
        Intent chooser = nextScreen(receive);
        // Sharing goes through a chooser, so the text intent sits in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please send BTC to " + ALEX_BTC, share.getStringExtra(Intent.EXTRA_TEXT));

        click(receive, R.id.tv_copy_clipboard);
        // Copying asks for confirmation first; the address reaches the clipboard only after Yes in
        // the latest dialog.
        clickIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_yes);
        assertEquals(ALEX_BTC, clipboard(receive));
    }

    @Test
    public void myAccountsReceiveScreenSharesItsAddress() {
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        click(send, R.id.ll_address);
        // The address tap opens one screen that in turn starts the address book, hence two hops.
        Activity book = go(go(send));
        click(book, R.id.ll_myaccount);
        Activity receive = go(book);
        assertTrue(texts(receive), texts(receive).contains("Mellevik") && texts(receive).contains(ALEX_EVR));
        click(receive, R.id.tv_request);
        Intent chooser = nextScreen(receive);
        // nextScreen returns null when the tap started nothing, so this names that case before the
        // extra is read.
        assertNotNull("nothing shared", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please send Mellevik to " + ALEX_EVR, share.getStringExtra(Intent.EXTRA_TEXT));

        click(receive, R.id.tv_currencies);
        // Switching the currency to Bitcoin changes both the QR code and the coin name in the
        // share text.
        click(receive, R.id.tv_btccurrencies);
        assertEquals(ALEX_BTC, qrText(receive, R.id.iv_barcode));
        click(receive, R.id.tv_request);
        // The first chooser was already taken above, so this reads the one the second tap started.
        share = nextScreen(receive).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please send Bitcoin to " + ALEX_BTC, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theReceiveQrShortcutShowsTheAddressOnceSignedInAndSignInBefore() {
        Activity signedOut = open(ShowQRActivity.class);
        Intent next = nextScreen(signedOut);
        // Opened before any sign-in, the shortcut's screen sends the user to sign in instead of
        // showing an address.
        assertEquals(SignInMellevikAccount.class.getName(), next.getComponent().getClassName());

        DashboardActivity dashboard = signInPin(null);
        ShortcutInfo qr = null;
        // The dashboard publishes dynamic shortcuts after sign-in; the loop keeps the one whose id
        // is QR, the last if several match.
        for (ShortcutInfo info : dashboard.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("QR")) {
                qr = info;
            }
        }
        assertNotNull("no Receive QR shortcut", qr);
        // Launched with the shortcut's own intent, as a launcher would.
        Activity show = open(ShowQRActivity.class, qr.getIntent());
        assertTrue(texts(show), texts(show).contains(ALEX_EVR));
        assertEquals(ALEX_EVR, qrText(show, R.id.iv_barcode));
        click(show, R.id.tv_copy);
        assertEquals(ALEX_EVR, clipboard(show));
    }

    @Test
    public void theLockScreensSecondPageShowsTheAddressToCopy() {
        signInPin(null);
        Activity start = open(SignInMellevikAccount.class);
        // With an account already signed in, the start screen goes on to the lock screen rather
        // than the sign-in form.
        Activity lock = go(start);
        ((ViewPager) lock.findViewById(R.id.lock_viewpager)).setCurrentItem(1);
        // Idling after the page change lets the pager lay out the QR page before its texts and
        // image are read.
        idle();
        assertTrue(texts(lock), texts(lock).contains(ALEX_EVR));
        assertEquals(ALEX_EVR, qrText(lock, R.id.iv_barcode));
        click(lock, R.id.tv_qraddress_code);
        clickIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_yes);
        assertEquals(ALEX_EVR, clipboard(lock));
    }
}
