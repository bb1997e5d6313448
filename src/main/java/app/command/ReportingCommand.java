package app.command;

/**
 * Outbound flag command with code 0xB5; true sends 1 and false sends 0.
 */
public class ReportingCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xB5;

    public ReportingCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
