package app.command;

/**
 * Code 0x36: a 4-byte counter, low byte first (the total distance).
 */
public class ProfileCommand extends LongValueCommand {
    public static final byte COMMAND_CODE = 0x36;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public long getValue() {
        return value;
    }
}
