package app.command;

/**
 * Outbound command with code 0xC2 that sends two fixed code bytes instead of a value, framed like
 * FlagCommand with a header byte and a sum checksum.
 */
public class FramedCommand extends FloatCommand {
    public static final byte COMMAND_CODE = (byte) 0xC2;
    public CodePair codes;

    public FramedCommand(CodePair codes) {
        this.codes = codes;
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public byte[] toBytes() {
        int length = getLength();
        // The frame is the FloatCommand payload length plus three; indexes 2 and 3 hold the pair,
        // so that length must be at least 2 for these writes to fit.
        byte[] data = new byte[length + 3];
        data[0] = (byte) (length + 4);
        data[1] = getCode();
        data[2] = codes.getFirst();
        data[3] = codes.getSecond();
        data[data.length - 1] = computeChecksum(data);
        return data;
    }

    /**
     * Same checksum as FlagCommand: the unsigned sum of every byte except the last, keeping the
     * low 8 bits; 0xFF plus 0x02 gives 0x01.
     */
    public final byte computeChecksum(byte[] data) {
        int chksum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chksum += data[i] & 0x000000FF;
        }
        chksum = chksum & 0x000000FF;
        return (byte) chksum;
    }

    /**
     * Immutable holder of the two bytes written at indexes 2 and 3.
     */
    public static class CodePair {
        public final byte first;
        public final byte second;

        public CodePair(byte first, byte second) {
            this.first = first;
            this.second = second;
        }

        public byte getFirst() {
            return first;
        }

        public byte getSecond() {
            return second;
        }
    }
}
