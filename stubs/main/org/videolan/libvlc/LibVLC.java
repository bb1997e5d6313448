/*
 * Stand-in for org.videolan.libvlc.LibVLC of the VLC for Android library (a native media engine,
 * not available here). Nothing is decoded.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
