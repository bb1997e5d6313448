/*
 * Holds 65535, the largest value a 16-bit port number can take.
 */
package app.websocket;

public final class PortLimits {
  public static final int MAX_PORT = 65535;
}
