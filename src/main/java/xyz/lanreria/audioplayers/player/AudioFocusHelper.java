/*
 * Offers abandonFocus as a static, argument-free entry point that returns nothing.
 */
package xyz.lanreria.audioplayers.player;

public final class AudioFocusHelper {
  public static void abandonFocus() {
  }
}
