package factory;

/**
 * The factory settings value: one byte, 1 asks for a factory reset.
 */
public abstract class FactorySettings extends gatt.GattCharacteristic {
    public boolean restoreRequested;

    @Override
    public void parse() {
        restoreRequested = data != null && data.length > 0 && data[0] != 0;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) (restoreRequested ? 1 : 0)};
    }
}
