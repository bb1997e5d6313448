package command;

import app.command.FlagCommand;

/**
 * Switches the lifted speed limit on or off. The code was chosen for this app (0xA3, unused by
 * the other commands).
 */
public class SpeedLimitStateCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xA3;

    public SpeedLimitStateCommand(boolean on) {
        value = on ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }
}
