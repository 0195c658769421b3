/*
 * Tests fingerprint unlock and fingerprint payment authorisation, with Robolectric's
 * ShadowFingerprintManager standing in as the sensor. sensor() reports the hardware as present
 * with a chosen number of enrolled fingers. touch() makes the shadow report a success or a failure
 * and then idles the main looper, so the app's reaction is visible to the next assertion. Features
 * are switched on through Settings' checkboxes and the setup screens, and switched off through a
 * confirmation dialog; each outcome is read from the boolean preferences fingerSetting and
 * fingerTransSetting. Most tests call sensor(1) only after signIn(), because signIn() expects no
 * enrolled finger.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.mellevik.org.AppTest;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fingerprint.FingerPrintActivity;
import com.mellevik.org.fingerprint.SixdigitFingerActivity;
import com.mellevik.org.fragment.SMSOTPActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.fragment.TransPinSuccessActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import backend.BackendServer;

/** J9: fingerprint unlock and fingerprint authorisation of payments, switched on and off in Settings. */
public class FingerprintTest extends AppTest {

    /** A fingerprint sensor with that many enrolled fingers (signIn() expects none: with one its first login offers fingerprint unlock). */
    private static ShadowFingerprintManager sensor(int fingers) {
        // Shadow.extract returns the shadow behind the application's FingerprintManager service,
        // so the settings made here are what the app sees when it asks for that service.
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Passing 0 leaves the hardware detected with no finger enrolled, the case the last test
        // uses to reach the "no finger" dialog.
        sensor.setDefaultFingerprints(fingers);
        return sensor;
    }

    private static void touch(Runnable finger) {
        finger.run();
        // Idling the main looper runs whatever the authentication callback posted, so texts and
        // preferences reflect the touch before control returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings' fingerprint switch, a recognised finger and OK. */
    private static FingerPrintActivity enableUnlock(ShadowFingerprintManager sensor, SettingsActivity settings) {
        click(settings, R.id.chk_finger);
        FingerPrintActivity setup = Steps.next(settings, FingerPrintActivity.class);
        click(setup, R.id.tv_enableFingerPrint);
        touch(sensor::authenticationSucceeds);
        // The setup screen shows the recognition before OK is pressed; OK then finishes it, as
        // anEnabledFingerprintUnlocksTheWallet checks.
        assertTrue(texts(setup).contains("Fingerprint recognised"));
        click(setup, R.id.tv_ok);
        return setup;
    }

    @Test
    public void theFirstSignInOffersFingerprintUnlock() {
        // Here the finger is enrolled before the login, so the first sign-in finds one. The new
        // PIN is typed twice (create, confirm) before the fingerprint offer appears.
        ShadowFingerprintManager sensor = sensor(1);
        SMSOTPActivity otp = Steps.loginCodeScreen();
        pressKeys(otp, BackendServer.store().lastOtp(EMAIL));
        LockScreenActivity lock = Steps.await(otp, LockScreenActivity.class);
        pressKeys(lock, APP_PIN);
        pressKeys(lock, APP_PIN);
        waitFor("the new PIN", lock::isFinishing);
        returnResult(otp, lock);

        // Once the PIN screen's result reaches the code screen, FingerPrintActivity opens with
        // verify_email "finger". Enabling there continues to TransactionSetupActivity instead of
        // returning to Settings.
        FingerPrintActivity offer = Steps.next(otp, FingerPrintActivity.class);
        assertEquals("finger", Util.getValuePreferences(offer, "verify_email"));
        click(offer, R.id.tv_enableFingerPrint);
        touch(sensor::authenticationSucceeds);
        click(offer, R.id.tv_ok);
        assertTrue(Util.getBooleanValuePreferences(offer, "fingerSetting"));
        assertNotNull(Steps.started(offer, TransactionSetupActivity.class));
    }

    @Test
    public void anEnabledFingerprintUnlocksTheWallet() {
        DashboardActivity dashboard = signIn();
        ShadowFingerprintManager sensor = sensor(1);
        FingerPrintActivity setup = enableUnlock(sensor, Steps.settings(dashboard));
        assertTrue(setup.isFinishing());
        assertTrue(Util.getBooleanValuePreferences(setup, "fingerSetting"));

        // Opening the launcher again stands for a restart. With fingerSetting true, the lock
        // screen shows an "Unlock with Fingerprint" dialog, and one successful touch unlocks it
        // without a PIN.
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        LockScreenActivity lock = Steps.next(start, LockScreenActivity.class);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Unlock with Fingerprint"));
        touch(sensor::authenticationSucceeds);
        waitFor("the unlock", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(start, lock);
        assertNotNull(Steps.started(start, DashboardActivity.class));
    }

    @Test
    public void anUnknownFingerEnablesNothingAndSwitchingOffAsksFirst() {
        DashboardActivity dashboard = signIn();
        ShadowFingerprintManager sensor = sensor(1);
        SettingsActivity settings = Steps.settings(dashboard);
        click(settings, R.id.chk_finger);
        FingerPrintActivity setup = Steps.next(settings, FingerPrintActivity.class);
        click(setup, R.id.tv_enableFingerPrint);
        // authenticationFails models an unknown finger: the setup screen shows the not-recognised
        // message and fingerSetting stays false.
        touch(sensor::authenticationFails);
        assertTrue(texts(setup).contains(setup.getString(R.string.cannnot_recognise_finger)));
        assertFalse(Util.getBooleanValuePreferences(setup, "fingerSetting"));

        // Enabled, then switched off in a fresh Settings screen after the confirmation.
        enableUnlock(sensor, settings);
        // A new Settings screen is opened and its box must already be checked, so the enabled
        // state carries over to a fresh screen.
        SettingsActivity again = Steps.settings(dashboard);
        CheckBox box = again.findViewById(R.id.chk_finger);
        assertTrue(box.isChecked());
        click(again, R.id.chk_finger);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(again.getString(R.string.disablefinger)));
        // tv_rightbtn confirms the switch-off: the box is then unchecked and fingerSetting is
        // false.
        Steps.clickInDialog(R.id.tv_rightbtn);
        assertFalse(box.isChecked());
        assertFalse(Util.getBooleanValuePreferences(again, "fingerSetting"));
    }

    @Test
    public void fingerprintPaymentsAreSwitchedOnByAFingerAndOffAfterTheQuestion() {
        DashboardActivity dashboard = signIn();
        ShadowFingerprintManager sensor = sensor(1);
        SettingsActivity settings = Steps.settings(dashboard);
        click(settings, R.id.chk_fingertrans);
        // Payments use a separate screen, SixdigitFingerActivity, which stores fingerTransSetting
        // as soon as the finger succeeds and before OK. OK then starts TransPinSuccessActivity
        // with isSettings set to true.
        SixdigitFingerActivity pay = Steps.next(settings, SixdigitFingerActivity.class);
        touch(sensor::authenticationSucceeds);
        assertTrue(Util.getBooleanValuePreferences(pay, "fingerTransSetting"));
        click(pay, R.id.tv_ok);
        assertTrue(Steps.started(pay, TransPinSuccessActivity.class).getBooleanExtra("isSettings", false));

        SettingsActivity again = Steps.settings(dashboard);
        click(again, R.id.chk_fingertrans);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(again.getString(R.string.disablefingertransac)));
        Steps.clickInDialog(R.id.tv_rightbtn);
        assertFalse(Util.getBooleanValuePreferences(again, "fingerTransSetting"));
    }

    @Test
    public void withNoEnrolledFingerSettingsOffersTheSystemSettings() {
        DashboardActivity dashboard = signIn();
        sensor(0);
        SettingsActivity settings = Steps.settings(dashboard);
        click(settings, R.id.chk_finger);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains(settings.getString(R.string.nofinger)));
        Steps.clickInDialog(R.id.tv_rightbtn);
        // getNextStartedActivity gives the intent that Settings started. Its action shows the
        // dialog sent the user to the system security settings, while nothing was enabled.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(Util.getBooleanValuePreferences(settings, "fingerSetting"));
    }
}
