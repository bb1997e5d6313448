package app.command;

/**
 * Received two-byte unsigned reading with code 0x55; getReading returns it divided by 100.
 */
public class MotorCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x55;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getHundredthsValue();
    }

}
