/*
 * Hosts the BarcodeReader fragment for live scanning and returns a scanned raw value as the
 * "barcode" extra with RESULT_OK. The gallery button starts QrGalleryActivity, decodes the
 * returned image file and runs a QR-only detector on it. The value found is either returned as the
 * result or sent as a local broadcast, depending on whether the starting intent had the isFromSend
 * key. The flash button switches the torch through the fragment. onCreate builds a CameraSource,
 * which onDestroy releases.
 */
package com.mellevik.org.qrcodescanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.qrcode.QrGalleryActivity;
import com.mellevik.org.qrcodescanner.camera.CameraSource;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.List;

public class ScannerActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener, View.OnClickListener, ExtrasKey {

    private static final String TAG = ScannerActivity.class.getSimpleName();
    private Camera camera = null;
    private CameraSource mCameraSource;
    private BarcodeReader barcodeReader;
    private boolean autoFocus;
    private boolean useFlash;
    private Context mContext;
    private Typeface mRegular;
    private ImageView iv_flashIcon, iv_media;
    /**
     * Tracks whether the torch is on; onClick flips it after each torch call.
     */
    private boolean mFlashOn;
    private Typeface msemibold, mmedium;
    private TextView tv_title;
    private LinearLayout ll_home;
    /**
     * Set from the starting intent. It decides whether a code decoded from the gallery is returned
     * to the caller or broadcast.
     */
    private boolean isFromSend;
    private LinearLayout ll_main;

    private ImageView anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_scan);
        mContext = this;
        try {
            // getExtras must run before any gallery result arrives, because onActivityResult reads
            // isFromSend. init must run after setContentView, because it looks up the views and
            // the fragment.
            setCamera();
            getExtras();
            init();

            anim = (ImageView) findViewById(R.id.anim);
            // With infinite repeats in REVERSE mode, the scan-line image slides back and forth
            // instead of jumping back to its start.
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slidedown_animation);
            slideDown.setRepeatCount(Animation.INFINITE);
            slideDown.setRepeatMode(Animation.REVERSE);
            anim.setAnimation(slideDown);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Released and set to null before super.onDestroy, so the camera source is freed once.
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
        super.onDestroy();
    }

    private void getExtras() {
        try{
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                // Only the key's presence counts: an isFromSend extra with the value false still
                // sets the flag to true.
                if(bundle.containsKey("isFromSend")){
                    isFromSend = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private boolean flashmode = false;


    private void setCamera() {
        try{
            // Build a new barcode detector
            BarcodeDetector detector =
                    new BarcodeDetector.Builder(mContext)
                            .build();

            // Set up the camera
            CameraSource.Builder builder = new CameraSource.Builder(this.getApplicationContext(), detector)
                    .setFacing(0)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f);

            // continuous focus mode is only set from API 14 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // autoFocus and useFlash are never assigned in this class, so both stay false and
                // null is passed for the focus mode here and for the flash mode below.
                builder = builder.setFocusMode(
                        autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
            }

            // Create instance of camera source

            mCameraSource = builder
                    .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void init() {
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        mmedium = Util.getMedium(mContext);
        // The reader fragment comes from the inflated activity_scan layout, so this lookup needs
        // setContentView to have run. enableTorch and disableTorch both act through it.
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_fragment);
        iv_flashIcon = findViewById(R.id.iv_flashIcon);
        iv_flashIcon.setOnClickListener(this);


        iv_media = findViewById(R.id.iv_media);
        iv_media.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(msemibold);
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.scan_qr_code));

        ll_home = findViewById(R.id.ll_home);
        ll_home.setOnClickListener(this);

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // The null check lets the layout omit ll_main without a crash.
        if (ll_main != null) {
            ll_main.setBackgroundColor(getResources().getColor(R.color.transparentuandme));
        }
    }


    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanned(Barcode barcode) {
        // playing barcode reader beep sound
        try {

            // The beep plays first, then the result is handed back on the UI thread, whatever
            // thread delivers the callback. A null or empty raw value leaves the activity open.
            barcodeReader.playBeep();
            runOnUiThread(() -> {
                try {
                    String url = barcode.rawValue;
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.putExtra("barcode", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {
        try {
            // Without camera permission the activity shows the message and closes without setting
            // a result.
            Toast.makeText(getApplicationContext(), Util.getStringResourceByName(mContext, R.string.camera_permission), Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flashIcon:
                try {
                    // The icon changes before the torch call, and mFlashOn flips afterwards.
                    // Because enableTorch and disableTorch catch their own exceptions, the flag
                    // and icon change even if the fragment rejects the mode. Example: with
                    // mFlashOn false, a tap shows the on icon, requests torch mode and sets
                    // mFlashOn to true.
                    if (mFlashOn) {
                        iv_flashIcon.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
                        disableTorch();
                    } else {
                        iv_flashIcon.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);
                        enableTorch();

                    }
                    mFlashOn = !mFlashOn;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_media:
                // The picked path comes back to onActivityResult as the "path" extra.
                startActivityForResult(new Intent(this, QrGalleryActivity.class), 111);
                break;
            case R.id.ll_home:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is handled, so backing out of the gallery does
        // nothing. The file is decoded at full size in ARGB_8888, which is why OutOfMemoryError is
        // caught alongside other exceptions.
        if (data != null && resultCode == RESULT_OK) {
            try {
                String path = data.getStringExtra("path");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    int[] intArray = new int[bitmap.getWidth()
                            * bitmap.getHeight()];
                    //copy pixel data from the Bitmap into the 'intArray' array

                    bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0,
                            bitmap.getWidth(), bitmap.getHeight());
                    // A new detector limited to QR_CODE is built for this one image and released
                    // right after detect.
                    BarcodeDetector detector = new BarcodeDetector.Builder(this)
                            .setBarcodeFormats(Barcode.QR_CODE)
                            .build();
                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                    SparseArray<Barcode> barcodes = detector.detect(frame);
                    detector.release();
                    // Only the first detected code is used, and its displayValue is read, not
                    // rawValue as in onScanned. If no code is found, or the value is empty, a
                    // toast asks for a valid QR and the activity stays open.
                    if (barcodes.size() > 0) {
                        String barcode = barcodes.valueAt(0).displayValue;
                        if (barcode != null && !TextUtils.isEmpty(barcode)) {
                            // With isFromSend set, the value goes back as the activity result;
                            // otherwise it goes out as a local broadcast with action
                            // com.mellevik.org.fragment.Barcode. The activity finishes in both
                            // cases.
                            if(isFromSend) {
                                Intent intent = new Intent();
                                intent.putExtra("barcode", barcode);
                                setResult(RESULT_OK, intent);
                            } else{
                                Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                                intent.putExtra("barcode", barcode);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                            finish();

                        } else {
                            Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.valid_qr), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, Util.getStringResourceByName(mContext, R.string.valid_qr), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures, including SecurityException, are only logged, so onClick cannot tell whether the
     * torch really changed. disableTorch below does the same with FLASH_MODE_OFF.
     */
    private void enableTorch() {
        try {
            // the torch belongs to the camera that the barcode fragment shows
            barcodeReader.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableTorch() {
        try {
            // the torch belongs to the camera that the barcode fragment shows
            barcodeReader.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
