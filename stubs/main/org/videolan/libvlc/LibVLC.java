/*
 * Stand-in for org.videolan.libvlc.LibVLC of the VLC for Android library (a native media engine,
 * not available here). It only carries the context and the options; nothing is decoded.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }
}
