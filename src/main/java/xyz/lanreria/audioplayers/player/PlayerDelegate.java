/*
 * Contract for a player backend: callers query duration, position and playing state, drive
 * playback and its lifecycle, and set looping, rate, per-channel volume, source and audio context.
 * Duration and position are nullable, so an implementation may return no value.
 */
package xyz.lanreria.audioplayers.player;

import audio.listener.PlayerListener;

import nullness.NotNull;
import nullness.Nullable;

import xyz.lanreria.audioplayers.AudioContext;

public interface PlayerDelegate {
  @Nullable
  Integer getDuration();

  @Nullable
  Integer getCurrentPosition();

  boolean isPlaying();

  void setLooping(boolean looping);

  void setRate(float rate);

  void setVolume(float left, float right);

  void seekTo(int position);

  void prepare();

  void start();

  void pause();

  void stop();

  void reset();

  void release();

  void setSource(@NotNull PlayerListener source);

  void setAudioContext(@NotNull AudioContext audioContext);
}
