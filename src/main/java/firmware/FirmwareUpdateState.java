package firmware;

/**
 * The update mode flag: one byte, 1 in update mode.
 */
public abstract class FirmwareUpdateState extends gatt.GattCharacteristic {
    public boolean updateMode;

    @Override
    public void parse() {
        updateMode = data != null && data.length > 0 && data[0] != 0;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) (updateMode ? 1 : 0)};
    }
}
