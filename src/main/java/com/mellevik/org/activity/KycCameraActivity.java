/*
 * Runs one camera capture step of a KYC document flow. It opens the front camera when scanPos is 4
 * and a back camera otherwise, shows a live preview on a SurfaceView, and saves one shot as a
 * rotated, 720x1024 PNG-encoded file under a directory read from preferences. Form fields and step
 * data arrive as Intent extras in getExtras and are passed on unchanged, either to the next screen
 * or back to the caller. The surface callbacks drive the preview, onPictureTaken processes the
 * image on a background task, and startScreen decides where the flow goes next and which scanPos
 * the caller receives. A gallery pick through onActivityResult enters the same startScreen path,
 * and a local broadcast carrying isSuccess true closes the screen.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The activity is its own surface, shutter, picture and click listener, so every callback reads
 * and writes the same instance fields rather than passing state between objects.
 */
@SuppressWarnings("deprecation")
public class KycCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.ShutterCallback, Camera.PictureCallback, View.OnClickListener, ExtrasKey {

    /**
     * Null between onPause releasing the camera and onResume reopening it. It is also null when no
     * camera with the wanted facing could be opened, and init then finishes the activity.
     */
    private Camera mCamera;
    private SurfaceView mPreview;
    /**
     * The target file of the current capture, set in onPictureTaken or replaced by a gallery pick
     * in onActivityResult. startScreen reads its path, so it must be set before the done button
     * acts.
     */
    File pictureFile;
    private Button change, autoflash, flashon, flashoff, selfi_capture;
    private TextView done, cancel;
    /**
     * currentCameraId ends up holding the index of the opened camera and is compared with the
     * CAMERA_FACING constants in onPictureTaken and addflash. result is the display orientation in
     * degrees from setCameraDisplayOrientation, reused to rotate the saved bitmap.
     */
    private int currentCameraId = 0, result;
    /**
     * Becomes true once a capture has been saved, so later surfaceCreated and surfaceChanged calls
     * return without restarting the preview behind the review buttons.
     */
    private boolean isStop = false;
    private ImageView iv_media;
    /**
     * True while the gallery picker is in front, so onPause keeps the camera and the surface
     * callback. onActivityResult resets it.
     */
    private boolean isGallery;
    private LinearLayout flashlayout;
    /**
     * Flash choice read by addflash: on true means FLASH_MODE_ON, off true means FLASH_MODE_OFF,
     * and both false means auto.
     */
    private boolean on, off;
    /**
     * Path or paths from earlier steps. When set, startScreen joins it before the new capture path
     * with a comma.
     */
    private String filePath = null;
    private Display display;
    private int width;
    private int height;
    private TextView tv_title;
    private int docType;
    private String countryId;
    /**
     * The step number that picks the camera and the next screen. 4 uses the front camera and goes
     * to KYCUploadActivity, 3 and 1 open KycDocSelfie, and other values only return a result. It
     * stays 0 when the extra is absent.
     */
    private int scanPos = 0;
    private Context mContext;
    private TransparentProgressDialog dialog;
    /**
     * Form values copied from the extras and forwarded unchanged in every outgoing Intent.
     */
    private String first_name, last_name, document_id, expiry_date, dob, address, gender,countryName,cityName,pincode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_selfi);
            mContext = this;
            getExtras();
            init();
            // Registered after init so that a success broadcast on this action can finish the
            // activity. onDestroy unregisters it through the same mContext.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            // Each key is read only when present, so missing extras leave the field defaults in
            // place: 0 for ints and null for strings.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("docType")) {
                    docType = bundle.getInt("docType");
                }
                if (bundle.containsKey("countryId")) {
                    countryId = bundle.getString("countryId");
                }
                if (bundle.containsKey("scanPos")) {
                    scanPos = bundle.getInt("scanPos");
                }
                if (bundle.containsKey("filePath")) {
                    filePath = bundle.getString("filePath");
                }
                if (bundle.containsKey("first_name")) {
                    first_name = bundle.getString("first_name");
                }
                if (bundle.containsKey("last_name")) {
                    last_name = bundle.getString("last_name");
                }
                if (bundle.containsKey("document_id")) {
                    document_id = bundle.getString("document_id");
                }
                if (bundle.containsKey("expiry_date")) {
                    expiry_date = bundle.getString("expiry_date");
                }
                if (bundle.containsKey("dob")) {
                    dob = bundle.getString("dob");
                }
                if (bundle.containsKey("address")) {
                    address = bundle.getString("address");
                }
                if (bundle.containsKey("gender")) {
                    gender = bundle.getString("gender");
                }
                // The extra is named country but is stored in countryName. Outgoing Intents write
                // it back under the same country key.
                if (bundle.containsKey("country")) {
                    countryName = bundle.getString("country");
                }
                if (bundle.containsKey("cityName")) {
                    cityName = bundle.getString("cityName");
                }
                if (bundle.containsKey("pincode")) {
                    pincode = bundle.getString("pincode");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            iv_media = (ImageView) findViewById(R.id.iv_media);
            flashlayout = (LinearLayout) findViewById(R.id.flashlayout);
            tv_title = (TextView) findViewById(R.id.tv_title);
            selfi_capture = (Button) findViewById(R.id.selfi_capture);
            display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            try {
                mPreview = (SurfaceView) findViewById(R.id.preview);
                // surfaceCreated and surfaceChanged fire only once the surface exists, and by then
                // mCamera below has been opened.
                mPreview.getHolder().addCallback(this);
                mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                if (scanPos == 4) {
                    // Set to the facing constant here, then overwritten with the real camera index
                    // inside the open helper.
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    mCamera = openFrontFacingCamera();
                    tv_title.setText(getString(R.string.take_selfi));
                } else {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    mCamera = openBackFacingCamera();
                    if (mCamera != null) {
                        Camera.Parameters params = mCamera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        params.setFocusMode("continuous-picture");
                        // The flash button row is made visible only on this back-camera path.
                        flashlayout.setVisibility(View.VISIBLE);
                    }
                    // scanPos 3 titles the screen for address proof. Every other back-camera step
                    // gets the passport title.
                    if (scanPos == 3) {
                        tv_title.setText(getString(R.string.capture_addressproof));
                    } else if (docType == 2) {
                        tv_title.setText(getString(R.string.capture_passport));
                    } else {
                        tv_title.setText(getString(R.string.capture_passport));
                    }
                    iv_media.setVisibility(View.GONE);
                }
                // Without a camera the activity finishes right away. The listener wiring below
                // still runs on the finishing activity.
                if (mCamera == null)
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            iv_media.setOnClickListener(this);
            done = (TextView) findViewById(R.id.selfi_send);
            change = (Button) findViewById(R.id.change);
            autoflash = (Button) findViewById(R.id.autoflash);
            flashon = (Button) findViewById(R.id.flashon);
            flashoff = (Button) findViewById(R.id.flashoff);
            done.setOnClickListener(this);
            cancel = (TextView) findViewById(R.id.selfi_cancel);
            cancel.setOnClickListener(this);
            change.setOnClickListener(this);
            flashon.setOnClickListener(this);
            flashoff.setOnClickListener(this);
            autoflash.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // When the gallery is opened, the camera stays held so the preview can resume on
            // return. Otherwise the camera is released and the surface callback removed until
            // onResume reopens and re-adds them.
            if (!isGallery) {
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    mCamera.release();
                    mCamera = null;
                }
                mPreview.getHolder().removeCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The camera that onPause released is opened again, with the surface callback that
            // restarts its preview.
            if (mCamera == null && mPreview != null) {
                // Right after onCreate mCamera is already set, so only a resume that follows a
                // release in onPause reaches this line.
                mCamera = scanPos == 4 ? openFrontFacingCamera() : openBackFacingCamera();
                mPreview.getHolder().addCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The progress dialog is dismissed first so its window is not left attached if the
            // activity is destroyed during a background save.
            dismissProgress();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void onCancelClick(View v) {
        finish();
    }

    public void onSnapClick(View v) {
        // Disabling the button keeps a second tap from calling takePicture while the first capture
        // is still in progress. Only the JPEG callback slot gets this activity, so onPictureTaken
        // receives compressed JPEG bytes.
        selfi_capture.setClickable(false);
        mCamera.takePicture(this, null, null, this);
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        try {
            // The output file is chosen on the main thread before the task starts, and startScreen
            // later reads this same path.
            pictureFile = getOutputMediaFile();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Stopping the preview freezes the screen while the image is processed. isStop
                    // stays false until onPostExecute.
                    mCamera.stopPreview();
                    isStop = false;
                    showProgress(getString(R.string.pleasewait));
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Bitmap bMap;
                    try {
                        bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        android.view.WindowManager wm = (android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // Each branch rotates by result plus an offset, then scales to 720x1024.
                        // The front camera adds 180. Back cameras add 0 on API levels above 22,
                        // except that a device name of Huawei Nexus 6P adds 180. Older API levels
                        // add 360. Example: a back sensor at 90 in ROTATION_0 gives result 90, so
                        // 90 is passed on newer API levels and 450 on older ones.
                        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            bMap = Bitmap.createScaledBitmap(Util.rotateBitmap(bMap, result + 180), 720, 1024, true);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (getDeviceName().equalsIgnoreCase("Huawei Nexus 6P")) {
                                bMap = Bitmap.createScaledBitmap(Util.rotateBitmap(bMap, result + 180), 720, 1024, true);
                            } else {
                                bMap = Bitmap.createScaledBitmap(Util.rotateBitmap(bMap, result), 720, 1024, true);
                            }
                        } else {
                            bMap = Bitmap.createScaledBitmap(Util.rotateBitmap(bMap, result + 360), 720, 1024, true);
                        }
                        // The bitmap is encoded as PNG, which ignores the quality value of 100.
                        // Any exception here is only printed, so onPostExecute still shows the
                        // review buttons whether or not the file was written.
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        bMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        // Recycling frees the pixel memory of the large scaled bitmap as soon as
                        // it has been written.
                        if (!bMap.isRecycled()) {
                            bMap.recycle();
                            bMap = null;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        dismissProgress();
                        // From here on, isStop keeps surface callbacks from restarting the
                        // preview, while done and cancel let the user send or discard the shot.
                        isStop = true;
                        tv_title.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
            // These run right after execute, before the background work finishes, so the capture
            // controls disappear immediately.
            iv_media.setVisibility(View.GONE);
            selfi_capture.setVisibility(View.GONE);
            change.setVisibility(View.GONE);
            flashlayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getOutputMediaFile() {
        // The name is the current time in milliseconds with a .jpg suffix, placed in an images
        // folder under the directory path stored in preferences. Two captures in the same
        // millisecond would get the same name.
        String imagename = System.currentTimeMillis() + ".jpg";
        String mediaFile = Util.getValuePreferences(KycCameraActivity.this, "everusdirectorypath") + "/" + "images" + "/" + imagename;
        return new File(mediaFile);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // After a capture, surface changes must not restart the preview over the review state.
            if (isStop)
                return;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int sWidth = size.x;
            int sHeight = size.y;
            Camera.Parameters param = mCamera.getParameters();
            if (scanPos != 4)
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            List<Camera.Size> psize = param.getSupportedPreviewSizes();
            Camera.Size s = psize.get(0);
            try {
                // Width and height are passed swapped, so a 1080x1920 portrait screen asks for a
                // 1920x1080 preview. If setParameters throws for that size, the catch falls back
                // to the first entry of getSupportedPreviewSizes.
                param.setPreviewSize(sHeight, sWidth);
                mCamera.setParameters(param);
            } catch (Exception e) {
                param.setPreviewSize(s.width, s.height);
                mCamera.setParameters(param);
            }
            // Besides rotating the preview, this refreshes result, which onPictureTaken later uses
            // to rotate the saved image.
            if (scanPos == 4) {
                setCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, mCamera);
            } else {
                setCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the sensor orientation with the current screen rotation, stores the angle in result
     * and applies it to the preview. Example: a front sensor at 270 in ROTATION_90 gives (270 +
     * 90) % 360 = 0, then (360 - 0) % 360 = 0. A back sensor at 90 in ROTATION_0 gives 90.
     */
    public void setCameraDisplayOrientation(int cameraId,
                                            android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo. Example: a sensor at 90
            // in ROTATION_270 gives 90 - 270 + 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (isStop)
                return;
            // Attaches the camera to the new surface. surfaceChanged then sets the size and
            // orientation and starts the preview.
            mCamera.setPreviewDisplay(mPreview.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because onPause already stops and releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Exists only so this activity can be passed as the shutter callback to takePicture; it does
     * nothing.
     */
    @Override
    public void onShutter() {

    }

    /**
     * Opens the first back-facing camera that can be opened. Returns null when none exists or
     * opening throws. currentCameraId is set to the index before open is attempted.
     */
    private Camera openBackFacingCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        // Example: with camera 0 facing back and camera 1 facing front, the loop opens index 0 and
        // stops, leaving currentCameraId at 0.
        for (int camIdx = 0; camIdx < cameraCount && cam == null; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    currentCameraId = camIdx;
                    cam = Camera.open(camIdx);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    /**
     * Opens the first front-facing camera that can be opened. Returns null when none exists or
     * opening throws. currentCameraId is set to the index before open is attempted.
     */
    private Camera openFrontFacingCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        // Example: with camera 0 facing back and camera 1 facing front, index 0 is skipped, index
        // 1 is opened, and currentCameraId becomes 1.
        for (int camIdx = 0; camIdx < cameraCount && cam == null; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    currentCameraId = camIdx;
                    cam = Camera.open(camIdx);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // isGallery is set first so that onPause keeps the camera while the picker is
                // shown. Request code 111 is the one onActivityResult checks.
                case R.id.iv_media:
                    isGallery = true;
                    Intent intent = new Intent(this, com.mellevik.org.qrcode.QrGalleryActivity.class);
                    startActivityForResult(intent, 111);
                    break;
                case R.id.selfi_send:
                    startScreen();
                    break;
                case R.id.selfi_cancel:
                    // The caller gets back the incoming filePath, not this
                    // capture, together with the unchanged form fields and scanPos.
                    Intent i = new Intent();
                    if (filePath != null)
                        i.putExtra("path", filePath);
                    i.putExtra("scanPos", scanPos);
                    i.putExtra("first_name", first_name);
                    i.putExtra("last_name", last_name);
                    i.putExtra("document_id", document_id);
                    i.putExtra("expiry_date", expiry_date);
                    i.putExtra("dob", dob);
                    i.putExtra("address", address);
                    i.putExtra("gender", gender);
                    i.putExtra("country", countryName);
                    i.putExtra("cityName", cityName);
                    i.putExtra("pincode", pincode);
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                // The three buttons form a cycle: auto, then on, then off, then back to auto. Each
                // tap hides the pressed button, shows the next one and sets on and off to that
                // next button's mode before addflash applies it, so the visible button always
                // names the current mode.
                case R.id.autoflash:
                    autoflash.setVisibility(View.GONE);
                    flashon.setVisibility(View.VISIBLE);
                    flashoff.setVisibility(View.GONE);
                    off = false;
                    on = true;
                    addflash();
                    break;
                case R.id.flashon:
                    flashon.setVisibility(View.GONE);
                    flashoff.setVisibility(View.VISIBLE);
                    autoflash.setVisibility(View.GONE);
                    off = true;
                    on = false;
                    addflash();
                    break;
                case R.id.flashoff:
                    flashon.setVisibility(View.GONE);
                    flashoff.setVisibility(View.GONE);
                    autoflash.setVisibility(View.VISIBLE);
                    off = false;
                    on = false;
                    addflash();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires pictureFile to be set; otherwise getPath throws and the catch only prints it.
     * Example: filePath /a.png plus capture /b.jpg gives /a.png,/b.jpg.
     */
    private void startScreen() {
        try {
            String file = pictureFile.getPath();
            if (filePath != null) {
                file = filePath + "," + file;
            }
            // Step 4 hands off to KYCUploadActivity and finishes without setting a result of its
            // own.
            if (scanPos == 4) {
                Intent intent = new Intent(mContext, KYCUploadActivity.class);
                intent.putExtra("docType", docType);
                intent.putExtra("filePath", file);
                intent.putExtra("countryId", countryId);
                intent.putExtra("first_name", first_name);
                intent.putExtra("last_name", last_name);
                intent.putExtra("document_id", document_id);
                intent.putExtra("expiry_date", expiry_date);
                intent.putExtra("dob", dob);
                intent.putExtra("address", address);
                intent.putExtra("gender", gender);
                intent.putExtra("country", countryName);
                intent.putExtra("cityName", cityName);
                intent.putExtra("pincode", pincode);
                startActivityForResult(intent, 111);
                finish();
            } else {
                // Steps 3 and 1 open KycDocSelfie as a new screen, then still run the shared
                // result code below. Step 1 passes scanPos 2 with isFromAddress, and step 3 passes
                // 3 unchanged.
                if (scanPos == 3) {
                    Intent intent = new Intent(mContext, KycDocSelfie.class);
                    intent.putExtra("docType", docType);
                    intent.putExtra("filePath", file);
                    intent.putExtra("countryId", countryId);
                    intent.putExtra("first_name", first_name);
                    intent.putExtra("last_name", last_name);
                    intent.putExtra("document_id", document_id);
                    intent.putExtra("expiry_date", expiry_date);
                    intent.putExtra("dob", dob);
                    intent.putExtra("address", address);
                    intent.putExtra("gender", gender);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("country", countryName);
                    intent.putExtra("pincode", pincode);
                    intent.putExtra("scanPos", scanPos);
                    startActivity(intent);
                } else if (scanPos == 1) {
                    Intent intent = new Intent(mContext, KycDocSelfie.class);
                    intent.putExtra("docType", docType);
                    intent.putExtra("filePath", file);
                    intent.putExtra("countryId", countryId);
                    intent.putExtra("first_name", first_name);
                    intent.putExtra("last_name", last_name);
                    intent.putExtra("document_id", document_id);
                    intent.putExtra("expiry_date", expiry_date);
                    intent.putExtra("dob", dob);
                    intent.putExtra("address", address);
                    intent.putExtra("gender", gender);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("country", countryName);
                    intent.putExtra("pincode", pincode);
                    intent.putExtra("scanPos", scanPos + 1);
                    intent.putExtra("isFromAddress", true);
                    startActivity(intent);
                }
                // Every step other than 4 returns RESULT_OK with the joined path list and the next
                // step number.
                Intent i = new Intent();
                i.putExtra("path", file);
                // scanPos advances by one, but docType 2 skips step 2. Example: docType 2 at step
                // 1 returns 3, docType 1 at step 1 returns 2, and step 3 returns 4.
                scanPos++;
                if (docType == 2 && scanPos == 2) {
                    scanPos = 3;
                }
                i.putExtra("first_name", first_name);
                i.putExtra("last_name", last_name);
                i.putExtra("document_id", document_id);
                i.putExtra("expiry_date", expiry_date);
                i.putExtra("dob", dob);
                i.putExtra("address", address);
                i.putExtra("gender", gender);
                i.putExtra("country", countryName);
                i.putExtra("cityName", cityName);
                i.putExtra("pincode", pincode);
                i.putExtra("scanPos", scanPos);
                setResult(RESULT_OK, i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            isGallery = false;
            // Continues only when a non-empty "path" names an existing file. When "path" is
            // missing or data is null, the result is RESULT_CANCELED.
            if (requestCode == 111 && data != null && data.hasExtra("path")) {
                String picturePath = data.getStringExtra("path");
                if (picturePath != null && !TextUtils.isEmpty(picturePath)) {
                    File pictureFile = new File(picturePath);
                    // A path to a missing file is ignored and no result is set. An existing file
                    // replaces pictureFile and goes through the same routing as a camera capture.
                    if (pictureFile.exists()) {
                        this.pictureFile = pictureFile;
                        startScreen();
                    }
                }
            } else
                setResult(RESULT_CANCELED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies focus and flash parameters and restarts the preview after each flash button tap.
     */
    private void addflash() {
        try {
            Camera.Parameters param = mCamera.getParameters();
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            List<Camera.Size> psize = param.getSupportedPreviewSizes();
            Camera.Size s = psize.get(0);
            try {
                // Flash modes are set only when currentCameraId equals CAMERA_FACING_BACK, which
                // is 0. Otherwise the flash row is hidden.
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (on) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else if (off) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                    flashlayout.setVisibility(View.VISIBLE);
                } else
                    flashlayout.setVisibility(View.GONE);
            } catch (Exception e) {
                param.setPreviewSize(s.width, s.height);
            }
            try {
                // Reattaching the holder before setParameters and startPreview restarts the
                // preview on the same surface.
                mCamera.setPreviewDisplay(mPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setParameters(param);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the label that onPictureTaken compares. It uses the model alone when the model
     * already starts with the manufacturer, and manufacturer plus model otherwise. Example:
     * manufacturer huawei and model Nexus 6P give Huawei Nexus 6P.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns an empty string for null or empty input and returns strings that already start
     * uppercase unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Any existing dialog is dismissed first, so dialog holds at most one progress dialog.
     */
    private void showProgress(String messge) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(this, messge, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared even when the dialog is no longer showing.
     */
    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens on the action registered in onCreate. Only an isSuccess extra of true closes the
     * screen; a missing or false extra is ignored.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.hasExtra("isSuccess")) {
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The reply carries the lowercase key issuccess set to true with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            Intent i = new Intent();
            i.putExtra("issuccess", true);
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
