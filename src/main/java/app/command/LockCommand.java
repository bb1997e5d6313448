package app.command;

/**
 * Outbound flag command with code 0xAA; true sends 1 and false sends 0.
 */
public class LockCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xAA;

    public LockCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
