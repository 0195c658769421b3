/*
 * Stand-in for Instabug's bug report: the attachments added to it.
 */
package com.instabug.bug;

import android.net.Uri;

import com.instabug.library.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public class BugReport {
    private final List<Attachment> attachments = new ArrayList<>();

    /** Adds an attachment (obfuscated name kept, as the app calls it). */
    public synchronized void a(Uri uri, Attachment.Type type) {
        attachments.add(new Attachment(uri, type));
    }

    public synchronized List<Attachment> getAttachments() {
        return new ArrayList<>(attachments);
    }
}
