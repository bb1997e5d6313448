/*
 * Runs one LibVLC instance and one MediaPlayer inside a bound Android service, so a screen can
 * attach a VLCVideoLayout and play a URI through it. onBind builds the pair with initPlayer, and
 * clients reach the instance through LocalBinder or fromBinder. onUnbind and onDestroy release the
 * pair with stopPlayback(true). currentUri lets a repeated playUri resume instead of reloading.
 * Before binding and after release the player fields are null, and every playback method then
 * returns without acting.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.helmet;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.util.Logger;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayerService extends Service {
	public static final boolean ENABLED = true;
	public static final boolean DEBUG = false;
	public final String TAG = MediaPlayerService.class.getSimpleName();
	public static final String ACTION_PLAY_VIDEO = "com.bralevan.app.android.selfbalancingcar.appbase.helmet.action.PLAY_VIDEO";
	public static final String EXTRA_URI = "com.bralevan.app.android.selfbalancingcar.appbase.helmet.extra.URI";
	public final IBinder mBinder;
	public volatile LibVLC libVLC = null;
	public MediaPlayer mediaPlayer = null;
	/**
	 * Cleared on a failed file open and on full release, so the next playUri with any URI loads
	 * fresh media.
	 */
	public String currentUri;
	/**
	 * Held open because the local Media reads from its descriptor; closed when other media starts
	 * or on full release.
	 */
	private FileInputStream localFileStream = null;

	public static MediaPlayerService fromBinder(IBinder binder) {
		return ((LocalBinder)binder).getService();
	}

	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	public MediaPlayerService() {
		super();
		mBinder = new LocalBinder();
	}

	public void detachViews() {
		Logger.logDebug(TAG, "---detachViews---");
		if (mediaPlayer != null) {
			mediaPlayer.detachViews();
		}
	}

	public void playUri(String uri) {
		if (libVLC != null && ! TextUtils.isEmpty(uri)) {
			if (!uri.equals(currentUri)) {
				Logger.logDebug(TAG, "first time to play");
				this.currentUri = uri;
				if (uri.startsWith("file")) {
					try {
						FileInputStream fileInputStream = new FileInputStream(Uri.parse(uri).getPath());
						Media m = new Media(libVLC, fileInputStream.getFD());
						mediaPlayer.setMedia(m);
						mediaPlayer.play(m);
						// Close the old stream before storing the new one; in the reverse order
						// the stream just opened would be closed under the playing media.
						closeLocalFile();
						localFileStream = fileInputStream;
						Logger.logDebug(TAG, "play local file");
					} catch (IOException e) {
						// Forgetting the URI makes a retry with the same string open the file
						// again rather than take the resume branch.
						this.currentUri = null;
						Logger.logNotice(TAG, "error when play file: " + uri);
					}
				} else {
					final Media m = new Media(libVLC, Uri.parse(uri));
					mediaPlayer.play(m);
					// Remote media needs no descriptor, so a stream left from an earlier file is
					// closed here.
					closeLocalFile();
					Logger.logDebug(TAG, "play remote file");
				}

			} else {
				mediaPlayer.play();
				Logger.logDebug(TAG, "go on playing");
			}
		}
	}

	public void attachViews(VLCVideoLayout layout, String currentUri) {
		Logger.logDebug(TAG, "---attachViews---");
		if (mediaPlayer != null) {
			mediaPlayer.detachViews();
			mediaPlayer.attachViews(layout, null, true, false);
		}
	}

	/**
	 * true releases the player and LibVLC, closes the stream and nulls the state, so a later call
	 * sees libVLC null and returns. false only stops and keeps the player and currentUri, so
	 * playUri with the same URI goes to mediaPlayer.play().
	 */
	public void stopPlayback(boolean b) {
		if (libVLC != null) {
			Logger.logDebug(TAG, "---stopPlay---");
			if (b) {
				// stop and release
				mediaPlayer.stop();
				mediaPlayer.release();
				libVLC.release();
				closeLocalFile();
				mediaPlayer = null;
				libVLC = null;
				currentUri = null;
			} else {
				// stop only
				mediaPlayer.stop();
			}
			Logger.logDebug(TAG, "---stopPlay finished---");
		}
	}

	private void closeLocalFile() {
		if (localFileStream != null) {
			try {
				localFileStream.close();
			} catch (IOException ignored) {
			}
			localFileStream = null;
		}
	}

	private synchronized void initPlayer() {
		ArrayList<String> options = new ArrayList<String>();
		libVLC = new LibVLC(MediaPlayerService.this, options);
		mediaPlayer = new MediaPlayer(libVLC);
	}

	public void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			Logger.logDebug(TAG, "pause ");
		}
	}

	public void resumePlayback() {
		if (mediaPlayer != null && !TextUtils.isEmpty(currentUri)) {
			mediaPlayer.play();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebug(TAG, "--onBind--");
		initPlayer();
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If onUnbind already released the player, libVLC is null here and this call returns at
		// once.
		stopPlayback(true);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logDebug(TAG, "---onUnbind---");
		stopPlayback(true);
		return true;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}
}
