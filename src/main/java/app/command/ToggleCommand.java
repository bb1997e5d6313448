package app.command;

/**
 * Outbound flag command with code 0xC0 that sends 1 for true and 0 for false; its parse runs the
 * inherited parse before a 0 to 1 range check.
 */
public class ToggleCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xC0;

    public ToggleCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException();
        }
    }

}
