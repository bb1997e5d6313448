package app.command;

/**
 * Outbound flag command with code 0xD0; true sends 1 and false sends 0.
 */
public class BuzzerCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xD0;

    public BuzzerCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
