package app.command;

/**
 * Outbound flag command with code 0xD3; true sends 1 and false sends 0.
 */
public class HeadlightCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xD3;

    public HeadlightCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
