/*
 * Holds a mask key length of four and a fixed ByteString decoded from hex; getMask returns that
 * one shared instance.
 */
package app.websocket;

import okio.ByteString;

public final class WebSocketMasks {
    public static final int maskKeyLength = 4;
    public static final ByteString mask = ByteString.decodeHex("000000ffff");

    public static final ByteString getMask() {
        return mask;
    }
}
