package app.command;

public class VoltageCommand extends CentiValueCommand {
    public static final byte COMMAND_CODE = 0x61;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    /**
     * The payload is in hundredths: raw 1250 returns 12.5.
     */
    public float getVoltage() {
        return getScaledValue();
    }

}
