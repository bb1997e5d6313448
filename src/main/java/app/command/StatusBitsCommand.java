package app.command;

/**
 * Received single unsigned byte with code 0x1B that exposes four bit tests; 0xC0, for example, has
 * bits 6 and 7 set and bits 4 and 5 clear.
 */
public class StatusBitsCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = (byte) 0x1B;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public boolean isBit6Set() {
        return (value & 0x00000040) > 0;
    }

    public boolean isBit4Clear() {
        return (value & 0x00000010) == 0;
    }

    public boolean isBit7Set() {
        return (value & 0x00000080) > 0;
    }

    public boolean isBit5Set() {
        return (value & 0x00000020) > 0;
    }

}
