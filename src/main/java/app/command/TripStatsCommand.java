package app.command;

/**
 * Code 0x50: the driving voltage in hundredths of a volt, two bytes low byte first.
 */
public class TripStatsCommand extends CentiValueCommand {
    public static final byte COMMAND_CODE = 0x50;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public float getVoltage() {
        return getScaledValue();
    }
}
