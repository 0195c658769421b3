/*
 * Tests the profile screen reached from the dashboard drawer. pickNationality picks a country by
 * its text in the list dialog and waits until the nationality preference holds it. The
 * missing-nationality test blanks the backend user's nationality before signing in, and checks
 * that the prompt returns until a country is chosen and that the choice survives a relaunch. The
 * photo test installs ScanQrTest.Pictures as the MediaStore provider with a single picture and
 * grants the storage permissions. It then picks that picture through the gallery screens and
 * judges the profile and drawer images by their centre pixel being white.
 */
package com.mellevik.org.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.mellevik.org.AppTest;
import com.mellevik.org.GalleryFoldersActivity;
import com.mellevik.org.GalleryPhotosActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.EditProfileActivity;
import com.mellevik.org.money.ScanQrTest;
import com.mellevik.org.services.ServiceSteps;
import com.mellevik.org.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;



/**
 * J37: the profile screen from the drawer, changing the nationality, the prompt for a missing one
 * (the choice kept by the backend), a photo from the phone's gallery as the profile picture.
 */
public class ProfileTest extends AppTest {

    /** Opens the country list and picks the nationality; returns once the backend has taken it. */
    private static void pickNationality(EditProfileActivity profile, String nationality) {
        click(profile, R.id.tv_change_nationality);
        waitFor("the country list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(list);
        // getItems returns the list's labels, and indexOf returns -1 for a name that is not
        // offered. The assertion stops on -1 before clickOnItem could be given a bad index.
        int index = java.util.Arrays.asList(shadow.getItems()).indexOf(nationality);
        assertTrue(nationality + " not offered", index >= 0);
        shadow.clickOnItem(index);
        // The wait is on the stored preference rather than on the dialog closing, so the method
        // returns only once the nationality has been taken.
        waitFor("the nationality to be saved", () -> nationality.equals(Util.getValuePreferences(profile, "nationality")));
    }

    /** The colour in the middle of the picture an image view shows, or 0 when it shows none. */
    private static int colour(ImageView view) {
        // Anything other than a BitmapDrawable counts as no picture; 0 never equals Color.WHITE,
        // so the waits that use this keep polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Integer halves pick the centre, e.g. a 100 by 80 bitmap is sampled at (50, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static ImageView drawerPicture(DashboardActivity dashboard) {
        NavigationView nav = dashboard.findViewById(R.id.navigationDrawer);
        // The drawer picture lives in the NavigationView's first header view, not in the
        // activity's main layout.
        return nav.getHeaderView(0).findViewById(R.id.iv_profilepic);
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
        // Blanking the backend user's nationality before signIn is what makes the dashboard show
        // the prompt.
        Steps.user(EMAIL).nationality = "";
        DashboardActivity dashboard = signIn();
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Please Select country from Profile Screen"));
        Steps.clickInDialog(R.id.tv_rightbtn);
        EditProfileActivity profile = Steps.next(dashboard, EditProfileActivity.class);
        // Leaving the profile without choosing and returning to the dashboard brings the prompt
        // back.
        click(profile, R.id.ll_home);
        returnResult(dashboard, profile);
        assertTrue(Steps.dialogText(), Steps.dialogText().contains("Please Select country from Profile Screen"));

        Steps.clickInDialog(R.id.tv_rightbtn);
        EditProfileActivity again = Steps.next(dashboard, EditProfileActivity.class);
        pickNationality(again, "American");
        // Choosing a nationality sets RESULT_OK on the profile screen; once that result is
        // returned, the dashboard shows no dialog (empty text).
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        click(again, R.id.ll_home);
        returnResult(dashboard, again);
        assertEquals("", Steps.dialogText());

        // Closed and unlocked again: the backend's profile keeps the choice.
        drain(dashboard);
        // The relaunch after drain must neither prompt again nor lose the nationality, since the
        // profile is read back from the backend.
        DashboardActivity next = ServiceSteps.relaunch();
        assertEquals("", Steps.dialogText());
        Steps.drawer(next, R.id.iv_edit_profile);
        assertTrue(texts(Steps.next(next, EditProfileActivity.class)).contains("American"));
    }

    /**
     * NATIVE graphics mode makes Robolectric decode and draw real pixels, which the centre-pixel
     * colour checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoChosenFromTheGalleryBecomesTheProfilePicture() throws Exception {
        ScanQrTest.Pictures.files = new String[]{ScanQrTest.picture("me.png", null)};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering the provider under MediaStore.AUTHORITY routes the gallery screens' media
        // queries to the test's single picture.
        Robolectric.setupContentProvider(ScanQrTest.Pictures.class, MediaStore.AUTHORITY);
        DashboardActivity dashboard = signIn();
        Steps.drawer(dashboard, R.id.iv_edit_profile);
        EditProfileActivity profile = Steps.next(dashboard, EditProfileActivity.class);
        click(profile, R.id.iv_profilepic);
        GalleryFoldersActivity folders = Steps.next(profile, GalleryFoldersActivity.class);
        ServiceSteps.clickIn(ServiceSteps.row(folders, "Camera"), R.id.iv_recent);
        GalleryPhotosActivity photos = Steps.next(folders, GalleryPhotosActivity.class);
        RecyclerView grid = photos.findViewById(R.id.photogallery_gridview);
        ServiceSteps.clickIn(grid.getChildAt(0), R.id.frame_parent);
        // Results are returned from the innermost screen outwards: the photo grid to the folder
        // list, then the folder list to the profile.
        returnResult(folders, photos);
        returnResult(profile, folders);

        ImageView shown = profile.findViewById(R.id.iv_profilepic);
        // Both the profile image and the drawer header must come to show the chosen picture,
        // judged by a white centre pixel.
        waitFor("the photo on the profile", () -> colour(shown) == Color.WHITE);
        waitFor("the photo in the drawer", () -> colour(drawerPicture(dashboard)) == Color.WHITE);

        drain(dashboard);
        DashboardActivity next = ServiceSteps.relaunch();
        // After a relaunch the drawer of the new dashboard must still show the same picture.
        waitFor("the photo in the drawer after the unlock", () -> colour(drawerPicture(next)) == Color.WHITE);
    }
}
