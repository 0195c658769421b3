/*
 * Stand-in for Instabug's screen-recording contract.
 */
package com.instabug.library.internal.video;

import android.net.Uri;

public interface ScreenRecordingContract {
    Uri getAutoScreenRecordingFileUri();

    void delete();

    void clear();

    boolean isEnabled();
}
