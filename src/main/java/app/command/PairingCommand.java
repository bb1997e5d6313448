package app.command;

/**
 * Outbound flag command with code 0xA5, inverted: true sends 0 and false sends 1.
 */
public class PairingCommand extends FlagCommand {

    public static final byte COMMAND_CODE = (byte) 0xA5;

    public PairingCommand(boolean on) {
        value = on ? 0 : 1;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
