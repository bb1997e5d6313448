package app.command;

/**
 * Base for outbound commands that encode an int value as a frame: header byte, code, value bytes
 * low first, then a sum checksum.
 */
public abstract class FlagCommand extends AbstractCommand {

    public int value;

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public byte[] toBytes() {
        int length = getLength();
        // With a length of 1 the frame is four bytes; AlarmCommand(true) gives 0x05, 0xD1, 0x01,
        // 0xD7, where 0xD7 is the sum of the first three.
        byte[] data = new byte[length + 3];
        data[0] = (byte) (length + 4);
        data[1] = (byte) getCode();

        for (int i = 2; i < getLength() + 2; i++) {
            int bitOffset = (i - 2) * 8;
            data[i] = (byte) ((value >> bitOffset) & 0x000000FF);
        }

        data[data.length - 1] = computeChecksum(data);

        return data;
    }

    /**
     * Adds each byte except the last as unsigned and keeps the low 8 bits, so the checksum slot is
     * left out of its own sum.
     */
    public final byte computeChecksum(byte[] data) {
        int chksum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chksum += data[i] & 0x000000FF;
        }
        chksum = chksum & 0x000000FF;
        return (byte) chksum;
    }
}
