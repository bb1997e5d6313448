package app.command;

/**
 * Outbound flag command with code 0xB4; true sends 1 and false sends 0.
 */
public class BeepCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xB4;

    public BeepCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
