/*
 * Stand-in for Instabug's screen recorder. Recording the screen needs the device's media
 * projection, which this host doesn't have: this one keeps the recorder's state and the file of
 * the last recording, which delete() removes.
 */
package com.instabug.library.internal.video;

import android.net.Uri;

import java.io.File;

public class InternalScreenRecordHelper {
    private static final InternalScreenRecordHelper INSTANCE = new InternalScreenRecordHelper();
    private boolean enabled;
    private boolean recording;
    private Uri fileUri;

    public static InternalScreenRecordHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        enabled = true;
    }

    public synchronized void release() {
        recording = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized Uri getAutoScreenRecordingFileUri() {
        return fileUri;
    }

    public synchronized void delete() {
        if (fileUri != null && fileUri.getPath() != null) {
            new File(fileUri.getPath()).delete();
        }
        fileUri = null;
    }

    public synchronized void clear() {
        recording = false;
        fileUri = null;
    }
}
