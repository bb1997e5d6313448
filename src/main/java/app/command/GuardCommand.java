package app.command;

/**
 * Outbound flag command with code 0xA8; true sends 0xFF and false sends 0.
 */
public class GuardCommand extends FlagCommand {
    public static final int COMMAND_CODE = 0xA8;

    public GuardCommand(boolean on) {
        value = on ? 255 : 0;
    }

    @Override
    public byte getCode() {
        return (byte) COMMAND_CODE;
    }

}
