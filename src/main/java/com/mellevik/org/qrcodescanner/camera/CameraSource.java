package com.mellevik.org.qrcodescanner.camera;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.mellevik.org.utils.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the device camera (android.hardware.Camera) and hands its preview frames to a Detector,
 * one at a time on a worker thread: when the detector is still busy, newer frames replace the one
 * waiting, so detection always works on the latest picture. The preview is shown on a
 * SurfaceHolder, or kept off screen with start(). Built with CameraSource.Builder.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    // Off-screen previews still need a texture to draw into.
    private static final int DUMMY_TEXTURE_NAME = 100;

    private Context mContext;
    private final Object mCameraLock = new Object();
    // Read by the frame thread without the lock; stop() ends that thread before closing it.
    private volatile Camera mCamera;
    private int mFacing = CAMERA_FACING_BACK;
    private int mRotation;
    private int mPreviewWidth, mPreviewHeight;
    private float mRequestedFps = 30.0f;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private String mFocusMode = null;
    private String mFlashMode = null;
    private SurfaceTexture mDummySurfaceTexture;
    private Thread mProcessingThread;
    private FrameProcessingRunnable mFrameProcessor;
    // Preview buffers handed to the camera and the ByteBuffers wrapping them.
    private final Map<byte[], ByteBuffer> mBytesToByteBuffer = new IdentityHashMap<>();

    public static class Builder {
        private final Detector<?> mDetector;
        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            mDetector = detector;
            mCameraSource.mContext = context;
        }

        public Builder setRequestedFps(float fps) {
            if (fps > 0) {
                mCameraSource.mRequestedFps = fps;
            }
            return this;
        }

        /** null leaves the camera's focus mode as it is */
        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        /** null leaves the camera's flash mode as it is */
        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        /** wanted preview size in camera pixels; the nearest size the camera offers is used */
        public Builder setRequestedPreviewSize(int width, int height) {
            if (width > 0 && height > 0 && width <= 1000000 && height <= 1000000) {
                mCameraSource.mRequestedPreviewWidth = width;
                mCameraSource.mRequestedPreviewHeight = height;
            }
            return this;
        }

        /** CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1) */
        public Builder setFacing(int facing) {
            if (facing == CAMERA_FACING_BACK || facing == CAMERA_FACING_FRONT) {
                mCameraSource.mFacing = facing;
            }
            return this;
        }

        public CameraSource build() {
            mCameraSource.mFrameProcessor = mCameraSource.new FrameProcessingRunnable(mDetector);
            return mCameraSource;
        }
    }

    private CameraSource() {
    }

    /**
     * Stops the camera and releases the detector.
     */
    public void release() {
        synchronized (mCameraLock) {
            stop();
            mFrameProcessor.release();
        }
    }

    /**
     * Opens the camera and starts frames flowing to the detector without showing them. Does
     * nothing when already started.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public CameraSource start() throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return this;
            }
            mCamera = createCamera();
            mDummySurfaceTexture = new SurfaceTexture(DUMMY_TEXTURE_NAME);
            mCamera.setPreviewTexture(mDummySurfaceTexture);
            startFrames();
        }
        return this;
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts frames flowing to
     * the detector. Does nothing when already started.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return this;
            }
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            startFrames();
        }
        return this;
    }

    private void startFrames() {
        mCamera.startPreview();
        mProcessingThread = new Thread(mFrameProcessor, "CameraSource frames");
        mFrameProcessor.setActive(true);
        mProcessingThread.start();
    }

    /**
     * Stops the preview and closes the camera; start() may be called again later.
     */
    public void stop() {
        synchronized (mCameraLock) {
            mFrameProcessor.setActive(false);
            if (mProcessingThread != null) {
                try {
                    // Waits for the frame being detected, so no frame reaches the detector after
                    // stop() returns.
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    Util.showLog("CameraSource frame thread interrupted on release");
                }
                mProcessingThread = null;
            }
            mBytesToByteBuffer.clear();
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                try {
                    mCamera.setPreviewTexture(null);
                    mCamera.setPreviewDisplay(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCamera.release();
                mCamera = null;
            }
            if (mDummySurfaceTexture != null) {
                mDummySurfaceTexture.release();
                mDummySurfaceTexture = null;
            }
        }
    }

    /**
     * Sizes the surface to the camera picture's aspect so it covers the layout without being
     * stretched; the overflow is cut off at the edges. Call it after start.
     */
    public void fitPreview(final FrameLayout layout, final SurfaceView surface) {
        layout.post(() -> {
            try {
                int pw = mPreviewWidth, ph = mPreviewHeight;
                if (pw == 0) {
                    return;
                }
                if (layout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int t = pw;
                    pw = ph;
                    ph = t;
                }
                int lw = layout.getWidth(), lh = layout.getHeight();
                if (lw == 0 || lh == 0) {
                    return;
                }
                float scale = Math.max(lw / (float) pw, lh / (float) ph);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                int w = Math.round(pw * scale), h = Math.round(ph * scale);
                if (params.width != w || params.height != h) {
                    params.width = w;
                    params.height = h;
                    surface.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the flash mode (Camera.Parameters.FLASH_MODE_*). It applies at once to a running
     * camera that supports it, else at the next start. Returns whether it was applied now.
     */
    public boolean setFlashMode(String mode) {
        synchronized (mCameraLock) {
            mFlashMode = mode;
            if (mCamera != null && mode != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    mCamera.setParameters(parameters);
                    return true;
                }
            }
            return false;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = getIdForFacing(mFacing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = camera.getParameters();

            Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
            if (size == null) {
                throw new IOException("Could not find suitable preview size.");
            }
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            parameters.setPreviewSize(size.width, size.height);

            int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);

            setRotation(camera, parameters, cameraId);

            if (mFocusMode != null) {
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes != null && modes.contains(mFocusMode)) {
                    parameters.setFocusMode(mFocusMode);
                } else {
                    Util.showLog("Camera focus mode " + mFocusMode + " is not supported on this device.");
                    mFocusMode = parameters.getFocusMode();
                }
            }
            if (mFlashMode != null) {
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes != null && modes.contains(mFlashMode)) {
                    parameters.setFlashMode(mFlashMode);
                } else {
                    Util.showLog("Camera flash mode " + mFlashMode + " is not supported on this device.");
                }
            }
            camera.setParameters(parameters);

            // Three buffers: one being filled, one being detected, one waiting.
            camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
            camera.addCallbackBuffer(createPreviewBuffer());
            camera.addCallbackBuffer(createPreviewBuffer());
            camera.addCallbackBuffer(createPreviewBuffer());
            return camera;
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The offered size nearest to the requested one. Camera sizes are landscape, so a portrait
     * request (e.g. 1024x1600) is compared turned.
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int wantW = Math.max(mRequestedPreviewWidth, mRequestedPreviewHeight);
        int wantH = Math.min(mRequestedPreviewWidth, mRequestedPreviewHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - wantW) + Math.abs(size.height - wantH);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The offered frame rate range nearest to the requested rate (ranges are in fps * 1000).
     */
    private int[] selectFpsRange(List<int[]> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the preview to match the screen and records the frame rotation for the detector.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int angle, displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // mirrored
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private byte[] createPreviewBuffer() {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) mPreviewWidth * mPreviewHeight * bitsPerPixel;
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0d) + 1;
        byte[] byteArray = new byte[bufferSize];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        mBytesToByteBuffer.put(byteArray, buffer);
        return byteArray;
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            mFrameProcessor.setNextFrame(data, camera);
        }
    }

    /**
     * Feeds the newest waiting frame to the detector, then gives its buffer back to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {
        private Detector<?> mDetector;
        private final long mStartTimeMillis = SystemClock.elapsedRealtime();
        private final Object mLock = new Object();
        private boolean mActive = true;
        private long mPendingTimeMillis;
        private int mPendingFrameId = 0;
        private ByteBuffer mPendingFrameData;

        FrameProcessingRunnable(Detector<?> detector) {
            mDetector = detector;
        }

        void release() {
            if (mDetector != null) {
                mDetector.release();
                mDetector = null;
            }
        }

        void setActive(boolean active) {
            synchronized (mLock) {
                mActive = active;
                mLock.notifyAll();
            }
        }

        /**
         * Keeps data as the next frame; a frame still waiting is dropped and its buffer returned.
         */
        void setNextFrame(byte[] data, Camera camera) {
            synchronized (mLock) {
                if (mPendingFrameData != null) {
                    camera.addCallbackBuffer(mPendingFrameData.array());
                    mPendingFrameData = null;
                }
                if (!mBytesToByteBuffer.containsKey(data)) {
                    // Not one of ours (e.g. after a restart): nothing to detect.
                    return;
                }
                mPendingTimeMillis = SystemClock.elapsedRealtime() - mStartTimeMillis;
                mPendingFrameId++;
                mPendingFrameData = mBytesToByteBuffer.get(data);
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            Frame outputFrame;
            ByteBuffer data;
            while (true) {
                synchronized (mLock) {
                    while (mActive && (mPendingFrameData == null)) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!mActive) {
                        return;
                    }
                    outputFrame = new Frame.Builder()
                            .setImageData(mPendingFrameData, mPreviewWidth, mPreviewHeight, ImageFormat.NV21)
                            .setId(mPendingFrameId)
                            .setTimestampMillis(mPendingTimeMillis)
                            .setRotation(mRotation)
                            .build();
                    data = mPendingFrameData;
                    mPendingFrameData = null;
                }
                try {
                    if (mDetector != null) {
                        mDetector.receiveFrame(outputFrame);
                    }
                } catch (Throwable t) {
                    Util.showLog("CameraSource exception from detector: " + t);
                } finally {
                    Camera camera = mCamera;
                    if (camera != null) {
                        camera.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }
}
