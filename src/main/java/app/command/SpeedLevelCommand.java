package app.command;

/**
 * Received level with code 0x15, read from the first payload byte as 0 to 255.
 */
public class SpeedLevelCommand extends IntValueCommand {
    public static final byte COMMAND_CODE = (byte) 0x15;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public int getSpeedLevel() {
        return value;
    }

}
