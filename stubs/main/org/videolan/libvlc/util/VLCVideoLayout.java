/*
 * Stand-in for org.videolan.libvlc.util.VLCVideoLayout of the VLC for Android library: the frame a
 * native player draws into. Here it is a plain FrameLayout that stays empty.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
