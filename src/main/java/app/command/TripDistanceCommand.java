package app.command;

/**
 * Received two-byte unsigned reading with code 0x57; getReading returns it divided by 100.
 */
public class TripDistanceCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x57;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getHundredthsValue();
    }

}
