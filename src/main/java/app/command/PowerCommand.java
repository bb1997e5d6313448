package app.command;

/**
 * Received two-byte unsigned reading with code 0x5B; getReading returns it divided by 10.
 */
public class PowerCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x5B;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getTenthsValue();
    }

}
