/*
 * Stand-in for org.videolan.libvlc.Media of the VLC for Android library (a native media engine,
 * not available here). It records where the media comes from and the options set on it; nothing
 * is opened or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class Media {
    final LibVLC libVLC;
    final Uri uri;
    final FileDescriptor fd;
    final List<String> options = new ArrayList<>();
    boolean hwDecoderEnabled;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
        this.fd = null;
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
        this.libVLC = libVLC;
        this.uri = null;
        this.fd = fd;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** Drops the caller's reference; a player that was given this media keeps using it. */
    public void release() {
    }
}
