package app.command;

/**
 * Outbound flag command with code 0xC8; true sends 1 and false sends 0.
 */
public class StandbyCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xC8;

    public StandbyCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
