package app.command;

import app.util.AppEnvironment;

/**
 * Received orientation reading with code 0x34. parse accepts a three- or four-byte array, passes
 * the first two payload bytes to AppEnvironment.combineBytes and divides the result by 100 to get
 * angle, and for four bytes also takes flags from the third payload byte.
 */
public class OrientationCommand extends AbstractCommand {
    public static final byte COMMAND_CODE = (byte) 0x34;

    public float angle;
    public short flags;
    public short dataLength;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    /**
     * Returns the length of the last parsed array, code byte included, or 0 before any parse.
     */
    @Override
    public int getLength() {
        return dataLength;
    }

    public float getFlags() {
        return flags;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public void parse(byte[] data) {
        // Neither null nor the code byte is checked here; any other length leaves angle and flags
        // unchanged but still records its length.
        if (data.length == 4) {
            angle = AppEnvironment.combineBytes(data[2], data[1]) / 100.0F;
            flags = (short) data[3];
        } else if (data.length == 3) {
            angle = AppEnvironment.combineBytes(data[2], data[1]) / 100.0F;
        }
        dataLength = (short) data.length;
    }

}
