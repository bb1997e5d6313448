/*
 * Creates an Android AudioFocusRequest.Builder for the given focus-gain value, leaving further
 * configuration and build to the caller.
 */
package xyz.lanreria.audioplayers.player;

import android.media.AudioFocusRequest;

public final class AudioFocusRequestFactory {
  public static AudioFocusRequest.Builder newFocusRequestBuilder(int focusGain) {
    return new AudioFocusRequest.Builder(focusGain);
  }
}
