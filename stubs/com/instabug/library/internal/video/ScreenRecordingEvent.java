/*
 * Stand-in for Instabug's screen-recording event: a status (0 stopped and saved, 2 saved while the
 * recorder goes on, other values in progress) and the video's uri.
 */
package com.instabug.library.internal.video;

import android.net.Uri;

public class ScreenRecordingEvent {
    private final int status;
    private final Uri videoUri;

    public ScreenRecordingEvent(int status, Uri videoUri) {
        this.status = status;
        this.videoUri = videoUri;
    }

    public int getStatus() {
        return status;
    }

    public Uri getVideoUri() {
        return videoUri;
    }
}
