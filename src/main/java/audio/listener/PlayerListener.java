/*
 * Callback interface with two methods: one receives a SoundPoolPlayer, the other an Android
 * MediaPlayer.
 */
package audio.listener;

import android.media.MediaPlayer;

import annotations.ParamMarker;

import xyz.lanreria.audioplayers.player.SoundPoolPlayer;

public interface PlayerListener {

    void onSoundPoolPlayerReady(@ParamMarker SoundPoolPlayer player);

    void onMediaPlayerReady(@ParamMarker MediaPlayer player);

}
