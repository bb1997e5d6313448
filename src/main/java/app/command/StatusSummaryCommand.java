package app.command;

/**
 * Reads a three-byte array into a signed primary value and a signed value scaled by a tenth; parse
 * checks neither null nor the code byte.
 */
public class StatusSummaryCommand extends AbstractCommand {

    public static final byte COMMAND_CODE = (byte) 0x70;

    public short primaryValue;
    public float scaledValue;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        return 3;
    }

    public short getPrimaryValue() {
        return primaryValue;
    }

    public float getScaledValue() {
        return scaledValue;
    }

    @Override
    public void parse(byte[] data) {
        if (data.length == 3) {
            primaryValue = (short) data[1];
            // 0x19 gives 2.5 and 0xF6 gives -1.0; any other array length leaves both fields
            // unchanged.
            scaledValue = (float) data[2] / 10;
        }
    }

}
