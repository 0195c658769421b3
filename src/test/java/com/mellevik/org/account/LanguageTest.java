package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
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

    private static ChooseLanguage fromLogin() {
        SignInMellevikAccount start = open(SignInMellevikAccount.class);
        click(start, R.id.tv_signin);
        LoginActivity login = Steps.next(start, LoginActivity.class);
        click(login, R.id.tv_language);
        return Steps.next(login, ChooseLanguage.class);
    }

    @Test
    public void aLanguageConfirmedOnTheSignInScreenIsStoredAndApplied() {
        ChooseLanguage choose = fromLogin();
        Steps.clickText(choose, "Español");
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Change the app language"));
        Steps.clickInDialog(R.id.tv_ok);

        assertEquals("es", Util.getValuePreferences(choose, "lang_id"));
        assertEquals("Español", Util.getValuePreferences(choose, "select_lang"));
        assertEquals("es", choose.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    @Test
    public void cancellingTheConfirmKeepsEnglishAndEnglishNeedsNoConfirm() {
        ChooseLanguage choose = fromLogin();
        Steps.clickText(choose, "Deutsch");
        Steps.clickInDialog(R.id.tv_cancle);
        assertEquals("", Util.getValuePreferences(choose, "lang_id"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());

        // The first entry (English) is applied at once, without the confirm dialog.
        Steps.clickText(choose, "English");
        assertEquals("en", Util.getValuePreferences(choose, "lang_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    @Test
    public void theSettingsLanguageRowChangesTheLanguageAndShowsIt() {
        DashboardActivity dashboard = signIn();
        click(dashboard, R.id.ll_settings);
        SettingsActivity settings = Steps.next(dashboard, SettingsActivity.class);
        assertTrue(texts(settings).contains("English"));
        click(settings, R.id.ll_language);
        ChooseLanguage choose = Steps.next(settings, ChooseLanguage.class);
        Steps.clickText(choose, "Français");
        Steps.clickInDialog(R.id.tv_ok);
        click(choose, R.id.ll_home);
        returnResult(settings, choose);

        assertEquals("Français", ((android.widget.TextView) settings.findViewById(R.id.tv_select_lang)).getText().toString());
        assertEquals("fr", settings.getResources().getConfiguration().locale.getLanguage());
    }
}
