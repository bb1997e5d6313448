package command;

import app.command.FlagCommand;

/**
 * Switches the speed-page data stream on or off. The page streams use codes 0xD0 to 0xD6; 0xD2 is
 * the speed page's.
 */
public class SpeedDataEnabledCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xD2;

    public SpeedDataEnabledCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }
}
