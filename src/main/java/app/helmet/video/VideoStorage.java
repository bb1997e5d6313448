package app.helmet.video;

import android.os.Environment;

import java.io.File;

/**
 * Static helpers for the shared Movies directory on external storage, plus fixed size and path
 * constants.
 */
public class VideoStorage {
	public static final String TAG = "VideoUtil";
	public static final int VIDEO_WIDTH = 400;
	public static final int VIDEO_HEIGHT = 400;
	
	public static final String MJPEG_PATH = "/cgi-bin/liveMJPEG";
	public static final String STATIC_MJPEG_PATH = "/cgi-bin/staticMJPEG";
	public static final String RTSP_V1_PATH = "/liveRTSP/v1";
	public static final String RTSP_AV1_PATH = "/liveRTSP/av1";
	public static final String RTSP_AV2_PATH = "/liveRTSP/av2";
	public static final String RTSP_AV4_PATH = "/liveRTSP/av4";
	/**
	 * Query if the external storage is at least read-only.
	 *
	 * @return True if the storage is at least read-only.
	 */
	public static boolean isStorageAvailable() {
		final String state = Environment.getExternalStorageState();
		// A read-only mount counts as available here, while isStorageWritable accepts only a
		// read-write mount.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	public static boolean isStorageWritable() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Query if a movie with the given name exists.
	 *
	 * @param name The name to check for.
	 * @return True if the movie exists, false otherwise.
	 */
	public static boolean movieExists(final String name) {
		// Looks directly in the public Movies directory, not in a subdirectory created by
		// getOrCreateMoviesDir.
		final File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				name);
		return file.exists();
	}
	
	/**
	 * Get the movies storage directory.
	 *
	 * @param type Subdirectory inside movies directory.
	 * @return File to the movie storage directory.
	 */
	public static File getOrCreateMoviesDir(final String type) {
		final File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				type);

		// Create the directory if it doesn't exist
		if (!file.exists()) {
			// A failed creation is not reported. The File is returned either way, so callers must
			// check it exists before writing.
			file.mkdirs();
		}

		return file;
	}
	
}
