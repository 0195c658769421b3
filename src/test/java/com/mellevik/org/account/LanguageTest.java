/*
 * Tests the language list reached from the sign-in form and from Settings. Each choice is checked
 * at several levels: the lang_id and select_lang preferences, the list activity's locale and
 * result code, and the texts of screens recreated after the result is returned to them. Bahasa
 * Melayu needs confirmation in a dialog, while English is applied at once. pickInSettings covers
 * both cases by confirming only when a dialog text is present.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mellevik.org.AppTest;
import com.mellevik.org.ChooseLanguage;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.fragment.SettingsActivity;
import com.mellevik.org.utils.Util;

import org.junit.Test;

/** J2: choosing the app language on the sign-in screen and in Settings. */
public class LanguageTest extends AppTest {

    /**
     * Reaches LoginActivity the way a user does, from the launcher through its sign-in link.
     */
    private static LoginActivity signInForm() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        return Steps.next(start, LoginActivity.class);
    }

    /** Taps the screen's language row; returns the language list it opens. */
    private static ChooseLanguage languages(Activity screen, int row) {
        click(screen, row);
        return Steps.next(screen, ChooseLanguage.class);
    }

    @Test
    public void bahasaMelayuChosenOnTheSignInFormShowsTheSignInPageInIt() {
        LoginActivity login = signInForm();
        ChooseLanguage choose = languages(login, R.id.tv_language);
        Steps.clickText(choose, "Bahasa Melayu");
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Change the app language"));
        Steps.clickInDialog(R.id.tv_ok);

        // Confirming stores both the code "ms" and the display name, switches the resources'
        // locale and sets RESULT_OK. The list itself then shows its own texts in Malay.
        assertEquals("ms", Util.getValuePreferences(choose, "lang_id"));
        assertEquals("Bahasa Melayu", Util.getValuePreferences(choose, "select_lang"));
        assertEquals("ms", choose.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(texts(choose).contains("Pilih Bahasa"));

        click(choose, R.id.ll_home);
        // The form is read through Steps.recreated only after returnResult has handed it the OK
        // result. A launcher opened afresh must come up in the chosen language too.
        returnResult(login, choose);
        String page = texts(Steps.recreated(login));
        assertTrue(page, page.contains("Log Masuk\n") && page.contains("Lupa kata laluan?") && page.contains("Bahasa\n"));
        assertFalse(page, page.contains("Sign In"));
        String launcher = texts(open(SignInMellevikAccount.class));
        assertTrue(launcher, launcher.contains("Log masuk\n") && launcher.contains("Cipta akaun baharu"));
    }

    @Test
    public void cancellingTheConfirmKeepsEnglishAndEnglishNeedsNoConfirm() {
        ChooseLanguage choose = languages(signInForm(), R.id.tv_language);
        Steps.clickText(choose, "Bahasa Melayu");
        // Cancelling the confirmation changes nothing: lang_id stays empty and the result is
        // RESULT_CANCELED.
        Steps.clickInDialog(R.id.tv_cancle);
        assertEquals("", Util.getValuePreferences(choose, "lang_id"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());

        // The first entry (English) is applied at once, without the confirm dialog.
        Steps.clickText(choose, "English");
        assertEquals("en", Util.getValuePreferences(choose, "lang_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    /** Picks the language from Settings' row, confirming where the list asks, and goes back to Settings. */
    private static void pickInSettings(SettingsActivity settings, String language) {
        ChooseLanguage choose = languages(settings, R.id.ll_language);
        Steps.clickText(choose, language);
        // An empty dialog text means no dialog is showing, which is the English case; clicking
        // tv_ok unconditionally would aim at a dialog that isn't there.
        if (!Steps.dialogText().isEmpty()) {
            Steps.clickInDialog(R.id.tv_ok);
        }
        // Leaving the list and returning its result to Settings comes before the Settings texts
        // are read in the caller.
        click(choose, R.id.ll_home);
        returnResult(settings, choose);
    }

    @Test
    public void bahasaMelayuChosenInSettingsShowsSettingsAndTheDashboardInItAndEnglishBringsEnglishBack() {
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_settings);
        SettingsActivity settings = Steps.next(dashboard, SettingsActivity.class);
        assertTrue(texts(settings).contains("English"));

        pickInSettings(settings, "Bahasa Melayu");
        String shown = texts(settings);
        assertTrue(shown, shown.contains("Tetapan\n") && shown.contains("Bahasa\nBahasa Melayu\n") && shown.contains("Log Keluar"));
        assertFalse(shown, shown.contains("Settings") || shown.contains("Log Out"));
        // The dashboard further back is recreated as well. The test first waits for its translated
        // balance label and then checks the rest of the dashboard, so texts that arrive later are
        // in place.
        DashboardActivity home = Steps.recreated(dashboard);
        waitFor("the dashboard in Bahasa Melayu", () -> texts(home).contains("Jumlah Baki"));
        assertTrue(texts(home).contains("Papan Pemuka") && texts(home).contains("Jumlah jualan saya") && !texts(home).contains("Total Balance"));

        // Switching back to English must undo both screens: Settings shows English labels again
        // and a newly recreated dashboard loses the Malay balance label.
        pickInSettings(settings, "English");
        shown = texts(settings);
        assertTrue(shown, shown.contains("Settings\n") && shown.contains("Language\nEnglish\n") && shown.contains("Log Out"));
        DashboardActivity english = Steps.recreated(home);
        waitFor("the dashboard in English", () -> texts(english).contains("Total Balance"));
        assertTrue(texts(english).contains("Dashboard") && !texts(english).contains("Jumlah Baki"));
    }
}
