/*
 * Compile-time constants for the video player: debug off, a library package name and the release
 * build type.
 */
package video.player;

public final class VideoConstants {
	public final static boolean DEBUG = false;
	public final static String LIBRARY_PACKAGE = "fm.jiecao.jcvideoplayer_lib";
	public static final String BUILD_TYPE = "release";
}
