package app.command;

/**
 * Received reading with code 0x60; getReading returns the signed two-byte value times 0.01.
 */
public class AccelerationCommand extends CentiValueCommand {

    public static final byte COMMAND_CODE = 0x60;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getReading() {
        return getScaledValue();
    }

}
