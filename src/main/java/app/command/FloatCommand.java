package app.command;

/**
 * A setting sent as a number in hundredths, two bytes low byte first, in the same frame as
 * FlagCommand: [length + 4, code, low, high, checksum]. 12.5 is sent as 1250.
 */
public abstract class FloatCommand extends AbstractCommand {
    public float value;

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int getLength() {
        return 2;
    }

    @Override
    public byte[] toBytes() {
        int raw = Math.round(value * 100);
        int length = getLength();
        byte[] data = new byte[length + 3];
        data[0] = (byte) (length + 4);
        data[1] = getCode();
        for (int i = 2; i < length + 2; i++) {
            data[i] = (byte) ((raw >> ((i - 2) * 8)) & 0xFF);
        }
        data[data.length - 1] = computeChecksum(data);
        return data;
    }

    /**
     * Sum of every byte except the last slot, modulo 256.
     */
    public byte computeChecksum(byte[] data) {
        int chksum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chksum += data[i] & 0xFF;
        }
        return (byte) (chksum & 0xFF);
    }
}
