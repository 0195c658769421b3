/*
 * Tests that a QR code scanned on the send form fills the address field, either from a picture
 * picked in the gallery or from a live camera preview frame. Pictures answers the image-store
 * query with one row per path in its static list, and picture() writes the PNG files those rows
 * point at. scannerAndGallery grants permissions, registers the provider and walks from the send
 * form to the scanner and then the gallery. For the camera, liveScanner registers a back camera
 * and fires the preview surface's callbacks, and the tests read the scanner fragment's private
 * camera fields by reflection. Results travel back by hand: gallery to scanner first, then scanner
 * to send form.
 */
package com.mellevik.org.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.qrcode.QrGalleryActivity;
import com.mellevik.org.qrcodescanner.ScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J17: scanning a QR code into the send form: an image picked from the gallery, and the live
 * camera (Robolectric's camera shadow delivering one preview frame).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrTest extends MoneyTest {

    /** The device's image store as the gallery screens query it: one row per picture file, all in the camera's folder. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so every test shares it and a value set by one test stays until the next one
         * replaces it; the empty default makes the query return no rows. Both gallery tests assign
         * it before the gallery opens.
         */
        public static String[] files = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort order are ignored, so every query gets the
            // same four columns and the same rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = 0; i < files.length; i++) {
                // Ids start at 1 and the modified times count down from 1000, so the first path is
                // the newest; with two files the rows are (1, path0, 1000) and (2, path1, 999),
                // both in the "Camera" bucket.
                cursor.addRow(new Object[]{i + 1, files[i], 1000 - i, "Camera"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PNG type, which matches what picture() writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing; the provider only serves reads.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A PNG picture on the device: the QR code of the text, or a blank square when text is null. */
    public static String picture(String name, String text) throws Exception {
        // Using one size for both the bitmap and the encoded matrix lets matrix coordinates map
        // one to one onto pixels.
        int size = 300;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The white fill is the whole picture when text is null, and the light modules of a code
        // are simply left unpainted.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // The file goes into the app's external files directory, and its absolute path is returned
        // so it can go straight into the provider's DATA column.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the modules keep their exact
            // black and white.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The send form's scan button, then the scanner's gallery button. */
    private static Activity[] scannerAndGallery(Activity send) {
        Application app = RuntimeEnvironment.getApplication();
        // The camera and storage permissions are granted before any screen opens, so neither
        // screen finds them missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering Pictures under the media authority routes the gallery's image queries to it;
        // this happens again on every call.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        click(send, R.id.ll_qrcode);
        Activity scanner = go(send);
        assertTrue(scanner instanceof ScannerActivity);
        click(scanner, R.id.iv_media);
        Activity gallery = go(scanner);
        assertTrue(gallery instanceof QrGalleryActivity);
        RecyclerView grid = gallery.findViewById(R.id.photogallery_gridview);
        // The grid fills asynchronously, so this polls until at least one cell is laid out;
        // callers then rely on getChildAt(0) not being null.
        waitFor("the pictures", () -> grid.getChildCount() > 0);
        // Index 0 is the scanner and index 1 is the gallery; callers return results in that order.
        return new Activity[]{scanner, gallery};
    }

    @Test
    public void aQrPictureFromTheGalleryFillsTheSendAddress() throws Exception {
        Pictures.files = new String[]{picture("maria.png", MARIA_EVR)};
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        Activity[] screens = scannerAndGallery(send);
        RecyclerView grid = screens[1].findViewById(R.id.photogallery_gridview);
        // Taps the first and only picture cell.
        clickIn(grid.getChildAt(0), R.id.frame_parent);
        // The gallery's result must reach the scanner first, so the scanner can decode the picture
        // and set its own result before that result is handed to the send form.
        returnResult(screens[0], screens[1]);
        returnResult(send, screens[0]);
        assertEquals(MARIA_EVR, ((EditText) send.findViewById(R.id.et_address)).getText().toString());
    }

    @Test
    public void aPictureWithoutACodeKeepsTheScannerOpen() throws Exception {
        Pictures.files = new String[]{picture("blank.png", null)};
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        Activity[] screens = scannerAndGallery(send);
        RecyclerView grid = screens[1].findViewById(R.id.photogallery_gridview);
        clickIn(grid.getChildAt(0), R.id.frame_parent);
        // Only the gallery's result is delivered here; the scanner keeps no decoded text, so
        // nothing is passed on to the send form.
        returnResult(screens[0], screens[1]);
        assertEquals("Please scan a valid QR code.", ShadowToast.getTextOfLatestToast());
        // A picture without a code leaves the scanner open so another scan can be tried.
        assertFalse(screens[0].isFinishing());
        assertTrue(((EditText) send.findViewById(R.id.et_address)).getText().toString().isEmpty());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The scanner's camera source (the barcode fragment's). */
    private static Object cameraSource(ScannerActivity scanner) throws Exception {
        // Looks up the barcode fragment by its id and reads its private camera source.
        return field(scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_fragment), "mCameraSource");
    }

    /** The send form's scan button on a phone with a back camera, up to the camera's preview. */
    private static ScannerActivity liveScanner(Activity send) throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so the scanner finds a camera to open.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(send, R.id.ll_qrcode);
        ScannerActivity scanner = (ScannerActivity) go(send);

        // The system creates the preview surface; the scanner then opens the camera.
        androidx.fragment.app.Fragment reader = scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_fragment);
        android.view.SurfaceView surface = reader.getView().findViewById(R.id.sv_barcode_camera);
        // Each callback registered on the fake holder is called by hand, because Robolectric does
        // not create a real surface.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Fails early if the fragment's camera source holds no open camera.
        org.junit.Assert.assertNotNull("the camera did not open", field(cameraSource(scanner), "mCamera"));
        return scanner;
    }

    @Test
    public void theFlashButtonTurnsTheShownCamerasTorchOnAndOff() throws Exception {
        ScannerActivity scanner = liveScanner(openSend(signInPin(null), "EVR"));
        android.hardware.Camera camera = (android.hardware.Camera) field(cameraSource(scanner), "mCamera");
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        // The shadow's parameters are made to list off and torch as supported flash modes before
        // the click, so the flash button can choose torch.
        shadowOf(parameters).setSupportedFlashModes(android.hardware.Camera.Parameters.FLASH_MODE_OFF, android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
        // The changed parameters are written back so the camera reports them when the scanner
        // reads them.
        camera.setParameters(parameters);
        click(scanner, R.id.iv_flashIcon);
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The shown camera is the only one: the scanner opens none of its own, which the held camera would refuse.
        org.junit.Assert.assertNull(field(field(scanner, "mCameraSource"), "mCamera"));
        // A second tap turns the torch back off.
        click(scanner, R.id.iv_flashIcon);
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void aQrCodeBeforeTheCameraFillsTheSendAddress() throws Exception {
        DashboardActivity dashboard = signInPin(null);
        Activity send = openSend(dashboard, "EVR");
        ScannerActivity scanner = liveScanner(send);
        Object source = cameraSource(scanner);
        android.hardware.Camera camera = (android.hardware.Camera) field(source, "mCamera");
        // The preview width and height come from the camera source itself, so the frame matches
        // the size its buffer was made for.
        int width = (Integer) field(source, "mPreviewWidth");
        int height = (Integer) field(source, "mPreviewHeight");

        // One NV21 preview frame: white, with the QR code's modules dark in the luminance plane.
        byte[] frame = shadowOf(camera).getAddedCallbackBuffers().get(0);
        // 0x80 is the neutral value for the NV21 chroma bytes that follow the luminance plane, so
        // the frame carries no colour; the luminance part is overwritten below.
        java.util.Arrays.fill(frame, (byte) 0x80);
        // Leaves at least a 20 pixel border on the shorter side; a 640 by 480 preview, for
        // example, gives a side of 440 and offsets of 100 and 20.
        int side = Math.min(width, height) - 40;
        BitMatrix matrix = new QRCodeWriter().encode(MARIA_EVR, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Shifts frame coordinates so the square of the code sits centred in the preview.
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                // Pixels outside the square count as light, so the border works as part of the
                // quiet zone.
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && matrix.get(qx, qy);
                // Only the first width times height bytes, the luminance plane, are written: 0 for
                // a dark module and 0xFF for light.
                frame[y * width + x] = dark ? 0 : (byte) 0xFF;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Detection runs asynchronously, so this polls until the scanner finishes with its result.
        waitFor("the scan", scanner::isFinishing);
        returnResult(send, scanner);
        assertEquals(MARIA_EVR, ((EditText) send.findViewById(R.id.et_address)).getText().toString());
    }
}
