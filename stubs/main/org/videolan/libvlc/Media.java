/*
 * Stand-in for org.videolan.libvlc.Media of the VLC for Android library (a native media engine,
 * not available here). It keeps the address or file it was given; nothing is decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.FileDescriptor;

public class Media {
    final Uri uri;
    final FileDescriptor fd;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
        this.fd = null;
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
        this.uri = null;
        this.fd = fd;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    /** Drops the caller's reference; a player that was given this media keeps using it. */
    public void release() {
    }
}
