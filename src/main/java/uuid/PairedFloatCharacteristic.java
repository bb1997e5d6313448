package uuid;

import java.util.UUID;

import ble.BleUuids;

/**
 * Two values in one write (the speed setting range): the payload is a command frame.
 */
public class PairedFloatCharacteristic extends gatt.GattCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.PAIRED_FLOAT_UUID;

    public void setPayload(byte[] payload) {
        setValue(payload);
    }

    @Override
    public UUID getUuid() {
        return CHARACTERISTIC_UUID;
    }
}
