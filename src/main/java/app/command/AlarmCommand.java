package app.command;

/**
 * Outbound flag command with code 0xD1; true sends 1 and false sends 0.
 */
public class AlarmCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xD1;

    public AlarmCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
