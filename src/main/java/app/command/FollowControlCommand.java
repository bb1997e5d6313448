package app.command;

import app.util.Logger;

/**
 * Splits the two-byte value into a follow flag in the low byte and a signed signal strength in the
 * high byte; each getter also stores its result in the matching field.
 */
public class FollowControlCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x1E;

    public byte followFlag = 0x00;
    public byte rssi = 0x00;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public boolean isFollowing() {
        followFlag = (byte) (value & 0xFF);
        return followFlag > 0;
    }

    public int getRssi() {
        // The byte cast makes this signed: a high byte of 0xC4 yields -60.
        rssi = (byte) ((value >> 8) & 0xFF);
        Logger.logDebug("FollowControlCommand", "rssi: " + rssi);
        return rssi;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
    }

}
