/*
 * Final class containing no members, so it contributes no behaviour.
 */
package xyz.lanreria.audioplayers.player;

public final class PlayerStateUtils {
}
