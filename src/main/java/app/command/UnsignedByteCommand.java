package app.command;

/**
 * Base for received commands of exactly two bytes, the code followed by one payload byte stored
 * unsigned.
 */
public abstract class UnsignedByteCommand extends AbstractCommand {

    public int value;

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        // The mask turns 0xFF into 255 rather than -1.
        value = data[1] & 0xFF;
    }

    @Override
    public int getLength() {
        return 1;
    }

}
