package app.command;

/**
 * Received four-byte little-endian unsigned count with code 0x44, returned unscaled by getValue.
 */
public class DistanceCommand extends LongValueCommand {

    public static final byte COMMAND_CODE = 0x44;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public long getValue() {
        return value;
    }

}
