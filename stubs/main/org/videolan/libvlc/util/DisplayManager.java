/*
 * Stand-in for org.videolan.libvlc.util.DisplayManager of the VLC for Android library (external
 * display handling of the native player). Callers only pass null for it.
 */
package org.videolan.libvlc.util;

public class DisplayManager {
}
