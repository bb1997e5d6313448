package app.command;

/**
 * Received two-byte unsigned reading with code 0x30; getSpeed returns it divided by 10.
 */
public class CurrentSpeedCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = 0x30;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getSpeed() {
        return getTenthsValue();
    }
}
