package app.command;

/**
 * Registered command with code 0x00 that carries one unsigned byte and has no accessor.
 */
public class NopCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = 0x00;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
