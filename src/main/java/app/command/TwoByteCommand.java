package app.command;

/**
 * Base for received commands with exactly two payload bytes, combined low byte first into an
 * unsigned value, with tenths, hundredths and thousandths scalings on top.
 */
public abstract class TwoByteCommand extends AbstractCommand {

    public int value;

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }

        value = 0;
        // Masking both bytes keeps value within 0 to 65535; 0x10, 0x27 gives 10000, which reads as
        // 1000.0, 100.0 or 10.0.
        for (int i = 1; i < data.length; i++) {
            int bitOffset = (i - 1) * 8;
            value |= (data[i] & 0xFF) << bitOffset;
        }
    }

    @Override
    public int getLength() {
        return 2;
    }

    public float getTenthsValue() {
        return (float) value / 10;
    }

    public float getHundredthsValue() {
        return (float) value / 100;
    }

    public float getThousandthsValue() {
        return (float) value / 1000;
    }
}
