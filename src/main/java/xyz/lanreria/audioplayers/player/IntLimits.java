/*
 * Exposes Integer.MIN_VALUE, -2147483648, as a named constant for this package.
 */
package xyz.lanreria.audioplayers.player;

public final class IntLimits {
  public static final int MIN_INT_VALUE = Integer.MIN_VALUE;
}
