package app.command;

/**
 * Received two-byte unsigned reading with code 0x35; getCurrent returns it divided by 100.
 */
public class CurrentCommand extends TwoByteCommand {
    public static final byte COMMAND_CODE = 0x35;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getCurrent() {
        return getHundredthsValue();
    }

}
