package app.command;

/**
 * Received signed two-byte value with code 0x63; getRawValue returns it without the 0.01 scaling.
 */
public class RangeCommand extends CentiValueCommand {

    public static final byte COMMAND_CODE = 0x63;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public int getRawValue() {
        return value;
    }
}
