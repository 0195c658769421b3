/*
 * A builder gathers the scan options, build() wraps it in MaterialBarcodeScanner, and startScan()
 * adds a headless ScannerFragment that reads those options straight from the builder's fields. The
 * fragment owns the whole scan: the permission request, a full-screen dialog holding a
 * SurfaceView, a barcode detector fed by a CameraSource, and the teardown. The camera starts only
 * once the source exists, the surface is created and the fragment is resumed, so whichever of
 * these comes last starts it. A volatile done flag is shared between the detection callback and
 * the main thread so that later detections are dropped once a code is taken. finish() is the
 * common exit that releases the camera, closes the dialog and removes the fragment.
 */
package com.mellevik.org.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.mellevik.org.R;
import com.mellevik.org.qrcodescanner.camera.CameraSource;
import com.mellevik.org.utils.Util;

/**
 * Builds a full-screen QR scanner over the calling screen:
 * new MaterialBarcodeScannerBuilder().withActivity(..).withEnableAutoFocus(..).withBleepEnabled(..)
 * .withBackfacingCamera().withCenterTracker().withText(..).withResultListener(..).build().startScan().
 * The scanner shows the camera picture, asks for the camera permission when it is missing, runs
 * the frames through the barcode detector and, on the first code with a value, closes and hands
 * that Barcode to the result listener on the main thread (with a beep when enabled). Cancel or
 * Back closes it without a result.
 */
public class MaterialBarcodeScannerBuilder {

    /**
     * Called on the main thread with the first code that had a non-empty raw value, after the
     * scanner has already closed.
     */
    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    /**
     * Read by the fragment directly; build() requires it to be a FragmentActivity.
     */
    private Activity mActivity;
    private boolean mAutoFocusEnabled = false;
    private boolean mBleepEnabled = false;
    private boolean mCenterTracker = false;
    /**
     * The back camera is the default, so withBackfacingCamera() only restates it.
     */
    private int mFacing = CameraSource.CAMERA_FACING_BACK;
    private String mText;
    private OnResultListener mResultListener;

    public MaterialBarcodeScannerBuilder() {
    }

    /** The activity the scanner opens over; it has to be a FragmentActivity. */
    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enabled) {
        mAutoFocusEnabled = enabled;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean enabled) {
        mBleepEnabled = enabled;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        mFacing = CameraSource.CAMERA_FACING_BACK;
        return this;
    }

    /** Draws a square in the middle of the picture to aim with. */
    public MaterialBarcodeScannerBuilder withCenterTracker() {
        mCenterTracker = true;
        return this;
    }

    /** Text shown at the bottom of the scanner. */
    public MaterialBarcodeScannerBuilder withText(String text) {
        mText = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(OnResultListener listener) {
        mResultListener = listener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        // Also rejects a null activity, since instanceof is false for null.
        if (!(mActivity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("MaterialBarcodeScannerBuilder needs a FragmentActivity");
        }
        return new MaterialBarcodeScanner(this);
    }

    /**
     * The scanner that build() returns; startScan() opens it.
     */
    public static class MaterialBarcodeScanner {
        private final MaterialBarcodeScannerBuilder mBuilder;

        private MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
            mBuilder = builder;
        }

        public void startScan() {
            FragmentActivity activity = (FragmentActivity) mBuilder.mActivity;
            // Does nothing once the activity is finishing.
            if (activity.isFinishing()) {
                return;
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment old = manager.findFragmentByTag(ScannerFragment.TAG);
            // The old fragment is removed synchronously, so its onDestroy releases its camera and
            // dialog before the new one is added.
            if (old != null) {
                // Only one scanner at a time.
                manager.beginTransaction().remove(old).commitNowAllowingStateLoss();
            }
            ScannerFragment fragment = new ScannerFragment();
            // The builder is handed over through a field, not fragment arguments, so a fragment
            // the system recreates has none and ends itself in onCreate.
            fragment.mBuilder = mBuilder;
            // Allowing state loss lets a scan start even after the activity has saved its state.
            manager.beginTransaction().add(fragment, ScannerFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Headless fragment that owns one scan: it asks for the permission, shows the scanner dialog
     * and follows the activity's pause and resume with the camera. It removes itself when the
     * scan ends. Recreated by the system without a builder (after a rotation) it just goes away.
     */
    public static class ScannerFragment extends Fragment implements SurfaceHolder.Callback {
        static final String TAG = "MaterialBarcodeScanner";
        // Request code 2, as the scan screens use for the camera permission.
        private static final int RC_CAMERA = 2;

        private MaterialBarcodeScannerBuilder mBuilder;
        private Dialog mDialog;
        private CameraSource mCameraSource;
        private SurfaceView mSurfaceView;
        private FrameLayout mPreviewLayout;
        /**
         * mSurfaceReady and mResumed are two of the conditions startCamera() checks before
         * starting.
         */
        private boolean mSurfaceReady = false;
        private boolean mResumed = false;
        /**
         * Written by the detection callback and by finish() on the main thread, hence volatile;
         * once true, detections and camera starts are ignored.
         */
        private volatile boolean mDone = false;
        private ToneGenerator mToneGenerator;

        public ScannerFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After recreation the builder field is null, so there are no options to scan with.
            if (mBuilder == null) {
                finish();
                return;
            }
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // With the permission already held the dialog opens now, and the camera starts
                // later from onResume or surfaceCreated.
                showScanner();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != RC_CAMERA) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            // An empty result, as when the request is interrupted, counts as a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showScanner();
                // showScanner() has just built the dialog and source; startCamera() still returns
                // early if the surface is not created yet.
                startCamera();
            } else {
                Toast.makeText(requireContext(), Util.getStringResourceByName(requireContext(), R.string.no_camera_permission), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        private void showScanner() {
            try {
                Context context = requireActivity();
                // A full-screen dialog over the activity, not a new activity, carries the camera
                // picture.
                mDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_material_scanner);
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                mPreviewLayout = (FrameLayout) mDialog.findViewById(R.id.fl_mscanner_preview);
                mSurfaceView = (SurfaceView) mDialog.findViewById(R.id.sv_mscanner_camera);
                // The surface callbacks set mSurfaceReady and so gate the camera start.
                mSurfaceView.getHolder().addCallback(this);
                View tracker = mDialog.findViewById(R.id.v_mscanner_tracker);
                tracker.setVisibility(mBuilder.mCenterTracker ? View.VISIBLE : View.GONE);
                TextView tv_text = (TextView) mDialog.findViewById(R.id.tv_mscanner_text);
                if (mBuilder.mText != null && !TextUtils.isEmpty(mBuilder.mText)) {
                    tv_text.setText(mBuilder.mText);
                    tv_text.setTypeface(Util.getRegular(context));
                    tv_text.setVisibility(View.VISIBLE);
                }
                // The cancel button and Back both cancel the dialog, and the cancel listener then
                // ends the scan.
                mDialog.findViewById(R.id.tv_mscanner_cancel).setOnClickListener(v -> mDialog.cancel());
                mDialog.setOnCancelListener(dialog -> finish());
                mDialog.show();
                // The source is built after the dialog shows; it needs the surface only when
                // start() is called.
                createCameraSource();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        private void createCameraSource() {
            BarcodeDetector detector = new BarcodeDetector.Builder(requireContext().getApplicationContext())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
            detector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    SparseArray<Barcode> items = detections.getDetectedItems();
                    // Frames that arrive after a result or after teardown are dropped here.
                    if (mDone || items == null) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        final Barcode barcode = items.valueAt(i);
                        if (barcode != null && barcode.rawValue != null && !TextUtils.isEmpty(barcode.rawValue)) {
                            // Set before the post so frames arriving meanwhile are ignored; the
                            // result itself reaches the main thread through the preview view's
                            // post().
                            mDone = true;
                            if (mPreviewLayout != null) {
                                mPreviewLayout.post(() -> deliver(barcode));
                            }
                            return;
                        }
                    }
                }
            });
            // Built with the detector above, so preview frames go through receiveDetections(); the
            // focus mode is continuous-picture with auto-focus enabled and null otherwise.
            mCameraSource = new CameraSource.Builder(requireContext().getApplicationContext(), detector)
                    .setFacing(mBuilder.mFacing)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f)
                    .setFocusMode(mBuilder.mAutoFocusEnabled ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                    .build();
        }

        private void deliver(Barcode barcode) {
            try {
                // The beep plays before teardown; if it fails, the error is only logged and the
                // result is still delivered.
                if (mBuilder.mBleepEnabled) {
                    if (mToneGenerator == null) {
                        // Created once per fragment, at volume 80 on ToneGenerator's 0 to 100
                        // scale.
                        mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                    }
                    mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is read first and called after finish(), so the scanner is already
            // closed when it runs.
            OnResultListener listener = mBuilder.mResultListener;
            finish();
            if (listener != null) {
                listener.onResult(barcode);
            }
        }

        @SuppressWarnings("MissingPermission")
        private void startCamera() {
            // Called from onResume, surfaceCreated and the permission grant; every condition must
            // hold, so the last of these events is the one that starts the camera.
            if (mCameraSource == null || !mSurfaceReady || !mResumed || mDone) {
                return;
            }
            try {
                mCameraSource.start(mSurfaceView.getHolder());
                mCameraSource.fitPreview(mPreviewLayout, mSurfaceView);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), Util.getStringResourceByName(requireContext(), R.string.camera_failed), Toast.LENGTH_LONG).show();
                // A camera that cannot start ends the scan after a toast.
                finish();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            mResumed = true;
            startCamera();
        }

        @Override
        public void onPause() {
            super.onPause();
            mResumed = false;
            if (mCameraSource != null) {
                // Stopping on pause frees the camera; onResume starts it again if the surface
                // still exists.
                mCameraSource.stop();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Runs when the fragment is removed by startScan() or finish(), and when the activity
            // is destroyed.
            releaseAll();
        }

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            mSurfaceReady = true;
            startCamera();
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // Clearing the flag keeps startCamera() off a dead surface until surfaceCreated comes
            // again.
            mSurfaceReady = false;
            if (mCameraSource != null) {
                mCameraSource.stop();
            }
        }

        private void releaseAll() {
            if (mCameraSource != null) {
                mCameraSource.release();
                mCameraSource = null;
            }
            if (mDialog != null) {
                // Clearing the cancel listener keeps a later cancel of this dialog from calling
                // finish() again.
                mDialog.setOnCancelListener(null);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
            if (mToneGenerator != null) {
                // Let a beep that just started finish before the generator goes.
                final ToneGenerator tone = mToneGenerator;
                mToneGenerator = null;
                // The release waits 300 ms, longer than the 150 ms beep that deliver() starts.
                new android.os.Handler().postDelayed(tone::release, 300);
            }
        }

        /** Ends the scan: camera off, dialog closed, fragment removed. */
        private void finish() {
            // Set first, so detections and camera starts stop before anything is released.
            mDone = true;
            releaseAll();
            try {
                // Removal is skipped when the fragment is no longer added, so a repeated finish()
                // only releases again.
                if (isAdded()) {
                    requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
