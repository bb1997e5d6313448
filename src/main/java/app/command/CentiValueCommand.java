package app.command;

public abstract class CentiValueCommand extends AbstractCommand {

    public int value;

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }

        value = 0;
        // Two payload bytes combine low byte first into value; only the high byte carries the sign.
        for (int i = 1; i < data.length; i++) {
            int bitOffset = (i - 1) * 8;
            value |= (i < data.length - 1 ? data[i] & 0xFF : data[i]) << bitOffset;
        }
    }

    @Override
    public int getLength() {
        return 2;
    }

    /**
     * Hundredths: raw 1250 returns 12.5.
     */
    public float getScaledValue() {
        return value * 0.01f;
    }

}
