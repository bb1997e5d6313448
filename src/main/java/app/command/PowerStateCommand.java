package app.command;

/**
 * Received byte with code 0x1D; isPowerOn is true when bit 0 is set, whatever the other bits hold.
 */
public class PowerStateCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = 0x1D;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public boolean isPowerOn() {
        return (value & 0x00000001) > 0;
    }

}
