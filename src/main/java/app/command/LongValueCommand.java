package app.command;

/**
 * Base for received commands with exactly four payload bytes, combined low byte first into an
 * unsigned long from 0 to 4294967295.
 */
public abstract class LongValueCommand extends AbstractCommand {

    public long value;

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }

        value = 0;
        for (int i = 1; i < data.length; i++) {
            int bitOffset = (i - 1) * 8;
            // Casting to long before the shift keeps a top byte of 0x80 or more from
            // sign-extending the result; for example 0x01, 0x00, 0x00, 0x01 gives 16777217.
            value |= (long) (data[i] & 0xFF) << bitOffset;
        }
    }

    @Override
    public int getLength() {
        return 4;
    }

}
