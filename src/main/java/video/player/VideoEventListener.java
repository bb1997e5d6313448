/*
 * Callbacks for player state changes, progress, buffering, seeking and video size changes. Every
 * callback receives the same two strings, the url and a tag.
 */
package video.player;

public interface VideoEventListener {

	void onStateNormal(String url, String tag);

	void onStatePreparing(String url, String tag);

	void onStatePlaying(String url, String tag);

	void onStatePause(String url, String tag);

	void onStateError(String url, String tag);

	void onStateAutoComplete(String url, String tag);

	void onStateEnterFullscreen(String url, String tag);

	void onStateExitFullscreen(String url, String tag);

	void onStateClear(String url, String tag);

	void onStateChanged(String url, String tag);

	void onProgressChanged(String url, String tag);

	void onBufferingUpdate(String url, String tag);
	
	void onSeekComplete(String url, String tag);

	void onVideoSizeChanged(String url, String tag);
}
