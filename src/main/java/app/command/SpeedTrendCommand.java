package app.command;

/**
 * Received two-byte unsigned reading with code 0x56; getReading returns it divided by 100.
 */
public class SpeedTrendCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x56;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getHundredthsValue();
    }
}
