package app.command;

/**
 * Received battery percentage byte with code 0x20; after the unsigned read, parse throws
 * IllegalArgumentException for any value above 100, so only 0 to 100 pass.
 */
public class BatteryPercentCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = 0x20;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public int getPercent() {
        return value;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException();
        }
    }
}
