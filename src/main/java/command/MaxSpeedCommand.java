package command;

import app.command.FloatCommand;

/**
 * Sets the top speed in remote-control mode. The code was chosen for this app (0xC1, between the
 * remote-control switch 0xC0 and the direction command 0xC2).
 */
public class MaxSpeedCommand extends FloatCommand {
    public static final byte COMMAND_CODE = (byte) 0xC1;

    public MaxSpeedCommand(float speed) {
        setValue(speed);
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }
}
