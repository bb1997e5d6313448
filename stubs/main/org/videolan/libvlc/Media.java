/*
 * Stand-in for org.videolan.libvlc.Media of the VLC for Android library (a native media engine,
 * not available here). Nothing is opened or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.FileDescriptor;

public class Media {
    public Media(LibVLC libVLC, Uri uri) {
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    /** Drops the caller's reference; a player that was given this media keeps using it. */
    public void release() {
    }
}
