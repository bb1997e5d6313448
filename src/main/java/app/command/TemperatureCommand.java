package app.command;

/**
 * Received two-byte unsigned reading with code 0x31; getReading returns it divided by 100.
 */
public class TemperatureCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x31;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getHundredthsValue();
    }

}
