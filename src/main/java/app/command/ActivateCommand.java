package app.command;

/**
 * Outbound flag command with code 0xD4; true sends 1 and false sends 0.
 */
public class ActivateCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xD4;

    public ActivateCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
