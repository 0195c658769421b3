package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.mellevik.org.AppTest;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.EditProfileActivity;
import com.mellevik.org.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Store;

/** J37: the profile screen from the drawer, changing the nationality, the prompt for a missing one. */
public class ProfileTest extends AppTest {

    private Map<Store.User, Map<Field, Object>> backend;

    @Before
    public void keepBackend() {
        backend = Steps.snapshot();
    }

    @After
    public void restoreBackend() {
        Steps.restore(backend);
    }

    /** Opens the country list and picks the nationality. */
    private static void pickNationality(EditProfileActivity profile, String nationality) {
        click(profile, R.id.tv_change_nationality);
        waitFor("the country list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(list);
        int index = java.util.Arrays.asList(shadow.getItems()).indexOf(nationality);
        assertTrue(nationality + " not offered", index >= 0);
        shadow.clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawersProfileShowsTheAccountAndANewNationality() {
        DashboardActivity dashboard = signIn();
        Steps.drawer(dashboard, R.id.iv_edit_profile);
        EditProfileActivity profile = Steps.next(dashboard, EditProfileActivity.class);
        String shown = texts(profile);
        assertTrue(shown, shown.contains("Alex Berg") && shown.contains(EMAIL) && shown.contains("+4791234567")
                && shown.contains("1990-04-12") && shown.contains("Norwegian"));

        pickNationality(profile, "Swedish");
        assertTrue(texts(profile).contains("Swedish"));
        assertEquals("Swedish", Util.getValuePreferences(profile, "nationality"));
        assertEquals(profile.getString(R.string.editprofile_nationality_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingNationalityIsAskedForUntilOneIsChosen() {
        Steps.user(EMAIL).nationality = "";
        DashboardActivity dashboard = signIn();
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Please Select country from Profile Screen"));
        Steps.clickInDialog(R.id.tv_rightbtn);
        EditProfileActivity profile = Steps.next(dashboard, EditProfileActivity.class);
        click(profile, R.id.ll_home);
        returnResult(dashboard, profile);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Please Select country from Profile Screen"));

        Steps.clickInDialog(R.id.tv_rightbtn);
        EditProfileActivity again = Steps.next(dashboard, EditProfileActivity.class);
        pickNationality(again, "Danish");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        click(again, R.id.ll_home);
        returnResult(dashboard, again);
        assertEquals("", Steps.dialogText());
    }
}
