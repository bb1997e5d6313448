package app.command;

/**
 * Outbound setting with code 0xA0 whose float is stored through the inherited setValue.
 */
public class TiltSettingCommand extends FloatCommand {

    public static final byte COMMAND_CODE = (byte) 0xA0;

    public TiltSettingCommand(float value) {
        setValue(value);
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
