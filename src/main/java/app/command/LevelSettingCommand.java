package app.command;

/**
 * Outbound command with code 0xC9 that sends only the level's low byte, so 300 goes as 0x2C.
 */
public class LevelSettingCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xC9;

    public LevelSettingCommand(int level) {
        value = level;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

}
