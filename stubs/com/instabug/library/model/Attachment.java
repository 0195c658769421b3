/*
 * Stand-in for Instabug's report attachment: a file uri and its kind.
 */
package com.instabug.library.model;

import android.net.Uri;

public class Attachment {
    public enum Type { EXTRA_VIDEO }

    private final Uri uri;
    private final Type type;

    public Attachment(Uri uri, Type type) {
        this.uri = uri;
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public Type getType() {
        return type;
    }
}
