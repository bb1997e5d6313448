/*
 * Declares DEFAULT_POOL_SIZE as 32 for use by code in this package.
 */
package xyz.lanreria.audioplayers.player;

public final class PlayerLimits {
  public static final int DEFAULT_POOL_SIZE = 32;
}
