package app.command;

/**
 * Outbound setting with code 0xA9 whose float is stored through the inherited setValue.
 */
public class SpeedSettingCommand extends FloatCommand {
    public static final byte COMMAND_CODE = (byte) 0xA9;

    public SpeedSettingCommand(float value) {
        setValue(value);
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }
}
