package app.command;

/**
 * Received level with code 0x14, read from the first payload byte as 0 to 255.
 */
public class BatteryLevelCommand extends IntValueCommand {

    public static final byte COMMAND_CODE = 0x14;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public int getLevel() {
        return value;
    }
}
