package app.command;

/**
 * Base for received commands whose first payload byte is read unsigned; unlike
 * UnsignedByteCommand, longer arrays pass and their extra bytes are ignored.
 */
public abstract class IntValueCommand extends AbstractCommand {

    public int value;

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length < getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        value = data[1] & 0xFF;
    }

    @Override
    public int getLength() {
        return 1;
    }

}
