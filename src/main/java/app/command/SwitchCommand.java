package app.command;

/**
 * Received switch state byte with code 0x1A; parse throws for any value other than 0 or 1, and
 * isOn tests bit 0.
 */
public class SwitchCommand extends UnsignedByteCommand {
    public static final byte COMMAND_CODE = (byte) 0x1A;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public boolean isOn() {
        return (value & 0x00000001) > 0;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException();
        }
    }
}
