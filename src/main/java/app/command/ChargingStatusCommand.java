package app.command;

/**
 * Received charging status byte with code 0x19; parse throws for any payload other than 0 or 1,
 * and isNotCharging is true only for 0.
 */
public class ChargingStatusCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = 0x19;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public boolean isNotCharging() {
        return value == 0;
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException();
        }
    }
}
