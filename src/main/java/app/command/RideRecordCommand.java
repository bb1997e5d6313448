package app.command;

import app.util.AppEnvironment;

/**
 * Code 0x72, the follow-mode movement record. After the code: forward, leftward, turn offset, UWB
 * angle and UWB signal difference (signed, 2 bytes each, low byte first), the UWB distance (2
 * bytes, hundredths), an infrared bit byte (bit 0 status, bit 1 left detected, bit 2 right
 * detected) and the UWB factory type.
 */
public class RideRecordCommand extends AbstractCommand {
    public static final byte COMMAND_CODE = 0x72;

    public short forward;
    public short leftward;
    public short turnOffset;
    public short uwbAngle;
    public short uwbSignalDiff;
    public float uwbDistance;
    public byte infraRed;
    public byte uwbFactory;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        return 14;
    }

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        forward = (short) AppEnvironment.combineBytes(data[2], data[1]);
        leftward = (short) AppEnvironment.combineBytes(data[4], data[3]);
        turnOffset = (short) AppEnvironment.combineBytes(data[6], data[5]);
        uwbAngle = (short) AppEnvironment.combineBytes(data[8], data[7]);
        uwbSignalDiff = (short) AppEnvironment.combineBytes(data[10], data[9]);
        uwbDistance = AppEnvironment.bytesToInt(data[12], data[11]) / 100.0f;
        infraRed = data[13];
        uwbFactory = data[14];
    }

    public short getForward() {
        return forward;
    }

    public short getLeftward() {
        return leftward;
    }

    public short getTurnOffset() {
        return turnOffset;
    }

    public short getUwbAngle() {
        return uwbAngle;
    }

    public short getUwbSignalDiff() {
        return uwbSignalDiff;
    }

    public float getUwbDistance() {
        return uwbDistance;
    }

    public boolean isInfraRedStatus() {
        return (infraRed & 0x01) != 0;
    }

    public boolean isInfraRedLeftDetected() {
        return (infraRed & 0x02) != 0;
    }

    public boolean isInfraRedRightDetected() {
        return (infraRed & 0x04) != 0;
    }

    public byte getUwbFactory() {
        return uwbFactory;
    }
}
