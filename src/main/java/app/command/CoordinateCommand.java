package app.command;

import androidx.annotation.NonNull;

/**
 * Encodes a float x/y pair, each scaled by 100 and truncated to an int, as four bytes: x low and
 * high, then y low and high. toBytes adds no code byte or checksum; getCode supplies 0xEE on its
 * own.
 */
public class CoordinateCommand extends AbstractCommand {

    public static final byte COMMAND_CODE = (byte) 0xEE;

    public final int xCentimeters;
    public final int yCentimeters;

    public CoordinateCommand(@NonNull Coordinate coordinate) {
        // The int cast truncates toward zero: 1.237 becomes 123 and -1.5 becomes -150.
        xCentimeters = (int) (coordinate.getX() * 100);
        yCentimeters = (int) (coordinate.getY() * 100);
    }

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        return 4; // bytes
    }

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[getLength()];
        // Only the low 16 bits of each value are written, low byte first; -150 is sent as 0x6A,
        // 0xFF.
        for (int i = 0; i < 2; i++) {
            int bitOffset = i * 8;
            data[i] = (byte) ((xCentimeters >> bitOffset) & 0x000000FF);
        }
        for (int i = 2; i < 4; i++) {
            int bitOffset = (i - 2) * 8;
            data[i] = (byte) ((yCentimeters >> bitOffset) & 0x000000FF);
        }
        return data;
    }

    /**
     * Immutable float pair that the constructor above reads and scales.
     */
    public static class Coordinate {
        public final float x;
        public final float y;

        public Coordinate(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getY() {
            return y;
        }

        public float getX() {
            return x;
        }
    }

}
