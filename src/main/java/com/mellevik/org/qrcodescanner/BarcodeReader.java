/*
 * Ties the camera to the fragment and surface callbacks. onResume and the permission result create
 * the camera source, and the camera starts only when a source exists, the surface is ready and the
 * fragment is resumed, so whichever of those callbacks comes last starts it. onPause and
 * surfaceDestroyed stop the camera but keep the source for reuse, while onDestroyView releases it
 * together with its detector and the tone generator. Detections go from the detector thread,
 * through the processor set in createCameraSource, to the listener, gated by the mDelivered flag
 * that onResume clears.
 */
package com.mellevik.org.qrcodescanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.mellevik.org.R;
import com.mellevik.org.qrcodescanner.camera.CameraSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The live scanner of ScannerActivity (R.id.barcode_fragment): shows the back camera and runs
 * every preview frame through the barcode detector. Found codes go to the host activity, which
 * implements BarcodeReaderListener; the callbacks arrive on the detector's worker thread. Once a
 * code with a value was reported, further codes are held back until the screen is resumed again.
 * Asks for the camera permission itself and reports a refusal through
 * onCameraPermissionDenied.
 */
public class BarcodeReader extends Fragment implements SurfaceHolder.Callback {

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    /**
     * onRequestPermissionsResult matches this code, so results for any other request pass to
     * super.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 1021;

    private Context mContext;
    private BarcodeReaderListener mListener;
    private CameraSource mCameraSource;
    private BarcodeDetector mDetector;
    private SurfaceView mSurfaceView;
    private FrameLayout mPreviewLayout;
    private boolean mSurfaceReady = false;
    private boolean mResumed = false;
    /**
     * Volatile because the detector thread sets it in receiveDetections while the main thread
     * clears it in onResume.
     */
    private volatile boolean mDelivered = false;
    /**
     * The camera permission is requested at most once per fragment instance, so after a refusal
     * later resumes neither ask again nor start the camera.
     */
    private boolean mPermissionAsked = false;
    private ToneGenerator mToneGenerator;

    public BarcodeReader() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the interface leaves mListener null, and every scan,
        // error and permission callback is then skipped.
        if (context instanceof BarcodeReaderListener) {
            mListener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode_reader, container, false);
        try {
            mPreviewLayout = (FrameLayout) rootView.findViewById(R.id.fl_barcode_preview);
            mSurfaceView = (SurfaceView) rootView.findViewById(R.id.sv_barcode_camera);
            mSurfaceView.getHolder().addCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // Reopens delivery each time the screen returns, so a new scan can be reported.
        mDelivered = false;
        try {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // createCameraSource returns early when a source already exists, so after a pause
                // the same source and detector are restarted.
                createCameraSource();
                startCameraSource();
            } else if (!mPermissionAsked) {
                mPermissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        // Only stops the camera; the source stays so onResume can start it again without
        // rebuilding.
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCameraSource != null) {
            // Also releases the detector.
            mCameraSource.release();
            // Clearing both lets the next onResume build a fresh source and detector.
            mCameraSource = null;
            mDetector = null;
        }
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults array counts as a refusal.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        } else if (mListener != null) {
            mListener.onCameraPermissionDenied();
        }
    }

    private void createCameraSource() {
        if (mCameraSource != null) {
            return;
        }
        mDetector = new BarcodeDetector.Builder(mContext.getApplicationContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        mDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> items = detections.getDetectedItems();
                // Read once into a local, so onDetach nulling mListener on the main thread cannot
                // take effect between the null check and the calls.
                BarcodeReaderListener listener = mListener;
                if (items == null || items.size() == 0 || listener == null || mDelivered) {
                    return;
                }
                Barcode first = items.valueAt(0);
                // Only a non-empty value closes the gate: a code whose raw value is empty is still
                // passed to onScanned, but the next frame is reported as well.
                if (first.rawValue != null && !TextUtils.isEmpty(first.rawValue)) {
                    mDelivered = true;
                }
                // With several codes both callbacks fire, onScannedMultiple with all of them in
                // detection order and then onScanned with the first.
                if (items.size() > 1) {
                    List<Barcode> barcodes = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        barcodes.add(items.valueAt(i));
                    }
                    listener.onScannedMultiple(barcodes);
                }
                listener.onScanned(first);
            }
        });
        // The camera source is still built below when the detector is not operational, so the
        // preview can run while nothing is detected.
        if (!mDetector.isOperational()) {
            if (mListener != null) {
                mListener.onScanError(getString(R.string.scanner_unavailable));
            }
        }
        // Asks for a 1600x1024 preview at 15 fps; CameraSource picks the offered size and frame
        // rate range nearest to these.
        mCameraSource = new CameraSource.Builder(mContext.getApplicationContext(), mDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    /**
     * Starts the camera once the surface exists; surfaceCreated calls it again otherwise.
     */
    @SuppressWarnings("MissingPermission")
    private void startCameraSource() {
        // Each caller may arrive before the others are ready; returning here is safe because the
        // last of onResume, surfaceCreated or the permission result calls this again.
        if (mCameraSource == null || !mSurfaceReady || !mResumed) {
            return;
        }
        try {
            mCameraSource.start(mSurfaceView.getHolder());
            mCameraSource.fitPreview(mPreviewLayout, mSurfaceView);
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the failed source lets the next onResume build a new one, since
            // createCameraSource only builds when mCameraSource is null.
            mCameraSource.release();
            mCameraSource = null;
            mDetector = null;
            if (mListener != null) {
                mListener.onScanError(getString(R.string.camera_failed));
            }
        }
    }

    /**
     * Sets the flash mode (Camera.Parameters.FLASH_MODE_*) of the camera shown here.
     */
    public void setFlashMode(String mode) {
        if (mCameraSource != null) {
            mCameraSource.setFlashMode(mode);
        }
    }

    /**
     * A short beep to confirm a scan.
     */
    public void playBeep() {
        try {
            if (mToneGenerator == null) {
                // Made lazily on the first beep and kept until onDestroyView; 80 is the volume on
                // ToneGenerator's 0 to 100 scale.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            // The tone lasts 150 ms.
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceReady = true;
        startCameraSource();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Clearing the flag blocks startCameraSource until surfaceCreated runs again; the camera
        // is stopped because its preview was drawn on this surface.
        mSurfaceReady = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }
}
