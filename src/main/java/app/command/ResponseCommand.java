package app.command;

/**
 * Code 0xB1: one flag byte, 1 on and 0 off. Sent as a FlagCommand frame; received as [code, flag].
 */
public class ResponseCommand extends FlagCommand {
    public static final byte COMMAND_CODE = (byte) 0xB1;

    public ResponseCommand() {
    }

    public ResponseCommand(boolean enabled) {
        this.value = enabled ? 1 : 0;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        value = data[1] & 0xFF;
    }
}
