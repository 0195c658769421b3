/*
 * Walks the identity check started from the drawer's KYC entry: a form, three camera captures and
 * an upload, with the outcome checked in the backend's Store. The camera screen is fed JPEG bytes
 * through its own picture callback, so no real capture runs. photograph takes a hook that runs on
 * the third camera screen, which lets a test switch apps or expire tokens just before the selfie.
 * Tests that reach the camera must call cameras first. Backend status set before signIn decides
 * which screen the drawer entry opens.
 */
package com.mellevik.org.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.activity.KYCUploadActivity;
import com.mellevik.org.activity.KycCameraActivity;
import com.mellevik.org.activity.KycDetailsActivity;
import com.mellevik.org.activity.KycSelectionActivity;
import com.mellevik.org.activity.KycSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import backend.Store;

/** J24: verifying the identity from the drawer's KYC entry. */
public class KycTest extends ServiceSteps {

    /** A photo as the camera hands it over (JPEG bytes). */
    private static byte[] photo(int colour) {
        // A small bitmap filled with one colour and compressed to JPEG at quality 90. Each capture
        // gets its own colour, so the three images differ.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone has a back and a front camera, and the user allows the app to use them. */
    private static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 faces back and id 1 faces front. The selfie screen can then find a front
        // camera.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // CAMERA is granted up front so that no permission request interrupts the capture screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero. Passing 3 sets April, which is why 1990, 3, 12 is
        // stored as "1990-04-12", and 2031, 4, 20 means 20 May 2031.
        picker.updateDate(year, month, day);
        // The positive button writes the date into the field. idle then runs the click's queued
        // work before the next step.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    /** Takes the picture: the shutter, then the camera hands the JPEG to the screen, then "use it". */
    private static void snap(KycCameraActivity camera, int colour) {
        click(camera, R.id.selfi_capture);
        // The shutter click alone does not produce data here. The test calls the screen's picture
        // callback with the JPEG, passing a null camera.
        camera.onPictureTaken(photo(colour), null);
        // selfi_send appears only once the picture is kept. Clicking it earlier would do nothing.
        waitFor("the picture to be kept", () -> camera.findViewById(R.id.selfi_send).isShown());
        click(camera, R.id.selfi_send);
    }

    /** From the drawer's KYC entry to the filled-in form (passport, Norway). */
    private static Activity filledForm(DashboardActivity dashboard, boolean withLastName) {
        return filledForm(dashboard, withLastName, "PASSPORT");
    }

    /** As above with the given document; a national ID is left without an expiry date. */
    private static Activity filledForm(DashboardActivity dashboard, boolean withLastName, String document) {
        drawer(dashboard, R.id.ll_kyc_details);
        Activity start = next(dashboard, KYCStartActivity.class);
        click(start, R.id.iv_terms_conditions);
        click(start, R.id.btnNext);
        Activity form = next(start, KycSelectionActivity.class);
        click(form, R.id.tv_countryname);
        // The country list loads asynchronously. Norway is picked only once it shows in the
        // dialog's list.
        waitFor("the countries", () -> dialogTexts().contains("Norway"));
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.custom_list), "Norway");
        click(form, R.id.ll_doc);
        clickText(popup(), document);
        type(form, R.id.tv_fullname, "Alex");
        // Typing an empty last name is how a test leaves exactly one required field blank.
        type(form, R.id.et_lastname, withLastName ? "Berg" : "");
        type(form, R.id.et_number, "P1234567");
        // A national ID has no expiry date, so the expiry picker is skipped for it.
        if (!document.equals("NATIONAL ID"))
            pickDate(form, R.id.et_date, 2031, 4, 20);
        pickDate(form, R.id.et_dateofbirth, 1990, 3, 12);
        click(form, R.id.tv_selectgender);
        clickText(popup(), "Male");
        type(form, R.id.et_address, "Storgata 1");
        type(form, R.id.et_street, "Sentrum");
        type(form, R.id.et_cityname, "Oslo");
        type(form, R.id.et_pincode, "0155");
        // btnNext validates the form. On success it reveals btn_start; on the first missing field
        // it shows a dialog.
        click(form, R.id.btnNext);
        return form;
    }

    /** Photographs the passport, the address proof and the selfie; returns the upload screen. */
    private static Activity photograph(Activity form, java.util.function.Consumer<KycCameraActivity> beforeSelfie) {
        click(form, R.id.btn_start);
        KycCameraActivity camera = next(form, KycCameraActivity.class);
        assertTrue(texts(camera), texts(camera).contains("Capture Passport"));
        snap(camera, Color.BLUE);
        // The first two captures report back to the form, which then starts the next camera
        // screen. Each result must be returned before next can find the following screen.
        returnResult(form, camera);
        camera = next(form, KycCameraActivity.class);
        assertTrue(texts(camera), texts(camera).contains("Capture Address Proof"));
        snap(camera, Color.GREEN);
        returnResult(form, camera);
        camera = next(form, KycCameraActivity.class);
        // The hook runs on the selfie screen before its capture, the point at which a test
        // interferes. The selfie's send goes straight to the upload screen, not back to the form.
        beforeSelfie.accept(camera);
        snap(camera, Color.RED);
        return next(camera, KYCUploadActivity.class);
    }

    @Test
    public void documentsAndSelfieAreUploadedAndTheReviewIsPending() {
        cameras();
        DashboardActivity dashboard = signIn();
        Activity form = filledForm(dashboard, true);
        // The selfie is taken after a switch to another app and back.
        Activity upload = photograph(form, ServiceSteps::awayAndBack);
        // Both the upload and the form finish after the dialog, so the user lands back on the
        // dashboard.
        waitForDialog("Your documents have been submitted.");
        clickDialog("OK");
        assertTrue(upload.isFinishing());
        assertTrue(form.isFinishing());
        Store.User alex = user(EMAIL);
        assertEquals("pending", alex.kyc_status);
        assertEquals("1990-04-12", alex.dob);
        // The store records one submission per user id, holding the document type, the number and
        // a count of three images.
        assertEquals("passport P1234567, 3 images", this.<java.util.Map<String, String>>storeField("kycSubmissions").get(alex.id));
        // The drawer's entry now shows the review's state instead of the form.
        drawer(dashboard, R.id.ll_kyc_details);
        Activity status = next(dashboard, KycSuccessActivity.class);
        assertTrue(texts(status), texts(status).contains(EMAIL));
    }

    @Test
    public void theFormStopsAtTheFirstMissingField() {
        DashboardActivity dashboard = signIn();
        Activity form = filledForm(dashboard, false);
        assertTrue(dialogTexts(), dialogTexts().contains("Please enter your last name."));
        // With the last name blank, the form stops at that field, and the photo step's start
        // button stays hidden.
        assertFalse(form.findViewById(R.id.btn_start).isShown());
    }

    @Test
    public void aNationalIdWithoutExpiryDateGoesOnToThePhotos() {
        DashboardActivity dashboard = signIn();
        Activity form = filledForm(dashboard, true, "NATIONAL ID");
        assertTrue(form.findViewById(R.id.btn_start).isShown());
    }

    @Test
    public void aReviewUnderWayShowsItsStateInsteadOfTheForm() {
        // Set on the backend before sign-in. Without the refresh that follows, the app would still
        // hold the status it loaded at sign-in.
        user(EMAIL).kyc_status = "pending";
        DashboardActivity dashboard = signIn();
        // The dashboard's profile refresh brings the review's state.
        awayAndBack(dashboard);
        drawer(dashboard, R.id.ll_kyc_details);
        Activity state = next(dashboard, KycSuccessActivity.class);
        assertTrue(texts(state), texts(state).contains("Your documents are being reviewed."));
        // The form's start screen is never launched while a review is pending.
        assertNull(started(dashboard, KYCStartActivity.class));
    }

    @Test
    public void aVerifiedIdentityOpensItsKycDetails() {
        user(EMAIL).kyc_status = "approved";
        DashboardActivity dashboard = signIn();
        drawer(dashboard, R.id.ll_kyc_details);
        Activity details = next(dashboard, KycDetailsActivity.class);
        assertTrue(texts(details), texts(details).contains("Your identity is verified.")
                && texts(details).contains(EMAIL) && texts(details).contains("Country\nNorway"));
    }

    @Test
    public void anExpiredSignInDuringTheUploadAsksToSignInAgain() {
        cameras();
        DashboardActivity dashboard = signIn();
        // Expiring the tokens just before the selfie makes the upload the first request to fail.
        Activity upload = photograph(filledForm(dashboard, true), camera -> store().expireTokens());
        waitForDialog("Your session has expired.");
        clickDialog("OK");
        next(upload, LoginActivity.class);
        // The failed upload leaves the status "not_submitted", so nothing partial was recorded.
        assertEquals("not_submitted", user(EMAIL).kyc_status);
    }
}
